/*
 * Runs file, folder, session and connection requests on one background worker thread, so UI code
 * can hand work off without blocking on the network or file system. Each public request method
 * holds the object's monitor, waits until the worker is idle, stores its arguments in shared
 * fields, sets m_FunctioncallType and calls notify. The worker thread, started by the constructor,
 * wakes in run(), dispatches on that type to the matching private *Thread method, which reads the
 * same fields and then clears most of them with releaseParam. Only one request is pending at a
 * time; a second caller waits until the worker has come back to its idle wait.
 */
package OLQ;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CEZClient  extends Thread {

	/**
	 * Kinds of pending request; TFCT_NONE means idle, and TFCT_CONNECT and TFCT_COMPARE_HAP are
	 * accepted by run() but do nothing there.
	 */
	enum ThreadFunctionCallType
	{
		TFCT_NONE,
		TFCT_CONNECT,
		TFCT_DISCONNECT,
		TFCT_CREATE,
		TFCT_RENAME,
		TFCT_RENAME_TOUCH,
		TFCT_TOUCH,
		TFCT_FREE_SPACE_FOLDER,
		TFCT_DELETE,
		TFCT_LISTING,
		TFCT_UPLOAD,
		TFCT_DOFF,
		TFCT_COPY_LOCAL_TO_LOCAL,
		TFCT_DOWNLOAD,
		TFCT_ENS_MACHINE_LIST,
		TFCT_START_AUTHENTICATION,
		TFCT_COMPARE_HAP,
		TFCT_START_SESSION,
		TFCT_CONNECT_ENS,
		TFCT_CONNECT_DIRECT
	}

	/**
	 * Loop condition for run(); it starts true and nothing here sets it false, so the worker loops
	 * for the life of the process.
	 */
	boolean m_keeprunning = true;
	private CUIClientInterface m_UiClient;
	/**
	 * Timestamp for touch and rename-and-touch requests; releaseParam does not reset it.
	 */
	private long m_dateTime = 0;

	/**
	 * Generic argument slots whose meaning depends on the request type, e.g. for Upload m_params1
	 * is the local file path, while for Listing it is the server path.
	 */
	private String m_params1;
	private String m_params2;
	private String m_params3;
	private String m_params4;
	private String m_params5;
	private String m_params6;
	private String m_params7;
	private String m_params8;

	private int m_parami1;
	private int m_parami2;
	private int m_parami3;

	private int m_Ens=1;
	private CFileFolderEnvelop.FileFolderLocationEnum m_remote ;
	private long m_fileSize=0;
	private String m_newFileNameToSaveFile;
	private InputStream m_inputStream = null;
	private int m_totalNumberOfFile = 0;
	private String m_filenameForLocalToLocal;

	/**
	 * Two-slot reply passed from notifyHAPDialog to waitHAPDialog: status text at index 0 and user
	 * name at index 1.
	 */
	public String[] m_HapAnsStatusOnlyForPassing;
	/**
	 * Profile record for the tools-mode connect requests; releaseParam does not clear it.
	 */
	private Object paramobj1 = null;


	public int  m_secondarystatus = -1;
	/**
	 * Cancel flag for a local-to-local copy, set by CancelLocalFileCopy and cleared only by
	 * ResetLocalFileCopyCancelState.
	 */
	private boolean m_cancelLocalFileCopy = false;
	private boolean m_shareCodeConnection;

	private boolean m_isDisconnectedByUser = false;


	/**
	 * Pending request; written by callers under the monitor and set back to TFCT_NONE by run()
	 * before the worker sleeps.
	 */
	ThreadFunctionCallType m_FunctioncallType = ThreadFunctionCallType.TFCT_NONE;

	/**
	 * Total time spent waiting in NotifyThread2CallFunction, in milliseconds; it only grows, so
	 * once it passes 2000 every later wait also logs.
	 */
	private long m_duration_count = 0;
	/**
	 * Blocks the caller until the worker has taken and finished the previous request, then returns
	 * with the monitor held. run() resets the type to TFCT_NONE without notifying, so the 500 ms
	 * timed wait is what lets the caller notice; wait releases the monitor so the worker can enter
	 * its synchronized block. Must be called from a synchronized method, or wait throws
	 * IllegalMonitorStateException.
	 */
	private void NotifyThread2CallFunction()
	{
		while(m_FunctioncallType != ThreadFunctionCallType.TFCT_NONE)
		{
			if( m_duration_count >=2000)
			{
				Log.d("WAIT","CEZClient: NotifyThread2CallFunction waited for: "+m_duration_count/1000+" Seconds");
			}
			try {
				this.wait(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_duration_count+=500;

		}
	}
	
	/**
	 * Installs a fresh COlqManager and CFileManager in CCommonData before starting the worker, so
	 * the *Thread methods find them when the first request arrives.
	 */
	public CEZClient(CUIClientInterface uiClient)
    {
		// All commands pass through Olq Manager
		CCommonData.SetOlqManager(new COlqManager());
		CCommonData.m_FileManager  = new CFileManager();

		SetClientInterface( uiClient );

		start();
    }

	/**
	 * Stores the UI callback both here and in CCommonData, where other classes reach it.
	 */
	public void SetClientInterface( CUIClientInterface uiClient )
	{
		m_UiClient = uiClient;
		CCommonData.setCUIClientInterface( uiClient );
	}


	/**
	 * Marks the connection as disconnecting before queuing, so the state changes at once even
	 * while the caller waits for the worker to be free.
	 */
	public synchronized void disconnect(boolean isDisconnectedByUser)
	{
		m_isDisconnectedByUser = isDisconnectedByUser;
		CCommonData.m_OlqManager.SetConnectionState(COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED);
		NotifyThread2CallFunction();
		m_FunctioncallType = ThreadFunctionCallType.TFCT_DISCONNECT;
		notify();
	}

	/**
	 * Same as the other overload but leaves m_isDisconnectedByUser at whatever an earlier call
	 * set.
	 */
	public synchronized void disconnect()
	{
		CCommonData.m_OlqManager.SetConnectionState(COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED);
		NotifyThread2CallFunction();
		m_FunctioncallType = ThreadFunctionCallType.TFCT_DISCONNECT;
		notify();
	}


	private void disconnectThread()
	{
		// Passes the stored user-initiated flag to the OLQ manager, which performs the disconnect
		// on the worker thread.
		CCommonData.m_OlqManager.TriggerDisconnect(m_isDisconnectedByUser);
		releaseParam();
	}

	public synchronized void startAuthentication(String ensname, String password)
	{
		NotifyThread2CallFunction();
		m_params1 = ensname;
		m_params2 = password;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_START_AUTHENTICATION;
		notify();
	}

	/**
	 * Runs on the worker with the name and password left by startAuthentication; exceptions are
	 * printed and swallowed, and the credentials stay in m_params1/m_params2 because releaseParam
	 * is not called here.
	 */
	public void startAuthenticationThread()
	{
		try
		{
			// On reconnect outside tools mode, authenticate only once keep-alive packets follow after 3 minutes
			if(CCommonData.m_reconnect && CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS)
			{
				if(CCommonData.m_keepalivePcktAfter3Minutes)
					CCommonData.m_OlqManager.networkAuthentication( m_params1, m_params2);
			}
			else
				CCommonData.m_OlqManager.networkAuthentication( m_params1, m_params2);
		}
		catch(Exception ex){ ex.printStackTrace();}
	}

	/**
	 * Clears the string and int slots after a request; m_remote, m_fileSize, m_inputStream,
	 * paramobj1 and m_dateTime are not reset and keep their last values.
	 */
	void releaseParam()
	{
		m_params1 = null;
		m_params2 = null;
		m_params3 = null;
		m_params4 = null;
		m_params5 = null;
		m_params6 = null;
		m_params7 = null;
		m_params8 = null;
		m_parami1 = -1;
		m_parami2 = -1;
		m_parami3 = -1;
	}

	@Override
	public void run() {

		// Gives the worker a fixed name so it can be picked out in thread dumps and logs.
		Thread.currentThread().setName("EZClient");

		while( m_keeprunning )
		{

			try
			{
				// Resetting to TFCT_NONE and waiting happen under one lock, so a request set by a
				// caller cannot be overwritten before it is seen. The 500 ms timeout only makes
				// the loop re-check; a caller's notify ends the wait sooner.
				synchronized(this) {
					m_FunctioncallType = ThreadFunctionCallType.TFCT_NONE;
					while (m_FunctioncallType == ThreadFunctionCallType.TFCT_NONE)
						wait(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The switch runs outside the lock, so the long file and network work does not hold
			// the monitor, except for the two tools-mode connect methods, which are themselves
			// synchronized.
			switch(m_FunctioncallType)
			{
				case TFCT_NONE: break;
				case TFCT_CONNECT: break;
				case TFCT_DISCONNECT:
				{
					disconnectThread();
					break;
				}
				case TFCT_CREATE : createThread(); break;
				case TFCT_RENAME : renameThread(); break;
				case TFCT_RENAME_TOUCH : renameTouchThread(); break;
				case TFCT_FREE_SPACE_FOLDER : freeSpaceFolderThread(); break;
				case TFCT_TOUCH : touchThread(); break;
				case TFCT_LISTING : listingThread();break;
				case TFCT_DELETE : deleteThread();break;
				case TFCT_DOWNLOAD : downloadThread();break;
				case TFCT_UPLOAD : uploadThread();break;
				case TFCT_DOFF : doffThread();break;
				// IOException from the copy is printed, and releaseParam is then skipped for that
				// request.
				case TFCT_COPY_LOCAL_TO_LOCAL : try {
					copyLocalToLocalThread();
				} catch (IOException e) {
					e.printStackTrace();
				}
					break;
				case TFCT_START_AUTHENTICATION : startAuthenticationThread(); break;
				case TFCT_COMPARE_HAP: break;
				case TFCT_START_SESSION: startSessionThread(); break;
				case TFCT_CONNECT_ENS: connectToolsModeOns(m_shareCodeConnection); break;
				// The first argument true is fixed for every direct connect queued through this
				// thread.
				case TFCT_CONNECT_DIRECT: connectToolsModeDirect(true,m_shareCodeConnection); break;
			}
		}
	}

	//----------------CREATE FUNCTION
	public synchronized void create(CFileFolderEnvelop.FileFolderLocationEnum remote,	String folderName, String serverpath)
	{
		Log.d("CT", "Create 2");
		// The argument fields are written only after the worker is idle, so the previous request's
		// values are never replaced while still in use.
		NotifyThread2CallFunction();
		m_params1 = folderName;
		m_params3 = serverpath;
		m_remote = remote;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_CREATE;
		notify();
	}
	private void createThread()
	{ 	
		Log.d("CT", "Create 3");
		((CFileManager)CCommonData.m_FileManager).createFolder (m_remote, m_params1, m_params3);

		releaseParam();
	}


	//----------------RENAME FUNCTION
	public synchronized void rename(CFileFolderEnvelop.FileFolderLocationEnum remote,String newName, String oldName, String serverpath)
	{
		NotifyThread2CallFunction();
		m_params1 = newName;
		m_params2 = oldName;
		m_params3 = serverpath;
		m_remote = remote;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_RENAME;
		notify();
	}
	/**
	 * Passes new name, old name and server path in the order they were stored by rename.
	 */
	private void renameThread() {
		((CFileManager)CCommonData.m_FileManager).renameFileFolder (m_remote, m_params1,m_params2, m_params3);

		releaseParam();

	}

	//------------RENAME WITH TOUCH//
	public synchronized void renameAndTouch(String newName, String oldName, String serverpath,long dateTime)
	{
		NotifyThread2CallFunction();
		m_params1 = newName;
		m_params2 = oldName;
		m_params3 = serverpath;
		m_dateTime = dateTime;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_RENAME_TOUCH;
		notify();
	}
	private void renameTouchThread(){
		((CFileManager)CCommonData.m_FileManager).renameAndTouchFileFolder (m_params1,m_params2, m_params3,m_dateTime);
		releaseParam();

	}


	public synchronized void freeSpaceFolder(String serverpath)
	{
		NotifyThread2CallFunction();
		m_params1 = serverpath;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_FREE_SPACE_FOLDER;
		notify();
	}
	private void freeSpaceFolderThread()
	{
		((CFileManager)CCommonData.m_FileManager).getFreeSpaceForFolder(m_params1);
		releaseParam();
	}
	/**
	 * Pattern and initial choice go in m_params2 and m_params3, after the server path in
	 * m_params1.
	 */
	public synchronized void Listing(CFileFolderEnvelop.FileFolderLocationEnum remote, String serverpath, String  pattern,String initialChoice)
	{
		NotifyThread2CallFunction();
		m_params1 = serverpath;
		m_remote = remote;
		m_params2 = pattern;
		m_params3 = initialChoice;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_LISTING;
		notify();
	}
	private void listingThread()
	{
		((CFileManager)CCommonData.m_FileManager).getFolderListing (m_remote, m_params1,m_params2, m_params3);

		releaseParam();
	}
	
	//----------------DELETE FUNCTION
	public synchronized void Delete(CFileFolderEnvelop.FileFolderLocationEnum remote, String foldername, String serverpath)
	{
		NotifyThread2CallFunction();
		m_params1 = foldername;
		m_params2 = serverpath;
		m_remote = remote;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_DELETE;
		notify();
	}
	/**
	 * Uses CFileManager's static delete, so it does not need the shared CCommonData.m_FileManager
	 * instance.
	 */
	private  void deleteThread()
	{
		CFileManager.deleteFileFolder(m_remote, m_params1, m_params2);
		releaseParam();
	}
	

	public synchronized void Download( String destinationPath, String ensFilePath, String ensFileName, long fileSize, String newFileNameToSaveFile) {
		NotifyThread2CallFunction();
		m_params1 = destinationPath;
		m_params2 = ensFilePath;
		m_params3 = ensFileName;
		m_fileSize = fileSize;
		m_newFileNameToSaveFile = newFileNameToSaveFile;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_DOWNLOAD;
		notify();
	}
	private void downloadThread() {
		((CFileManager)CCommonData.m_FileManager).downloadingFileStart(m_params1, m_params2, m_params3, m_fileSize, m_newFileNameToSaveFile);
		releaseParam();
	}



	/**
	 * The argument order differs from the fields: the local path goes in m_params1 and the
	 * destination directory in m_params2.
	 */
	public synchronized void Upload( String destinationDirectoryPath, String localfilePath, String localfileName, long fileSize,String choice) {

		NotifyThread2CallFunction();
		m_params1 = localfilePath;
		m_params2 = destinationDirectoryPath;
		m_params3 = localfileName;
		m_params8 = choice;
		m_fileSize = fileSize;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_UPLOAD;
		notify();
	}
	private void uploadThread() {
		((CFileManager)CCommonData.m_FileManager).uploadingFileStart( m_params2,m_params1+"/"+m_params2, m_params3, m_fileSize, m_params1 ,m_params8);
		releaseParam();
	}

	/**
	 * The caller's stream is stored as is and handed to doffFileStart on the worker; releaseParam
	 * does not clear m_inputStream.
	 */
	public synchronized void dropoff(InputStream inputStream, String ensFileName, long fileSize,String destPath,String choice)
	{
		NotifyThread2CallFunction();
		m_params2 = ensFileName;
		m_params3 = destPath;
		m_params8 = choice;
		m_fileSize = fileSize;
		m_inputStream = inputStream;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_DOFF;
		notify();
	}
	private void doffThread()
	{
		((CFileManager)CCommonData.m_FileManager).doffFileStart( m_inputStream,m_params2, m_fileSize,m_params3,m_params8);
		releaseParam();
	}


	//----------------COPY FUNCTION
	public synchronized void copyLocalToLocal(String sourcePath, String destinationPath, CFileFolder[] cFiles, String filenameForLocalToLocal)
	{
		// Only the length of cFiles is kept, so a null array throws here before any request is
		// queued.
		NotifyThread2CallFunction();
		m_params1 = sourcePath;
		m_params2 = destinationPath;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_COPY_LOCAL_TO_LOCAL;
		m_totalNumberOfFile = cFiles.length;
		m_filenameForLocalToLocal = filenameForLocalToLocal;
		notify();
	}
	private void copyLocalToLocalThread() throws IOException
	{
		// Passes this client along with the total file count and file name.
		new CAndroidFileManager().CopyLocalToLocalStart( m_params1, m_params2, m_totalNumberOfFile,m_filenameForLocalToLocal,this);
		releaseParam();
	}

	public void ResetLocalFileCopyCancelState()
	{
		m_cancelLocalFileCopy = false;
	}
	public void CancelLocalFileCopy()
	{
		m_cancelLocalFileCopy = true;
	}
	public boolean IsLocalFileCopyCancelled()
	{
		return m_cancelLocalFileCopy;
	}


	private  void startSessionThread()
	{
		CCommonData.m_OlqManager.startSessionOLQ();
		releaseParam();
	}
		
	/**
	 * Runs directly on the calling thread, not through the worker.
	 */
	public ArrayList<Object> GetExternalLink(int type, String param)
	{
		Log.d("MD", "Internet Direct connect .... 3");
		return CCommonData.m_OlqManager.GetExternalLink(type,param);
	}


	
	//////////////////////Synchronized call for tools mode//////////////////////
		
	public synchronized void notifyOnsConnectionForToolsMode(ProfileRecord enstag, boolean shareCodeConnection)
	{
		NotifyThread2CallFunction();
		paramobj1 = enstag;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_CONNECT_ENS;
		m_shareCodeConnection = shareCodeConnection;
		notify();
	}


	public synchronized void notifyDirectConnectionForToolsMode(ProfileRecord profileRecord, String ensFileName, int stl, boolean shareCodeConnection)
	{
		NotifyThread2CallFunction();
		m_params1 = ensFileName;
		m_parami1 = stl;
		paramobj1 = profileRecord;
		m_shareCodeConnection = shareCodeConnection;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_CONNECT_DIRECT;
		notify();
	}

	/**
	 * Ends a waitHAPDialog wait; String.valueOf(status) is never empty, so any status value
	 * releases the waiter. The array is created only in waitHAPDialog, so that must run first.
	 */
	public synchronized void notifyHAPDialog(int status,String userName)
	{
		m_HapAnsStatusOnlyForPassing[0] = String.valueOf(status);
		m_HapAnsStatusOnlyForPassing[1] = userName;
		
		notifyAll();

	}
	
	/**
	 * Replaces the reply array with empty strings, then waits without a timeout until index 0 is
	 * non-empty. wait releases the monitor, so notifyHAPDialog can enter meanwhile.
	 */
	public synchronized String[] waitHAPDialog() throws InterruptedException 
	{
		m_HapAnsStatusOnlyForPassing = new String[2];
		m_HapAnsStatusOnlyForPassing[0]="";
		m_HapAnsStatusOnlyForPassing[1]="";
		while("".equals(m_HapAnsStatusOnlyForPassing[0]))
			wait();
		return m_HapAnsStatusOnlyForPassing;
	}
	
	/**
	 * Synchronized, so while the worker connects it holds the monitor and every other request
	 * method waits for the connect to finish.
	 */
	public synchronized void connectToolsModeOns(boolean shareCodeConnection)
	{
		CCommonData.m_OlqManager.toolsModeOnsConnect((ProfileRecord) paramobj1, shareCodeConnection);
	}

	public synchronized void connectToolsModeDirect(boolean b, boolean shareCodeConnection)
	{
		CCommonData.m_OlqManager.toolsModeDirectConnect((ProfileRecord)paramobj1, m_params1,
				m_parami1, b, shareCodeConnection);
	}

	/**
	 * Runs directly on the calling thread and bypasses the request queue.
	 */
	public void RootListing(CFileFolderEnvelop.FileFolderLocationEnum remote_, Context context)
	{
		((CFileManager)CCommonData.m_FileManager).getRootListing(remote_,context);
	}

	//-------------For touch
	public synchronized void touch(String newName, String serverpath,long dateTime)
	{
		NotifyThread2CallFunction();
		m_params1 = newName;
		m_params2 = serverpath;
		m_dateTime = dateTime;
		m_FunctioncallType = ThreadFunctionCallType.TFCT_TOUCH;
		notify();
	}
	private void touchThread(){
		((CFileManager)CCommonData.m_FileManager).touchFileFolder (m_params1, m_params2,m_dateTime);
		releaseParam();

	}
}
