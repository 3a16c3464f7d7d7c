/*
 * Runs plain java.io operations on local storage and copies one file into another folder.
 * CopyLocalToLocalStart picks a non-clashing name with getFinalPath, then copies through
 * FileChannels, in 512 KiB steps for large files. It reports progress and a final status through
 * CCommonData.m_CInterface and stops when ezobj reports cancellation.
 */
package OLQ;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CAndroidFileManager {
	boolean createExternalStorageCreateDirectory(String location)
	{
		// Returns true if anything already exists at the path, otherwise the result of mkdirs,
		// which also creates missing parents.
		boolean creationStatus=false;
		File f=new File(location);
		if(f.exists())
		{
			Log.d("CAFM","Directory Already Present");
			creationStatus=true;
		}
		else
		{
			Log.d("CAFM","Directory Not Present");
			creationStatus = f.mkdirs();
		}
		return creationStatus;
	}
	
	
	
	  boolean deleteExternalStoragePublicItems(String deleteLocation)
	 {
		Log.d("CAFM", "Del: "+deleteLocation);
		File deletePath=new File(deleteLocation);
		// File.delete removes files and only empty directories, returning false otherwise.
		return deletePath.delete();
	 }
	 
	
	
	boolean renameExternalStoragePublicItems(String oldFileName,String newFileName)
	{
		File f1 = new File(oldFileName);
	    File f2 = new File(newFileName);
	    boolean b = f1.renameTo(f2);
		return b;
	}
	private String getExtension(String file)
	{
		String ext;
		ext=null;
		if(file.contains("."))
		{
		// Splits on a literal dot and keeps the last piece, so "a.tar.gz" gives "gz"; the result
		// is null when there is no dot.
		String temp[]=file.split("[.]");
		ext=temp[temp.length-1];
		}
		return ext;
	}
	private String getFinalPath(String parentPath,String filePath)
	{
		String path=parentPath+"/"+filePath;
		boolean isNameOK=false;
		File f=new File(path);
		String ext=getExtension(filePath);
		String rename=getFileNameWithoutExt(filePath);
		int count =1;
		// Append "(n)" to the base name until a free file name is found
		while(!isNameOK)
		{
			if(f.exists())
			{
				// Example: if "photo.jpg" exists, the loop tries "photo(1).jpg", then
				// "photo(2).jpg", and so on until a name is free; with no extension the suffix
				// goes at the end, as in "notes(1)".
				String newName = rename + "(" + count + ")" + (ext != null ? "." + ext : "");
				f=new File(parentPath+"/"+newName);
				count++;
			}
			else
				isNameOK=true;
		}
		Log.d("tag", "file path--"+f.getAbsolutePath());
		return f.getAbsolutePath();
		 
	}
	private String getFileNameWithoutExt(String file)
	{
		String rename=file;
		if(file.contains("."))
		{
			char[] name=file.toCharArray();
			// Scans from the end so that only the last extension is removed: "a.tar.gz" gives
			// "a.tar".
			for(int i=name.length-1;i>=0;i--)
			{
				if(name[i]=='.')
				{
					rename=file.substring(0, i);
					break;
				}
					
			}
		}
		return rename;
		
	}
    public void CopyLocalToLocalStart(String source,String destination,int fileOpnType,String srcFileCopyStatus,CEZClient ezobj) {
		int fileStatus = 0;
		boolean copyStatus = false;

		FileInputStream inStream = null;
		FileOutputStream outStream = null;
    	FileChannel iChannel = null;
		FileChannel oChannel = null;
		
		// The name is shown as in progress before any file work, so it appears even if the copy
		// fails.
		CCommonData.m_CInterface.UpdateNameInProgress(srcFileCopyStatus);
    	File srcFile = null;
		File destFile = null;
		
		srcFile = new File(source);
		destFile = new File(destination);
		String destination_p=destFile.getAbsolutePath();
		String source_p = srcFile.getAbsolutePath();
	  
		Log.d("TAG","destination_p "+destination_p+" source_p: "+source_p);
		// Only the parent of destination is kept; the name comes from the source file and is made
		// unique, so an existing file is never overwritten.
		destination_p = getFinalPath(destFile.getParent(), srcFile.getName());
		File destFile1 = new File(destination_p);
		if(!destFile1.exists())
		{
			try {
				// Creates the empty target; a failure here is only printed, and the
				// FileOutputStream below creates the file anyway.
				destFile1.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		try {
			inStream = new FileInputStream(srcFile);
			outStream = new FileOutputStream(destFile1);
			
			iChannel = inStream.getChannel();
			oChannel = outStream.getChannel();
	
			long transfer_size = iChannel.size();
			long temp_size = 0;
			
			// Large files are copied in chunks so progress and cancellation can be handled
			if (transfer_size > 524288L) {
				// Cancellation is checked before each chunk, and progress is the copied share as a
				// truncated percentage. Example: a file of 1,500,000 bytes reports 34, 69 and 100
				// after its three chunks.
				while (true) {
					if (ezobj.IsLocalFileCopyCancelled()) {
						break;
					}
					temp_size += oChannel.transferFrom(iChannel, temp_size,
						524288L);

					// force writes each chunk to storage before progress is reported.
					oChannel.force(true);
			
					CCommonData.m_CInterface.UpdateProgress((int) (((float) temp_size / (float) transfer_size) * 100.0));
					
					if (temp_size >= transfer_size) {
						break;
					}
				}
			} else {
				// Files of 512 KiB or less are copied in one call, with no cancellation check
				// during the copy.
				oChannel.transferFrom(iChannel, 0, transfer_size);
				CCommonData.m_CInterface.UpdateProgress(100);
			}
			// A cancelled copy's partial output is deleted, so no half-written file is left
			// behind.
			if (ezobj.IsLocalFileCopyCancelled()) {
				oChannel.close();
				destFile1.delete();
			}
			else
				copyStatus = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (iChannel != null)
			{
				try {
					iChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else if (inStream != null)
			{
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oChannel != null)
			{
				try {
					oChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.d("CAFM", "CopyLocalToLocalStart - source and destination closed");
		}
		// Three status codes are possible: one for success, one for cancellation, and one for any
		// other failure, including the exceptions caught above.
		if(copyStatus)
		{
			fileStatus = 42;
		}
		else
		{
			if(ezobj.IsLocalFileCopyCancelled())
				fileStatus = 337;
			else
				fileStatus = 43;
		}
		CCommonData.m_CInterface.ProcessToGetOLQFileStatusMessage(fileStatus, null);
	}
}
