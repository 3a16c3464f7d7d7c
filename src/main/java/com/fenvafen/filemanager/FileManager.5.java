package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileManager;
import OLQ.OLQUIInterface;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * List screen that browses either the local file system or the FFEET_FENVAFEN listing. The
 * adapter in use holds the current location and path, and remote paths are joined with "\\" while
 * local ones use "/".
 */
public class FileManager extends ListActivity implements OLQUIInterface, PopupMenu.OnMenuItemClickListener
{
	// target name for a file downloaded to be opened
	private CFileFolder m_cff;

	/**
	 * Set when a remote file is downloaded in order to be opened.
	 */
	private boolean TO_OPEN = false;

	private CFileFolderEnvelop.FileFolderLocationEnum m_clipBoardItem_Location;
	private String m_clipBoardItem_Folder;
	private CFileFolder[] m_clipBoardItem;
	private CFileFolder[] m_currentSelections;

	private FileListAdapter m_adapter_local;
	private FileListAdapter m_adapter_remote;
	private Operations m_operation;
	private boolean m_multiSelect = false;

	// full paths of the files to put into one zip
	private String[] m_alToarray;

	// local search
	private boolean m_localSearch = false;

	// remote search
	private boolean m_remoteSearch = false;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////File Extension Support/////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String TypeOfFile(String fileName)
	{
		// The check ignores case and returns "File" when there is no dot or the extension is not
		// listed.
		String FileType = "File";
		if(fileName.contains("."))
		{
			String[] fileExtention= fileName.split("[.]");
			String extn = fileExtention[fileExtention.length-1];
			if(extn.equalsIgnoreCase("jpg")||extn.equalsIgnoreCase("bmp")||extn.equalsIgnoreCase("png"))
				FileType = "Image File";
			else if(extn.equalsIgnoreCase("pdf"))
				FileType = "PDF File";
			else if(extn.equalsIgnoreCase("zip"))
				FileType = "ZIP File";
			else if(extn.equalsIgnoreCase("txt"))
				FileType = "Text File";
			else if(extn.equalsIgnoreCase("rtf"))
				FileType = "RTF File";
			else if((extn.equalsIgnoreCase("doc"))||(extn.equalsIgnoreCase("docx")))
				FileType = "Word File";
			else if((extn.equalsIgnoreCase("ppt"))||(extn.equalsIgnoreCase("pptx"))||(extn.equalsIgnoreCase("pps")))
				FileType = "PowerPoint File";
			else if((extn.equalsIgnoreCase("xls"))||(extn.equalsIgnoreCase("xlsx")))
				FileType = "Excel File";
			else if((extn.equalsIgnoreCase("3gp"))||extn.equalsIgnoreCase("mp4")||extn.equalsIgnoreCase("avi")||extn.equalsIgnoreCase("mp3")||extn.equalsIgnoreCase("3gpp"))
				FileType = "Media File";
		}
		return FileType;
	}

	// return date as 05.06.2000 06:30 PM
	private String dateformat(Date d){
		// "hh" is the 12-hour clock, and "aa" adds the AM/PM marker of the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm aa");
		String reportDate = dateFormat.format(d);
		return reportDate;
	}

