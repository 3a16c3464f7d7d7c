/*
 * Keeps the attendee list and meeting details for the current meeting, updated by command records
 * from the RenleZa command types. attendeeInformation applies each attendee record to
 * m_AttendeeList and m_AttendeeCount, and reports each change through CCommonData.m_CInterface
 * with a numeric status code. meetingInformation stores the raw meeting text, and getMeetingInfo
 * parses it again on every call into the m_ fields before returning the requested piece.
 * resetMeetingInfo clears the list, the count and the parsed fields between meetings.
 */
package OLQ;

import RenleZa.CEZCmdApplicationList;
import RenleZa.CEZCmdMeetingAttendeeName;
import RenleZa.CEZCmdMeetingInfo;
import RenleZa.CEZCmdVersion;

import android.util.Log;

import java.util.ArrayList;

public class MeetingManager {
	/**
	 * Action 1 removes any old entry before adding, so it keeps one entry per guest ID; action 10
	 * can append without that removal.
	 */
	ArrayList<OlqMeetingAttendeeInfoData> m_AttendeeList = new ArrayList<OlqMeetingAttendeeInfoData>();

	String m_MeetingInfo = null;
	int m_build_number = 0;

	String m_MeetingId = null;
	String m_MeetingPassYesOrNo = null;
	String m_MeetingPassword = null;
	String m_MeetingSubject = null;
	String m_NetLink = null;
	String m_LanLink = null;
	String m_MeetingStartDateTime = null;
	String m_MeetingDuration = null;
	String m_MeetingAttendeeAutoAccept = null;
	String m_IsWinHandle = null;
	String m_WinHandle = null;
	String m_FileNamePath = null;
	String m_IsSharedDoc = null;
	String m_IsaddtoHandout = null;
	String m_IssendMail = null;
	String m_VoiceInfoLength = null;
	/**
	 * Starts empty rather than null because ParseMeetingInfo appends lines to it with +=. The same
	 * holds for m_VoiceHostData and m_SkypeHostData.
	 */
	String m_VoiceInfo = "";
	String m_VoiceHostLength = null;
	String m_VoiceHostData = "";
	String m_SkypeLength = null;
	String m_SkypeHostData = "";

	public CEZCmdApplicationList m_cezCmdApplicationList = null;

	public enum m_meetingAttendeeType {
		MAT_NONE, MAT_OLQ_SKYPE, MAT_OLQ, MAT_SKYPE_ONLY
	};

	/**
	 * Stays true until the first action 1 record with m_iFlag 1 arrives; resetMeetingInfo sets it
	 * back. m_AttendeeCount is kept apart from the list size and is changed only by actions 0, 1,
	 * 10 and 11.
	 */
	boolean m_FirstTime = true;
	int m_AttendeeCount = 0;

	/*
	 * delete attendee from list given GuestID.
	 */
	private void DeleteAttendee(int GuestID) {
		// Removes only the first entry with this guest ID, then stops; an absent ID leaves the
		// list unchanged.
		int i = 0;
		for (i = 0; i < m_AttendeeList.size(); i++) {
			int iCurrentID = m_AttendeeList.get(i).m_iGuestID;
			if (iCurrentID == GuestID) {
				m_AttendeeList.remove(i);
				break;
			}
		}
	}

