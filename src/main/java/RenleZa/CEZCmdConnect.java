/*
 * Connect packet carrying four ints: user ID, guest type, reconnect and channel type. On read, bit
 * 0x10 of the guest type is moved into m_Manage_Files_Only_Guest and cleared from GuestType.
 * responseHandler writes its result into the shared CCommonData state. A blank-string response
 * object means m_iRespInt is stored as the client ID; any other object is treated as user settings
 * and passed on to the manager.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdConnect extends CEZCmdBase {

    /**
     * Holds either 0x10 or 0, not 0 or 1.
     */
    public int m_Manage_Files_Only_Guest = 0;
    
    public int UserID;
    public int GuestType = 0;
    public int reconnect = 0;
    public int channelType = 1;
    
    public CEZCmdConnect() {
        iType = PktTypeID.INDEX_CmdConnect;
        GuestType = 0;
    }

    /*
     * Calculate the size of this packet to be sent
     */
    public void calculateSize() {
        super.calculateSize();
        // Four ints of 4 bytes each, one per writeInt in writeState.
        m_iActualPktSize += 4 * 4;
    }

    /*
     * Write method
     */
    public void writeState(OutputStream output) throws IOException {
        calculateSize();
        super.writeState(output);
        CompressedOutputStream dOut = (CompressedOutputStream) output;
        dOut.writeInt(UserID);
        dOut.writeInt(GuestType);
        dOut.writeInt(reconnect);
        dOut.writeInt(channelType);
        LoggingThread.getLogger().LogDebug("CEZCmdConnect.writeState", "CEZCmdConnect : writeState: " + "UserId =" + UserID + " " + "GuestType =" + GuestType + " " + "reconnect =" + reconnect + " " + "channelType =" + channelType);
    }

    /*
     * Read method
     */
    public void readState(InputStream input) throws IOException {
        super.readState(input);

        CompressedInputStream dIn = (CompressedInputStream) input;
        UserID      = dIn.readInt();
        GuestType   = dIn.readInt();
        reconnect   = dIn.readInt();
        channelType = dIn.readInt();
        
        // extract the Manage Files Only flag and clear it from GuestType
        m_Manage_Files_Only_Guest = (GuestType & 0x10);
        LoggingThread.getLogger().LogDebug("CEZCmdConnect.readState", "CEZCmdConnect : readState: " + "UserId =" + UserID + " " + "GuestType =" + GuestType + " " + "reconnect =" + reconnect + " " + "channelType =" + channelType);
        // When the flag is 0 the mask is all ones and GuestType is unchanged; otherwise only bit
        // 0x10 is cleared, so 0x13 becomes 0x03.
        GuestType = (GuestType & (~m_Manage_Files_Only_Guest));
    }

    @Override
    public Object responseHandler(Object Param, Object Client) {
        CEZCmdResponse response = (CEZCmdResponse) Param;
        if (response.m_RespObj != null) {
	        // Any non-blank response object is cast to CEZCmdUserSettings, which throws
	        // ClassCastException if it is of another type.
	        if(response.m_RespObj.equals(Constants.BlankString))
	        {	  
		        CCommonData.m_clientID = response.m_iRespInt;
	        }
	        else
	        {
	        	CEZCmdUserSettings cezCmdUserSettings = (CEZCmdUserSettings)response.m_RespObj;
	        	CCommonData.m_lastUserSettings = cezCmdUserSettings.m_Setting;
	        	// The last and session settings get the same reference, so a later change through
	        	// one is seen through the other.
	        	CCommonData.m_sessionUserSettings = cezCmdUserSettings.m_Setting;
	        	Log.d("####USer Settings####", "received and updated.");
	        	CCommonData.m_OlqManager.updateUserSettings(cezCmdUserSettings.m_Setting);
	        }
        }
        return null;
    }

    @Override
    public Object handler(Object Param, boolean bServerRequest) throws Exception {
        return null;
    }

    @Override
	public Object errorHandler(CEZCmdErrorInfo pErrObj, Object Param) {
		return null;
	}

	@Override
	public Object handler(Object Param) throws Exception {
		return null;
	}
}