	private void OpenItem(CFileFolder item){
		if(item.m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER)){
			if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN){
				startProgressBar(3);
				// Remote paths use the backslash separator.
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, ((FileListAdapter)getListAdapter()).m_env.m_path+"\\"+item.m_name, "", ""); //update display
			}
			else
			{
				String tempPath = "";
				// Avoids a double slash at the root: "/" plus "sdcard" gives "/sdcard", while
				// "/mnt" gives "/mnt/sdcard".
				if(((FileListAdapter)getListAdapter()).m_env.m_path.equals("/")){
					tempPath = ((FileListAdapter)getListAdapter()).m_env.m_path+item.m_name;
				} else {
					tempPath = ((FileListAdapter)getListAdapter()).m_env.m_path+"/"+item.m_name;
				}
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, tempPath, "", ""); //update display
			}
		}
		else if(item.m_type.equals(CFileFolder.FileFolderEnum.FEE_ROOTLIST))
		{
			// map the clicked storage name to its path
			String rootPath = null;
			ArrayList<String> CF_storageName =((CFileManager)CCommonData.m_FileManager).m_storageName;
			ArrayList<String> CF_storagePath =((CFileManager)CCommonData.m_FileManager).m_storagePath;
			String clickedDir = item.m_name;
			// The loop does not stop at a match, so the last storage name that matches wins. If
			// none matches, rootPath stays null and is passed on as is.
			for(int i=0;i<CF_storageName.size();i++)
			{
				if(CF_storageName.get(i).equalsIgnoreCase(clickedDir))
				{
					rootPath = CF_storagePath.get(i);
				}
			}

			getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, rootPath, "", ""); //update display
		}
		else if (!(item.m_type.equals(CFileFolder.FileFolderEnum.FFE_HARDDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_CDDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_FLOPPYDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FEE_NETWORKDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_NONE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FEE_UNKNOWNDRIVE)
			))
		{
			if(((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				//Start download process. After the file is downloaded, we will try to open the file.
				if (canOpenOnThisDevice("a."+FileExtn(item.m_name.toLowerCase()))){
					//Selected one to download
					if(m_currentSelections.length==1){
						m_clipBoardItem_Location = ((FileListAdapter)getListAdapter()).m_env.m_location;
						m_clipBoardItem_Folder = ((FileListAdapter)getListAdapter()).m_env.m_path;
						m_clipBoardItem = m_currentSelections;
					}
					m_multiSelect = true;
					TO_OPEN=true;
					String tempPath = AutoDownloadFolder();
					if(tempPath!=null){
						NewNameToDownloadToDoOpn(tempPath);
						//check file size
						if(m_clipBoardItem[0].m_Size <= 1048576){
							m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, tempPath, m_cff , null);
						}else
						{
							AlertDialog alert = new AlertDialog.Builder(this).setTitle("File size is greater than 1 MB")
								.setTitle("File size is greater than 1 MB").setMessage("File size is greater than 1 MB. Do you want to continue?").
								setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton){
										// The download folder is looked up again because this runs
										// later, from the dialog callback.
										String tempPath = AutoDownloadFolder();
										m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, tempPath, m_cff, null);
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Canceled.
									}
								})
								.create();
							alert.show();
						}
					}
					else{
						AlertDialog alert = new AlertDialog.Builder(this).setMessage("Unable to open or create download folder.").setPositiveButton("OK",null).create();
						alert.show();
					}
				}
				else
				{
					AlertDialog alert = new AlertDialog.Builder(this).setMessage("This file type is not supported.").setPositiveButton("OK",null).create();
					alert.show();
				}
			}
			else {
				openFile(new File(((FileListAdapter)getListAdapter()).m_env.m_path+"/"+item.m_name));
			}
		}
		else { // drive entries
			// For drive entries the item name itself is the path to list.
			startProgressBar(3);
			getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, item.m_name, "", ""); //update display
		}
	}

	// returns the download folder on external storage, creating it if needed; null on failure
	private String AutoDownloadFolder()
	{
		String folderPath;
		boolean created;
		try {
			folderPath = Environment.getExternalStorageDirectory().getPath()+"/download";
			File folder = new File(folderPath);
			// An existing plain file with this name makes the folder unusable, so null is
			// returned.
			if (folder.exists()) {
				if (folder.isDirectory())
					return folderPath;
				return null;
			}
			// mkdir creates only the last level, so the parent storage directory must already
			// exist.
			created = folder.mkdir();
		} catch (Exception e) {
			Log.d("FileManager", "AutoDownloadFolder Exception: "+e.toString());
			return null;
		}
		if (created)
			return folderPath;
		return null;
	}

	// if there are previous files with the same name, add a number at the end.
	private void NewNameToDownloadToDoOpn(String folder)
	{
		// newFileName stays null when no file of this name exists yet, so m_cff.m_name is null in
		// that case. On a clash the numbering starts at 1, e.g. "report.pdf" becomes
		// "report(1).pdf", then "report(2).pdf".
		String fileName = m_clipBoardItem[0].m_name;
		String newFileName = null;
		File tempFile = new File(folder+"/"+fileName);
		if (tempFile.exists()) {
			Integer number = 1;
			String tempName = this.FileNameWithoutExtn(fileName);
			String tempExtn = this.FileExtn(fileName);
			newFileName = tempName+"("+number.toString()+")"+"."+tempExtn;
			File ffile = new File(folder+"/"+newFileName);
			if (ffile.exists()) {
				while (ffile.exists()) {
					number = number + 1;
					tempName = this.FileNameWithoutExtn(fileName);
					tempExtn = this.FileExtn(fileName);
					newFileName = tempName+"("+number.toString()+")"+"."+tempExtn;
					ffile = new File(folder+"/"+newFileName);
				}
			}
		}
		m_cff = new CFileFolder();
		m_cff.m_name = newFileName;
	}

	private String CreateFolderAutoFillTextUpdate(String currentpath)
	{
		String newName = "Folder";
		// local: check the file system, remote: check the current listing
		if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL)
		{
			String temp = currentpath;
			currentpath = temp+"/Folder";
			Integer number = 1;
			File file = new File(currentpath);
			if (file.exists()) {
				currentpath = currentpath+"("+number.toString()+")";
				newName = "Folder"+"("+number.toString()+")";
				file = new File(currentpath);
				if (file.exists()) {
					while (file.exists()) {
						number = number + 1;
						currentpath = currentpath.replace(currentpath, temp+"/Folder"+"("+number.toString()+")");
						file = new File(currentpath);
						newName = "Folder"+"("+number.toString()+")";
					}
				}
			}
		}
		else{
			if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				// Remotely the current listing is checked instead, ignoring case.
				for (int i=0; i<getListAdapter().getCount(); i++){
					String compName = ((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name;
					if (newName.equalsIgnoreCase(compName)){
						Integer number = 1;
						newName = "Folder"+"("+number.toString()+")";
						if (checkIfAvailable(newName)){
							while (checkIfAvailable(newName)) {
								number = number + 1;
								newName = "Folder"+"("+number.toString()+")";
							}
						}
					}
				}
			}
		}
		return newName;
	}

	/**
	 * Returns true when some entry in the current listing has this name, ignoring case.
	 */
	private boolean checkIfAvailable(String name)
	{
		boolean isAvailable = false;
		for (int i=0; i<getListAdapter().getCount();i++){
			String compName = ((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name;
			if (name.equalsIgnoreCase(compName)){
				isAvailable = true;
				break;
			}
		}
		return isAvailable;
	}

	/**
	 * Returns the text after the last dot, or null when there is no dot. "a.tar.gz" gives "gz" and
	 * ".hidden" gives "hidden". String.split drops trailing empty parts, so "name." gives "name".
	 */
	private String FileExtn(String fileName)
	{
		String fileExtn = null;

		if(fileName.contains("."))
		{
			String[] extn = fileName.split("[.]");
			fileExtn = extn[extn.length-1];
		}
		return fileExtn;
	}

	/**
	 * Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".hidden" gives "". A name without a
	 * dot is returned unchanged.
	 */
	private String FileNameWithoutExtn(String filename)
	{
		String fileNameWithoutExtn = filename;
		if (filename.contains("."))
		{
			char[] cha = filename.toCharArray();
			for (int i= cha.length-1; i>=0; i--)
			{
				if (cha[i]=='.')
				{
					fileNameWithoutExtn = filename.substring(0, i);
					break;
				}
			}
		}
		return fileNameWithoutExtn;
	}

	/**
	 * With 25 or fewer entries, a path already present moves to the front and a new one is
	 * appended at the end. Past 25, the entry at index 25 is dropped and the path is inserted at
	 * the front.
	 */
	private void AddPathToHistory(String remoteLegacyPointer, String path)
	{
		ArrayList<String> list = CCommonData.m_DBMgr.getHistory(remoteLegacyPointer);
		boolean available = false;
		if (list.size()<= 25)
		{
			if (list.size() == 0)
			{
				list.add(path);
			}
			else
			{
				for (int i=0; i<list.size(); i++)
				{
					if (list.get(i).equals(path))
					{
						list.remove(path);
						list.add(0, path);
						available = true;
						break;
					}
				}
				if (!available)
				{
					list.add(path);
				}
			}
		}
		else{
			if (list.size()> 25)
			{
				list.remove(25);
				list.add(0, path);
			}
		}
		CCommonData.m_DBMgr.setHistory(remoteLegacyPointer, list);
	}

	@SuppressWarnings("deprecation")
	private boolean isDataCopiedOnClipboard() {
		// From Honeycomb on, true only when a primary clip exists. The older branch returns true
		// whenever the service is present.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			return (clipboard.getPrimaryClip()!= null) ;
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			return (clipboard != null);
		}
	}

	private void WriteClipboardItemToFile(String text, String Path)
	{
		FileWriter fw;
		SimpleDateFormat sdfr = new SimpleDateFormat("yymmdd-hhmm");
		sdfr.setLenient(false);
		String pasteName = "Remote paste "+sdfr.format(new Date())+".txt";
		try {
			// The text goes to "fenvafen-temp" in the cache dir, and that file's path is handed
			// to the clipboard paste operation.
			File writeFile = new File(getBaseContext().getCacheDir(),"fenvafen-temp");
			if(!writeFile.exists())
				writeFile.mkdirs();
			File file_write = new File(writeFile,pasteName);
			fw = new FileWriter(file_write);
			fw.write(text);
			fw.flush();
			fw.close();
			m_operation.MultiSelect(Operations.OperationType.OT_CLIPBOARD_PASTE, null,
					pasteName, null, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN,
					Path, null, file_write.getPath());
		} catch (IOException e) {
			// On IOException only the stack trace is printed, and no paste is started.
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////END File Extension Support/////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// for Beam
	private void useBeam()
	{
		Intent i = new Intent(this, NfcActivity.class);
		// Only the first selection is sent, and the path is built from the current local path.
		String filePath_temp=((FileListAdapter)getListAdapter()).m_env.m_path+"/"+m_currentSelections[0].m_name;
		String fileName_temp=m_currentSelections[0].m_name;
		String fileSize_temp=fileSizeToSend((long) m_currentSelections[0].m_Size);
		String fileType_temp=TypeOfFile(fileName_temp);
		i.putExtra("FilePath", filePath_temp);
		i.putExtra("FileName", fileName_temp);
		i.putExtra("FileSize", fileSize_temp);
		i.putExtra("FileType", fileType_temp);
		startActivity(i);
	}

	// for Beam
	private void useBeam(String file_path)
	{
		Intent i = new Intent(this, NfcActivity.class);
		File file_temp=new File(file_path);
		long file_size_temp = file_temp.length();
		String fileName_temp=file_temp.getName();
		String fileSize_temp=fileSizeToSend(file_size_temp);
		String fileType_temp=TypeOfFile(fileName_temp);
		i.putExtra("FilePath", file_path);
		i.putExtra("FileName", fileName_temp);
		i.putExtra("FileSize", fileSize_temp);
		i.putExtra("FileType", fileType_temp);
		startActivity(i);
	}

	/**
	 * Sizes at or above each 1024 step move up one unit, shown with at most two decimals. For
	 * example, 5 gives "5 Bytes" and 1536 gives "1.5 KB".
	 */
	private String fileSizeToSend(long file_size) {
		DecimalFormat d = new DecimalFormat();
		d.setMinimumFractionDigits(0);
		d.setMaximumFractionDigits(2);
		String fileSizeStr="";
		if(file_size<1024)
			fileSizeStr = d.format(file_size)+" Bytes";
		else if(((float) file_size)>=1024 && ((float) file_size)<1048576)
			fileSizeStr = d.format(((float)file_size)/1024)+" KB";
		else if(((float) file_size)>=1048576 && ((float) file_size)<1073741824)
			fileSizeStr = d.format(((float)file_size)/1048576)+" MB";
		else
			fileSizeStr = d.format(((float)file_size)/1073741824)+" GB";
		return fileSizeStr;
	}

	private void zipFile(String fromFile, String toFolder, String rootFolder) throws IOException {
		BufferedInputStream origin = null;
		FileOutputStream f_out = new FileOutputStream(toFolder);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(f_out));

		byte data[] = new byte[1024];
		int count;

		String unmodifiedFilePath = fromFile;

		FileInputStream fi = new FileInputStream(unmodifiedFilePath);
		origin = new BufferedInputStream(fi, 1024);
		// The entry is named rootFolder plus the base name, e.g. "docs" and "/sdcard/a.txt" give
		// "docs/a.txt".
		ZipEntry entry = new ZipEntry(rootFolder+"/"+unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));

		zos.putNextEntry(entry);

		while((count = origin.read(data, 0, 1024)) != -1) {
			zos.write(data, 0, count);
		}
		origin.close();
		zos.close();
	}

	private void zipMultipleFiles(String toFolder, String rootFolder) throws IOException {
		BufferedInputStream origin = null;
		FileOutputStream f_out = new FileOutputStream(toFolder);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(f_out));
		byte data[] = new byte[1024];
		int count;

		// m_alToarray must be filled before this call. Two paths with the same base name would
		// yield the same entry name, which ZipOutputStream rejects with a ZipException.
		for(String fromFile : m_alToarray)
		{
			String unmodifiedFilePath = fromFile;

			FileInputStream fi = new FileInputStream(unmodifiedFilePath);
			origin = new BufferedInputStream(fi, 1024);
			ZipEntry entry = new ZipEntry(rootFolder+"/"+unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));

			zos.putNextEntry(entry);

			while((count = origin.read(data, 0, 1024)) != -1) {
				zos.write(data, 0, count);
			}
			origin.close();
		}
		zos.close();
	}

	/**
	 * Entries are stored under rootFolder/<folder name>/…
	 */
	private void zipFolder( String folderToZip, String zipName, String rootFolder) throws Exception {

		FileOutputStream fout = new FileOutputStream(zipName);

		ZipOutputStream zout = new ZipOutputStream(fout);
		addFolderToZip(rootFolder,folderToZip, zout);
		zout.flush();
		zout.close();
	}

	private void addFileToZip(String path, String sourcePath,
			ZipOutputStream zout) throws Exception{

		File f = new File(sourcePath);

		if(f.isDirectory()){
			this.addFolderToZip(path,sourcePath,zout);
		}else{
			byte buffer[] = new byte[1024];
			FileInputStream fin = new FileInputStream(sourcePath);

			zout.putNextEntry(new ZipEntry( path+"/"+f.getName()));
			int length;
			while((length = fin.read(buffer)) > 0){
				zout.write(buffer, 0, length);
			}
			fin.close();
		}
	}

	// adds every entry of the folder under path/<folder name>
	private void addFolderToZip(String path, String sourcePath,
			ZipOutputStream zout) throws Exception{

		File f = new File(sourcePath);
		// sourcePath must be a readable directory. File.list() returns null otherwise, and the for
		// loop would then throw NullPointerException.
		for(String fileName : f.list()){
			// Each level adds the folder's own name to the entry prefix. With path "root" and
			// folder "/sdcard/docs", "docs/a.txt" becomes "root/docs/a.txt" and "docs/sub/b"
			// becomes "root/docs/sub/b".
			addFileToZip(path+"/"+f.getName(), sourcePath+"/"+fileName, zout);
		}
	}

	// asks again for a folder name after an empty one was entered
	private void createFolderWithBlankNameCase()
	{
		// m_multiSelect stays true while the prompt is open, and Cancel resets it.
		m_multiSelect = true;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Please enter a valid name.");
		final EditText input = new EditText(this);
		String currentPath = null;
		if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL)
			currentPath = m_adapter_local.m_env.m_path;
		else if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			currentPath = m_adapter_remote.m_env.m_path;
		input.setText(CreateFolderAutoFillTextUpdate(currentPath));
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				for (int i=0; i<getListAdapter().getCount(); i++){
					if (value.equalsIgnoreCase(((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name)){
						MessageDialog("Cannot create Folder '"+value+"'. File or Folder with the same name already exist.");
						break;
					}
				}
				// The value is trimmed, so input made only of blanks counts as empty and reopens
				// the prompt.
				if (value != null && value.length() > 0){
					m_operation.MultiSelect(Operations.OperationType.OT_MKDIR,
							((FileListAdapter)getListAdapter()).m_env.m_location,
							((FileListAdapter)getListAdapter()).m_env.m_path, null,
							CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, value);
					if (m_localSearch || m_remoteSearch)
						resetSerachAndPathBar();
				}
				else{
					dialog.cancel();
					createFolderWithBlankNameCase();
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				m_multiSelect = false;
				dialog.cancel();
			}
		});
		alert.show();
	}

	private void AddItemToBookmark(String path, String remoteLegacyPointer)
	{
		// Bookmarks are appended at the end without a limit. A path already present returns
		// without writing.
		ArrayList<String> list = CCommonData.m_DBMgr.getBookmarks(remoteLegacyPointer);
		if (list.size() == 0)
		{
			list.add(path);
		}
		else
		{
			for (int i=0; i<list.size(); i++)
			{
				if (list.get(i).equals(path))
					return;
			}
			list.add(path);
		}
		CCommonData.m_DBMgr.setBookmarks(remoteLegacyPointer, list);
	}

	// true if an installed app can view a file of this type
	private boolean canOpenOnThisDevice(String fileName)
	{
		// Only the extension matters. The result is false when no MIME type is known for it or no
		// installed activity handles ACTION_VIEW for that type.
		File file = new File(fileName);
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
		if (mimeType != null)
		{
			intent.setType(mimeType);
			if (packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size() > 0)
				return true;
		}
		return false;
	}
}
