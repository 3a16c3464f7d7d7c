/*
 * Extends the plain authentication command with a Windows user name and password, which are
 * written after the inherited fields. Its constructor passes the Windows password to the parent as
 * the client password, so that password is serialized twice, once as m_Password and once as
 * m_WindowsUserPassword. On a reply it stores the password in the profile, if one exists, and then
 * starts the session the same way the parent does.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionStartAuthenticationExt extends CEZCmdSessionStartAuthentication
{
	public String m_WindowsUserName = null;
	public String m_WindowsUserPassword = null;
	
	public CEZCmdSessionStartAuthenticationExt() {
		iType = PktTypeID.INDEX_CmdSessionStartAuthentication_Ext;
    }

    public CEZCmdSessionStartAuthenticationExt(String clientIP,
            			String clientName, String guestName, String guestMailID,
    					int hostCreator, int clientID,String WindowsUserName, String WindowsUserPassword
                           ) {
    	
    	// The parent sets its own packet type and the guest mode; the type is replaced below, and
    	// m_Password ends up equal to WindowsUserPassword.
    	super(WindowsUserPassword, clientIP, clientName, guestName, guestMailID, hostCreator, clientID);
    	m_WindowsUserName = WindowsUserName;
    	m_WindowsUserPassword = WindowsUserPassword;
    	
    	iType = PktTypeID.INDEX_CmdSessionStartAuthentication_Ext;
    }
    
    public void calculateSize() {
    	// The parent's total comes first; each non-null Windows string then adds 8 plus its byte
    	// length.
    	super.calculateSize();
    
	    if(m_WindowsUserName != null ) { 
			m_iActualPktSize += 8;
			m_iActualPktSize += m_WindowsUserName.getBytes().length;
		}
	
		if(m_WindowsUserPassword != null ) { 
			m_iActualPktSize += 8;
			m_iActualPktSize += m_WindowsUserPassword.getBytes().length;
		}
    }

	public void readState(InputStream ins) throws IOException {
		super.readState(ins);
		// These two strings follow all the parent's fields, which matches the tail of writeState.
		m_WindowsUserName = (String)(((CompressedInputStream)ins).readObject());
		m_WindowsUserPassword = (String)(((CompressedInputStream)ins).readObject());
		
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthenticationExt.readState", "m_WindowsUserName = "+ m_WindowsUserName
				+ " m_WindowsUserPassword" + "****");
	}
	
	public void writeState(OutputStream os) throws IOException {
		calculateSize();
		// super.writeState calls calculateSize again, which dispatches to this override, so the
		// Windows strings are counted there as well.
		super.writeState(os);
		((CompressedOutputStream)os).writeObject(m_WindowsUserName);
		((CompressedOutputStream)os).writeObject(m_WindowsUserPassword);
		
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthenticationExt.writeState", "m_WindowsUserName = "+ m_WindowsUserName
				+ " m_WindowsUserPassword" + "****");
	}
	
	public Object responseHandler(Object in_Obj, Object in_reqObj)
	{
		try
    	{
			// The accepted password is in the profile before the session start, whose reply (on this
			// thread) starts the host's file manager with it; the UI stores it only later.
			if (CCommonData.m_OlqManager.m_ProfRecd != null)
				CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = m_WindowsUserPassword;
			CEZCmdSystemInfo SysInfoObj = new CEZCmdSystemInfo();
	        SysInfoObj.SetSystemInfo( 1024,768, 0, 24 );
	        CEZCmdSessionStart sessCmd = new CEZCmdSessionStart(SysInfoObj);
	        CCommonData.sendCommand(sessCmd, true);
	        Log.d("startSession","1");
        	CCommonData.m_CInterface.FenvaFenAuthenticated();
    	}
		catch(Exception e)
		{
			Log.d("Start Session exception",e.toString());
		}
	
		return null;
	}
	
	/**
	 * Overrides the parent's logging handler, so receiving this type does nothing.
	 */
	public Object handler(Object in_Obj) throws Exception{
		return null;
	}
	public Object errorHandler(CEZCmdErrorInfo ecErrorInfo, Object in_reqObj)
	{
		return null;
	}
}
