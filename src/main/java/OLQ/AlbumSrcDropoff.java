/*
 * Serves photos from a remote drop-off folder tree, one folder at a time, and stores in a
 * time-track table the date of the last file viewed in each folder so that viewing resumes there.
 * ActivateSource restores the last chosen folder, or the root as "My Items", and SwitchFolder then
 * RefreshCurrentSource fetch the listing, pick the resume file, download it if needed and update
 * the album view. The navigation methods move m_currentItemIndex under the object lock. When the
 * new file is already downloaded they save its position at once; otherwise they queue a download
 * that saves it when done. Downloads, picker listings and folder switches all run on one worker
 * thread in the order queued, sharing m_currentFilesList and m_currentItemIndex with callers on
 * other threads, which is why the item methods are synchronized.
 */
package OLQ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.Window;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvafen.filemanager.AdapterSelectDialogMoveViwedMode;
import com.fenvafen.filemanager.AdapterSelectDialogTrackTimeMode;
import com.youlinq.atv.R;

import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.FilesAttributesDetails.FileDownloadStatus;
import OLQ.FilesAttributesDetails.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumSrcDropoff implements AlbumSourceInterface {

    /**
     * Returned unchanged by GetSourceName.
     */
    private static final String SOURCE_NAME = "Dropoff Photos";
    private static final String SETTING_TIME_TRACK = "Dropoff_Time_Track";
    /**
     * Time-track key for the last chosen folder; its row keeps the folder path and container name
     * where per-folder rows keep the last file's name and tag.
     */
    private static final String SETTING_LAST_LOADED_FOLDER = "{LAST_LOADED_FOLDER}";
    /**
     * Container name used whenever the root drop-off folder is loaded.
     */
    private static final String MY_ITEMS_NAME = "My Items";

    /**
     * Passed as the folder ID to every time-track read, write and delete in this class, so this
     * source's rows are keyed apart from other sources.
     */
    private int m_sourceIndex = -1;
    private boolean m_offline = true;

    /**
     * Dialog most recently built by either picker method; SelectRunnable looks up its recycler
     * view when the listing arrives, so it fills whichever dialog is current by then.
     */
    private Dialog m_selectDialog = null;

    //Dropoff Source Interface
    private AlbumManagerInterface m_manager = null;
    private Context m_context = null;
    /**
     * Set by ActivateSource; SelectRunnable lists this path, so the picker relies on the source
     * having been activated first.
     */
    private String m_rootDropOffFolderPath = null;

    //List of all files and the current list is the 0th element
    private String m_currentFolder = null;
    /**
     * Display name of the current folder, reported by GetCurrentContainerName only while an item
     * is selected.
     */
    private String m_currentContainer = null;
    /**
     * Whole result of getAndProcessPathList; only element 0 is read here.
     */
    private List<ArrayList<FilesAttributesDetails>> m_currentFilesAndFolderList = null;
    /**
     * Replaced as a whole on each refresh rather than edited, which lets a queued download detect
     * a refresh by comparing list identity.
     */
    private ArrayList<FilesAttributesDetails> m_currentFilesList = null;

    /**
     * -1 until a folder with at least one file is loaded, and it is reset to -1 when a refresh
     * replaces the list, until the new index is set, and stays so when the refresh finds no files.
     */
    private int m_currentItemIndex = -1;


    /*************************************************
     *************************************************
     *                 Operations Handler Thread
     *************************************************
     *************************************************/

    private static final long GIVEN_DELAY = 9000;
    /**
     * One core thread, at most one thread, and an unbounded queue mean that queued tasks run one
     * at a time in submission order, so a folder switch waits behind any downloads queued before
     * it.
     */
    private final ThreadPoolExecutor m_threadPoolExecutor = new ThreadPoolExecutor(
            1, //core
            1, //pool
            0, //keepAliveTime
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    /*------------------------------------------------
    Dropoff Source Constructor
    ------------------------------------------------*/
    public AlbumSrcDropoff(AlbumManagerInterface manager, Context context, int source_Index, boolean offline) {
        // Nothing is loaded here; the item methods return empty results until ActivateSource has
        // switched to a folder.
        m_manager = manager;
        m_sourceIndex = source_Index;
        m_offline = offline;

        m_context = context;
    }


    /********************************************************************************
     ********************************************************************************
     *                         Source Interface Definition
     ********************************************************************************
     ********************************************************************************/

    /*------------------------------------------------
    Source Activate Deactivate and Request By User
    ------------------------------------------------*/
    @Override
    public void ActivateSource(boolean isOffline) {
        Log.d("YOYO","Activating Source Dropoff");
        m_offline = isOffline;
        String lastReadFolder = null;
        String lastReadContainer = null;
        // Both triggers have empty bodies in this class, so only m_offline changes.
        if(m_offline) TriggerOffline();
        else TriggerOnline();

        // Row saved by SubSourceOperation: element 3 is read back as the folder path and element 4
        // as the container name, matching the name and tag arguments of SetSettingTrackTime.
        ArrayList<Object> tempObj = CCommonData.m_database.timeTrackGet(m_sourceIndex, SETTING_LAST_LOADED_FOLDER);
        if (null != tempObj) {
            lastReadFolder = (String)tempObj.get(3);
            lastReadContainer = (String)tempObj.get(4);
        }

        m_rootDropOffFolderPath = CCommonData.m_remoteAlbumMethods.getRootDropoffFolderPath();
        // Only a saved folder other than the root is searched for. No saved row, or a saved root,
        // goes straight to the root under MY_ITEMS_NAME.
        boolean readFolderInSync = false;
        //check if the last read folder is in sync with the actual folder on the remote path
        if(lastReadFolder != null && !lastReadFolder.contentEquals(m_rootDropOffFolderPath)){
            /*
            Now we check all Folders in the root drop off path to make sure this remains there
            and hasn't been deleted
            */
            ArrayList<String> list = CCommonData.m_remoteAlbumMethods.getRootDropoffFolderListing(m_rootDropOffFolderPath);
            // Matching uses exact string content; for example, a listing of "/a" and "/b" with
            // "/b" saved switches to "/b" with the saved container name.
            if(list.size() > 0){
                for (int i = 0; i < list.size();i++){
                    if(list.get(i).contentEquals(lastReadFolder)){
                        // SwitchFolder runs on the calling thread here, not the worker, so
                        // ActivateSource returns only after the listing and any first download
                        // finish.
                        SwitchFolder( list.get(i),  lastReadContainer);
                        readFolderInSync = true;
                        break;
                    }
                }
            }
            // The saved folder is gone, so its last-folder row and its position row are both
            // deleted. A folder later created at that path then starts from time zero, at its
            // first file.
            if(!readFolderInSync){
                CCommonData.m_database.timeTrackDelete(m_sourceIndex, SETTING_LAST_LOADED_FOLDER);
                CCommonData.m_database.timeTrackDelete(m_sourceIndex, lastReadFolder);
                SwitchFolder(m_rootDropOffFolderPath, MY_ITEMS_NAME );
            }

        }
        else {
            SwitchFolder(m_rootDropOffFolderPath, MY_ITEMS_NAME );
        }
    }

    @Override
    public void DeactivateSource() {

    }

    /*------------------------------------------------
    Get List and Select Primary Source Container
    ------------------------------------------------*/
    @Override
    public int GetTotalSubSources() {
        // No sub-sources are exposed by index; folders are chosen through
        // openSelectSubSourceDialog and SubSourceOperation instead.
        return 0;
    }


    @Override
    public String GetSubSourceNameByIndex(int index) {
        return null;
    }

    @Override
    public int GetActiveSubSource() {return -1;}


    /**
     * Shows the picker at once with an empty list, then queues DownloadSelectData, which fetches
     * the folder listing on the worker and swaps in a filled adapter on the UI thread.
     */
    private void openSelectSubSourceDialogTrackTimeMode(Context context){

        m_selectDialog = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
        m_selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_selectDialog.setCancelable(true);
        m_selectDialog.setContentView(R.layout.select_dialog_with_recycler);
        m_selectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent_black_transp50)));
        Button btnClose = m_selectDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view ->
        {
            Log.d("REC", "Test1");
            m_selectDialog.dismiss();
        });
        // Cancelling by back or touch outside also dismisses, since the dialog is cancelable.
        m_selectDialog.setOnCancelListener(v -> { m_selectDialog.dismiss();});
        // For the two app types checked, the Close button takes focus once the dialog is shown;
        // any exception while doing so is ignored.
        if(CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7){
            m_selectDialog.setOnShowListener(arg -> {
                try{
                    btnClose.setFocusable(true);
                    btnClose.setFocusableInTouchMode(true);
                    btnClose.requestFocus();
                }catch (Exception e){}
            });
        }



        //setting recycler view on the view
        ArrayList<Pair<String,String>> dropoffFolderList = new ArrayList<Pair<String,String>>(0) ;
        RecyclerView rvList = (RecyclerView) m_selectDialog.findViewById(R.id.recycler);
        // The empty list lets the dialog appear before any network work; SelectRunnable replaces
        // this adapter instead of adding to this list.
        rvList.setAdapter(new AdapterSelectDialogTrackTimeMode(context, m_selectDialog, this, dropoffFolderList));
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.addItemDecoration(new DividerItemDecoration(rvList.getContext(), DividerItemDecoration.VERTICAL));
        rvList.setNestedScrollingEnabled(false);
        rvList.setOnClickListener(v -> {Log.d("REC", "Test2");});
        m_selectDialog.show();


        // Queued after show(), so m_selectDialog already refers to this dialog when the UI-thread
        // update runs; if downloads are queued ahead, the list fills only after they finish.
        DownloadSelectData(context);
    }

    /**
     * Same as the track-time dialog except for the adapter class used in both the empty and the
     * filled list.
     */
    private void openSelectSubSourceDialogMoveViewedMode(Context context){

        m_selectDialog = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
        m_selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_selectDialog.setCancelable(true);
        m_selectDialog.setContentView(R.layout.select_dialog_with_recycler);
        m_selectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent_black_transp50)));
        Button btnClose = m_selectDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view ->
        {
            Log.d("REC", "Test1");
            m_selectDialog.dismiss();
        });
        m_selectDialog.setOnCancelListener(v -> { m_selectDialog.dismiss();});
        if(CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7){
            m_selectDialog.setOnShowListener(arg -> {
                try{
                    btnClose.setFocusable(true);
                    btnClose.setFocusableInTouchMode(true);
                    btnClose.requestFocus();
                }catch (Exception e){}
            });
        }



        //setting recycler view on the view
        ArrayList<Pair<String,String>> dropoffFolderList = new ArrayList<Pair<String,String>>(0) ;
        RecyclerView rvList = (RecyclerView) m_selectDialog.findViewById(R.id.recycler);
        rvList.setAdapter(new AdapterSelectDialogMoveViwedMode(context, m_selectDialog, this, dropoffFolderList));
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.addItemDecoration(new DividerItemDecoration(rvList.getContext(), DividerItemDecoration.VERTICAL));
        rvList.setNestedScrollingEnabled(false);
        rvList.setOnClickListener(v -> {Log.d("REC", "Test2");});
        m_selectDialog.show();


        DownloadSelectData(context);
    }


    @Override
    public void openSelectSubSourceDialog(Context context){
        // The "isMoveViewedMode" flag in the "Setting" preferences picks the adapter, defaulting
        // to track-time mode; SelectRunnable reads it again so the filled adapter is of the same
        // kind.
        SharedPreferences prfs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        boolean isMoveViwedModeEnabled = prfs.getBoolean("isMoveViewedMode",false);

        if (isMoveViwedModeEnabled) {
            openSelectSubSourceDialogMoveViewedMode(context);
        } else {
            openSelectSubSourceDialogTrackTimeMode(context);
        }
    }

    @Override
    public int AddNewSubSourceTrigger()
    {
        return 0;
    }

    @Override
    public int EditSubSourceTrigger(int index){return 0;}



    @SuppressWarnings("unchecked")
    @Override
    public int SubSourceOperation(List<Object> parameters){
        // Expects at least two strings: element 0 the folder path and element 1 its display name;
        // a shorter list throws before anything is saved.
        String selectedFolder = (String) parameters.get(0);
        String selectedContainer = (String) parameters.get(1);

        Log.d("REC", "SubSourceOperation: " + selectedFolder);

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The chosen folder is saved as the last loaded one with the current time before the
        // switch runs, so ActivateSource restores it next time even if the switch has not
        // finished.
        SetSettingTrackTime(m_sourceIndex, SETTING_LAST_LOADED_FOLDER, cal.getTime(), selectedFolder , selectedContainer);
        // The switch is queued on the worker, so this returns 0 before the new listing is loaded.
        TriggerSwitchFolder(selectedFolder, selectedContainer);


        return 0;

    }

    @Override
    public int DeleteSubSource(int index){
        return 0;
    }

    @Override
    public int SaveToLocalSource(String localName, String localPath, int operation) { return -1;}

    /*------------------------------------------------
    Source Filter Change and Get
    ------------------------------------------------*/
    @Override
    public int SetCurrentFilter(List<Object> parameters){return 0;}
    @Override
    public List<Object> GetCurrentFilter() {return null;}


    /*------------------------------------------------
    Source Contents List Operations
    ------------------------------------------------*/
    @Override
    public synchronized int GetTotalItemsCount() { if(m_currentFilesList == null) return 0; else return m_currentFilesList.size();}

    @Override
    public int GetCurrentIndex() { return m_currentItemIndex;}

    @Override
    public synchronized FilesAttributesDetails GetCurrentItemDetails() {
        // Same bounds check as the other current-item getters: the index counts only when it lies
        // inside the current list.
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size())
            return m_currentFilesList.get(m_currentItemIndex);
        return null;
    }

    @Override
    public String GetCurrentContainerName() {
        // The container name is given only while an item is selected, so an empty folder reports
        // null even though m_currentContainer is set.
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size())
            return m_currentContainer;
        return null;
    }

    @Override
    public String GetSourceName() {
        return SOURCE_NAME;
    }


    /*------------------------------------------------
    Source Contents List Navigation
    ------------------------------------------------*/
    @Override
    public synchronized boolean LoadNextItem() {
        // Stops at the last item; for example, with five files at index 4 this returns false and
        // nothing changes.
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex != m_currentFilesList.size()-1){
            ++m_currentItemIndex;
            // A downloaded file is saved as the folder's position and shown at once; otherwise the
            // queued download saves the position and updates the view when done, yet true is
            // returned straight away.
            if(m_currentFilesList.get(m_currentItemIndex).m_file_download_status == FileDownloadStatus.DOWNLOADED) {
                SetSettingTrackTime(m_sourceIndex, m_currentFolder,m_currentFilesList.get(m_currentItemIndex).m_date, m_currentFilesList.get(m_currentItemIndex).m_name, null);
                CCommonData.m_CInterface.updateAlbumView();
            }else{
                DownloadFile(m_currentItemIndex);
            }
            return true;
        }
        return false;
    }
    @Override
    public synchronized boolean LoadPreviousItem() {
        // Mirror of LoadNextItem: at index 0, or with nothing loaded, returns false.
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex != 0){
            --m_currentItemIndex;
            if(m_currentFilesList.get(m_currentItemIndex).m_file_download_status == FileDownloadStatus.DOWNLOADED) {
                SetSettingTrackTime(m_sourceIndex, m_currentFolder,m_currentFilesList.get(m_currentItemIndex).m_date, m_currentFilesList.get(m_currentItemIndex).m_name, null);
                CCommonData.m_CInterface.updateAlbumView();
            }
            else{
                DownloadFile(m_currentItemIndex);
            }
            return true;
        }
        return false;
    }



    /*------------------------------------------------
    Source Contents List Jump to Item and Operations
    ------------------------------------------------*/
    //+ve value to jump forward and -ve value to jump behind. 0 value points to current item. Returns success or not
    @SuppressWarnings("unchecked")
    @Override
    public synchronized boolean JumpItemBy(int number) {
        // Bounds are checked on the target index; for example, at index 2 of five files, 3 gives 5
        // and fails, while -2 gives 0 and succeeds.
        if( (m_currentFilesList == null) || (m_currentItemIndex+number < 0) || (m_currentItemIndex+number >= m_currentFilesList.size())){
            return false;
        }


        m_currentItemIndex+=number;

        // As in LoadNextItem, a file not yet downloaded is queued and true is still returned.
        if(m_currentFilesList.get(m_currentItemIndex).m_file_download_status == FileDownloadStatus.DOWNLOADED) {
            SetSettingTrackTime(m_sourceIndex, m_currentFolder,m_currentFilesList.get(m_currentItemIndex).m_date, m_currentFilesList.get(m_currentItemIndex).m_name, null);
            CCommonData.m_CInterface.updateAlbumView();
        }
        else
            DownloadFile(m_currentItemIndex);
        return true;
    }

    @Override
    public void DeleteCurrentFile(int event_type) {
        Log.d("YOYO","Dropoff - Deleting current file");
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size()){

            // The local copy lives at m_local_path joined with m_name.
            File f = new File(m_currentFilesList.get(m_currentItemIndex).m_local_path,
                    m_currentFilesList.get(m_currentItemIndex).m_name);
            // A failed local delete is reported through specialCaseOfDelete, and the remote delete
            // is then requested anyway; the list and index are left as they are.
            if(!f.delete()) CCommonData.m_CInterface.specialCaseOfDelete(48);
            CCommonData.m_client.Delete(FileFolderLocationEnum.FFEET_FENVAFEN,
                    m_currentFilesList.get(m_currentItemIndex).m_remote_path,
                    m_currentFilesList.get(m_currentItemIndex).m_name);
        }
    }

    @Override
    public synchronized boolean CurrentItemDownloaded() {
        // DOWNLOADED is set only after downloadViaThread returns, in RefreshCurrentSource or
        // DownloadRunnable.
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size() &&
                m_currentFilesList.get(m_currentItemIndex).m_file_download_status == FileDownloadStatus.DOWNLOADED){
            return true;
        }
        return false;
    }

    @Override
    public synchronized long CurrentItemSize() {
        if(m_currentItemIndex >= 0 && m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size()){
            // Zero when no item is selected.
            return m_currentFilesList.get(m_currentItemIndex).m_size;
        }
        return 0;
    }

    @Override
    public synchronized String CurrentItemName() {
        if( m_currentItemIndex>= 0 &&  m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size())
            return m_currentFilesList.get(m_currentItemIndex).m_name;
        return null;
    }

    @Override
    public synchronized String CurrentItemFullPath() {
        if( m_currentItemIndex>= 0 &&  m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size())
            return m_currentFilesList.get(m_currentItemIndex).m_local_path;
        return null;
    }

    @Override
    public synchronized FileType CurrentItemType() {
        if( m_currentItemIndex>= 0 &&  m_currentFilesList != null && m_currentItemIndex < m_currentFilesList.size())
            return m_currentFilesList.get(m_currentItemIndex).m_type;
        // UNKNOWN when no item is selected.
        return FileType.UNKNOWN;
    }


    @Override
    public void TriggerOnline() {

    }

    @Override
    public void TriggerOffline() {

    }

    @Override
    public void RefreshCurrentSource() {

        // Element 0 of the returned list is the list of files in the folder. When the result is
        // null or empty, m_currentFilesList is set to null. The UI thread's item methods hold the
        // same lock, so they never see the old index with the new list.
        m_currentFilesAndFolderList = CCommonData.m_remoteAlbumMethods.getAndProcessPathList(m_currentFolder);
        synchronized (this) {
            // The index is reset in the same locked step that swaps the list, and the new index is
            // set under the lock again below.
            m_currentItemIndex = -1;
            m_currentFilesList = (m_currentFilesAndFolderList != null && m_currentFilesAndFolderList.size() > 0) ? m_currentFilesAndFolderList.get(0) : null;
        }

        if(m_currentFilesAndFolderList != null && m_currentFilesList != null  && m_currentFilesList.size() != 0){

            for(int i=0;i<m_currentFilesList.size();i++){
                Log.d("YOYO","File: " + m_currentFilesList.get(i).m_remote_path +"\\" + m_currentFilesList.get(i).m_name);
            }
            int index;
            synchronized (this) {
                m_currentItemIndex = index = GetIndexAsPerTimeTrack();
            }

            // The first file is downloaded on the calling thread before the view is updated,
            // unlike navigation, which queues downloads on the worker.
            if(m_currentFilesList.get(index).m_file_download_status == FileDownloadStatus.NOT_DOWNLOADED){
                String remote_path = m_currentFilesList.get(index).m_remote_path;
                Long remote_size = m_currentFilesList.get(index).m_size;
                String remote_file_name = m_currentFilesList.get(index).m_name;
                String remote_local_path = m_currentFilesList.get(index).m_local_path;
                CCommonData.m_remoteAlbumMethods.downloadViaThread(remote_file_name, remote_path, remote_local_path, remote_size);
                // The item is marked DOWNLOADED as soon as downloadViaThread returns, even when the
                // user has moved on to another item meanwhile.
                m_currentFilesList.get(index).m_file_download_status = FileDownloadStatus.DOWNLOADED;
            }

            // Reads m_currentItemIndex again rather than index, so if navigation moved it during
            // the download, the position saved is the newer item's.
            SetSettingTrackTime(m_sourceIndex, m_currentFolder,m_currentFilesList.get(m_currentItemIndex).m_date, m_currentFilesList.get(m_currentItemIndex).m_name, null);
            // Only reads the time just written so that it is logged; the result is not used.
            GetSettingTrackTime(m_currentFolder);
            CCommonData.m_CInterface.updateAlbumView();
        }
        else{
            // Reached when the listing was null or empty; the list is already null or empty here.
            m_currentItemIndex = -1;
            CCommonData.m_CInterface.sendMessageNoFileFound();
        }
    }

    /**********************************************
     * FROM HERE ONWARDS OPERATION THREADS RELATED FUNCTIONS
     **********************************************/


    private int GetIndexAsPerTimeTrack(){
        // Needs a non-empty m_currentFilesList and a caller holding the lock. Takes the first
        // file, in list order, whose date is at or after the saved time. Since the saved time is
        // the date of the last file viewed, that same file is reopened. For example, with dates 1,
        // 3 and 5 and a saved 3, index 1 is chosen.
        int givenItemIndex = -1;
        Date newFolderTime = GetSettingTrackTime(m_currentFolder);

        //Now getting the index of the file in the filesList
        for(int i=0;i< m_currentFilesList.size(); i++){
            if(m_currentFilesList.get(i).m_date.compareTo(newFolderTime) >= 0){
                givenItemIndex = i;
                break;
            }
        }

        // No file is as new as the saved time, so the last file is chosen; with dates 1, 3 and 5
        // and a saved 6, that gives index 2. With no saved row the time is zero and index 0 is
        // chosen.
        if(givenItemIndex == -1) givenItemIndex = m_currentFilesList.size()-1;
        return givenItemIndex;

    }

    /**
     * The index and the list it belongs to are queued together, so the task can tell whether a
     * refresh replaced the list before it ran.
     */
    private void DownloadFile( int item_clicked ){
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(item_clicked);
        parameters.add(m_currentFilesList);

        Runnable runnableDownload = DownloadRunnable(parameters);
        m_threadPoolExecutor.execute(runnableDownload);
    }
    /**
     * The item index is fixed when the task is queued, together with the list it refers to, and
     * the task is skipped if that list is no longer current when it runs.
     */
    private Runnable DownloadRunnable(List<Object> parameters){
        return new Runnable() {
            @Override
            public void run() {
                // The parameters always hold the index at element 0 and the list at element 1, as
                // DownloadFile adds them.
                if(parameters != null && parameters.size() > 0) {
                    int item_clicked = (int) parameters.get(0);
                    @SuppressWarnings("unchecked")
                    ArrayList<FilesAttributesDetails> list = (ArrayList<FilesAttributesDetails>) parameters.get(1);
                    if(list == null || list != m_currentFilesList) return;
                    String remote_path = list.get(item_clicked).m_remote_path;
                    Long remote_size = list.get(item_clicked).m_size;
                    String remote_file_name = list.get(item_clicked).m_name;
                    String remote_local_path = list.get(item_clicked).m_local_path;
                    // Blocking download on the worker thread, made without holding the lock, so
                    // navigation stays responsive meanwhile.
                    CCommonData.m_remoteAlbumMethods.downloadViaThread(remote_file_name, remote_path, remote_local_path, remote_size);
                    // Marks the entry in the captured list, which is also the current list unless
                    // a refresh happened during the download.
                    list.get(item_clicked).m_file_download_status = FilesAttributesDetails.FileDownloadStatus.DOWNLOADED;
                    // This records the position of m_currentItemIndex as it stands when the
                    // download finishes, not item_clicked, so later navigation decides which file
                    // is saved as last read. A folder switched to during the download is left alone.
                    synchronized (AlbumSrcDropoff.this) {
                        if(list == m_currentFilesList)
                            SetSettingTrackTime(m_sourceIndex, m_currentFolder, m_currentFilesList.get(m_currentItemIndex).m_date, m_currentFilesList.get(m_currentItemIndex).m_name, null);
                    }
                    // The view is asked to update even when a folder switch happened during the
                    // download.
                    CCommonData.m_CInterface.updateAlbumView();
                }
            }
        };
    }

    /**
     * Runs on the same worker as downloads and folder switches, so the picker's list waits behind
     * any tasks queued earlier.
     */
    private void DownloadSelectData(Context context){
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(context);

        Runnable runnableselect = SelectRunnable(parameters);
        m_threadPoolExecutor.execute(runnableselect);
    }

    private Runnable SelectRunnable(List<Object> parameters){
        return new Runnable() {
            @Override
            public void run() {
                Log.d("YOYO", "Adapter Thread Started to Fetch Data");
                if(parameters != null && parameters.size() > 0) {
                    Context context2 = (Context) parameters.get(0);
                    // Listing and processing both run on the worker, off the UI thread.
                    ArrayList<String> rootDropOffFolderList = CCommonData.m_remoteAlbumMethods.getRootDropoffFolderListing(m_rootDropOffFolderPath);
                    ArrayList<Pair<String, String>> newData = CCommonData.m_remoteAlbumMethods.ProcessDropoffListing(rootDropOffFolderList);
                    // The root is put first as "My Items", so choosing it leads SubSourceOperation
                    // back to the root.
                    newData.add( 0, new Pair<>(m_rootDropOffFolderPath, "My Items"));
                    ((Activity) context2).runOnUiThread(() -> {
                        Log.d("YOYO", "Adapter Data Updated");
                        // Uses m_selectDialog as it stands when this runs, which is the newest
                        // dialog if the picker was reopened meanwhile.
                        RecyclerView rvList = (RecyclerView) m_selectDialog.findViewById(R.id.recycler);

                        SharedPreferences prfs = context2.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        boolean isMoveViwedModeEnabled = prfs.getBoolean("isMoveViewedMode",false);

                        if (isMoveViwedModeEnabled) {
                            rvList.setAdapter(new AdapterSelectDialogMoveViwedMode(context2, m_selectDialog, AlbumSrcDropoff.this,newData));
                        } else {
                            rvList.setAdapter(new AdapterSelectDialogTrackTimeMode(context2, m_selectDialog, AlbumSrcDropoff.this,newData));
                        }


                    });

                }
            }
        };
    }

    /**
     * Queues the switch so the listing and first download run on the worker instead of the
     * caller's thread.
     */
    private void TriggerSwitchFolder(String newFolderPath, String newFolderName){
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(newFolderPath);
        parameters.add(newFolderName);

        Runnable runnableSwitchFolder = SwitchFolderRunnable(parameters);
        m_threadPoolExecutor.execute(runnableSwitchFolder);
    }

    private Runnable SwitchFolderRunnable(List<Object> parameters){
        return new Runnable() {
            @Override
            public void run() {
                Log.d("YOYO", "Adapter Thread Started Switch Folder");
                if(parameters != null && parameters.size() > 0) {
                    String newFolderPath = (String) parameters.get(0);
                    String newFolderName = (String) parameters.get(1);
                    SwitchFolder(newFolderPath,  newFolderName);
                }
            }
        };
    }


    /**
     * Folder and container are set before the refresh because RefreshCurrentSource and
     * GetIndexAsPerTimeTrack read m_currentFolder as the listing path and time-track key.
     */
    private void SwitchFolder(String newFolderPath,  String newFolderName){
        m_currentFolder = newFolderPath;
        m_currentContainer = newFolderName;
        RefreshCurrentSource();
    }

    /*------------------------------------------------
    Source Sub Container Time Tracking
    ------------------------------------------------*/
    private Date GetSettingTrackTime(String folderPath){
        // Element 2 of the row holds the saved time in milliseconds, as written by
        // SetSettingTrackTime.
        ArrayList<Object> tempObj = CCommonData.m_database.timeTrackGet(m_sourceIndex, folderPath);

        if (null == tempObj){
            Log.d("YOYO", "folder not found in DB: " + folderPath);
            Calendar cal2 =  Calendar.getInstance(Locale.ENGLISH);
            // With no row, time zero is returned, so every file date compares as equal or later
            // and GetIndexAsPerTimeTrack picks the first file.
            cal2.setTimeInMillis(0);
            Log.d("YOYO", "Loaded Time: " + cal2.getTime());
            return cal2.getTime();
        }

        long newFolderTimestamp = (long)tempObj.get(2);
        Calendar cal2 =  Calendar.getInstance(Locale.ENGLISH);
        cal2.setTimeInMillis(newFolderTimestamp);
        Log.d("YOYO", "Loaded Time: " + cal2.getTime());
        return cal2.getTime();
    }

    /**
     * Every call here passes m_sourceIndex as folderID. A null tag is stored as an empty string,
     * lastDate must not be null, and a failed write is only logged.
     */
    private void SetSettingTrackTime(int folderID, String albumPath, Date lastDate, String lastReadName, String tagName){
        if (null == tagName) {
            tagName = "";
        }

        long timestamp = lastDate.getTime();
        if (CCommonData.m_database.timeTrackAddUpdate(folderID, albumPath, timestamp, lastReadName, tagName)){
            Log.d("YOYO", "Saved in DB SUCCESS");
        }
        else{
            Log.d("YOYO", "Saved in DB FAILED");
        }
    }
}
