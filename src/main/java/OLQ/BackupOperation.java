package OLQ;

import RenleZa.CEZCmdGenericPacket;

import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvafen.filemanager.BackupSupportedApps;
import com.youlinq.atv.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * BackupThread.run and backupFileInAllCases reach counts through CCommonData.m_backupOperation
 * rather than this, so those reads and decrements act on this instance's m_bkpData only while that
 * field refers to this instance.
 */
public class BackupOperation {
	
	/**
	 * Preparation progress in percent: reset to 3, then steps of 1, 1, 1, 86 (spread over the
	 * files), 1, 2, 0.5 and 0.5 bring it to about 96. The bar gets only the integer part.
	 */
	private float m_feedbackProgress;
	/**
	 * Set only by resetFeedbackProgress, so updateFeedbackProgress always compares against 3. Once
	 * progress reaches 4, every later step calls updateSBar, even when the integer value did not
	 * change.
	 */
	private float m_lastFeedbackProgress;
	/**
	 * Identifier sent with each delete-verification hash request. deleteLocalFileNow deletes only
	 * when the reply carries the same id, and the id grows by one after each successful delete.
	 */
	private int m_fId = 1;
	
	/**
	 * The type and local folder for which a Host folder was last prepared, and the last Host folder
	 * listed. ResetBackupVariables empties both, so the next folder always triggers that work again.
	 */
	private String m_flagForListingOncePerFolder1;
	private String m_flagForListingOncePerFolder2;
	
	/**
	 * All scan results, indexes and totals. prepareAllFoldersToBackup replaces its source lists
	 * and indexes; a run that skips preparation reuses the lists, index ranges and flags left by
	 * the last one.
	 */
	public BackupData m_bkpData = new BackupData(); 
	private Context m_BackupFilesContext;
	/**
	 * Worker that runs a refresh or a backup; startOperation decides whether a new one must be
	 * created.
	 */
	private BackupThread m_bkpThread = null;
	/**
	 * Last status handed over by ProcessStatusBackup, or 0 from backupGetFolderListingUI. Each
	 * request method reads it just after WaitForStatus returns. isCreated also sets 339 itself
	 * when a path is too long, with no request sent.
	 */
	private int m_OperationStatusMessage = 0;
	/**
	 * Listing stored by backupGetFolderListingUI and returned by getSyncListing; it holds the last
	 * listing until the next one arrives.
	 */
	private CFileFolderEnvelop m_envelop = null;
	private String m_fileAttributeToGetHashCode = null; // hash code response received from Host
	/**
	 * When true, BackupThread.run only prepares the index: no upload, backup log lines or history
	 * row.
	 */
	public boolean m_onlyRefresh = false;
	/**
	 * When true, BackupThread.run prepares again even when isTimeOutCompleted reports a recent
	 * scan.
	 */
	private boolean m_forceRefresh = false;
	/**
	 * Defaults equal what seedDefaultSettings writes. getSettingPreferences passes the current
	 * value as the default, so a missing key keeps the value already held.
	 */
	private String  m_settingPhotosFolder = "SN";
	private String  m_settingVideosFolder = "NN";
	private String  m_settingAudioFolder  = "NN";
	/**
	 * Removal settings read by getRemoveSettingPreferences.
	 * createIndexForBackedUpFilesUsingDatabase treats "A" as all, "N" as none, and any other value
	 * as a lookup in the database removal list.
	 */
	private String  m_settingRemovePhotosFolder = "S";
	private String  m_settingRemoveVideosFolder = "N";
	private String  m_settingRemoveAudioFolder  = "N";
	
	/**
	 * Values of the "locationOnHost" preference, compared case-insensitively in
	 * setBasePathUsingSettings and backupFileInAllCases.
	 */
	private static final String DEFAULT = "default";
	private static final String DROPOFF = "dropoff";
	private static final String CUSTOM = "custom";
	/**
	 * Layout ids for setBasePath. The first three also serve elsewhere as the type numbers 1, 2
	 * and 3 (photos, videos, audio) passed to database lookups.
	 */
	private static final int SETTING_DEFAULT = 1;
	private static final int SETTING_DROPOFF = 2;
	private static final int SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE = 3;
	private static final int SETTING_CUSTOM_SEPARATE_FOLDERS_FALSE = 4;
	/**
	 * Path limit, checked as folder length + 1 + name length. A 250-character folder with a
	 * 10-character name gives 261 and is refused.
	 */
	private static final int MAX_PATH_WINDOWS = 260;
	/**
	 * Start of the temporary name a file is uploaded under, before isRenamedAndTouched gives it
	 * its final name.
	 */
	private static final String PREFIX = "0OLQTMP_";
	/**
	 * Replaces the device storage root in Host paths built by getHostPathBasedOnSettings.
	 */
	private static final String INTERNAL = "Internal Storage";
	
	/**
	 * Per-file words written to the log row. m_tempTransferStatus only ever holds these fields, so
	 * the == and != tests on it compare these same String objects.
	 */
	private final String BKP_SUCCESS = "Successful";
	private final String BKP_FAILED = "Failed";
	private final String BKP_SKIPPED = "Skipped";
	private final String BKP_INTERRUPTED = "Interrupted";
	/**
	 * Final run status words: Complete when the handled count equals the planned count, otherwise
	 * Stopped.
	 */
	private final String BKP_STATUS_PARTIAL = "Stopped";
	private final String BKP_STATUS_COMPLETE = "Complete";
	
	/**
	 * Run totals. The backed-up pair counts every handled file, failures included, and the failed
	 * pair counts failures only. BackupThread.run subtracts one from the other to report
	 * successes.
	 */
	private long m_totalDataBackedUp = 0;
	private int   m_totalCountBackedUp = 0;
	private long m_totalDataFailedToBackup = 0;
	private int   m_totalCountFailedToBackup = 0;
	/**
	 * Status of the file being handled. cancelBackupOperation can set it to Interrupted from
	 * another thread while a file is in progress.
	 */
	private String m_tempTransferStatus;
	private String m_finalTransferStatus;
	/**
	 * Files counted in the current local folder. They are written as an Items Copied summary and
	 * zeroed when the folder changes, on cancel, on interruption or at the end.
	 * ResetBackupVariables does not clear these.
	 */
	private int m_backedUpCountForCurrentFolder = 0;
	private long m_backedUpSizeForCurrentFolder = 0;
	/**
	 * Value of the "uuid" preference, read by getSettingPreferences and built into temporary
	 * upload names.
	 */
	private String m_uniqueId = null;
	/**
	 * Disk reply stored by ProcessStatusBackup for code 46; backupSingleFile splits it on "/" into
	 * free and total space.
	 */
	private String m_diskSpaceInfo = null;
	/**
	 * Host base folders per type, set by setBasePath and joined with the local folder in
	 * getHostPathBasedOnSettings.
	 */
	private String m_pathImageBase = null;
	private String m_pathVideoBase = null;
	private String m_pathAudioBase = null;
	/**
	 * Location settings read at the start of each backup in BackupThread.run.
	 */
	private String m_locationOnHost = null;
	private String m_customLocationByUser = null;
	private boolean m_separateFolders = true;
	/**
	 * Log column separators: one column gap, or three gaps to skip two empty columns.
	 */
	private String STR_SEPARATOR = " , ";
	private String STR_3_SEPARATOR = " , , , ";
	/**
	 * Listing of the Host folder for the current local folder, from ensureFolderPresence. It is
	 * null when that folder could not be listed or created, and then backupCopyLogic records each
	 * of its files as failed.
	 */
	private CFileFolderEnvelop m_CurrentBackupFolderOnHostListingEnvelop = null;
	/**
	 * Host folder for the current local folder, reused for later files of the same folder and
	 * type.
	 */
	private String m_destinationFolder = null;
	/**
	 * Listing cached by isFilePresentOnHost for the folder named in
	 * m_flagForListingOncePerFolder2.
	 */
	CFileFolderEnvelop itemWithinHostFolder = null;
	
	/**
	 * Holds per-type data (image, video, audio). The alSource lists hold files still to back up,
	 * the alBackedUp lists hold files the database already records, and the index lists group each
	 * by folder and app with counts, sizes and flags.
	 */
	public class BackupData implements Serializable
	{
		public ArrayList<BackupOperationType> alSourceImage = null; 
		public ArrayList<BackupOperationType> alSourceVideo = null;
		public ArrayList<BackupOperationType> alSourceAudio = null;
		public ArrayList<BackupOperationType> alBackedUpImage = null;
		public ArrayList<BackupOperationType> alBackedUpVideo = null;
		public ArrayList<BackupOperationType> alBackedUpAudio = null;
		public BackupSupportedApps supportedApps = null;
		public ArrayList<BackupIndexType> alIndexImage = null;
		public ArrayList<BackupIndexType> alIndexVideo = null;
		public ArrayList<BackupIndexType> alIndexAudio = null;
		public ArrayList<BackupIndexType> alBackedUpIndexImage = null;
		public ArrayList<BackupIndexType> alBackedUpIndexVideo = null;
		public ArrayList<BackupIndexType> alBackedUpIndexAudio = null;
		/**
		 * Totals over every top-level index entry, filled by calculateSizeAndCount.
		 */
		public int fileTotalCountImage; 
		public int fileTotalCountVideo;
		public int fileTotalCountAudio;
		public int fileTotalCount;
		public long fileTotalSizeImage;
		public long fileTotalSizeVideo;
		public long fileTotalSizeAudio;
		public long fileTotalSize;
		BackupIndexType.IndexType type;
		/**
		 * Scan timing and state, read by isTimeOutCompleted to decide whether the next run must
		 * scan again.
		 */
		public long refreshStartTime = 0;
		public long refreshEndTime = 0;
		public int refreshType = Status.REFRESH_STATE_NONE;
		/**
		 * Bit field: the low byte holds the current type number, and bits 0x100, 0x200 and 0x400
		 * mark photos, videos and audio as touched.
		 */
		private int backupType = 0;
		/**
		 * Totals over the entries whose doBackup is set. backupFileInAllCases lowers
		 * fileTotalCountToBackup as files are handled, while the per-type counts stay as planned.
		 */
		public int fileCountToBackupImage;
		public int fileCountToBackupVideo;
		public int fileCountToBackupAudio;
		public int fileTotalCountToBackup;
		public long fileSizeToBackupImage;
		public long fileSizeToBackupVideo;
		public long fileSizeToBackupAudio;
		public long fileTotalSizeToBackup;
		
		/**
		 * Lists stay null here; prepareAllFoldersToBackup fills them.
		 */
		BackupData()
		{
			fileTotalCountImage = 0;
			fileTotalCountVideo = 0;
			fileTotalCountAudio = 0;
			fileTotalCount = 0;
			fileTotalSizeImage = 0;
			fileTotalSizeVideo = 0;
			fileTotalSizeAudio = 0;
			fileTotalSize = 0;
		}
		
		//create all 6 indexes at once.
		public void createAllIndex()
		{
			// Needs the alSource and alBackedUp lists set by prepareAllFoldersToBackup; a null
			// list leaves its index empty. Each folder index is built before createAppIndex moves
			// the folders of known apps into app entries, so each pair of calls must keep this
			// order.
			alIndexImage = new ArrayList<BackupIndexType>(); 
			alIndexVideo = new ArrayList<BackupIndexType>();
			alIndexAudio = new ArrayList<BackupIndexType>();
			alBackedUpIndexImage = new ArrayList<BackupIndexType>(); 
			alBackedUpIndexVideo = new ArrayList<BackupIndexType>();
			alBackedUpIndexAudio = new ArrayList<BackupIndexType>();
			
			// A fresh app table on each call, shared by all six app passes and read later by
			// seedDefaultSettings.
			supportedApps = new BackupSupportedApps();
			supportedApps.setupSupportedApps(m_BackupFilesContext);
			
			createIndex(m_bkpData.alSourceImage,alIndexImage);
			createAppIndex(alIndexImage,supportedApps);
			createIndex(m_bkpData.alBackedUpImage,alBackedUpIndexImage);
			createAppIndex(alBackedUpIndexImage,supportedApps);
			
			createIndex(m_bkpData.alSourceVideo,alIndexVideo);
			createAppIndex(alIndexVideo,supportedApps);
			createIndex(m_bkpData.alBackedUpVideo,alBackedUpIndexVideo);
			createAppIndex(alBackedUpIndexVideo,supportedApps);
			
			createIndex(m_bkpData.alSourceAudio,alIndexAudio);
			createAppIndex(alIndexAudio,supportedApps);
			createIndex(m_bkpData.alBackedUpAudio,alBackedUpIndexAudio);
			createAppIndex(alBackedUpIndexAudio,supportedApps);
		}
		
		public void calculateSizeAndCount()
		{
			// Both groups of totals start from zero, so calling again after flags change gives
			// fresh figures.
			fileTotalCountImage = 0; 
			fileTotalCountVideo = 0;
			fileTotalCountAudio = 0;
			fileTotalCount = 0;
			fileTotalSizeImage = 0;
			fileTotalSizeVideo = 0;
			fileTotalSizeAudio = 0;
			fileTotalSize = 0;
			
			fileCountToBackupImage = 0;
			fileCountToBackupVideo = 0;
			fileCountToBackupAudio = 0;
			fileTotalCountToBackup = 0;
			fileSizeToBackupImage = 0;
			fileSizeToBackupVideo = 0;
			fileSizeToBackupAudio = 0;
			fileTotalSizeToBackup = 0;
			
			// Only top-level entries are summed. Folders moved under an app entry are no longer in
			// the list, so they count once, through the app's totals. For example, an app holding
			// folders of 3 and 2 files adds 5.
			for (BackupIndexType p:alIndexImage)
			{
				fileTotalCountImage += p.fileCount;
				fileTotalSizeImage += p.folderSize;
				if (p.doBackup==true){
					fileCountToBackupImage += p.fileCount;
					fileSizeToBackupImage  += p.folderSize;
				}
			}
			for (BackupIndexType p:alIndexVideo)
			{
				fileTotalCountVideo += p.fileCount;
				fileTotalSizeVideo += p.folderSize;
				if (p.doBackup==true){
					fileCountToBackupVideo += p.fileCount;
					fileSizeToBackupVideo  += p.folderSize;
				}
			}
			for (BackupIndexType p:alIndexAudio)
			{
				fileTotalCountAudio += p.fileCount;
				fileTotalSizeAudio += p.folderSize;
				if (p.doBackup==true){
					fileCountToBackupAudio += p.fileCount;
					fileSizeToBackupAudio  += p.folderSize;
				}
			}
			
			fileTotalCount = fileTotalCountImage + fileTotalCountVideo + fileTotalCountAudio;
			fileTotalSize = fileTotalSizeImage + fileTotalSizeVideo + fileTotalSizeAudio; 
			
			fileTotalCountToBackup = fileCountToBackupImage + fileCountToBackupVideo + fileCountToBackupAudio;
			fileTotalSizeToBackup = fileSizeToBackupImage   + fileSizeToBackupVideo   + fileSizeToBackupAudio;
		}
		
		/**
		 * Makes one FOLDER entry per run of consecutive files that share a parent, with
		 * fromIndex..toIndex pointing into alSource. A folder whose files are not adjacent gets
		 * more than one entry. For example, /a/1, /a/2, /b/3 give /a/ over 0..1 with 2 files and
		 * /b/ over 2..2.
		 */
		public void createIndex(ArrayList<BackupOperationType>alSource, ArrayList<BackupIndexType>alIndex)
		{			
			String path;
			BackupIndexType obj;
			if (alSource == null)
				return;

			obj = null;
			boolean requestAddObj = true;
			for (int i=0;i<alSource.size();i++){
				// The trailing "/" lets prefix tests against app folders, which createAppIndex
				// also ends with "/", match whole folder names.
				path = new File(alSource.get(i).sourceFilePath).getParent()+"/";
				// The same parent extends the open entry; a new parent closes it into alIndex and
				// asks for a new entry below.
				if (obj != null && obj.folderPath != null){
					if (obj.folderPath.equals(path)){
						obj.fileCount++;
						obj.toIndex++;
						obj.folderSize += (alSource.get(i)).sourceFileSize;
						requestAddObj = false;
					}else {
						alIndex.add(obj);
						requestAddObj = true;
					}
				}
				// Also runs for the first file, when no entry is open yet.
				if (requestAddObj){
					obj = new BackupIndexType();
					obj.type = BackupIndexType.IndexType.FOLDER;
					obj.folderPath = path;
					obj.fileCount = 1;
					obj.folderSize = (alSource.get(i)).sourceFileSize;
					obj.fromIndex = i;
					obj.toIndex = i;
					requestAddObj = false;
				}
			}
			// Closes the last open entry; an empty source adds nothing because obj stays null.
			if (obj != null){
				alIndex.add(obj);
			}
		}
		
