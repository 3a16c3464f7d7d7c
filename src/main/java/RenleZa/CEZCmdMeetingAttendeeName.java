package RenleZa;

import OLQ.CCommonData;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Command packet carrying a meeting attendee's details.
 **/

public class CEZCmdMeetingAttendeeName extends CEZCmdBase
{
	public int m_iGuestID;
	public int m_iAttendeeAction;
	public int m_iPresenterStatus;
	public int m_iKeyMouseControl;
	public String m_sAttendeeName;	
	public int m_iFlag;
	public String m_sAttendeeEmailID;
	/**
	 * Not part of writeState or readState; it only feeds IsAttendeeEjected.
	 */
	public boolean m_bAttendeeEjected = false; // default is false, false means not ejected.

	/** When the packet is to be read from network **/
	public CEZCmdMeetingAttendeeName()
	{
		super();
		iType = PktTypeID.INDEX_CEZCmdMeetingAttendeeName ;
	}
	/** When the packet is to be sent on Network **/
	public CEZCmdMeetingAttendeeName(int iGuestID, int iAttendeeAction,int iPresenterStatus,int iKeyMouseControl,String sAttendeeName,String sAttendeeEmailID)
	{
		super();
		iType = PktTypeID.INDEX_CEZCmdMeetingAttendeeName ;
		m_iGuestID = iGuestID;
		m_iAttendeeAction = iAttendeeAction;
		m_iPresenterStatus = iPresenterStatus;
		m_iKeyMouseControl = iKeyMouseControl;
		m_sAttendeeName = sAttendeeName;
		m_sAttendeeEmailID = sAttendeeEmailID;
	}

	/**
	 * Each non-null string adds 8 bytes plus its byte length, and a null string adds nothing. The
	 * five ints are guest id, action, presenter status, key-mouse control and flag. Example: name
	 * "abc" with a null email adds 8 + 3 + 20 = 31 bytes to the base size.
	 */
	public void calculateSize()
	{
		super.calculateSize();
		if(null != m_sAttendeeName)
		{
			m_iActualPktSize += 8; /** For length which would help in serilizing the string **/
			m_iActualPktSize += m_sAttendeeName.getBytes().length;
		}
		if(null != m_sAttendeeEmailID)
		{
			m_iActualPktSize += 8; /** For length which would help in serilizing the string **/
			m_iActualPktSize += m_sAttendeeEmailID.getBytes().length;
		}
		m_iActualPktSize += 5 * 4 ; /** Five Integers **/
	}

	/**
	 * The wire order must match readState exactly: four ints, then name, then email, then the flag
	 * last.
	 */
	public void writeState( OutputStream outputStream)  throws IOException
    {
		calculateSize();
		super.writeState( outputStream);
		CompressedOutputStream xcos = (CompressedOutputStream)outputStream;
		xcos.writeInt(m_iGuestID);
		xcos.writeInt(m_iAttendeeAction);
		xcos.writeInt(m_iPresenterStatus);
		xcos.writeInt(m_iKeyMouseControl);
		xcos.writeObject(m_sAttendeeName);
		xcos.writeObject(m_sAttendeeEmailID);
		xcos.writeInt(m_iFlag);
    }
	public void readState( InputStream inputStream  ) throws IOException
    {
		super.readState(inputStream);
		CompressedInputStream xcis = (CompressedInputStream)inputStream;
		m_iGuestID = xcis.readInt();
		m_iAttendeeAction = xcis.readInt();
		m_iPresenterStatus = xcis.readInt();
		m_iKeyMouseControl = xcis.readInt();
		m_sAttendeeName = (String)xcis.readObject();
		m_sAttendeeEmailID = (String)xcis.readObject();
		m_iFlag = xcis.readInt();
    }
	
	// To check whether Attendees became ejected.
	public int IsAttendeeEjected() // Returns 0 if not, else Attendee GuestID
	{
		if( m_bAttendeeEjected == true )
		{
			return m_iGuestID; 
		}	
		return 0;	
	}
		
	public Object handler(Object obj) throws Exception
	{
	 	/** At this point, profile data is available. **/
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_iGuestID ",Integer.toString(m_iGuestID));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_iAttendeeAction  ",Integer.toString(m_iAttendeeAction));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_iPresenterStatus ",Integer.toString(m_iPresenterStatus));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_iKeyMouseControl ",Integer.toString(m_iKeyMouseControl));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_sAttendeeName ",String.valueOf(m_sAttendeeName));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_sAttendeeEmailID ",String.valueOf(m_sAttendeeEmailID));
	 	Log.d("CEZCmdMeetingAttendeeName Object handler m_iFlag ",Integer.toString(m_iFlag)); 

	 	Log.d("CEZCmdMeetingAttendeeName",m_iAttendeeAction+" "+m_iGuestID+" "+m_sAttendeeName);
	 	// The packet is passed on only when the manager exists; otherwise it is dropped without
	 	// notice.
	 	if(CCommonData.m_OlqManager != null )
	 	{
	 		CCommonData.m_OlqManager.m_meetingmgr.attendeeInformation(this);
	 	}
		return null;
	}

}
