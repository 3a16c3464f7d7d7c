/*
 * Deletes from the phone the photo, video and audio files selected in the shared backup data
 * (CCommonData.m_backupOperation.m_bkpData), and shows the progress of the run. onCreate sums the
 * checked index entries, copies their counts and sizes into tempCount and tempSize, and renders a
 * breakdown per category. Tapping FREE UP either starts deleteLocalFiles on a background thread at
 * once, or, when the extra check is on, first connects to the saved host and starts it when
 * handleMessage sees AA_MESSAGE_STATUS_FILE_PKT_ARRIVED. In that mode only files the host already
 * holds are deleted. The worker posts each successful delete to the UI thread through
 * calculateAndSetUI. m_deleteState is shared by both threads, and the button text FREE UP, STOP or
 * DONE selects what a tap does.
 */
package com.fenvafen.filemanager;

import OLQ.BackupFilesDetails;
import OLQ.BackupIndexType;
import OLQ.BackupOperationType;
import OLQ.CCommonData;
import OLQ.CFileFolderEnvelop;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.CallbackInterface;
import OLQ.ConnectionManager;
import OLQ.OLQUIInterface;
import OLQ.OlqMachineManager;
import OLQ.ProfileRecord;
import OLQ.Status;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements OLQUIInterface and CallbackInterface so the connection and machine-list code can
 * deliver messages and callbacks here. onCreate also stores this instance in
 * CCommonData.m_currentUI.
 */
public class RemoveLocalFiles extends AppCompatActivity implements OLQUIInterface, CallbackInterface
{
    private ProgressBar             m_del_ProgressBar;    // progress bar for deleting (to display %age)
    private LinearLayout            m_del_in_progress;    // shows the linear layout for deleting in-progress
    /**
     * The text of this button works as UI state: onClick compares it with START_DEL, STOP_DEL and
     * DONE to pick the action. Changing its text elsewhere changes what the next tap does.
     */
    private Button 	                delete_Files;         // button for FREE UP / STOP / DONE

    /**
     * These three strings are compared with equals() against the button text. A tap starts a run
     * only when the text matches START_DEL exactly, so edits here and in the layout must stay in
     * step.
     */
    private static final String START_DEL = "FREE UP";    // text for starting the delete process
    private static final String STOP_DEL = "STOP";        // text for stopping the delete process
    private static final String DONE = "DONE";            // text shown at the end of the delete process
    /**
     * Titles set through setTitle as the run moves from the initial screen to in progress,
     * complete or stopped.
     */
    private final String STR_FREE_UP = "Free up Space";
    private final String STR_DEL_PROGRESS = "Free up in progress";
    private final String STR_DEL_COMPLETE = "Free up complete";
    private final String STR_DEL_STOPPED = "Free up stopped";


    private TextView                m_selectHostToConnect = null; // text which shows the host pc or lets the user select one
    private ImageButton             m_btnToSettings = null;   // image button to go to settings
    private TextView                m_delCurrentStatus = null;   // text to display the current status of the delete process
    private Dialog                  m_progressDialog = null;     // progress bar to show the progress of a command

    private RelativeLayout          m_rl_del_file_details;   // layout to display how many files and how much has been deleted
    private LinearLayout            m_ll_del_file_breakup;   // layout to display how much disk space we are going to free up
    private RelativeLayout          m_rl_host_pc_details;    // layout to show which machine to connect to

    private ImageView               m_photosDetailsView;
    private ImageView               m_videosDetailsView;
    private ImageView               m_audioDetailsView;

    /**
     * Loaded from the preference "enableExtraCheckBeforeLocalDelete", default true. True means
     * connect to the host first and delete only files checkIfFilePresentOnHost accepts; false
     * skips the connection and deletes every checked file.
     */
    private boolean m_confirmDelete = true;

    private OlqMachineManager       m_olqMachineManager = null;
    private ConnectionManager m_connectionManager = null;
    /**
     * An empty string means no host has been saved, and only then does tapping the host text open
     * machine selection.
     */
    private String                  m_bkpMachineName = "";
    /**
     * Machine id read from the "bkpData" preference. It is used to look up the host profile and to
     * open the connection options; when it is null the manual connection path does nothing.
     */
    private String                  m_machineIdForBackup = null;
    /**
     * Set by updateProgress to the same Dialog object as m_progressDialog, which is why
     * closeProgressBar and closeConnectionProgressBar are called together.
     */
    private Dialog m_conProgressDialog                  = null;  // progress bar to show the connection progress
    /**
     * Java runs all field initializers, including those declared further down, before this body,
     * so these assignments only repeat the declared starting values.
     */
    public RemoveLocalFiles()
    {
        m_selectHostToConnect = null;
        m_delCurrentStatus = null;
        m_progressDialog = null;
        m_olqMachineManager = null;
        m_bkpMachineName = "";
        m_machineIdForBackup = null;
        m_conProgressDialog = null;     // progress bar to show the connection progress
        m_deleteFolderType = -1;

        m_totalFilesToDelete = null;
        m_deleteState = DEL_CURRENT_STATE.IDLE;
        m_btnToSettings = null;

        m_strDeleteImageDetails = null;
        m_strDeleteVideoDetails = null;
        m_strDeleteAudioDetails = null;

        m_int_totalPicToDelete = 0;
        m_int_totalVidToDelete = 0;
        m_int_totalAudToDelete = 0;

        m_totalPicSizeToDelete = 0;
        m_totalVidSizeToDelete = 0;
        m_totalAudSizeToDelete = 0;

        m_totalPicToDelete        = null;
        m_totalVidToDelete        = null;
        m_totalAudToDelete        = null;

        m_totalSizeDeleted = 0;
        m_orgTotalCountToBeDeleted = 0;
        m_orgTotalSizeToBeDeleted = 0;

        m_photosDetailsExtended = false;
        m_videosDetailsExtended = false;
        m_audioDetailsExtended = false;
    }

