/*
 * Runs file and folder operations either on a remote host or on the device's own storage, and
 * moves files between them. For the host, each request method builds a CEZCmdFileListQuery and
 * hands it to CCommonData.sendData; the matching process method later turns the reply's errorType
 * into a numeric status. Both kinds of result reach CCommonData.m_CInterface, as a status code or
 * as a CFileFolderEnvelop listing. Downloads write each incoming CEZCmdFileTransferX chunk to a
 * local file and acknowledge it. Uploads read 64 KiB chunks and keep up to MAX_CHUNK_TO_SEND
 * unacknowledged, then wait on m_syncToken until fileTransferResponse acknowledgements wake them.
 * The transfer fields (m_pktId, m_total, m_cmdKey, the streams and the cancel and skip flags) hold
 * the state of one transfer at a time.
 */
package OLQ;

import RenleZa.CEZCmdFileListQuery;
import RenleZa.CEZCmdFileTransferResponse;
import RenleZa.CEZCmdFileTransferStart;
import RenleZa.CEZCmdFileTransferX;
import RenleZa.CEZCompression;
import RenleZa.CEZDecompression;

import OLQ.CFileFolder.FileFolderEnum;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CFileManager
{
	/**
	 * Display labels, not paths. INTERNAL_STORAGE names entry 0 of the root listing;
	 * EXTERNAL_STORAGE names the removable volumes, with "-n" appended from the second volume on.
	 */
	public static final String EXTERNAL_STORAGE="External Storage";
	public static final String INTERNAL_STORAGE="Internal Storage";
	/**
	 * Parallel lists rebuilt by each getRootListing call: index 0 is always internal storage and
	 * later indexes are removable volumes, so m_storageName.get(i) labels m_storagePath.get(i).
	 */
	public ArrayList<String> m_storageName;
	public ArrayList<String> m_storagePath;
	/**
	 * Static, so shared by all instances; after getRootListing they hold the label and path of the
	 * last non-null removable volume it saw.
	 */
	public static String m_extStorageRootName;
	public static String m_extStorageRootPath;
	/**
	 * Constructs a CFileManager with a unique command key.
	 */
	public CFileManager()
	{
		// The monitor the upload thread waits on while too many chunks are unacknowledged;
		// ackUploadedPacket notifies on it.
		m_syncToken = new Object();
		// m_cmdkey is an instance counter starting at 0, so each new manager's first key is
		// "GUEST_1"; every upload start increments it again, giving each upload its own key.
		m_cmdKey = "GUEST_" + ++m_cmdkey;  
		m_uploadDownloadStatus = 0;
		m_uploadstate = UPLOAD_STATE_NONE;
		m_pktId = 0;
		m_total = 0;
		m_cancelOpn=false;
		m_skipFile = false;
		m_nopermission_to_write=false;
		m_storageName = null;
		m_storagePath = null;
		m_isCompression = false;
		m_dateStart = null;
		m_sendChunksCount = 0;
	}

	public void createFolder(FileFolderLocationEnum enumLocation, String strFolderPath, String strNameofFolder) {
		// The 1 passed as the eighth argument selects the host operation; the value matches the
		// ProcessType1 reply handled by processCreateFolder.
		if(enumLocation==FileFolderLocationEnum.FFEET_FENVAFEN) {
			CEZCmdFileListQuery cmdCreateFolder = new CEZCmdFileListQuery(strFolderPath, null, null, null,strNameofFolder, null, -1, 1, null, null, null);
			CCommonData.sendData(cmdCreateFolder,false);
		}
		else {
			// Status 4 means the folder could not be created and becomes 1 on success, the same
			// pair processCreateFolder reports for host errorTypes 11 and 0.
			int tmpOLQStatus=4;
			// matches needs the whole string to equal "/", so only the root avoids a doubled
			// slash: "/" + "docs" gives "/docs", while "/sdcard" gives "/sdcard/docs".
			if(strFolderPath.matches("/"))
				strFolderPath=strFolderPath+strNameofFolder;
			else
				strFolderPath=strFolderPath+"/"+strNameofFolder;
			CAndroidFileManager aNewFileManager=new CAndroidFileManager();
			boolean isOpDone=aNewFileManager.createExternalStorageCreateDirectory(strFolderPath);
			if(isOpDone)	tmpOLQStatus=1;
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
		}
	}

	// ProcessType1 : Generic Data - Error handler for OLQDATA1
	public void processCreateFolder(CEZCmdFileListQuery p_cmdHandler) {
		// 35 is reported for any errorType other than 0 (created) and 11 (mapped to 4).
		int tmpOLQStatus=35;
		if (p_cmdHandler.errorType == 0)
			tmpOLQStatus=1;
		else if(p_cmdHandler.errorType == 11)
			tmpOLQStatus=4;
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
	}

	public void renameFileFolder(FileFolderLocationEnum enumLocation, String strParentPath, String strNameofExistingObject, String stringFileNameToChangeInto) {
		if(enumLocation==FileFolderLocationEnum.FFEET_FENVAFEN) {
			// Operation 2, answered through processRenameFileFolder; the old name goes in the
			// fifth argument and the new name in the sixth.
			CEZCmdFileListQuery cmdRenameFolder = new CEZCmdFileListQuery(strParentPath, "", "", "",strNameofExistingObject, stringFileNameToChangeInto, -1, 2, null, null, null);
			CCommonData.sendData(cmdRenameFolder,false);	
		}
		else {
			Log.d("CFM", "Rename CFileManager  In");
			// 6 reports failure and becomes 3 on success, mirroring processRenameFileFolder's
			// errorType 12 and 0 mapping.
			int tmpOLQStatus=6;
			// The parent is joined with "/" without the root check used in createFolder, so a
			// parent of "/" yields "//name".
			String filepathOld=strParentPath+"/"+strNameofExistingObject;
			String filepathnew=strParentPath+"/"+stringFileNameToChangeInto;
			Log.d("CFM", "Rename filepathnew is:"+filepathnew);


			CAndroidFileManager aNewFileManager=new CAndroidFileManager();
			boolean isOpDone=aNewFileManager.renameExternalStoragePublicItems(filepathOld,filepathnew);
			if(isOpDone)	
			{
				tmpOLQStatus=3;
			}
			Log.d("CFM", "Rename CFileManager  Out");
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
		}
	}


	//ProcessType2 : Generic Data - Error handler for OLQDATA2
	public void processRenameFileFolder(CEZCmdFileListQuery p_cmdRenameFileFolder) {
		// 36 is reported for any errorType other than 0 (renamed, 3) and 12 (6).
		int tmpOLQStatus=36;
		if (p_cmdRenameFileFolder.errorType == 0)
			tmpOLQStatus=3;
		else if(p_cmdRenameFileFolder.errorType == 12)
			tmpOLQStatus=6;
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
	}

	public void renameAndTouchFileFolder(String strPath, String strOriginalFileName, String strNewFileName, long fileTouchToTime) {
		// New name and time share one field as "newname:time", for example "b.txt:12345";
		// operation 7 is answered through processRenameAndTouchFileFolder.
		CEZCmdFileListQuery cmdRenameAndTouchFileFolder = new CEZCmdFileListQuery(strPath, "", "", "",strOriginalFileName, strNewFileName+":"+fileTouchToTime, -1, 7, null, null, null);
		CCommonData.sendData(cmdRenameAndTouchFileFolder,false);  
	}    

	//ProcessType7 : Generic Data - Error handler for OLQDATA7
	public void processRenameAndTouchFileFolder(CEZCmdFileListQuery p_cmdRenameAndTouchFileFolder) {
		// 22 covers every errorType except 0 (18) and 17 (20).
		int tmpOLQStatus=22;
		if (p_cmdRenameAndTouchFileFolder.errorType == 0)
			tmpOLQStatus=18;
		else if(p_cmdRenameAndTouchFileFolder.errorType == 17)
			tmpOLQStatus=20;
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
	}     

	public void touchFileFolder(String strParentPath, String filename, long fileTouchToTime) {
		// The time travels as decimal text in the field rename uses for the new name; operation 8
		// is answered through processTouchFileFolder.
		CEZCmdFileListQuery cmdTouchFileFolder = new CEZCmdFileListQuery(strParentPath, "", "", "",filename, Long.toString(fileTouchToTime), -1, 8, null, null, null);
		CCommonData.sendData(cmdTouchFileFolder,false);  
	}

	//ProcessType8 : Generic Data - Error handler for OLQDATA8
	public void processTouchFileFolder(CEZCmdFileListQuery p_cmdTouchFileFolder) {
		// 23 covers every errorType except 0 (19) and 18 (21).
		int tmpOLQStatus=23;
		if (p_cmdTouchFileFolder.errorType == 0)
			tmpOLQStatus=19;
		else if(p_cmdTouchFileFolder.errorType == 18)
			tmpOLQStatus=21;
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);

	}

	public void getFreeSpaceForFolder(String parentPath) {
		// Operation 9 with only the path filled in; the reply comes back through
		// processFreeSpaceForFolder.
		CEZCmdFileListQuery EZCmdGetFreeSpace = new CEZCmdFileListQuery(parentPath,null, null, null,null, "", -1, 9, null, null, null);
		CCommonData.sendData(EZCmdGetFreeSpace,false);	

	}    
	//ProcessType9 : Generic Data - Error handler for OLQDATA9
	public void processFreeSpaceForFolder(CEZCmdFileListQuery p_cmdHandler) {
		// The host returns the free-space text in the reply's parent field, which is forwarded
		// unchanged with status 46.
		Log.d("ASD", "Host Free Space: "+p_cmdHandler.parent);
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(46,
				p_cmdHandler.parent);
	}

	/**
	 * Delete File/Folder on the remote Host or on the local storage
	 * @param strName Name of a file or an empty folder to delete. This is a 
	 * file/folder name inside strParentPath: is never a full path.
	 */
	public static void deleteFileFolder(FileFolderLocationEnum enumLocation, String strParentPath, String strName) {
		// Static so cancelUploading can remove a partly sent remote file; the host branch is
		// answered later through processDeleteFileFolder.
		if(enumLocation==FileFolderLocationEnum.FFEET_FENVAFEN) {
			// Operation 3; the name goes in the fifth argument, the same slot the other
			// single-item operations use.
			CEZCmdFileListQuery cmdDeleteFileFolder = new CEZCmdFileListQuery(strParentPath, "", "", "", strName, "", -1,3, null, null, null);
			CCommonData.sendData(cmdDeleteFileFolder,false);
		}
		else {
			// 5 reports failure and becomes 2 on success, the same pair processDeleteFileFolder
			// gives for host errorTypes 13 and 0.
			int tmpOLQStatus=5;
			String filepath=strParentPath+"/"+strName;

			CAndroidFileManager aNewFileManager=new CAndroidFileManager();
			boolean isOpDone=aNewFileManager.deleteExternalStoragePublicItems(filepath);
			if(isOpDone)	{
				tmpOLQStatus=2;
			}
			else
				Log.d("CFM","OLQ_STATUS_UNABLE_TO_DELETE: "+filepath);

			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
		}
	} 

	/**
	 * Error handler for FileListQuery (Delete Folder) results  */

	//ProcessType3 : Generic Data - Error handler for OLQDATA3
	public void processDeleteFileFolder(CEZCmdFileListQuery p_cmdHandler) {
		// 37 covers every errorType except 0 (2) and 13 (5).
		int tmpOLQStatus=37;
		if (p_cmdHandler.errorType == 0)
			tmpOLQStatus=2;
		else if(p_cmdHandler.errorType == 13)
			tmpOLQStatus=5;
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
	}

	/**
	 * Returns the text after the last separator, scanning right to left. Local "/data/file.ext":
	 * the last '/' fixes strFolder "/data/", the earlier '/' sets blfound, and the result is
	 * "file.ext". A local path needs two separators ("data/x" returns null), and a trailing "/"
	 * returns "". Host paths use '\' only: "C:\dir\file" gives "file", while "C:\file", "C:\" and
	 * paths without '\' give null.
	 */
	public static String folderNameFromPath(String strPath,FileFolderLocationEnum enum1)
	{
		char [] charPath=strPath.toCharArray();
		String strRet=null;
		String strFolder=null;
		boolean blfound=false;
		int i=charPath.length-1;
		while(i>=0)
		{
			if(enum1==FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				// a drive root like c:\ has no folder name
				if(charPath.length==3 && charPath[i]=='\\' &&  charPath[i-1]==':')
				{
					return null;
				}			
				else if(charPath[i]=='\\' )
				{
					if(strFolder==null)
					{
						strFolder=strPath.substring(0, i+1);
					}	
					// A separator right after a drive colon means the item sits at the drive root,
					// which this method treats as having no folder name.
					if(charPath[i-1]==':')
					{
						return null;
					}
					blfound=true;
					break;
				}
			}
			else
			{
				if(charPath[i]=='/' || charPath[i]=='\\' )
				{
					if(strFolder==null)
					{
						// The first separator found from the right only marks where the name
						// starts; the scan goes on so that a second separator must exist before
						// the name is accepted.
						int startIndex=i+1; // for data/ /data/file.ext
						strFolder=strPath.substring(0,startIndex);
						i--;
						continue;
					}	
					blfound=true;
					break;
				}
			}
			i--;
		}
		if(blfound==true)
		{
			// strFolder runs up to and including the last separator, so its length is the index
			// where the name begins.
			int startIndex=strFolder.length(); // for data/ /data/file.ext
			strRet=strPath.substring(startIndex,strPath.length());
		}	
		return strRet;

	}

	/**
	 * Returns the path up to its last separator, or the path itself when no parent is found. Local
	 * "/data/file.ext" gives "/data". "/data" has only one separator, so it comes back unchanged.
	 * Host "C:\dir\file" gives "C:\dir", and "C:\dir" gives "C:\" because the drive-root backslash
	 * is kept. "C:\" returns null.
	 */
	public String parentPath(String path,FileFolderLocationEnum enum1)
	{
		char [] charPath=path.toCharArray();
		boolean blfound=false;
		String strRet=path;
		int i=charPath.length-1;
		int iChar=-1;
		while(i>=0)
		{
			if(enum1==FileFolderLocationEnum.FFEET_FENVAFEN)
			{

				if(charPath.length==3 && charPath[i]=='\\' &&  charPath[i-1]==':')
				{
					return null;
				}			
				else if(charPath[i]=='\\' )
				{
					// Only the rightmost backslash sets the cut point; a drive colon before it
					// moves the cut one place right to keep "C:\".
					if(iChar==-1)
					{
						iChar=i;
					}	
					if(charPath[i-1]==':')
					{
						// keep the backslash of the drive root
						iChar=i+1;
						blfound=true;
						i--;
						continue;
					}
					blfound=true;
					break;
				}
			}
			else
			{
				if(charPath[i]=='/' || charPath[i]=='\\' )
				{
					// As in folderNameFromPath, a local parent is accepted only when a second
					// separator exists to the left of the cut.
					if(iChar==-1)
					{
						iChar=i;
						i--;
						continue;
					}	
					blfound=true;
					break;
				}
			}			
			i--;
		}
		if(blfound==true)
		{
			strRet=path.substring(0,iChar);
		}
		return strRet;

	}

	public void getFolderListing(FileFolderLocationEnum enumLocation, String curFolderLocationPath,String strSortField,String strSortDirection)
	{
		if(enumLocation==FileFolderLocationEnum.FFEET_FENVAFEN)
		{
			String parentPath = curFolderLocationPath;
			// "nullParent" stands in for a missing path so the host always receives a string;
			// operation 0 with the sort field and direction requests a listing.
			if(parentPath == null)
				parentPath = "nullParent";

			CEZCmdFileListQuery cmd = new CEZCmdFileListQuery(parentPath, "", "", "", "", "", -1, 0, strSortField, strSortDirection,"");
			CCommonData.sendData(cmd,false);
		}
		else
		{
			new CAndroidFileManager();
			try 
			{
				// File.listFiles returns null when the path is not a readable directory, which is
				// handled below.
				File [] arrfiles=readInternalStorage(curFolderLocationPath);

				CFileFolderEnvelop envlp = new CFileFolderEnvelop();
				envlp.m_fs = new ArrayList<CFileFolder>();

				int cntFold = 0;

				if(arrfiles!=null)
				{
					for(int i = 0; i < arrfiles.length; i++)
					{
						CFileFolder f = new CFileFolder();			
						f.m_name = arrfiles[i].getName();									
						f.m_Size = arrfiles[i].length();									
						Date cDate = new Date(arrfiles[i].lastModified());
						f.m_date=cDate;
						if(arrfiles[i].isDirectory())
						{
							f.m_type = CFileFolder.FileFolderEnum.FFE_FOLDER;
						}
						else
						{
							f.m_type = CFileFolder.FileFolderEnum.FFE_FILE;
						}
						// m_flag 1 marks a writable entry and 0 a read-only one; the host
						// listing's fifth field fills the same flag.
						if(arrfiles[i].canWrite())
						{
							f.m_flag =1;
						}
						else
						{
							f.m_flag =0;
						}

						envlp.m_fs.add(f);
						cntFold++;
					}

					envlp.m_location = FileFolderLocationEnum.FFEET_LOCAL;
					envlp.m_path    = curFolderLocationPath;
					envlp.m_count   = cntFold;
					envlp.m_parent  = parentPath(curFolderLocationPath, enumLocation);
				}
				else
				{
					Log.d("CFM","OLQ_STATUS_UNABLE_TO_OPEN_AS_NOT_PRESENT: "+curFolderLocationPath);
					CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(44,null);
				}
				CCommonData.m_CInterface.ListingEnvelop(envlp);

			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a label, not a path: EXTERNAL_STORAGE whenever the removable lookup returns a list.
	 * Above API 18 that list is never null, even when it is empty.
	 */
	public String getRootPathOfExternalSDCard(Context context){
		if(getRemovableStorageDir(context)!=null)
			return EXTERNAL_STORAGE;
		else 
			return null;
	}
	/**
	 * Builds the storage picker: internal storage first, then each usable removable volume, each
	 * entry typed FEE_ROOTLIST and flagged writable or not. The envelope's path is "" so the
	 * interface can tell the root list from a folder listing.
	 */
	public void getRootListing(FileFolderLocationEnum enumLocation, Context context)
	{
		File cFile = null;
		try 
		{
			m_storageName = new ArrayList<String>();
			m_storagePath = new ArrayList<String>();
			// The internal storage root is the storage directory itself. An unlistable one throws
			// here; the catch then ends the call without any ListingEnvelop.
			cFile=Environment.getExternalStorageDirectory();
			internalStorageFile(cFile.getPath());
			String m_intStorageRootPath = cFile.getPath();
			//add internal storage
			m_storageName.add(0, INTERNAL_STORAGE);
			// Internal storage is inserted at index 0, so index 0 can be treated specially in the
			// loop below.
			m_storagePath.add(0, m_intStorageRootPath);

			//add external storages
			ArrayList<File> removableStorageDirectories = getRemovableStorageDir(context);
			if(removableStorageDirectories != null){
				for(int aIndex = 0; aIndex < removableStorageDirectories.size(); aIndex++){
					// A null entry (an unavailable volume) is skipped but still advances aIndex,
					// so numbering can start at "-1": with [null, card] the card is labelled
					// "External Storage-1".
					if(removableStorageDirectories.get(aIndex) == null)
						continue;
					if(aIndex==0)
						m_extStorageRootName = EXTERNAL_STORAGE;
					else
						m_extStorageRootName = EXTERNAL_STORAGE+"-"+aIndex;
					m_extStorageRootPath = removableStorageDirectories.get(aIndex).getPath();
					m_storageName.add(m_extStorageRootName);
					m_storagePath.add(m_extStorageRootPath);
				}
			}

			CFileFolderEnvelop aFileFolderEnvelop = new CFileFolderEnvelop();
			aFileFolderEnvelop.m_fs = new ArrayList<CFileFolder>();
			int cntFolders = 0;
			if(m_storageName == null || m_storagePath == null)
			{}
			else
			{
				int size = m_storagePath.size();
				// Each pass resets m_count to cntFolders+1, so after the loop it equals the number
				// of entries, for example 3 for internal storage plus two cards.
				for(int index = 0; index < size; index++){
					if(index == 0){
						File cE = new File(m_storagePath.get(index));
						CFileFolder cF = new CFileFolder();

						cF.m_name = INTERNAL_STORAGE;
						cF.m_type = CFileFolder.FileFolderEnum.FEE_ROOTLIST;

						if(cE.canWrite())
						{
							cF.m_flag =1;
						}
						else
						{
							cF.m_flag =0;
						}
						aFileFolderEnvelop.m_fs.add(index, cF);   			

						aFileFolderEnvelop.m_location = FileFolderLocationEnum.FFEET_LOCAL;
						aFileFolderEnvelop.m_path     = "";
						aFileFolderEnvelop.m_count  =  cntFolders+1;
						// m_parent is overwritten on every pass, so its final value comes from the
						// last entry; with removable volumes present it is the parent of
						// m_extStorageRootPath.
						aFileFolderEnvelop.m_parent  = parentPath(Environment.getExternalStorageDirectory().toString(), enumLocation);
					}
					else{		

						File cE = new File(m_storagePath.get(index));
						CFileFolder cF = new CFileFolder();

						cF.m_name = m_storageName.get(index);
						cF.m_type = CFileFolder.FileFolderEnum.FEE_ROOTLIST;

						if(cE.canWrite())
						{
							cF.m_flag =1;
						}
						else
						{
							cF.m_flag =0;
						}
						aFileFolderEnvelop.m_fs.add(index, cF);   			

						aFileFolderEnvelop.m_location = FileFolderLocationEnum.FFEET_LOCAL;
						aFileFolderEnvelop.m_path     = "";
						aFileFolderEnvelop.m_count  =  cntFolders+1;
						// Uses the static last-volume path rather than this entry's own path.
						aFileFolderEnvelop.m_parent  = parentPath(m_extStorageRootPath, enumLocation);
					}
					cntFolders++;
				}
			}
			CCommonData.m_CInterface.ListingEnvelop(aFileFolderEnvelop);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lists the mounted removable volumes found through getRemovableStorages and returns a copy.
	 * It returns null when none are found or when the reflective lookup fails.
	 */
	private static ArrayList<File> getRemovableStorageDirBelowSDK18(Context context){
		List<File> removableStorageDirectories = null;
		try {
			removableStorageDirectories = getRemovableStorages(context);
			if(!removableStorageDirectories.isEmpty()){
				ArrayList<File> currentStoragePath = new ArrayList<File>();
				for(int index =0; index < removableStorageDirectories.size(); index++)
					currentStoragePath.add(index, removableStorageDirectories.get(index));
				return currentStoragePath;
			}
		}catch (Exception e) {
			Log.d("EX",e.getMessage());
		}
		final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
		if(rawSecondaryStorageStr != null && removableStorageDirectories != null ){
			if(removableStorageDirectories.size() > 0){
				ArrayList<File> currentStoragePath = new ArrayList<File>();
				for(int index =0; index < rawSecondaryStorageStr.length(); index++)
					currentStoragePath.add(index, new File(rawSecondaryStorageStr.split(":")[index]));
				return currentStoragePath;
			}
		}
		return null;
	}

	/**
	 * There is one entry per app-specific external files directory after the first, which is on
	 * the phone's own storage, and an entry may be null when its volume is unavailable.
	 */
	private static ArrayList<File> getRemovableStorageDirAboveSDK18(Context context){
		File mExternalStorageAvailable[] = ContextCompat.getExternalFilesDirs(context, null);
		ArrayList<File> currentStoragePath = new ArrayList<File>();
		for(int index =1; index < mExternalStorageAvailable.length; index++)
			currentStoragePath.add(index - 1, mExternalStorageAvailable[index]);
		return currentStoragePath;
	}
	public static ArrayList<File> getRemovableStorageDir(Context context){
		// Before API 18 (JELLY_BEAN_MR2) the platform has no multi-volume files-dir call, so the
		// reflective lookup is used; later versions use ContextCompat.getExternalFilesDirs.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			return getRemovableStorageDirBelowSDK18(context);
		} else
			return getRemovableStorageDirAboveSDK18(context);

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<File> getRemovableStorages(Context context) throws Exception {
		List<File> files = new ArrayList<File>();
		Class<?> serviceManager = Class.forName("android.os.ServiceManager");

		Method getService = serviceManager.getDeclaredMethod("getService", String.class);
		// setAccessible is needed because these members are not public API.
		if (!getService.isAccessible())
			getService.setAccessible(true);
		IBinder mount = (IBinder) getService.invoke(null, "mount");

		Method asInterface = Class.forName("android.os.storage.IMountService$Stub")
				.getDeclaredMethod("asInterface", IBinder.class);
		if (!asInterface.isAccessible())
			asInterface.setAccessible(true);
		Object iMountService = asInterface.invoke(null, mount);

		Object[] storageVolumes;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// from API 23 getVolumeList takes (uid, packageName, flags)
			String packageName = context.getPackageName();
			int uid = context.getPackageManager().getPackageInfo(packageName,
					0).applicationInfo.uid;
			Method getVolumeList = iMountService.getClass().getDeclaredMethod(
					"getVolumeList", int.class, String.class, int.class);
			if (!getVolumeList.isAccessible()) {
				getVolumeList.setAccessible(true);
			}
			storageVolumes = (Object[]) getVolumeList.invoke(iMountService, uid,
					packageName, 0);
		} else {
			Method getVolumeList = iMountService.getClass().getDeclaredMethod("getVolumeList");
			if (!getVolumeList.isAccessible())
				getVolumeList.setAccessible(true);
			storageVolumes = (Object[]) getVolumeList.invoke(iMountService);
		}

		// Each volume is queried through its own class, since StorageVolume is only reached
		// reflectively.
		for (Object sV : storageVolumes) {
			Class<?> storageVolumeClazz = sV.getClass();
			Method isRemovable = storageVolumeClazz.getDeclaredMethod("isRemovable");
			if (!isRemovable.isAccessible())
				isRemovable.setAccessible(true);
			if ((Boolean) isRemovable.invoke(sV)) {
				Method getState = storageVolumeClazz.getDeclaredMethod("getState");
				if (!getState.isAccessible())
					getState.setAccessible(true);
				if (((String) getState.invoke(sV)).equals(Environment.MEDIA_MOUNTED)) {
					Method getPath = storageVolumeClazz.getDeclaredMethod("getPath");
					if (!getPath.isAccessible())
						getPath.setAccessible(true);
					String path = (String) getPath.invoke(sV);
					files.add(new File(path));
				}
			}
		}
		return files;
	}

	/**
	 * Returns the first child that is both readable and writable, or null when none is. An
	 * unlistable directory makes files null, so files.length throws; getRootListing relies on this
	 * to stop.
	 */
	public File internalStorageFile(String __strFilePath) {
		File file=null;
		File [] files = readInternalStorage(__strFilePath);
		if(files.length != 0)
		{
			for(int i=0; i<files.length; i++)
			{	
				if(files[i].canRead() && files[i].canWrite())
					return files[i];
			}
		}
		return file;
	}
	/**
	 * File.listFiles gives null, not an empty array, when the path is not a directory or cannot be
	 * read.
	 */
	public File[] readInternalStorage(String aFileName){
		return new File(aFileName).listFiles();
	}

	/**
	 * Parses a decimal count of milliseconds since the epoch; "1000" gives one second after the
	 * epoch. Text that is not a number gives null instead of throwing.
	 */
	@SuppressWarnings("deprecation")
	private Date dateformatter(String _s)
	{	Date date = null;
	try
	{
		long longinilisecind = Long.parseLong(_s);
		date = new Date(longinilisecind);
	}
	catch(Exception e)
	{}
	return date;
	}



	/**
	 * Turns a host listing into an envelope. m_sFileList is a flat run of fields split on tab or
	 * newline. When parent is "nomorenullParent" each record has 4 fields (name, time in ms, size,
	 * drive kind); otherwise it has 5 (name, time, size, "folder"/"file", writable flag).
	 */
	public void processGetFolderListing(CEZCmdFileListQuery p_cmdGetFolderListing)
	{
		try
		{
			Log.d("PPP","CFileManager processGetFolderListing 1");
			CFileFolderEnvelop _Env = new CFileFolderEnvelop();
			_Env.m_location = FileFolderLocationEnum.FFEET_FENVAFEN;
			_Env.m_path     = p_cmdGetFolderListing.m_sFilePath;

			_Env.m_count    = 0;
			_Env.m_parent   = p_cmdGetFolderListing.parent;

			_Env.m_fs = null;


			// A null list still produces an envelope, with m_fs null and count 0, so the interface
			// is always answered.
			if(p_cmdGetFolderListing.m_sFileList == null) 
			{
				_Env.m_location = FileFolderLocationEnum.FFEET_FENVAFEN;
				_Env.m_path     = p_cmdGetFolderListing.m_sFilePath;
				_Env.m_count    = 0;
				_Env.m_parent   = p_cmdGetFolderListing.parent;
				_Env.m_fs = null;
				Log.d("PPP","CFileManager processGetFolderListing 2");
				CCommonData.m_CInterface.ListingEnvelop(_Env);
				return;
			}
			String strList = p_cmdGetFolderListing.m_sFileList;
			String m_FoldList[] = strList.split("[\t\n]");
			for(int m_fold = 0; (m_fold < m_FoldList.length); m_fold++)
			{
				if((p_cmdGetFolderListing.parent).matches("nomorenullParent"))
				{
					m_fold = m_fold+(4-1);
					if(m_fold > m_FoldList.length)
						break;
				}
				else
				{
					m_fold = m_fold+(5-1);
					if(m_fold > m_FoldList.length)
						break;
				}
			}
			_Env.m_fs = new ArrayList<CFileFolder>();
			int cntFold = 0;
			// Each pass consumes one whole record: m_fold jumps to the record's last field and the
			// for-update moves it to the next record. With 5 fields and 12 tokens, passes read 0–4
			// and 5–9; the third pass reaches index 14 and breaks before cntFold is incremented,
			// so the count is 2 and the trailing two tokens are dropped.
			for(int m_fold = 0; (m_fold < m_FoldList.length); m_fold++,cntFold++)
			{
				CFileFolder aFileFolder = new CFileFolder();
				if(p_cmdGetFolderListing.m_sFilePath == null || p_cmdGetFolderListing.m_sFilePath.matches("/"))
				{
					if((p_cmdGetFolderListing.parent).matches("nomorenullParent"))
					{
						m_fold = m_fold + (4-1);
						if(m_fold >= m_FoldList.length)
							break;
						aFileFolder.m_name = m_FoldList[m_fold - (4-1)];		      //0th Field
						aFileFolder.m_date = dateformatter(m_FoldList[m_fold - (3-1)]);		  		//1st Field
						// A size that does not parse is reported as 0 instead of failing the
						// listing.
						try{aFileFolder.m_Size = Long.parseLong(m_FoldList[m_fold - (2-1)]);}
						catch(Exception e)
						{aFileFolder.m_Size = 0;}		  	      

						String strType = m_FoldList[m_fold - (1-1)]; 				//3rd Field This is going to be used as File or Folder or DriveName as a Type in FileFolder.m_type

						// Drive kinds compare case-insensitively; any other text, including an
						// empty field, becomes FEE_UNKNOWNDRIVE.
						if(strType.equalsIgnoreCase("hardDrive")){
							aFileFolder.m_type = FileFolderEnum.FFE_HARDDRIVE;
						}
						else if(strType.equalsIgnoreCase("floppyDrive")){
							aFileFolder.m_type = FileFolderEnum.FFE_FLOPPYDRIVE;
						}
						else if(strType.equalsIgnoreCase("CdDrive"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_CDDRIVE;
						}
						else if(strType.equalsIgnoreCase("networkDrive"))
						{
							aFileFolder.m_type = FileFolderEnum.FEE_NETWORKDRIVE;
						}
						else{
							aFileFolder.m_type = FileFolderEnum.FEE_UNKNOWNDRIVE;
						}
						_Env.m_fs.add(aFileFolder);
					}
					else
					{
						m_fold = m_fold + (5-1);
						if(m_fold >= m_FoldList.length)
							break;
						aFileFolder.m_name = m_FoldList[m_fold - (5-1)];		      //0th Field
						aFileFolder.m_date = dateformatter(m_FoldList[m_fold - (4-1)]);		  		//1st Field
						try{aFileFolder.m_Size = Long.parseLong(m_FoldList[m_fold - (3-1)]);}
						catch(Exception e)
						{aFileFolder.m_Size = 0;}
						String strType = m_FoldList[m_fold - (2-1)]; 				//3rd Field This is going to be used as File or Folder or DriveName as a Type in FileFolder.m_type

						// A type that is neither "folder" nor "file" leaves m_type at
						// CFileFolder's default.
						if(strType.equalsIgnoreCase("folder"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_FOLDER;
						}
						if(strType.equalsIgnoreCase("file"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_FILE;
						}


						// The fifth field is the writable flag in the same 1/0 form the local
						// listing uses; unparsable text gives 0.
						try{aFileFolder.m_flag = Integer.parseInt(m_FoldList[m_fold - (1-1)]);}
						catch(Exception e)
						{aFileFolder.m_flag = 0;}

						_Env.m_fs.add(aFileFolder);

					}
				}
				else
				{
					if((p_cmdGetFolderListing.parent).matches("nomorenullParent"))
					{
						m_fold = m_fold + (4-1);
						if(m_fold >= m_FoldList.length)
							break;
						aFileFolder.m_name = m_FoldList[m_fold - (4-1)];		      //0th Field
						aFileFolder.m_date = dateformatter(m_FoldList[m_fold - (3-1)]);		  		//1st Field
						try{aFileFolder.m_Size = Long.parseLong(m_FoldList[m_fold - (2-1)]);}
						catch(Exception e)
						{aFileFolder.m_Size = 0;}

						String strType = m_FoldList[m_fold - (1-1)]; 				//3rd Field This is going to be used as File or Folder or DriveName as a Type in FileFolder.m_type

						if(strType.equalsIgnoreCase("hardDrive")){
							aFileFolder.m_type = FileFolderEnum.FFE_HARDDRIVE;
						}
						else if(strType.equalsIgnoreCase("floppyDrive")){
							aFileFolder.m_type = FileFolderEnum.FFE_FLOPPYDRIVE;
						}
						else if(strType.equalsIgnoreCase("CdDrive"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_CDDRIVE;
						}
						else if(strType.equalsIgnoreCase("networkDrive"))
						{
							aFileFolder.m_type = FileFolderEnum.FEE_NETWORKDRIVE;
						}
						else{
							aFileFolder.m_type = FileFolderEnum.FEE_UNKNOWNDRIVE;
						}
						_Env.m_fs.add(aFileFolder);
					}
					else
					{
						m_fold = m_fold + (5-1);
						if(m_fold >= m_FoldList.length)
							break;
						aFileFolder.m_name = m_FoldList[m_fold - (5-1)];		      //0th Field
						aFileFolder.m_date = dateformatter(m_FoldList[m_fold - (4-1)]);     		//1st Field
						try{aFileFolder.m_Size = Long.parseLong(m_FoldList[m_fold - (3-1)]);}
						catch(Exception e)
						{aFileFolder.m_Size = 0;}
						String strType = m_FoldList[m_fold - (2-1)]; 				//3rd Field

						if(strType.equalsIgnoreCase("folder"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_FOLDER;
						}
						if(strType.equalsIgnoreCase("file"))
						{
							aFileFolder.m_type = FileFolderEnum.FFE_FILE;
						}


						try{aFileFolder.m_flag = Integer.parseInt(m_FoldList[m_fold - (1-1)]);}
						catch(Exception e)
						{aFileFolder.m_flag = 0;}

						_Env.m_fs.add(aFileFolder);

					}
				}

			}
			// Written again after parsing so that m_count equals the number of complete records.
			_Env.m_location = FileFolderLocationEnum.FFEET_FENVAFEN;
			_Env.m_path     = p_cmdGetFolderListing.m_sFilePath;
			_Env.m_count    = cntFold;
			_Env.m_parent   = p_cmdGetFolderListing.parent;

			Log.d("PPP","CFileManager processGetFolderListing 2");
			CCommonData.m_CInterface.ListingEnvelop(_Env);
		}
		catch(Exception Exc)
		{
			Log.d("CFM"," exception proceessGetFolderListing"+Exc.toString());
		}
	}


	/**
	 * Error handler for FileListQuery (Get Folder Listing) results  */

	public void processErrorCaseOfGetFolderListing(CEZCmdFileListQuery p_cmdHandler) 
	{
		try{  
			// A non-empty list is parsed whatever errorType says.
			if(p_cmdHandler.m_sFileList != null && !p_cmdHandler.m_sFileList.equalsIgnoreCase(""))
			{
				processGetFolderListing(p_cmdHandler);
			}
			else if("Empty".equalsIgnoreCase(p_cmdHandler.m_sFileList))
			{
				processGetFolderListing(p_cmdHandler);
			}
			else
			{
				// -5 is replaced in every case except errorType 0, where the listing is parsed and
				// then -5 is still posted after the switch.
				int tmpOLQStatus=-5;
				switch(p_cmdHandler.errorType)
				{
				case 1:
					tmpOLQStatus=7;	break;
				case 2:
					tmpOLQStatus=8;break;
				case 3:
				case 5:
					tmpOLQStatus=9;break;
				case 4:
					tmpOLQStatus=10;break;
				case 10:
				case 6:
					tmpOLQStatus=16;break;
				case 7:
					tmpOLQStatus=13;		break;
				case 8:
					tmpOLQStatus=14;			break;
				case 9:
					tmpOLQStatus=15;		break;	
				case 0:
					processGetFolderListing(p_cmdHandler);
					break;
				case 199:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_LAST_ERROR");
					tmpOLQStatus=109;break;
				case 101:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_ERROR_INVALID_PASSWORD");
					tmpOLQStatus=100;break;
				case 102:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_SHOW_MSGONLY_ERROR_SESSION_CREDENTIAL_CONFLICT");
					tmpOLQStatus=101;break;
				case 103:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_SHOW_MSGONLY_ERROR_INVALID_PARAMETER");
					tmpOLQStatus=102;break;
				case 104:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK");
					tmpOLQStatus=103;break;
				case 150:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR");
					tmpOLQStatus=104;break;
				case 151:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_ERROR_ACCESS_DENIED");
					tmpOLQStatus=105;break;
				case 152:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_ERROR_INVALID_PASSWORD");
					tmpOLQStatus=106;break;
				case 153:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_ERROR_BAD_USERNAME");
					tmpOLQStatus=107;break;
				case 154:
					Log.d("CFM", "Error Is: MAP_DRV_ERR_ASKFOR_CREDS_ERROR_LOGON_FAILURE");
					tmpOLQStatus=108;break;
				case 14:
					Log.d("CFM", "Error Is:FILEMANAGER_NOT_AVAILABEL");
					tmpOLQStatus=110;break;
				case 15:
					Log.d("CFM", "Error Is:FILE_NOT_EXIST");
					tmpOLQStatus=111;break;
				default:
					// Codes not listed are posted as they are; errorType 20, for example, posts
					// status 20.
					tmpOLQStatus=p_cmdHandler.errorType;
					break;
				}
				CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(tmpOLQStatus,null);
			}  
		}
		catch(Exception exp)
		{
			System.out.println("Error is "+p_cmdHandler.errorType);
		}
	}

	public void downloadingFileStart(String aFileName,String strSourceFolderPath,String strDestinationFolderPath,long sizeOfFileToDownload, String aFilenameToStore)
	{
		// Resets the byte count, and progress -1 signals that no data has arrived yet.
		m_total = 0;
		CCommonData.m_CInterface.UpdateProgress(-1);
		CCommonData.m_CInterface.UpdateNameInProgress(aFileName);
		// Routes later fileTransferResponse calls to the download branch.
		m_uploadDownloadStatus = TRANSFER_MODE_DOWNLOAD;
		m_pktId = 0; //start from 0
		try
		{ 
			m_totalSizeOfFileToBeDownloaded = sizeOfFileToDownload;
			// A non-null aFilenameToStore saves the file under a different local name; the host is
			// still asked for aFileName.
			if (aFilenameToStore != null) //Filesystem - Save As
			{
				m_localLocationToSaveFile = new File(strDestinationFolderPath + "/" + aFilenameToStore);
			}
			else
			{
				m_localLocationToSaveFile = new File(strDestinationFolderPath + "/" + aFileName);
			}
			// The local file is created or truncated before the request goes out. If it cannot be
			// opened, m_nopermission_to_write makes cancelDownloading post 12 instead of 33.
			m_fos = new FileOutputStream(m_localLocationToSaveFile);
			CEZCmdFileTransferStart cmdTransferFile = new CEZCmdFileTransferStart(strSourceFolderPath , strDestinationFolderPath, aFileName);
			CCommonData.sendData(cmdTransferFile,true);  
		} 
		catch (FileNotFoundException e)
		{
			System.out.println(e);                
			m_nopermission_to_write=true;
			cancelDownloading(false);                

		}
	}
	/**
	 * Handles one incoming chunk: writes it (decompressed when needed), advances progress, and
	 * acknowledges it with status 0.
	 */
	public void fileTransferDataInfoDownload(CEZCmdFileTransferX p_cmdFileTransferX)
	{
		// A cancel takes effect when the next chunk arrives: the cancel response is sent instead
		// of an acknowledgement, and the flag is cleared here.
		if(m_cancelOpn==true)
		{
			cancelDownloading(false);
			m_cancelOpn=false;
			return;
		}
		try
		{
			// Storing the key and id makes a later cancelDownloading refer to this transfer.
			m_pktId = p_cmdFileTransferX.pktId;
			m_cmdKey = p_cmdFileTransferX.cmdKey;
			// An empty chunk writes nothing but is still acknowledged below.
			if(p_cmdFileTransferX.size == 0)
			{
				//No byte Transfered from host here.
			}
			else
			{
				// compressSize > 0 marks a compressed chunk, and size is the original length the
				// decompressor is sized for.
				if (p_cmdFileTransferX.compressSize > 0)
				{
					CEZDecompression decompressObj = new CEZDecompression(p_cmdFileTransferX.size);
					byte[] decodePkt = decompressObj.decompressDataPkt(p_cmdFileTransferX.data, p_cmdFileTransferX.compressSize);
					// A negative decompressed size means the chunk could not be decoded, so the
					// download is cancelled (status 33) and nothing is acknowledged.
					if (decompressObj.getDecompressSize() < 0)
					{
						decompressObj.end();
						cancelDownloading(false);
						return;
					}
					else
					{
						m_fos.write(decodePkt, 0, decompressObj.getDecompressSize());
						m_fos.flush();
						m_total = m_total + decompressObj.getDecompressSize();
						// Progress is 100 * bytes so far / expected size; 32768 of 131072 bytes
						// gives 25.
						int percentSent = (int) ((100 * m_total) / m_totalSizeOfFileToBeDownloaded);
						CCommonData.m_CInterface.UpdateProgress(percentSent);
					}
				}
				else
				{
					m_fos.write(p_cmdFileTransferX.data, 0,p_cmdFileTransferX.size);
					m_fos.flush();
					m_total = m_total + p_cmdFileTransferX.size;
					int percentSent = (int) ((100 * m_total) / m_totalSizeOfFileToBeDownloaded);
					CCommonData.m_CInterface.UpdateProgress(percentSent);
				}
			}
			// The acknowledgement echoes the chunk's key and packet id with status 0.
			CEZCmdFileTransferResponse transferResponse = new CEZCmdFileTransferResponse(p_cmdFileTransferX.cmdKey, p_cmdFileTransferX.pktId, 0);
			CCommonData.sendData(transferResponse,false);
		}
		catch(IOException IOExcp)
		{
			IOExcp.printStackTrace();
			Log.d("CFM", "File Transfer IO Error, aborting");
			cancelDownloading(false); 
		}
	}

	/**
	 * Called when the host's response with status 1 marks the end of a download; closes the file
	 * and posts 27.
	 */
	public void fileTransferResponseDownloadInfo()
	{
		try
		{
			m_fos.close();
		}
		catch (IOException Excp)
		{
			Log.d("CFM", "Exception while closing File after Download");
			Excp.printStackTrace();
		}
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(27,null);
	}

	/**
	 * Blocks the calling thread until the file is sent, cancelled, skipped or fails.
	 * Acknowledgements must arrive on another thread through fileTransferResponse, because this
	 * thread waits on m_syncToken. uFolderPath and destinationfolderPath cross over in sendchunk
	 * and sendChunkEx, so the packets are addressed to destinationfolderPath and the progress
	 * details carry uFolderPath.
	 */
	public void uploadingFileStart(String fileName,String fileOnDisk,String destinationfolderPath,long sizeOfFile,String uFolderPath,String alterNateFileName)
	{
		m_cmdKey = "GUEST_" + ++m_cmdkey;  
		m_total = 0;
		m_pktId = 0;
		m_sendChunksCount = 0;
		m_skipFile = false;
		CCommonData.m_CInterface.UpdateProgress(-1);
		CCommonData.m_CInterface.UpdateNameInProgress(fileName);
		// UPLOAD_STATE_IN_PROGRESS has the value 1, the same as TRANSFER_MODE_UPLOAD, which routes
		// fileTransferResponse to the upload branch.
		m_uploadDownloadStatus = UPLOAD_STATE_IN_PROGRESS;
		Log.d("CFM", "Upload Start: " + m_cmdKey + " File: " + fileName);

		// Start time for the speed figure logged when the upload completes.
		m_dateStart = new Date();
		try
		{
			// Kept so cancelUploading can ask the host to delete a partly written file.
			m_uploadFilePath=destinationfolderPath;
			m_uploadFileName=fileName;

			m_fis = new FileInputStream(fileOnDisk);
			m_uploadstate = UPLOAD_STATE_IN_PROGRESS;

			while (true) 
			{
				sendchunk(fileName,uFolderPath,sizeOfFile,alterNateFileName,destinationfolderPath);




				// UPLOAD_STATE_NONE follows either completion or a chunk error inside sendchunk.
				if(m_uploadstate==UPLOAD_STATE_NONE)
				{
					break; //break when file read is complete.
				}
				else if(m_cancelOpn==true || m_skipFile == true)
				{
					Log.d("BRK", "Upload Break in UploadingFileStart");
					break;
				}


				// Flow control: sendchunk stops once 15 chunks are unacknowledged, and this thread
				// then sleeps. Acknowledgements bring the count down 14, 13 … 5 without waking it;
				// the ack that takes the count to 4 notifies, and the next sendchunk sends 11
				// more.
				if(m_sendChunksCount >= RESUME_CHUNK_THRESHOLD)
				{
					synchronized(m_syncToken)
					{
						try {
							Log.d("ASD", "Upload Thread, wait IN.");
							// The count is checked again under the lock, so the thread does not
							// wait when an acknowledgement has already lowered it.
							if(m_sendChunksCount >= RESUME_CHUNK_THRESHOLD)
								this.m_syncToken.wait();
							Log.d("ASD", "Upload Thread, wait OUT.");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
					if(m_uploadstate==UPLOAD_STATE_NONE)
					{
						break; //break when file read is complete.
					}
				}

				if(m_cancelOpn==true)
				{
					Log.d("BRK", "Upload Break in UploadingFileStart");
					break;
				}

			}
			// A user cancel reports 32 (blLocally false) and asks the host to delete the partial
			// file.
			if(m_cancelOpn==true)
			{
				Log.d("BRK", "Upload Cancelledin UploadingFileStart: ");
				cancelUploading(null,false,alterNateFileName);
			}
			else if(m_skipFile == true && m_fis != null)
			{
				m_fis.close();
				m_fis = null;
			}
		}
		catch(FileNotFoundException FnEx)
		{
			Log.d("CFM", "Upload: FileNotFoundException Error reading fileId: " + m_cmdKey + " File: " + fileName);
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(28,null);
		}
		catch(Exception Ex)
		{
			Log.d("CFM", "Upload: Error reading fileId: " + m_cmdKey + " File: " + fileName);
			cancelUploading(null,true,alterNateFileName); 
		}
		Log.d("ASD","Upload Thread Exit");
	}


	/**
	 * Runs on the thread delivering acknowledgements: one chunk fewer in flight, and the uploader
	 * is woken whenever the count is below RESUME_CHUNK_THRESHOLD.
	 */
	private void ackUploadedPacket()
	{
		sendCountIncrementBy(-1);
		Log.d("ASD", "UPLOAD_STATE_IN_PROGRESS: " + m_sendChunksCount);
		if(m_sendChunksCount < RESUME_CHUNK_THRESHOLD)
		{
			synchronized(m_syncToken) {
				Log.d("ASD", "Waking up Upload Thread");
				this.m_syncToken.notify();
			}
		}
	}

	/**
	 * Synchronized on this, so the uploader's increment and the ack thread's decrement cannot
	 * interleave; this lock is separate from m_syncToken.
	 */
	private synchronized void sendCountIncrementBy(int aIncrementBy)
	{
		m_sendChunksCount = m_sendChunksCount + aIncrementBy;
	}

	/**
	 * Sends chunks until MAX_CHUNK_TO_SEND are unacknowledged, the file ends, or a chunk fails. It
	 * finishes the upload only once the end of file has been reached and every sent chunk is
	 * acknowledged.
	 */
	private void sendchunk(String fileName,String destinationfolderPath,long sizeOfFile,String alternatefileName,String uFolderPath)
	{
		while(m_sendChunksCount < MAX_CHUNK_TO_SEND && m_uploadstate == UPLOAD_STATE_IN_PROGRESS)
		{
			int sendChunkStatus = sendChunkEx(fileName, destinationfolderPath, sizeOfFile, alternatefileName, uFolderPath);
			if(sendChunkStatus != 0 || m_cancelOpn==true) 
			{
				Log.d("BRK", "Upload Break as sendChunkStatus = " + sendChunkStatus);
				break;
			}
		}

		// Completion needs both conditions; with chunks still in flight the uploader waits and
		// finishes on a later call. After chunks 0–2, the final response with status 1 carries
		// pktId 3.
		if(!m_cancelOpn && m_uploadstate == UPLOAD_STATE_UPLOAD_COMPLETE && m_sendChunksCount == 0)
		{
			m_uploadstate = UPLOAD_STATE_UPLOAD_COMPLETE;
			CEZCmdFileTransferResponse transferResponse = new CEZCmdFileTransferResponse(m_cmdKey, m_pktId, 1); 
			m_pktId++;
			CCommonData.sendData(transferResponse,false);
			Log.d("CFM", "UPLOAD_STATE_UPLOAD_COMPLETE, Transfer Sent"); 
			try 
			{
				// UPLOAD_STATE_NONE ends uploadingFileStart's loop and stops fileTransferResponse
				// from treating later acknowledgements as upload acks.
				m_uploadstate = UPLOAD_STATE_NONE;			
				m_uploadDownloadStatus = UPLOAD_STATE_NONE;
				if (m_fis != null)
				{
					m_fis.close();
					m_fis = null;
				}
				Date dateEnd = new Date(); 
				long diff = dateEnd.getTime() - m_dateStart.getTime();
				// Megabits per second from bytes and milliseconds: 10485760 bytes in 1000 ms gives
				// 10485760*8000/(1000*1048576) = 80. A 0 ms duration gives Infinity because the
				// division is in double.
				double bandWidth = sizeOfFile * 8000.0/*bits, per second*/ / (diff * 1048576.0/*1024*1024 means mega*/);
				String strOflog = "File Upload. (Size=" + sizeOfFile + " bytes UPLOADED in " + diff + " ms, Speed = "
						+ bandWidth + " Mbps)";

				Log.d("CFM", strOflog);
				LoggingThread pHLogger = LoggingThread.getLogger();
				pHLogger.LogInfo("CFileManager.sendchunk", strOflog);
			} 
			catch (IOException Excp) 
			{
				Log.d("CFM", "Exception while closing FIle after Upload");
			}
			// 26 reports a completed upload.
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(26,null);
		} 
	}

	/**
	 * Same windowing and completion as sendchunk, but reads from the caller's stream and closes
	 * that stream instead of m_fis.
	 */
	private void sendchunkDoff(InputStream fisStream,String fileName,long sizeOfFile,String destinationfolderPath,String alternatefileName)
	{
		while(m_sendChunksCount < MAX_CHUNK_TO_SEND && m_uploadstate == UPLOAD_STATE_IN_PROGRESS)
		{
			int sendChunkStatus = sendChunkExDoff(fisStream, fileName, sizeOfFile, destinationfolderPath, alternatefileName);
			if(sendChunkStatus != 0 || m_cancelOpn==true) 
			{
				Log.d("BRK", "Upload Break as sendChunkStatus = " + sendChunkStatus);
				break;
			}
		}

		if(!m_cancelOpn && m_uploadstate == UPLOAD_STATE_UPLOAD_COMPLETE && m_sendChunksCount == 0)
		{
			m_uploadstate = UPLOAD_STATE_UPLOAD_COMPLETE;
			CEZCmdFileTransferResponse transferResponse = new CEZCmdFileTransferResponse(m_cmdKey, m_pktId, 1); 
			m_pktId++;
			CCommonData.sendData(transferResponse,false);
			Log.d("CFM", "UPLOAD_STATE_UPLOAD_COMPLETE, Transfer Sent"); 
			try 
			{
				m_uploadstate = UPLOAD_STATE_NONE;			
				m_uploadDownloadStatus = UPLOAD_STATE_NONE;
				if (fisStream != null) 
				{
					fisStream.close();
				}
				Date dateEnd = new Date(); 
				long diff = dateEnd.getTime() - m_dateStart.getTime();
				double bandWidth = sizeOfFile * 8000.0/*bits, per second*/ / (diff * 1048576.0/*1024*1024 means mega*/);
				String strOflog = "File Upload. (Size=" + sizeOfFile + " bytes UPLOADED in " + diff + " ms, Speed = "
						+ bandWidth + " Mbps)";

				Log.d("CFM", strOflog);
				LoggingThread pHLogger = LoggingThread.getLogger();
				pHLogger.LogInfo("CFileManager.sendchunk", strOflog);
			} 
			catch (IOException Excp) 
			{
				Log.d("CFM", "Exception while closing FIle after Upload");
			}
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(26,null);
		} 
	}

	/**
	 * Reads and sends one chunk. It returns 0 when a chunk went out, 1 when the end of file was
	 * reached (the state is then COMPLETE), and 2 on cancel or error.
	 */
	private int sendChunkEx(String fileName,String destinationfolderPath,long sizeOfFile,String alternatefileName,String uploadFolderPath)
	{
		int sendChunkStatus = 1; //1 means stop Sending chunks // 0 means keep sending right now

		try 
		{
			if(m_cancelOpn==true)
			{
				return 2;
			}
			byte[] fileBuffer = new byte[65536];


			// read may return fewer than 65536 bytes, and retDateLen carries the real count; a
			// 70000-byte file goes as 65536 then 4464 bytes.
			int retDateLen = m_fis.read(fileBuffer, 0, 65536);
			if (retDateLen == -1)
			{
				Log.d("CFM", "Upload reached eof!");
				// COMPLETE ends sendchunk's loop, because the loop runs only while the state is
				// IN_PROGRESS.
				m_uploadstate = UPLOAD_STATE_UPLOAD_COMPLETE;
				try 
				{
					if (m_fis != null) 
					{
						m_fis.close();
						m_fis = null;
					}
				} 
				catch (IOException Excp) 
				{
					Log.d("CFM", "Exception while closing FIle after Upload");
				}
			} 
			else
			{
				// Compressed packets carry the original length and the compressed size; a non-zero
				// compressed size is how the receiving side recognises compression, as
				// fileTransferDataInfoDownload does.
				if (m_isCompression == true)
				{
					CEZCompression compressObj = new CEZCompression(retDateLen);
					byte[] inBuffer = compressObj.compressDataPkt(fileBuffer, retDateLen);
					m_total = m_total + retDateLen;
					// Progress counts raw file bytes, not compressed bytes, so it reaches 100 at
					// the end of file.
					int percentSent = (int) ((100 * m_total) / sizeOfFile);
					CCommonData.m_CInterface.UpdateProgress(percentSent);
					Log.d("CFM", "Compressed Upload Send " + Long.toString(m_total) + " of " + Long.toString(sizeOfFile));
					// Progress details are one "$"-joined string: name, folder, percent, bytes
					// sent, total size.
					CCommonData.m_CInterface.currentBkpFileDetails(fileName + "$" + destinationfolderPath + "$" + percentSent + "$" + Long.toString(m_total) + "$" + Long.toString(sizeOfFile));

					CEZCmdFileTransferX transferResponse = null;
					if (alternatefileName != null) //Filesystem - Save As
					{                            
						transferResponse = new CEZCmdFileTransferX(alternatefileName, uploadFolderPath, retDateLen, m_pktId, inBuffer, m_cmdKey, compressObj.getCompressedSize());
					}
					else
					{                            
						transferResponse = new CEZCmdFileTransferX(fileName, uploadFolderPath, retDateLen, m_pktId, inBuffer, m_cmdKey, compressObj.getCompressedSize());
					}
					m_pktId++;
					CCommonData.sendData(transferResponse,false);
				}
				else
				{
					m_total = m_total + retDateLen;
					int percentSent = (int) ((100 * m_total) / sizeOfFile);
					CCommonData.m_CInterface.UpdateProgress(percentSent);
					CCommonData.m_CInterface.currentBkpFileDetails(fileName + "$" + destinationfolderPath + "$" + percentSent + "$" + Long.toString(m_total) + "$" + Long.toString(sizeOfFile));

					CEZCmdFileTransferX transferResponse = null;
					if (alternatefileName != null) //Filesystem - Save As
					{                            
						// The whole 64 KiB buffer is passed with retDateLen giving how much of it
						// is valid.
						transferResponse = new CEZCmdFileTransferX(alternatefileName, uploadFolderPath, retDateLen, m_pktId, fileBuffer, m_cmdKey, 0);
					}
					else
					{                            
						transferResponse = new CEZCmdFileTransferX(fileName, uploadFolderPath, retDateLen, m_pktId, fileBuffer, m_cmdKey, 0);
					}
					m_pktId++;

					Log.d("ASDY", "ChunkX id: " + transferResponse.pktId);
					CCommonData.sendData(transferResponse,false);

				}
				// Counted as in flight only after it is sent; the matching decrement comes from
				// ackUploadedPacket.
				sendCountIncrementBy(1);
				Log.d("CFM", "Sent Chunk count: " + m_sendChunksCount); 
				sendChunkStatus = 0;
			}
		}//try completed
		catch (Exception e) 
		{
			Log.d("CFM", "Exception in sendchunk()");
			cancelUploading(null,true,alternatefileName);
			m_uploadstate = UPLOAD_STATE_NONE;
			sendChunkStatus = 2;
		}
		return sendChunkStatus;
	}


	/**
	 * Same as uploadingFileStart but for a stream the caller opened. Its arguments reach the
	 * packets in direct order. It has no separate file-not-found status, and a skip leaves the
	 * stream open.
	 */
	public void doffFileStart(InputStream fisStream,String fileName,long sizeOfFile,String destinationfolderPath,String alterNateFileName)
	{
		m_cmdKey = "GUEST_" + ++m_cmdkey;  
		m_total = 0;
		m_pktId = 0;
		m_sendChunksCount = 0;
		m_skipFile = false;
		CCommonData.m_CInterface.UpdateProgress(-1);
		CCommonData.m_CInterface.UpdateNameInProgress(fileName);
		m_uploadDownloadStatus = UPLOAD_STATE_IN_PROGRESS;

		Log.d("CFM", "Upload Start: " + m_cmdKey + " File: " + fileName);

		m_dateStart = new Date();
		try
		{
			m_uploadFilePath=destinationfolderPath;
			m_uploadFileName=fileName;

			m_uploadstate = UPLOAD_STATE_IN_PROGRESS;

			while (true) 
			{
				sendchunkDoff(fisStream,fileName,sizeOfFile,destinationfolderPath,alterNateFileName);




				if(m_uploadstate==UPLOAD_STATE_NONE)
				{
					break; //break when file read is complete.
				}
				else if(m_cancelOpn==true || m_skipFile == true)
				{
					Log.d("BRK", "Upload Break in UploadingFileStart");
					break;
				}


				if(m_sendChunksCount >= RESUME_CHUNK_THRESHOLD)
				{
					synchronized(m_syncToken)
					{
						try {
							Log.d("ASD", "Upload Thread, wait IN.");
							if(m_sendChunksCount >= RESUME_CHUNK_THRESHOLD)
								this.m_syncToken.wait();
							Log.d("ASD", "Upload Thread, wait OUT.");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
					if(m_uploadstate==UPLOAD_STATE_NONE)
					{
						break; //break when file read is complete.
					}
				}

				if(m_cancelOpn==true)
				{
					Log.d("BRK", "Upload Break in UploadingFileStart");
					break;
				}

			}
			if(m_cancelOpn==true)
			{
				Log.d("BRK", "Upload Cancelledin UploadingFileStart: ");
				cancelUploading(fisStream,false,alterNateFileName);
			}
		}
		catch(Exception Ex)
		{
			Log.d("CFM", "Upload: Error reading fileId: " + m_cmdKey + " File: " + fileName);
			cancelUploading(fisStream,true,alterNateFileName); 
		}
		Log.d("ASD","Upload Thread Exit");
	}



	/**
	 * Mirror of sendChunkEx over the caller's stream, with the same 0/1/2 results.
	 */
	private int sendChunkExDoff(InputStream fisStream,String fileName,long sizeOfFile,String destinationfolderPath,String alternatefileName)
	{
		int sendChunkStatus = 1; //1 means stop Sending chunks // 0 means keep sending right now

		try 
		{
			if(m_cancelOpn==true)
			{
				return 2;
			}
			byte[] fileBuffer = new byte[65536];


			int retDateLen = fisStream.read(fileBuffer, 0, 65536);
			if (retDateLen == -1)
			{
				Log.d("CFM", "Upload reached eof!");
				m_uploadstate = UPLOAD_STATE_UPLOAD_COMPLETE;
				try 
				{
					if (fisStream != null) 
					{
						fisStream.close();
					}
				} 
				catch (IOException Excp) 
				{
					Log.d("CFM", "Exception while closing FIle after Upload");
				}
			} 
			else
			{
				if (m_isCompression == true)
				{
					CEZCompression compressObj = new CEZCompression(retDateLen);
					byte[] inBuffer = compressObj.compressDataPkt(fileBuffer, retDateLen);
					m_total = m_total + retDateLen;
					int percentSent = (int) ((100 * m_total) / sizeOfFile);
					CCommonData.m_CInterface.UpdateProgress(percentSent);
					Log.d("CFM", "Compressed Upload Send " + Long.toString(m_total) + " of " + Long.toString(sizeOfFile));
					// These progress details have four "$"-joined fields (name, percent, bytes
					// sent, total size) and no folder.
					CCommonData.m_CInterface.currentDoffFileDetails(fileName + "$" + percentSent + "$" + Long.toString(m_total) + "$" + Long.toString(sizeOfFile));

					CEZCmdFileTransferX transferResponse = null;

					if (alternatefileName != null) //Filesystem - Save As
					{                            
						transferResponse = new CEZCmdFileTransferX(alternatefileName, destinationfolderPath, retDateLen, m_pktId, inBuffer, m_cmdKey, compressObj.getCompressedSize());
					}
					else
					{                            
						transferResponse = new CEZCmdFileTransferX(fileName, destinationfolderPath, retDateLen, m_pktId, inBuffer, m_cmdKey, compressObj.getCompressedSize());
					}
					m_pktId++;
					CCommonData.sendData(transferResponse,false);
				}
				else
				{
					m_total = m_total + retDateLen;
					int percentSent = (int) ((100 * m_total) / sizeOfFile);
					CCommonData.m_CInterface.UpdateProgress(percentSent);
					CCommonData.m_CInterface.currentDoffFileDetails(fileName + "$" + percentSent + "$" + Long.toString(m_total) + "$" + Long.toString(sizeOfFile));

					CEZCmdFileTransferX transferResponse = null;

					if (alternatefileName != null) //Filesystem - Save As
					{                            
						transferResponse = new CEZCmdFileTransferX(alternatefileName, destinationfolderPath, retDateLen, m_pktId, fileBuffer, m_cmdKey, 0);
					}
					else
					{                            
						transferResponse = new CEZCmdFileTransferX(fileName, destinationfolderPath, retDateLen, m_pktId, fileBuffer, m_cmdKey, 0);
					}
					m_pktId++;

					Log.d("ASDY", "ChunkX id: " + transferResponse.pktId);
					CCommonData.sendData(transferResponse,false);

				}
				sendCountIncrementBy(1);
				Log.d("CFM", "Sent Chunk count: " + m_sendChunksCount); 
				sendChunkStatus = 0;
			}
		}//try completed
		catch (Exception e) 
		{
			Log.d("CFM", "Exception in sendchunk()");
			cancelUploading(fisStream,true,alternatefileName);
			m_uploadstate = UPLOAD_STATE_NONE;
			sendChunkStatus = 2;
		}
		return sendChunkStatus;
	}


	private String getCurrentTime()
	{                
		// 12-hour clock with an AM/PM marker, used only in log lines.
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS a").format(new Date());
	}

	/**
	 * Dispatches a host response by the current transfer mode. In upload mode, status 0
	 * acknowledges a chunk and any other status posts the mapped error without waking the
	 * uploader. In download mode, status 1 ends the download and any other status cancels it. With
	 * no transfer running the response is only logged.
	 */
	public void fileTransferResponse(CEZCmdFileTransferResponse p_cmdFileTransferResponse)
	{
		Log.d("CFM", "FileTransferResponse received 0n: " + getCurrentTime() + " Status:" + p_cmdFileTransferResponse.status);
		Log.d("CFM", "FileTransferResponse m_uploadstate: " + m_uploadstate + " m_uploadDownloadStatus:"+ m_uploadDownloadStatus);
		Log.d("CFM", "FileTransferResponse id: " + p_cmdFileTransferResponse.pktId + " cmdKey:" + p_cmdFileTransferResponse.cmdKey);
		if(m_uploadDownloadStatus == UPLOAD_STATE_IN_PROGRESS)
		{
			if(p_cmdFileTransferResponse.status == 0)
			{
				if(m_uploadstate == UPLOAD_STATE_IN_PROGRESS)
					ackUploadedPacket();
				else if(m_uploadstate == UPLOAD_STATE_UPLOAD_COMPLETE)
				{
					Log.d("CFM", "Upload Response OK, UPLOAD_STATE_UPLOAD_COMPLETE: " + getCurrentTime());
					// The sending thread, woken here, ends the upload and posts its 26 (once).
					ackUploadedPacket();
				}
				else
				{
					// Reached when an acknowledgement arrives after the upload has already ended
					// (state NONE).
					Log.d("CFM", "Error1 - Upload Response Status: " + Integer.toString(p_cmdFileTransferResponse.status));
					CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(returnErrorStatus(p_cmdFileTransferResponse.status),null);
				}
			}
			else
			{
				Log.d("CFM", "Error2 - Upload Response Status: " + Integer.toString(p_cmdFileTransferResponse.status));
				CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(returnErrorStatus(p_cmdFileTransferResponse.status),null);
			}
		}
		else if(m_uploadDownloadStatus == TRANSFER_MODE_DOWNLOAD)
		{
			if(p_cmdFileTransferResponse.status == 1)
			{
				fileTransferResponseDownloadInfo();
			}
			else
			{ 
				// true keeps cancelDownloading from posting 33, since the host's own error is
				// posted just below.
				cancelDownloading(true);
				Log.d("CFM", "Error - Download Response Status: " + Integer.toString(p_cmdFileTransferResponse.status));
				CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(returnErrorStatus(p_cmdFileTransferResponse.status),null);
			}
		}
	}

	/**
	 * Tells the host to stop with a status -4 response, then closes and deletes the partial local
	 * file. It posts 12 when the file could not be opened, 33 for a local cancel, and nothing when
	 * called for a host error.
	 */
	private void cancelDownloading(boolean fromResponseStatus)
	{
		// Uses the key and last packet id stored by the chunk handler.
		CEZCmdFileTransferResponse transferResponse = new CEZCmdFileTransferResponse(m_cmdKey, m_pktId, -4);
		m_pktId++;
		CCommonData.sendData(transferResponse,false);
		m_uploadDownloadStatus = UPLOAD_STATE_NONE;

		// Delete the file that is in progress
		try{
			if(m_fos != null)
			{
				m_fos.close();
				m_fos = null;
			}
			if(m_localLocationToSaveFile != null)
			{
				m_localLocationToSaveFile.delete();
				m_localLocationToSaveFile = null;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		if(m_nopermission_to_write==true)
		{
			m_nopermission_to_write=false;
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(12,null);
		}
		else if(fromResponseStatus==false)
			CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(33,null);
	}

	/**
	 * Tells the host to stop with status -4 and has it delete the partial remote file (under the
	 * Save As name when given). It posts 39 for a local error or 32 for a user cancel, then closes
	 * both m_fis and the passed stream.
	 */
	private void cancelUploading(InputStream fisStream, boolean blLocally, String alterNateFileName)
	{
		try
		{
			Log.d("CFM ", "file input stream is"+m_fis);
			CEZCmdFileTransferResponse transferResponse = new CEZCmdFileTransferResponse(m_cmdKey, m_pktId, -4);
			m_pktId++;
			CCommonData.sendData(transferResponse,false);

			// The key is cleared; the next upload start creates a fresh one.
			m_cmdKey = null;
			if(m_uploadFilePath!=null && m_uploadFileName!=null)
			{
				// The remote delete's own result arrives later through processDeleteFileFolder and
				// posts its own status.
				if(alterNateFileName!=null)
					CFileManager.deleteFileFolder(FileFolderLocationEnum.FFEET_FENVAFEN,m_uploadFilePath,alterNateFileName);
				else
					CFileManager.deleteFileFolder(FileFolderLocationEnum.FFEET_FENVAFEN,m_uploadFilePath,m_uploadFileName);
			}

			if(blLocally==true)
				CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(39,null);
			else
				CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(32,null);

			if (m_fis != null) 
			{
				m_fis.close();
				m_fis = null;
			}

			if (fisStream != null) 
			{
				fisStream.close();
			}

			m_uploadDownloadStatus = UPLOAD_STATE_NONE;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void hostOSDetailsGenericPacket(int osClientCurrent,int osClientMinor,int mOSArchType)
	{    
		CCommonData.m_versionOS=osClientCurrent;
		CCommonData.minor_versionOS=osClientMinor;
		CCommonData.m_OSArchType=mOSArchType;
	}

	public void hostSoftwareDetailsVersionPacket(int mhostSoftwareBuildVersion)
	{
		CCommonData.m_hostSoftwareBuildNo=mhostSoftwareBuildVersion;
	}

	public void hostSoftwareDetailsVersion1Packet(int mhostSoftwareBuildVersion,String mhostSoftwareVersionNo)
	{
		CCommonData.m_hostSoftwareBuildNo=mhostSoftwareBuildVersion;
		CCommonData.m_hostSoftwareVersionNo=mhostSoftwareVersionNo;
	}


	/**
	 * Checked between upload chunks and when the next download chunk arrives. Downloads clear it
	 * themselves; uploads never do, so resetParamforCancelOpn must run before the next upload.
	 */
	public void setParamforCancelOpn()
	{
		Log.d("RESET", "true");
		m_cancelOpn=true;
		return ;
	}
	public void resetParamforCancelOpn()
	{
		Log.d("RESET", "false");
		m_cancelOpn=false;
		return;
	}
	public boolean getCancelParamValue()
	{
		Log.d("RESET", "m_cancelOpn value is:= "+m_cancelOpn);
		return m_cancelOpn;
	}
	/**
	 * Checked only after sendchunk returns in the upload loops; the next upload start clears it.
	 */
	public void setParamforSkipOpn()
	{
		Log.d("RESET", "true");
		m_skipFile=true;
	}
	/**
	 * Maps transfer response statuses -1 to -5 to interface codes (-4 gives 24); any other value
	 * passes through unchanged, so 7 stays 7.
	 */
	private int returnErrorStatus(int Errorstatus)
	{
		int ErrorStatusOut=Errorstatus;
		switch(Errorstatus)
		{
		case -1:
			ErrorStatusOut=31;
			break;
		case -2:				
			ErrorStatusOut=25;
			break; 
		case -3:
			ErrorStatusOut=331;
			break; 
		case -4:
			ErrorStatusOut=24;		
			break; 
		case -5:
			ErrorStatusOut=44;
			break;
		}
		return ErrorStatusOut;
	}

	/**
	 * Upload phases: NONE idle or finished, IN_PROGRESS reading and sending, UPLOAD_COMPLETE end
	 * of file reached with acknowledgements possibly still due.
	 */
	private static final int UPLOAD_STATE_NONE = 0;
	private static final int UPLOAD_STATE_IN_PROGRESS = 1;
	private static final int UPLOAD_STATE_UPLOAD_COMPLETE = 2;
	int m_uploadstate;
	private static final int TRANSFER_MODE_NONE = 0;
	private static final int TRANSFER_MODE_UPLOAD = 1;
	private static final int TRANSFER_MODE_DOWNLOAD = 2;
	/**
	 * Holds 0 (none), 1 (upload, set through UPLOAD_STATE_IN_PROGRESS) or 2 (download), and
	 * decides which branch fileTransferResponse takes.
	 */
	private int m_uploadDownloadStatus;

	private String m_uploadFileName;
	private FileOutputStream m_fos;
	private long m_totalSizeOfFileToBeDownloaded;
	private File m_localLocationToSaveFile;
	private FileInputStream m_fis;
	/**
	 * For uploads, the id the next outgoing packet gets; for downloads, the id of the last chunk
	 * received.
	 */
	private int m_pktId;
	/**
	 * Raw bytes transferred so far in the current file, the numerator of the progress percentage.
	 */
	private long m_total;
	private boolean m_cancelOpn;
	private boolean m_skipFile;
	private boolean m_nopermission_to_write;
	/**
	 * m_cmdkey is the numeric counter and m_cmdKey the "GUEST_n" string built from it or taken
	 * from incoming chunks.
	 */
	private int m_cmdkey;
	private String m_cmdKey;
	private String m_uploadFilePath;
	private final String COMMAND_KEY_UNIQUE = "GUEST_";
	
	Object    m_syncToken;

	/**
	 * Package-visible switch; when true, upload chunks are compressed before sending.
	 */
	boolean          m_isCompression;

	Date             m_dateStart;

	/**
	 * Volatile because the upload thread and the acknowledgement thread both read it without a
	 * common lock; changes during a transfer go through sendCountIncrementBy.
	 */
	volatile int     m_sendChunksCount;
	/**
	 * At most 15 chunks may be unacknowledged; after that the uploader sleeps until the count
	 * falls below 5.
	 */
	int              MAX_CHUNK_TO_SEND      = 15; 
	int              RESUME_CHUNK_THRESHOLD = 5;
}
