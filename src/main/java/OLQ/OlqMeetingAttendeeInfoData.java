/*
 * Holds one meeting attendee's details, filled by set from a CEZCmdMeetingAttendeeName. The first
 * call to set also records a joining-time string, which later calls keep.
 */
package OLQ;

import RenleZa.CEZCmdMeetingAttendeeName;

import android.text.format.Time;
import android.util.Log;

public class OlqMeetingAttendeeInfoData {
    public String m_sAttendeeName;
    public String m_sAttendeeEmailID;
    public int m_iGuestID;
    public int m_iPresenterStatus;
    public int m_iAttendeeAction;
    public int m_iFlag;
    public boolean m_bAttendeeEjected=false;
    public int m_iKeyMouseControl;
    public MeetingManager.m_meetingAttendeeType m_AttendeeType=MeetingManager.m_meetingAttendeeType.MAT_NONE;

    Time m_time=null;
    public String m_AttendeeJoiningTime;
    /**
     * Guards the joining-time stamp so it is taken only on the first call to set; later calls
     * refresh the other fields only.
     */
    boolean m_IsCalled=false;
    
    /**
     * Copies six fields; the ejected flag, attendee action and attendee type are left as they are.
     */
    public void set(CEZCmdMeetingAttendeeName obj){
        m_sAttendeeName=obj.m_sAttendeeName;
        m_sAttendeeEmailID=obj.m_sAttendeeEmailID;
        m_iGuestID=obj.m_iGuestID;
        m_iPresenterStatus=obj.m_iPresenterStatus;
        m_iKeyMouseControl=obj.m_iKeyMouseControl;
        m_iFlag=obj.m_iFlag;

        if(m_IsCalled==false){
            Log.d("MMM","OlqMeetingAttendeeInfoData called");
            m_time=new Time();
            m_time.setToNow();
            m_AttendeeJoiningTime=m_time.toString();
            Log.d("MMM","OlqMeetingAttendeeInfoData m_AttendeeJoiningTime="+m_AttendeeJoiningTime);
            m_IsCalled=true;
        }
    }
}