    // Activity flow starts
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The content view has to be set before any findViewById below, or every lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkp_remove_local_files);

        // Called without a null check here, unlike the later calls that guard
        // getSupportActionBar().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(STR_FREE_UP);

        // Tablets are locked to landscape and phones to portrait, so the activity is not rebuilt
        // by rotation while a run is in progress.
        if(CCommonData.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Publishes this activity as the current UI in shared static state. onActivityResult sets
        // it again after relaunching the screen.
        CCommonData.m_currentUI = this;

        m_del_ProgressBar    = (ProgressBar)findViewById(R.id.del_progress_bar);
        m_del_in_progress  = (LinearLayout)findViewById(R.id.del_in_progress);
        delete_Files     = (Button)findViewById(R.id.btn_delete);

        delete_Files.setBackgroundColor(getResources().getColor(R.color.navy_blue));
        delete_Files.setOnClickListener(click);

        // This reads fileTotalCount before calculateSizeAndCount recomputes it, so it sees the
        // value left by earlier code. The later enable or disable in calculateAndSetUI uses the
        // recomputed total.
        if(CCommonData.m_backupOperation.m_bkpData.fileTotalCount == 0)
            delete_Files.setClickable(false);

        m_btnToSettings = (ImageButton)findViewById(R.id.btn_to_go_to_delete_setting);
        // button to go to setting
        m_btnToSettings.setOnClickListener(click);

        m_delCurrentStatus       = (TextView)findViewById(R.id.del_tv_current_status);
        m_rl_del_file_details= (RelativeLayout)findViewById(R.id.del_rl_details_deleted_files);
        m_ll_del_file_breakup= (LinearLayout)findViewById(R.id.ll_delete_folder_breakup);
        m_rl_host_pc_details = (RelativeLayout) findViewById(R.id.del_host_pc_details);

        m_photosDetailsView = (ImageView)findViewById(R.id.del_img_view_delete_photos_details_hide_show);
        m_photosDetailsView.setOnClickListener(click);

        m_videosDetailsView = (ImageView)findViewById(R.id.del_img_view_delete_videos_details_hide_show);
        m_videosDetailsView.setOnClickListener(click);

        m_audioDetailsView = (ImageView)findViewById(R.id.del_img_view_delete_audio_details_hide_show);
        m_audioDetailsView.setOnClickListener(click);

        // pictures section
        findViewById(R.id.del_rl_details_delete_photos).setOnClickListener(click);

        // videos section
        findViewById(R.id.del_rl_details_delete_videos).setOnClickListener(click);

        // audio section
        findViewById(R.id.del_rl_details_delete_audio).setOnClickListener(click);


        // get the value if its to be deleted with confirmation or not
        SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Default true, so a missing preference means the host-checked, connected mode.
        m_confirmDelete = sp.getBoolean("enableExtraCheckBeforeLocalDelete", true);

        // text to select the host pc
        m_selectHostToConnect = (TextView) findViewById(R.id.del_tv_delete_select_host_to_del);
        // The link movement method and the SpannableString leave the text touchable. The shared
        // click listener decides whether a tap opens host selection.
        m_selectHostToConnect.setMovementMethod (LinkMovementMethod.getInstance());
        m_selectHostToConnect.setOnClickListener(click);
        m_selectHostToConnect.setText(new SpannableString(m_selectHostToConnect.getText().toString()));

        // calculate size and count for file and folder. Used before starting the deleting process
        calculateSizeAndCount();

        // initialize all indexes
        initializeIndexVar();

        // calculate size of bytes to find to delete and set UI
        calculateAndSetUI(null, null, -1);

        // Runs after m_selectHostToConnect is bound, because it writes the saved host name into
        // that view.
        setHostPC();
    }

    // calculate the count and size of the selected photos, videos and audio files
    public void calculateSizeAndCount()
    {
        // Must run before calculateAndSetUI, which reads the m_orgTotal fields set at the end
        // here. The shared totals are zeroed and then summed only over entries with doBackup true.
        // Example: image entries (fileCount 10, size 5 MB, checked) and (4, 1 MB, unchecked) give
        // fileTotalCountImage 10 and fileTotalSizeImage 5 MB.
        CCommonData.m_backupOperation.m_bkpData.fileTotalCountImage = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalCountVideo = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalCountAudio = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalCount      = 0;

        CCommonData.m_backupOperation.m_bkpData.fileTotalSizeImage = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalSizeVideo = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalSizeAudio = 0;
        CCommonData.m_backupOperation.m_bkpData.fileTotalSize      = 0;
        for(BackupIndexType m : CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage)
        {
            if(m.doBackup)
            {
                CCommonData.m_backupOperation.m_bkpData.fileTotalCountImage += m.fileCount;
                CCommonData.m_backupOperation.m_bkpData.fileTotalSizeImage  += m.folderSize;
            }
        }

        for(BackupIndexType m : CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo)
        {
            if(m.doBackup)
            {
                CCommonData.m_backupOperation.m_bkpData.fileTotalCountVideo += m.fileCount;
                CCommonData.m_backupOperation.m_bkpData.fileTotalSizeVideo  += m.folderSize;
            }
        }

        for(BackupIndexType m : CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio)
        {
            if(m.doBackup)
            {
                CCommonData.m_backupOperation.m_bkpData.fileTotalCountAudio += m.fileCount;
                CCommonData.m_backupOperation.m_bkpData.fileTotalSizeAudio  += m.folderSize;
            }
        }

        // The grand totals are the sums of the three categories; for example 10 images, 3 videos
        // and 0 audio give 13. Other code reading m_bkpData sees these recomputed values.
        CCommonData.m_backupOperation.m_bkpData.fileTotalCount = CCommonData.m_backupOperation.m_bkpData.fileTotalCountImage + CCommonData.m_backupOperation.m_bkpData.fileTotalCountVideo + CCommonData.m_backupOperation.m_bkpData.fileTotalCountAudio;
        CCommonData.m_backupOperation.m_bkpData.fileTotalSize = CCommonData.m_backupOperation.m_bkpData.fileTotalSizeImage + CCommonData.m_backupOperation.m_bkpData.fileTotalSizeVideo + CCommonData.m_backupOperation.m_bkpData.fileTotalSizeAudio;

        // save the original values of count and size to show in the progress
        m_orgTotalCountToBeDeleted   = CCommonData.m_backupOperation.m_bkpData.fileTotalCount;
        // These two originals are the fixed denominators for the run's percentage and the "files
        // to delete" text. They are set only here, so a run measures progress against the
        // selection as it was at onCreate.
        m_orgTotalSizeToBeDeleted    = CCommonData.m_backupOperation.m_bkpData.fileTotalSize;
    }

    private void initializeIndexVar()
    {
        // Every entry, checked or not, gets tempCount and tempSize copied from fileCount and
        // folderSize. getFolderAppLevelCal lists a folder only when tempCount is above 0 and shows
        // tempSize, so this must run before the first calculateAndSetUI.
        for(int i2 = 0; i2 < CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage.size(); i2++)
        {
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage.get(i2).tempCount = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage.get(i2).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage.get(i2).tempSize = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage.get(i2).folderSize;
        }

        for(int i2 = 0; i2 < CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo.size(); i2++)
        {
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo.get(i2).tempCount = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo.get(i2).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo.get(i2).tempSize = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo.get(i2).folderSize;
        }

        for(int i2 = 0; i2 < CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio.size(); i2++)
        {
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio.get(i2).tempCount = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio.get(i2).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio.get(i2).tempSize = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio.get(i2).folderSize;
        }
    }

    /**
     * Appends one HTML line for a folder to finalStr and returns the result. A "<br/>" goes first
     * only when finalStr already holds text, so the list never starts with a break. Folder text is
     * added only in the IDLE state. Example: a folder with tempCount 12 and formattedSize2 "3 MB"
     * adds " <b>name </b>&nbsp;&nbsp;12 (3 MB)", with the name as returned by
     * CCommonData.shortenFolderName.
     */
    private String getOnlyHtmlString(String folderName, int formattedCount, String formattedSize, int formattedCount2, String formattedSize2, String finalStr)
    {
        // Holds the separator and, in IDLE, the folder text that is appended to finalStr.
        String a = "";
        if(!finalStr.equals(""))
        {
            a = "<br/>";
        }

        // The displayed name comes from CCommonData.shortenFolderName, not the raw name passed in.
        String s2 = CCommonData.shortenFolderName(folderName);

        // In any state other than IDLE nothing but the optional "<br/>" is added, so during a run
        // the returned string grows only by breaks.
        switch (m_deleteState)
        {
            case IDLE:
                a += (" <b>" + s2 + " </b>&nbsp;&nbsp;" + formattedCount2 + " (" + formattedSize2 + ")") ;
                break;
        }

        // Debug trace of the state and the fragment added for each folder.
        Log.d("COUNT", "HTM: (" + m_deleteState + ") " + a );

        return finalStr + a;
    }

    /**
     * Parameter a selects the category whose fields receive the totals: 1 photos, 2 videos, 3
     * audio; any other value stores nothing. Example: two checked folders with 3 and 5 files and
     * sizes 1 MB and 2 MB give totalCount 8, totalSize 3 MB, and a summary of 8 followed by the
     * formatted size in brackets.
     */
    private String getFolderAppLevelCal(ArrayList<BackupIndexType> arr, int a)
    {
        int totalCount = 0;
        long   totalSize = 0;
        // strTotalSize starts as the formatted zero size, so a category with no checked entry
        // still gets a "0 (...)" summary.
        String finalStr = "",strTotalSize = CCommonData.formattedSizeString(totalSize);

        for(int i = 0; i < arr.size(); i++)
        {
            // if this level is checked
            if(arr.get(i).doBackup)
            {
                // Totals include every checked entry, even one whose tempCount is 0 and is
                // therefore left out of the HTML list.
                totalCount += arr.get(i).fileCount;
                totalSize += arr.get(i).folderSize;

                strTotalSize = CCommonData.formattedSizeString(totalSize);

                // show the count value and size value box
                String folderName;

                // App entries are named by their app info name; folder entries by the last segment
                // of their path.
                if(arr.get(i).type == BackupIndexType.IndexType.APP)
                {
                    folderName = arr.get(i).appInfo.name;
                }
                else
                {
                    folderName = getOnlyFolderNameUsingFullPath(arr.get(i).folderPath);
                }

                // Right after initializeIndexVar both differences are zero, because tempCount and
                // tempSize equal fileCount and folderSize.
                int formattedCount = (arr.get(i).tempCount - arr.get(i).fileCount);
                long temp = (arr.get(i).tempSize - arr.get(i).folderSize);
                String formattedSize = CCommonData.formattedSizeString(temp);
                int formattedCount2 = (arr.get(i).tempCount);
                String formattedSize2 = CCommonData.formattedSizeString(arr.get(i).tempSize);

                // A checked entry with no files adds nothing to the list but has already been
                // added to the totals above.
                if(formattedCount2 > 0)
                {
                    finalStr = getOnlyHtmlString(folderName, formattedCount, formattedSize, formattedCount2, formattedSize2, finalStr);
                }
            }
        }

        // The int count drives the section's visibility, the long size is kept per category, and
        // the string is what the count label shows.
        switch (a)
        {
            case 1:
                m_int_totalPicToDelete = totalCount;
                m_totalPicSizeToDelete = totalSize;
                m_totalPicToDelete = totalCount + " (" + strTotalSize + ")";
                break;
            case 2:
                m_int_totalVidToDelete = totalCount;
                m_totalVidSizeToDelete = totalSize;
                m_totalVidToDelete = totalCount + " (" + strTotalSize + ")";
                break;
            case 3:
                m_int_totalAudToDelete = totalCount;
                m_totalAudSizeToDelete = totalSize;
                m_totalAudToDelete = totalCount + " (" + strTotalSize + ")";
                break;
        }

        return finalStr;
    }

    /**
     * Text for the overall total: the original count with its formatted size in brackets.
     */
    private String m_totalFilesToDelete = null;
    private String m_strDeleteImageDetails = null,m_strDeleteVideoDetails = null,m_strDeleteAudioDetails = null;

    /**
     * Per-category counts tested against 0 to show or hide a section and to allow its expand
     * toggle.
     */
    private int m_int_totalPicToDelete = 0, m_int_totalVidToDelete = 0, m_int_totalAudToDelete = 0;
    private long m_totalPicSizeToDelete = 0, m_totalVidSizeToDelete = 0, m_totalAudSizeToDelete = 0;
    /**
     * Summary texts written to the count labels of each category.
     */
    private String m_totalPicToDelete = null, m_totalVidToDelete = null, m_totalAudToDelete = null;
    /**
     * Expand state of each category's detail panel, flipped on every tap of its row or arrow.
     */
    private boolean m_photosDetailsExtended = false, m_videosDetailsExtended = false,m_audioDetailsExtended = false;
    // update the UI as per which type of files and folders are selected for removal
    // and, while deleting, the progress of the delete operation
    private void calculateAndSetUI(BackupIndexType ii, BackupOperationType f, int folderId)
    {
        // get the old temp strings for the description which tells what and how much is being deleted
        m_strDeleteImageDetails = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage, 1);
        // All three categories are recomputed on every call, including once per deleted file in
        // RUNNING. ii, f and folderId are used only in the RUNNING case, where f must be non-null
        // because its sourceFileSize is read. COMPLETED and STOPPED fall through the switch with
        // no effect, so updates still queued after a stop change nothing.
        m_strDeleteVideoDetails = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo, 2);
        m_strDeleteAudioDetails = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio, 3);

        // Uses the original totals from calculateSizeAndCount, not the sums just recomputed, so
        // this text does not change during a run.
        m_totalFilesToDelete = m_orgTotalCountToBeDeleted + " ("+CCommonData.formattedSizeString(m_orgTotalSizeToBeDeleted)+")";

        switch(m_deleteState)
        {
            case IDLE:
                // A category with no checked files is hidden together with its separator, so the
                // screen lists only categories that will be touched.
                if(m_int_totalPicToDelete > 0)
                {
                    findViewById(R.id.del_rl_details_delete_photos).setVisibility(View.VISIBLE);
                    findViewById(R.id.del_sep_photos).setVisibility(View.VISIBLE);

                    ((TextView)findViewById(R.id.del_tv_count_delete_photos)).setText(m_totalPicToDelete);
                    ((TextView)findViewById(R.id.del_tv_text_delete_photos_details)).setText(Html.fromHtml(m_strDeleteImageDetails));
                }
                else
                {
                    findViewById(R.id.del_rl_details_delete_photos).setVisibility(View.GONE);
                    findViewById(R.id.del_sep_photos).setVisibility(View.GONE);
                }

                if(m_int_totalVidToDelete > 0)
                {
                    findViewById(R.id.del_rl_details_delete_videos).setVisibility(View.VISIBLE);
                    findViewById(R.id.del_sep_videos).setVisibility(View.VISIBLE);

                    ((TextView)findViewById(R.id.del_tv_count_delete_videos)).setText(m_totalVidToDelete);
                    ((TextView)findViewById(R.id.del_tv_text_delete_videos_details)).setText(Html.fromHtml(m_strDeleteVideoDetails));
                }
                else
                {
                    findViewById(R.id.del_rl_details_delete_videos).setVisibility(View.GONE);
                    findViewById(R.id.del_sep_videos).setVisibility(View.GONE);
                }

                if(m_int_totalAudToDelete > 0)
                {
                    findViewById(R.id.del_rl_details_delete_audio).setVisibility(View.VISIBLE);
                    findViewById(R.id.del_sep_audio).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.del_tv_count_delete_audio)).setText(m_totalAudToDelete);
                    ((TextView)findViewById(R.id.del_tv_text_delete_audio_details)).setText(Html.fromHtml(m_strDeleteAudioDetails));
                }
                else
                {
                    findViewById(R.id.del_rl_details_delete_audio).setVisibility(View.GONE);
                    findViewById(R.id.del_sep_audio).setVisibility(View.GONE);
                }

                ((TextView)findViewById(R.id.del_tv_files_to_delete_value)).setText(m_totalFilesToDelete);

                // The action button stays visible but is disabled when nothing is selected, so a
                // selection of 0 files cannot start a run.
                delete_Files.setVisibility(View.VISIBLE);

                if(m_orgTotalCountToBeDeleted == 0)
                    delete_Files.setEnabled(false);
                else
                    delete_Files.setEnabled(true);

                break;
            case COMPLETED:
                break;
            case RUNNING:
                // Each call in RUNNING stands for one successful delete, posted by
                // deleteEffectHandling, so the count and byte totals grow by one file each time.
                m_totalCountDeleted++;
                m_totalSizeDeleted += f.sourceFileSize;

                m_delCurrentStatus.setText("In Progress");
                setTitle(STR_DEL_PROGRESS);

                if((m_orgTotalCountToBeDeleted >= 0))
                {
                    // The first update of a run swaps the folder breakdown for the progress
                    // details panel.
                    m_ll_del_file_breakup.setVisibility(View.GONE);
                    m_rl_del_file_details.setVisibility(View.VISIBLE);

                    findViewById(R.id.del_sep2).setVisibility(View.VISIBLE);

                    // Progress is measured in bytes with integer division, so it truncates.
                    // Example: 250 of 1000 bytes gives (250*100)/1000 = 25, and 999 of 1000 gives
                    // 99, not 100. The multiply happens in long arithmetic.
                    long val = (m_totalSizeDeleted*100)/m_orgTotalSizeToBeDeleted;
                    m_del_ProgressBar.setProgress((int)val);
                    ((TextView)findViewById(R.id.del_tv_total_file_progress_value)).setText(val + "%");

                    // folderId tells which category the worker is in: 1 photos, 2 videos, 3 audio.
                    // It labels the current folder type and name.
                    if(folderId == 1)
                    {
                        // picture folder deletion in progress
                        ((TextView)findViewById(R.id.del_tv_text_delete_folder_type)).setText("Photos");

                        if(ii != null)
                        {
                            // folder stack and folder name
                            ((TextView)findViewById(R.id.del_tv_text_delete_folder_name)).setText(getOnlyFolderNameUsingFullPath(ii.folderPath));

                            // The label is set on each pass and ends showing ii.fileCount, the
                            // file count of the current entry.
                            for(int i = 0; i <= ii.fileCount; i++)
                            {
                                ((TextView)findViewById(R.id.del_tv_count_deleted)).setText(i+"");
                            }
                        }
                    }
                    else if(folderId == 2)
                    {
                        // video folder deletion in progress
                        ((TextView)findViewById(R.id.del_tv_text_delete_folder_type)).setText("Videos");

                        if(ii != null)
                        {
                            // folder stack and folder name
                            ((TextView)findViewById(R.id.del_tv_text_delete_folder_name)).setText(getOnlyFolderNameUsingFullPath(ii.folderPath));

                            for(int i = 0; i <= ii.fileCount; i++)
                            {
                                ((TextView)findViewById(R.id.del_tv_count_deleted)).setText(i+"");
                            }
                        }
                    }
                    else if(folderId == 3)
                    {
                        // audio folder deletion in progress
                        ((TextView)findViewById(R.id.del_tv_text_delete_folder_type)).setText("Audio");

                        if(ii != null)
                        {
                            // folder stack and folder name
                            ((TextView)findViewById(R.id.del_tv_text_delete_folder_name)).setText(getOnlyFolderNameUsingFullPath(ii.folderPath));

                            for(int i = 0; i <= ii.fileCount; i++)
                            {
                                ((TextView)findViewById(R.id.del_tv_count_deleted)).setText(i+"");
                            }
                        }
                    }

                    // 100 finishes the run here; when some files stay (not on the host), the end of
                    // the walk in deleteLocalFiles finishes it.
                    if(val == 100)
                    {
                        // Reaching exactly 100 percent ends the run here, from inside the update
                        // for the last byte-completing file.
                        completeRun(ii, f, folderId);
                    }
                }

                // Shows the running count of files deleted so far in this run.
                String p = ""+m_totalCountDeleted;
                ((TextView)findViewById(R.id.del_tv_current_file_details)).setText(p);
                break;
        }
    }

    /** The run is over: DONE, "Complete", and the connection to the host is closed. */
    private void completeRun(BackupIndexType ii, BackupOperationType f, int folderId)
    {
        // call done
        delete_Files.setText(DONE);
        // The button now reads DONE, so the next tap takes the DONE branch in onClick and leaves
        // the screen.
        delete_Files.setBackgroundColor(getResources().getColor(R.color.navy_blue));

        // The state changes before calculateAndSetUI is called again below. That call then lands
        // in the COMPLETED case and neither counts the file twice nor calls back into completeRun.
        // The worker also sees that the state is no longer RUNNING and stops at its next entry.
        m_deleteState = DEL_CURRENT_STATE.COMPLETED;

        m_delCurrentStatus.setText(Html.fromHtml("Complete&nbsp;&nbsp;<font color=\"#71801D\"><b><big>&#x2713;</big></b></font>"));
        // The chronometer stops so the shown duration freezes at the end of the run.
        setTitle(STR_DEL_COMPLETE);
        ((Chronometer)findViewById(R.id.del_duration_value)).stop();

        // From the end of the walk there is no file: nothing to count (another walk may be RUNNING).
        if (f != null)
            calculateAndSetUI(ii, f, folderId);

        // if deletion is complete disconnect from the host
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
        {
            // Disconnect shows a progress dialog; the disconnect status messages later handled in
            // handleMessage close it.
            disconnectFromHost();
        }
    }

    /**
     * Volatile because the worker thread reads it without a lock in its loop. The writes to
     * STOPPED and the worker's switch to RUNNING both synchronize on this activity, so a stop made
     * before the worker starts is not overwritten.
     */
    private volatile DEL_CURRENT_STATE m_deleteState = DEL_CURRENT_STATE.IDLE;
    private enum DEL_CURRENT_STATE
    {
        IDLE,
        RUNNING,
        STOPPED,
        COMPLETED
    }

    /**
     * Byte counts are long so large sums and the multiply by 100 in the percentage do not overflow
     * an int.
     */
    private long m_totalSizeDeleted = 0, m_orgTotalSizeToBeDeleted = 0;
    private int m_totalCountDeleted = 0, m_orgTotalCountToBeDeleted = 0;

    /**
     * Restores the pre-run layout: details hidden, breakdown, host info and settings button shown.
     */
    private void resetOldFields()
    {
        m_rl_del_file_details.setVisibility(View.GONE);
        m_ll_del_file_breakup.setVisibility(View.VISIBLE);

        findViewById(R.id.del_sep2).setVisibility(View.GONE);

        m_del_in_progress.setVisibility(View.GONE);    // hides the linear layout for deleting in-progress

        m_rl_host_pc_details.setVisibility(View.VISIBLE);

        m_btnToSettings.setVisibility(View.VISIBLE);
    }

    /**
     * Splits on '/' and returns the last segment; "/sdcard/DCIM/Camera" gives "Camera". Java's
     * split drops trailing empty strings, so "a/b/" gives "b". A null path, or one without '/',
     * returns null.
     */
    private String getOnlyFolderNameUsingFullPath(String fullPath)
    {
        String folderName = null;
        if(fullPath != null && fullPath.contains("/")) {
            String[] parts = fullPath.split("[/]");
            folderName = parts[parts.length-1];     // folderName == "MyVideo"
        }

        return folderName;
    }

    @Override
    protected void onPause()
    {
        // The machine manager is shut down and dropped on every pause, including when another
        // screen of this flow opens. onResume and onActivityResult create a new one when they need
        // it.
        super.onPause();
        Log.d("BKP", "onPause()");

        if(m_olqMachineManager != null)
        {
            Log.d("BKP", "onPause(): shutDown called");
            m_olqMachineManager.shutDown();
            m_olqMachineManager=null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RemoveLocalFiles");
        m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // The machine list is refreshed and the status icons updated only when a manager exists
        // and is not connected. While connected for a run this block is skipped.
        if ((CCommonData.m_OlqManager != null) && (!CCommonData.m_OlqManager.IsConnected()))
        {
            Log.d("BKP", "onResume(): Inner code executes");

            if(m_olqMachineManager == null)
            {
                m_olqMachineManager = new OlqMachineManager(this);
            }

            //refresh list of machines and update list
            getMachineList();
            setStatusRelatedChanges();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of host selection or settings; only RESULT_CODE_ONLY_SELECT_HOST with a non-empty
        // saved name acts.
        if(requestCode == Status.REQUEST_CODE_REMOTE_MACHINE || requestCode == Status.REQUEST_CODE_SETTINGS)
        {
            if(resultCode == Status.RESULT_CODE_ONLY_SELECT_HOST)
            {
                SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String machineName = sp.getString("bkpMachineName", "");
                // The saved id is reread here because the selection screen may have stored a
                // different host.
                m_machineIdForBackup = sp.getString("bkpData", null);

                if(!machineName.equalsIgnoreCase(""))
                {
                    setStatusRelatedChanges();
                    m_selectHostToConnect.setText(machineName);
                    // Finishing and relaunching with the same intent makes onCreate run again, so
                    // totals, layout and host are read afresh for the new host.
                    finish();
                    startActivity(getIntent());
                    CCommonData.m_currentUI = this;
                }
            }
        }
        else if(requestCode == Status.REQUEST_CODE_REMOTE_MACHINE_INFO)
        {
            // onPause dropped the manager when the options screen opened, so it is rebuilt before
            // the result is used.
            if(m_olqMachineManager == null)
            {
                m_olqMachineManager = new OlqMachineManager(this);
            }

            // result codes of the connection options screen
            switch (resultCode)
            {
                case 5:
                    CCommonData.confirmAndResetData(RemoveLocalFiles.this, m_olqMachineManager);
                    return;
                case 7:
                    // m_connectionManager is set before showConnectOptions, the only path in this
                    // class that opens this screen, so it is non-null here in normal flow.
                    m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_UPNP, null);
                    return;
                case 0:
                    m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ONS, null);
                    return;
                case 1:
                    m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ASK_IP_PORT, null);
                    return;
                case 2:
                    SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    String hostIp = sp.getString("hostIp", null);
                    int hostPort = sp.getInt("hostPort", -1);
                    // The saved host and port are joined with a colon into one address string, for
                    // example a port of 5000 gives the saved host followed by ":5000".
                    m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT, hostIp + ":" + hostPort);
                    return;
                case 6:
                    SharedPreferences sp2 = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    String lanMachineId = sp2.getString("lanMachineId", null);
                    // lanMachineId is stored only by ShowConnectOptionLanNew, so this acts only
                    // after the LAN options path.
                    if(lanMachineId != null)
                    {
                        deleteMachine(lanMachineId);
                    }
                    return;
            }
        }
    }

    private void deleteMachine(String profrecd_machineId)
    {
        // The preference is cleared only when the database reports a successful delete. Only the
        // key that matches the current m_OLQFunctionality is emptied; the others are left
        // unchanged.
        if(CCommonData.m_DBMgr.deleteMachine(profrecd_machineId)) {
            SharedPreferences sp = getSharedPreferences("Setting", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
                editor.putString("kbmData", "");
            else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM)
                editor.putString("fmData", "");
            else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP)
                editor.putString("bkpData", "");
            else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY)
                editor.putString("raData", "");
            editor.apply();
        }
    }

    /**
     * Registers this activity for callbacks and starts a refresh; results come back through
     * updateMachineListUI, which updates the status icons.
     */
    private void getMachineList()
    {
        if(m_olqMachineManager != null)
        {
            m_olqMachineManager.setContextForCallback(this);
            m_olqMachineManager.refreshMachinesFromUamAndDiscovery(false);
        }
    }

    /**
     * The int overload does nothing here; only the no-argument overload refreshes the status
     * icons.
     */
    @Override
    public void updateMachineListUI(int updateType)
    {

    }

    @Override
    public String whoAmI()
    {
        // Fixed name this UI gives when asked who it is.
        return "RemoveLocalFiles UI";
    }

    @Override
    public void updateMachineListUI()
    {
        setStatusRelatedChanges();
    }

    /**
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    private final View.OnClickListener click = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.del_tv_delete_select_host_to_del:
                    // Once a host is saved, tapping its name does nothing; a host is changed
                    // through the settings screen instead.
                    if(m_bkpMachineName.equalsIgnoreCase(""))
                    {
                        // no host saved yet, let the user select one
                        selectHost();
                    }
                    break;
                case R.id.btn_delete:
                    // The button text decides the action, as described at START_DEL.
                    if(delete_Files.getText().equals(START_DEL))
                    {
                        // save the time of this free up
                        String mDate = new SimpleDateFormat("MMMM dd, yyyy hh:mm a").format(new Date());
                        SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("lastDelayDeleteTime", mDate);
                        editor.apply();

                        // In check mode the run does not start here. It starts from handleMessage
                        // on AA_MESSAGE_STATUS_FILE_PKT_ARRIVED once the host connection delivers
                        // its first packet.
                        if(m_confirmDelete)
                        {
                            // connect automatically, or let the user choose how to connect
                            boolean isConPathAuto = sp.getBoolean("isConPathAuto", true);
                            // isConPathAuto defaults to true, so without that setting the app
                            // connects straight to the saved host.
                            if(isConPathAuto)
                            {
                                connectForDelayDelete();
                            }
                            else
                            {
                                // go to connection screen
                                if(m_machineIdForBackup != null)
                                {
                                    if(m_connectionManager == null)
                                    {
                                        m_connectionManager = new ConnectionManager(RemoveLocalFiles.this);
                                    }

                                    showConnectOptions(m_machineIdForBackup);
                                }
                            }
                        }
                        else
                        {
                            // Without the host check, deletion begins at once with the same UI
                            // switch as the connected path in handleMessage.
                            m_del_in_progress.setVisibility(View.VISIBLE);    // shows the linear layout for deleting in-progress
                            delete_Files.setText(STOP_DEL);
                            delete_Files.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
                            m_rl_host_pc_details.setVisibility(View.GONE);

                            m_btnToSettings.setVisibility(View.GONE);

                            // The up arrow is hidden during the run; Back and home route through
                            // showConfirmationDialog while RUNNING.
                            if(getSupportActionBar() != null)
                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                            // set the value of progress as soon as deletion starts
                            setProgressVar();

                            final Runnable r = new Runnable()
                            {
                                public void run()
                                {
                                    Thread.currentThread().setName("deleteLocalFiles");
                                    deleteLocalFiles(m_confirmDelete);
                                }
                            };

                            // The button already reads STOP, so a second tap takes the stop branch
                            // instead of starting another worker.
                            new Thread(r).start();
                        }
                    }
                    else if(delete_Files.getText().equals(STOP_DEL))
                    {
                        // Same lock as the worker's start check, so a stop pressed before the
                        // thread runs is not replaced by RUNNING.
                        synchronized (RemoveLocalFiles.this)
                        {
                            m_deleteState = DEL_CURRENT_STATE.STOPPED;
                        }

                        m_delCurrentStatus.setText("Stopped");
                        setTitle(STR_DEL_STOPPED);

                        // When connected, the button turns to DONE only after the disconnect
                        // message reaches doWhenBackupEndedIntermediateState. Otherwise that
                        // happens at once.
                        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
                        {
                            disconnectFromHost();
                        }
                        else
                        {
                            doWhenBackupEndedIntermediateState();
                        }
                    }
                    else if(delete_Files.getText().equals(DONE))
                    {
                        // Setting IDLE also makes a still-running worker stop at its next entry
                        // before the screen finishes.
                        m_deleteState = DEL_CURRENT_STATE.IDLE;
                        doWhenBackupEndedAndDoneBtnTapped();
                    }

                    break;
                case R.id.btn_to_go_to_delete_setting:
                    // Settings opens without a result request, so nothing here reacts when it
                    // closes.
                    Intent i3 = new Intent(RemoveLocalFiles.this, SettingsBackupRemoveItem.class);
                    startActivity(i3);
                    break;
                case R.id.del_img_view_delete_photos_details_hide_show:
                case R.id.del_rl_details_delete_photos:
                    // Row and arrow share one toggle, active only when the category has files. The
                    // detail panel and the count label swap visibility, and the arrow icon flips
                    // between expand and shrink.
                    if(m_int_totalPicToDelete > 0)
                    {
                        RelativeLayout rl = (RelativeLayout)findViewById(R.id.del_rl_details_delete_photos_tv);

                        if(m_photosDetailsExtended)
                        {
                            m_photosDetailsExtended = false;
                            rl.setVisibility(View.GONE);
                            m_photosDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.del_tv_count_delete_photos).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_photosDetailsExtended = true;
                            rl.setVisibility(View.VISIBLE);
                            m_photosDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.del_tv_count_delete_photos).setVisibility(View.GONE);
                        }
                    }

                    break;
                case R.id.del_img_view_delete_videos_details_hide_show:
                case R.id.del_rl_details_delete_videos:
                    // Same toggle as photos, for the videos section.
                    if(m_int_totalVidToDelete > 0)
                    {
                        RelativeLayout rl = (RelativeLayout)findViewById(R.id.del_rl_details_delete_videos_tv);

                        if(m_videosDetailsExtended)
                        {
                            m_videosDetailsExtended = false;
                            rl.setVisibility(View.GONE);
                            m_videosDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.del_tv_count_delete_videos).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_videosDetailsExtended = true;
                            rl.setVisibility(View.VISIBLE);
                            m_videosDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.del_tv_count_delete_videos).setVisibility(View.GONE);
                        }
                    }

                    break;
                case R.id.del_img_view_delete_audio_details_hide_show:
                case R.id.del_rl_details_delete_audio:
                    // Same toggle as photos, for the audio section.
                    if(m_int_totalAudToDelete > 0)
                    {
                        RelativeLayout rl = (RelativeLayout)findViewById(R.id.del_rl_details_delete_audio_tv);

                        if(m_audioDetailsExtended)
                        {
                            m_audioDetailsExtended = false;
                            rl.setVisibility(View.GONE);
                            m_audioDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.del_tv_count_delete_audio).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            m_audioDetailsExtended = true;
                            rl.setVisibility(View.VISIBLE);
                            m_audioDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.del_tv_count_delete_audio).setVisibility(View.GONE);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * With no saved host name, the host text keeps its layout content and the status icons are not
     * touched.
     */
    private void setHostPC()
    {
        // get saved host pc name
        SharedPreferences sp = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_bkpMachineName = sp.getString("bkpMachineName", "");
        m_machineIdForBackup = sp.getString("bkpData", null);
        if(!m_bkpMachineName.equalsIgnoreCase(""))
        {
            setStatusRelatedChanges();
            m_selectHostToConnect.setText(m_bkpMachineName);
        }
    }

    /**
     * Looks the saved machine up in the LAN or ONS lists. If the id, the manager or the profile is
     * missing, the icons keep their current images. Otherwise the LAN and cloud icons are set
     * enabled or disabled for each of the four combinations of the two flags.
     */
    private void setStatusRelatedChanges()
    {
        ProfileRecord prFromLan = null;

        if((m_machineIdForBackup != null) && (m_olqMachineManager != null))
        {
            prFromLan = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForBackup);
        }

        // if machine found

        if(prFromLan != null)
        {
            boolean isCloud = ProfileRecord.isStatusConnectedONS(prFromLan.m_Mode);
            boolean isLan = ProfileRecord.isStatusConnectedLAN(prFromLan.m_Mode);
            if(isCloud && isLan)
            {
                // cloud and lan both on
                ((ImageView)findViewById(R.id.del_iv_lan_status)).setImageResource(R.drawable.lan);
                ((ImageView)findViewById(R.id.del_iv_cloud_status)).setImageResource(R.drawable.clouds);
            }
            else if(isLan)
            {
                // cloud off and lan on
                ((ImageView)findViewById(R.id.del_iv_lan_status)).setImageResource(R.drawable.lan);
                ((ImageView)findViewById(R.id.del_iv_cloud_status)).setImageResource(R.drawable.clouds_disabled);
            }
            else if(isCloud)
            {
                // cloud on and lan off
                ((ImageView)findViewById(R.id.del_iv_lan_status)).setImageResource(R.drawable.lan_disabled);
                ((ImageView)findViewById(R.id.del_iv_cloud_status)).setImageResource(R.drawable.clouds);
            }
            else
            {
                // both off
                ((ImageView)findViewById(R.id.del_iv_lan_status)).setImageResource(R.drawable.lan_disabled);
                ((ImageView)findViewById(R.id.del_iv_cloud_status)).setImageResource(R.drawable.clouds_disabled);
            }
        }
    }

    /**
     * The profile comes from the live LAN or ONS lists first, then from the database if none was
     * found. The cancel state is reset to NOT_CANCELLED before connecting, and progress and the
     * outcome arrive through handleMessage.
     */
    private void connectForDelayDelete()
    {
        if(m_olqMachineManager != null)
        {
            // connect to machine automatically
            CCommonData.m_OlqManager.m_ProfRecd = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForBackup);
        }

        if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd == null) {
            CCommonData.m_OlqManager.m_ProfRecd = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(m_machineIdForBackup);
        }

        if (m_connectionManager == null)
        {
            m_connectionManager = new ConnectionManager(RemoveLocalFiles.this);
        }

        CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT, null);
    }

    /**
     * Each call creates a new dialog and stores it in m_progressDialog. Its cancel button shuts
     * the machine manager down and requests cancelling. It closes both dialogs only if the state
     * already reads CANCEL_SUCCESS right after that request.
     */
    private void startConnectionProgress(String strMsg)
    {
        m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);

        m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
        m_progressDialog.setCancelable(true);
        m_progressDialog.setCanceledOnTouchOutside(false);
        Button btnCancel    = (Button)m_progressDialog.findViewById(R.id.pb_cancel);
        TextView tvTitle    = (TextView)m_progressDialog.findViewById(R.id.tv_pb_title);
        TextView tvMsg      = (TextView)m_progressDialog.findViewById(R.id.tv_pb_msg);
        tvTitle.setVisibility(View.GONE);
        tvMsg.setText(strMsg);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //Cancel Connection
                if(m_olqMachineManager != null)
                {
                    m_olqMachineManager.shutDown();
                }

                CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING);
                if(CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS){ closeProgressBar(); closeConnectionProgressBar();}
            }
        });
        m_progressDialog.show();
    }

    /**
     * Cancels and forgets the connection dialog. Because it may be the same object as
     * m_progressDialog, callers pair this with closeProgressBar.
     */
    private void closeConnectionProgressBar()
    {
        if(m_conProgressDialog != null)
        {
            m_conProgressDialog.cancel();
            m_conProgressDialog = null;
        }
    }

    // connection progress bar ends here

    private void selectHost()
    {
        // The BACKUP_UI extra is passed to the machine list; the result returns through
        // onActivityResult with REQUEST_CODE_REMOTE_MACHINE.
        Intent i = new Intent(RemoveLocalFiles.this, MachineListRecyclerView.class);
        i.putExtra("BACKUP_UI", true);
        startActivityForResult(i, Status.REQUEST_CODE_REMOTE_MACHINE);
    }

    /**
     * A LAN profile is preferred; an ONS profile is used only when the LAN lookup fails. If
     * neither is found, or the manager is null, no screen opens. The chosen profile becomes the
     * shared m_ProfRecd before either options screen is shown.
     */
    private void showConnectOptions(String selectedMachineId)
    {
        boolean isOnsProfile = false;

        if (m_olqMachineManager != null)
        {
            ProfileRecord prFromLan = m_olqMachineManager.getPrByMachineIdLan(selectedMachineId);
            ProfileRecord prFromCloud = null;

            if (prFromLan == null)
            {
                prFromCloud = m_olqMachineManager.getPrByMachineIdOns(selectedMachineId);

                if (prFromCloud != null)
                {
                    // cloud need to update connect info
                    isOnsProfile = true;
                }
                else
                {
                    // error occurred
                    return;
                }
            }

            CCommonData.m_OlqManager.m_ProfRecd = prFromLan != null ? prFromLan : prFromCloud;

            if (isOnsProfile)
            {
                ShowConnectOptionONSNew();

                return;
            }


            if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null)
            {
                ShowConnectOptionLanNew(prFromLan.m_MachineId);
            }
        }
    }

    /**
     * Splits the profile's IP list on commas and colons and rejoins the tokens with colons in
     * steps of three. Example: "A:1:x,B:2:y" gives tokens A,1,x,B,2,y and ipGroup "A:1:x:B:2:y".
     * With fewer than three tokens, pairs are joined instead.
     */
    private void ShowConnectOptionONSNew()
    {
        String ipGroup = null, hostName = null;

        String[] ipPortList = null;

        if(m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0)
        {
            if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null)
            {
                ipPortList = CCommonData.m_OlqManager.m_ProfRecd.m_IpList.split("[\\,\\:]"); // Split with comma as well as colon
            }
        }

        if(m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0)
        {
            if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null)
            {
                if(ipPortList != null)
                {
                    for (int i = 0; i < ipPortList.length; i += 3)
                    {
                        //Add Pc name and port information to form single string as below
                        //ipGroup = ...:pc_name:...:port:
                        if(ipPortList.length >= 3)
                        {
                            if (ipGroup != null)
                            {
                                ipGroup += (":" + ipPortList[i] + ":" + ipPortList[i + 1] + ":" + ipPortList[i + 2]);
                            }
                            else
                            {
                                ipGroup = ipPortList[i] + ":" + ipPortList[i + 1] + ":" + ipPortList[i + 2];
                            }
                        }
                        else
                        {
                            if (ipGroup != null)
                            {
                                ipGroup += (":" + ipPortList[i] + ":" + ipPortList[i + 1]);
                            }
                            else
                            {
                                ipGroup = ipPortList[i] + ":" + ipPortList[i + 1];
                            }
                        }
                    }
                }
            }
        }

        // Availability flags come from the profile's mode and UPnP field and are saved for the
        // options screen.
        boolean isLanAvailable = false, isONSAvailable = false, isUpnpAvailable = false;

        if(m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0)
        {
            if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null)
            {
                isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
                isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
                isUpnpAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;

                // A missing host name or a port of -1 is filled from the first two fields of
                // ipGroup; with "A:1:x:B:2:y" that gives host A and port 1.
                if (CCommonData.m_OlqManager.m_ProfRecd.m_HostName == null || CCommonData.m_OlqManager.m_ProfRecd.m_HostPort == -1)
                {
                    String str[] = null;
                    if (ipGroup != null)
                    {
                        str = ipGroup.split("[:]");
                    }

                    if (str != null)
                    {
                        String strPort = null;
                        if (str.length == 2)
                        {
                            hostName = str[0];
                            strPort = str[1];
                        }
                        else if (str.length >= 3)
                        {
                            hostName = str[0];
                            strPort = str[1];
                        }

                        CCommonData.m_OlqManager.m_ProfRecd.m_HostName = hostName;
                        CCommonData.m_OlqManager.m_ProfRecd.m_HostPort = Integer.parseInt(strPort);
                    }
                }

                // The values are saved under "Setting" before RemoteMachineInfo opens. Result code
                // 2 in onActivityResult reads hostIp and hostPort back from here.
                SharedPreferences mypref = getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = mypref.edit();

                editor.putString("hostPcName", getMachineName());
                editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
                editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
                editor.putString("ipGroup", ipGroup);
                // false marks the ONS path; ShowConnectOptionLanNew stores true.
                editor.putBoolean("isOtherComputer", false);

                editor.putBoolean("isLanAvailable", isLanAvailable);
                editor.putBoolean("isONSAvailable", isONSAvailable);
                editor.putBoolean("isUPNPAvailable", isUpnpAvailable);
                editor.apply();

                Intent i = new Intent(RemoveLocalFiles.this, RemoteMachineInfo.class);
                startActivityForResult(i, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
            }
        }
    }

    /**
     * The LAN variant builds ipGroup from the profile's host name and port. It also stores
     * lanMachineId, which result code 6 uses to delete the machine.
     */
    private void ShowConnectOptionLanNew(String profrecd_machineId)
    {
        boolean isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
        boolean isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
        boolean isUpnpAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;

        SharedPreferences mypref = getSharedPreferences("Setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();

        editor.putString("hostPcName", getMachineName());
        editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
        editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
        editor.putString("ipGroup", CCommonData.m_OlqManager.m_ProfRecd.m_HostName+":"+CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
        editor.putBoolean("isOtherComputer", true);
        editor.putString("lanMachineId", profrecd_machineId);
        editor.putBoolean("isLanAvailable", isLanAvailable);
        editor.putBoolean("isONSAvailable", isONSAvailable);
        editor.putBoolean("isUPNPAvailable", isUpnpAvailable);
        editor.apply();

        Intent i = new Intent(RemoveLocalFiles.this, RemoteMachineInfo.class);
        startActivityForResult(i, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
    }

    /**
     * Shows the original totals and the start time, then restarts the chronometer from now. The
     * tick listener replaces the default text with CCommonData.getDurationForChronometer of the
     * elapsed milliseconds.
     */
    private void setProgressVar()
    {
        ((TextView)findViewById(R.id.del_tv_final_value)).setText(CCommonData.formattedSizeString(m_orgTotalSizeToBeDeleted));
        ((TextView)findViewById(R.id.del_tv_total_files_count)).setText(m_orgTotalCountToBeDeleted+"");

        ((TextView)findViewById(R.id.del_start_time_value)).setText(new SimpleDateFormat("h:mm a").format(new Date()));

        Chronometer chrono = (Chronometer)findViewById(R.id.del_duration_value);
        chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
        {
            @Override
            public void onChronometerTick(Chronometer cArg)
            {
                long timeElapsed   = SystemClock.elapsedRealtime() - cArg.getBase();
                String strDuration = CCommonData.getDurationForChronometer(timeElapsed);
                cArg.setText(strDuration);
            }
        });
        chrono.setBase(SystemClock.elapsedRealtime());
        chrono.start();
    }

    /**
     * Written by the worker as it moves through categories and passed to deleteSingleFile to pick
     * the delete call for that type.
     */
    private int m_deleteFolderType = -1;

    /**
     * Runs on a worker thread and walks the image, video and audio lists in that order. For each
     * checked entry it deletes the operations from fromIndex to toIndex inclusive in the matching
     * list; app entries use the ranges in appFolderIndex. With fromIndex and toIndex both -1 there
     * is one pass, which the -1 test skips, so such an entry deletes nothing.
     */
    private void deleteLocalFiles(boolean confirmDelete)
    {
        // Flags the shared backup settings as modified before any file is touched.
        CCommonData.m_isBackupSettingModified = true;

            synchronized (this)
            {
                // A stop that arrived before the thread started is kept, so the walk below breaks
                // at the first entry.
                if(m_deleteState != DEL_CURRENT_STATE.STOPPED)
                    m_deleteState = DEL_CURRENT_STATE.RUNNING;
            }
            CCommonData.m_isBackupSettingModified = true;

            ArrayList<BackupIndexType> alBackedUpIndex = null;
            ArrayList<BackupOperationType> alBackedUpOperation = null;

            int folderType = -1;
            // One pass per category sets the list pair and the type code 1, 2 or 3 that the rest
            // of the pass uses.
            for(int i = 0; i < 3; i++)
            {
                if(i == 0)
                {
                    alBackedUpOperation = CCommonData.m_backupOperation.m_bkpData.alBackedUpImage;
                    alBackedUpIndex     = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage;
                    folderType = 1;
                    m_deleteFolderType = 1;
                }
                else if(i == 1)
                {
                    alBackedUpOperation = CCommonData.m_backupOperation.m_bkpData.alBackedUpVideo;
                    alBackedUpIndex     = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo;
                    folderType = 2;
                    m_deleteFolderType = 2;
                }
                else if(i == 2)
                {
                    alBackedUpOperation = CCommonData.m_backupOperation.m_bkpData.alBackedUpAudio;
                    alBackedUpIndex     = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio;
                    folderType = 3;
                    m_deleteFolderType = 3;
                }

                // if image, video and then audio

                for (BackupIndexType m : alBackedUpIndex)
                {
                    // stop checked before each folder or app entry; DONE or Back after a stop
                    // leaves IDLE, which stops the walk as well
                    if(m_deleteState != DEL_CURRENT_STATE.RUNNING)
                        break;

                    // The state is checked only once per entry, so after STOP the files left in
                    // the current entry's range are still deleted. Their UI updates fall into the
                    // STOPPED case and change nothing.
                    if (m.type == BackupIndexType.IndexType.APP)
                    {
                        if(m.doBackup)
                        {
                            if(m.appFolderIndex != null)
                            {
                                for(BackupIndexType n : m.appFolderIndex)
                                {
                                    for (int i2 = n.fromIndex; i2 <= n.toIndex; i2++)
                                    {
                                        if(i2 != -1)
                                        {
                                            // i2 indexes the category's operation list; the index
                                            // entry supplies only the range.
                                            BackupOperationType f = alBackedUpOperation.get(i2);

                                            if(confirmDelete)
                                            {
                                                // only delete if the file is already present at the host
                                                BackupFilesDetails d = CCommonData.m_database.returnFileDetails(f.m_bkpID);
                                                // In check mode the file's stored details are looked
                                                // up by its backup id, and the file is deleted only
                                                // if the host reports having it. A skipped file is
                                                // not counted, so progress cannot reach 100 percent.
                                                if((CCommonData.m_backupOperation.checkIfFilePresentOnHost(d)))
                                                    deleteEffectHandling(deleteSingleFile(f, m_deleteFolderType), m, f, folderType);
                                            }
                                            else
                                            {
                                                deleteEffectHandling(deleteSingleFile(f, m_deleteFolderType), m, f, folderType);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(m.type == BackupIndexType.IndexType.FOLDER)
                    {
                        if(m.doBackup)
                        {
                            for (int i2 = m.fromIndex; i2 <= m.toIndex; i2++)
                            {
                                if(i2 != -1)
                                {
                                    // Folder entries use their own range, not appFolderIndex
                                    // sub-ranges.
                                    BackupOperationType f = alBackedUpOperation.get(i2);

                                    if(confirmDelete)
                                    {
                                        // only delete if the file is already present at the host
                                        BackupFilesDetails d = CCommonData.m_database.returnFileDetails(f.m_bkpID);
                                        if((CCommonData.m_backupOperation.checkIfFilePresentOnHost(d)))
                                            deleteEffectHandling(deleteSingleFile(f, m_deleteFolderType), m, f, folderType);
                                    }
                                    else
                                    {
                                        deleteEffectHandling(deleteSingleFile(f, m_deleteFolderType), m, f, folderType);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Files the host does not have stay on the phone, so the bytes deleted may never add
            // up to 100 %: the run also completes once every entry has been walked (posted after
            // the last delete's update).
            runOnUiThread(new Runnable()
            {
                // Posted after every per-file update from this thread, so it runs after them on
                // the UI thread. If the 100 percent update already completed the run, or a stop
                // happened, the state is no longer RUNNING and nothing happens.
                @Override
                public void run()
                {
                    if(m_deleteState == DEL_CURRENT_STATE.RUNNING)
                        completeRun(null, null, -1);
                }
            });
        }

    /**
     * Only successful deletes reach the UI. Failed ones add neither count nor bytes, which is one
     * reason a run can end at the end-of-walk post instead of at 100 percent.
     */
    private void deleteEffectHandling(boolean isDeleted, BackupIndexType ii, BackupOperationType f, int folderType)
    {
        if(isDeleted)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The UI update runs on the main thread because calculateAndSetUI touches
                    // views and the progress counters.
                    calculateAndSetUI(ii, f, folderType);
                }
            });
        }
    }

    /**
     * The type-specific delete is tried first; deleteAnyFile is tried only when it returns false,
     * because || short-circuits. Any Throwable is printed and gives false. A type other than 1, 2
     * or 3 also gives false.
     */
    private boolean deleteSingleFile(BackupOperationType f, int type)
    {
        String fPath = f.sourceFilePath;

        Log.d("RLF", "Path to be deleted:" + fPath);

        boolean isDeleted = false;
        try
        {
            switch(type)
            {
                case 1:
                    if((CCommonData.m_backupOperation.deleteLocalImages(fPath)) || (CCommonData.m_backupOperation.deleteAnyFile(fPath)))
                        isDeleted  = true;

                    break;
                case 2:
                    if((CCommonData.m_backupOperation.deleteLocalVideo(fPath)) || (CCommonData.m_backupOperation.deleteAnyFile(fPath)))
                        isDeleted  = true;
                    break;
                case 3:
                    if((CCommonData.m_backupOperation.deleteLocalAudio(fPath)) || (CCommonData.m_backupOperation.deleteAnyFile(fPath)))
                        isDeleted  = true;
                    break;
            }
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

        return isDeleted;
    }

    /**
     * Shows a progress dialog without a cancel button, labelled with the machine name. The
     * disconnect status messages handled in handleMessage close it and finish the stop.
     */
    private void disconnectFromHost()
    {
        String machineName = getMachineName();
        String tempStr     =  getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG) + machineName;
        startProgressBar(tempStr);

        CCommonData.m_client.disconnect();
    }

    /**
     * Returns an empty string when there is no manager or no selected profile, so the messages
     * built from it simply omit the name.
     */
    public String getMachineName()
    {
        if(CCommonData.m_OlqManager != null)
        {
            if(CCommonData.m_OlqManager.m_ProfRecd != null)
            {
                return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
            }
        }

        return "";
    }

    /**
     * Reuses an existing dialog if one is open, for example the connection dialog, relabeling it
     * and hiding its cancel button.
     */
    private void startProgressBar(String strMsg)
    {
        if(m_progressDialog == null)
        {
            m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }

        Button btnCancel = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
        TextView tvTitle = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
        TextView tvMsg = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
        btnCancel.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        tvMsg.setText(strMsg);

        m_progressDialog.show();
    }

    /**
     * Dismisses and forgets the dialog; a null reference is tolerated, so repeated calls are
     * harmless.
     */
    private void closeProgressBar()
    {
        if (m_progressDialog != null)
        {
            m_progressDialog.dismiss();
        }

        m_progressDialog = null;
    }

    /**
     * Called when the connection ends or errors, or on a stop with no connection. The button
     * changes to DONE only after a stop; after completion it already reads DONE.
     */
    private void doWhenBackupEndedIntermediateState()
    {
        Chronometer chrono = (Chronometer)findViewById(R.id.del_duration_value);
        chrono.stop();

        // the connection ended, so close the progress bars and cancel all the intermediate UI
        closeProgressBar();
        closeConnectionProgressBar();

        if(m_deleteState == DEL_CURRENT_STATE.STOPPED)
        {
            delete_Files.setText(DONE);
            delete_Files.setBackgroundColor(getResources().getColor(R.color.navy_blue));
        }
    }

    /**
     * Restores the layout, closes any dialogs and finishes the screen through nowGoBack.
     */
    private void doWhenBackupEndedAndDoneBtnTapped()
    {
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        m_rl_del_file_details.setVisibility(View.GONE);
        m_ll_del_file_breakup.setVisibility(View.VISIBLE);

        findViewById(R.id.del_sep2).setVisibility(View.GONE);

        m_del_in_progress.setVisibility(View.GONE);    // hides the linear layout for deleting in-progress

        m_rl_host_pc_details.setVisibility(View.VISIBLE);
        m_btnToSettings.setVisibility(View.VISIBLE);

        resetOldFields();

        closeAndCleanupConnection();
    }

    @Override
    public void shareCodeMachineCallback(ProfileRecord pr, int code, boolean isOnLan)  { }

    /**
     * The connection manager sees each message first and consumes the ones it handles. The rest
     * are decoded from arg1, with arg2 carrying the packet length.
     */
    @Override
    public void handleMessage(Message msg)
    {
        Boolean bHandled = false;
        if(m_connectionManager != null)
        {
            bHandled = m_connectionManager.handleMessage(msg);
        }

        if(bHandled)
        {
            return;
        }

        int pktlen=msg.arg2;
        CUIClientInterface.MessageList info = CUIClientInterface.MessageList.lookup(msg.arg1);

        Log.d("RLF", "RemoveLocalFiles:- handleMessage info: = " + info);

        switch(info)
        {
            case AA_MESSAGE_FOLDER_LISTING:
                //get folder listing
                CCommonData.m_backupOperation.backupGetFolderListingUI((CFileFolderEnvelop) msg.obj);
                break;

            case AA_MESSAGE_FLQ_STATUS_MESSAGE:
                //process message
                CCommonData.m_backupOperation.ProcessStatusBackup(pktlen, (String)msg.obj);
                break;

            // Disconnects started by the user or the system end in the same cleanup, which turns a
            // stopped run's button to DONE.
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
                doWhenBackupEndedIntermediateState();

                break;

            case AA_MESSAGE_STATUS_CONNECTION_ERROR:
                doWhenBackupEndedIntermediateState();
                break;

            // If still connected the app disconnects and the resulting message finishes the
            // cleanup; otherwise the cleanup runs at once.
            case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
                {
                    disconnectFromHost();
                }
                else
                {
                    doWhenBackupEndedIntermediateState();
                }
                break;

            case AA_MESSAGE_STATUS_OLQ_CONNECTED:
                //File transfer connect
                closeProgressBar();
                closeConnectionProgressBar();
                break;

            // The first file packet marks a working connection: the dialogs close and deletion
            // starts with the same UI changes as the unchecked path in onClick.
            case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
                //successfully recieved the first packet

                closeProgressBar();
                closeConnectionProgressBar();

                m_del_in_progress.setVisibility(View.VISIBLE);    // shows the linear layout for deleting in-progress
                delete_Files.setText(STOP_DEL);
                delete_Files.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
                m_rl_host_pc_details.setVisibility(View.GONE);

                m_btnToSettings.setVisibility(View.GONE);

                if(getSupportActionBar() != null)
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                // set the value of progress as soon as deletion starts
                setProgressVar();

                // start deleting the local files
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        Thread.currentThread().setName("RemoveLocalFiles");
                        deleteLocalFiles(m_confirmDelete);
                    }
                };

                new Thread(r).start();
                break;

            // Progress text is applied on the UI thread; updateProgress creates the dialog on the
            // first message.
            case AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR:
                runOnUiThread(updateProgress(msg.obj.toString()));
                break;

            case AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR:
                closeProgressBar();
                closeConnectionProgressBar();
                break;
        }
    }

    /**
     * The first message creates the dialog and stores it as m_conProgressDialog too. Later
     * messages only replace its text.
     */
    private Runnable updateProgress(final String msg)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                if(m_conProgressDialog == null)
                {
                    CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
                    startConnectionProgress(msg);
                    m_conProgressDialog = m_progressDialog;
                }
                else
                {
                    TextView tvMsg = (TextView) m_conProgressDialog.findViewById(R.id.tv_pb_msg);
                    tvMsg.setText(msg);
                }
            }
        };
    }

    /**
     * Closes both dialogs, then leaves the screen with RESULT_OK.
     */
    private void closeAndCleanupConnection()
    {
        closeProgressBar();
        closeConnectionProgressBar();
        nowGoBack();
    }

    /**
     * One-button error dialog. OK disconnects from the host first when still connected.
     */
    public void ErrorMsg(String Message)
    {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btn1			= (Button)dlg.findViewById(R.id.dlg_btnPositive);
        Button btn2			= (Button)dlg.findViewById(R.id.dlg_btnNegative);
        btn1.setText("OK");
        btn2.setVisibility(View.GONE);
        TextView hideBtnMsg = (TextView)dlg.findViewById(R.id.hide_with_negative_btn);
        hideBtnMsg.setVisibility(View.GONE);
        TextView tvTitle	= (TextView)dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvMsg		= (TextView)dlg.findViewById(R.id.dlg_message);
        tvMsg.setText(Message);

        btn1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if(CCommonData.m_OlqManager !=  null && CCommonData.m_OlqManager.IsConnected())
                {
                    disconnectFromHost();
                }

                dlg.dismiss();
            }
        });
        dlg.show();
    }
    /**
     * Setting IDLE also ends a worker still walking entries. The caller gets RESULT_OK whether the
     * run completed, stopped or never started.
     */
    private void nowGoBack()
    {
        m_deleteState = DEL_CURRENT_STATE.IDLE;

        // finally everything is done now tell the previous activity that result is okay its completed successfully
        setResult(RESULT_OK);
        finish();
    }
    /**
     * While RUNNING, Back asks for confirmation; in every other state it leaves at once.
     */
    @Override
    public void onBackPressed()
    {
        // if deletion is running ask for confirmation else go back seamlessly
        if(m_deleteState == DEL_CURRENT_STATE.RUNNING)
        {
            showConfirmationDialog();
        }
        else
        {
            nowGoBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // if deletion is running ask for confirmation else go back seamlessly
                if(m_deleteState == DEL_CURRENT_STATE.RUNNING)
                {
                    showConfirmationDialog();
                }
                else
                {
                    nowGoBack();
                }
        }

        // The super result is returned even after the home case has been handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Yes acts like the STOP button: STOPPED under the shared lock, then a disconnect or the
     * immediate cleanup. No only closes the dialog and the run goes on.
     */
    private void showConfirmationDialog()
    {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btn1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btn2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        btn1.setText("Yes");
        btn2.setText("No");
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);
        tvMsg.setText("Do you want to abort the current operation?");

        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Yes stops the deletion and disconnects when connected.
                synchronized (RemoveLocalFiles.this) {
                    m_deleteState = DEL_CURRENT_STATE.STOPPED;
                }
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                    disconnectFromHost();
                }
                else {
                    doWhenBackupEndedIntermediateState();
                }

                dlg.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }
    /**
     * Cursor drawing from the interface is not used by this screen, so the method is empty.
     */
    @Override
    public void DrawCursor(Bitmap bm, int x, int y)
    {

    }
}
