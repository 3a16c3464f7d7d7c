/*
 * Uploads a list of user-chosen content URIs to a per-user, per-device dropoff folder on a host
 * reached through CCommonData.m_client, on a background DropoffThread. Each host request is sent,
 * and the thread then blocks in WaitForStatus until ProcessStatusBackup or doffGetFolderListingUI
 * records a reply in m_OperationStatusMessage (and in m_envelop or m_diskSpaceInfo) and notifies
 * it. The thread lists the logged-on root, builds the destination folder path and creates that
 * folder if needed. It then runs doffCopyLogic for each file, which checks path length and free
 * space before uploading and updates running totals. The URIs are read from the "Setting" shared
 * preferences and written back there, so files that were not uploaded stay queued for the next
 * run.
 */
package OLQ;

import RenleZa.CEZCmdGenericPacket;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.youlinq.atv.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class DropoffOperation
{
  /**
   * Backup type passed to getDestinationPath; only this value produces a path.
   */
  private final static int SETTING_DROPOFF = 2;
  /**
   * Limit for full-path length checks: folder length plus name length plus one separator must not
   * exceed it.
   */
  private final static int MAX_PATH_WINDOWS = 260;

  private DropoffThread m_doffThread= null;
  /**
   * Last reply code from the host. ProcessStatusBackup and doffGetFolderListingUI write it, and
   * the request methods read it after WaitForStatus returns.
   */
  private int m_OperationStatusMessage = 0;
  private CFileFolderEnvelop m_envelop = null;
  public boolean m_onlyRefresh = false;
  private Context m_doffFilesContext;

  /**
   * Full month name and a 12-hour clock with AM/PM marker, in the default locale; run sends this
   * as its start message.
   */
  private String getCurrentTime(){
    DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
    Date date = new Date();
    return dateFormat.format(date);
  }
  private String getCurrentTimeToSaveInDb(){
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:mmm a");
    Date date = new Date();
    return dateFormat.format(date);
  }
  /**
   * Returns newTime minus oldTime in milliseconds. A parse failure stops both parses at that
   * point: if oldTime fails the result is 0, and if only newTime fails it is minus oldTime's epoch
   * milliseconds.
   */
  private long diffInTwoTime(String oldTime, String newTime){
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
    Date date = null;
    Date date1 = null;
    try {
      date = dateFormat.parse(oldTime);
      date1 = dateFormat.parse(newTime);
    } catch (Exception e) {
      e.printStackTrace();
    }
    long oldMillis = 0;
    if (date != null) {
      oldMillis = date.getTime();
    }
    long newMillis = 0;
    if (date1 != null) {
      newMillis = date1.getTime();
    }
    return newMillis - oldMillis;
  }

  private final String DOFF_SUCCESS = "Successful";
  private final String DOFF_FAILED = "Failed";
  private final String DOFF_SKIPPED = "Skipped";
  private final String DOFF_INTERRUPTED = "Interrupted";
  /**
   * Folder last listed by isFilePresentOnHost. The empty string set on reset makes the next call
   * list afresh.
   */
  private String m_flagForListingOncePerFolder2;

  /**
   * Called at construction and at the start of each run, so the totals cover only one run's files.
   */
  public void ResetDoffVariables()
  {
    m_flagForListingOncePerFolder2 = "";
    m_totalDataDoff = 0;
    m_totalCountDoff = 0;
    m_totalDataFailedToDoff = 0;
    m_totalCountFailedToDoff = 0;
  }

  /**
   * Sends a listing request and waits. doffGetFolderListingUI sets status 0 along with the
   * envelope, so any other code left by ProcessStatusBackup yields null instead.
   */
  private synchronized CFileFolderEnvelop getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum l, String p, String t, String s)
  {
    CCommonData.m_client.Listing(l,p,t,s);
    WaitForStatus();
    if(m_OperationStatusMessage != 0)
    {
      return null;
    }
    else
    {
      return m_envelop;
    }
  }

  /**
   * Asks the host to create folder n inside p; the result is true only for reply code 1.
   */
  private synchronized boolean isCreated(CFileFolderEnvelop.FileFolderLocationEnum l, String p, String n)
  {
	// Checked locally before anything is sent. For example, a 250-character parent and a
	// 10-character name give 261, which is over the limit, so 339 is stored for
	// ensureFolderPresence and no request is made.
	if((p.length() + n.length() + 1)  > MAX_PATH_WINDOWS)
	{
              m_OperationStatusMessage = 339;
              return false;
	}
    CCommonData.m_client.create(l, p, n);
    WaitForStatus();
    if(m_OperationStatusMessage == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  /**
   * Reply 46 is the code for which ProcessStatusBackup stores statusInfo in m_diskSpaceInfo, so a
   * true result means fresh space figures are available.
   */
  private synchronized boolean isFreeSpaceFound(String targetPath)
  {
    CCommonData.m_client.freeSpaceFolder(targetPath);
    WaitForStatus();
    if(m_OperationStatusMessage == 46)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  /**
   * Forwards the stream and the arguments to the client in this order and counts only reply 26 as
   * a completed upload; run closes the stream after doffCopyLogic returns.
   */
  private synchronized boolean isUpload(InputStream iStrm, String p, long size, String n, String targetDir)
  {
    CCommonData.m_client.dropoff(iStrm,p,size,n, targetDir);
    WaitForStatus();
    if(m_OperationStatusMessage == 26)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
 /**
  * Sends a generic packet carrying the hash, built with code 100, and succeeds only on reply 41.
  */
 private synchronized boolean isHashCodeRcvd(String hashCodeStr)
  {
    CEZCmdGenericPacket tmp = new CEZCmdGenericPacket();
    tmp.getHashcodeToVerifyBackup(100, hashCodeStr);
    CCommonData.sendData(tmp, true);
    WaitForStatus();
    if(m_OperationStatusMessage == 41)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  /**
   * Checks the file's name, size and modification time against the host folder named in bkpFile.
   */
  private boolean isFilePresentOnHost(BackupFilesDetails bkpFile)
  {
    String targetPath = bkpFile.m_remoteFileFolder;
    String targetFileName = bkpFile.m_localFileName;
    long targetFileSize = bkpFile.m_localFileSize;
    long targetFileDateModified = bkpFile.m_localFileDateModified;

    // Lists only when the folder differs from the last one listed, so consecutive files in the
    // same folder reuse itemWithinHostFolder.
    if (!m_flagForListingOncePerFolder2.equals(targetPath)) {
      itemWithinHostFolder = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, targetPath, "", "");
      m_flagForListingOncePerFolder2 = targetPath;
    }
    // A null listing from a failed request makes this false.
    boolean isPresent = isFilePresentWithinHostFolder(targetFileName, targetFileSize, new Date(targetFileDateModified), itemWithinHostFolder);
    if (isPresent)
      return true;
    else
      return false;
  }
    private long m_totalDataDoff = 0;
    private int m_totalCountDoff = 0;
    private long m_totalDataFailedToDoff = 0;
    private int m_totalCountFailedToDoff = 0;

    private String m_diskSpaceInfo = null;

  /**
   * Counters are reset before the context is stored; the context is needed for preferences and
   * resources in every later step.
   */
  public DropoffOperation(Context context){
    ResetDoffVariables();
    m_doffFilesContext = context;
  }

  /**
   * Uses the "deviceName" preference only when "isCustomDeviceName" is set, and otherwise the
   * default device name.
   */
  private String getDestinationPath(CFileFolderEnvelop envelop, int backupType){
    SharedPreferences sharedPreferences = m_doffFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
    boolean isCustomDeviceName = sharedPreferences.getBoolean("isCustomDeviceName", false);
    String localDeviceName = null;
    String setDeviceNameAsHeader = CCommonData.getDefaultDeviceNameForSettings(m_doffFilesContext);

	if(isCustomDeviceName){
      localDeviceName = sharedPreferences.getString("deviceName", setDeviceNameAsHeader);
	}else{
      localDeviceName = setDeviceNameAsHeader;
	}
    // The logged-on raw path is derived once from the root listing and kept in CCommonData for
    // later runs; a null result leaves it unset.
    if(CCommonData.m_loggedonPathRaw == null){
      if (envelop != null) {
        String tmp = CCommonData.loggedonRawPath(envelop.m_path);
        if (tmp != null) {
          CCommonData.m_loggedonPathRaw = tmp;
        }
      }
    }

	SharedPreferences.Editor editor = sharedPreferences.edit();
	String targetPath = null;
	// Only the dropoff type builds a path and stores it under "fixedDoffPath"; any other type
	// returns null.
	if(backupType == SETTING_DROPOFF){
	  // Host paths use backslashes, e.g. "<loggedon>\YouLinQ\Dropoff\From user (device)".
	  String dropoffFolderName = "YouLinQ\\Dropoff\\From "+CCommonData.m_AppSetting.OLQSettingsLoggedUserName+ " ("+localDeviceName+")";
	  targetPath = CCommonData.m_loggedonPathRaw+"\\"+dropoffFolderName;
      editor.putString("fixedDoffPath", targetPath);
      editor.apply();
	}
	return targetPath;
  }
  /**
   * Handles one file: checks path length, asks the host for free space, decides from the stored
   * thresholds whether to upload, then uploads and updates the totals. Every outcome adds the file
   * to m_totalCountDoff and m_totalDataDoff. Any file that is not uploaded is also added to the
   * failed totals and reported to the interface.
   */
  private void doffCopyLogic(String dropOffUri, InputStream iStrm, String sourceItemName, Long fileSize, String destinationFileFolder,
		     CFileFolderEnvelop envelop){

    // 1 when the free space check allows the upload to go ahead
    int continueDoffInd = 0;
	// A null envelope means the destination folder could not be listed or created. Both that case
	// and an over-long path go to the final else.
	if((envelop != null) && ((destinationFileFolder.length() + sourceItemName.length() + 1)  <= MAX_PATH_WINDOWS))
	{
	  if(isFreeSpaceFound(destinationFileFolder))
	  {
	    if((m_diskSpaceInfo != null) && (!m_diskSpaceInfo.equalsIgnoreCase("0")) )
	    {
		  // The reply is expected as "free/total" in bytes, with index 0 as free space and index 1
		  // as total space.
		  String[] spaceArray = m_diskSpaceInfo.split("/");

		   if((spaceArray != null) && (spaceArray.length > 0))
		   {
		      long freeSpaceInBytes = Long.parseLong(spaceArray[0]);

  		      long totalSpaceInBytes = Long.parseLong(spaceArray[1]);

  		      long remainingSpaceInBytes = freeSpaceInBytes - fileSize;

    		  // Remaining space after this file, as a whole percentage of the total. For example,
    		  // "500/1000" and a 100-byte file give 400 bytes remaining and 40 percent.
    		  long remainingSpacePercentage = (remainingSpaceInBytes * 100) / totalSpaceInBytes;

              SharedPreferences sharedPreferences = m_doffFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
              int stopLevel = sharedPreferences.getInt("STOP_BACKUP_LEVEL", CCommonData.STOP_BACKUP_LIMIT);
              int warningLevel = sharedPreferences.getInt("WARNING_BACKUP_LEVEL", CCommonData.WARNING_BACKUP_LIMIT);

              // With a stop level of 10 and a warning level of 20, a value of 5 percent shows
              // message 2 and leaves continueDoffInd at 0, so the file is not uploaded.
              if(remainingSpacePercentage < stopLevel)
              {
    		    CCommonData.m_CInterface.backupDiskSpaceMessage(2);
              }

              else if(remainingSpacePercentage > stopLevel)
              {
                 // A value of 15 percent lands here: the warning prompt is shown unless a
                 // "userChoice" answer is stored, and the upload then goes ahead. A value of 40
                 // percent takes the last branch and uploads without a prompt.
                 if((stopLevel < remainingSpacePercentage) && (remainingSpacePercentage <= warningLevel))
                  {
                    boolean diskSpaceMsgAnswerFound = sharedPreferences.getBoolean("userChoice", false);
                    if(!diskSpaceMsgAnswerFound){
                      // The prompt's reply comes back as status 47: "1" or "2" wakes the wait
                      // below, while "0" calls closeDoffOperation instead.
                      CCommonData.m_CInterface.backupDiskSpaceMessage(1);
                      WaitForStatus();
                    }
                    continueDoffInd = 1;
                  }
                  else if(remainingSpacePercentage <= warningLevel){
                    continueDoffInd = 0;
                  }
                  else{
                    continueDoffInd = 1;
                  }
              }
              else
              {
                // A value exactly equal to the stop level shows message 0, and the file is not
                // uploaded.
                CCommonData.m_CInterface.backupDiskSpaceMessage(0);
                continueDoffInd = 0;
              }
		   }
	    }
	  }

	  // continueDoffInd is also 0 when the space request failed or m_diskSpaceInfo is null or "0".
	  // Those files fall to the else below and are counted as skipped.
	  if((continueDoffInd == 1) && (fileSize > 0)){

          boolean isDoffOperationSuccess = isUpload(iStrm, sourceItemName, fileSize, destinationFileFolder, sourceItemName);
          if(isDoffOperationSuccess){
            // Only uploaded URIs are recorded here; run later removes them from the saved queue.
            m_uploadedUriList.add(dropOffUri);
            m_totalDataDoff += fileSize;
            m_totalCountDoff += 1;

            CCommonData.m_CInterface.startProgressBeforeNextFileDoffStarts(m_doffFilesContext.getResources().getString(R.string.STR_RENAME_AND_TOUCH_FILE_MSG));

            CCommonData.m_CInterface.bkpFileUploaded("0$" + fileSize + "$0");
          }
          else{

            CCommonData.m_CInterface.startProgressBeforeNextFileDoffStarts(m_doffFilesContext.getResources().getString(R.string.STR_UPLOADING_FILE_FAILED_MSG));

            // A failed upload still counts toward the overall totals as well as the failed ones,
            // so the failed totals are always a subset of the overall totals.
            m_totalDataDoff += fileSize;
            m_totalCountDoff += 1;
            m_totalDataFailedToDoff += fileSize;
            m_totalCountFailedToDoff += 1;

            CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToDoff+"$"+m_totalDataFailedToDoff);
            CCommonData.m_CInterface.currentBkpSkippedFileDetails(sourceItemName+"$"+fileSize);
            // An interrupted status set by cancelDoffOperation is kept rather than overwritten.
            if (m_tempTransferStatus != DOFF_INTERRUPTED) {
              m_tempTransferStatus = DOFF_FAILED;
            }
          }
	  }
	  else{

		  // Shared by zero-size files and by files that the space check did not clear.
		  CCommonData.m_CInterface.startProgressBeforeNextFileDoffStarts(m_doffFilesContext.getResources().getString(R.string.STR_ZERO_SIZE_FILE_DETECTED_MSG));

          m_tempTransferStatus = DOFF_SKIPPED;
          m_totalDataDoff += fileSize;
          m_totalCountDoff += 1;
          m_totalDataFailedToDoff += fileSize;
          m_totalCountFailedToDoff += 1;
          CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToDoff+"$"+m_totalDataFailedToDoff);
          CCommonData.m_CInterface.currentBkpSkippedFileDetails(sourceItemName+"$"+fileSize);
	  }
	}
   	else{

      // A path over the limit or a missing destination is counted as failed without contacting the
      // host.
      CCommonData.m_CInterface.startProgressBeforeNextFileDoffStarts(m_doffFilesContext.getResources().getString(R.string.STR_MAX_PATH_FILE_DETECTED_MSG));

      m_tempTransferStatus = DOFF_FAILED;
      m_totalDataDoff += fileSize;
      m_totalCountDoff += 1;
      m_totalDataFailedToDoff += fileSize;
      m_totalCountFailedToDoff += 1;
      CCommonData.m_CInterface.bkpFailedFileDetails(m_totalCountFailedToDoff+"$"+m_totalDataFailedToDoff);
      CCommonData.m_CInterface.currentBkpSkippedFileDetails(sourceItemName+"$"+fileSize);
	}

    // Shown after every file, whatever its outcome.
    CCommonData.m_CInterface.startProgressBeforeNextFileDoffStarts(m_doffFilesContext.getResources().getString(R.string.STR_SAVING_FILE_DETAILS_TO_DB_MSG));

  }

  /**
   * Cuts at the last dot, so "a.b.txt" gives "a.b"; null or a name without a dot comes back
   * unchanged.
   */
  private String FileNameWithoutExtn(String filename) {
  	if(filename != null && filename.contains("."))
  	{
   	   char array[] = filename.toCharArray();
   	   for(int i=array.length-1; i>=0;i--){
   		  if(array[i] == '.'){
   			 filename = filename.substring(0, i);
   			 break;
   		  }
   	   }
   	   return filename;
  	}
   else{
     return filename;
   }
  }
  /**
   * Returns the last dot-separated piece, so "a.b.txt" gives "txt"; a name without a dot gives
   * null.
   */
  private String FileExtn(String filename) {
    String FileExtn = null;
  	if(filename.contains(".")){
    String [] data = filename.split("[.]");
      FileExtn = data[data.length-1];
    }
  	return FileExtn;
  }


  /**
   * Case-insensitive name match against the listing; a null listing or a null file list gives
   * false.
   */
  private boolean isFileNamePresentWithinHostFolder(String fileName,CFileFolderEnvelop envelop) {
    boolean isPresent = false;

    if (envelop != null) {
      if(envelop.m_fs != null) {
        for (int x = 0; x < envelop.m_fs.size(); x++) {
          if (fileName.equalsIgnoreCase(envelop.m_fs.get(x).m_name)) {
            isPresent = true;
            break;
          }
        }
      }
    }
    return isPresent;
  }

  /**
   * Same match as above, but returns the first matching position, or -1 if there is none.
   */
  private int indexOfFoundFileWithinHostFolder(String fileName,CFileFolderEnvelop envelop) {
    int indexValue = -1;
    if (envelop != null) {
      if(envelop.m_fs != null) {
        for (int x = 0; x < envelop.m_fs.size(); x++) {
          if (fileName.equalsIgnoreCase(envelop.m_fs.get(x).m_name)) {
            indexValue = x;
            break;
          }
        }
      }
    }
    return indexValue;
  }

  /**
   * A match needs the same name ignoring case, the same size and an equal Date, which compares
   * milliseconds exactly; mismatches are only logged.
   */
  private boolean isFilePresentWithinHostFolder(String fileName, long fileSize, Date dateModified,CFileFolderEnvelop envelop) {
    boolean isPresent = false;

    if (envelop != null) {
      if (envelop.m_fs != null) {

        for (int x = 0; x < envelop.m_fs.size(); x++) {
          String fName = envelop.m_fs.get(x).m_name;
          long fSize = envelop.m_fs.get(x).m_Size;
          Date dateModifiedOnHost = envelop.m_fs.get(x).m_date;
          if (fileName.equalsIgnoreCase(fName) && (fileSize == fSize) && (dateModified.equals(dateModifiedOnHost))) {
            isPresent = true;
            break;
          } else {
            if(!(dateModified.equals(dateModifiedOnHost))) {
              Log.d("DD", " date modified of host and guest for same file mismatching");
            }
          }
        }
        if (!isPresent) {
          Log.d("DD", " File is not present within host Folder");
        }
      }
    }
    return isPresent;
  }
  /**
   * Puts a counter in parentheses before the extension, starting at 1 and rising until the name is
   * absent from the listing. With "photo(1).jpg" already present, "photo.jpg" becomes
   * "photo(2).jpg".
   */
  private String generateNewName(CFileFolderEnvelop envelop, String fileName, String sameFileSizeAndDateModifiedFolder) {
    String newFileName = null;
    String preName = FileNameWithoutExtn(fileName);
    String extn = FileExtn(fileName);
    Integer counter = 1;
    newFileName = preName + "("+counter.toString()+")"+"."+extn;
    if(isFileNamePresentWithinHostFolder(newFileName,envelop)){
      do{
      ++counter;
      String preName1 = FileNameWithoutExtn(fileName);
      String extn1 = FileExtn(fileName);
      newFileName = preName1 + "("+counter.toString()+")"+"."+extn1;
      }while(isFileNamePresentWithinHostFolder(newFileName,envelop));
    }
    return newFileName;
  }
  /**
   * Blocks the dropoff thread on this object's monitor until ProcessStatusBackup or
   * doffGetFolderListingUI calls notify. Every host request must be followed by this wait before
   * m_OperationStatusMessage is read. An interrupt ends the wait silently and leaves the status
   * from the previous reply in place. The request methods that wait here are synchronized like
   * ProcessStatusBackup, so a quick reply cannot be handled (and its notify lost) before the wait.
   */
  private void WaitForStatus()
  {
    synchronized (this) {
      try {
        this.wait();
      } catch (InterruptedException e) {
      }
    }
  }

  /**
   * Every reply code is stored first, and the code then decides whether the waiting thread is
   * woken.
   */
  public synchronized void ProcessStatusBackup(int operationStatus, String statusInfo)
  {
    m_OperationStatusMessage = operationStatus;
    switch(operationStatus)
    {
      // On a skip, the file manager is told to skip, and the waiting request resumes with code 25,
      // which none of the request methods treat as success.
      case 25:
        skipUploadOperation();
        notify();
        break;
      // On a cancel, the status is marked interrupted and the file manager is told; no notify is
      // issued here.
      case 32:
      case 331:
        cancelDoffOperation();
        break;
      // On a free-space reply, the figures are stored before isFreeSpaceFound is woken, so it can
      // read them.
      case 46:
        m_diskSpaceInfo = statusInfo;
        notify();
        break;
      // Answer to the disk-space prompt: "0" closes the operation, "1" or "2" wakes the waiting
      // thread, and any other value does neither.
      case 47:
        if(statusInfo.equalsIgnoreCase("0"))
        {
          CCommonData.m_CInterface.closeDoffOperation();
        }
        else if(statusInfo.equalsIgnoreCase("1")){
          notify();
        }
        else if(statusInfo.equalsIgnoreCase("2")){
          notify();
        }
        break;
      // Any other code wakes the waiting request, which then compares it with its own success
      // code.
      default:
        notify();
        break;
    }
  }

  /**
   * Listing replies arrive here; setting status 0 is what lets getSyncListing return the envelope.
   */
  public synchronized void doffGetFolderListingUI(CFileFolderEnvelop envelop)
  {
    m_envelop = envelop;
    m_OperationStatusMessage = 0;
    notify();
  }

  /**
   * True when no thread exists yet, or the current one has not started or has finished, which are
   * the cases where startOperation starts a thread.
   */
  public synchronized boolean isNewThreadState()
  {
    if (m_doffThread == null)
    {
      return true;
    }
    Thread.State threadState = m_doffThread.getState();
    if((threadState == Thread.State.NEW) || (threadState == Thread.State.TERMINATED))
    {
      return true;
    }
    return false;
  }

  /**
   * A Thread can be started only once, so a finished thread is replaced before start is called.
   */
  public synchronized void startOperation()
  {
    if(m_doffThread == null)
    {
      m_doffThread = new DropoffThread();
    }
    else
    {
      Thread.State threadState = m_doffThread.getState();
      switch(threadState)
      {
        // A created but unstarted thread falls through to start.
        case NEW:
          Log.d("TEST","startOperation: NEW");
          break;
        case TERMINATED:
          m_doffThread = new DropoffThread();
          break;
        // A thread blocked in WaitForStatus is replaced by a new one that is not started here; the
        // next call finds it NEW and starts it. The old thread keeps waiting on this object.
        case WAITING:
          Log.d("TEST","startOperation: WAITING");
          m_doffThread = new DropoffThread();
          return;
        // Running, blocked or timed-waiting threads are left alone, and nothing is started.
        default:
          return;
      }
    }
    m_doffThread.start();
  }

  /**
   * Called from ProcessStatusBackup on codes 32 and 331.
   */
  public void cancelDoffOperation()
  {
      m_tempTransferStatus = DOFF_INTERRUPTED;
     ((CFileManager)CCommonData.m_FileManager).setParamforCancelOpn();
  }
  public void skipUploadOperation()
  {
	  ((CFileManager)CCommonData.m_FileManager).setParamforSkipOpn();
  }

  /**
   * Reads the file in 1024-byte chunks into an MD5 digest and returns it as lowercase hex. Any
   * exception, such as a missing file, gives null, and the stream is closed in every case.
   */
  private String fileToMD5(String filePath) {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(filePath);
      byte[] buffer = new byte[1024];
      MessageDigest digest = MessageDigest.getInstance("MD5");
      int numRead = 0;
      // read returns -1 at end of stream, which ends the loop after the last chunk has been added.
      while (numRead != -1) {
        numRead = inputStream.read(buffer);
        if (numRead > 0)
          digest.update(buffer, 0, numRead);
      }
      byte [] md5Bytes = digest.digest();
      return convertHashToString(md5Bytes);
    } catch (Exception e) {
      return null;
    } finally {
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
      // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair: byte 0x0a
      // gives "10a", then "0a". A 16-byte MD5 therefore yields 32 characters.
      returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
    }
    return returnVal;
  }

  /**
   * Listing cached by isFilePresentOnHost for the folder held in m_flagForListingOncePerFolder2.
   */
  private CFileFolderEnvelop itemWithinHostFolder = null;
  /**
   * Outcome of the latest file, set to one of the DOFF_ constants by doffCopyLogic and
   * cancelDoffOperation.
   */
  private String m_tempTransferStatus = null;
  private String m_finalTransferStatus = null;
  /**
   * Queue of content URIs read from "dropoffUriList" at the start of a run.
   */
  ArrayList<String> m_uriList = null;
  /**
   * URIs uploaded in the current run; run creates this list fresh each time.
   */
  ArrayList<String> m_uploadedUriList = null;

  /**
   * Lists the folder and, when the host reports it missing, creates it from its parent path and
   * last name, then lists it again.
   */
  private CFileFolderEnvelop ensureFolderPresence(String folderPath){
    CFileFolderEnvelop envelop = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, folderPath, "", "");

    if(envelop != null){
      if(envelop.m_fs != null){
        // An empty listing with an empty path and an empty parent is how a missing folder is
        // recognised here.
        if((envelop.m_fs.size() == 0) && (envelop.m_path.equals("")) && (envelop.m_parent.equals(""))){
          // folder doest not exist. create the folder

          String reducedPath = getReducedPath(folderPath);
          String lastFolderName = getOnlyLastFolderNameFromGivenPath(folderPath);

          boolean isCreated = isCreated(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, reducedPath, lastFolderName);
          if(isCreated){

            envelop = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, folderPath, "", "");
          }else {
            // Only a path that is too long yields null. Other create failures return the empty
            // listing, which doffCopyLogic treats as a usable destination.
            if (m_OperationStatusMessage == 339) {
              envelop = null;
            }
          }
        }
      }
    }
    return envelop;
  }

  /**
   * Returns the parent of a backslash path and keeps the trailing backslash for a drive root.
   * "C:\A\B" gives "C:\A", "C:\A" gives "C:\", and "C:\" or a path without a backslash is returned
   * unchanged.
   */
  private String getReducedPath(String myPath){
  	
    if(myPath == null){
    	
    	return null;	
    }
    char array[] = myPath.toCharArray();
    int returnreducedPath = 0;
    int gotFolderToReduce = -1;
   	for(int i=array.length-1; i>=0;i--){
   	
   	  if(array.length == 3 && array[i] == '\\' && array[i-1] == ':')
   	  {
  	    return myPath;
  	  }
   	  if(array[i] == '\\'){
   		 if(gotFolderToReduce == -1){

   			 gotFolderToReduce = i;
   		 }
   		 // For a backslash right after a drive colon, the cut moves past it so the root keeps its
   		 // backslash; the loop then continues towards the start.
   		 if(array[i-1] == ':'){
   			// must be root location, just return same folder
   			gotFolderToReduce = i+1;
   			returnreducedPath = 1;
   			continue;
   		 }
   		 returnreducedPath = 1;
   		 break;
   	  }
   	}
    if(returnreducedPath == 1){
     myPath = myPath.substring(0, gotFolderToReduce);
    }

    return myPath;
  }

  /**
   * Returns the last backslash-separated piece, so "C:\A\B" gives "B"; a path without a backslash
   * gives null.
   */
  private String getOnlyLastFolderNameFromGivenPath(String folderPath){
	String reducedFolderName = null; 
    if(folderPath.contains("\\")){
	  String[] lastFolderName = folderPath.split(Pattern.quote("\\"));
	  reducedFolderName = lastFolderName[lastFolderName.length-1];
    }
	return reducedFolderName;
  }



  /**
   * Runs one whole dropoff pass on its own thread; startOperation creates and starts it.
   */
  class DropoffThread extends Thread
  {
    @Override
    public void run()
    {

      Thread.currentThread().setName("DropoffOperation");
      ResetDoffVariables();

      CCommonData.m_CInterface.sendDoffStatusMessage(getCurrentTime());

      // "##loggedon##" names the logged-on root. If that listing fails, the run ends without
      // updating the queue or calling closeDoffOperation.
      CFileFolderEnvelop envelop = getSyncListing(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##", "", "");
      if(envelop == null){
        return;
      }

      String destinationFileFolder = getDestinationPath(envelop,SETTING_DROPOFF);
      // May be null or an empty listing; doffCopyLogic decides for each file what that means.
      CFileFolderEnvelop destinationEnvelop = ensureFolderPresence(destinationFileFolder);

      // do the logic for doff now!
      CCommonData.m_CInterface.startProgressBeforeActualBackupStarts(m_doffFilesContext.getResources().getString(R.string.STR_PREPARING_BACKUP_MSG));

      SharedPreferences sharedPreferences = m_doffFilesContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);

      m_uriList = CCommonData.getArrayList(sharedPreferences, "dropoffUriList");

      m_uploadedUriList = new ArrayList<String>();

      // Each URI's display name and size are read from the content resolver before its stream is
      // opened. A stream that cannot be opened only prints a trace, and that file is not counted.
      for(String uriString : m_uriList) {
        Cursor returnCursor =
                m_doffFilesContext.getContentResolver().query(Uri.parse(uriString), null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String sourceItemName = returnCursor.getString(nameIndex);
        Long fileSize = returnCursor.getLong(sizeIndex);
        returnCursor.close();

        InputStream iStrm = null;
        try {
          iStrm = m_doffFilesContext.getContentResolver().openInputStream(Uri.parse(uriString));

          doffCopyLogic(uriString, iStrm, sourceItemName, fileSize, destinationFileFolder, destinationEnvelop);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } finally {
          if (iStrm != null) {
            try {
              iStrm.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
      // The full queue is saved under "dropoffOrigUriList" before uploaded entries are removed, so
      // the remaining "dropoffUriList" holds only files still to send.
      CCommonData.saveArrayList(sharedPreferences, m_uriList, "dropoffOrigUriList");
      m_uriList.removeAll(m_uploadedUriList);

      CCommonData.saveArrayList(sharedPreferences, m_uriList, "dropoffUriList");

      CCommonData.saveArrayList(sharedPreferences, m_uploadedUriList, "uploadedUriList");

      SharedPreferences.Editor editor1 = sharedPreferences.edit();
      // With exactly one uploaded file, its display name is stored under "fileName"; otherwise
      // that key is left as it was.
      if(m_uploadedUriList.size() == 1) {
        Cursor returnCursor =
                m_doffFilesContext.getContentResolver().query(Uri.parse(m_uploadedUriList.get(0)), null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        editor1.putString("fileName", returnCursor.getString(nameIndex));
        returnCursor.close();
      }
      // The destination folder is saved with the other results before closeDoffOperation ends the
      // run.
      editor1.putString("dropoffLocation", destinationFileFolder);
      editor1.apply();

      CCommonData.m_CInterface.closeDoffOperation();

    }
  }
}
