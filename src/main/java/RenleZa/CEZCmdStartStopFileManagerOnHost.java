/*
 * Asks the host to start or stop its file manager, sending an action code and an optional user
 * name and password. writeState sizes the packet and writes the action and then both strings, and
 * readState reads them in the same order. The reply handler turns the host's integer result into a
 * log message, and for result 3 it also checks the profile's Windows user name against the
 * currently logged-in user.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdStartStopFileManagerOnHost extends CEZCmdBase {

	public int m_Action = 0;
	public String m_UserName = null;
	public String m_Password = null;

	/**
	 * The defaults describe an empty request: action 0 and no credentials, which calculateSize
	 * counts as only the 4-byte action.
	 */
	public CEZCmdStartStopFileManagerOnHost() {
		iType = PktTypeID.INDEX_CmdStartStopFileManagerOnHost;
		m_Action = 0;
		m_UserName = null;
		m_Password = null;
	}

	public CEZCmdStartStopFileManagerOnHost(int iAction, String UserName, String Password) {
		iType = PktTypeID.INDEX_CmdStartStopFileManagerOnHost;
		m_Action = iAction;
		m_UserName = UserName;
		m_Password = Password;
	}
	
	public void calculateSize() {
		super.calculateSize();
		// Four bytes for m_Action. Each non-null string then adds 8 plus its byte length, so a
		// user name "ab" with a null password gives base + 14.
		m_iActualPktSize += 4;
		
		if(m_UserName != null) {
			m_iActualPktSize += 8;
			m_iActualPktSize += m_UserName.getBytes().length;
		}
		if(m_Password != null) {
			m_iActualPktSize += 8;
			m_iActualPktSize += m_Password.getBytes().length;
		}
	}

	public void readState(InputStream ins) throws IOException {
		super.readState(ins);
		m_Action = ((CompressedInputStream)ins).readInt();
		m_UserName = (String)(((CompressedInputStream)ins).readObject());
		m_Password = (String)(((CompressedInputStream)ins).readObject());		
		// The password is masked, while the user name is logged as received.
		LoggingThread.getLogger().LogDebug("CEZCmdStartStopFileManagerOnHost.readState", "CEZCmdStartStopFileManagerOnHost : readState: "
				+ " m_Action = " + m_Action
				+ " m_UserName" + m_UserName
				+ " m_Password" + "****");
	}

	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		super.writeState(os);
		((CompressedOutputStream)os).writeInt(m_Action);
		((CompressedOutputStream)os).writeObject(m_UserName);
		((CompressedOutputStream)os).writeObject(m_Password);		
		LoggingThread.getLogger().LogDebug("CEZCmdStartStopFileManagerOnHost.writeState", "CEZCmdStartStopFileManagerOnHost : writeState: "
				+ " m_Action = " + m_Action
				+ " m_UserName" + m_UserName
				+ " m_Password" + "****");
	}

	public Object handler(Object in_Obj) throws Exception {

		return null;
	}

	public Object responseHandler(Object in_Obj, Object in_reqObj)
	{
		// in_Obj must be a CEZCmdResponse, otherwise the cast throws ClassCastException before
		// anything is logged.
		CEZCmdResponse RespObj = (CEZCmdResponse)in_Obj;
		if(RespObj.m_iRespInt == 0)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.FILE_MGR_FAILED");			
		}
		else if(RespObj.m_iRespInt == 1)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.FILE_MGR_START_SUCCESS");
		}
		else if(RespObj.m_iRespInt == 2)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.FILE_MGR_STOP_SUCCESS");
		}
		else if(RespObj.m_iRespInt == 3)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.START_SESSION_AUTH_ERROR");
			
			// Compare against the current logged in user.
			CCommonData.m_OlqManager.compareCurrentLoggedinUser(CCommonData.m_OlqManager.m_ProfRecd.m_WinName);			
		}
		else if(RespObj.m_iRespInt == 4)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.FILE_MGR_LOGGEDIN_USER_IS_DIFF");
		}
		else if(RespObj.m_iRespInt == 5)
		{
			System.out.println("CEZCmdStartStopFileManagerOnHost::responseHandler() -- Host returned -- Constants.FILE_MGR_START_NOT_AVAILABLE_ON_WEL_SCRN");
		}
		// Runs for every result, including values outside 0 to 5, which get no specific message.
		Log.d("CEZSSFM", "CEZCmdStartStopFileManagerOnHost response handler called");
		return null;
	}
}