		/**
		 * Adds one APP entry per supported app, in table order, at the front of alIndex, even when
		 * no folder matches (counts 0). Each index folder whose path starts with one of the app's
		 * folders moves under that entry's appFolderIndex, and its counts add to the app's. A
		 * folder that matches two apps goes to the first one only.
		 */
		public void createAppIndex(ArrayList<BackupIndexType>alIndex, BackupSupportedApps supportedApps)
		{
			ArrayList<BackupIndexType>alAppIndex = new ArrayList<BackupIndexType>();
			for (int i=0; i<supportedApps.m_AppList.size(); i++)
			{
				BackupIndexType appObj = new BackupIndexType();
				appObj.type = BackupIndexType.IndexType.APP;
				appObj.fileCount = 0;
				appObj.folderSize = 0;
				appObj.appFolderIndex = new ArrayList<BackupIndexType>();
				appObj.folderPath = supportedApps.m_AppList.get(i).name;
				appObj.appInfo = supportedApps.m_AppList.get(i);
				//add relevant items to appObj
				ArrayList<String> folders = supportedApps.m_AppList.get(i).folders;
				for (int j=0;j<folders.size();j++)
				{
					// An iterator is used so matched folders can be removed while walking the
					// list.
					Iterator<BackupIndexType> it = alIndex.iterator();
					String folderPath = folders.get(j);
					// index folder paths end with "/", so the app folder is compared the same way
					if (!folderPath.endsWith("/")){
						folderPath += "/";
					}
					while (it.hasNext()){
						BackupIndexType obj = it.next();
						if (obj.folderPath.startsWith(folderPath)){
							appObj.fileCount += obj.fileCount;
							appObj.folderSize += obj.folderSize;
							appObj.appFolderIndex.add(obj);
							it.remove();
						}
					}
				}
				alAppIndex.add(appObj);
			}
			// Inserting at position 0 puts every app entry before every folder entry.
			alIndex.addAll(0, alAppIndex);			
		}
		
		//Copies the backed up count and size into the matching index entries
		public void mergeBackedUpCountSize(ArrayList<BackupIndexType>alIndex, ArrayList<BackupIndexType> alBackedUpIndex)
		{
			// For each entry, copies the count and size of every backed-up entry whose path is a
			// prefix of its own; when several match, the last one in alBackedUpIndex wins. App
			// entries hold the app name as folderPath, so they match the backed-up entry of the
			// same app.
			int j;
			for (int i = 0; i < alIndex.size(); i ++) {
				if (alIndex.get(i).type == BackupIndexType.IndexType.APP) {
					for (j=0; j < alBackedUpIndex.size(); j++) {
						if (alIndex.get(i).folderPath.startsWith(alBackedUpIndex.get(j).folderPath)) {
							alIndex.get(i).backedUpFileCount = alBackedUpIndex.get(j).fileCount;
							alIndex.get(i).backedUpFolderSize = alBackedUpIndex.get(j).folderSize;
						}
					}
				}
				else if (alIndex.get(i).type == BackupIndexType.IndexType.FOLDER) {
					for (j=0; j < alBackedUpIndex.size(); j++) {
						if (alIndex.get(i).folderPath.startsWith(alBackedUpIndex.get(j).folderPath)) {
							alIndex.get(i).backedUpFileCount = alBackedUpIndex.get(j).fileCount;
							alIndex.get(i).backedUpFolderSize = alBackedUpIndex.get(j).folderSize;
						}
					}
				}
			}
		}
	}
	
	public BackupOperation(Context context) {
		// Runs before the context is stored, which is fine because it uses no context.
		ResetBackupVariables();
		m_BackupFilesContext = context;
	}
	
	public void ResetBackupVariables() {
		// Clears the per-folder caches, the cached Host listing and the run totals. It is called
		// again at the start of every BackupThread run.
		m_flagForListingOncePerFolder1 = "";
		m_flagForListingOncePerFolder2 = "";
		m_CurrentBackupFolderOnHostListingEnvelop = null;
		
		m_totalDataBackedUp = 0;
		m_totalCountBackedUp = 0;
		m_totalDataFailedToBackup = 0;
		m_totalCountFailedToBackup = 0;
	} 
	
	// ************************************************* Data transfer operations **********************************************
	
	
	private synchronized CFileFolderEnvelop getSyncListing(FileFolderLocationEnum ftype, String cmd, String path, String filter) { 
		// Returns null when the wait ends with a non-zero status from ProcessStatusBackup. A
		// listing reply sets the status to 0, and the stored listing is returned.
		CCommonData.m_client.Listing(ftype,cmd,path,filter);
		WaitForStatus();
		if (m_OperationStatusMessage != 0) {
			LoggingThread.getLogger().LogError("BackupOperation.getSyncListing", "Error in Folder Listing: Error is: "+m_OperationStatusMessage);
			return null;
		}
		return m_envelop;
	}
	
	private synchronized boolean isCreated(FileFolderLocationEnum ftype, String cmd, String path) {
		// Refused before sending. cmd is the parent and path the new name: a 255-character parent
		// and a 6-character name give 262 > 260. The local 339 lets ensureFolderPresence stop.
		if (cmd.length()+path.length()+1 > MAX_PATH_WINDOWS) {
			m_OperationStatusMessage = 339;
			return false;
		}else{
			CCommonData.m_client.create(ftype, cmd, path);
		}
		WaitForStatus();
		// Only status 1 counts as created; any other code that ended the wait is a failure.
		if (m_OperationStatusMessage == 1)
		{
			return true;
		}else{
			return false;
		}
	}
	
	private synchronized boolean isFileDeleted(FileFolderLocationEnum ftype, String cmd, String path) {
		CCommonData.m_client.Delete(ftype, cmd, path);
		WaitForStatus();
		// Only status 2 counts as deleted.
		if (m_OperationStatusMessage == 2)
		{
			return true;
		}else {
			return false;
		}
	}
	
	private synchronized boolean isRenamedAndTouched(String folderPath,
			String oldFileName, String newFileName, long dateModified) {
		
		CCommonData.m_client.renameAndTouch(folderPath, oldFileName, newFileName,dateModified);
		WaitForStatus();
		if (m_OperationStatusMessage == 18)  // Server message for Rename and Touching Successful
		{
			return true;
		}
		return false;
	}
	
	private synchronized boolean isUploaded(String fileName, String fileFolder, String remoteFileFolder, long fileSize, String remoteTempFileName) {
		// Uploads under remoteTempFileName in remoteFileFolder; only status 26 counts as uploaded.
		CCommonData.m_client.Upload(fileName, fileFolder, remoteFileFolder, fileSize, remoteTempFileName);
		WaitForStatus();
		if(m_OperationStatusMessage == 26) {
			return true;
		}
		return false;
	}
	
	private synchronized boolean isHashCodeRcvd(String remoteFile){
		// Hash request with the fixed identifier 100. Unlike deleteLocalFileNow, this caller does
		// not check the identifier in the reply.
		CEZCmdGenericPacket cmd = new CEZCmdGenericPacket();
		cmd.getHashcodeToVerifyBackup(100,remoteFile);
		
		CCommonData.sendData(cmd, true);
		WaitForStatus();
		if (m_OperationStatusMessage == Status.OLQ_STATUS_HCODE_RECIEVD)  // Server message OLQ_STATUS_HCODE_RECIEVD
			return true;
		return false;	
	}
	
	private synchronized boolean isFreeSpaceFound(String remoteFile){
		// On code 46, ProcessStatusBackup stores the disk reply in m_diskSpaceInfo before notify,
		// so the reply is ready once this returns true.
		CCommonData.m_client.freeSpaceFolder(remoteFile);
		WaitForStatus();
		if (m_OperationStatusMessage == 46)  // Server message OLQ_STATUS_DISK_INFO_RECIEVD
			return true;
		return false;	
	}
	
	
	
	// ******************************************* Data Preparation operations *************************************************
	
	private void analyzeBackupFiles(String analysisStartDate,boolean generateLog, boolean forceAnalysis){
		// Counts the files left in the alSource lists, whatever their doBackup flags; those lists
		// no longer hold files already recorded as backed up. The summary and four memory fields,
		// joined by "$", go to the interface. Only then is the scan marked completed, which starts
		// the timeout that isTimeOutCompleted checks.
		int count = 0;
		String message = "";
		LoggingThread.getLogger().LogInfo("BackupOperation.analyzeBackupFiles","analyzeBackupFiles Start");
		message = "Items to Backup";
	    if (m_bkpData.alSourceImage != null) {
	    	message += "\nPhoto Files: " + m_bkpData.alSourceImage.size();
	    	count += m_bkpData.alSourceImage.size();
	    }
	    if (m_bkpData.alSourceVideo != null) {
	    	message += "\nVideo Files: " + m_bkpData.alSourceVideo.size();
	    	count += m_bkpData.alSourceVideo.size();
	    }
	    if (m_bkpData.alSourceAudio != null) {
	    	message += "\nAudio Files: " + m_bkpData.alSourceAudio.size();
	    	count += m_bkpData.alSourceAudio.size();
	    }
	    message += "\n----------\nTotal files to be backed up: " + count;
	    if (generateLog) {
	    	LoggingThread.getLogger().LogInfo("BackupOperation.analyzeBackupFiles","Analysis Message" + message + " --on: " +getCurrentTime() + "\r\n");
	    }
	    if (CCommonData.m_CInterface != null) {
	    	// "blank" stays in the external fields when no removable storage is reported.
	    	String internalMemoryTotal = "blank";
	    	String internalMemoryAvailable = "blank";
	    	String externalMemoryTotal = "blank";
	    	String externalMemoryAvailable = "blank";
	    	
    		internalMemoryTotal = CCommonData.getTotalMemorySize(Environment.getDataDirectory());
	    	internalMemoryAvailable = CCommonData.getAvailableMemorySize(Environment.getDataDirectory());
	    	
	    	if (isSdCardAvailable()) {
	    		externalMemoryTotal = CCommonData.getTotalMemorySize(Environment.getExternalStorageDirectory());
	    		externalMemoryAvailable = CCommonData.getAvailableMemorySize(Environment.getExternalStorageDirectory());
	    	}
	    	// Set only when an interface exists; without one, isTimeOutCompleted keeps asking for
	    	// a new scan.
	    	m_bkpData.refreshEndTime = System.currentTimeMillis();
	    	m_bkpData.refreshType = Status.REFRESH_STATE_COMPLETED;
	    	CCommonData.m_CInterface.SendFileEnumerationStatusMessage(message+"$"+internalMemoryTotal+"$"+internalMemoryAvailable+"$"+externalMemoryTotal+"$"+externalMemoryAvailable);
	    	
	    }
	}
	
	private void resetFeedbackProgress()
	{
		// Starts at 3, so the bar shows movement before the first scan step.
		m_feedbackProgress = 3;
		m_lastFeedbackProgress = m_feedbackProgress;
		CCommonData.m_CInterface.updateSBar((int)m_feedbackProgress);
	}
	
	private void updateFeedbackProgress(float value)
	{
		// Accumulates fractions such as 86/totalFiles; only the integer part is sent to the bar.
		m_feedbackProgress += value;
		if ((int)m_feedbackProgress != (int)m_lastFeedbackProgress) {
			CCommonData.m_CInterface.updateSBar((int)m_feedbackProgress);
			Log.d("ATIME", "updateFeedbackProgress value:  " + value);
		}
	}
	
