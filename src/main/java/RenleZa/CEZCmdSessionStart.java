/*
 * Starts a session by sending system information plus a requested width and height, then reacts
 * when the host's reply arrives. writeState sizes the packet and writes the base header and the
 * system-info object. It then writes either the stored size or two zeros, depending on whether
 * optimization is enabled. responseHandler takes user settings from the reply in most modes and
 * runs mode-specific follow-ups such as starting the file manager, notifying the interface or
 * sending a resume command. It then always resumes the session and reports the connection.
 */
package RenleZa;

import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionStart extends CEZCmdBase {

	public CEZCmdSessionStart() {
		m_SystemInfo = new CEZCmdSystemInfo();
		iType = PktTypeID.INDEX_CmdSessionStart;
	}

	public CEZCmdSessionStart(CEZCmdSystemInfo SystemInfo) {
		m_SystemInfo = SystemInfo;
		iType = PktTypeID.INDEX_CmdSessionStart;
	}

	public void calculateSize() {
		super.calculateSize();
		// A null system-info object contributes nothing, leaving only the 8 bytes for width and
		// height.
		if (m_SystemInfo != null) {
			m_SystemInfo.calculateSize();
			m_iActualPktSize += m_SystemInfo.m_iActualPktSize;
		}
		m_iActualPktSize += 8; // for width and height
	}

	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		// The object read must be a CEZCmdSystemInfo or the cast throws ClassCastException.
		m_SystemInfo = (CEZCmdSystemInfo)(((CompressedInputStream) istream).readObject());
		m_NewSessionWidth = ((CompressedInputStream) istream).readInt();
		m_NewSessionHeight = ((CompressedInputStream) istream).readInt();
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStart.readState","CEZCmdSessionStart : readState:  m_SystemInfo = " + m_SystemInfo + " m_NewSessionWidth" + m_NewSessionWidth 
                    + " m_NewSessionHeight" + m_NewSessionHeight);
	}

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeObject(m_SystemInfo);
		// With optimization off, zeros are sent instead of the stored size, but the log below
		// still prints the stored values.
		if(CAppSettings.m_optimizationEnabled){
			((CompressedOutputStream) ostream).writeInt(m_NewSessionWidth);
			((CompressedOutputStream) ostream).writeInt(m_NewSessionHeight);
			Log.d("SS","optimization="+CAppSettings.m_optimizationEnabled);
		}
		else{
			((CompressedOutputStream) ostream).writeInt(0);
			((CompressedOutputStream) ostream).writeInt(0);
			Log.d("SS","optimization="+CAppSettings.m_optimizationEnabled);
			
		}
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStart.writeState","CEZCmdSessionStart : writeState:  m_SystemInfo = " + m_SystemInfo + " m_NewSessionWidth" + m_NewSessionWidth 
                                        + " m_NewSessionHeight" + m_NewSessionHeight);
	}

	/**
	 * In every branch that reads settings, Resp must be a CEZCmdResponse whose m_RespObj is a
	 * CEZCmdUserSettings; otherwise the cast or field access throws before the common steps at the
	 * end can run.
	 */
	public Object responseHandler(Object Resp, Object session) {
		if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) {
			switch(CCommonData.m_OLQFunctionality) {
			// File manager and backup start with the profile's stored name and password and,
			// unlike the other branches, leave the session user settings unchanged.
			case OLQ_FUNC_FM:
			case OLQ_FUNC_BKP:

				Log.d("StartFileManager","enter");
				CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName,
					CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
				Log.d("StartFileManager","exit");
				break;

			case OLQ_FUNC_DISPLAY:
				CCommonData.m_sessionUserSettings = 
                            ((CEZCmdUserSettings)(((CEZCmdResponse) Resp).m_RespObj)).m_Setting;
                    
				Log.d("StartFileManager","enter");
				CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName,
					CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
				Log.d("StartFileManager","exit");
				break;

			case OLQ_FUNC_KEYBOARD_MOUSE:
				CCommonData.m_sessionUserSettings = 
                            ((CEZCmdUserSettings)(((CEZCmdResponse) Resp).m_RespObj)).m_Setting;
				CCommonData.m_CInterface.seesionstarted();
				break;
			default:
				break;
			}
		} else if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING){
			CCommonData.m_sessionUserSettings = 
                            ((CEZCmdUserSettings)(((CEZCmdResponse) Resp).m_RespObj)).m_Setting;
	                    
			// Meeting mode sends a resume command with refresh set to 1 and the other two values
			// at 0.
			CCommonData.sendCommand(new CEZCmdSessionResume(1, 0, 0), false);
		} else if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA) {
			// In case of Remote Assistance connection, the user settings received
                        // with the acknowledgement are assigned to the variable in the common data class.
			CCommonData.m_sessionUserSettings = 
                            ((CEZCmdUserSettings)(((CEZCmdResponse) Resp).m_RespObj)).m_Setting;
			CCommonData.m_CInterface.seesionstarted();
			CCommonData.m_CInterface.settingsUpdated();
		}
		
		// These steps run for every mode, including modes and functionalities that match no
		// branch.
		CCommonData.m_OlqManager.resumeSession();
		Log.d("CEZCmdSessionStart", "Response Handler");
               
		CCommonData.m_CInterface.FenvaFenConnected();
		return null;
	}

	public Object errorHandler(CEZCmdErrorInfo ErrorInfo, Object session) {
		return null;
	}

	public Object handler(Object session) throws Exception {
	
                return null;
	}

	/**
	 * The default requested size is 1024 by 768; readState overwrites it, and writeState sends it
	 * only when optimization is enabled.
	 */
	public int m_NewSessionWidth = 1024;
	public int m_NewSessionHeight = 768;

	public CEZCmdSystemInfo m_SystemInfo;
}