	public void attendeeInformation(CEZCmdMeetingAttendeeName info) {
		// The incoming record is copied into a new entry up front, and its name is what each
		// handler call below reports.
		OlqMeetingAttendeeInfoData attendee = new OlqMeetingAttendeeInfoData();
		attendee.set(info);
		int i;
		switch (info.m_iAttendeeAction) {
		case 0: {
			for (i = 0; i < m_AttendeeList.size(); i++) {
				if (m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID) {
					// An entry is removed here only if it was stored by an action 1 record and the
					// incoming presenter status is 0; the handler gets code 0 before the removal.
					if (m_AttendeeList.get(i).m_iAttendeeAction == 1) {
						// not muted, user is left
						if (info.m_iPresenterStatus == 0) {
							CCommonData.m_CInterface.MeetingAttendeeStatusHandler(0, attendee.m_sAttendeeName);
							DeleteAttendee(info.m_iGuestID);
							m_AttendeeCount--;
						}
					}
				}
			}
		}
			;
			break;
		case 1: {
			// Removing any old entry before appending makes the list grow only for a new guest ID.
			// With 3 entries and a known guest, the list drops to 2 and returns to 3, so the count
			// stays; a new guest gives 4 entries and the count rises.
			int iSizeBefore = m_AttendeeList.size();
			DeleteAttendee(info.m_iGuestID);
			m_AttendeeList.add(attendee);
			if (m_AttendeeList.size() > iSizeBefore)
				m_AttendeeCount++;
			attendee.m_AttendeeType = MeetingManager.m_meetingAttendeeType.MAT_OLQ;
			// This test runs before the next one clears m_FirstTime, so the first flagged record
			// sends code 5 with the count minus one instead of code 1. With 4 counted attendees
			// the handler receives "3"; each later flagged record sends code 1.
			if ((m_FirstTime == false) && (attendee.m_iFlag == 1)) {
				CCommonData.m_CInterface.MeetingAttendeeStatusHandler(1, attendee.m_sAttendeeName);
			}
			if ((attendee.m_iFlag == 1) && (m_FirstTime == true)) {
				m_FirstTime = false;
				try {
					CCommonData.m_CInterface.MeetingAttendeeStatusHandler(5, Integer.toString(m_AttendeeCount - 1));
				} catch (Exception e) {
					Log.d("meeting manager.java: ", "m_AttendeeCount exception");
				}
			}
		}
			;
			break;
		case 2: {
			for (i = 0; i < m_AttendeeList.size(); i++) {
				if (m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID) {
					// Inserting at i and then removing i + 1 puts the new record in the old
					// entry's place and keeps the list order.
					m_AttendeeList.add(i, attendee);
					m_AttendeeList.remove(i + 1);
					if (m_AttendeeList.get(i).m_iPresenterStatus == 1)
						CCommonData.m_CInterface.MeetingAttendeeStatusHandler(2, attendee.m_sAttendeeName);
				}
			}
		}
			;
			break;
		case 10: {
			// flag1 drops to 0 only when an existing entry is replaced. Otherwise the record is
			// appended as a new skype-only entry and counted, and that includes a match whose
			// incoming presenter status is 0.
			int flag1 = 1;
			for (i = 0; i < m_AttendeeList.size(); i++)
				if (m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID) {
					if (info.m_iPresenterStatus != 0) {
						attendee.m_AttendeeType = m_meetingAttendeeType.MAT_SKYPE_ONLY;
						m_AttendeeList.add(i, attendee);
						m_AttendeeList.remove(i + 1);
						flag1 = 0;
						CCommonData.m_CInterface.MeetingAttendeeStatusHandler(10, attendee.m_sAttendeeName);
					}
				}
			if (flag1 == 1) {
				attendee.m_AttendeeType = m_meetingAttendeeType.MAT_SKYPE_ONLY;
				m_AttendeeList.add(attendee);
				m_AttendeeCount++;
				CCommonData.m_CInterface.MeetingAttendeeStatusHandler(10, attendee.m_sAttendeeName);
			}
		}
			;
			break;
		case 11: {
			for (i = 0; i < m_AttendeeList.size(); i++) {
				// Works like action 0, but reports code 11 after the removal instead of code 0
				// before it.
				if ((m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID)
						&& (m_AttendeeList.get(i).m_iAttendeeAction == 1)) {
					if (info.m_iPresenterStatus == 0) {
						DeleteAttendee(info.m_iGuestID);
						m_AttendeeCount--;
						CCommonData.m_CInterface.MeetingAttendeeStatusHandler(11, attendee.m_sAttendeeName);
					}
				}
			}
		}
			;
			break;
		case 12: {
			for (i = 0; i < m_AttendeeList.size(); i++) {
				if (m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID) {
					if (info.m_iPresenterStatus == 0) {
						// Action 12 changes the matching entry in place rather than replacing it,
						// so the stored name and other fields stay as they were.
						m_AttendeeList.get(i).m_sAttendeeEmailID = info.m_sAttendeeEmailID;
						m_AttendeeList.get(i).m_AttendeeType = MeetingManager.m_meetingAttendeeType.MAT_OLQ_SKYPE;
						CCommonData.m_CInterface.MeetingAttendeeStatusHandler(12, attendee.m_sAttendeeName);
					}
				}
			}
		}
			;
			break;
		case 13: {
			for (i = 0; i < m_AttendeeList.size(); i++) {
				// Action 13 also needs the stored name to equal the incoming one before it sets
				// the type back to MAT_OLQ.
				if ((m_AttendeeList.get(i).m_iGuestID == info.m_iGuestID)
						&& (m_AttendeeList.get(i).m_sAttendeeName.equals(info.m_sAttendeeName))) {
					if (info.m_iPresenterStatus == 0) {
						m_AttendeeList.get(i).m_sAttendeeEmailID = info.m_sAttendeeEmailID;
						m_AttendeeList.get(i).m_AttendeeType = MeetingManager.m_meetingAttendeeType.MAT_OLQ;
						CCommonData.m_CInterface.MeetingAttendeeStatusHandler(13, attendee.m_sAttendeeName);
					}
				}
			}
		}
			;
			break;
		// Unknown action codes leave the list alone but still reach the input-control notification
		// below, which runs for every record.
		default:
			break;
		}

		
		// Indication that input control is granted to this attendee. Need to identify attendee by EmailId
		if (info.m_iKeyMouseControl == 1) {
			CCommonData.m_CInterface.inputControlGranted(info.m_sAttendeeEmailID);
		} else {
			CCommonData.m_CInterface.noInputControlProvided(info.m_sAttendeeEmailID);
		}

		return;
	}

