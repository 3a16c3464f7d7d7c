/*
 * Carries a client's session-start authentication request: a password, the client's IP and name, a
 * guest name and mail ID, and four int fields. The full constructor fills the fields and sets the
 * guest mode from the global mode. writeState sizes the packet, lets the base class write its
 * part, then writes the fields in a fixed order, and readState reads them back in that same order.
 * When a reply arrives, responseHandler sends a session-start command and then calls
 * FenvaFenAuthenticated on the shared interface; handler only logs, and errorHandler does nothing.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionStartAuthentication extends CEZCmdBase {
	public String m_Password;
	public String m_GuestName = null;
    /**
     * Set to 2 by the full constructor; the no-argument constructor leaves it at 0 until readState
     * fills it.
     */
    public int m_Retries;
    public String m_ClientIP;
    public String m_ClientName;
	public String m_GuestMailID;
    public int m_iClientID = 0;
    public int m_iIsHost = 0;
    public int m_iIsRemoteHost = 0;
	/**
	 * 1 only when CCommonData.m_OLQMode is OLQ_MODE_MEETING at construction, otherwise 0;
	 * readState overwrites it with the received value.
	 */
	public int m_iGuestMode = 0;
	
	/**
	 * Receiving side: only the packet type is set here, and readState supplies the other
	 * serialized fields.
	 */
	public CEZCmdSessionStartAuthentication()
    {
    	iType = PktTypeID.INDEX_CmdSessionStartAuthentication;
    }

    public CEZCmdSessionStartAuthentication(String clientPassword,
                                            String clientIP, String clientdomainname,
                                            String guestName, String guestMailID,
    										int hostCreator, int clientID) {
    	m_Retries = 2;
        m_Password = clientPassword;
        m_ClientIP = clientIP;
        m_ClientName = clientdomainname;
        m_GuestName = guestName;
		m_GuestMailID = guestMailID;
		m_iIsHost = hostCreator;
		m_iClientID = clientID;
    	iType = PktTypeID.INDEX_CmdSessionStartAuthentication;

    	// The mode is read once here, so a later change to CCommonData.m_OLQMode does not reach an
    	// existing command.
    	if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING)
    		m_iGuestMode = 1;
    	else
    		m_iGuestMode = 0;
    }
    
    /**
     * Size rule: 16 bytes of fixed body, then 8 bytes plus the default-charset byte length for
     * each non-null string. A null string adds nothing, so a 5-byte password adds 13.
     */
    public void calculateSize() {
    	super.calculateSize();
    	// The 16 is four bytes for each of the four ints that writeState emits (m_Retries,
    	// m_iIsHost, m_iClientID, m_iGuestMode), so adding an int field means raising it.
    	m_iActualPktSize += 16;
    	if(m_Password != null ) { 
    		m_iActualPktSize += 8;
   			m_iActualPktSize += m_Password.getBytes().length;
    	}
    	if(m_ClientIP != null ) { 
    		m_iActualPktSize += 8;
   			m_iActualPktSize += m_ClientIP.getBytes().length;
    	}
    	if(m_ClientName != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_ClientName.getBytes().length;
   		}
    	if(m_GuestName != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_GuestName.getBytes().length;
   		}
    	if(m_GuestMailID != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_GuestMailID.getBytes().length;
   		}
    }
    
    public void readState(InputStream ins) throws IOException {
    	super.readState(ins);
   		// The read order must mirror writeState exactly: three ints, five strings, then
   		// m_iGuestMode last. Swapping any two would put the values into the wrong members.
   		m_Retries = ((CompressedInputStream)ins).readInt();
   		m_iIsHost = ((CompressedInputStream)ins).readInt();
   		m_iClientID = ((CompressedInputStream)ins).readInt();
   		m_Password = (String)(((CompressedInputStream)ins).readObject());
   		m_ClientIP = (String)(((CompressedInputStream)ins).readObject());
   		m_ClientName = (String)(((CompressedInputStream)ins).readObject());
   		m_GuestName =(String)(((CompressedInputStream)ins).readObject());
		m_GuestMailID =(String)(((CompressedInputStream)ins).readObject());
   		m_iGuestMode = ((CompressedInputStream)ins).readInt();
		// The password is masked as **** while the other strings are logged as received.
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthentication.readState", "CEZCmdSessionStartAuthentication : readState: "
    		+ " m_Retries = " + m_Retries
    		+ " m_iIsHost" + m_iIsHost
    		+ " m_iClientID" + m_iClientID
    		+ " m_Password" + "****"
    		+ " m_ClientIP" + m_ClientIP
    		+ " m_ClientName" + m_ClientName
    		+ " m_GuestName" + m_GuestName
			+ " m_GuestMailID" + m_GuestMailID
    		+ " m_iGuestMode" + m_iGuestMode);
   	}
      
    public void writeState(OutputStream os) throws IOException {
    	// The size is recomputed before the base class writes, so m_iActualPktSize matches the
    	// strings currently held, for example after a field was changed on a reused object.
    	calculateSize();
   		super.writeState(os);
   		((CompressedOutputStream)os).writeInt(m_Retries);
   		((CompressedOutputStream)os).writeInt(m_iIsHost);
   		((CompressedOutputStream)os).writeInt(m_iClientID);
   		((CompressedOutputStream)os).writeObject(m_Password);
   		((CompressedOutputStream)os).writeObject(m_ClientIP);
   		((CompressedOutputStream)os).writeObject(m_ClientName);
   		((CompressedOutputStream)os).writeObject(m_GuestName);
		((CompressedOutputStream)os).writeObject(m_GuestMailID);
   		((CompressedOutputStream)os).writeInt(m_iGuestMode);
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthentication.writeState", "CEZCmdSessionStartAuthentication : writeState: "
    		+ " m_Retries = " + m_Retries
    		+ " m_iIsHost" + m_iIsHost
    		+ " m_iClientID" + m_iClientID
    		+ " m_Password" + "****"
    		+ " m_ClientIP" + m_ClientIP
    		+ " m_ClientName" + m_ClientName
    		+ " m_GuestName" + m_GuestName
			+ " m_GuestMailID" + m_GuestMailID
    		+ " m_iGuestMode" + m_iGuestMode);
    }

	public Object handler(Object in_Obj) throws Exception{
		// Only logs the masked password and the client name, then returns null, so receiving this
		// command has no other effect.
		Log.d("SA","Sessionstratauthentication ### m_Password: " + "****");
		Log.d("SA","Sessionstratauthentication ### m_ClientName: "+ m_ClientName);
	
		return null;
	}
	
	public Object responseHandler(Object in_Obj, Object in_reqObj)
	{
		try
    	{
			// On a reply, this sends the session-start command with fixed system info. If any step
			// throws, the error is only logged and FenvaFenAuthenticated is not called.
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
	 * An error reply is ignored: nothing is logged, no session-start is sent and no interface
	 * callback runs.
	 */
	public Object errorHandler(CEZCmdErrorInfo ecErrorInfo, Object in_reqObj)
	{
		return null;
	}
}