	private void seedDefaultSettings(boolean resetDb)
	{
		// Seeds settings once: when the "backupSettingComplete" flag is missing, or when resetDb
		// is true. It must run after createAllIndex, because it reads the app entries of
		// alIndexImage, alIndexVideo and alIndexAudio.
		SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		boolean backupSettingComplete = settings.getBoolean("backupSettingComplete", false);
		// From here the local flag means "seed now", the opposite of the stored flag.
		if (backupSettingComplete == false || resetDb)
			backupSettingComplete = true;
		else
			backupSettingComplete = false;

		int j;
		if (backupSettingComplete)
		{
			// Old folder selections and removal entries are wiped before the defaults are written.
			CCommonData.m_database.deleteAllFolderPathInSelectedFoldersForBackup();
	        CCommonData.m_database.deleteAllFolderPathToBeRemoved();
	        SharedPreferences.Editor editor = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
	        editor.putBoolean("switchForPhotos", true);
	        editor.putBoolean("switchForVideos", false);
	        editor.putBoolean("switchForAudio", false);
	        editor.putString("settingPhotosFolder", "SN");
	        editor.putString("settingVideosFolder", "NN");
	        editor.putString("settingAudioFolder", "NN");
	        
	        editor.putString("settingRemovePhotosFolder", "S");
	        editor.putString("settingRemoveVideosFolder", "N");
	        editor.putString("settingRemoveAudioFolder", "N");
	        
	        editor.putBoolean("backupSettingComplete", true);
	        // getSettingPreferences ran earlier, but on a first run these keys were missing, so
	        // the fields kept their defaults, which equal the values written here.
	        editor.apply();
	        // call here with initial settings true
			for (int i=0;i<m_bkpData.alIndexImage.size();i++){
				// For each photo app entry (type 1), the app's defaults decide. delayDelete adds
				// each folder to the removal list, and backup stores a selection with opn_state 1
				// and selection_pass 100. Only folders in appFolderIndex, that is folders holding
				// files, get rows.
				if (m_bkpData.alIndexImage.get(i).type == BackupIndexType.IndexType.APP) {
					if (m_bkpData.alIndexImage.get(i).appInfo != null) {
						boolean backup = false;
						boolean delayDelete = false;
						backup = m_bkpData.supportedApps.GetAppDefaultBackup(m_bkpData.alIndexImage.get(i).appInfo.code, 1);
						delayDelete = m_bkpData.supportedApps.GetAppDefaultDelayDelete(m_bkpData.alIndexImage.get(i).appInfo.code, 1);
						if (backup || delayDelete) {
							if (m_bkpData.alIndexImage.get(i).appFolderIndex != null) {
								for (j=0; j < m_bkpData.alIndexImage.get(i).appFolderIndex.size(); j ++) {
									if (delayDelete) {
										CCommonData.m_database.insertFolderPathToBeRemoved(m_bkpData.alIndexImage.get(i).appFolderIndex.get(j).folderPath, 1);
									}
									if (backup) {
										BackupFolderDetails fd = new BackupFolderDetails();
										fd.m_folderPath = m_bkpData.alIndexImage.get(i).appFolderIndex.get(j).folderPath;
										fd.m_folderType = 1;
										fd.m_opn_state = 1;
										fd.m_selection_pass = 100;
										CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(fd);
									}
								}
							}
						}
					}
				}
			}
			// Same seeding for video app entries, with type 2.
			for (int i=0;i<m_bkpData.alIndexVideo.size();i++){
				if (m_bkpData.alIndexVideo.get(i).type == BackupIndexType.IndexType.APP) {
					if (m_bkpData.alIndexVideo.get(i).appInfo != null) {
						boolean backup = false;
						boolean delayDelete = false;
						backup = m_bkpData.supportedApps.GetAppDefaultBackup(m_bkpData.alIndexVideo.get(i).appInfo.code, 2);
						delayDelete = m_bkpData.supportedApps.GetAppDefaultDelayDelete(m_bkpData.alIndexVideo.get(i).appInfo.code, 2);
						if (backup || delayDelete) {
							if (m_bkpData.alIndexVideo.get(i).appFolderIndex != null) {
								for (j=0; j < m_bkpData.alIndexVideo.get(i).appFolderIndex.size(); j ++) {
									if (delayDelete) {
										CCommonData.m_database.insertFolderPathToBeRemoved(m_bkpData.alIndexVideo.get(i).appFolderIndex.get(j).folderPath, 2);
									}
									if (backup) {
										BackupFolderDetails fd = new BackupFolderDetails();
										fd.m_folderPath = m_bkpData.alIndexVideo.get(i).appFolderIndex.get(j).folderPath;
										fd.m_folderType = 2;
										fd.m_opn_state = 1;
										fd.m_selection_pass = 100;
										CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(fd);
									}
								}
							}
						}
					}
				}
			}
			// Same seeding for audio app entries, with type 3.
			for (int i=0;i<m_bkpData.alIndexAudio.size();i++){
				if (m_bkpData.alIndexAudio.get(i).type == BackupIndexType.IndexType.APP) {
					if (m_bkpData.alIndexAudio.get(i).appInfo != null) {
						boolean backup = false;
						boolean delayDelete = false;
						backup = m_bkpData.supportedApps.GetAppDefaultBackup(m_bkpData.alIndexAudio.get(i).appInfo.code, 3);
						delayDelete = m_bkpData.supportedApps.GetAppDefaultDelayDelete(m_bkpData.alIndexAudio.get(i).appInfo.code, 3);
						if (backup || delayDelete) {
							if (m_bkpData.alIndexAudio.get(i).appFolderIndex != null) {
								for (j=0; j < m_bkpData.alIndexAudio.get(i).appFolderIndex.size(); j ++) {
									if (delayDelete) {
										CCommonData.m_database.insertFolderPathToBeRemoved(m_bkpData.alIndexAudio.get(i).appFolderIndex.get(j).folderPath, 3);
									}
									if (backup) {
										BackupFolderDetails fd = new BackupFolderDetails();
										fd.m_folderPath = m_bkpData.alIndexAudio.get(i).appFolderIndex.get(j).folderPath;
										fd.m_folderType = 3;
										fd.m_opn_state = 1;
										fd.m_selection_pass = 100;
										CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(fd);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Order matters: exclusions remove entries first, the settings then mark what is left, and
	 * last the selected folders with no files are appended with their own flags. The type numbers
	 * 1, 2 and 3 are passed through the SETTING_ constants.
	 */
	private void applyFilters()
	{ 	
		// apply exclusion list 
		BackupExcludedFolders excludedFolder = new  BackupExcludedFolders();
		// The exclusion table is built anew on each call.
		excludedFolder.setupExcludedFolders(m_BackupFilesContext);
		applyExclusionFilters(m_bkpData.alIndexImage, excludedFolder);
		applyExclusionFilters(m_bkpData.alIndexVideo, excludedFolder);
		applyExclusionFilters(m_bkpData.alIndexAudio, excludedFolder);
		
		// apply user settings
		applySettingsFilters(m_bkpData.alIndexImage, SETTING_DEFAULT, m_settingPhotosFolder);
		applySettingsFilters(m_bkpData.alIndexVideo, SETTING_DROPOFF, m_settingVideosFolder);
		applySettingsFilters(m_bkpData.alIndexAudio, SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE, m_settingAudioFolder);
		
	
		// Runs after the settings pass, so these entries keep the flags set here from their own
		// database state.
		addRemainingEmptyFoldersToIndexes(m_bkpData.alIndexImage, SETTING_DEFAULT);
		addRemainingEmptyFoldersToIndexes(m_bkpData.alIndexVideo, SETTING_DROPOFF);
		addRemainingEmptyFoldersToIndexes(m_bkpData.alIndexAudio, SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE);
		
	}
	
	/**
	 * Drops whole FOLDER entries whose path starts with an excluded folder. For APP entries it
	 * drops only the matching sub-folders and subtracts their counts; an app entry stays even with
	 * no folders left. For example, exclusion /x/ removes folder /x/y/.
	 */
	private void applyExclusionFilters(ArrayList<BackupIndexType> alIndex, BackupExcludedFolders excludedFolder)
	{
		int i,j;
		for (i=alIndex.size()-1;i>=0;i--){ // go in reverse order for array delete
			if (alIndex.get(i).type == BackupIndexType.IndexType.APP){
				boolean entireAppRemoved;
					entireAppRemoved = false;
					// The app's folder list is changed only through this iterator; APP entries
					// from createAppIndex always carry one.
					Iterator<BackupIndexType> it = alIndex.get(i).appFolderIndex.iterator();
					while (it.hasNext()){
						BackupIndexType obj = it.next();
						entireAppRemoved = false;
						for (int k=0;k<excludedFolder.m_ExclusionList.size();k++){
							for (j=0;j<excludedFolder.m_ExclusionList.get(k).folders.size();j++){
								if (obj.folderPath.startsWith(excludedFolder.m_ExclusionList.get(k).folders.get(j))){
									alIndex.get(i).fileCount -= obj.fileCount;
									alIndex.get(i).folderSize -= obj.folderSize;
									it.remove();
									// The flag ends the outer search once a folder is removed, so
									// it.remove() is never called twice for one element, which
									// would throw IllegalStateException.
									entireAppRemoved = true;
									break;
								}
							}
							if (entireAppRemoved)
								break;
						}
					}
			}
			else if (alIndex.get(i).type == BackupIndexType.IndexType.FOLDER) { // folder exclusion
				boolean entireFolderRemoved;
				entireFolderRemoved = false;
				for (int k=0;k<excludedFolder.m_ExclusionList.size();k++){
					for (j=0;j<excludedFolder.m_ExclusionList.get(k).folders.size();j++){
						if (alIndex.get(i).folderPath.startsWith(excludedFolder.m_ExclusionList.get(k).folders.get(j))){
							// Removing here is fine because the walk is in reverse: entries before
							// i are not shifted.
							alIndex.remove(i);
							entireFolderRemoved = true;
							break;
						}
					}
					if (entireFolderRemoved)
						break;
				}
			}
		}
		// now all folders/apps in exclusion have been removed for alIndex
	}	
	
	/**
	 * settingFlag "AN" backs up every entry, "AA" backs up and deletes every entry, and "NN" backs
	 * up none, compared case-insensitively. Any other value, such as the photo default "SN", looks
	 * up each entry in the database.
	 */
	private void applySettingsFilters(ArrayList<BackupIndexType> alIndex, int backupType, String settingFlag)
	{		
		boolean applyGlobalSettingToAll = false;
		boolean backupFlag = false;
		boolean backupDeleteFlag = false;
		if ((settingFlag.equalsIgnoreCase("AN")) == true) {
			applyGlobalSettingToAll = true;
			backupFlag = true;
		}
		else if ((settingFlag.equalsIgnoreCase("AA")) == true) {
			applyGlobalSettingToAll = true;
			backupFlag = true;
			backupDeleteFlag = true;
		}
		else if ((settingFlag.equalsIgnoreCase("NN")) == true) {
			applyGlobalSettingToAll = true;
		}
		
		
		// An app takes the state of its first configured folder that has one in the database (0
		// none, 1 backup, 2 backup and delete); with none found, both flags stay false. A folder
		// with no stored state (-1) is not backed up.
		if (applyGlobalSettingToAll == false) {
			for (BackupIndexType obj:alIndex){
				if (obj.type == BackupIndexType.IndexType.APP){
					if (obj.appInfo == null) {
						obj.doBackup = false;
						obj.doBackupAndDelete = false;
						continue;
					}
					boolean foundAppSetting = false;
					obj.doBackup = false;
					obj.doBackupAndDelete = false;
					// Looks up the app's configured folder names, not the folders found in the
					// index.
					for (String s:obj.appInfo.folders){
						int r = CCommonData.m_database.opnTypeForSelectedFoldersLike(s, backupType);
						switch (r){
						case 0:
							obj.doBackup = false;
							obj.doBackupAndDelete = false;
							foundAppSetting = true;
							break;
						case 1:
							obj.doBackup = true;
							obj.doBackupAndDelete = false;
							foundAppSetting = true;
							break;
						case 2:
							obj.doBackup = true;
							obj.doBackupAndDelete = true;
							foundAppSetting = true;
							break;
						default: // no setting for this folder, try the next one
							break;
						}
						if (foundAppSetting) {
							break;
						}
					}
				}else if (obj.type == BackupIndexType.IndexType.FOLDER) {
					int state = opnTypeOfFolderItem(obj.folderPath, backupType);
					if (state == -1){
						obj.doBackup = false;
						obj.doBackupAndDelete = false;
					}else{
						switch (state){
						case 0:
							obj.doBackup = false;
							obj.doBackupAndDelete = false;
							break;
						case 1:
							obj.doBackup = true;
							obj.doBackupAndDelete = false;
							break;
						case 2:
							obj.doBackup = true;
							obj.doBackupAndDelete = true;
							break;
						}	
					}
				}
			}		
		}else{
			// Global mode: app entries always take the global flags, and folder entries take them
			// only when the database holds a state for them. Other folders keep the flags they
			// had.
			for (BackupIndexType obj:alIndex){
				// Looked up for every entry, though only folder entries use it.
				int state = opnTypeOfFolderItem(obj.folderPath, backupType);
				if (obj.type == BackupIndexType.IndexType.FOLDER) {
					if (state != -1) {
						obj.doBackup = backupFlag;
						obj.doBackupAndDelete = backupDeleteFlag;
					}
				}else {
					obj.doBackup = backupFlag;
					obj.doBackupAndDelete = backupDeleteFlag;
				}
			}
		}
	}
	
	/**
	 * Recomputes flags after a switch change. Unlike applySettingsFilters, an app holding indexed
	 * folders takes the database state of its first such folder, with -1 read as 0. The global
	 * modes set every entry without any database check.
	 */
	public void updateBackupSettingsFiltersOnOffChange(ArrayList<BackupIndexType> alIndex, int backupType, String settingFlag)
	{
		boolean applyGlobalSettingToAll = false;
		boolean backupFlag = false;
		boolean backupDeleteFlag = false;
		if ((settingFlag.equalsIgnoreCase("AN")) == true) {
			applyGlobalSettingToAll = true;
			backupFlag = true;
		}
		else if ((settingFlag.equalsIgnoreCase("AA")) == true) {
			applyGlobalSettingToAll = true;
			backupFlag = true;
			backupDeleteFlag = true;
		}
		else if ((settingFlag.equalsIgnoreCase("NN")) == true) {
			applyGlobalSettingToAll = true;
			backupFlag = false;
		}
		
		if (applyGlobalSettingToAll == false) {
			for (BackupIndexType obj:alIndex){
				if (obj.type == BackupIndexType.IndexType.APP){
					if (obj.appFolderIndex != null && obj.appFolderIndex.size() != 0) {
						// the first folder of the app decides its state
						for (BackupIndexType obj1:obj.appFolderIndex){
							int state = opnTypeOfFolderItem(obj1.folderPath, backupType);
							switch (state){
							case -1:
							case 0:
								obj.doBackup = false;
								obj.doBackupAndDelete = false;
								break;
							case 1:
								obj.doBackup = true;
								obj.doBackupAndDelete = false;
								break;
							case 2:
								obj.doBackup = true;
								obj.doBackupAndDelete = true;
								break;
							}
							// Leaves after the first folder, so later folders never change the
							// result.
							break;
						}
					}else{
						// An app with no indexed folders falls back to its configured folder
						// names, as in applySettingsFilters.
						if (obj.appInfo == null) {
							obj.doBackup = false;
							obj.doBackupAndDelete = false;
							continue;
						}
						boolean foundAppSetting = false;
						obj.doBackup = false;
						obj.doBackupAndDelete = false;
						for (String s:obj.appInfo.folders){
							int r = CCommonData.m_database.opnTypeForSelectedFoldersLike(s, backupType);
							switch (r){
							case 0:
								obj.doBackup = false;
								obj.doBackupAndDelete = false;
								foundAppSetting = true;
								break;
							case 1:
								obj.doBackup = true;
								obj.doBackupAndDelete = false;
								foundAppSetting = true;
								break;
							case 2:
								obj.doBackup = true;
								obj.doBackupAndDelete = true;
								foundAppSetting = true;
								break;
							default: // no setting for this folder, try the next one
								break;
							}
							if (foundAppSetting) {
								break;
							}
						}
					}
				}else if (obj.type == BackupIndexType.IndexType.FOLDER) {
					int state = opnTypeOfFolderItem(obj.folderPath, backupType);
					if (state == -1){
						obj.doBackup = false;
						obj.doBackupAndDelete = false;
					}else{
						switch (state){
						case 0:
							obj.doBackup = false;
							obj.doBackupAndDelete = false;
							break;
						case 1:
							obj.doBackup = true;
							obj.doBackupAndDelete = false;
							break;
						case 2:
							obj.doBackup = true;
							obj.doBackupAndDelete = true;
							break;
						}	
					}
				}
			}		
		}else{
			for (BackupIndexType obj:alIndex){
				obj.doBackup = backupFlag;
				obj.doBackupAndDelete = backupDeleteFlag;
			}
		}
	}
	
	
	/**
	 * Appends a FOLDER entry with no files for each selected database folder not yet in the index.
	 * fromIndex and toIndex are -1, so backupFileInAllCases copies nothing from it. Its flags come
	 * from the folder's stored state, and any unknown state means no backup.
	 */
	void addRemainingEmptyFoldersToIndexes(ArrayList<BackupIndexType> alIndex, int type) 
	{
		int i;
		ArrayList<String> f;
		
		f = buildEmptySettingFolders(alIndex, type);
		for (i=0;i<f.size();i++){
			BackupIndexType obj = new BackupIndexType();
			obj.folderPath = f.get(i);
			obj.fromIndex = -1;
			obj.toIndex = -1;
			obj.fileCount = 0;
			obj.folderSize = 0;
			obj.type = BackupIndexType.IndexType.FOLDER;
			obj.appFolderIndex = null;
			obj.appInfo = null;
			obj.doBackup = false;
			obj.doBackupAndDelete = false;
			int opnType = CCommonData.m_database.opnTypeForSelectedFolders(f.get(i), type);
			if (opnType == -1){
				obj.doBackup = false;
				obj.doBackupAndDelete = false;
			}else{
				switch (opnType){
				case 0:
				default:
					obj.doBackup = false;
					obj.doBackupAndDelete = false;
					break;
				case 1:
					obj.doBackup = true;
					obj.doBackupAndDelete = false;
					break;
				case 2:
					obj.doBackup = true;
					obj.doBackupAndDelete = true;
					break;
				}
			}
			alIndex.add(obj);
		}	
	}
	
	/**
	 * Starts from every stored selection of the type and removes the ones the index covers: for
	 * app entries, any selection that starts with one of the app's folders; for folder entries, an
	 * exact path match. For example, selections /a/ and /w/b/, with app folder /w/ and folder
	 * entry /a/, leave nothing.
	 */
	ArrayList<String> buildEmptySettingFolders(ArrayList<BackupIndexType> alIndex, int type) 
	{		
		ArrayList<String> f = CCommonData.m_database.readAllBackupSelections(type);
		// Returns early when nothing is left to match.
		if (f.size() == 0)
			return f;
		
		for (BackupIndexType obj:alIndex){
			if (obj.type == BackupIndexType.IndexType.APP){
				if (obj.appInfo == null)
					continue;
				for (String s:obj.appInfo.folders){
					Iterator<String> it = f.iterator();
					while (it.hasNext()){
						String st = it.next();
						if (st.startsWith(s)){
							it.remove();
							if (f.size()==0) {
								return f;
							}
						}
					}
				}				
			}else if (obj.type == BackupIndexType.IndexType.FOLDER) {
				Iterator<String> it = f.iterator();
				while (it.hasNext()){
					String st = it.next();
					if (st.equals(obj.folderPath)){
						it.remove();
						if (f.size()==0) {
							return f;
						}
					}
				}
			}
		}
		
		return f;
	}
	
	/**
	 * Moves each file the database already knows, looked up by path, current size on disk and the
	 * value 2, into alBackedUp, storing its id in m_bkpID. The others stay in alSource, and the
	 * iterator lets files be removed during the walk.
	 */
	private void removeAlreadyBackedUpFiles(ArrayList<BackupOperationType> alSource, float singleStep, ArrayList<BackupOperationType> alBackedUp)
	{
		BackupOperationType o = null;
		Iterator<BackupOperationType> iterator = alSource.iterator();
		// Opened once for the whole batch and closed after the loop.
		CCommonData.m_database.batchOpenDB();
		while (iterator.hasNext()) {
			o = iterator.next();
			long sizeSource = new File(o.sourceFilePath).length();
			int id = CCommonData.m_database.getBkbIdForFile(o.sourceFilePath,sizeSource,2);
			if (id != -1) {
				o.m_bkpID = id;
				alBackedUp.add(o);
				iterator.remove();
			}
			// One step per file, moved or not, so the three calls together add 86.
			updateFeedbackProgress(singleStep);
		}
		CCommonData.m_database.batchCloseDB();
		
	}
	
	/**
	 * Scans and indexes for one run. The steps must keep this order, because each reads what the
	 * previous one wrote.
	 */
	private void prepareAllFoldersToBackup(String analysisStartDate,boolean generateLog) {
		
		LoggingThread.getLogger().LogInfo("BackupOperation.prepareAllFoldersToBackup","prepareAllFoldersToBackup Start");
		
		// Set before the cancel check, so a cancelled preparation still leaves a start time.
		m_bkpData.refreshStartTime = System.currentTimeMillis(); 
		Log.d("ATIME", "A");
		// get user settings about switches
		getSettingPreferences();
		getRemoveSettingPreferences();
		// A pending cancel is acknowledged here, and preparation ends before any list is touched.
		if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING) {
			CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
			return;
		}
		
		resetFeedbackProgress();
		
		Log.d("ATIME", "B");
		Log.d("ATIME", "C");
		
		m_bkpData.alSourceImage = CCommonData.getImagePathsNew(m_BackupFilesContext); 
		Log.d("ATIME", "D");
		updateFeedbackProgress(1);
		m_bkpData.alSourceVideo = CCommonData.getVideoPathsNew(m_BackupFilesContext);
		Log.d("ATIME", "E");
		updateFeedbackProgress(1);
		m_bkpData.alSourceAudio = CCommonData.getAudioPathsNew(m_BackupFilesContext);
		Log.d("ATIME", "F");
		updateFeedbackProgress(1);
		
		int totalFiles = 0;
		totalFiles = m_bkpData.alSourceImage.size() + m_bkpData.alSourceVideo.size() + m_bkpData.alSourceAudio.size();
		// With no files, the whole 86-point share is added at once.
		if (totalFiles == 0)
			updateFeedbackProgress(86);
		else{
			// For example, 430 files give 0.2 per file, 86 in total over the three calls.
			float singleStep = 86f/totalFiles;
			
			// Created only when files exist. With none, the lists keep their earlier value, null
			// on a first scan, and createIndex skips null lists.
			m_bkpData.alBackedUpImage = new ArrayList<BackupOperationType>(); 
			m_bkpData.alBackedUpVideo = new ArrayList<BackupOperationType>();
			m_bkpData.alBackedUpAudio = new ArrayList<BackupOperationType>();
			
			removeAlreadyBackedUpFiles(m_bkpData.alSourceImage,singleStep,m_bkpData.alBackedUpImage);
			Log.d("ATIME", "G");
			removeAlreadyBackedUpFiles(m_bkpData.alSourceVideo,singleStep,m_bkpData.alBackedUpVideo);
			Log.d("ATIME", "H");
			removeAlreadyBackedUpFiles(m_bkpData.alSourceAudio,singleStep,m_bkpData.alBackedUpAudio);
			Log.d("ATIME", "I");
		}
		
		// Needs the source and backed-up lists split above.
		m_bkpData.createAllIndex();
		updateFeedbackProgress(1);
		Log.d("ATIME", "J");
		// Placed after createAllIndex because it reads app entries, and before applyFilters so the
		// filters see any selections it inserts.
		seedDefaultSettings(false);
		applyFilters();
		updateFeedbackProgress(2);
		Log.d("ATIME", "K");
		
		// Copies backed-up figures into the index before the totals are summed.
		m_bkpData.mergeBackedUpCountSize(m_bkpData.alIndexImage, m_bkpData.alBackedUpIndexImage);
		m_bkpData.mergeBackedUpCountSize(m_bkpData.alIndexVideo, m_bkpData.alBackedUpIndexVideo);
		m_bkpData.mergeBackedUpCountSize(m_bkpData.alIndexAudio, m_bkpData.alBackedUpIndexAudio);
		m_bkpData.calculateSizeAndCount();
		updateFeedbackProgress(0.5f);
		
		// Builds the removal view in the backed-up indexes and adds empty entries for source
		// folders they lack.
		createIndexForBackedUpFilesUsingDatabase(m_bkpData.alIndexImage,m_bkpData.alBackedUpIndexImage,SETTING_DEFAULT,m_settingRemovePhotosFolder);
		createIndexForBackedUpFilesUsingDatabase(m_bkpData.alIndexVideo,m_bkpData.alBackedUpIndexVideo,SETTING_DROPOFF,m_settingRemoveVideosFolder);
		createIndexForBackedUpFilesUsingDatabase(m_bkpData.alIndexAudio,m_bkpData.alBackedUpIndexAudio,SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE,m_settingRemoveAudioFolder);
		
		Log.d("ATIME", "L");
		// Sends the summary and marks the scan completed.
		analyzeBackupFiles(analysisStartDate, generateLog, true);
		Log.d("ATIME", "M");
		updateFeedbackProgress(0.5f);
		
		LoggingThread.getLogger().LogInfo("BackupOperation.prepareAllFoldersToBackup","prepareAllFoldersToBackup End");
	}
	
	
	
	private boolean isSdCardAvailable() {
		// Any non-null list counts as available, empty or not.
		ArrayList<File> list=CFileManager.getRemovableStorageDir(m_BackupFilesContext);
		if (list != null)
			return true;
		else
			return false;
	}
	
	private String usbDrivePath() {
		ArrayList<File> list=CFileManager.getRemovableStorageDir(m_BackupFilesContext);
		// Reads the second entry; isUsbDriveAvailable is the check that the list has at least two.
		if (list != null)
			return list.get(1).getPath();
		else
			return null;
	}
	
	private boolean isUsbDriveAvailable() {
		ArrayList<File> list=CFileManager.getRemovableStorageDir(m_BackupFilesContext);
		if ((list != null)&&(list.size()>=2))
			return true;
		else
			return false;
	}
	
	private int opnTypeOfFolderItem(String path, int backupType){
		// Callers read -1 as no stored selection, and 0, 1, 2 as no backup, backup, and backup
		// with delete.
		return CCommonData.m_database.opnTypeForSelectedFolders(path, backupType);
	}
	
	public boolean opnTypeOfItemToBeDeleted(String path, int backupType){
		return CCommonData.m_database.isFolderToBeRemovedPresent(path, backupType);
	}
	
	private boolean searchFolderItemInBackupDb(String path, long fileSize, int backupStatus) {
		return CCommonData.m_database.searchBackupDb(path, fileSize, backupStatus);
	}
	
	private String getFolderPathOnly(String path) {
		// Returns the path up to and including its last '/': /a/b.jpg gives /a/. The scan stops
		// before index 0, so a path whose only '/' is the first character gives null.
		String s = null;
		if (path.contains("/")) {
			int len = path.length();
			for (int i=len-1;i>0;i--){
				if (path.charAt(i)=='/'){
					s = path.substring(0, i+1);
					break;
				}
			}
		}
		return s;
	}
	/**
	 * Sets the doBackup flag of each backed-up index entry from the removal setting, then appends
	 * an empty entry for every source folder the backed-up index lacks. For example, source /a/
	 * and /b/ against backed-up /a/ appends /b/ with 0 files.
	 */
	private void createIndexForBackedUpFilesUsingDatabase(ArrayList<BackupIndexType> alSrc, ArrayList<BackupIndexType> alInVar, int type, String setting)
	{
		// Step1 - apply settings to backup entries in alInVar itself
		for (int i=0;i<alInVar.size();i++){
			// "A" marks all and "N" none. Other values look up the removal list: the exact path
			// for folders, and a like-match on any configured folder for apps.
			if (setting.equalsIgnoreCase("A")){
				alInVar.get(i).doBackup = true;
			}
			else if (setting.equalsIgnoreCase("N")){
				alInVar.get(i).doBackup = false;
			}
			else if (alInVar.get(i).type == BackupIndexType.IndexType.FOLDER) {
				alInVar.get(i).doBackup = false;
				if (CCommonData.m_database.isFolderToBeRemovedPresent(alInVar.get(i).folderPath, type)){
					alInVar.get(i).doBackup = true;
				}
			}
			else if (alInVar.get(i).type == BackupIndexType.IndexType.APP) {
				alInVar.get(i).doBackup = false;
				if (alInVar.get(i).appInfo != null) {
					if (alInVar.get(i).appInfo.folders != null && alInVar.get(i).appInfo.folders.size() > 0) {
						for (int j = 0; j < alInVar.get(i).appInfo.folders.size(); j ++) {
							if (CCommonData.m_database.isFolderToBeRemovedPresentLike(alInVar.get(i).appInfo.folders.get(j), type)){
								alInVar.get(i).doBackup = true;
								break;
							}
						}
					}
				}
			}
		}
		// Step2 - now that settings have been applied to layer1 entries, prepare layer2 entries from src as long as no match is there in backup, and also apply settings.
		BackupIndexType obj;
		ArrayList<BackupIndexType> newIndex = new ArrayList<BackupIndexType>();
		for (int k=0;k<alSrc.size();k++){
			// App entries of the source are never carried over; only folders are.
			if (alSrc.get(k).type == BackupIndexType.IndexType.APP) {
				// never handle apps
				continue;
			}
			// first see if alSrc folder matches anyone in alInVar
			String folderFromSrc = alSrc.get(k).folderPath;
			
			boolean found = false;
			for (int t=0;t<alInVar.size();t++) {
				if (alInVar.get(t).type == BackupIndexType.IndexType.APP)
					continue;
				String folderFromInVar = alInVar.get(t).folderPath;
				if (folderFromSrc.equals(folderFromInVar)) {
					// we have found a match over here
					found = true;
					break;
				}
			}	
			if (found == true)
				continue;
			obj = new BackupIndexType();
			obj.type = alSrc.get(k).type;
			obj.folderPath = alSrc.get(k).folderPath;
			obj.fileCount = 0;
			obj.folderSize = 0;
			obj.fromIndex = -1;
			obj.toIndex = -1;
			// The new entry shares the source entry's list objects rather than copies of them.
			obj.appFolderIndex = alSrc.get(k).appFolderIndex;
			obj.appInfo = alSrc.get(k).appInfo;
			// Chosen by type; for the three calls in prepareAllFoldersToBackup it equals the
			// setting argument.
			String set = "";
			if (type == SETTING_DEFAULT) {
				set = m_settingRemovePhotosFolder;
			}
			else if (type == SETTING_DROPOFF) {
				set = m_settingRemoveVideosFolder;
			}
			else if (type == SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE) {
				set = m_settingRemoveAudioFolder;
			}
			if (set.equalsIgnoreCase("A")){
				obj.doBackup = true;
			}
			else if (set.equalsIgnoreCase("N")){
				obj.doBackup = false;
			}
			else if (alSrc.get(k).type == BackupIndexType.IndexType.FOLDER) {
				if (CCommonData.m_database.isFolderToBeRemovedPresent(alSrc.get(k).folderPath, type)){
					obj.doBackup = true;
				}
			}
			else if (alSrc.get(k).type == BackupIndexType.IndexType.APP) {
				if (alSrc.get(k).appInfo != null) {
					if (alSrc.get(k).appInfo.folders != null && alSrc.get(k).appInfo.folders.size() > 0) {
						for (int j = 0; j < alSrc.get(k).appInfo.folders.size(); j ++) {
							if (CCommonData.m_database.isFolderToBeRemovedPresentLike(alSrc.get(k).appInfo.folders.get(j), type)){
								obj.doBackup = true;
								break;
							}
						}
					}
				}
			}
			
			newIndex.add(obj);
		}
		
		// Added after the loop, so the match search above sees only the original backed-up
		// entries.
		alInVar.addAll(newIndex);	

	}
	/**
	 * Recomputes doBackup from the removal list after a switch change. Folders match by exact
	 * path. Apps match through any indexed folder or, with none indexed, through any configured
	 * folder name, using an exact lookup rather than the like-match in
	 * createIndexForBackedUpFilesUsingDatabase.
	 */
	public void updateDelayDeleteSettingsFiltersOnOffChange(ArrayList<BackupIndexType> alIndex, int backupType)
	{
		for (int i=0;i<alIndex.size();i++){
			if (alIndex.get(i).type == BackupIndexType.IndexType.FOLDER) {
				alIndex.get(i).doBackup = false;
				if (CCommonData.m_database.isFolderToBeRemovedPresent(alIndex.get(i).folderPath, backupType)){
					alIndex.get(i).doBackup = true;
				}
			}
			else if (alIndex.get(i).type == BackupIndexType.IndexType.APP) {
				alIndex.get(i).doBackup = false;
				if (alIndex.get(i).appFolderIndex != null && alIndex.get(i).appFolderIndex.size() != 0) {
					alIndex.get(i).doBackup = false;
					for (int j= 0; j < alIndex.get(i).appFolderIndex.size(); j ++) {
						if (CCommonData.m_database.isFolderToBeRemovedPresent(alIndex.get(i).appFolderIndex.get(j).folderPath, backupType)){
							alIndex.get(i).doBackup = true;
							break;
						}	
					}
				}
				else {
					if (alIndex.get(i).appInfo != null) {
						if (alIndex.get(i).appInfo.folders != null && alIndex.get(i).appInfo.folders.size() > 0) {
							for (int j = 0; j < alIndex.get(i).appInfo.folders.size(); j ++) {
								if (CCommonData.m_database.isFolderToBeRemovedPresent(alIndex.get(i).appInfo.folders.get(j), backupType)){
									alIndex.get(i).doBackup = true;
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	
	public boolean checkIfFilePresentOnHost(BackupFilesDetails bfd) {
		return isFilePresentOnHost(bfd);
	}
	
	
	/**
	 * A file counts as present when the Host folder listing has the same name (ignoring case),
	 * size and modified time. The folder is listed once and the listing reused while the same
	 * remote folder is asked for.
	 */
	private boolean isFilePresentOnHost(BackupFilesDetails bfd) {
		
		boolean isPresent = false;
		
		String remoteFileFolder = bfd.m_remoteFileFolder;
		String localFileName = bfd.m_localFileName;
		long localFileSize = bfd.m_localFileSize;
		// The Date is built from the stored milliseconds, so Date.equals compares exact times.
		Date localDateModified = new Date(bfd.m_localFileDateModified);
		
		if(!m_flagForListingOncePerFolder2.equals(remoteFileFolder)) {
			itemWithinHostFolder = getSyncListing(FileFolderLocationEnum.FFEET_FENVAFEN, remoteFileFolder, "", "");
			m_flagForListingOncePerFolder2 = remoteFileFolder;
		}
		
		if(isFilePresentWithinHostFolder(localFileName, localFileSize, localDateModified, itemWithinHostFolder)) {
			isPresent = true;
		}
		return isPresent;
	}
	
	/**
	 * Builds the three Host base folders for the layout number and saves them in preferences,
	 * where backupFileInAllCases reads them back. The device name is the custom one if set,
	 * otherwise the default name.
	 */
	private void setBasePath(CFileFolderEnvelop hostListing, int type) {
		
		SharedPreferences settings_saved = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	    boolean deviceNameSet = settings_saved.getBoolean("isCustomDeviceName", false);
	    
	    String deviceName = CCommonData.getDefaultDeviceNameForSettings(m_BackupFilesContext);
	    if(deviceNameSet)
	    {
	    	deviceName = settings_saved.getString("deviceName", deviceName);
	    }
	    
		// The logged-on Host path is learned once, from the first listing that yields it, and kept
		// in CCommonData.
		if (CCommonData.m_loggedonPathRaw == null && hostListing != null) {
			String loggedonPathRaw = CCommonData.loggedonRawPath(hostListing.m_path);
			if (loggedonPathRaw != null) {
				CCommonData.m_loggedonPathRaw = loggedonPathRaw;
			}
		}
		
		SharedPreferences settings = settings_saved;
		SharedPreferences.Editor editor = settings.edit();
		
		if (type == 1) {
			//default case
			if (CCommonData.m_versionOS >= 6 || CCommonData.m_versionOS == 0) {
				m_pathImageBase = CCommonData.m_loggedonPathRaw+"\\Pictures"+"\\"+deviceName;
				m_pathVideoBase = CCommonData.m_loggedonPathRaw+"\\Videos"+"\\"+deviceName;
				m_pathAudioBase = CCommonData.m_loggedonPathRaw+"\\Music"+"\\"+deviceName;
			}else {
				m_pathImageBase = CCommonData.m_loggedonPathRaw+"\\My Documents\\My Pictures"+"\\"+deviceName;
				m_pathVideoBase = CCommonData.m_loggedonPathRaw+"\\My Documents"+"\\"+deviceName;
				m_pathAudioBase = CCommonData.m_loggedonPathRaw+"\\My Documents\\My Music"+"\\"+deviceName;
			}
			// put values to settings for easy recall
		    editor.putString("defPhotos", m_pathImageBase);
		    editor.putString("defVideos", m_pathVideoBase);
		    editor.putString("defAudio", m_pathAudioBase);
		    editor.apply();
		}else if (type == 2) {
			//dropoff case
			String dropoffFolder = "YouLinQ\\Dropoff\\From "+CCommonData.m_AppSetting.OLQSettingsLoggedUserName+" ("+deviceName+")";
			// Drop-off layout: one folder per user name and device name under the logged-on path,
			// with Photos, Videos and Audio below it. Both version branches build the same paths.
			if (CCommonData.m_versionOS >= 6 || CCommonData.m_versionOS == 0) {
				m_pathImageBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Photos";
				m_pathVideoBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Videos";
				m_pathAudioBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Audio";
			}else {
				m_pathImageBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Photos";
				m_pathVideoBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Videos";
				m_pathAudioBase = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolder+"\\"+"Audio";
			}
		    editor.putString("dropPhotos", m_pathImageBase);
		    editor.putString("dropVideos", m_pathVideoBase);
		    editor.putString("dropAudio", m_pathAudioBase);
		    editor.apply();
		}else if (type == 4) {
			// custom case - single path for every type. resolve customLocationByUser to absolute path, use this as base
			if (m_customLocationByUser.contains("%userprofile%")) {
				// %userprofile% is replaced by the logged-on path and the result saved back, so
				// later runs read the resolved path.
				m_customLocationByUser = m_customLocationByUser.replace("%userprofile%", CCommonData.m_loggedonPathRaw);
				editor.putString("customLocationByUser", m_customLocationByUser);
				editor.apply();
			}
			m_pathImageBase = m_customLocationByUser;
			m_pathVideoBase = m_customLocationByUser;
			m_pathAudioBase = m_customLocationByUser;
			editor.putString("cusPhotos", m_pathImageBase);
		    editor.putString("cusVideos", m_pathVideoBase);
		    editor.putString("cusAudio", m_pathAudioBase);
		    editor.apply();
		}
		else if (type == 3) {
			//custom case - add pictures, videos and audio at the end of custompath given by user
			if (m_customLocationByUser.contains("%userprofile%")) {
				m_customLocationByUser = m_customLocationByUser.replace("%userprofile%", CCommonData.m_loggedonPathRaw);
				editor.putString("customLocationByUser", m_customLocationByUser);
				editor.apply();
			}
			// Type names are appended with no separator: C:\Backup\ gives C:\Backup\Pictures.
			m_pathImageBase = m_customLocationByUser+"Pictures";
			m_pathVideoBase = m_customLocationByUser+"Videos";
			m_pathAudioBase = m_customLocationByUser+"Music";
			editor.putString("cusPhotos", m_pathImageBase);
		    editor.putString("cusVideos", m_pathVideoBase);
		    editor.putString("cusAudio", m_pathAudioBase);
		    editor.apply();
		}
	
	}
	
	public void getRemoveSettingPreferences()
	{
        SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Current values serve as defaults, so a missing key keeps them.
        m_settingRemovePhotosFolder = settings.getString("settingRemovePhotosFolder", m_settingRemovePhotosFolder);
        m_settingRemoveVideosFolder = settings.getString("settingRemoveVideosFolder", m_settingRemoveVideosFolder);
        m_settingRemoveAudioFolder  = settings.getString("settingRemoveAudioFolder",  m_settingRemoveAudioFolder);
	}
	
	private void getSettingPreferences() {
        SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_settingPhotosFolder = settings.getString("settingPhotosFolder", m_settingPhotosFolder);
        m_settingVideosFolder = settings.getString("settingVideosFolder", m_settingVideosFolder);
        m_settingAudioFolder  = settings.getString("settingAudioFolder",  m_settingAudioFolder);
        
        // Read here so temporary upload names carry it; null when the key is missing.
        m_uniqueId = settings.getString("uuid", null);
	}
	
	private String getCurrentTime() {
		// 12-hour clock with an AM/PM marker, used for display and log lines.
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
		return formatter.format(new Date());
	}
	
	private String getCurrentTimeToSaveInDb() {
		// Same pattern that diffInTwoTime parses; with hh, the marker a is what tells morning from
		// afternoon.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS a");
		return formatter.format(new Date());
	}
	
	private void setPassValue() {
		SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Read, add one, store. BackupThread.run copies the old value into
		// CCommonData.m_currentBkpPass before calling this, while saveFileDetailsToDb later reads
		// the new one.
		int currentPass = getCurrentPassValue();
		currentPass++;
		editor.putInt("currentPassValue", currentPass);
		editor.apply();
	}
	
	public int getCurrentPassValue() {
		SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		return settings.getInt("currentPassValue", 0);
	} 
	
	private void saveCurrentLogFilePathWithoutRoot() {
		SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("currentLogFilePathBkp", CCommonData.m_currentLogFilePathBkp);
		editor.apply();
	}
	
	private boolean isTimeOutCompleted() {
		// True means a new scan is needed: no completed scan is on record, or more than 300000 ms
		// (five minutes) have passed since it ended. Math.abs also treats a clock set back by over
		// five minutes as expired. A scan that ended 4 minutes ago is reused.
		boolean timeout = false;
		if (m_bkpData.refreshEndTime == 0 || m_bkpData.refreshStartTime == 0 || m_bkpData.refreshType == Status.REFRESH_STATE_NONE) {
			return true;
		}
		long refreshTime = Math.abs(System.currentTimeMillis() - m_bkpData.refreshEndTime);
		if(refreshTime > 300000L){
			timeout = true;
		}
		return timeout;
	}
	
	// Returns the parent of a backslash separated path; a drive root such as "C:\" is kept.
	private String getReducedPath(String path_str) {
		if (path_str == null)
			return null;
		// Traces: C:\A\B gives C:\A. C:\A gives C:\, because the drive-root branch keeps the
		// backslash through flag = i+1. C:\ is returned as it is, and a path without backslashes
		// comes back unchanged.
		char[] arr = path_str.toCharArray();
		int flag = -1;
		boolean reduce = false;
		boolean flagForSdcard = false;
		for (int i=arr.length-1;i>=0;i--) {
			if (arr.length == 3 && arr[i] == '\\' && arr[i-1] == ':') {
				return path_str;
			}
			if (arr[i] == '\\') {
				if (flag == -1)
					flag = i;
				if (arr[i-1] != ':') {
					reduce = true;
					break;
				}
				flag = i+1;
				flagForSdcard = true;
			}
		}
		if (reduce || flagForSdcard)
			return path_str.substring(0, flag);
		return path_str;
	}
	
	/**
	 * Returns the Host listing of getPath, creating any missing levels first. A listing with no
	 * items and empty m_path and m_parent is read as "folder absent". Anything else, including
	 * null from a failed request, is returned at once.
	 */
	private CFileFolderEnvelop ensureFolderPresence(String getPath) {
		
		// Getting list of folders not present remotely
		ArrayList<String> folderListNotPresentRemotely = new ArrayList<String>();
	
		// 1st check if this folder is already present remotely, if yes, then immediately return back
		CFileFolderEnvelop initialHostListing = getSyncListing(FileFolderLocationEnum.FFEET_FENVAFEN, getPath, "", "");
		if (initialHostListing != null && initialHostListing.m_fs != null && initialHostListing.m_fs.size()==0 && initialHostListing.m_path.equals("") && initialHostListing.m_parent.equals("")){
			 folderListNotPresentRemotely.add(getPath);
		}else{
			return initialHostListing;
		}
		
		// Climbs with getReducedPath, collecting each absent level, until a level lists as present
		// or a request fails.
		String levelUp = getReducedPath(getPath);
		
		while (true){
			if (initialHostListing != null && initialHostListing.m_fs.size()==0 && initialHostListing.m_path.equals("") && initialHostListing.m_parent.equals("")) {
				initialHostListing = getSyncListing(FileFolderLocationEnum.FFEET_FENVAFEN, levelUp, "", "");
				if (initialHostListing != null && initialHostListing.m_fs != null && initialHostListing.m_fs.size()==0 && initialHostListing.m_path.equals("") && initialHostListing.m_parent.equals("")){
					folderListNotPresentRemotely.add(levelUp);
				}
			}else{
				break;
			}
			levelUp = getReducedPath(levelUp);
		}
		
		// now create all the folder paths not existing remotely
		if (folderListNotPresentRemotely.size()>0){			
			int i = 0;
			// Reversed so parents are created before children. For ...\Phone\Internal Storage\DCIM
			// with ...\Phone missing, Phone is created first, then Internal Storage, then DCIM.
			Collections.reverse(folderListNotPresentRemotely);
			while (i < folderListNotPresentRemotely.size())
			{
				// Each level is created as its last name inside its parent.
				String filePath = getReducedPath(folderListNotPresentRemotely.get(i));
				String folderName = getOnlyLastFolderNameFromGivenPath(folderListNotPresentRemotely.get(i));
						
				if (filePath != null && folderName != null) {
					boolean created = isCreated(FileFolderLocationEnum.FFEET_FENVAFEN, filePath, folderName);
					
					// The first failure ends creation. A too-long path returns null; any other
					// failure still re-lists getPath below.
					if (created == false){
						switch(m_OperationStatusMessage) {
							case 339: // path too long
									return null;
							default:
							break;
						}
						break;
					}
				}
				i++;
			}
		}
		
		// reread initialHostLising from top level now that all folders have been created.
		initialHostListing = getSyncListing(FileFolderLocationEnum.FFEET_FENVAFEN, getPath, "", "");
		return initialHostListing;
		
	}
	
	/**
	 * Returns false only when the backup must stop: the cancel flag is seen before or after the
	 * copy, or disk space is below the stop level. Every per-file failure inside backupCopyLogic
	 * still returns true, so the loop moves on.
	 */
	private boolean backupSingleFile(int backupType, String destinationFolder, File file, int totalNumber, String fileFolder, String fileName, 
			String fileFolderName, boolean deleteAfterBackup, CFileFolderEnvelop currentBackupFolderListOnHost){ 
		
		if(((CFileManager)(CCommonData.m_FileManager)).getCancelParamValue() == true) {
			LoggingThread.getLogger().LogInfo("BackupOperation.backupSingleFile", " Upload Break in BackupOperation:- at beginning of backupCopyLogic()");
			
			// Closes the open folder summary in the log before stopping.
			if (m_backedUpCountForCurrentFolder > 0) {
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "\r\nItems Copied:"+STR_SEPARATOR+m_backedUpCountForCurrentFolder+STR_3_SEPARATOR+"Size Copied:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_backedUpSizeForCurrentFolder)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
				m_backedUpCountForCurrentFolder = 0;
				m_backedUpSizeForCurrentFolder = 0;
			}
			return false;
		}
		
		// Without a Host listing no space check is made, and backupCopyLogic records the file as
		// failed.
		if (currentBackupFolderListOnHost == null) 
			backupCopyLogic(fileName, fileFolder, fileFolderName, destinationFolder, file, totalNumber, backupType,deleteAfterBackup, currentBackupFolderListOnHost);
		else {
			// If the disk request fails, the file is copied without a space check.
			if (!isFreeSpaceFound(destinationFolder)) {
				backupCopyLogic(fileName, fileFolder, fileFolderName, destinationFolder, file, totalNumber, backupType,deleteAfterBackup, currentBackupFolderListOnHost);	
			}else {
				if (m_diskSpaceInfo != null) {
					// A reply of "0" copies nothing; the method goes on to its final cancel check.
					if(m_diskSpaceInfo.equalsIgnoreCase("0")) {
						
					}else {
						// The reply format is free/total. Free 50 GB, total 500 GB and a 1 GB file
						// give (49*100)/500 = 9 percent after integer division.
						String[] order = m_diskSpaceInfo.split("/");
						if(order != null && order.length > 0) {
							long freespace = Long.parseLong(order[0]);
							long totalspace = Long.parseLong(order[1]);
							long remainingFreeSpace = freespace - file.length();
							long remainingPercentFreeSpace = (remainingFreeSpace*100)/totalspace;
							SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
							// Levels in percent from preferences, with CCommonData defaults.
							int STOP_LEVEL = settings.getInt("STOP_BACKUP_LEVEL", CCommonData.STOP_BACKUP_LIMIT);
							int WARNING_LEVEL = settings.getInt("WARNING_BACKUP_LEVEL", CCommonData.WARNING_BACKUP_LIMIT);
							// Below the stop level: message 2, and the whole backup stops. Exactly
							// at the stop level: message 0 and no copy, and the method goes on to
							// its final cancel check. Up to the warning level: message 1 and a
							// wait for the next notify unless "userChoice" is set, then the copy
							// runs. Above the warning level, the copy runs directly.
							if (remainingPercentFreeSpace < STOP_LEVEL ) {
								CCommonData.m_CInterface.backupDiskSpaceMessage(2);
								LoggingThread.getLogger().LogInfo("BackupOperation.backupSingleFile","File: " +fileName+" with Size: " + file.length() +" --uploaded failed due to low space");
								return false;
							}else if (remainingPercentFreeSpace <= STOP_LEVEL) {
								CCommonData.m_CInterface.backupDiskSpaceMessage(0);
							}else if ( (STOP_LEVEL < remainingPercentFreeSpace) && (remainingPercentFreeSpace <= WARNING_LEVEL) ) {
								if (!settings.getBoolean("userChoice", false)) {
									CCommonData.m_CInterface.backupDiskSpaceMessage(1);
									WaitForStatus();
								}
								backupCopyLogic(fileName, fileFolder, fileFolderName, destinationFolder, file, totalNumber, backupType,deleteAfterBackup, currentBackupFolderListOnHost);
							}else if (remainingPercentFreeSpace > WARNING_LEVEL) {
								backupCopyLogic(fileName, fileFolder, fileFolderName, destinationFolder, file, totalNumber, backupType,
										deleteAfterBackup, currentBackupFolderListOnHost);
							}
						}
					}
				}	
			}
		}
		
		// Checked again because the cancel flag can be set while the copy runs.
		if(((CFileManager)(CCommonData.m_FileManager)).getCancelParamValue() == true) {
			LoggingThread.getLogger().LogInfo("BackupOperation.backupSingleFile", " Upload Break in BackupOperation:- at end of backupCopyLogic()");
			
			if (m_backedUpCountForCurrentFolder > 0) {
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "\r\nItems Copied:"+STR_SEPARATOR+m_backedUpCountForCurrentFolder+STR_3_SEPARATOR+"Size Copied:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_backedUpSizeForCurrentFolder)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
				m_backedUpCountForCurrentFolder = 0;
				m_backedUpSizeForCurrentFolder = 0;
			}
			return false;
		}
		return true;
	}
	
	public void resetBackupType()
	{
		m_bkpData.backupType = 0;
	}
	
	/**
	 * Replaces only the low byte: backupType 0x300 with type 1 gives 0x301, keeping the touched
	 * bits.
	 */
	public void setBackupType(int bkpType)
	{
		m_bkpData.backupType = m_bkpData.backupType & ~0x0FF; //clear only one byte(backupType on 0th byte) and preserve the remaining bits
		m_bkpData.backupType = m_bkpData.backupType | (bkpType & 0x0FF);
		Log.d("BIT", "setBackupType() =  " + m_bkpData.backupType);
	}
	
	/**
	 * Masks off the touched bits.
	 */
	public int getBackupType()
	{
		return (m_bkpData.backupType & 0x0FF);
	}
	
	/**
	 * Set by backupSingleFileWrapper for every photo handled; nothing in a run clears it.
	 */
	public void setImageTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType | (0x100);
		Log.d("BIT", "setImageTouch() =  " + m_bkpData.backupType);
	}
	
	public void resetImageTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType & ~(0x100);
		Log.d("BIT", "resetImageTouch() =  " + m_bkpData.backupType);
	}
	
	public boolean isImageTouched()
	{
		if ((m_bkpData.backupType & (0x100)) == 0)
			return false;  //untouched
		else
			return true;   //touched
	}
	
	public void setVideoTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType | (0x200);
		Log.d("BIT", "setVideoTouch() =  " + m_bkpData.backupType);
	}
	
	public void resetVideoTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType & ~(0x200);
	}
	
	public boolean isVideoTouched()
	{
		if ((m_bkpData.backupType & (0x200)) == 0)
			return false;  //untouched
		else
			return true;   //touched
	}
	
	public void setAudioTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType | (0x400);
		Log.d("BIT", "setAudioTouch() =  " + m_bkpData.backupType);
	}
	
	public void resetAudioTouch()
	{
		m_bkpData.backupType = m_bkpData.backupType & ~(0x400);
	}
	
	public boolean isAudioTouched()
	{
		if ((m_bkpData.backupType & (0x400)) == 0)
			return false;  //untouched
		else
			return true;   //touched
	}
	

	/**
	 * On entering a new local folder, or a new type in the same folder, it closes the previous
	 * folder's log summary, writes a header, works out the Host folder, creates it if needed and
	 * caches its listing. Later files of the same type and folder reuse both. For files of an app,
	 * the header shows the app entry's path and totals.
	 */
	boolean backupSingleFileWrapper(BackupOperationType sub, boolean deleteAfterBackup, int backupType, BackupIndexType bit) {
		
		// For /storage/emulated/0/DCIM/a.jpg these give the folder /storage/emulated/0/DCIM, the
		// name a.jpg and the folder name DCIM.
		String fileFolder = getPathWithoutFileName(sub.sourceFilePath);
		String fileName = getOnlyFileName(sub.sourceFilePath);
		String fileFolderName = this.getOnlyFolderName(sub.sourceFilePath);
		
		File file = new File(sub.sourceFilePath);
		String str = null;
		if(backupType == 1) {
			str = "Photos";
		}else if(backupType == 2) {
			str = "Videos";
		}else if(backupType == 3) { 
			str = "Audio";	
		}
	    
	    // The key is the type number plus the folder, for example 1/storage/emulated/0/DCIM, so
	    // photos and videos of one folder each get their own Host folder and header.
	    if(m_flagForListingOncePerFolder1.equalsIgnoreCase(backupType + fileFolder) == false) {
	    	// After ResetBackupVariables the field holds the same "" literal, so this reference
	    	// test skips the summary only before the first folder of a run.
	    	if((m_flagForListingOncePerFolder1 != "") && (m_backedUpCountForCurrentFolder > 0)) {
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "\r\nItems Copied:"+STR_SEPARATOR+m_backedUpCountForCurrentFolder+STR_3_SEPARATOR+"Size Copied:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_backedUpSizeForCurrentFolder)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
				m_backedUpCountForCurrentFolder = 0;
				m_backedUpSizeForCurrentFolder = 0;
			}
	    	CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, str+":"+STR_SEPARATOR+"Folder:"+STR_SEPARATOR+bit.folderPath+STR_3_SEPARATOR+"Total items:"+STR_SEPARATOR+bit.fileCount+STR_3_SEPARATOR+"Total Size:"+STR_SEPARATOR+CCommonData.formattedSizeString(bit.folderSize)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
	    	CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, STR_SEPARATOR+"Item"+STR_SEPARATOR+"Size"+STR_SEPARATOR+"Status", CCommonData.BKP_LOG_FILE_PATH);
			// Base paths were set by backupFileInAllCases before its loop.
			String destinationFolder = getHostPathBasedOnSettings(fileFolder, backupType);
			m_destinationFolder = destinationFolder;
			// Listed once per folder and not refreshed after uploads, so later files of this
			// folder are checked against the Host folder as it was at that point.
			CFileFolderEnvelop envy = ensureFolderPresence(destinationFolder);
			m_CurrentBackupFolderOnHostListingEnvelop = envy;
	    	m_flagForListingOncePerFolder1 = backupType + fileFolder;
		}
		
		// Planned count for the type, passed on to the interface messages.
		int totalCount = 0;
		if (backupType == 1) {
			totalCount = m_bkpData.fileCountToBackupImage;
			setBackupType(1);
			setImageTouch();
		}else if (backupType == 2) {
			totalCount = m_bkpData.fileCountToBackupVideo;
			setBackupType(2);
			setVideoTouch();
		}else if (backupType == 3) {
			totalCount = m_bkpData.fileCountToBackupAudio;
			setBackupType(3);
			setAudioTouch();
		}
		boolean status = this.backupSingleFile(backupType, m_destinationFolder, file, totalCount, fileFolder, fileName, fileFolderName, deleteAfterBackup, m_CurrentBackupFolderOnHostListingEnvelop);
		return status;
		
	}
	
	/**
	 * Sets the base paths, logs the three destinations, then walks photos, videos and audio in
	 * turn. For each entry marked doBackup, files fromIndex..toIndex of that type's source list go
	 * through backupSingleFileWrapper; app entries do this for each of their sub-folders.
	 */
	private void backupFileInAllCases(CFileFolderEnvelop hostListing) {
		// First thing set base path according to settings
		setBasePathUsingSettings(hostListing);
		SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		String destinationFolderPhotos = null;
		String destinationFolderVideos = null;
		String destinationFolderAudio = null;
		// Read back from the keys setBasePath has just written, with the fields as defaults.
		if (m_locationOnHost.equalsIgnoreCase(DEFAULT)) {
			destinationFolderPhotos = settings.getString("defPhotos", m_pathImageBase);
			destinationFolderVideos = settings.getString("defVideos", m_pathVideoBase);
			destinationFolderAudio = settings.getString("defAudio", m_pathAudioBase);
		}else if (m_locationOnHost.equalsIgnoreCase(DROPOFF)) {
			destinationFolderPhotos = settings.getString("dropPhotos", m_pathImageBase);
			destinationFolderVideos = settings.getString("dropVideos", m_pathVideoBase);
			destinationFolderAudio = settings.getString("dropAudio", m_pathAudioBase);
		}else if (m_locationOnHost.equalsIgnoreCase(CUSTOM)) {
			destinationFolderPhotos = settings.getString("cusPhotos", m_pathImageBase);
			destinationFolderVideos = settings.getString("cusVideos", m_pathVideoBase);
			destinationFolderAudio = settings.getString("cusAudio", m_pathAudioBase);
		}
		
		CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Destination Folders:", CCommonData.BKP_LOG_FILE_PATH);
		CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Photos:"+STR_SEPARATOR+destinationFolderPhotos, CCommonData.BKP_LOG_FILE_PATH);
		CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Videos:"+STR_SEPARATOR+destinationFolderVideos, CCommonData.BKP_LOG_FILE_PATH);
		CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Audio:"+STR_SEPARATOR+destinationFolderAudio+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
		
		// A failed listing of the logged-on folder ends the copy phase after the destination
		// lines.
		if (hostListing == null) {
			return;
		}
		
		int j,backupType,m;
		boolean deleteAfterBackup;
		boolean isStopProgress = false;
		ArrayList<BackupOperationType> alSource = null;
		ArrayList<BackupIndexType> alIndexVariable = null;
		for (m=0;m<3;m++){
			if (m == 0){
				backupType = 1;
				alSource = m_bkpData.alSourceImage;
				alIndexVariable = m_bkpData.alIndexImage;
			}else if (m== 1){
				backupType = 2;
				alSource = m_bkpData.alSourceVideo;
				alIndexVariable = m_bkpData.alIndexVideo;
			}else if (m== 2){
				backupType = 3;
				alSource = m_bkpData.alSourceAudio;
				alIndexVariable = m_bkpData.alIndexAudio;
			}else{
				backupType = 0;
				alSource = null;
			}
			// Indexes into alSource are valid only while it is the list these entries were built
			// from in the same preparation.
			for (BackupIndexType bit:alIndexVariable){
				if (bit.type == BackupIndexType.IndexType.APP) {
					if (bit.doBackup == false)
						continue;
					// The app's own flag decides deletion for all its sub-folders.
					deleteAfterBackup = bit.doBackupAndDelete;
					if (bit.appFolderIndex == null) {
						continue;
					}
					else {
						for (BackupIndexType bitSub:bit.appFolderIndex){
							for (j=bitSub.fromIndex;j<=bitSub.toIndex;j++) {
								// Only empty entries have -1, and then from and to are both -1, so
								// this skips their single pass.
								if (j == -1)
									continue;
								boolean isStatus = backupSingleFileWrapper(alSource.get(j), deleteAfterBackup, backupType, bit);
								// False means stop the whole backup: every loop is left and no
								// interface refresh is sent.
								if(isStatus == false) {
									isStopProgress = true;	  
									break;
								}
								// Counted whenever true comes back, which includes files skipped
								// or failed inside backupCopyLogic. The entry's remaining count
								// and size fall, and its backed-up figures rise.
								bit.backedUpFileCount++;
								bit.backedUpFolderSize += alSource.get(j).sourceFileSize;
								CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup--;
								bit.fileCount--;
								bit.folderSize -= alSource.get(j).sourceFileSize;
							}
							if(isStopProgress)
								break;
						}
					}
					if(isStopProgress)
						break;
				}else if (bit.type == BackupIndexType.IndexType.FOLDER) {
					if (bit.doBackup) {
						deleteAfterBackup = bit.doBackupAndDelete;
						for (j=bit.fromIndex;j<=bit.toIndex;j++) {
							if (j == -1)  // only copy the parent folder
								continue;
							boolean isStatus = backupSingleFileWrapper(alSource.get(j), deleteAfterBackup, backupType, bit);
							if(isStatus == false) {
								isStopProgress = true;	
									break;
							}
							bit.backedUpFileCount++;
							bit.backedUpFolderSize += alSource.get(j).sourceFileSize;
							CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup--;
							bit.fileCount--;
							bit.folderSize -= alSource.get(j).sourceFileSize;
						}
					}
				}
				if(isStopProgress)
					break;
				
			}
			if(isStopProgress)
				return;
			
			// Interface refresh after each type finishes.
			CCommonData.m_CInterface.refreshBackupStatUI();
			
		}
	}
	
	/**
	 * Returns the last part after a backslash: C:\A\B gives B. C:\ gives C:, since split drops the
	 * trailing empty part. No backslash gives null.
	 */
	private String getOnlyLastFolderNameFromGivenPath(String filePath) {
		
		String folderName = null;
		if(filePath.contains("\\")) {
			String arr[] = filePath.split(Pattern.quote("\\"));
			int count = arr.length;
			folderName = arr[count-1];	
		}
		return folderName;
	}
	
	/*This Method gets the folder path of a filePath passed on*/
	private String getPathWithoutFileName(String filePath) {
		// Needs both '/' and '.' in the path, otherwise null. It returns the text before the last
		// '/': /a/b.jpg gives /a.
		String shortenedPath = null;
		if (filePath.contains("/")&&filePath!=null && filePath.contains(".")) {
			char[] arr =filePath.toCharArray();
			for (int i=arr.length-1;i>=0;i--) {
				if (arr[i] == '/') {
					shortenedPath = filePath.substring(0, i);
					break;
				}
			}
		}
		return shortenedPath;
	}
	
	/*This Method reads out the file name on the filePath passed on*/
	private String getOnlyFileName(String filePath) {
		
		// Text after the last '/'; a path without '/' is returned whole.
		String fileName = null;
		String arr[] = filePath.split(Pattern.quote("/"));
		int count = arr.length;
		fileName = arr[count-1];
		return fileName;
	}

	private String getOnlyFolderName(String filePath) {
		
		// Text between the last two '/': /a/b.jpg gives a.
		String fileName = null;
		String arr[] = filePath.split(Pattern.quote("/"));
		int count = arr.length;
		fileName = arr[count-2];
		return fileName;
	}
	
	private void setBasePathUsingSettings(CFileFolderEnvelop hostListing) {
		
		// Any other location value leaves the base paths as they were.
		if (m_locationOnHost.equalsIgnoreCase(DEFAULT)) {
			setBasePath(hostListing, SETTING_DEFAULT);
		}else if (m_locationOnHost.equalsIgnoreCase(DROPOFF)) {
			setBasePath(hostListing, SETTING_DROPOFF);
		}else if (m_locationOnHost.equalsIgnoreCase(CUSTOM)) {
			if (m_separateFolders)
				setBasePath(hostListing, SETTING_CUSTOM_SEPARATE_FOLDERS_TRUE);
			else
				setBasePath(hostListing, SETTING_CUSTOM_SEPARATE_FOLDERS_FALSE);
		}
	}
	
	/**
	 * The device storage root is replaced by "Internal Storage" and slashes become backslashes.
	 * Base C:\U\Pictures\Phone with folder /storage/emulated/0/DCIM, where that is the root, gives
	 * C:\U\Pictures\Phone\Internal Storage\DCIM. A folder elsewhere (a removable SD card) keeps
	 * its whole path under "External Storage": /storage/1234-5678/DCIM gives
	 * C:\U\Pictures\Phone\External Storage\storage\1234-5678\DCIM.
	 */
	private String getHostPathBasedOnSettings(String fileFolder, int 
			backupType) {
		
		String destinationFolder = null;
		String restOfFolder = null;
		// Device storage root from the platform; contains (not startsWith) decides whether the
		// folder lies under it.
		String externalSdcardPath = Environment.getExternalStorageDirectory().toString();	
		((CFileManager)(CCommonData.m_FileManager)).getRootPathOfExternalSDCard(m_BackupFilesContext);
		if (externalSdcardPath != null && fileFolder.contains(externalSdcardPath)) {
			restOfFolder = fileFolder.replace(externalSdcardPath, INTERNAL);
		} else {
			restOfFolder = CFileManager.EXTERNAL_STORAGE + fileFolder;
		}
		if (backupType == 1)
			destinationFolder = m_pathImageBase+"\\"+restOfFolder;
		else if (backupType == 2)
			destinationFolder = m_pathVideoBase+"\\"+restOfFolder;
		else if (backupType == 3)
			destinationFolder = m_pathAudioBase+"\\"+restOfFolder;
		// Done after joining, so the slashes of the local part become backslashes too.
		destinationFolder = destinationFolder.replace("/", "\\");
		return destinationFolder;
		
	}
	
	private boolean isFilePresentWithinHostFolder(String localFileName, long localFileSize, Date localFileDateModified, CFileFolderEnvelop hostListing) {
	
		String guestName;
		long guestSize;
		Date guestDateModified;
		// A match needs name (ignoring case), size and modified time all equal; a null listing
		// means absent.
		if (hostListing != null && hostListing.m_fs != null) {
			for (int i=0;i<hostListing.m_fs.size();i++) {
				guestName = hostListing.m_fs.get(i).m_name;
				guestSize = hostListing.m_fs.get(i).m_Size;
				guestDateModified = hostListing.m_fs.get(i).m_date;
				
				if (localFileName.equalsIgnoreCase(guestName) && localFileSize == guestSize && localFileDateModified.equals(guestDateModified)) {	
					return true;
				}else if (localFileDateModified.equals(guestDateModified)== false) {
					Log.d("DD", " date modified of host and guest for same file mismatching");
				}
				
			}
			Log.d("DD", " File is not present within host Folder");
		}
		return false;
	}

	/**
	 * Name-only test, ignoring case.
	 */
	private boolean isFileNamePresentWithinHostFolder(String localFileName, CFileFolderEnvelop hostListing) {
		
		String guestName;
		if (hostListing != null && hostListing.m_fs != null) {
			for (int i=0;i<hostListing.m_fs.size();i++) {
				guestName = hostListing.m_fs.get(i).m_name;
				if (localFileName.equalsIgnoreCase(guestName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Position of the first case-insensitive name match, or -1.
	 */
	private int indexOfFoundFileWithinHostFolder(String localFileName, CFileFolderEnvelop hostListing) {
		
		String guestName;
		if (hostListing != null && hostListing.m_fs != null) {
			for (int i=0;i<hostListing.m_fs.size();i++) {
				guestName = hostListing.m_fs.get(i).m_name;
				if (localFileName.equalsIgnoreCase(guestName)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Tries name(1).ext, name(2).ext and so on until no listed name matches: with a.jpg and
	 * a(1).jpg present, a.jpg becomes a(2).jpg. Only the cached listing is consulted.
	 */
	private String generateNewName(CFileFolderEnvelop hostListing, String fileName, String destFolder) {
		Integer seuqence;
		String createdName = null;
		//generate new name from the original name followed by sequence number
		String fileNameWithoutExtn = FileNameWithoutExtn(fileName);
		String fileExtn = FileExtn(fileName);
		seuqence = 1;
		createdName = fileNameWithoutExtn+"("+seuqence.toString()+")."+fileExtn;
		
		//check if the new name is already present within guests files and if present then change seuence
		if (isFileNamePresentWithinHostFolder(createdName, hostListing)){
			do{
				seuqence++;
				fileNameWithoutExtn = FileNameWithoutExtn(fileName);
				fileExtn = FileExtn(fileName);
				createdName = fileNameWithoutExtn+"("+seuqence.toString()+")."+fileExtn;
			}while(isFileNamePresentWithinHostFolder(createdName, hostListing));
		}
		
		return createdName;
	}
	
	private String FileNameWithoutExtn(String fileFullName) {
		
		// Returns the text before the last dot: a.b.jpg gives a.b. A name without a dot is
		// returned whole.
		String fileNameWithoutExtn = fileFullName;
		int i = 0;
		if(fileFullName != null && fileFullName.contains(".")) {
			fileNameWithoutExtn = null;
			char[] arr = fileFullName.toCharArray();
			for (i=arr.length-1;i>=0;i--) {
				if (arr[i] == '.') {
					fileNameWithoutExtn = fileFullName.substring(0, i);
					break;
				}
			}
		}
		return fileNameWithoutExtn;
	}
	
	private String FileExtn(String fileFullName) {
		// Returns the last part after a dot: a.b.jpg gives jpg. No dot gives null.
		String extn = null;
		if (fileFullName.contains(".")) {
			String arr[] = fileFullName.split("[.]");
			int count = arr.length;
			extn = arr[count-1];
		}
		return extn;
	}
	
	private long diffInTwoTime(String startTime, String endTime) {
		long timeSpan = 0;
		Date startTimeDate = null;
		Date endTimeDate = null;
		// Same pattern as getCurrentTimeToSaveInDb. A side that fails to parse counts as 0, so a
		// bad start time gives the end time in milliseconds since the epoch.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS a");
		try {
			startTimeDate = formatter.parse(startTime);
			endTimeDate = formatter.parse(endTime);
		}catch(Exception e) { 
			e.printStackTrace();
		}
		long startTimeSpan = (startTimeDate != null) ? startTimeDate.getTime() : 0;
		long endTimeSpan = (endTimeDate != null) ? endTimeDate.getTime() : 0;
		timeSpan = endTimeSpan - startTimeSpan;
		return timeSpan;
	}
	
	
	/**
	 * Called with a reply code from the connection side; the code is stored first so the thread
	 * woken in WaitForStatus reads it. Most codes notify. 25 also sets the skip flag, 331 and 32
	 * only cancel without notify, and 41 and 46 store the reply text from path before notifying.
	 * Codes not listed, success codes included, reach the default notify.
	 */
	public synchronized void ProcessStatusBackup(int operation_status, String path) {
	      m_OperationStatusMessage = operation_status;
	      switch (operation_status) {
	          case 17:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_LISTING");
	          	notify();
	          	break;
	          	
	          case 39:
		           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UPLOAD_FAILED_DUE_TO_EXCEPTION");
		          	notify();
		          	break;
	          
	          case 28:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_FILE_NOT_FOUND_TO_UPLOAD");
	          	notify();
	          	break;
	          	
	          case 5:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UNABLE_TO_DELETE");
	          	notify();
	          	break;
	          	
	          	
	          case 4:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "Error in folder creation is:  OLQ_STATUS_UNABLE_TO_CREATE");
	          	notify();
	          	break;
	          
	          case 6:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UNABLE_TO_RENAME");
	          	notify();
	          	break;
	          	
	          case 21:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UNABLE_TO_TOUCH");
	          	notify();
	          	break;
	          	
	          case 20:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UNABLE_TO_RENAME_AND_TOUCH");
	          	notify();
	          	break;
	          	
	          case 35:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_CREATION");
	          	notify();
	          	break;
	          	
	          case 36:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_RENAME");
	          	notify();
	          	break;
	          	
	          case 23:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_TOUCH");
	          	notify();
	          	break;
	          	
	          case 22:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_RENAME_AND_TOUCH");
	          	notify();
	          	break;
	          
	          case 37:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_OTHER_ERROR_IN_DELETION");
	          	notify();
	          	break;
	          	
	          case 25:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_ACCESS_ERROR");
	           	skipUploadOperation();
	          	notify();
	          	break;
	          	
	          case 31:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_TRANSFER_ERROR");
	          	notify();
	          	break;
	          
	          case 44:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_FILE_NOT_EXIST_ERROR");
	          	notify();
	          	break;
	          	
	          	
	          case 24:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_TRANSFER_CANCEL_ERROR");
	          	notify();
	          	break;
	          
	          case 45:
	           	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_KEEP_ALIVE_ERROR");
	          	notify();
	          	break;
	          	
	          case 331:
	          	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_NETWORK_ERROR");
	          	// No notify here, so a request waiting in WaitForStatus stays blocked until a
	          	// later notify.
	          	cancelBackupOperation();
	          	break;
	          	
	          case 32:
	          	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_UPLOAD_CANCELLED_BY_USER");
	          	cancelBackupOperation();
	          	break;
	          	
	          	
	          case 41:
		          	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_HCODE_RECIEVD");
		          	// Kept for isHashCodeRcvd and deleteLocalFileNow, which split it on ':'.
		          	m_fileAttributeToGetHashCode = path;
		          	notify();
		          	break;
		          	
	          case 46:
		          	LoggingThread.getLogger().LogInfo("BackupOperation.ProcessStatusBackup", "BackupOperation: Error in folder creation is:  OLQ_STATUS_DISK_INFO_RECIEVD");
		          	m_diskSpaceInfo = path;
		          	notify();
		          	break;
		          	
	          // "0" closes the operation without notify, "1" and "2" notify, and any other value
	          // does nothing.
	          case 47: // network status notification
		          	if(path.equalsIgnoreCase("0")) {
		          		CCommonData.m_CInterface.closeBackupOperation();
		          	}else if(path.equalsIgnoreCase("1")) {
		          		notify();
		          	}else if(path.equalsIgnoreCase("2")) {
		          		notify();
		          	}
		          	break;
		          	
	         default:
	        	notify();
	        	break;
	         
	      }
}
	
	public synchronized void backupGetFolderListingUI(CFileFolderEnvelop envelop) {
		// Status 0 marks the listing as a success for getSyncListing.
		m_envelop = envelop;
		m_OperationStatusMessage = 0;
		notify();
	}

	
	
	/**
	 * Handles one file and always ends with a log row and a database record. copyStatus 2 marks a
	 * skip, a zero-length file or a kept upload; 3 marks an upload whose local copy was deleted; 1
	 * marks a failure. The run totals rise on every path, and the failed totals rise too for each
	 * failure.
	 */
	private void backupCopyLogic(String fileName, String fileFolder, String fileFolderName, String destinationFolder, File file, int totalCount, int backupType, boolean deleteAfterBackup, CFileFolderEnvelop currentBackupFolderListOnHost) {
		
		String fileCopyStartTime = null;
		String fileCopyEndTime = null;
		String backedUpFile = "";
		String remoteTempFileName = "";
		String remoteFileName = fileName;
		String calculatedMd5FileHash = null;
		
		boolean fileTouchedSuccessfully = false;
		int copyStatus = 0;
		String copyStatusDetail = null;
		boolean isFilePresentOnHostAndRemoved = false;
		boolean isLocalHashMissing = false;
		boolean isDirectory = false;
		// Both a cached Host listing and room for the final name are required; otherwise the last
		// else branch records a max-path failure.
		if (currentBackupFolderListOnHost != null && destinationFolder.length()+fileName.length()+1 <= MAX_PATH_WINDOWS) {
				
				// Zero-length files are not uploaded; they are counted as skipped and as failed.
				if (file.length() > 0) {
					
					LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" with Size: " + file.length() +" --is going to be backed up at Host at "+ destinationFolder);
					String currentTime = getCurrentTimeToSaveInDb();
					backedUpFile = fileFolder+"/"+fileName;
					
					CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_COMPUTING_CHECKSUM_MSG));
					// A null hash, from an unreadable file or a directory, turns the file into a
					// skip counted as failed.
					calculatedMd5FileHash = fileToMD5(backedUpFile);
					if (calculatedMd5FileHash ==null) {
						// without a local hash the file is skipped and counted as failed
						isDirectory = file.isDirectory();
						LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" --is having localHashcode= null ");
						isFilePresentOnHostAndRemoved = true;
						isLocalHashMissing = true;
					}
					
					// When the same name exists on the Host, an equal size leads to a Host hash
					// request. Equal hashes mean the file is already there and is skipped;
					// different hashes or sizes pick a new name. If the Host hash cannot be
					// fetched, the original name stays.
					if (isFileNamePresentWithinHostFolder(fileName, currentBackupFolderListOnHost)) {
						int indexPos = indexOfFoundFileWithinHostFolder(fileName, currentBackupFolderListOnHost);
						if (indexPos != -1){
							// check if size matches
							if (file.length() == currentBackupFolderListOnHost.m_fs.get(indexPos).m_Size) {
								// check if hashcode matches
								String onHostFileName = destinationFolder + "\\" + fileName;
								CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_COMPUTING_HOST_CHECKSUM_MSG));
								String hostHashCodeOfSameFile = null;
								if (isHashCodeRcvd(onHostFileName)) {
									CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_HOST_CHECKSUM_RECEIVED_MSG));
									// The reply is id:hash; the second field is the hash.
									String[] arr = m_fileAttributeToGetHashCode.split("[:]");
									int count = arr.length;
									if (count > 0) {
										 hostHashCodeOfSameFile = arr[1];
									}
									if ((calculatedMd5FileHash != null) && (calculatedMd5FileHash.equalsIgnoreCase(hostHashCodeOfSameFile))) {
										isFilePresentOnHostAndRemoved = true;
										isLocalHashMissing = false;
									}else {
										CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_GENERATING_NEW_NAME_MSG));
										remoteFileName = generateNewName(currentBackupFolderListOnHost, fileName, destinationFolder);	
									}
								}else {
									LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" --failed to get Hash code from Host ");
								}
							}else {
								CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_GENERATING_NEW_NAME_MSG));
								remoteFileName = generateNewName(currentBackupFolderListOnHost, fileName, destinationFolder);
							}
						}else{
							CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_GENERATING_NEW_NAME_MSG));
							remoteFileName = generateNewName(currentBackupFolderListOnHost, fileName, destinationFolder);
						}
					}
					
					
					// Skipped files count toward the backed-up and folder totals. When the local
					// hash was missing, they are also counted failed and reported to
					// currentBkpSkippedFileDetails twice.
					if (isFilePresentOnHostAndRemoved) {
						if (!isDirectory) {
							LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", m_BackupFilesContext.getResources().getString(R.string.STR_SKIPPING_FILE_MSG));
							CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_SKIPPING_FILE_MSG));
						}
						
						m_tempTransferStatus = BKP_SKIPPED;
						m_totalDataBackedUp += file.length();
						m_totalCountBackedUp++;
						m_backedUpCountForCurrentFolder++;
						m_backedUpSizeForCurrentFolder += file.length();
						
						if(isLocalHashMissing) {
							m_totalDataFailedToBackup += file.length();
							m_totalCountFailedToBackup++;
							CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
							CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
						}
						
						// Start and end are taken together, since nothing is copied.
						fileCopyStartTime = getCurrentTimeToSaveInDb();
						fileCopyEndTime = getCurrentTimeToSaveInDb();
						copyStatus = 2;
						copyStatusDetail = "File present at Host, Hence skipped.";
						CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
						LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" --skipped to be backed up and added to Db at Host at "+ destinationFolder);
					}
					else {
						fileCopyStartTime = getCurrentTimeToSaveInDb();
						
						// The temp name is PREFIX, the uuid, the local MD5 and the time in ms,
						// joined by '_'. That is 8 + id + 1 + 32 + 1 + 13 = 55 characters plus the
						// id length, so it gets its own path check.
						remoteTempFileName = PREFIX+m_uniqueId+"_"+calculatedMd5FileHash+"_"+System.currentTimeMillis();
						CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_UPLOADING_FILE_MSG));
						if (destinationFolder.length()+remoteTempFileName.length()+1 > MAX_PATH_WINDOWS) {
							CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_MAX_PATH_FILE_DETECTED_MSG));
							fileCopyEndTime = getCurrentTimeToSaveInDb();
							m_tempTransferStatus = BKP_FAILED;
							m_totalDataBackedUp += file.length();
							m_totalCountBackedUp++;
							m_totalDataFailedToBackup += file.length();
							m_totalCountFailedToBackup++;
							CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
							CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
							copyStatus = 1;
							copyStatusDetail = "Copy skipped as max path error";
							LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" --failed to be backed up due to MAX_PATH of temp file error at Host at "+ destinationFolder);
						}else {
							// Uploads to the temp name first, then renames to remoteFileName; only
							// a successful rename counts as backed up.
							if (isUploaded(fileName, fileFolder, destinationFolder, file.length(), remoteTempFileName)) {
								CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_RENAME_AND_TOUCH_FILE_MSG));
								fileTouchedSuccessfully = isRenamedAndTouched(destinationFolder, remoteTempFileName, remoteFileName, file.lastModified()); 
								if (fileTouchedSuccessfully) {
									fileCopyEndTime = getCurrentTimeToSaveInDb();
									m_tempTransferStatus = BKP_SUCCESS;
									CCommonData.m_CInterface.bkpFileUploaded(backupType+"$"+file.length()+"$"+totalCount);
									m_totalDataBackedUp += file.length();
									m_totalCountBackedUp++;
									m_backedUpCountForCurrentFolder++;
									m_backedUpSizeForCurrentFolder += file.length();
									
									// Measured from the time taken before hashing, so the duration
									// includes hashing and the Host checks.
									long diff = Math.abs(diffInTwoTime(currentTime, getCurrentTimeToSaveInDb()));
									String duration = CCommonData.getDurationBreakdown(diff);
									LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +remoteFileName+" with Size: " + file.length() +" --has uploaded at Host at "+ destinationFolder+" --total time taken: "+duration+"\r\n");
									
									// A kept local copy gets status 2. With delete, it gets 3 when
									// the verified delete succeeds, otherwise 1, with the file
									// also counted failed.
									if (!deleteAfterBackup) {
										copyStatus = 2;
										copyStatusDetail = "Rename and Touch successful";
									}else {
										LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", m_BackupFilesContext.getResources().getString(R.string.STR_DELETING_LOCAL_FILE_MSG));
										CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_DELETING_LOCAL_FILE_MSG));
										
										// the local copy is removed only after its hash matches the uploaded file on the Host
										boolean deleteFileNow = deleteLocalFileNow(fileFolder, fileName, destinationFolder+"\\"+remoteFileName, backupType);
										if(deleteFileNow) {
											CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_DELETING_LOCAL_FILE_SUCCESSFUL_MSG));
											copyStatus = 3;
											m_tempTransferStatus = BKP_SUCCESS;
											LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "Delete files after backup: true" +remoteFileName+" --successfully backed up at Host at "+ destinationFolder);
											m_fId++; // always increment it.
											copyStatusDetail = "File is copied and deleted from local device";
										}else{
											CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_DELETING_LOCAL_FILE_FAILED_MSG));
											fileCopyEndTime = getCurrentTimeToSaveInDb();
											m_totalDataFailedToBackup += file.length();
											m_totalCountFailedToBackup++;
											if (m_tempTransferStatus != BKP_INTERRUPTED)
												m_tempTransferStatus = BKP_FAILED;
											copyStatus = 1;
											LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "Delete files after backup: true" +remoteFileName+" --successfully backed up at Host at "+ destinationFolder);
											copyStatusDetail = "File got copied but error while deleting from local device";
										}
									}
									
								}else{
									// Rename failed: the upload stays under its temp name, which
									// is recorded with the file.
									CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_RENAME_AND_TOUCH_FILE_FAILED_MSG));
									if (m_tempTransferStatus != BKP_INTERRUPTED)
										m_tempTransferStatus = BKP_FAILED;
									fileCopyEndTime = getCurrentTimeToSaveInDb();
									m_totalDataBackedUp += file.length();
									m_totalCountBackedUp++;
									m_totalDataFailedToBackup += file.length();
									m_totalCountFailedToBackup++;
									CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
									CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
									copyStatus = 1;
									copyStatusDetail = "Failed to Rename and Touch file";
									LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +remoteFileName+" --failed to be renamed at Host at "+ destinationFolder);
								}
							}else {
								CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_UPLOADING_FILE_FAILED_MSG));
								m_totalDataBackedUp += file.length();
								m_totalCountBackedUp++;
								m_totalDataFailedToBackup += file.length();
								m_totalCountFailedToBackup++;
								CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
								CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
								fileCopyEndTime = getCurrentTimeToSaveInDb();
								if (m_tempTransferStatus != BKP_INTERRUPTED)
									m_tempTransferStatus = BKP_FAILED;
								copyStatus = 1;
								copyStatusDetail = "Copy failed during transfer";
								LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +remoteFileName+" --failed to be backed up at Host at "+ destinationFolder);
							}
						}
					}
				}else {
					// Zero-length file: no final name is recorded.
					CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_ZERO_SIZE_FILE_DETECTED_MSG));
					fileCopyEndTime = getCurrentTimeToSaveInDb();
					m_tempTransferStatus = BKP_SKIPPED;
					m_totalDataBackedUp += file.length();
					m_totalCountBackedUp++;
					m_totalDataFailedToBackup += file.length();
					m_totalCountFailedToBackup++;
					CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
					CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
					copyStatus = 2;
					copyStatusDetail = "Copy skipped as file length is zero";
					remoteFileName = null;
				}
		}else {
			// No Host listing, or the final path is too long: nothing is sent, and the file is
			// recorded as failed with copyStatus 1.
			CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_MAX_PATH_FILE_DETECTED_MSG));
			fileCopyEndTime = getCurrentTimeToSaveInDb();
			m_tempTransferStatus = BKP_FAILED;
			m_totalDataBackedUp += file.length();
			m_totalCountBackedUp++;
			m_totalDataFailedToBackup += file.length();
			m_totalCountFailedToBackup++;
			CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToBackup + "$" + m_totalDataFailedToBackup);
			CCommonData.m_CInterface.currentBkpSkippedFileDetails(fileFolder+"$"+fileName+"$"+file.length()+"$"+backupType+"$"+totalCount);
			copyStatus = 1;
			copyStatusDetail = "Copy skipped as max path error";
			LoggingThread.getLogger().LogInfo("BackupOperation.backupCopyLogic", "File: " +fileName+" --failed to be backed up due to MAX_PATH error at Host at "+ destinationFolder);
			remoteFileName = null;
		}
		
		// One log row per file: name, length and status word.
		CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, STR_SEPARATOR+file.getName()+STR_SEPARATOR+file.length()+STR_SEPARATOR+m_tempTransferStatus, CCommonData.BKP_LOG_FILE_PATH);
		// An interruption from cancelBackupOperation closes the folder summary here.
		if (m_tempTransferStatus == BKP_INTERRUPTED) {
			CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Items copied:"+STR_SEPARATOR+m_backedUpCountForCurrentFolder+STR_SEPARATOR+"Size Copied:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_backedUpSizeForCurrentFolder), CCommonData.BKP_LOG_FILE_PATH);
			m_backedUpCountForCurrentFolder = 0;
			m_backedUpSizeForCurrentFolder = 0;
		}
		CCommonData.m_CInterface.startProgressBeforeNextFileBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_SAVING_FILE_DETAILS_TO_DB_MSG));
		
		// The pass value is read now, after setPassValue has run for this backup.
		saveFileDetailsToDb(getCurrentPassValue(),fileName,fileFolderName,fileFolder+"/"+fileName,calculatedMd5FileHash, file.length(), file.lastModified(),fileCopyStartTime,fileCopyEndTime, remoteTempFileName, remoteFileName, destinationFolder, copyStatus, copyStatusDetail);					
		
	}
	
	/**
	 * Asks the Host for the hash of the uploaded file under m_fId. The local file is deleted only
	 * when the reply carries that id and its hash equals a fresh local MD5. The file is removed
	 * through the client's local delete, then its media store row is removed.
	 */
	public synchronized boolean deleteLocalFileNow(String filePath,
			String fileName, String device_filePath, int type) { 
		boolean status = false;
		String calculatedHashCode = null;
		String fileFullName = filePath+"/"+fileName;
		CEZCmdGenericPacket cmd = new CEZCmdGenericPacket();
		cmd.getHashcodeToVerifyBackup(m_fId, device_filePath);
		
		CCommonData.sendData(cmd, true);
		WaitForStatus();
	
		// The reply is id:hash, stored by ProcessStatusBackup for code 41. The id test rejects a
		// reply with another id, such as the fixed 100 of isHashCodeRcvd.
		String[] arr = m_fileAttributeToGetHashCode.split("[:]");
		int count = arr.length;
		int identifierSize = 0;
		String hashCodeRcvd = null;
		if (count > 0) {
			identifierSize = Integer.parseInt(arr[0]);
			hashCodeRcvd = arr[1];
		}
		
		// Hashed again here rather than reusing the hash taken before the upload.
		calculatedHashCode = fileToMD5(fileFullName);
		
		if ((m_fId == identifierSize) && (calculatedHashCode != null) && (calculatedHashCode.equalsIgnoreCase(hashCodeRcvd))) {
			//removing originalFile from phone
			status = isFileDeleted(FileFolderLocationEnum.FFEET_LOCAL, filePath, fileName);
			
			// the media store result decides the returned status
			if (type == 1) {
				status = deleteLocalImages(fileFullName);
			}else if (type == 2) {
				status = deleteLocalVideo(fileFullName);
			}else if (type == 3) {
				status = deleteLocalAudio(fileFullName);
			}
			if (status==true) {
				LoggingThread.getLogger().LogInfo("BackupOperation.deleteLocalFileNow", "File: " +fileFullName+" --successfully deleted from Local device");
			}else { 
					
				LoggingThread.getLogger().LogInfo("BackupOperation.deleteLocalFileNow", "File: " +fileFullName+" --failed to delete from Local device");
			}
		}
		return status;
	}
	
	/**
	 * True only when the file existed and File.delete succeeded.
	 */
	public boolean deleteAnyFile(String fullFilePath){
		boolean status = false;
		File f;
		f = new File(fullFilePath);
		if (f.exists()) {
			status = f.delete();
		}
		return status;
	}
	
	public boolean deleteLocalImages(String path) {
		// True when the media store holds a row with this exact path, whatever delete then
		// returns; the cursor is closed either way.
		Log.d("ASASD", ">>>>> DELETE FILE: " + path);
	    String[] projection = { MediaStore.Images.Media._ID };
	    String selection = MediaStore.Images.Media.DATA + " = ?";
	    String[] selectionArgs = { path };
	    boolean status = false;

	    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    ContentResolver contentResolver = m_BackupFilesContext.getContentResolver();
	    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
	    if (c != null && c.moveToFirst()) {
	        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
	        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	        status = true;
	        // media file deleted from gallery
	        contentResolver.delete(deleteUri, null, null);
	    }
	    if (c != null) {
	        c.close();
	    }
	    return status;
	}
	
	public boolean deleteLocalAudio(String path) {
		File deleteAudioFile = new File(path);
		// Matches on the absolute path, unlike the image and video variants.
		String filePath = deleteAudioFile.getAbsolutePath();
	    String[] projection = { MediaStore.Audio.Media._ID };
	    String selection = MediaStore.Audio.Media.DATA + " = ?";
	    String[] selectionArgs = { filePath };
	    boolean status = false;

	    Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	    ContentResolver contentResolver = m_BackupFilesContext.getContentResolver();
	    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs,null);
	    if (c != null && c.moveToFirst()) {
	        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	        status = true;
	        // media file deleted from gallery
	        contentResolver.delete(deleteUri, null, null);
	    }
	    if (c != null) {
	        c.close();
	    }
	    return status;
	}
	
	public boolean deleteLocalVideo(String path) {
	    // Same lookup and delete as deleteLocalImages, on the video table.
	    String[] projection = { MediaStore.Video.Media._ID };
	    String selection = MediaStore.Video.Media.DATA + " = ?";
	    String[] selectionArgs = { path };
	    boolean status = false;

	    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	    ContentResolver contentResolver = m_BackupFilesContext.getContentResolver();
	    Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
	    if (c != null && c.moveToFirst()) {
	        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
	        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
	        status = true;
	        // media file deleted from gallery
	        contentResolver.delete(deleteUri, null, null);
	    }
	    if (c != null) {
	        c.close();
	    }
	    return status;
	}
	
	/**
	 * Blocks until ProcessStatusBackup or backupGetFolderListingUI calls notify. Every request
	 * method sends first, then waits here, and reads the shared status fields only after this
	 * returns. An interrupt returns with whatever status was last stored.
	 */
	// The request methods that wait here are synchronized like ProcessStatusBackup: a quick reply
	// cannot be handled (and its notify lost) between sending the request and this wait.
	private void WaitForStatus() {
    	synchronized(this) {
    		try{
    			// With no condition loop, the first notify on this object ends the wait whatever
    			// it reports; callers tell outcomes apart only by m_OperationStatusMessage.
    			wait();
    		}catch(InterruptedException ie){
    			
    		}
    	}
    }

	public synchronized boolean isNewThreadState() {
		// True when no worker exists yet, or the last one has not started or has finished.
		if (m_bkpThread == null)
			return true;
		
		boolean isNewOrTerminated  = false;
		Thread.State state = m_bkpThread.getState();
		if (state == Thread.State.NEW || state == Thread.State.TERMINATED)
			isNewOrTerminated = true;
		return isNewOrTerminated;
	}
	
	/**
	 * A NEW thread is started as is, and a TERMINATED one is replaced by a fresh thread that is
	 * started. WAITING and other states ignore the request, though both flags have already been
	 * overwritten.
	 */
	public synchronized void startOperation(boolean onlyRefresh, boolean forceRefresh) {
		
		m_onlyRefresh = onlyRefresh;
		m_forceRefresh = forceRefresh;
		if (m_bkpThread == null) {
			m_bkpThread = new BackupThread();
		}
		else {
			Thread.State state = m_bkpThread.getState();
			switch(state) {
			case NEW:
				Log.d("TEST", "startOperation: NEW");
				break;
			case TERMINATED:
				m_bkpThread = new BackupThread();
				break;
			case WAITING:
				Log.d("TEST", "startOperation: WAITING");
				return;
			default:
				return;
			}
		}
		// A Thread can be started only once, which is why a TERMINATED worker is replaced above.
		m_bkpThread.start();
    }
	
	public void cancelBackupOperation() {
		// Only the status word is set here. The flag set on the file manager is what
		// backupSingleFile checks before and after each file, and no notify is sent.
		m_tempTransferStatus = BKP_INTERRUPTED;
		LoggingThread.getLogger().LogInfo("BackupOperation.cancelBackupOperation", "Backup cancelled:");
		((CFileManager)CCommonData.m_FileManager).setParamforCancelOpn();
	}
	
	/**
	 * Sets the file manager's skip flag; ProcessStatusBackup calls this for code 25.
	 */
	public void skipUploadOperation() {
		((CFileManager)CCommonData.m_FileManager).setParamforSkipOpn();
	}
	
	// saving details of file backup in the Database
	private void saveFileDetailsToDb(int passValue, String localFileName, String localFileFolderName,String localFilePath, String localMd5Hash, long localFileSize, long localFileDate, String fileCopyStartTime,String fileCopyEndTime, String tempRemoteFileName, String remoteFileName, String remoteFileFolder, int copyStatus, String copyStatusDetail) {
		// Inserts only when no record with the same path, size and copyStatus exists, so each
		// outcome of a file is stored once.
		if (CCommonData.m_database.searchBackupDb(localFilePath, localFileSize, copyStatus) == false) {  
			BackupFilesDetails bfd = new BackupFilesDetails();
			
			bfd.m_currentPass = passValue;
			bfd.m_localFileName = localFileName;
			bfd.m_localFileFolder = localFileFolderName;
			bfd.m_localFilePath = localFilePath;
			bfd.m_localFileHashCode = localMd5Hash;
			bfd.m_localFileSize = localFileSize;
			bfd.m_localFileDateModified = localFileDate;
			bfd.m_fileCopyStartTime = fileCopyStartTime;
			bfd.m_fileCopyEndTime = fileCopyEndTime;
			bfd.m_remoteTempFileName = tempRemoteFileName;
			bfd.m_remoteFinalFileName = remoteFileName;
			bfd.m_remoteFileFolder = remoteFileFolder;
			bfd.m_copyStatus = copyStatus;
			bfd.m_copyStatusDetail = copyStatusDetail;
			
			CCommonData.m_database.insertBackupFileDetails(bfd);
		}
	}
	/**
	 * Reads the file in 1 KB blocks into MD5 and returns 32 lowercase hex characters. Any
	 * exception, such as a missing file or a directory, gives null, and the stream is closed in
	 * finally.
	 */
	private String fileToMD5(String filePath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = inputStream.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}
			byte [] md5Bytes = digest.digest();
			filePath = convertHashToString(md5Bytes);
			return filePath;
		}catch(Exception e){
			return null;
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String convertHashToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
			// leading zeros survive. Byte 0x0a gives 266, "10a", "0a"; byte -1 gives 511, "1ff",
			// "ff".
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal;
	}
	
	class BackupThread extends Thread {
		
		public BackupThread()
        {

        }
		@Override
		public void run() {
			Thread.currentThread().setName("BackupOperation");
			// Each run starts from zero totals and empty folder caches.
			ResetBackupVariables();
			// Scans when isTimeOutCompleted finds no usable scan or a refresh is forced; otherwise
			// the existing index is used.
			if (isTimeOutCompleted() || m_forceRefresh) {
				prepareAllFoldersToBackup(getCurrentTime(), true);
			}
			if (!m_onlyRefresh) {
				// Planned counts are read before the loop lowers fileTotalCountToBackup.
				int totalImageCount = CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage;
				int totalVideoCount = CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo;
				int totalAudioCount = CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio;
				int totalFileCount =  CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup;
				// Resends the summary without a log entry, and moves refreshEndTime to now.
				analyzeBackupFiles(getCurrentTime(), false, false);
				
				CCommonData.m_CInterface.startProgressBeforeActualBackupStarts(m_BackupFilesContext.getResources().getString(R.string.STR_PREPARING_BACKUP_MSG));
				// Captured before setPassValue raises the stored pass below.
				CCommonData.m_currentBkpPass = getCurrentPassValue();
				CCommonData.initiateWritingBackupFile(CCommonData.BKP_ERR_LOG_FILE_NAME, CCommonData.BKP_LOG_FILE_PATH);
				LoggingThread.getLogger().LogInfo("BackupThread.run", "Backup Started");
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Backup Started:"+STR_SEPARATOR+new SimpleDateFormat("MMMM dd yyyy hh:mm a").format(new Date())+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Total items to Backup:"+STR_SEPARATOR+totalFileCount, CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Photos:"+STR_SEPARATOR+totalImageCount, CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Videos:"+STR_SEPARATOR+totalVideoCount, CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Audio:"+STR_SEPARATOR+totalAudioCount, CCommonData.BKP_LOG_FILE_PATH);
			
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "HOST PC:"+STR_SEPARATOR+CCommonData.m_OlqManager.m_ProfRecd.m_MachineName, CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Windows Login:"+STR_SEPARATOR+CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.BKP_LOG_FILE_PATH);
				
				// Connection types 1 to 3 get a named line; others write nothing.
				switch (CCommonData.m_connection_type) {
					case 1:
						CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Connection Path:"+STR_SEPARATOR+"LAN", CCommonData.BKP_LOG_FILE_PATH);
						break;
					case 2:
						CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Connection Path:"+STR_SEPARATOR+"Harborsync Cloud", CCommonData.BKP_LOG_FILE_PATH);
						break;
					case 3:
						CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Connection Path:"+STR_SEPARATOR+"WAN Direct", CCommonData.BKP_LOG_FILE_PATH);
						break;
					default:
						break;
				}
				SharedPreferences settings = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
				
				// Location settings must be read before backupFileInAllCases builds the base
				// paths.
				m_locationOnHost = settings.getString("locationOnHost", "default");
				m_customLocationByUser = settings.getString("customLocationByUser", null);
				m_separateFolders = settings.getBoolean("separateFolders", true);
				
				String cellular = "OFF";
				if (settings.getBoolean("isBkpOverMobileData", false)) {
					cellular = "ON";
				}
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Cellular Data:"+STR_SEPARATOR+cellular, CCommonData.BKP_LOG_FILE_PATH);
				
				saveCurrentLogFilePathWithoutRoot(); // save the unique log file path name in shared pref
				
				setPassValue();
				
				// Listing of the logged-on Host folder. setBasePath learns the logged-on path from
				// it, and null stops the copy phase.
				CFileFolderEnvelop envy = getSyncListing(FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##", "", "");
				backupFileInAllCases(envy);
				LoggingThread.getLogger().LogInfo("BackupThread.run", "\r\nTotal backed up size is: "+CCommonData.formattedSizeString(m_totalDataBackedUp)+"\r\n");
				
				LoggingThread.getLogger().LogInfo("BackupThread.run", "\r\nBackup Completed ");
				// Closes the summary of the last folder.
				if (m_backedUpCountForCurrentFolder > 0) {
					CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "\r\nItems Copied:"+STR_SEPARATOR+m_backedUpCountForCurrentFolder+STR_3_SEPARATOR+"Size Copied:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_backedUpSizeForCurrentFolder)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
					m_backedUpCountForCurrentFolder = 0;
					m_backedUpSizeForCurrentFolder = 0;
				}
				
				// Handled minus failed gives the successes reported.
				int totalCountBackedup = m_totalCountBackedUp - m_totalCountFailedToBackup;
				long totalSizeBackedup = m_totalDataBackedUp - m_totalDataFailedToBackup;
				
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "\r\nTotal items backed up:"+STR_SEPARATOR+totalCountBackedup+STR_3_SEPARATOR+"Total Size backed up:"+STR_SEPARATOR+CCommonData.formattedSizeString(totalSizeBackedup), CCommonData.BKP_LOG_FILE_PATH);
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Total items failed backup:"+STR_SEPARATOR+m_totalCountFailedToBackup+STR_3_SEPARATOR+"Total size failed backed up:"+STR_SEPARATOR+CCommonData.formattedSizeString(m_totalDataFailedToBackup)+"\r\n", CCommonData.BKP_LOG_FILE_PATH);
				
				// Complete only when the handled count equals the sum of the planned per-type
				// counts; 10 planned and a stop after 7 gives Stopped.
				int totalCountBackup = CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage + CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo + CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio;
				
				if(m_totalCountBackedUp == totalCountBackup) {
					m_finalTransferStatus = BKP_STATUS_COMPLETE;
				}else {
					m_finalTransferStatus = BKP_STATUS_PARTIAL;
				}
				CCommonData.writeToLogFile(true, CCommonData.BKP_ERR_LOG_FILE_NAME, "Backup"+STR_SEPARATOR+m_finalTransferStatus+STR_SEPARATOR+new SimpleDateFormat("MMMM dd yyyy hh:mm a").format(new Date()), CCommonData.BKP_LOG_FILE_PATH);
				// This run has used up the index (its counts and ranges): the next run, in the same
				// session too, scans the phone again first.
				m_bkpData.refreshType = Status.REFRESH_STATE_NONE;
			}
			
			if (!m_onlyRefresh) {
				// Log path saved earlier by saveCurrentLogFilePathWithoutRoot.
				String currentLogFilePathBkp = m_BackupFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("currentLogFilePathBkp", null);
				String logFilePath = CCommonData.m_rootForWriteFiles+"/"+currentLogFilePathBkp;
				// put information like COUNT, SIZE , TIME, STATUS in the BACKUP LOG HISTORY DATABASE
				BackupLogFileDetails bfd = new BackupLogFileDetails();
				bfd.m_bkpCount = m_totalCountBackedUp;
				bfd.m_bkpSize = CCommonData.formattedSizeString(m_totalDataBackedUp);
					
				SimpleDateFormat formatter = new SimpleDateFormat("d/MMM/yyyy h:mm a");
				bfd.m_bkpTime = formatter.format(new Date());
				bfd.m_bkpStatus = m_finalTransferStatus;
				bfd.m_bkpFilePath = logFilePath;
				
				bfd.m_bkpFailedCount = m_totalCountFailedToBackup;
				bfd.m_bkpFailedSize = CCommonData.formattedSizeString(m_totalDataFailedToBackup);
				
				// A history row is written only when at least one file was handled.
				if (m_totalCountBackedUp > 0)
					CCommonData.m_database.insertLogHistoryDetails(bfd);
			}
			// Called after both a refresh and a backup.
			CCommonData.m_CInterface.closeBackupOperation();
		}
	}
}
