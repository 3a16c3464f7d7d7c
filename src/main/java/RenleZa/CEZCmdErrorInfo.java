/*
 * Carries an error report between the peers: a command ID, an error number, an info object and a
 * details int, written and read in that order. writeState calls calculateSize before the base
 * writeState so the size matches the body. On arrival, handler tests the error number against a
 * chain of known codes and the first match wins. Most matches pass the number to
 * ConnectionErrorMessage, a few take other actions, and unmatched codes are only logged.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdErrorInfo extends CEZCmdBase {
    public int m_iErrorNo;
    public Object m_ErrorInfo = null;
    public int m_iErrorDetails;
	private int m_iCmdID;

    public CEZCmdErrorInfo() {
    }

    /**
     * Only the error number and type are set; the command ID and details stay 0 and the info stays
     * null.
     */
    public CEZCmdErrorInfo(int err) {
        iType = PktTypeID.INDEX_CmdErrorInfo;
        m_iErrorNo = err;
    }

    public CEZCmdErrorInfo(int cmdID, int err, Object errinfo, int details) {
    	m_iCmdID = cmdID;
    	m_iErrorNo = err;
        if(errinfo != null) {
	        m_ErrorInfo = null;
	    }
	    m_ErrorInfo = errinfo;
		m_iErrorDetails = details;
		    
	   iType = PktTypeID.INDEX_CmdErrorInfo;
    }

    public void calculateSize() {
		super.calculateSize();
	
		// Adds 12 for the three ints. A String info then adds 8 plus its default-charset byte
		// length, so "abc" adds 11, for 23 in total. Info of any other type adds nothing.
		m_iActualPktSize+=12;	
		if(m_ErrorInfo != null && m_ErrorInfo instanceof String) {
			m_iActualPktSize += 8;
			m_iActualPktSize += ((String)m_ErrorInfo).getBytes().length;
		}
	}
    public void readState(InputStream is) throws IOException {
		super.readState(is);
		
	    CompressedInputStream dis = (CompressedInputStream) is;
	
	    // Fields must be read in exactly the order writeState writes them.
	    m_iCmdID = dis.readInt();
	    m_iErrorNo = dis.readInt();
	    m_ErrorInfo = dis.readObject();
	    m_iErrorDetails = dis.readInt();
		LoggingThread.getLogger().LogProtocol("CEZCmdErrorInfo.readState", "CEZCmdErrorInfo.m_iCmdID = " + m_iCmdID);
    }

	public void writeState(OutputStream os) throws IOException {
		LoggingThread.getLogger().LogProtocol("CEZCmdErrorInfo.writeState", "CEZCmdErrorInfo.m_iCmdID = " + m_iCmdID);
	    // calculateSize runs first so the base writeState sees the updated m_iActualPktSize.
	    calculateSize();
		super.writeState(os);
	
	    CompressedOutputStream dos = (CompressedOutputStream) os;
	
	    dos.writeInt(m_iCmdID);
	    dos.writeInt(m_iErrorNo);
	    dos.writeObject(m_ErrorInfo);
	    dos.writeInt(m_iErrorDetails);
	}

	public void releaseAll() {
		m_ErrorInfo = null;
	}

    public Object handler(Object param) throws Exception { 
        //
        // Need to invoke the appropriate message handler based on the error number. Error number
        // can be from std. windows defaults or MS customized errors.  For not just check on a
        // few
        // and post it upwards.
        //
        Log.d("CmdErrorInfo", "m_iErrorNo: " + m_iErrorNo + "m_iErrorInfo: " + String.valueOf(m_ErrorInfo) );
		// Every error is logged both to Logcat and to the app logger before dispatch.
		LoggingThread
				.getLogger()
				.LogDebug(
						"CEZCmdErrorInfo.handler",
						"CmdErrorInfo:--- m_iErrorNo: " + m_iErrorNo
								+ "m_iErrorInfo: " + String.valueOf(m_ErrorInfo));
		
		
		// Check For File send error
		if(m_iErrorNo == 12345){
			Log.d("Cmd Error Info Handler", "FILE_SEND_ERROR");
	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		
		// Check Host refused connection error condition
				else if(m_iErrorNo == CEZErrorFlag.HOST_REFUSED_CONNECTION){
					Log.d("Cmd Error Info Handler", "HOST_REFUSED_CONNECTION");
			   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
				}
				
		// Check Maximun Share code Connections Exceeded error condition
				else if(m_iErrorNo == CEZErrorFlag.MAX_SHARECODE_CONNECTIONS_EXCEEDED){
					Log.d("Cmd Error Info Handler", "MAX_SHARECODE_CONNECTIONS_EXCEEDED");
			   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
				}
	   	 				
		// Check Eject attendee error condition
		else if(m_iErrorNo == CEZErrorFlag.HOST_EJECT_ATTENDEE)
		{	
			Log.d("Cmd Error Info Handler", "HOST_EJECT_ATTENDEE");

	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		else if(m_iErrorNo == CEZErrorFlag.RDA_UNLOCKED_BY_HOST)
		{	
			Log.d("Cmd Error Info Handler", "RDA_UNLOCKED_BY_HOST");

	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		// Check user disconnected by server condition
		else if(m_iErrorNo == CEZErrorFlag.USER_DISCONNECTED_BY_SERVER)
		{
			Log.d("Cmd Error Info Handler", "USER_DISCONNECTED_BY_SERVER");

	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		else if(m_iErrorNo == CEZErrorFlag.RDA_WITH_SELF_ERROR)
		{	
			Log.d("Cmd Error Info Handler", "RDA_WITH_SELF_ERROR");

	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		
			
		// Check Meeting Start Rejection condition
		else if(m_iErrorNo == CEZErrorFlag.START_REMOTE_MEETING){
			
			Log.d("Cmd Error Info Handler", "START_REMOTE_MEETING");
			// Do Nothing
        }
		else if(m_iErrorNo == 20)
		{
			// Details 1, 2 and 3 map to 21, 22 and 23. Any other details value keeps 21, so
			// details 5 still reports 21.
			int capacityErrorNo = 21;    // MAX meeting capacity
			if(m_iErrorDetails == 1) {
				Log.d("Cmd Error Info Handler", "MAX_MEETING_CAPACITY_REACHED");
			} else if(m_iErrorDetails == 2) {
				capacityErrorNo = 22;
				Log.d("Cmd Error Info Handler", "LAN_MEETING_CAPACITY_REACHED");
			} else if(m_iErrorDetails == 3) {
				capacityErrorNo = 23;
				Log.d("Cmd Error Info Handler", "ENS_MEETING_CAPACITY_REACHED");
			}
			CCommonData.m_CInterface.ConnectionErrorMessage(capacityErrorNo);
		}
		else if((m_iErrorNo & 0x8000000) == 0x8000000) {
	    	// This bit test matches any code with that bit set, whatever its other bits, unless an
	    	// exact-value check above matched first. Branches below are reached only when the bit
	    	// is clear.
	    	Log.d("Cmd Error Info Handler", "FAILED_TO_LOAD_EZMIRROR");
	   		CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		else if(m_iErrorNo == 268435456) {
			Log.d("Cmd Error Info Handler", "HOST_NOT_READY_TO_ACCEPT_CONNECTION ");
			CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		
		// Check disconnected condition 
		else if(m_iErrorNo == CEZErrorFlag.DISCONNECTED) { 
			Log.d("Cmd Error Info Handler", "DISCONNECTED");
			CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
		//Check For Single client mode at host when user tries to join meeting
		else if(m_iErrorNo == CEZErrorFlag.SINGLE_CLIENT_MODE){
			Log.d("Cmd Error Info Handler", "SINGLE_CLIENT_MODE");
			CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
		}
	    else if (m_iErrorNo == CEZErrorFlag.USER_CHANGED_ON_HOST){ 
	        Log.d("Cmd Error Info Handler", "USER_CHANGED_ON_HOST");
		    // m_ErrorInfo must be non-null here, since toString on null throws
		    // NullPointerException out of the handler.
		    CCommonData.m_OlqManager.compareCurrentLoggedinUser(m_ErrorInfo.toString()) ;
		   
	    }
	    else if (m_iErrorNo == CEZErrorFlag.AUTH_ERROR) {
	    	Log.d("Cmd Error Info Handler", "Password Error");
	    	// Unlike the other codes, an authentication error asks for the correct Windows
	    	// password instead of reporting a connection error.
	    	CCommonData.m_CInterface.RequiredCorrectWindowsPassword();
	    	LoggingThread.getLogger().LogError("CEZCmdErrorinfo.Handler", " m_iErrorNo= "+m_iErrorNo);
	    }
	    else if (m_iErrorNo == 113){
	    	CCommonData.m_CInterface.ConnectionErrorMessage(m_iErrorNo);
	    }
        // Codes that match no branch, and START_REMOTE_MEETING, reach here with only log lines and
        // no interface call.
        Log.d("CEZ", "CEZCmdErrorInfo = " + m_iErrorNo);
        return null; }
}