	public void rmhAppList(CEZCmdApplicationList info) {
		// The field is set before the interface is notified, so it already holds this list when
		// the handler runs.
		m_cezCmdApplicationList = info;
		CCommonData.m_CInterface.rmhMeetingAppListInfoHandler();
	}

	public void meetingInformation(CEZCmdMeetingInfo info) {
		// Logs the previous text, because it runs before the assignment below.
		Log.d("MI", "meetingInfo Packet arrived" + m_MeetingInfo);
		// Only the raw text is stored here; its fields are parsed each time getMeetingInfo is
		// called.
		m_MeetingInfo = info.m_sMeetingInfo;
		CCommonData.m_CInterface.meetingInfoReflectingChange();
	}

	public void buildInformation(CEZCmdVersion info) {
		m_build_number = info.m_Param1;
	}

	public int getBuildNo() {
		return m_build_number;
	}

	public ArrayList<OlqMeetingAttendeeInfoData> getAttendeeInfo() {
		return m_AttendeeList;
	}

	public String MeetingSubject() {
		return m_MeetingSubject;
	}

	/* Call the ParseMeetingInfo()
	 * type=1 Complete meeting information 
	 * type=2 only Meeting id
	 * type=3 voice information
	 * type=4 skype host data
	 */
	public String getMeetingInfo(int type) {
		// Parsing again on every call keeps the fields in step with the latest text. A null text
		// or a type outside 1 to 4 gives an empty string. Type 1 joins five fields with $, for
		// example Subj$42$N$start$60 when the password flag is not Y.
		if (ParseMeetingInfo() == true) {
			if (type == 1)
				return (m_MeetingSubject + "$" + m_MeetingId + "$" + m_MeetingPassword + "$" + m_MeetingStartDateTime
						+ "$" + m_MeetingDuration);
			else if (type == 2)
				return m_MeetingId;
			else if (type == 3)
				return m_VoiceInfo;
			else if (type == 4)
				return m_SkypeHostData;
		}

		return "";
	}

	public void resetMeetingInfo() {
		// Leaves m_MeetingInfo, m_build_number and m_cezCmdApplicationList as they are, so a later
		// getMeetingInfo parses the old text again.
		m_AttendeeList.clear();

		m_FirstTime = true;
		m_AttendeeCount = 0;
		m_MeetingId = null;
		m_MeetingPassYesOrNo = null;
		m_MeetingPassword = null;
		m_MeetingSubject = null;
		m_NetLink = null;
		m_LanLink = null;
		m_MeetingStartDateTime = null;
		m_MeetingDuration = null;
		m_MeetingAttendeeAutoAccept = null;
		m_IsWinHandle = null;
		m_WinHandle = null;
		m_FileNamePath = null;
		m_IsSharedDoc = null;
		m_IsaddtoHandout = null;
		m_IssendMail = null;
		m_VoiceInfoLength = null;
		m_VoiceInfo = "";
		m_VoiceHostLength = null;
		m_VoiceHostData = "";
		m_SkypeLength = null;
		m_SkypeHostData = "";
	}

