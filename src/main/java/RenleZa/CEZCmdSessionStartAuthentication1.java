/*
 * Builds, sizes and serializes a session-start authentication command that adds a Windows user
 * name, a Windows password, a client type and a client unique ID to the fields of the plain
 * authentication command. It does not inherit from CEZCmdSessionStartAuthentication, so the shared
 * fields, size rule and handlers are repeated here, and a change to that class is not picked up by
 * this one. writeState computes the size, lets the base class write, then emits the fields in the
 * order that readState reads them. A reply triggers the same session start and
 * FenvaFenAuthenticated call as the plain command.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdSessionStartAuthentication1 extends CEZCmdBase {
	
	
	public String m_Password;
	public String m_GuestName = null;
    /**
     * Fixed at 2 by the full constructor, and 0 after the no-argument one until readState runs.
     */
    public int m_Retries;
    public String m_ClientIP;
    public String m_ClientName;
	public String m_GuestMailID;
    public int m_iClientID = 0;
    public int m_iIsHost = 0;
    public int m_iIsRemoteHost = 0;
	/**
	 * Derived from the global mode at construction: 1 in OLQ_MODE_MEETING, otherwise 0.
	 */
	public int m_iGuestMode = 0;
	
	/**
	 * These four strings may stay null. A null one costs no bytes in calculateSize and is still
	 * passed to writeObject in writeState.
	 */
	public String m_WindowsUserName = null;
	public String m_WindowsUserPassword = null;
	public String m_ClientType = null;
	public String m_ClientUniqueId = null;
	
	
	/**
	 * Receiving side: sets only the packet type, and readState fills the fields.
	 */
	public CEZCmdSessionStartAuthentication1()
    {
    	iType = PktTypeID.INDEX_CmdSessionStartAuthentication1;
    }
	
	
	
    public CEZCmdSessionStartAuthentication1(String clientPassword,
                                            String clientIP, String clientdomainname,
                                            String guestName, String guestMailID,
    										int hostCreator, int clientID,
    										String windowusername,String windowspassword,
    										String ClientType,String clientuniqueid)
    {
    	m_Retries = 2;
        m_Password = clientPassword;
        m_ClientIP = clientIP;
        m_ClientName = clientdomainname;
        m_GuestName = guestName;
		m_GuestMailID = guestMailID;
		m_iIsHost = hostCreator;
		m_iClientID = clientID;
		m_WindowsUserName = windowusername;
		m_WindowsUserPassword = windowspassword;
		m_ClientType = ClientType;
		m_ClientUniqueId = clientuniqueid;
    	iType = PktTypeID.INDEX_CmdSessionStartAuthentication1;

    	// The mode is sampled once at construction, so later changes to CCommonData.m_OLQMode do
    	// not reach this object.
    	if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING)
    		m_iGuestMode = 1;
    	else
    		m_iGuestMode = 0;
    }
    
    /**
     * The size is 16 bytes of fixed body plus, for each non-null string checked below, 8 bytes and
     * its default-charset byte length. A null string adds nothing.
     */
    public void calculateSize() {
    	super.calculateSize();
    	
    	// Four ints at four bytes each: m_Retries, m_iIsHost, m_iClientID and m_iGuestMode.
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
    	// Each Windows and client string follows the same 8-plus-length rule. For example, a
    	// 4-byte m_WindowsUserName adds 12, and with all nine strings null the total is the base
    	// size plus 16.
    	if(m_WindowsUserName != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_WindowsUserName.getBytes().length;
   		}
    	if(m_WindowsUserPassword != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_WindowsUserPassword.getBytes().length;
   		}
    	if(m_ClientType != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_ClientType.getBytes().length;
   		}
    	if(m_ClientUniqueId != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_ClientUniqueId.getBytes().length;
   		}
    }
    
    public void readState(InputStream ins) throws IOException {
    	super.readState(ins);
   		// The order mirrors writeState: three ints, five strings, m_iGuestMode, then the four
   		// added strings. The first nine values are in the same order as in
   		// CEZCmdSessionStartAuthentication.
   		m_Retries = ((CompressedInputStream)ins).readInt();
   		m_iIsHost = ((CompressedInputStream)ins).readInt();
   		m_iClientID = ((CompressedInputStream)ins).readInt();
   		m_Password = (String)(((CompressedInputStream)ins).readObject());
   		m_ClientIP = (String)(((CompressedInputStream)ins).readObject());
   		m_ClientName = (String)(((CompressedInputStream)ins).readObject());
   		m_GuestName =(String)(((CompressedInputStream)ins).readObject());
		m_GuestMailID =(String)(((CompressedInputStream)ins).readObject());
   		m_iGuestMode = ((CompressedInputStream)ins).readInt();
   		m_WindowsUserName =(String)(((CompressedInputStream)ins).readObject());
   		m_WindowsUserPassword =(String)(((CompressedInputStream)ins).readObject());
   		m_ClientType =(String)(((CompressedInputStream)ins).readObject());
   		m_ClientUniqueId =(String)(((CompressedInputStream)ins).readObject());
   		
		
		
		// Both passwords are masked as ****, while the other strings go to the log as received.
		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthentication1.readState", "CEZCmdSessionStartAuthentication1 : readState: "
    		+ " m_Retries = " + m_Retries
    		+ " m_iIsHost" + m_iIsHost
    		+ " m_iClientID" + m_iClientID
    		+ " m_Password" + "****"
    		+ " m_ClientIP" + m_ClientIP
    		+ " m_ClientName" + m_ClientName
    		+ " m_GuestName" + m_GuestName
			+ " m_GuestMailID" + m_GuestMailID
    		+ " m_iGuestMode" + m_iGuestMode
			+ " m_WindowsUserName" + m_WindowsUserName
			+ " m_WindowsUserPassword" + "****"
			+ " m_ClientType" + m_ClientType
			+ " m_ClientUniqueId" + m_ClientUniqueId
    		);
    		
   	}
      
    public void writeState(OutputStream os) throws IOException {
    	// Recomputed before the base class writes, so the size matches the strings this object
    	// currently holds.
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
   		((CompressedOutputStream)os).writeObject(m_WindowsUserName);
   		((CompressedOutputStream)os).writeObject(m_WindowsUserPassword);
   		((CompressedOutputStream)os).writeObject(m_ClientType);
   		((CompressedOutputStream)os).writeObject(m_ClientUniqueId);

		LoggingThread.getLogger().LogDebug("CEZCmdSessionStartAuthentication1.writeState", "CEZCmdSessionStartAuthentication1 : writeState: "
    		+ " m_Retries = " + m_Retries
    		+ " m_iIsHost" + m_iIsHost
    		+ " m_iClientID" + m_iClientID
    		+ " m_Password" + "****"
    		+ " m_ClientIP" + m_ClientIP
    		+ " m_ClientName" + m_ClientName
    		+ " m_GuestName" + m_GuestName
			+ " m_GuestMailID" + m_GuestMailID
    		+ " m_iGuestMode" + m_iGuestMode
			+ " m_WindowsUserName" + m_WindowsUserName
			+ " m_WindowsUserPassword" + "****"
			+ " m_ClientType" + m_ClientType
			+ " m_ClientUniqueId" + m_ClientUniqueId
			 );
    }

	public Object handler(Object in_Obj) throws Exception{
		// Logs the client name with a masked password and returns null; receiving this command
		// does nothing else.
		Log.d("SA","Sessionstratauthentication ### m_Password: " + "****");
		Log.d("SA","Sessionstratauthentication ### m_ClientName: "+ m_ClientName);
		return null;
	}
	
	public Object responseHandler(Object in_Obj, Object in_reqObj)
	{
		try
    	{
			// On a reply, this starts the session with fixed system info. A failure is only
			// logged, and FenvaFenAuthenticated is then skipped.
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
	 * An error reply is dropped: nothing is logged and no session-start is sent.
	 */
	public Object errorHandler(CEZCmdErrorInfo ecErrorInfo, Object in_reqObj)
	{
		
		return null;
	}
}
