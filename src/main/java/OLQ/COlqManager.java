/*
 * Drives one remote connection at a time. callNetwork resets the per-connection state, builds a
 * CEZNetworkManager, starts command and data handler threads over its streams, may query logins
 * and send a share code packet, requests the version and starts a monitor thread, checking the
 * cancel state between steps so a pending cancel stops or unwinds the sequence. Login packets from
 * the host are gathered by ProcessLoginData into a WindowUserDetails, with user images written
 * under the cache folder, until the announced user count is reached. A disconnect is signalled to
 * the OlqConnectionMonitor, whose thread then calls stopNetwork. Other helpers call HTTP endpoints
 * for external links, client indexes and share codes and return positional lists of a status code
 * and values.
 */
package OLQ;

import RenleZa.CEZCmdBase;
import RenleZa.CEZCmdGenericPacket;
import RenleZa.CEZCmdReqHostForWinUserDetails;
import RenleZa.CEZCmdWinUserDetails;
import RenleZa.CEZSetting;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class COlqManager {

	/**
	 * Credentials saved by networkAuthentication and read back by networkAuthenticationEx when it
	 * starts authentication.
	 */
	private String m_wName;
	private String m_wPwd;
	/**
	 * Replaced in each callNetwork and set to null at the end of stopNetwork; methods such as
	 * pauseSession check it for null so they do nothing between connections.
	 */
	public CEZNetworkManager m_networkManager = null;
	/**
	 * Built by startHandlers over the network manager's command streams (mode 0) and data streams
	 * (mode 1), and stopped and nulled by stopHandlers.
	 */
	private CEZCommandManager m_commandHandler = null;
	private CEZCommandManager m_dataHandler = null;
	/**
	 * Created fresh in each callNetwork; its thread is started only when no cancel is pending
	 * after the version request.
	 */
	private OlqConnectionMonitor m_olqConnectionMonitor = null;//this will handle disconnections
	public CEZSetting m_UserSettings = null;			
	public ProfileRecord m_ProfRecd = null;	
	public VersionInfo m_VersionInfo = null;
	public ReconnectData m_reconnectData = new ReconnectData();
	/**
	 * Set once queryLogins(true) has been sent. While it is false, ProcessLoginData checks the
	 * cached image folder before it accepts a finished user list.
	 */
	private boolean m_loginQueryWithImage = false;//set to true once the logins have been queried with user images
	
	private ConnectionStates m_ConnectionState  = ConnectionStates.CONNECTION_STATE_NOT_CONNECTED;//also access using Set/getConnectionState methods	
	private DisconnectionReason m_DisconnectionReason  = DisconnectionReason.REASON_NONE;
	private ConnectionIntermediateStates m_IntermediateState = ConnectionIntermediateStates.INTERMEDIATE_STATE_NOT_CONNECTED;
	private ConnectionCancelStates m_CancelState = ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED;
	
	public boolean m_isSharecode = false;
	/**
	 * m_BoolSetMaxUser marks that the expected user count was taken from the first packet of a
	 * login batch; m_maxUserCount counts down the packets still expected.
	 */
	private boolean m_BoolSetMaxUser=false;
	private int m_maxUserCount=0;
	/**
	 * Filled while a login batch arrives. When the batch completes it becomes
	 * m_FinalObjWindowUserDetails and this field is reset to null, so the next batch starts from a
	 * new object.
	 */
	private WindowUserDetails m_ObjWindowUserDetails=null;
	public WindowUserDetails m_FinalObjWindowUserDetails=null;	
	/**
	 * Connect timeout in milliseconds used by getNetworkStream.
	 */
	private int TIMEOUT = 10000;
	public boolean m_IsFLQPktArrived= false;	
	public Activity m_winuserLoginActivity = null;
	
	/**
	 * Initial capacity 5, growing by 1 at a time. Commands wait here until fetchCmdFromQ takes
	 * them by command number; stopNetwork clears it.
	 */
	private Vector<CEZCmdBase> waitingCommands = new Vector<CEZCmdBase>(5,1);
	private int m_firstException = 0;//0 for never occured, 1 for first exception, 2 for any later exception. 
	/**
	 * Recorded by stopNetwork and passed on by excpnInCommandMgr when it asks the client to
	 * disconnect.
	 */
	private boolean m_isDisconnectedByUser= false;		
	
	public MeetingManager m_meetingmgr = new MeetingManager();

	public CHttpManager m_httpscon = new CHttpManager();	
	public KeyBoardMouseManager m_Kb_Mouse_Mgr = new KeyBoardMouseManager();
	public KeyBoardMgrNativeForDA_DM_KBM m_da_meeting_kbmMgr = new KeyBoardMgrNativeForDA_DM_KBM();
	
	public void SetConnectionState(ConnectionStates ConnState)
	{	
		m_ConnectionState = ConnState;
	}	
	
	public ConnectionStates GetConnectionState()
	{
		return m_ConnectionState;
	}
	
	//this will return true from the start of a connection until it is fully disconnected
	//this state can not be used to decide manual/Auto disconnection
	public boolean IsConnected()
	{
		// Only NOT_CONNECTED and DISCONNECTED count as not connected; CONNECTION_STARTED,
		// CONNECTED and DISCONNECTION_STARTED all return true.
		if((m_ConnectionState == ConnectionStates.CONNECTION_STATE_NOT_CONNECTED)||
				(m_ConnectionState == ConnectionStates.CONNECTION_STATE_DISCONNECTED))
			return false;
		else
			return true;		
	}
	
	public void SetDisconnectionState(DisconnectionReason reason)
	{
		m_DisconnectionReason = reason;
	}
	
	public DisconnectionReason GetDisconnectionState()
	{		
		return m_DisconnectionReason;
	}
	
	public void SetIntermediateState(ConnectionIntermediateStates State)
	{
		m_IntermediateState = State;
	}
	
	public ConnectionIntermediateStates GetIntermediateState()
	{
		return m_IntermediateState;
	}
	
	public void SetCancelledState(ConnectionCancelStates State)
	{
		m_CancelState = State;
	}
	
	public ConnectionCancelStates GetCancelledState()
	{
		return m_CancelState;
	}
	/**
	 * Needs m_networkManager to hold initialised streams. Any earlier handler threads are stopped
	 * first so they never run beside the new pair.
	 */
	void startHandlers() {
		
		stopHandlers();
		
		/** creating the dataHandler object same for both the Tcp and Ens modes **/
		
		m_dataHandler = new CEZCommandManager(m_networkManager.m_DataInStream, m_networkManager.m_DataOutStream, 1);
		
		
		m_commandHandler = new CEZCommandManager(m_networkManager.m_CmdInStream, m_networkManager.m_CmdOutStream, 0);
		
		m_dataHandler.threadName = "DataManagerThread: ";
		m_commandHandler.threadName = "CommandManagerThread: ";
	}

	/**
	 * Each handler's thread is stopped and the field nulled, so a second call, or a call before
	 * startHandlers, does nothing.
	 */
	void stopHandlers() {
		if (m_dataHandler != null) {
			Log.d("DCON", "stopHandlers() dataHandler close called");
			m_dataHandler.stopThread();
			m_dataHandler = null;
			Log.d("DCON", "stopHandlers() Data Manager thread stopped");
		}


		if (m_commandHandler != null) {
			Log.d("DCON", "stopHandlers() commandHandler close called");
			m_commandHandler.stopThread();
			m_commandHandler = null;
			Log.d("DCON", "stopHandlers() Command Manager thread stopped");
		}
	}
	
	/**
	 * Runs the whole connect sequence on the caller's thread. Every step after network setup
	 * repeats the cancel check, so a cancel requested while a step blocks takes effect at the next
	 * check.
	 */
	public void callNetwork(String gw, int locPort, int gwPort, boolean isEns,
			String id,  String winName, String winPassword, boolean LANConnection,boolean isSharecode) {

		try {
			// A cancel requested before this call (any state other than NOT_CANCELLED) is marked
			// CANCEL_SUCCESS and reported as a user disconnect without touching the network.
			if(CCommonData.m_OlqManager.GetCancelledState() != ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED )
			{
				CCommonData.m_OlqManager.SetCancelledState(ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
				CCommonData.m_CInterface.disconByUser();
				return;
			}
			
			Log.d("DCON", "callNetwork()");
			boolean networkInitCalled = false ;
			boolean handlerStarted = false;
			// Clears the exception counter and the FLQ flag, and sets the connection and
			// intermediate states back to not connected before the new attempt.
			resetAllVariables();			

			m_olqConnectionMonitor = new OlqConnectionMonitor();
			m_networkManager = new CEZNetworkManager(gw, locPort, gwPort);

			CCommonData.m_ens = isEns;
			// The generated id is stored globally only in tools and RA modes.
			if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ||
					CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA)
				CCommonData.m_genid = id;

			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED)
			{
				Log.d("DCON", "Calling networkInit ........................   LANConnection = " + LANConnection);
				// An IOException from here lands in the catch below, which reports
				// conExpnNetworkInit to the interface.
				m_networkManager.networkInit(LANConnection, isSharecode);
				networkInitCalled = true;
			}
			
			if (isSharecode == true)
				m_isSharecode = true;
			else
				m_isSharecode = false;

			// The state is CONNECTED from here on, so IsConnected returns true and stopNetwork is
			// able to tear the connection down.
			SetConnectionState(ConnectionStates.CONNECTION_STATE_CONNECTED);
			CCommonData.m_OlqManager.SetIntermediateState(ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_A);

			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED)
			{
				Log.d("DCON", "startHandlers()");
				startHandlers();
				handlerStarted = true;
			}
			
			// Logins with images are queried only in tools mode with a functionality other than
			// keyboard/mouse. The flag tells ProcessLoginData that received images can be trusted
			// without a cache check.
			if( (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) &&
					(CCommonData.m_OLQFunctionality != CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
					&&(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED))
			{
				Log.d("DCON", "queryLogins()");
				if(m_networkManager!=null)
					m_networkManager.queryLogins(true);
				this.m_loginQueryWithImage = true;
			}

			// The share code packet carries the machine id from m_ProfRecd, which must be set, and
			// goes out on the data channel.
			if ((isSharecode == true) && (CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED)) {

				CEZCmdGenericPacket temp = new CEZCmdGenericPacket();
				temp.sendShareCodeInfoPacket(CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
				Log.d("DCON","Sending gpckt ShareCodeInfoPacket in callNetwork");
				CCommonData.sendData(temp, true);
			}

			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED)
			{
				Log.d("DCON", "networkAuthentication()");
				// Either branch sends the version request through networkAuthentication, which
				// also stores the credentials for the later authentication step.
				if(CCommonData.m_reconnect && CCommonData.m_keepalivePcktAfter3Minutes)
				{
					networkAuthentication(winName, winPassword);
				}
				else
				{
					this.networkAuthentication(winName, winPassword);
				}
			}
			

			// Monitoring starts only when no cancel arrived. Otherwise a CANCELLING state is
			// finished here: with neither network init nor handlers started, only the user
			// disconnect is reported, or else stopNetwork(true) tears down what was built, and the
			// state then becomes CANCEL_SUCCESS.
			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED)
			{
				Log.d("DCON", "networkAuthentication()");		
				m_olqConnectionMonitor.StartMonitoring();
			}
			else
			{
				Log.d("DCON", "callNetwork Ends: "+CCommonData.m_OlqManager.GetCancelledState());
				if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING)
				{
					if(networkInitCalled == false  &&  handlerStarted == false)
						CCommonData.m_CInterface.disconByUser();
					else
						stopNetwork(true);
					CCommonData.m_OlqManager.SetCancelledState(ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
				}
			}
		} catch (IOException e) {
			Log.d("DCON", "callNetwork IOException" + e.toString());
			if (CCommonData.m_CInterface != null)
				CCommonData.m_CInterface.conExpnNetworkInit();

		} catch (Exception e) {
			Log.d("DCON", "callNetwork Exception" + e.toString());
			if (CCommonData.m_CInterface != null)
				CCommonData.m_CInterface.conExpnNetworkInit();
		}

	}
	
	
	/**
	 * Handles one login packet. A packet with a nonzero user count adds one user. The count of the
	 * first such packet sets the batch size: with 3 users, the counter goes 3 to 2, then 1, then
	 * 0, and the third packet completes the batch. A packet with zero users only stores a domain
	 * or host name and leaves the counter alone.
	 */
	public void ProcessLoginData(CEZCmdWinUserDetails rcvdPckt) 
	{	
		
		
		byte imagearr[]=null;
		if(m_ObjWindowUserDetails == null)
			m_ObjWindowUserDetails = new WindowUserDetails();
		m_ObjWindowUserDetails.m_LocalMcOrDomainLogin=rcvdPckt.m_LocalMCOrDomainLogin;
		m_ObjWindowUserDetails.m_FUSStatus=rcvdPckt.m_FUSStatus;
		m_ObjWindowUserDetails.m_LastLoggedOnUserName=rcvdPckt.m_LastLoggedOnUserName;
		m_ObjWindowUserDetails.m_LastLoggedToLocalMCOrDomain=rcvdPckt.m_LastLoggedToLocalMCOrDomain;

		// With no users, a nonzero domain count stores the domain name and marks the machine as on
		// a domain; otherwise the host name is stored.
		if(rcvdPckt.m_UserNamesCount==0)//code to set domain name and and Host Name from the packet
		{
			if(rcvdPckt.m_DomainNamesCount!=0)
			{
				m_ObjWindowUserDetails.m_DomainName=rcvdPckt.m_DomainName;
				m_ObjWindowUserDetails.m_IsOnDomain=true;
			}
			else
			{
				m_ObjWindowUserDetails.m_HostName=rcvdPckt.m_HostName;
			}
		}
		else
		{
			// Only the first packet of a batch sets the size; later packets' counts are ignored
			// until the counter reaches zero.
			if(!m_BoolSetMaxUser)//code to set the maxUser
			{
				m_ObjWindowUserDetails.m_MaxUser = rcvdPckt.m_UserNamesCount;
				m_maxUserCount = rcvdPckt.m_UserNamesCount;
				m_BoolSetMaxUser=true;
			}


			//code to fill user information for each username
			if(m_maxUserCount!=0)
			{
				m_maxUserCount--;
				m_ObjWindowUserDetails.fillArray(rcvdPckt.m_UserLoginStatus, rcvdPckt.m_UserDisplayName, rcvdPckt.m_UserLoginName, rcvdPckt.m_LocalMCOrDomainLogin);
				imagearr=rcvdPckt.m_ImageData;
				int len = rcvdPckt.m_ImageSize;

				try 
				{
					Log.d("WINX","details.m_ImageSize"+len+" "+rcvdPckt.m_UserLoginName);
					// An image is saved only when its size is nonzero, as
					// cache/OLQUserProfile/<machine name>/<login name>.
					if(len != 0)
					{

						String OlqRootDir = CreateFolder(CCommonData.m_cacheFolder.getAbsolutePath(),"OLQUserProfile");				
						m_ObjWindowUserDetails.m_ImageIconPath = CreateFolder(OlqRootDir,m_ProfRecd.m_MachineName);
						m_locationToSaveFile=new File(m_ObjWindowUserDetails.m_ImageIconPath+"/"+rcvdPckt.m_UserLoginName);
						// The canonical parent must be exactly the machine folder. A login name
						// such as "../x" or "a/b" resolves elsewhere and throws, which the catch
						// below logs, so no file is written outside that folder.
						File imageDir = new File(m_ObjWindowUserDetails.m_ImageIconPath).getCanonicalFile();
						if(!imageDir.equals(m_locationToSaveFile.getCanonicalFile().getParentFile()))
						{
							throw new IOException("Invalid user login name for image file: "+rcvdPckt.m_UserLoginName);
						}

						Log.d("WINX","m_locationToSaveFile"+m_ObjWindowUserDetails.m_ImageIconPath+"/"+rcvdPckt.m_UserLoginName);
						// Writes the first len bytes of the image; the finally block closes the
						// stream even if the write fails.
						FileOutputStream fileout=new FileOutputStream(m_locationToSaveFile);
						try {
							fileout.write(imagearr, 0, len);
							fileout.flush();
						} finally {
							fileout.close();
						}
					}							
				}
				catch (IOException e) 
				{
					Log.d("WINX","IOException in saving Image"+e.toString());
					e.printStackTrace();
				}						
			}
			// The batch is complete. Login names are joined in list order with commas, e.g. three
			// users give "u1,u2,u3" in m_ProfRecd.m_WinUserList.
			if(m_maxUserCount==0)
			{
				m_BoolSetMaxUser=false;
				StringBuffer usernames = new StringBuffer();			

				int nUsers = m_ObjWindowUserDetails.m_MaxUser;
				if(nUsers > 0)
				{
					for(int i = 0; i< nUsers ; i++)
					{
						usernames.append(m_ObjWindowUserDetails.m_WinUsersArrayList.get(i).m_UserLoginName);
						if(i < nUsers-1 )
							usernames.append(",");
					}

					m_ProfRecd.m_WinUserList = usernames.toString();
				}

				Log.d("WINX","m_FinalObjWindowUserDetails set complete");
				// Hands the finished details to the public field and clears the working one for
				// the next batch.
				m_FinalObjWindowUserDetails=m_ObjWindowUserDetails;
				m_ObjWindowUserDetails=null;

				boolean isImageFolderContainsSameLength = true;
				// The path is rebuilt as the machine folder with a trailing slash.
				m_FinalObjWindowUserDetails.m_ImageIconPath = CCommonData.m_cacheFolder.getAbsolutePath() + "/OLQUserProfile/" + m_ProfRecd.m_MachineName + "/";

				// Without an image query in this connection, each user needs a cached file named
				// exactly (case-sensitively) by the login name. A single missing file, or a folder
				// that cannot be listed (listFiles returns null), fails the check.
				if(!m_loginQueryWithImage)
				{
					//check that a cached image exists for every user
					String lstofFldr = CCommonData.m_cacheFolder.getAbsolutePath() + "/OLQUserProfile/" + m_ProfRecd.m_MachineName;
					File ff = new File(lstofFldr);
					File[] filelst = ff.listFiles();

					if(filelst != null)
					{
						for(int i = 0; i< m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++)
						{
							boolean isUserFound = false;

							for (File file : filelst) {

								if(m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_UserLoginName.equals(file.getName()))
								{
									isUserFound = true;
									break;
								}
							}


							if(!isUserFound)
							{
								isImageFolderContainsSameLength = false;
								break;
							}
						}
					}				
					else
					{
						isImageFolderContainsSameLength = false;	
					}
				}


				// On success the UI is told the details arrived. Otherwise the logins are queried
				// again with images, and the flag is set so the next batch skips the cache check.
				if(isImageFolderContainsSameLength)
				{
					if(m_FinalObjWindowUserDetails.m_ImageIconPath == null)
					{
						m_FinalObjWindowUserDetails.m_ImageIconPath  = CCommonData.m_cacheFolder.getAbsolutePath() + "/OLQUserProfile/" + m_ProfRecd.m_MachineName+ "/";
						Log.d("WINX", "Image Path Set: "+m_FinalObjWindowUserDetails.m_ImageIconPath);
					}

					CCommonData.m_CInterface.WinLoginDetailsArrived(1);
				}
				else
				{

					try 
					{	
						if(m_networkManager!=null)
							m_networkManager.queryLogins(true);	
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					this.m_loginQueryWithImage = true;
				}
			}

		}

		Log.d("WINX","Value of m_WinUsersArrayList is:: "+(CCommonData.m_OlqManager.m_FinalObjWindowUserDetails != null ? CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList : null));

	}	

	/**
	 * Stores the credentials for networkAuthenticationEx, which starts authentication later. With
	 * a cancel in progress and a live connection, stopNetwork(true) nulls the network manager, so
	 * the version request below is skipped. Without a connection the cancel is simply marked
	 * successful. Any exception is logged only.
	 */
	public void networkAuthentication(String wName, String wPwd) {
		m_wName=wName;
		m_wPwd=wPwd;
		Log.d("XAS", "networkAuthentication user, pass");

		try {

			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING)
			{
				if(IsConnected())
				{	
					stopNetwork(true);
				}
				else
					CCommonData.m_OlqManager.SetCancelledState(ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
			}

			if(m_networkManager != null)
				m_networkManager.CommandVersionRequest();

		} catch (Exception E) {
			Log.d("NetworkError", E.toString());
		}
	}

	/**
	 * Uses the same cancel handling as networkAuthentication, then starts authentication with the
	 * credentials it stored. In tools mode the session also starts at once, except for file
	 * manager and backup functionality.
	 */
	public void networkAuthenticationEx() {
		Log.d("XAS", "CEZCmdVersion1 - networkAuthenticationEx");
		try {

			if(CCommonData.m_OlqManager.GetCancelledState() == ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING)
			{
				if(IsConnected())
				{	
					stopNetwork(true);
				}
				else
					CCommonData.m_OlqManager.SetCancelledState(ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
			}
			if(m_networkManager != null)
				m_networkManager.startAuthentication(m_wName, m_wPwd);

			if((CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) &&
					(CCommonData.m_OLQFunctionality != CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM) && 
					(CCommonData.m_OLQFunctionality != CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP))
			{
				if(m_networkManager != null)
					m_networkManager.startSession();
			}

		} catch (Exception E) {
			Log.d("NetworkError", E.toString());
		}

	}

	/**
	 * These pass-throughs do nothing when no network manager exists.
	 */
	public void startSessionOLQ()
	{
		if(m_networkManager != null)
			m_networkManager.startSession();
	}
	
	public void pauseSession()
	{
		if(m_networkManager != null)
			m_networkManager.pauseSession();
	}
	
	public void resumeSession() {
		if(m_networkManager != null)
			m_networkManager.resumeSession();
	}
	
	public void StartFileManager(String uri, String olqFullPath) {
		if (m_networkManager != null)
			m_networkManager.sendFileManagerStartRequest(uri, olqFullPath);
	}


	//Stores the given Windows user name and asks the UI for its password
	public void compareCurrentLoggedinUser(String p_userLogin)
	{
		m_ProfRecd.m_WinName = p_userLogin;
		CCommonData.m_CInterface.AskPasswordforCurrentLogin(m_ProfRecd.m_WinName);
	}

	/**
	 * These three dereference m_networkManager directly, so they are only valid while a connection
	 * is up.
	 */
	public int ChangeMonitorByNo(int slectedIndx) {
		return m_networkManager.changeMonitorByNo(slectedIndx);
	}
	
	public int callNextMonitor() {
		return m_networkManager.selectNextMonitor(-1);
	}

	public int callPreviousMonitor()
	{
		return m_networkManager.selectPreviousMonitor(-1);
	}
	

	/**
	 * Returns 0 when there is no network manager.
	 */
	public int GetNextMonitorNo()
	{
		if(m_networkManager != null)
			return m_networkManager.GetNextMonitorNo();
		else
			return 0;
	}
	
	public int GetTotalSharableMonitors()
	{
		if(m_networkManager != null)
			return m_networkManager.GetTotalSharableMonitors();
		else
			return 0;
	}

	

	
	/**
	 * Like the monitor-switching calls, this needs a live network manager.
	 */
	public ArrayList GetAttacheMonitorList()
	{
		return m_networkManager.getAttachedMonitorList();
	}

	
	public void SetAddMonitorResolution(String resolution)
	{
		if(m_networkManager != null)
			m_networkManager.SetAddMonitorResolution(resolution);
	}
	
	
	/**
	 * Needs the monitor created by callNetwork. The monitor decides from the current state whether
	 * to signal its thread.
	 */
	public void TriggerDisconnect(boolean isUserInitiated)
	{
		m_olqConnectionMonitor.TriggerDisconnect(isUserInitiated);
	}

	/**
	 * Teardown order: stop the session, close the network, stop the handler threads, drop queued
	 * commands, mark DISCONNECTED, tell the UI whether the user or the system disconnected, then
	 * release the manager. It does nothing unless connected with a manager present, so a repeated
	 * call returns at once. An exception midway is logged and leaves the later steps, including
	 * the state change, undone.
	 */
	public void stopNetwork(boolean isUserInitialted) {
		// The flag is recorded even when there is nothing to stop.
		this.m_isDisconnectedByUser= isUserInitialted;
		if (IsConnected() && (m_networkManager != null)) {
			try {
				Log.d("DCON", "Disconnect sequence statrted");

				m_networkManager.StopSession();

				m_networkManager.networkClose();
				stopHandlers();
				Log.d("DCON", "waitingCommands.clear() called");				
				waitingCommands.clear();

				Log.d("DCON", "System.gc() called");
				System.gc();
				
				SetConnectionState(ConnectionStates.CONNECTION_STATE_DISCONNECTED);
				if (isUserInitialted == true) 
				{
					CCommonData.m_CInterface.disconByUser();
				} 
				else
				{
					CCommonData.m_CInterface.disconBySystem();
				}

				m_networkManager = null;
				
			} catch (Exception e) {
				Log.d("DCON", "stopNetwork Exception" + e.toString());
			}
		}

	}	

	/**
	 * Any failure while sending a command is swallowed without logging.
	 */
	public void sendCommand(CEZCmdBase cmdToSend, boolean forcesending) {
		try {
			synchronized (m_commandHandler) {
				if (m_commandHandler != null) {
					m_commandHandler.sendCmd(cmdToSend, forcesending);
					
				}
			}
		} catch (Exception e) {
		}		

	}

	/**
	 * Failures are written to the logging thread and to standard output, and are not rethrown.
	 */
	public void sendData(CEZCmdBase cmdToSend, boolean forcesending) {
		try {
			synchronized (m_dataHandler) {
				if (m_dataHandler != null) {					
					m_dataHandler.sendCmd(cmdToSend, forcesending);
				}

			}
		}
		catch (IOException e){
			LoggingThread.getLogger().LogInfo("COlqManager.sendData", "Send Data Exception1 :"+e.toString());			
			System.out.println("Olq Manager -> Send Data Exception :"+e.toString());
		}
		catch (Exception e) {
			LoggingThread.getLogger().LogInfo("COlqManager.sendData", "Send Data Exception2 :"+e.toString());
			System.out.println("Olq Manager -> Send Data Exception :"+e.toString());
		}
	}
	
	/**
	 * The URL is built outside the try, so a malformed URL throws without the log line. The
	 * response is read one byte at a time, each byte cast to a char, so only single-byte text
	 * comes back intact. Connection errors are logged and rethrown, and the keep-alive property is
	 * set only after a successful read.
	 */
	public String getNetworkStream( String urlStr, int readTimeOut ) throws Exception{
		StringBuffer returnVal = new StringBuffer();
		URL url = new URL( urlStr);
		try
		{
			URLConnection conn = url.openConnection();
			
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();			
			int value;
			try {
				while( ( value = in.read() ) != -1 ) {
					returnVal.append((char)value);
				}
			} finally {
				in.close();
			}
		}
		catch(Exception cException)
		{
			System.out.println( "Connect Exception in Http Manager :" + cException.toString() );
			throw cException;
		}

		System.setProperty("http.keepAlive", "true");
		return returnVal.toString();
	}
	
	/**
	 * Joins a parent path and a child name and asks CAndroidFileManager to create that directory.
	 * matches("/") is true only when the whole parent is "/", giving "/x" rather than "//x"; any
	 * other parent such as "/cache" gives "/cache/x". The joined path is returned.
	 */
	public String CreateFolder(String olqRoot,String osName) 
	{
           
           
           if(olqRoot.matches("/"))
           {
                   olqRoot=olqRoot+osName;
           }
          
           else
           {
                   olqRoot=olqRoot+"/"+osName;
           }
           CAndroidFileManager objFileManager = new CAndroidFileManager();
           objFileManager.createExternalStorageCreateDirectory(olqRoot);
           return olqRoot; 
           
    }
	

	private File m_locationToSaveFile;
				
	public void setUserTileImageVar(CEZCmdReqHostForWinUserDetails reqpckt) {
		int getimgLFlag = reqpckt.m_GetUserTileImageAlso;

	}

	/**
	 * Searches the in-progress batch for the current login name, ignoring case, and returns its
	 * index or -1. m_ObjWindowUserDetails is only non-null while a login batch is being received.
	 */
	public int getCurrentUserPosition() {

		String String = getUserLoginName(); // Getting user login name of current user
		/*After getting the login name, then it will search among WinUsersArrayList and it's corresponding position of userLogin name*/

		int nUsersCount = m_ObjWindowUserDetails.m_WinUsersArrayList.size();
		for (int i = 0; i < nUsersCount; i++)
		{
			String userloginname = m_ObjWindowUserDetails.m_WinUsersArrayList.get(i).m_UserLoginName;

			if (userloginname.compareToIgnoreCase(String) == 0)
			{
				return i;
			}

		}

		return -1;
	}

	/**
	 * Keeps the part before the first '@': "user@dom" gives "user", a name without '@' is returned
	 * whole, and a null name gives "".
	 */
	public String getUserLoginName() 
	{
		if(m_ProfRecd.m_WinName != null)
		{
			String s = m_ProfRecd.m_WinName ;
			String[] new_str = s.split("[@]");
			return new_str[0]; 
		}
		else
			return "";

	}
	
	/**
	 * Turns an external link response into four entries: status, message, IP and port. A response
	 * containing "status=0" maps to 401. It is split on ';', '=' and ':', so a form like
	 * "status=0;x=H:P" yields five tokens with H at index 3 and P at index 4. With fewer than five
	 * tokens the list stays empty.
	 */
	private ArrayList<Object> processExternalLinkOutput(String str){
		String external_link_msg= "";
		int status = 0, external_port = 0;
	    String [] result;
	    String external_ip = "";
	    
	    ArrayList<Object> processedResult = new ArrayList<Object>(4);
	    
	    Log.d("MD", "Internet Direct connect processExternalLinkOutput input: "+ str);
	    if(str.contains("status=0")){
	        Log.d("MD", "Internet Direct connect processExternalLink status=0 ");
	        
	        result = str.split("[;=:]");
	        
	        if(result.length >= 5){
	            status = 401;
	            external_link_msg = "";
	            external_ip = result[3];
	            // A non-numeric port throws NumberFormatException to the caller.
	            external_port = Integer.parseInt(result[4]);
	            
	            processedResult.add(0, status);
	            processedResult.add(1, external_link_msg);
	            processedResult.add(2, external_ip);
	            processedResult.add(3, external_port);
	            
	            Log.d("MD","Internet Direct connect processExternalLink External Ip:Pott = "+ external_ip +":"+external_port);
	        }
	    } else {
	        Log.d("MD","processExternalLink: Internet Direct connect failed...  Response = "+ str);
	        LoggingThread.getLogger().LogError("COlqManager.processExternalLinkOutput","COlqManager: processExternalLink: Internet Direct connect failed...  Response = "+ str);
	        
	        // Each failure code from -1 to -9 maps to 402 to 410, and anything else to 412. The IP
	        // stays empty and the port stays 0.
	        if(str.contains("status=-1")){
	            status = 402;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_DBCONNECT";
	        }else if(str.contains("status=-2")){
	            status = 403;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_INCORRECTPARAMS";
	        }else if(str.contains("status=-3")){
	            status = 404;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_INVALID_MID";
	        }else if(str.contains("status=-4")){
	            status = 405;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_INVALID_CID";
	        }else if(str.contains("status=-5")){
	           status = 406;
	           external_link_msg = "UPNP_CODE_STATUS_ERROR_HOST_UPNP_DISABLE";
	        }else if(str.contains("status=-6")){
	            status = 407;
	            external_link_msg = "";
	        } else if(str.contains("status=-7")){
	            status = 408;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_UAM_AND_HOST_UPNP_DISABLE";
	        } else if(str.contains("status=-8")){
	            status = 409;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_UPNP_INVALID";
	        } else if(str.contains("status=-9")){
	            status = 410;
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_UPNP_FAILD";
	        }else{
	            status = 412;//otherErrorCode
	            external_link_msg = "UPNP_CODE_STATUS_ERROR_UNKNOWN_ERROR"; 
	        }
	        
	        processedResult.add(0, status);
	        processedResult.add(1, external_link_msg);
	        processedResult.add(2, external_ip);
	        processedResult.add(3, external_port);
	    }
	    Log.d("MD","Internet Direct connect processExternalLink end ");
	    return processedResult;

	}
	
	/**
	 * Makes one request with flag 1, then polls with flag 0 every 3 seconds while the response
	 * still contains "status=1". The counter rises before it is checked, so at most 20 polls
	 * (about 60 seconds of sleeping) are made before giving up with 413. The returned list always
	 * holds four entries: status, message, IP and port.
	 */
	public ArrayList<Object> GetExternalLink(int  mode, String cid)
	{
	    ArrayList<Object> processedResult = new ArrayList<Object>(4);
	    ArrayList<Object> parsedResult = null;

	    int status = 0; 
	    String external_link_msg = "";
	    String external_ip = "";
	    int external_port = 0;

	    Log.d("MD", "Internet Direct connect .... 4");
	    String str = m_httpscon.callApiRequestExternalLink(mode, cid, 1);
	    
	    Log.d("MD", "Internet Direct connect Initiated.... Output: "+str);
	    
	    if(m_httpscon.getLastError()==0){
	        if(str.contains("status=1")){
	            int poll_Attempt_Count = 0;
	            while(str.contains("status=1")){
	            	Log.d("MD", "Internet Direct connect polling in progress status=1");
	                poll_Attempt_Count++;
	                Log.d("MD", "Internet Direct connect Poll attempt count ...... "+poll_Attempt_Count);

	                // maximum number of poll attempts
	                if(poll_Attempt_Count>20)
	                {
	                	Log.d("MD", "Internet Direct connect poll attempt timeout");
	                    status = 413;
	                    external_link_msg = "Internet Direct connection cancelled";
	                    external_ip = "";
	                    external_port = 0;
	                    break;
	                }
	                else
	                {
	                	Log.d("MD", "Internet Direct connect going to sleep for 3 seonds");
	                	// An interrupted sleep is logged and polling continues with the next
	                	// request.
	                	try {
							Thread.sleep(3000);
						}
						catch (InterruptedException e)
						{
							Log.d("MD", "Internet Direct connect sleep InterruptedException: "+e.getMessage().toString());
							e.printStackTrace();
						}
						catch (Exception e)
						{
							Log.d("MD", "Internet Direct connect sleep Exception: "+e.getMessage().toString());
							e.printStackTrace();
						}
	                	Log.d("MD", "Internet Direct connect after sleep");
	                    str = m_httpscon.callApiRequestExternalLink(mode, cid, 0);
	                    Log.d("MD", "Internet Direct connect .... Output: "+str);

	                    // An HTTP error during polling ends the loop with that error as the
	                    // status.
	                    if(m_httpscon.getLastError()!=0)
	                    {
	                    	Log.d("MD", "Internet Direct connect Error");
	                        status = m_httpscon.getLastError();
	                        external_link_msg = "";
	                        external_ip = "";
	                        external_port = 0;
	                        break;
	                    }

	                    // The first non-pending response is parsed, and its values replace the
	                    // defaults below.
	                    if(!str.contains("status=1")){
	                        parsedResult = processExternalLinkOutput(str);
	                        break;
	                    }
	                    else{
	                    	Log.d("MD", "Internet Direct connect polling in progress status=1");
	                    }
	                }
	            }
	        }else{
	            parsedResult = processExternalLinkOutput(str);
	        }
	    }
	    else{
	    	// A failed first request reports the HTTP error code with the network error message.
	    	Log.d("MD", "Internet Direct connect Error");
	        status = m_httpscon.getLastError();
	        external_link_msg = "OLQ_STATUS_NETWORK_ERROR";
	        external_ip = "";
	        external_port = 0;
	    }
	    Log.d("MD", "Internet Direct fill in the processedResult parsed data");
	    // When a parsed result exists, its four values override whatever status was set above.
	    if(parsedResult!=null)
	    {
	    	Log.d("MD", "Internet Direct processedResult valid");
	        status = (int)parsedResult.get(0);
	        Log.d("MD", "Internet Direct fill in the processedResult status : "+status);
	        external_link_msg = (String)parsedResult.get(1);
	        Log.d("MD", "Internet Direct fill in the processedResult external_link_msg : "+external_link_msg);
	        external_ip = (String)parsedResult.get(2);
	        Log.d("MD", "Internet Direct fill in the processedResult external_ip : "+external_ip);
	        external_port = (int)parsedResult.get(3);
	        Log.d("MD", "Internet Direct fill in the processedResult external_port : "+external_port);
	        Log.d("MD", "Internet Direct processedResult: "+"------------------------------------");
	        Log.d("MD", "Internet Direct processedResult: "+"status:"+status);
	        Log.d("MD", "Internet Direct processedResult: "+"external_link_msg:"+external_link_msg);
	        Log.d("MD", "Internet Direct processedResult: "+"external_ip:"+external_ip);
	        Log.d("MD", "Internet Direct processedResult: "+"status:"+external_port);
	        Log.d("MD", "Internet Direct processedResult: "+"------------------------------------");
	    }
	    
	    processedResult.add(0, status);
	    processedResult.add(1, external_link_msg);
	    processedResult.add(2, external_ip);
	    processedResult.add(3, external_port);
	    
	    Log.d("MD", "Internet Direct connect .... GetExternalLink end");
	    
	    return processedResult;
	}
	public int getLastError(){
	    return m_httpscon.getLastError();
	}
	
	/**
	 * Returns [status, client index]. The status check ignores case. A response split into at
	 * least four tokens on ';', '=' and ':', e.g. "status=0;index=7" giving
	 * "status","0","index","7", yields 414 and index 7. Any other response keeps 415 and 0. A
	 * non-numeric index throws to the caller.
	 */
	public ArrayList<Object> GetClientIndex(String cid){
		ArrayList<Object> processedResult = new ArrayList<Object>(4);
	    String str = "";
	    
	    int status = 415;
	    int clientIndex = 0;
	    
	    str = m_httpscon.GetClientIndex(CCommonData.m_AppSetting.OLQSettingsUserEmailId, CCommonData.m_AppSetting.OLQSettingsUserPassword, cid);
	    Log.d("MD", "GetClientIndex API output str : "+str);
	    
	    if(str.toLowerCase().contains("status=0")){
	        Log.d("MD","GetClientIndex status=0 ");
	        
	        String[] result = str.split("[;=:]");
	        
	        if(result.length >= 4){
	            status = 414;
	            clientIndex = Integer.parseInt(result[3]);
	            Log.d("MD", "GetClientIndex status = "+status+", clientIndex = "+clientIndex);
	        }
	    }
	    else{
	    	Log.d("MD", "GetClientIndex failed, str = "+str);
	        LoggingThread.getLogger().LogError("COlqManager.GetClientIndex","COlqManager: GetClientIndex failed, str = "+ str +" cid ="+cid);
	        status = 415;
	        clientIndex = 0;
	    }
	    
	    processedResult.add(0, status);
	    processedResult.add(1, clientIndex);
	    
	    Log.d("MD", "GetClientIndex Result: "+processedResult.toString());
	    
	    return processedResult;
	}
	/**
	 * Returns seven entries in this order: status, Cid value, Email value, EnsIp value, client
	 * index, CloudDirect value and HostName value. Keys missing from the response leave null, or 0
	 * for the index.
	 */
	public ArrayList<Object> ValidateShareCode(String shareCode,String OLQMode,String MachineId,String ClientName){
		ArrayList<Object> processedReasult = new ArrayList<Object>(7);
	    String shareCodeResult = "";
	    String cID = null,gw = null, cloudDirect = null,gw_Port = null,hostMachineName = null;
	    int status = 0;
	    int clientIndex = 0;

	    shareCodeResult = m_httpscon.validateShareCodeViaPostCall(CCommonData.m_AppSetting.OLQSettingsConnGateway,
                                                                CCommonData.m_AppSetting.OLQSettingsConnPort,
                                                                CCommonData.m_AppSetting.OLQSettingsConnType,
                                                                shareCode,
                                                                OLQMode,
                                                                CCommonData.m_AppSetting.OLQSettingsUserEmailId,
                                                                CCommonData.m_AppSetting.OLQSettingsUserPassword,
                                                                MachineId,
                                                                ClientName);
	    
	    if(m_httpscon.getLastError()==0)
	    {
	        // The response is split on '=', ',' and ';' and read as key/value pairs, two tokens at
	        // a time, with keys matched ignoring case. A trailing odd token is ignored, and a
	        // value that contains a separator shifts every later pair.
	        String[]  dataArray = shareCodeResult.split("[=,;]");

	        for(int i = 0; i < dataArray.length - 1; i = i + 2)
	        {
	            if(dataArray[i].equalsIgnoreCase("Status"))
	            {
	            	try {
	            		int tempStatus=  Integer.parseInt(dataArray[i + 1]);
	            		
	            		// Server status 0 maps to 250, -1 to 251, -2 to 252, and -4 through -15 to
	            		// 253 through 264. Any other number, including -3, maps to 265, and a
	            		// non-numeric value maps to 316. Without a Status key the status stays 0.
	            		switch (tempStatus){
	            			case -15:
	            				status = 264;
	            				break;
	            			case -14:
	            				status = 263;
	            				break;
	            			case -13:
	            				status = 262;
	            				break;
	            			case -12:
	            				status = 261;
	            				break;
	            			case -11:
	            				status = 260;
	            				break;
	            			case -10:
	            				status = 259;
	            				break;
	            			case -9:
	            				status = 258;
	            				break;
	            			case -8:
	            				status = 257;
	            				break;
	            			case -7:
	            				status = 256;
	            				break;
	            			case -6:
	            				status = 255;
	            				break;
	            			case -5:
	            				status = 254;
	            				break;
	            			case -4:
	            				status =253;
	            				break;
	            			case -2:
	            				status = 252;
	            				break;
	            			case -1:
	            				status = 251;
	            				break;
	            			case 0:
	            				status = 250;
	            				break;
	                    default: 
	                    	status = 265;
	                    	break;
	                    }
	                } 
	                catch (NumberFormatException nException)
	                {
	                    System.out.println("Unable to Parse :"+dataArray[i+1]);
	                    status = 316;
	                }
	            }
	            else if(dataArray[i].equalsIgnoreCase("Cid"))
	            {
	                cID=dataArray[i+1];
	            }
	            else if(dataArray[i].equalsIgnoreCase("Email"))
	            {
	               hostMachineName =dataArray[i+1]; 
	            }
	            
	            else if(dataArray[i].equalsIgnoreCase("EnsIp"))
	            {
	                gw=dataArray[i+1];
	            }
	            else if(dataArray[i].equalsIgnoreCase("ClientIndex"))
	            {
	                try {
	                	// A non-numeric index leaves the client index at 0.
	                	clientIndex = Integer.parseInt(dataArray[i+1]);
	                } catch (NumberFormatException nException)
	                {
	                       
	                }
	            }
	            else if(dataArray[i].equalsIgnoreCase("CloudDirect"))
	            {
	                cloudDirect=dataArray[i+1];
	            }
	            else if(dataArray[i].equalsIgnoreCase("HostName"))
	            {
	                gw_Port=dataArray[i+1];
	            }
	        }
	    }
	    else
	    {
	        // On an HTTP error only the status is filled in, with the error code.
	        status = m_httpscon.getLastError();
	    }

	    processedReasult.add(0, status);
	    processedReasult.add(1, cID);
	    processedReasult.add(2, hostMachineName);
	    processedReasult.add(3, gw);
	    processedReasult.add(4, clientIndex);
	    processedReasult.add(5, cloudDirect);
	    processedReasult.add(6, gw_Port);
	    
	    Log.d("ASD", "Share Code Result: "+shareCodeResult);
	    Log.d("ASD", "Share Code Parse Result: "+processedReasult.toString());
	    return processedReasult;
	}
	public String getExceptionMsg(){
	    return m_httpscon.getExceptionMsg();
	}
	
	/**
	 * Marks the profile as connected and connects through the ENS host, using its ENS port as both
	 * the local port and the gateway port. The port strings must parse as integers.
	 */
	public void toolsModeOnsConnect(ProfileRecord p_Record, boolean isLanConnection) {
		CCommonData.SetConnectedPR(p_Record);
		callNetwork(p_Record.m_Enshostname,
				Integer.parseInt(p_Record.m_EnsPort),
				Integer.parseInt(p_Record.m_EnsPort),
				true, p_Record.m_genId,
				p_Record.m_WinName, p_Record.m_WinPassword, false,
				isLanConnection);
	}
	
	public void toolsModeDirectConnect(ProfileRecord p_Record, String p_IPAddress, int p_port, boolean p_bIsLANConnection, boolean p_shareCode) {
		CCommonData.SetConnectedPR(p_Record);
		// In LAN status, share code connections send an empty machine id and others send the
		// profile's machine id; in other modes the generated id is used.
		String MachineID = ProfileRecord.isStatusConnectedLAN(p_Record.m_Mode)? ((p_shareCode == true) ? "" : p_Record.m_MachineId): p_Record.m_genId;
		callNetwork(	p_IPAddress,
				p_port,
				p_port,
				false,
				MachineID,
				p_Record.m_WinName, p_Record.m_WinPassword,
				p_bIsLANConnection,
				p_shareCode);
	}
			
	/**
	 * Settings equal to the current ones are ignored with no callback, and the first settings are
	 * always stored. The resolution-changed flag is set only when height and width both differ:
	 * 1920x1080 to 1280x720 sets it, but 1920x1080 to 1920x720 does not.
	 */
	public void updateUserSettings(CEZSetting newSettings)
	{
		if(m_UserSettings != null && m_UserSettings.isEqual(newSettings))
			return ;
			
		if(m_UserSettings != null && CCommonData.m_displayScreenUpdateCurrentPass != null)
		{
			if(m_UserSettings.m_iHeight != newSettings.m_iHeight && m_UserSettings.m_iWidth != newSettings.m_iWidth)
			{
				LoggingThread.getLogger().LogScreenUpdateDebug("Screen Resolution changed to Height = "+newSettings.m_iHeight +" and Width"+newSettings.m_iWidth);
					CCommonData.m_displayScreenUpdateCurrentPass.setResolutionChanged(true);
			}
			
		}
		m_UserSettings = newSettings;
		CCommonData.m_CInterface.settingsUpdated();
	}
	
	public void updateVersionInfo(int MajorVersion, int MinorVersion, int BuildVersion, int RevisionVersion, String LobbyVersion)
	{				
		// Replaces any earlier version info with a new object.
		m_VersionInfo = new VersionInfo(MajorVersion , MinorVersion, BuildVersion, RevisionVersion, LobbyVersion);		
	}
			
	/**
	 * Removes and returns the first queued command whose CurrentCmdNo matches, or null if none
	 * matches. addCmdToQ appends, so with duplicates the oldest one is returned first.
	 */
	public CEZCmdBase fetchCmdFromQ(int ofType) {
		CEZCmdBase addr = null, cmd = null;
		int i = 0;
		
		for( i = 0 ; i < waitingCommands.size() ; i++ ) {
			if( ofType == waitingCommands.elementAt(i).CurrentCmdNo ) {
				addr = waitingCommands.elementAt(i);
				cmd = addr; 
				waitingCommands.removeElementAt(i);
				break;
			}
		}		
		return cmd;
	}


	void addCmdToQ(CEZCmdBase cmd) {
		waitingCommands.addElement(cmd);
	}
	
	public void passDataToCEZCmdMgr(long inst)
	{
		// Needs the data handler created by startHandlers.
		m_dataHandler.passDataToCEZSendKeepAlivePktThread(inst);
	}

	public enum DisconnectionReason
	{
		REASON_NONE,
		REASON_MANUAL,
		REASON_NETWORK_ERROR,
		REASON_HOST_DISCONNECTED,
		REASON_OTHER_ERROR
	}

	public enum ConnectionStates
	{
		CONNECTION_STATE_NOT_CONNECTED,
		CONNECTION_STATE_CONNECTION_STARTED,
		CONNECTION_STATE_CONNECTED,
		CONNECTION_STATE_DISCONNECTION_STARTED,
		CONNECTION_STATE_DISCONNECTED,
	}
	public enum ConnectionIntermediateStates
	{
		INTERMEDIATE_STATE_NOT_CONNECTED,
		INTERMEDIATE_STATE_PRECONNECTION_STARTED,
		INTERMEDIATE_STATE_CONNECTING_A,
		INTERMEDIATE_STATE_CONNECTING_B,
		INTERMEDIATE_STATE_DISCONNECTED,
	}

	public enum ConnectionCancelStates{
		INTERMEDIATE_STATE_NOT_CANCELLED,
		INTERMEDIATE_STATE_CANCELLING,
		INTERMEDIATE_STATE_CANCEL_SUCCESS,
	}

	/**
	 * Connection details kept for reconnecting. The constructor resets every field, and set leaves
	 * m_reconnect unchanged.
	 */
	public class ReconnectData
	{
		public CCommonData.m_ConnectionOptions m_rcConnectionMethod;
		public ProfileRecord m_rcProfile;
		public String m_rcManualIP;
		public String m_rcManualPort;
		public Boolean m_reconnect;

		ReconnectData()
		{
			reset();
		}

		void set(CCommonData.m_ConnectionOptions connectionMethod, ProfileRecord profile, String manualIP, String manualPort)
		{
			m_rcProfile = profile;
			m_rcConnectionMethod = connectionMethod;
			m_rcManualIP = manualIP;
			m_rcManualPort = manualPort;
		}

		void reset()
		{
			m_rcConnectionMethod       = CCommonData.m_ConnectionOptions.CON_DEFAULT ;
			m_rcProfile                = null;
			m_rcManualIP               = null;
			m_rcManualPort             = null;
			m_reconnect                = false;
		}
	}

	/**
	 * Leaves the cancel state and the disconnection reason untouched. callNetwork relies on the
	 * cancel state surviving this reset for its later checks.
	 */
	public void resetAllVariables()
	{
		m_firstException = 0;
		SetConnectionState(ConnectionStates.CONNECTION_STATE_NOT_CONNECTED);
		m_IsFLQPktArrived= false;
		CCommonData.m_OlqManager.SetIntermediateState(ConnectionIntermediateStates.INTERMEDIATE_STATE_NOT_CONNECTED);
		m_isDisconnectedByUser= false;		
	}

	/**
	 * The first exception reports conExpnFirst and asks the client to disconnect unless a
	 * disconnection has already started. The second reports conExpnSecond only, and later ones are
	 * ignored. The counter only advances when an interface is registered.
	 */
	public void excpnInCommandMgr()
	{
		if(m_firstException == 0)
		{
			if(CCommonData.m_CInterface !=null)
			{
				Log.d("DCON","First conExpnFirst comes");
				m_firstException=1;		
				CCommonData.m_CInterface.conExpnFirst();

				if((GetConnectionState() != ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED))
				{
					Log.d("DCON","First conExpnFirst: disconnect called");
					CCommonData.m_client.disconnect(m_isDisconnectedByUser);
				}
			}
		}
		else if(m_firstException == 1)
		{
			if(CCommonData.m_CInterface !=null)
			{
				Log.d("DCON","First conExpnSecond comes and disconnect not called from here");
				m_firstException=2;
				CCommonData.m_CInterface.conExpnSecond();
			}
		}
	}

	/**
	 * Waits on m_signal until a disconnect is signalled, then stops the network. Its own
	 * m_isDisconnectedByUser hides the outer field with the same name.
	 */
	public class OlqConnectionMonitor implements Runnable 
	{		
		private final AtomicBoolean m_signal = new AtomicBoolean(false);
		private Thread m_Thread;
		private boolean m_isNotified = false;
		private boolean m_isPartiallyConnected = false;
		private boolean m_isDisconnectedByUser = false;

		OlqConnectionMonitor()
		{
		}

		private void DisconnectSignalAndReturnImmediately()
		{						
			// m_isNotified is set under the same lock the waiting thread holds, so the thread sees
			// it as soon as its wait returns.
			synchronized(m_signal) 
			{
				m_isNotified = true;
				m_signal.set(true);
				m_signal.notifyAll();
			}

		}

		void StartMonitoring()
		{						
			
			m_Thread = new Thread(this);
			m_Thread.start(); 
	
		}

		/**
		 * Signals only from the CONNECTED, CONNECTION_STARTED and DISCONNECTION_STARTED states.
		 * From NOT_CONNECTED or DISCONNECTED it returns without signalling, after recording the
		 * user flag.
		 */
		void TriggerDisconnect(boolean isDisconnectedByUser)
		{

			m_isDisconnectedByUser = isDisconnectedByUser;
			if(GetConnectionState() == ConnectionStates.CONNECTION_STATE_CONNECTED)
			{			
				m_isPartiallyConnected = false;
			}
			else if(GetConnectionState() == ConnectionStates.CONNECTION_STATE_CONNECTION_STARTED)
			{ 
				m_isPartiallyConnected = true;
			}
			else if(GetConnectionState() != ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED)
			{
				return;
			}

			

			DisconnectSignalAndReturnImmediately();
		}

		public void run() 
		{					
			Log.d("DCON","OlqConnectionMonitor Thread Started");			
			boolean isInterrupted = false;			

			// The loop ends when the signal is set. On a timeout the thread leaves without stopping
			// the network once the connection was stopped elsewhere or a newer connection has its
			// own monitor. Interrupts fall through to another wait.
			while ( !m_signal.get() ) 
			{
				synchronized(m_signal) 
				{
					try {
						
						// Wakes every 500 ms to recheck the state, or earlier on notifyAll.
						m_signal.wait(500);// timeout
						
					} catch (InterruptedException e) 
					{
						isInterrupted = true;							
					}
				}

				// After a notify the signal is already true, so the loop ends and the network is
				// stopped.
				if(m_isNotified)
				{	
					//This case will come where m_signal.notifyAll(); is called. it is not time-out
					SetConnectionState(ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED);
					Log.d("DCON","OlqConnectionMonitor Thread - Notified");
				}
				
				else if(isInterrupted) //the wait was interrupted
				{
					SetConnectionState(ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED);
					Log.d("DCON","OlqConnectionMonitor Thread - Interrupted");				
				}
				else
				{
					// time-out: keep waiting unless the connection is already going down
					if((m_olqConnectionMonitor == OlqConnectionMonitor.this) &&
							(GetConnectionState() != ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) && 
							(GetConnectionState() != ConnectionStates.CONNECTION_STATE_DISCONNECTED))
					{
						// In DISCONNECTION_STARTED, while this is still the current monitor,
						// neither branch exits, so the thread keeps waiting for the signal.
						continue;
					}
					else
					{
						Log.d("DCON","OlqConnectionMonitor Thread - Timeout and Disconnected: "+GetConnectionState());				
						if((GetConnectionState() == ConnectionStates.CONNECTION_STATE_DISCONNECTED) ||
								(m_olqConnectionMonitor != OlqConnectionMonitor.this))
							return;
					}
				}
			}	

			// Clears the signal before stopping the network, using the user flag recorded by
			// TriggerDisconnect.
			m_signal.set(false);
			Log.d("DCON","OlqConnectionMonitor Thread - Stopping Network");
			stopNetwork(m_isDisconnectedByUser); // runs once the disconnect signal has ended the wait loop
			
			Log.d("DCON","OlqConnectionMonitor Thread Stopped");
		}

		void AddConnectionThread(Thread currenthread)
		{
		}
	}


}