	public void resetMeetingInfo2() {
		// Needed before each parse because the voice and skype fields are built by appending;
		// without it a second parse would repeat their lines.
		m_VoiceInfoLength = null;
		m_VoiceInfo = "";
		m_VoiceHostLength = null;
		m_VoiceHostData = "";
		m_SkypeLength = null;
		m_SkypeHostData = "";
	}

	/**
	 * Reads fields by position from the newline-split text. A failure, such as too few lines or a
	 * count that is not a number, is logged and ends parsing, and the fields read so far keep
	 * their values. The method still returns true; only a null text returns false.
	 */
	private boolean ParseMeetingInfo() {
		resetMeetingInfo2();
		Log.d("MI", "ParseMeetingInfo Called");
		if (null != m_MeetingInfo) {
			String[] lines = m_MeetingInfo.split("\n");

			/* Entire meeting information is seperated by'\n'. Data:  
			 * Meeting id, Meeting Password flag (and password if "Y"), Meeting Subject, Net Link, Lan Link,
			 * Meeting Start Date Time, Meeting Duration, Meeting Attendee Auto Accept, Is Windows Handle,
			 * Windows Handle, File Name Path, Is Shared Document, Is Add To Handout, Is send email,
			 * then voice info, voice host data and skype host data, each as a line count ("-1": none)
			 * followed by that many lines.
			 * */

			try {
				m_MeetingId = lines[0];//Meeting ID
				int i = 1;
				m_MeetingPassYesOrNo = lines[i++]; // Y: Meeting Pin follows
				// With Y the pin is the next line and every later field moves by one. For 42, Y,
				// 9999, Subj the subject is at index 3; for 42, N, Subj the password holds N and
				// the subject is at index 2.
				if (m_MeetingPassYesOrNo.equals("Y"))
					m_MeetingPassword = lines[i++];//Meeting Pin
				else
					m_MeetingPassword = m_MeetingPassYesOrNo;
				m_MeetingSubject = lines[i++];//Meeting Subject
				m_NetLink = lines[i++];//Net Link
				m_LanLink = lines[i++];//Lan Link 
				m_MeetingStartDateTime = lines[i++]; //Meeting Start Datetime
				m_MeetingDuration = lines[i++];// Meeting Duration
				m_MeetingAttendeeAutoAccept = lines[i++]; // Auto Accept
				m_IsWinHandle = lines[i++];
				m_WinHandle = lines[i++];
				m_FileNamePath = lines[i++];// file name path
				m_IsSharedDoc = lines[i++];
				m_IsaddtoHandout = lines[i++];
				m_IssendMail = lines[i++];
				// Each block is a count line followed by that many lines. With a count of 2 at
				// index i, lines i+1 and i+2 are appended with newlines, i ends on the last of
				// them, and the ++i below moves to the next count line. A count of -1 reads no
				// lines.
				if (lines[i].contentEquals("-1"))
					m_VoiceInfoLength = lines[i];
				else {
					m_VoiceInfoLength = lines[i];
					for (int j = 0; j < Integer.parseInt(m_VoiceInfoLength); j++)
					{
						m_VoiceInfo += lines[++i] + "\n";
					}
				}

				++i;
				if (lines[i].contentEquals("-1"))
					m_VoiceHostLength = lines[i];
				else {
					m_VoiceHostLength = lines[i];
					for (int j = 0; j < Integer.parseInt(m_VoiceHostLength); j++)//voice host data
					{
						m_VoiceHostData += lines[++i] + "\n";
					}
				}
				++i;
				if (lines[i].contentEquals("-1"))
					m_SkypeLength = lines[i];
				else {
					m_SkypeLength = lines[i];
					for (int j = 0; j < Integer.parseInt(m_SkypeLength); j++)//skype data
					{
						m_SkypeHostData += lines[++i] + "\n";
					}
				}

			} catch (Exception e) {
				Log.d("Meeting Manager:parseMeetingInfo() Exception:", e.toString());
			}
			return true;
		} else {
			return false;
		}
	}
}
