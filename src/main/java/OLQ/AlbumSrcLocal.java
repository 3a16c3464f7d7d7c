/*
 * Presents the files saved in one local album folder as a navigable album source. The constructor
 * resolves the folder, and ActivateSource or SetCurrentFilter call RefreshCurrentSource, which
 * reloads the file list and moves the cursor to the first file. LoadNextItem, LoadPreviousItem and
 * JumpItemBy move that cursor and ask the shared UI interface to redraw. The CurrentItem accessors
 * and GetCurrentItemDetails read the entry under the cursor and fall back to a default when there
 * is none. The sub-source methods only return fixed values.
 */
package OLQ;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumSrcLocal implements AlbumSourceInterface
{
	private static final String SOURCE_NAME 				= "Locally Saved Files";
	private static final String CONTAINER_NAME_BASE 		= "Locally Saved Items";
	private int m_sourceIndex 								= -1;
	private boolean m_offline 								= true;
	private Dialog m_selectDialog 							= null;
	private AlbumManagerInterface m_manager 				= null;
	private List<Object> m_filter 							= null;
	/**
	 * Cursor into m_currentFilesList. It is -1 until a refresh loads a non-empty result, and any
	 * value outside the list is treated by the accessors as "no current item".
	 */
	private int m_currentItemIndex							= -1;
    private static final long GIVEN_DELAY = 9000;
    private final ThreadPoolExecutor m_threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	
	/****************** Data relevant for implementation here *********************/
	private String m_localFilesFolderLocation				= null;
	/**
	 * Result of the folder scan; only its first sub-list is read, and it becomes
	 * m_currentFilesList.
	 */
	private List<ArrayList<FilesAttributesDetails>> m_currentFilesAndFolderList = null;
	private ArrayList<FilesAttributesDetails> m_currentFilesList		= null;
	
	public AlbumSrcLocal(AlbumManagerInterface manager, Context currentContext, int sourceIndex, boolean offlineStatus)
	{
		m_manager 					= manager;
		m_sourceIndex 				= sourceIndex;
		m_offline 					= offlineStatus;
		// The folder is resolved once here and reused by both the refresh and the save paths.
		m_localFilesFolderLocation = CCommonData.getFolderPathToSaveAlbumFiles(currentContext);
	}
	
	public String GetSourceName()
	{
		return SOURCE_NAME;
	}
	
	public String GetCurrentContainerName()
	{
		return CONTAINER_NAME_BASE;
	}
	
	public void TriggerOffline()
	{
	};
	
	public void TriggerOnline()
	{
	};
	
	public String CurrentItemName() 
	{
		// The same three-part guard recurs in every accessor, so a missing list or a stale index
		// yields null instead of an IndexOutOfBoundsException.
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) {
			return null;
		}
		
		return m_currentFilesList.get(m_currentItemIndex).m_name;
	}
	
	public String CurrentItemFullPath()
	{
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) {
			return null;
		}
		
		return m_currentFilesList.get(m_currentItemIndex).m_local_path;		
	}
	
	public FilesAttributesDetails.FileType CurrentItemType() 
	{
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) {
			return FilesAttributesDetails.FileType.UNKNOWN;
		}
		
		return m_currentFilesList.get(m_currentItemIndex).m_type;				
	}
	
	public boolean CurrentItemDownloaded()
	{
		// Any valid index counts as downloaded, because every entry in this source already sits on
		// the device.
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) 
		{
			return false;
		}
		
		return true;		
	}
	
	public long CurrentItemSize()
	{
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) {
			return 0;
		}
		
		return m_currentFilesList.get(m_currentItemIndex).m_size;
	}
	
	public boolean LoadNextItem()
	{
		// Stops at the last entry. For example, with 5 files and the index at 4 the call returns
		// false, while at index 2 the index moves to 3 and the view is redrawn.
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex == (m_currentFilesList.size()-1))) {
			return false;			
		}
		
		m_currentItemIndex++;

		CCommonData.m_CInterface.updateAlbumView();
		return true;		
	}
	
	public boolean LoadPreviousItem()
	{
		// Stops at the first entry, so the index never drops below 0 through this path.
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex == 0)) {
			return false;			
		}
		
		m_currentItemIndex--;

		CCommonData.m_CInterface.updateAlbumView();
		return true;	
	}
	
	public boolean JumpItemBy(int index)
	{
		// The offset may be negative, and only the resulting index is range-checked. For example,
		// with 5 files at index 3, an offset of -2 lands on 1, while +2 gives 5, which is rejected
		// and leaves the index unchanged.
		if ((m_currentFilesList == null) || ((m_currentItemIndex+index) < 0) || ((m_currentItemIndex+index) >= (m_currentFilesList.size()))) {
			return false;			
		}
		
		m_currentItemIndex += index;
		
		CCommonData.m_CInterface.updateAlbumView();
		return true;			
	}

	public int AddNewSubSourceTrigger()
	{
		return 0;
	}
	
	public String GetSubSourceNameByIndex(int subSourceIndex)
	{
		return null;
	}
	
	public int DeleteSubSource(int subSourceIndex)
	{
		return 0;
	}
	
	public int EditSubSourceTrigger(int subSourceToEditIndex)
	{
		return 0;
	}
	
	public int GetTotalSubSources()
	{
		return 0;
	}
	
	public int GetActiveSubSource()
	{
		return -1;
	}
	
	public int GetTotalItemsCount()
	{
		if (m_currentFilesList == null) {
			return 0;
		}
		return m_currentFilesList.size();
	}
	
	public int GetCurrentIndex()
	{
		return m_currentItemIndex;
	}
	
	public FilesAttributesDetails GetCurrentItemDetails()
	{
		if ((m_currentItemIndex < 0) || (m_currentFilesList == null) || (m_currentItemIndex >= m_currentFilesList.size())) {
			return null;
		}
		
		return m_currentFilesList.get(m_currentItemIndex);
	}
	
	public void ActivateSource(boolean offlineStatus)
	{
		Log.d("YOYO", "Activating Source Local");
		m_offline = offlineStatus;
		
		// Both trigger methods are empty, so the visible effect in either mode is the reload
		// below.
		if (m_offline)
		{
			TriggerOffline();
		}
		else
		{
			TriggerOnline();
		}
		
		RefreshCurrentSource();
	}
	
	public void DeactivateSource()
	{
	}
	
	public int SubSourceOperation(List<Object> operation_checkerbox)
	{
		return 0;
	}
	
	public int SaveToLocalSource(String sourceFolder, String fileName, int save_operation)
	{
		int return_value = -1;

		// Copies the file into the local album folder under the same name
		try
		{
			// The source is sourceFolder/fileName and the copy keeps the same name inside the
			// album folder. The result is 0 on success and -1 if the copy throws anything.
			File src = new File(sourceFolder, fileName);
			File dst = new File(this.m_localFilesFolderLocation, fileName);
			CCommonData.CopyLocalFile(src, dst);
			return_value = 0;
		}
		catch(Exception excp)
		{
			Log.d("ASD", "Error copying file");
			return_value = -1;
		}

		return return_value;
	}
	
	public void openSelectSubSourceDialog(Context currentContext)
	{
	}
	
	public List<Object> GetCurrentFilter()
	{
		return null;
	}
	
	public int SetCurrentFilter(List<Object> filter)
	{
		m_filter = filter;
		// Storing a filter forces a full reload, which also resets the cursor to the first file
		// when any files are found.
		RefreshCurrentSource();
		return 0;
	}
	
	public void DeleteCurrentFile(int delete_operation)
	{
		Log.d("YOYO","Local - Deleting current file");

        if (m_currentItemIndex < 0 || m_currentFilesList == null || m_currentItemIndex >= m_currentFilesList.size())
        {
            return;
        }

        // m_local_path is used as the parent directory and m_name as the file name. The in-memory
        // list is left unchanged, so the entry still appears until the next refresh.
        File toDeleteFile =
        new File(m_currentFilesList.get(m_currentItemIndex).m_local_path,
        m_currentFilesList.get(m_currentItemIndex).m_name);

        // File.delete reports failure through its return value rather than an exception, so the
        // failure is passed to the UI interface as a code.
        if (!toDeleteFile.delete())
        {
            CCommonData.m_CInterface.specialCaseOfDelete(0x30);
        }
		
	}

	public void RefreshCurrentSource()
	{
		Log.d("YOYO","RefreshCurrentSource");

		m_currentFilesAndFolderList = CCommonData.m_remoteAlbumMethods.getAndProcessPathListLocallySavedFiles(m_localFilesFolderLocation);
		m_currentFilesList = null;
		if (m_currentFilesAndFolderList != null && m_currentFilesAndFolderList.size() > 0)
		{
			// The cursor is reset to 0 so the view opens on the first file after every reload.
			m_currentFilesList = m_currentFilesAndFolderList.get(0);
			m_currentItemIndex = 0;

            for(int i=0; i<m_currentFilesList.size(); i++) {
                Log.d("YOYO" , "Local File: "+ m_currentFilesList.get(i).m_remote_path +"/"+m_currentFilesList.get(i).m_name);
            }

			CCommonData.m_CInterface.updateAlbumView();
		}
		else
		{
            // The list is already null here, so the accessors report no current item while the UI
            // is told that no file was found.
            Log.d("YOYO","RefreshCurrentSource - NULL CASE");
			CCommonData.m_CInterface.sendMessageNoFileFound();
		}
	}
}
