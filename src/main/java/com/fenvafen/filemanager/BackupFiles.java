/*
 * Runs the screen that backs up photos, videos and audio from this device to a host PC the user
 * picked earlier: it shows the totals of the last scan, connects to the saved host, follows each
 * file the run reports, and shows a summary once the link ends. Control enters mostly through
 * handleMessage. The connection layer posts status codes there, the first file packet moves the
 * screen from IDLE to RUNNING and calls goForBackup, and per-file messages feed
 * currentBackupDetails, calculateAndSetUI and failedFileDetails. The shared scan lives in
 * CCommonData.m_backupOperation.m_bkpData, where each entry's fileCount is read as the files still
 * left, against the tempCount snapshot taken by takeScanTotals. On any disconnect,
 * doWhenBackupEndedIntermediateState freezes the counters into a summary and sets STOPPED or
 * COMPLETED, and the DONE button then closes the activity. While connected, one location fix is
 * geocoded and sent to the host as a packet.
 */
package com.fenvafen.filemanager;

import RenleZa.CEZCmdGenericPacket;

import OLQ.BackupIndexType;
import OLQ.CCommonData;
import OLQ.Status;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileManager;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.CallbackInterface;
import OLQ.ConnectDisconnectLogAPI;
import OLQ.ConnectionManager;
import OLQ.LoggingThread;
import OLQ.OLQDataHelper;
import OLQ.OLQUIInterface;
import OLQ.OlqMachineManager;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage, updateMachineListUI, shareCodeMachineCallback, whoAmI and DrawCursor are the
 * interface callbacks. onCreate stores this instance in CCommonData.m_currentUI and
 * m_ConnectionTarget, and onActivityResult stores it again in m_currentUI each time a child screen
 * returns.
 */
public class BackupFiles extends AppCompatActivity implements OLQUIInterface, LocationListener,
        CallbackInterface {
    //CallbackInterface is used for refreshing UI
    private final String STR_START_BKP = "Start Backup";
    /**
     * Action-bar titles for the phases of a run. goForBackup sets the progress title, and
     * doWhenBackupEndedIntermediateState picks the complete or stopped title depending on whether
     * any file is still left.
     */
    private final String STR_BKP_PROGRESS = "Backup in progress";
    private final String STR_BKP_COMPLETE = "Backup complete";
    private final String STR_BKP_STOPPED = "Backup stopped";
    /**
     * Two and three bullet marks as HTML. setCheckMark swaps between them on each redraw, so the
     * count of the media type that is being sent appears to pulse while a run goes on.
     */
    private final String STR_DOUBLE_DOT = "<big>&#8226;</big>&nbsp;<big>&#8226;</big>";
    private final String STR_TRIPLE_DOT = "<big>&#8226;</big>&nbsp;<big>&#8226;</big>&nbsp;<big>&#8226;</big>";

    /**
     * Placeholder for the host label, shown when "Setting" holds no bkpMachineName or when the
     * user returns from the host list without choosing one.
     */
    private final String SELECT_HOST_STR = "Click here to select the Host PC to use for Backup";
    /**
     * The start button's text is also its state. The click listener compares the text with these
     * three strings to decide whether a tap connects, cancels the run or leaves the screen.
     * Changing a label therefore changes what the button does.
     */
    private static final String START_BKP = "START BACKUP";
    private static final String STOP_BKP = "STOP BACKUP";
    private static final String DONE = "GO TO HOME";
    private final boolean m_connectedForDelayDeletePurposeOnly = false;

    /**
     * Filled in onCreate and used to read string resources in dialogs and progress messages.
     */
    private Resources m_resource = null;
    /**
     * Null while no progress dialog is on screen. updateProgress creates it on first use, later
     * calls only change its text, and closeProgressBar dismisses it and sets it back to null.
     */
    private Dialog m_progressDialog = null;

    private ImageButton m_btnToSettings = null;

    private LinearLayout m_rl_buttons = null;

    private TextView m_selectHostToConnect = null;
    private RelativeLayout m_backup_host_PC_section;
    private LinearLayout m_backup_in_progress;

    /**
     * Display name and machine id of the backup host, read from "Setting" under bkpMachineName and
     * bkpData. A null id makes the start button show a message instead of connecting.
     */
    private String m_bkpMachineName = "";
    private String m_machineIdForBackup = null;

    private ImageView m_photosDetailsView;
    private ImageView m_videosDetailsView;
    private ImageView m_audioDetailsView;

    private TextView m_picDetailsView;
    private TextView m_vidDetailsView;
    private TextView m_audDetailsView;


    /**
     * Allows only one geocode per connection. It is set when a lookup starts, cleared again when
     * the lookup fails or returns nothing, and cleared by resetInstanceVariables before each new
     * connection.
     */
    private boolean m_locSentOnce = false;
    /**
     * Written by GetLocation on its background thread and read later in onPostExecute on the main
     * thread, where they are sent when no saved coordinates exist.
     */
    private double m_latitude;
    private double m_longitude;

    private Button m_btnStartBackup = null;

    /**
     * Running totals for this run. The count and bytes grow only in the RUNNING branch of
     * calculateAndSetUI. The failed pair is replaced, not added to, by failedFileDetails. The
     * summary subtracts failed from total.
     */
    private int m_totalCountBackedUp = 0;
    private long m_totalDataBackedUp = 0;
    private int m_failedFileCount = 0;
    private long m_failedFileSize = 0;
    /**
     * First "$" field of the enumeration message. saveThisBackupSessionInfoReq stores it as
     * lastBackupTime.
     */
    private String mBackupStartTime = null;
    /**
     * Accuracy of the fix in metres, cut to an int, and sent with the location packet after a
     * successful geocode.
     */
    private int m_accuracy = 0;

    /**
     * True while a refresh requested through refreshBackupFilesList is pending. onActivityResult
     * checks it before starting another refresh, and the close-operation message clears it and
     * redraws the counts.
     */
    private boolean m_skipRefresh = false;

    private LocationManager locationManager;

    /**
     * The machine manager is created on resume when not connected, and on the automatic start
     * path. onPause shuts it down and drops it. The connection manager is created on the first
     * connect and kept for the life of the screen.
     */
    private OlqMachineManager m_olqMachineManager = null;
    private ConnectionManager m_connectionManager = null;

    /**
     * Set only when the user confirms the abort dialog, so that the following disconnect-by-user
     * message also closes the activity.
     */
    private boolean m_exitBackup = false;

    /**
     * Whether each media type's detail panel is open. While a panel is open its count text is
     * blanked by setCheckMark and restored when the panel closes.
     */
    private boolean m_photosDetailsExtended = false;
    private boolean m_videosDetailsExtended = false;
    private boolean m_audioDetailsExtended = false;

    /**
     * Overall count and bytes of the scan, copied by takeScanTotals. They are the denominators for
     * the total file count and the overall progress percent in currentBackupDetails.
     */
    private int m_intTotalFilesToBackup = 0;
    private long m_longTotalSizeToBackup = 0;

    /**
     * IDLE before a run. RUNNING from the first file packet. After the link ends, COMPLETED when
     * fileTotalCountToBackup has reached zero and STOPPED otherwise. Most drawing methods branch
     * on this value.
     */
    private enum BKP_CURRENT_STATE {
        IDLE, RUNNING, STOPPED, COMPLETED
    }

    /**
     * Only the first-file-packet message leaves IDLE. doWhenBackupEndedAndDoneBtnTapped is the
     * only place that returns it to IDLE.
     */
    private BKP_CURRENT_STATE m_backupState = BKP_CURRENT_STATE.IDLE;

    /**
     * Last count strings and detail HTML built for each media type. calculateAndSetUI and
     * refreshBackupStatsUI rebuild them on every call and pass them to setCheckMark.
     */
    private String m_totalPicToBackup = null;
    private String m_strImageDetails = null;
    private String m_totalVidToBackup = null;
    private String m_strVideoDetails = null;
    private String m_totalAudToBackup = null;
    private String m_strAudioDetails = null;

    /**
     * Toggled by every dot redraw in setCheckMark and shared by all three media types, so the dot
     * pattern alternates across calls, not per type.
     */
    private boolean m_swapDot = false;

    /**
     * Builds the screen and registers it with CCommonData before anything else can post to it. It
     * then reads the saved host, starts location updates, makes sure a device uuid exists, and
     * draws the scan totals in the IDLE layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bkp_content_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(STR_START_BKP);
        // Tablets are locked to landscape and phones to portrait, so the screen never rotates.
        if (CCommonData.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Hides any soft keyboard left open by the previous screen, using the token of whichever
        // view still has focus.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Makes this activity the target of UI messages and connection results. This must happen
        // before any connection starts, or messages would go to the previous screen.
        CCommonData.m_currentUI = this;
        CCommonData.m_ConnectionTarget = this;
        CCommonData.setConnectionTarget(Status.ConnectionTargetBKP);
        m_resource = getResources();

        m_btnStartBackup = (Button) findViewById(R.id.start_bkp);
        m_btnStartBackup.setBackgroundColor(getResources().getColor(R.color.navy_blue));
        m_btnStartBackup.setOnClickListener(listener);
        // With nothing to back up, the start button stops taking taps.
        if (CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup == 0) {
            m_btnStartBackup.setClickable(false);
        }

        m_btnToSettings = (ImageButton) findViewById(R.id.btn_to_go_to_backup_setting);
        m_btnToSettings.setOnClickListener(listener);

        m_rl_buttons = (LinearLayout) findViewById(R.id.rl_buttons);

        m_photosDetailsView = (ImageView) findViewById(R.id.bkp_img_view_photos_details_hide_show);
        m_photosDetailsView.setOnClickListener(listener);
        m_videosDetailsView = (ImageView) findViewById(R.id.bkp_img_view_videos_details_hide_show);
        m_videosDetailsView.setOnClickListener(listener);
        m_audioDetailsView = (ImageView) findViewById(R.id.bkp_img_view_audio_details_hide_show);
        m_audioDetailsView.setOnClickListener(listener);

        findViewById(R.id.bkp_rl_details_photos).setOnClickListener(listener);
        findViewById(R.id.bkp_rl_details_videos).setOnClickListener(listener);
        findViewById(R.id.bkp_rl_details_audio).setOnClickListener(listener);

        //------tap to select i.e. search host--------
        m_selectHostToConnect = (TextView) findViewById(R.id.bkp_tv_select_host_to_backup);
        m_selectHostToConnect.setMovementMethod(LinkMovementMethod.getInstance());
        m_selectHostToConnect.setOnClickListener(listener);
        // Re-wraps the label's current text as a SpannableString, to go with the
        // LinkMovementMethod set above.
        m_selectHostToConnect.setText(new SpannableString(m_selectHostToConnect.getText().toString()));
        //-------------

        if (CCommonData.m_database == null)
            CCommonData.m_database = new OLQDataHelper(BackupFiles.this);
        CCommonData.m_backupOperation.getRemoveSettingPreferences();

        // A saved host shows its name along with both link-status icons, which
        // setStatusRelatedChanges colours once the machine list has been looked up. With no saved
        // host, the placeholder text appears and the icons are hidden.
        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_bkpMachineName = settings.getString("bkpMachineName", "");
        m_machineIdForBackup = settings.getString("bkpData", null);
        if (!m_bkpMachineName.equals("")) {
            m_selectHostToConnect.setText(m_bkpMachineName);
            ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setVisibility(View.VISIBLE);
        } else {
            m_selectHostToConnect.setText(SELECT_HOST_STR);
            ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setVisibility(View.GONE);
        }

        m_backup_host_PC_section = (RelativeLayout) findViewById(R.id.bkp_host_pc_details);
        m_backup_in_progress = (LinearLayout) findViewById(R.id.bkp_in_progress);
        m_picDetailsView = (TextView) findViewById(R.id.bkp_tv_text_photos_details);
        m_vidDetailsView = (TextView) findViewById(R.id.bkp_tv_text_videos_details);
        m_audDetailsView = (TextView) findViewById(R.id.bkp_tv_text_audio_details);

        try {
            // Location updates start only when the device's location setting is on. If neither
            // fine nor coarse permission is granted, a toast asks for it. Otherwise GPS and
            // network fixes are both requested with zero time and distance limits, so every fix
            // reaches onLocationChanged.
            if (isLocationEnabled(this)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "First enable LOCATION ACCESS in settings.", Toast.LENGTH_LONG).show();
                } else {
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                }
                }
            }
        } catch (Exception e) {
            // Any failure while registering for location, such as a refused permission, is
            // printed, and the screen carries on without location.
            e.printStackTrace();
        }
        generateAndSaveUUID();

        // The snapshot must be taken before calculateAndSetUI, because the detail HTML compares
        // each entry's tempCount with its fileCount. Passing null adds no bytes, and in IDLE no
        // counter moves.
        takeScanTotals();
        calculateAndSetUI(null);
    }

    /**
     * Takes the totals and each entry's snapshot from the scan in hand: at the start of the screen
     * and after each scan (a refresh or the start of a run), before any file of the run is sent.
     */
    private void takeScanTotals() {
        // Takes the per-entry snapshot first, then the overall totals. Both stay fixed during the
        // run while the live counts go down.
        initializeIndexVar();
        m_intTotalFilesToBackup = CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup;
        m_longTotalSizeToBackup = CCommonData.m_backupOperation.m_bkpData.fileTotalSizeToBackup;
    }

    /**
     * For every image, video and audio entry, copies fileCount into tempCount and folderSize into
     * tempSize. getOnlyHtmlString later reads tempCount minus fileCount as files done. For
     * example, an entry scanned with 10 files that has 6 left shows 4 done.
     */
    private void initializeIndexVar() {
        int i;
        for (i = 0; i < CCommonData.m_backupOperation.m_bkpData.alIndexImage.size(); i++) {
            CCommonData.m_backupOperation.m_bkpData.alIndexImage.get(i).tempCount = CCommonData.m_backupOperation.m_bkpData.alIndexImage.get(i).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alIndexImage.get(i).tempSize = CCommonData.m_backupOperation.m_bkpData.alIndexImage.get(i).folderSize;
        }

        for (i = 0; i < CCommonData.m_backupOperation.m_bkpData.alIndexVideo.size(); i++) {
            CCommonData.m_backupOperation.m_bkpData.alIndexVideo.get(i).tempCount = CCommonData.m_backupOperation.m_bkpData.alIndexVideo.get(i).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alIndexVideo.get(i).tempSize = CCommonData.m_backupOperation.m_bkpData.alIndexVideo.get(i).folderSize;
        }

        for (i = 0; i < CCommonData.m_backupOperation.m_bkpData.alIndexAudio.size(); i++) {
            CCommonData.m_backupOperation.m_bkpData.alIndexAudio.get(i).tempCount = CCommonData.m_backupOperation.m_bkpData.alIndexAudio.get(i).fileCount;
            CCommonData.m_backupOperation.m_bkpData.alIndexAudio.get(i).tempSize = CCommonData.m_backupOperation.m_bkpData.alIndexAudio.get(i).folderSize;
        }
    }

    /**
     * Returns the last path segment, or null when the path is null or holds no "/". For example,
     * "/storage/DCIM/Camera" gives "Camera". A trailing slash, as in "/a/b/", still gives "b",
     * because split drops trailing empty strings.
     */
    private String getOnlyFolderNameUsingFullPath(String folderPath) {
        String folderName = null;
        if (folderPath != null && folderPath.contains("/")) {
            String[] strSplit = folderPath.split("[/]");
            folderName = strSplit[strSplit.length - 1];
        }
        return folderName;
    }

    /**
     * While a link to the host is up, back asks for confirmation before anything is cancelled.
     * Otherwise the screen simply closes.
     */
    @Override
    public void onBackPressed() {
        if ((CCommonData.m_OlqManager != null) && (CCommonData.m_OlqManager.IsConnected())) {
            AskConfirmationToAbortBackup();
        } else {
            finish();
        }
    }

    /**
     * Yes sets m_exitBackup and cancels the backup. The activity closes only later, when the
     * disconnect-by-user message arrives and handleMessage sees the flag. No, the back key and
     * tapping outside (which is disabled) leave everything running.
     */
    private void AskConfirmationToAbortBackup() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button yes = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button no = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        yes.setText("Yes");
        no.setText("No");
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);

        tvTitle.setText("Warning");
        tvMsg.setText(m_resource.getString(R.string.STR_ABORT_RUNNING_BACKUP));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_exitBackup = true;
                CCommonData.m_backupOperation.cancelBackupOperation();
                dlg.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Unregisters the location listener added in onCreate, so the location manager stops calling
     * into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Stops host discovery whenever the screen leaves the foreground. onResume or the start button
     * creates a new manager when one is needed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (m_olqMachineManager != null) {
            m_olqMachineManager.shutDown();
            m_olqMachineManager = null;
        }
    }

    /**
     * Logs a screen-view analytics event each time. Only when a manager exists and is not
     * connected does it create the machine manager and refresh the host list, so nothing is
     * rediscovered during a live connection.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BackupFiles");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        if (CCommonData.m_OlqManager != null && !CCommonData.m_OlqManager.IsConnected()) {
            if (m_olqMachineManager == null) {
                m_olqMachineManager = new OlqMachineManager(this);
            }
            getMachineList();
            setStatusRelatedChanges();
        }
    }

    /**
     * Registers this activity as the callback target and then asks the manager to refresh
     * machines. The results come back through updateMachineListUI, which recolours the status
     * icons.
     */
    private void getMachineList() {
        if (m_olqMachineManager != null) {
            m_olqMachineManager.setContextForCallback(this);
            m_olqMachineManager.refreshMachinesFromUamAndDiscovery(false);
        }
    }

    /**
     * Called back by the machine manager after a refresh. It recolours the LAN and ONS icons for
     * the saved host.
     */
    @Override
    public void updateMachineListUI() {
        setStatusRelatedChanges();
    }

    /**
     * Unused callback variant. The count it receives is ignored.
     */
    @Override
    public void updateMachineListUI(int num) {
    }

    /**
     * Looks up the saved host's profile among the discovered LAN and ONS machines, and sets one of
     * four icon combinations from its mode bits. When there is no saved id, no manager or no
     * matching profile, the icons are left as they were.
     */
    private void setStatusRelatedChanges() {
        ProfileRecord pr = null;
        if (m_machineIdForBackup != null && m_olqMachineManager != null)
            pr = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForBackup);

        if (pr != null) {
            boolean statusConnectedLAN = ProfileRecord.isStatusConnectedLAN(pr.m_Mode);
            boolean statusConnectedONS = ProfileRecord.isStatusConnectedONS(pr.m_Mode);

            if (statusConnectedLAN && statusConnectedONS) {
                ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setImageResource(R.drawable.lan);
                ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setImageResource(R.drawable.clouds);
            } else if (statusConnectedLAN) {
                ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setImageResource(R.drawable.lan);
                ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setImageResource(R.drawable.clouds_disabled);
            } else if (statusConnectedONS) {
                ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setImageResource(R.drawable.lan_disabled);
                ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setImageResource(R.drawable.clouds);
            } else {
                ((ImageView) findViewById(R.id.bkp_iv_lan_status)).setImageResource(R.drawable.lan_disabled);
                ((ImageView) findViewById(R.id.bkp_iv_cloud_status)).setImageResource(R.drawable.clouds_disabled);
            }
        }
    }

    /**
     * Decides which device name the connection announces. It uses the custom "deviceName" from
     * "Setting" when isCustomDeviceName is true, falling back to the default name if the key is
     * missing, and otherwise uses the default. It is called before each connect path.
     */
    private void setAndroidDeviceNameBackup() {
        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        boolean isCustomDeviceName = settings.getBoolean("isCustomDeviceName", false);
        String defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(this);
        if (isCustomDeviceName) {
            CCommonData.m_androidDeviceName = settings.getString("deviceName", defaultDeviceName);
        } else {
            CCommonData.m_androidDeviceName = defaultDeviceName;
        }
    }

    /**
     * Connects to the saved host with default options. The profile comes from the discovered
     * machines first and from the database when discovery has no match. The cancel state is reset
     * so that an earlier cancel does not end this attempt, and the run counters are cleared before
     * the connection starts.
     */
    private void connectForBackup() {
        if (m_olqMachineManager != null) {
            // This overwrites m_ProfRecd, possibly with null when the host was not discovered. The
            // database lookup below then fills it.
            CCommonData.m_OlqManager.m_ProfRecd = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForBackup);
        }
        if ((CCommonData.m_OlqManager != null) && (CCommonData.m_OlqManager.m_ProfRecd == null)) {
            CCommonData.m_OlqManager.m_ProfRecd = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(m_machineIdForBackup);
        }
        if (m_connectionManager == null) {
            m_connectionManager = new ConnectionManager(this);
        }

        CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
        CCommonData.m_isBackupSettingModified = true;
        resetInstanceVariables();
        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT, null);
    }

    /**
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_bkp:
                    // Without a chosen host, no button state can act, so the user is told to pick
                    // one first.
                    if (m_machineIdForBackup == null) {
                        showMessageToUser(m_resource.getString(R.string.STR_SELECT_MACHINE_TO_START_BACKUP));
                        break;
                    }
                    if (m_btnStartBackup.getText().equals(DONE)) {
                        doWhenBackupEndedAndDoneBtnTapped();
                    } else if (m_btnStartBackup.getText().equals(START_BKP)) {
                        setAndroidDeviceNameBackup();

                        // "isConPathAuto" defaults to true, so a missing preference means the
                        // automatic connect path.
                        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        boolean isLanAuto = settings.getBoolean("isConPathAuto", true);

                        // when the connection path is not automatic, let the user pick it
                        if (!isLanAuto) {
                            if (m_machineIdForBackup != null) {
                                if (m_connectionManager == null) {
                                    m_connectionManager = new ConnectionManager(BackupFiles.this);
                                }
                                resetInstanceVariables();
                                showConnectOptions(m_machineIdForBackup);
                            }
                        } else {
                            // On the automatic path, discovery starts here if the screen has no
                            // machine manager yet, for example after onResume skipped it.
                            if (m_olqMachineManager == null) {
                                m_olqMachineManager = new OlqMachineManager(BackupFiles.this);
                                getMachineList();
                            }
                            // When no profile has been chosen yet, connectForBackup runs 5000 ms
                            // later on this thread's looper, which gives the discovery just
                            // started time to report. The break skips the immediate connect below.
                            if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd == null) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectForBackup();
                                    }
                                }, 5000);
                                break;
                            }
                            connectForBackup();
                        }
                    } else if (m_btnStartBackup.getText().equals(STOP_BKP)) {
                        // Only asks the operation to stop. The screen changes later, when the
                        // resulting close and disconnect messages arrive.
                        CCommonData.m_backupOperation.cancelBackupOperation();
                    }
                    break;

                case R.id.btn_to_go_to_backup_setting:
                    // Request code 152 brings the result back to onActivityResult, where an OK
                    // result starts a refresh of the file list.
                    Intent bkpSetting = new Intent(BackupFiles.this, SettingsBackupSelectItems.class);
                    startActivityForResult(bkpSetting, 152);
                    break;

                case R.id.bkp_tv_select_host_to_backup:
                    selectHost();
                    break;

                case R.id.bkp_rl_details_photos:
                case R.id.bkp_img_view_photos_details_hide_show:
                    // A panel opens only when its media type has files to back up. Opening it
                    // blanks the collapsed count line, and closing it restores that line.
                    if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
                        RelativeLayout m_photosDetailShowHide = (RelativeLayout) findViewById(R.id.bkp_rl_details_photos_tv);
                        if (m_photosDetailsExtended) {
                            m_photosDetailsExtended = false;
                            m_photosDetailShowHide.setVisibility(View.GONE);
                            m_photosDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.bkp_tv_count_photos).setVisibility(View.VISIBLE);
                        } else {
                            m_photosDetailsExtended = true;
                            m_photosDetailShowHide.setVisibility(View.VISIBLE);
                            m_photosDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.bkp_tv_count_photos).setVisibility(View.GONE);
                        }
                        // In STOPPED and COMPLETED no more upload messages arrive to redraw the
                        // count line, so collapsing a panel refreshes it here. Without this the
                        // line would stay blank after setCheckMark had cleared it.
                        if (m_backupState == BKP_CURRENT_STATE.STOPPED || m_backupState == BKP_CURRENT_STATE.COMPLETED) {
                            refreshBackupStatsUI();
                        }
                    }
                    break;
                case R.id.bkp_rl_details_videos:
                case R.id.bkp_img_view_videos_details_hide_show:
                    if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
                        RelativeLayout m_videosShowHide = (RelativeLayout) findViewById(R.id.bkp_rl_details_videos_tv);
                        if (m_videosDetailsExtended) {
                            m_videosDetailsExtended = false;
                            m_videosShowHide.setVisibility(View.GONE);
                            m_videosDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.bkp_tv_count_videos).setVisibility(View.VISIBLE);
                        } else {
                            m_videosDetailsExtended = true;
                            m_videosShowHide.setVisibility(View.VISIBLE);
                            m_videosDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.bkp_tv_count_videos).setVisibility(View.GONE);
                        }
                        if (m_backupState == BKP_CURRENT_STATE.STOPPED || m_backupState == BKP_CURRENT_STATE.COMPLETED) {
                            refreshBackupStatsUI();
                        }
                    }
                    break;
                case R.id.bkp_rl_details_audio:
                case R.id.bkp_img_view_audio_details_hide_show:
                    if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
                        RelativeLayout m_audioDetailShowHide = (RelativeLayout) findViewById(R.id.bkp_rl_details_audio_tv);
                        if (m_audioDetailsExtended) {
                            m_audioDetailsExtended = false;
                            m_audioDetailShowHide.setVisibility(View.GONE);
                            m_audioDetailsView.setImageResource(R.drawable.bkp_expand);
                            findViewById(R.id.bkp_tv_count_audio).setVisibility(View.VISIBLE);
                        } else {
                            m_audioDetailsExtended = true;
                            m_audioDetailShowHide.setVisibility(View.VISIBLE);
                            m_audioDetailsView.setImageResource(R.drawable.bkp_shrink);
                            findViewById(R.id.bkp_tv_count_audio).setVisibility(View.GONE);
                        }
                        if (m_backupState == BKP_CURRENT_STATE.STOPPED || m_backupState == BKP_CURRENT_STATE.COMPLETED) {
                            refreshBackupStatsUI();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Central message handler. The connection manager sees every message first and may consume it.
     * Anything left is looked up by msg.arg1, and the switch updates the screen, reports to the
     * backup operation, or starts a disconnect.
     */
    @Override
    public void handleMessage(Message msg) {
        boolean skip = false;
        if (m_connectionManager != null) {
            skip = m_connectionManager.handleMessage(msg);
        }
        if (skip)
            return;
        // The status value travels in msg.arg2, and msg.arg1 selects the message kind. The local
        // name arg1 holds the status, and it is what the disk-space and status branches read.
        int arg1 = msg.arg2;
        CUIClientInterface.MessageList info = CUIClientInterface.MessageList.lookup(msg.arg1);
        Log.d("CM", "BackupFiles:- handleMessage info: = " + info);
        String latitude, longitude, city_country, isLanOrOns;
        switch (info) {

            case AA_MESSAGE_STATUS_OLQ_CONNECTED:
                android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                // Labels the link for the connection log: -1 gives null, 1 gives "ONS", and any
                // other value gives "LAN".
                if (getConnectionType() == -1) {
                    isLanOrOns = null;
                } else if (getConnectionType() == 1) {
                    isLanOrOns = "ONS";
                } else {
                    isLanOrOns = "LAN";
                }
                longitude = settings.getString("longitude", "");
                latitude = settings.getString("latitude", "");
                String city = settings.getString("city", "");
                String country = settings.getString("country", "");
                String state = settings.getString("state", "");
                int accuracy = settings.getInt("accuracy", -1);
                String uuid = settings.getString("unique_device_id", null);
                // Region text is "state_country", for example "S" and "C" give "S_C". It stays
                // empty unless both are saved.
                if (!state.equals("") && !country.equals("")) {
                    city_country = state + "_" + country;
                } else {
                    city_country = "";
                }

                // The variable named latitude is reused to carry "longitude,latitude,accuracy".
                // For example, a saved longitude of "77.5", latitude of "12.9" and accuracy of 20
                // give "77.5,12.9,20". It is empty when any part is missing or accuracy is still
                // -1.
                if (!longitude.equals("") && !latitude.equals("") && accuracy != -1) {
                    latitude = longitude + "," + latitude + "," + accuracy;
                } else {
                    latitude = "";
                }

                ConnectDisconnectLogAPI connectLog = new ConnectDisconnectLogAPI(this);
                connectLog.connectionLogUsingVolley(isLanOrOns, city, city_country, latitude, uuid, Integer.toString(2), "YouLinQ EZ");

                if (CCommonData.m_reconnect) {
                    CCommonData.m_reconnect = false;
                }
                // After a successful connect, the host label shows the name of the profile that
                // was actually connected.
                m_selectHostToConnect.setText(getMachineName());
                break;

            case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
                // The first file packet moves the screen into RUNNING before goForBackup, so
                // goForBackup and the later UI updates see the running state. A later one (the
                // host may announce its file manager again, even after the run has ended and the
                // link is going down) starts no second run.
                if (m_backupState != BKP_CURRENT_STATE.IDLE)
                    break;
                keepScreenOn();
                disableButtonsWhileBackupRunning();
                m_backupState = BKP_CURRENT_STATE.RUNNING;
                goForBackup(false, false);

                //fetching the details of Computer which is connected to Android device
                SharedPreferences.Editor editor = getSharedPreferences("Setting", MODE_PRIVATE).edit();
                String hostOSVersion = "Windows " + CCommonData.m_versionOS + " " + CCommonData.m_OSArchType + " bit";
                String YouLinQVersionBuild = "V " + CCommonData.m_hostSoftwareVersionNo + " Build " + CCommonData.m_hostSoftwareBuildNo;
                editor.putString("hostOSVersion", hostOSVersion);
                editor.putString("YouLinQVersionBuildStr", YouLinQVersionBuild);
                editor.apply();
                break;

            case AA_MESSAGE_FOLDER_LISTING:
                // Hands the folder listing from the host to the backup operation, which does the
                // rest of the work.
                CCommonData.m_backupOperation.backupGetFolderListingUI((CFileFolderEnvelop) msg.obj);
                break;

            case AA_MESSAGE_FLQ_STATUS_MESSAGE:
                // Forwards the status value and its text to the backup operation.
                CCommonData.m_backupOperation.ProcessStatusBackup(arg1, (String) msg.obj);
                break;
            case AA_MESSAGE_STATUS_BKP_DISK_SPACE_MSG:
                // Codes 0 and 2 share the error dialog, which picks its message and its reply from
                // the code. Code 1 asks the user whether to go on. Any other code is ignored.
                if (arg1 == 0) {  /*Insufficient Disk Space: Abort the backup */
                    showBackupErrorMessage(arg1);
                } else if (arg1 == 1) {   /*Low disk space: Continue Backup or Abort Backup*/
                    showBackupLowMemoryMessage();
                } else if (arg1 == 2) { /* Disk space ran out during backup: Abort the backup */
                    showBackupErrorMessage(arg1);
                }

                break;

            case AA_MESSAGE_CLOSE_BACKUP_OPN:
                closeProgressBar();

                // Clears the refresh guard set by refreshBackupFilesList so a later refresh can
                // run, and shows the refreshed counts.
                if (m_skipRefresh) { //when we request refresh
                    m_skipRefresh = false;
                    refreshBackupStatsUI();
                }

                // Once the operation is closed, a link that is still up is dropped. The disconnect
                // message that follows is what draws the summary.
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                    runOnUiThread(updateProgress(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
                    CCommonData.m_client.disconnect(true);
                    ConnectDisconnectLogAPI connectDisconnectLog = new ConnectDisconnectLogAPI(this);
                    connectDisconnectLog.disconnectionLogUsingVolley();
                }
                break;

            case AA_MESSAGE_STATUS_CONNECTION_ERROR:
                // A connection error ends the run like a disconnect. It also turns autoconnect off
                // in "Setting" and shows the error text that CCommonData builds from the error
                // number.
                doWhenBackupEndedIntermediateState();
                android.content.SharedPreferences settingData = getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor settingEditor = settingData.edit();
                settingEditor.putBoolean("autoConnectFlag", false);
                settingEditor.apply();

                LoggingThread.getLogger()
                        .LogError("AUTOCONNECT LOGIC : RemoteDisplayActivity:ConnectionErrorInfo()",
                                " Errorno (from Constants): " + msg.arg2 + ". For all errors setting flag autoConnectFlag = false and raData = \"\"");
                errorMsg(CCommonData.connectionErrorInfo(this, msg.arg2));

                break;

            case AA_MESSAGE_STATUS_DISCON_BY_USER:
                doWhenBackupEndedIntermediateState();
                // Finishes only when the user confirmed the abort, so a disconnect started any
                // other way leaves the summary on screen.
                if (m_exitBackup) {
                    finish();
                }
                break;

            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
                doWhenBackupEndedIntermediateState();
                break;

            case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
                // When the keep-alive check fails while still marked connected, the operation is
                // told with status 45 and the link is dropped with disconnect(false). The summary
                // then comes with the later disconnect message. If the link is already down, the
                // summary is drawn right away.
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {

                    LoggingThread.getLogger().LogInfo("BackupFiles.handleMessage", "AA_MESSAGE_STATUS_CONNECT_EXCEPTION_USING_KEEP_ALIVE_PCKT");
                    runOnUiThread(updateProgress(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));

                    CCommonData.m_backupOperation.ProcessStatusBackup(45, "");
                    CCommonData.m_client.disconnect(false);
                    ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(BackupFiles.this);
                    disconnectLogAPI.disconnectionLogUsingVolley();
                } else {
                    LoggingThread.getLogger().LogInfo("BackupFiles.handleMessage", "AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT: DISCONNECTED CASE");
                    doWhenBackupEndedIntermediateState();
                }
                break;

            case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
                // msg.obj carries the user name the host asks about. Without it no dialog is
                // shown.
                if (msg.obj == null)
                    break;

                final EditText input = new EditText(BackupFiles.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // This call replaces the type set on the line above, adding the no-suggestions
                // flag. The password transformation then masks the typed text.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupFiles.this);
                final String currentUser = msg.obj.toString();
                builder.setTitle(currentUser);
                builder.setMessage(R.string.STR_ENTER_NEW_PASSWORD);
                builder.setCancelable(true);
                AlertDialog.Builder b = builder.setView(input);

                // OK stores the name and the trimmed password on the current profile and starts
                // the host file manager with them. Leading and trailing spaces in a password are
                // therefore never sent.
                b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final String password = input.getText().toString().trim();
                        CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
                        CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
                        CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel drops the link, showing the disconnecting progress, when still
                    // connected.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                            runOnUiThread(updateProgress(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
                            CCommonData.m_client.disconnect(true);
                            ConnectDisconnectLogAPI connectDisconnectLog = new ConnectDisconnectLogAPI(BackupFiles.this);
                            connectDisconnectLog.disconnectionLogUsingVolley();
                        }
                    }
                });

                // The dialog is created here so the key listener below can dismiss it.
                final AlertDialog dlg = b.create();
                dlg.setCanceledOnTouchOutside(false);
                input.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        {
                            // Enter on key-down behaves like OK. Back on key-up, when not
                            // cancelled, behaves like Cancel. Both return true so the key counts
                            // as handled and is not passed on.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                // If the event is a key-down event on the "enter" button
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                    dlg.dismiss();
                                    final String password = input.getText().toString().trim();
                                    CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
                                    CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
                                    CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);

                                    return true;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                    && !event.isCanceled()) {

                                dlg.dismiss();
                                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                                    runOnUiThread(updateProgress(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
                                    CCommonData.m_client.disconnect(true);
                                    ConnectDisconnectLogAPI connectDisconnectLog = new ConnectDisconnectLogAPI(BackupFiles.this);
                                    connectDisconnectLog.disconnectionLogUsingVolley();
                                }
                                return true;
                            }
                            return false;
                        }
                    }
                });

                dlg.show();
                break;

            case AA_MESSAGE_FILE_ENUMERATION_MESSAGE:
                // Enumeration has ended, so the scan totals are snapshotted again before any file
                // of the run is sent. Then the start time is shown as "h:mm a", for example "3:07
                // PM", and the duration clock starts from zero.
                closeProgressBar();
                takeScanTotals();
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                String s = sdf.format(new Date());
                ((TextView) findViewById(R.id.bkp_start_time_value)).setText(s);

                Chronometer chronometer = ((Chronometer) findViewById(R.id.bkp_duration_value));
                chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Each tick shows the time since the base set below, formatted by
                        // CCommonData, instead of the clock's default text.
                        long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                        chronometer.setText(CCommonData.getDurationForChronometer(elapsed));
                    }
                });

                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();

                // Only the part before the first "$" is kept as the session start time.
                mBackupStartTime = (msg.obj.toString().split("[$]"))[0];
                break;

            case AA_MESSAGE_STATUS_CURRENT_BKP_FILES_DETAILS:
                currentBackupDetails(msg.obj.toString());
                break;

            case AA_MESSAGE_BACKUP_STATUS_FILE_UPLOADED:
                // One file has been uploaded. The payload's second "$" field is the byte count
                // added to the run totals.
                calculateAndSetUI(msg.obj.toString());
                break;

            case AA_MESSAGE_STATUS_CURRENT_BKP_FILES_SKIP_DETAILS:
                // Files the host already holds are counted as done, so the counts and the progress
                // bar still move for them.
                closeProgressBar();
                skipFileWhichAreAlreadyBackedUp(msg.obj.toString());
                break;

            case AA_MESSAGE_STATUS_BKP_FILES_FAILED_DETAILS:
                failedFileDetails(msg.obj.toString());
                break;

            case AA_MESSAGE_STATUS_BACKUP_STATS_REFRESH:
                refreshBackupStatsUI();
                break;

            case AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR:
                // Progress text is shown through runOnUiThread, which creates the dialog the first
                // time.
                runOnUiThread(updateProgress(msg.obj.toString()));
                break;
            case AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR:
                closeProgressBar();
                break;
            default:
                break;

        }  // end of switch statement


    }


    /**
     * Reads the connection type stored on the current profile. The connect branch of handleMessage
     * turns -1, 1 and other values into the log label.
     */
    public int getConnectionType() {
        return CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType;
    }

    /**
     * One-button dialog for the two disk-space codes that end a run. Only codes 0 and 2 reach it
     * from handleMessage. OK sends status 47 back to the backup operation with the same code as
     * text, then closes the dialog.
     */
    private void showBackupErrorMessage(final int status) {

        final Dialog dlg = new Dialog(BackupFiles.this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        btnPositive.setText("OK");
        btnNegative.setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);

        tvTitle.setVisibility(View.GONE);
        // For a code other than 0 or 2, the message keeps the layout's default text, and OK only
        // closes the dialog.
        if (status == 0) {  /*Insufficient Disk Space: Abort the backup */
            tvMsg.setText("Cannot start backup as Host is out of free space.");
        } else if (status == 2) { /* Disk space ran out during backup: Abort the backup */
            tvMsg.setText("Backup has ended due to low disk space on Host.");
        }

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 0) {
                    CCommonData.m_backupOperation.ProcessStatusBackup(47, "0");
                } else if (status == 2) {
                    CCommonData.m_backupOperation.ProcessStatusBackup(47, "2");
                }
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Asks whether to go on when the host is low on space. Yes remembers "userChoice" in "Setting"
     * and replies 47 with "1". No replies 47 with "0", the same reply the insufficient-space
     * dialog sends.
     */
    private void showBackupLowMemoryMessage() {
        final Dialog dlg = new Dialog(BackupFiles.this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btnYes = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btnNo = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        btnYes.setText("Yes");
        btnNo.setText("No");
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);

        tvTitle.setVisibility(View.GONE);
        tvMsg.setText("Host is low on free space. Do you wish to continue with backup?");

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("userChoice", true);
                editor.apply();
                CCommonData.m_backupOperation.ProcessStatusBackup(47, "1");
                dlg.dismiss();
            }
        });


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CCommonData.m_backupOperation.ProcessStatusBackup(47, "0");
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Called when the first file packet starts the backup. The options menu is rebuilt for the
     * running state and the host picker stays disabled until the run is over.
     */
    private void disableButtonsWhileBackupRunning() {
        invalidateOptionsMenu();

        // Only the host label is disabled here. goForBackup hides and disables the settings button
        // and turns the start button into STOP BACKUP.
        m_selectHostToConnect.setEnabled(false);
    }

    /**
     * Counterpart of disableButtonsWhileBackupRunning, called when the screen returns to IDLE.
     */
    private void enableButtonsWhenBackupDone() {
        invalidateOptionsMenu();

        m_selectHostToConnect.setEnabled(true);
    }

    /**
     * Runs when DONE is tapped after a run. It puts every view back into the idle layout, returns
     * the state to IDLE, clears the run fields and the operation's backup type, shuts down the
     * logger, and then closes the activity. A new run therefore starts from a fresh screen.
     */
    private void doWhenBackupEndedAndDoneBtnTapped() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        m_rl_buttons.setBackgroundColor(Color.parseColor("#CCFFFF"));
        m_btnToSettings.setVisibility(View.VISIBLE);
        m_backup_host_PC_section.setVisibility(View.VISIBLE);
        m_backup_in_progress.setVisibility(View.GONE);

        m_btnStartBackup.setVisibility(View.VISIBLE);
        m_btnToSettings.setEnabled(true);

        m_backupState = BKP_CURRENT_STATE.IDLE;
        enableButtonsWhenBackupDone();

        resetOldBackupFields();
        findViewById(R.id.view_bw_set_and_st_bkp).setVisibility(View.VISIBLE);
        m_btnStartBackup.setVisibility(View.VISIBLE);
        m_btnStartBackup.setText(START_BKP);
        m_btnStartBackup.setBackgroundColor(getResources().getColor(R.color.navy_blue));
        // The logger is shut down before finish(), so nothing from this screen logs after this
        // point.
        LoggingThread.getLogger().shutDown();

        finish();
    }

    /**
     * Turns the progress area into a summary whenever the link ends, whether by error, by the
     * user, by the system or by a failed keep-alive. It also decides between STOPPED and COMPLETED
     * and turns the start button into a full-width DONE.
     */
    private void doWhenBackupEndedIntermediateState() {
        Chronometer chronometer = ((Chronometer) findViewById(R.id.bkp_duration_value));
        chronometer.stop();

        // Files shown as backed up exclude failures. For example, 12 files reported and 2 failed
        // show "10" with the matching size.
        int totalFilesBackedUp = m_totalCountBackedUp - m_failedFileCount;
        long totalSizeBackedUp = m_totalDataBackedUp - m_failedFileSize;

        findViewById(R.id.bkp_tv_current_file_Progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.bkp_tv_current_file)).setText("Total items backed up");
        ((TextView) findViewById(R.id.bkp_tv_current_file_details)).setText(totalFilesBackedUp + " (" + CCommonData.formattedSizeString(totalSizeBackedUp) + ")");
        if (m_failedFileCount > 0) {
            ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file)).setText("Total items failed to backup");
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setText(m_failedFileCount + " (" + CCommonData.formattedSizeString(m_failedFileSize) + ")");
        } else {
            ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.GONE);
        }

        m_backup_host_PC_section.setVisibility(View.GONE);
        // As in goForBackup, only the separator under the lowest visible media type is hidden:
        // audio if it has files, otherwise video, otherwise photos.
        if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
            findViewById(R.id.bkp_sep_audio).setVisibility(View.GONE);
        } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
            findViewById(R.id.bkp_sep_videos).setVisibility(View.GONE);
        } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
            findViewById(R.id.bkp_sep_photos).setVisibility(View.GONE);
        }

        m_btnToSettings.setEnabled(false);

        // COMPLETED only when the shared count of files left is zero. Any file still pending,
        // including one that failed, makes the run STOPPED with the red bar.
        if (CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup == 0) {
            m_backupState = BKP_CURRENT_STATE.COMPLETED;
            setTitle(STR_BKP_COMPLETE);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.olq_green)));
        } else {
            m_backupState = BKP_CURRENT_STATE.STOPPED;
            setTitle(STR_BKP_STOPPED);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.olq_dark_red)));
        }

        ((View) findViewById(R.id.view_bw_set_and_st_bkp)).setVisibility(View.GONE);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) m_btnStartBackup.getLayoutParams();
        btnParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        m_btnStartBackup.setLayoutParams(btnParams);
        m_btnStartBackup.setText(DONE);
        m_btnStartBackup.setBackgroundColor(getResources().getColor(R.color.heading_gray));

        // The state was set above, so this redraw takes the STOPPED or COMPLETED branch and shows
        // the final check marks. The session is saved only after that.
        refreshBackupStatsUI();
        saveThisBackupSessionInfoReq();
        closeProgressBar();

        CCommonData.m_loggedonPathRaw = null;
    }


    /**
     * Shows an error with a single OK. If the link is still up, OK only starts a disconnect and
     * the screen stays open for the summary. If it is down, OK closes the screen with
     * RESULT_CANCELED.
     */
    private void errorMsg(String message) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        btnPositive.setText("OK");
        btnNegative.setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);
        tvTitle.setVisibility(View.GONE);
        tvMsg.setText(message);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(true);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                dlg.dismiss();
            }
        });
        dlg.show();
    }


    /**
     * Chooses how to connect when the path is not automatic. A LAN profile is preferred, an ONS
     * profile is the fallback, and when neither is known nothing happens. Both paths open
     * RemoteMachineInfo, whose result is handled under REQUEST_CODE_REMOTE_MACHINE_INFO.
     */
    private void showConnectOptions(String machineId) {
        if (m_olqMachineManager != null) {
            boolean ons = false;
            ProfileRecord pr = m_olqMachineManager.getPrByMachineIdLan(machineId);
            if (pr == null) {
                pr = m_olqMachineManager.getPrByMachineIdOns(machineId);
                if (pr == null) {
                    return;
                }
                ons = true;
            }
            CCommonData.m_OlqManager.m_ProfRecd = pr;
            if (ons == true) {
                ShowConnectOptionONSNew();
            } else {
                if (CCommonData.m_OlqManager == null || CCommonData.m_OlqManager.m_ProfRecd == null)
                    return;
                ShowConnectOptionLanNew(pr.m_MachineId);
            }
        }

    }

    /**
     * Prepares the ONS connection choice. It flattens m_IpList, splitting on commas and colons,
     * then regroups the tokens three at a time, joined by ":". For example, "h1:p1:s1,h2:p2:s2"
     * becomes the tokens h1,p1,s1,h2,p2,s2 and then "h1:p1:s1:h2:p2:s2". With fewer than three
     * tokens, pairs are joined instead.
     */
    private void ShowConnectOptionONSNew() {
        String[] st = null;
        if (m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0 && CCommonData.m_OlqManager != null
                && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null) {
            st = CCommonData.m_OlqManager.m_ProfRecd.m_IpList.split("[\\,\\:]");
        }

        String ipGroup = null;
        if (m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0 && CCommonData.m_OlqManager != null
                && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null) {
            if (st != null) {
                for (int i = 0; i < st.length; i = i + 3) {
                    if (st.length >= 3) {
                        if ((ipGroup != null)) {
                            ipGroup = ipGroup + ":" + st[i] + ":" + st[i + 1] + ":" + st[i + 2];
                        } else {
                            ipGroup = st[i] + ":" + st[i + 1] + ":" + st[i + 2];

                        }
                    } else {
                        if ((ipGroup != null)) {
                            ipGroup = ipGroup + ":" + st[i] + ":" + st[i + 1];
                        } else {
                            ipGroup = st[i] + ":" + st[i + 1];
                        }
                    }
                }
            }

            boolean isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
            boolean isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
            boolean isUPNPAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;

            // Host and port are filled in only when they are not set yet. The first "host:port" or
            // "host:port:scope" group supplies them, and the scope is not used.
            if (CCommonData.m_OlqManager.m_ProfRecd.m_HostName == null || CCommonData.m_OlqManager.m_ProfRecd.m_HostPort == -1) {
                if (ipGroup != null) {
                    String hostName = null;
                    String hostPort;
                    String[] allIps = ipGroup.split("[:]");
                    if (allIps.length == 2) {
                        hostName = allIps[0];
                        hostPort = allIps[1];
                    } else if (allIps.length >= 3) {
                        hostName = allIps[0];
                        hostPort = allIps[1];
                        String scopeId = allIps[2];
                    } else {
                        hostPort = null;
                    }
                    CCommonData.m_OlqManager.m_ProfRecd.m_HostName = hostName;
                    CCommonData.m_OlqManager.m_ProfRecd.m_HostPort = Integer.parseInt(hostPort);
                }
            }

            // Saves the host details and the availability of LAN, ONS and UPnP to "Setting" before
            // RemoteMachineInfo opens. isOtherComputer is false on this path and true on the LAN
            // path.
            android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("hostPcName", getMachineName());
            editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
            editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
            editor.putString("ipGroup", ipGroup);
            editor.putBoolean("isOtherComputer", false);
            editor.putBoolean("isLanAvailable", isLanAvailable);
            editor.putBoolean("isONSAvailable", isONSAvailable);
            editor.putBoolean("isUPNPAvailable", isUPNPAvailable);
            editor.apply();

            Intent intent = new Intent(BackupFiles.this, RemoteMachineInfo.class);
            startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
        }

    }


    /**
     * Prepares the LAN connection choice. ipGroup is simply "host:port" from the profile, for
     * example "h:5000". The machine id is saved as lanMachineId, which result code 6 later uses to
     * delete the machine.
     */
    private void ShowConnectOptionLanNew(final String lanMachineId) {

        boolean isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
        boolean isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
        boolean isUPNPAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;

        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("hostPcName", getMachineName());
        editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
        editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
        editor.putString("ipGroup", CCommonData.m_OlqManager.m_ProfRecd.m_HostName + ":" + CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
        editor.putBoolean("isOtherComputer", true);
        editor.putString("lanMachineId", lanMachineId);
        editor.putBoolean("isLanAvailable", isLanAvailable);
        editor.putBoolean("isONSAvailable", isONSAvailable);
        editor.putBoolean("isUPNPAvailable", isUPNPAvailable);
        editor.apply();

        Intent intent = new Intent(BackupFiles.this, RemoteMachineInfo.class);
        startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
    }

    /**
     * Deletes the machine from the database. Only when that succeeds does it clear the saved
     * selection for the current feature: "kbmData" for keyboard and mouse, or "fmData" for the
     * file manager. Any other feature clears no key.
     */
    private void deleteMachine(String machineId) {
        if (CCommonData.m_DBMgr.deleteMachine(machineId)) {
            SharedPreferences.Editor editor = getSharedPreferences("Setting", MODE_PRIVATE).edit();
            if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE) {
                editor.putString("kbmData", "");
            } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM) {
                editor.putString("fmData", "");
            }
            editor.apply();
        }
    }

    /**
     * Ignores fixes while there is no link, and after the first lookup has started for this
     * connection.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Location is sent only while connected, with no lookup running, and only until one
        // geocode has succeeded.
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
            if (!m_locSentOnce) {
                try {
                    m_accuracy = (int) location.getAccuracy();
                    // The flag is set before the task starts, so fixes arriving during the lookup
                    // are dropped. The catch clears it if the task could not be started.
                    m_locSentOnce = true;
                    new GetLocation().execute(location.getLatitude(), location.getLongitude());
                } catch (Exception ignore) {
                    m_locSentOnce = false;
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Geocodes one fix off the main thread and sends the result to the host. It passes null on an
     * I/O error and a list, possibly empty, otherwise, and onPostExecute handles all three
     * outcomes.
     */
    private class GetLocation extends AsyncTask<Double, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(Double... params) {
            try {
                m_latitude = params[0];
                m_longitude = params[1];
                Geocoder geoCoder = new Geocoder(
                        BackupFiles.this, Locale.getDefault());

                // Asks for at most one address for the coordinates.
                List<Address> address = geoCoder.getFromLocation(m_latitude, m_longitude, 1);

                return address;
            } catch (IOException e) {
                m_locSentOnce = false;
            }
            return null;
        }

        /**
         * With an address, saves it with the coordinates and accuracy to "Setting" and sends it
         * with mode 1, leaving the flag set. With null or an empty list, clears the flag so a
         * later fix tries again, and sends the last saved address with mode 2, using the saved
         * coordinates when present and the fresh ones otherwise.
         */
        @Override
        protected void onPostExecute(List<Address> address) {
            JSONObject jsonObject = new JSONObject();
            if (address == null) {
                m_locSentOnce = false;
                android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String latitude = settings.getString("latitude", null);
                String longitude = settings.getString("longitude", null);
                String city = settings.getString("city", null);
                String country = settings.getString("country", null);
                String state = settings.getString("state", null);
                int accuracy = settings.getInt("accuracy", -1);
                String country_code = settings.getString("country_code", null);
                String postal_code = settings.getString("postal_code", null);
                String premises = settings.getString("premises", null);
                String sub_locality = settings.getString("sub_locality", null);
                String sub_admin_area = settings.getString("sub_admin_area", null);
                String feature_name = settings.getString("feature_name", null);
                String throughFare = settings.getString("throughFare", null);
                String sub_throughFare = settings.getString("sub_throughFare", null);

                try {
                    // JSONObject.put with a null value stores no key, so saved fields that were
                    // never written are simply left out of the packet.
                    jsonObject.put("country", country);
                    jsonObject.put("country_code", country_code);
                    jsonObject.put("state", state);
                    jsonObject.put("city", city);
                    jsonObject.put("postal_code", postal_code);
                    jsonObject.put("sub_locality", sub_locality);
                    jsonObject.put("sub_admin_area", sub_admin_area);
                    jsonObject.put("premises", premises);
                    jsonObject.put("feature_name", feature_name);
                    jsonObject.put("throughFare", throughFare);
                    jsonObject.put("sub_throughFare", sub_throughFare);
                } catch (JSONException ignored) {

                }

                // Saved coordinates take priority over the fresh fix whenever a geocode once
                // succeeded. The saved accuracy, -1 if none was stored, goes with them either way.
                if (latitude != null) {
                    CEZCmdGenericPacket cezCmdGenericPacket = new CEZCmdGenericPacket();
                    cezCmdGenericPacket.sendLocationPacket(latitude, longitude, jsonObject.toString(), state, accuracy, 2);
                    CCommonData.sendData(cezCmdGenericPacket, true);
                } else {
                    CEZCmdGenericPacket cezCmdGenericPacket = new CEZCmdGenericPacket();
                    cezCmdGenericPacket.sendLocationPacket(String.valueOf(m_latitude), String.valueOf(m_longitude), jsonObject.toString(), state, accuracy, 2);
                    CCommonData.sendData(cezCmdGenericPacket, true);
                }
            } else if (address.size() > 0) {
                m_locSentOnce = true;
                Address addressData = address.get(0);
                String city = addressData.getLocality();
                String country = addressData.getCountryName();
                String postal_code = addressData.getPostalCode();
                String premises = addressData.getPremises();
                String country_code = addressData.getCountryCode();
                String state = addressData.getAdminArea();
                String sub_admin_area = addressData.getSubAdminArea();
                String feature_name = addressData.getFeatureName();
                String sub_locality = addressData.getSubLocality();
                String throughFare = addressData.getThoroughfare();
                String sub_throughFare = addressData.getSubThoroughfare();
                String latitude = String.valueOf(m_latitude);
                String longitude = String.valueOf(m_longitude);
                android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("latitude", latitude);
                editor.putString("longitude", longitude);
                editor.putString("city", city);
                editor.putString("country", country);
                editor.putString("state", state);
                editor.putString("country_code", country_code);
                editor.putInt("accuracy", m_accuracy);
                editor.putString("postal_code", postal_code);
                editor.putString("premises", premises);
                editor.putString("sub_locality", sub_locality);
                editor.putString("sub_admin_area", sub_admin_area);
                editor.putString("feature_name", feature_name);
                editor.putString("throughFare", throughFare);
                editor.putString("sub_throughFare", sub_throughFare);
                editor.apply();

                try {
                    jsonObject.put("country", country);
                    jsonObject.put("country_code", country_code);
                    jsonObject.put("state", state);
                    jsonObject.put("city", city);
                    jsonObject.put("postal_code", postal_code);
                    jsonObject.put("sub_locality", sub_locality);
                    jsonObject.put("sub_admin_area", sub_admin_area);
                    jsonObject.put("feature_name", feature_name);
                    jsonObject.put("throughFare", throughFare);
                    jsonObject.put("sub_throughFare", sub_throughFare);
                } catch (JSONException ignored) {
                    m_locSentOnce = true;
                }

                CEZCmdGenericPacket cezCmdGenericPacket = new CEZCmdGenericPacket();
                // On success the region text is "state,country", for example "S" and "C" give
                // "S,C", sent with the accuracy of this fix.
                cezCmdGenericPacket.sendLocationPacket(latitude, longitude, jsonObject.toString(), state + "," + country, m_accuracy, 1);
                CCommonData.sendData(cezCmdGenericPacket, true);
            } else {
                m_locSentOnce = false;
                android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String latitude = settings.getString("latitude", null);
                String longitude = settings.getString("longitude", null);
                String city = settings.getString("city", null);
                String country = settings.getString("country", null);
                String state = settings.getString("state", null);
                int accuracy = settings.getInt("accuracy", -1);
                String country_code = settings.getString("country_code", null);
                String postal_code = settings.getString("postal_code", null);
                String premises = settings.getString("premises", null);
                String sub_locality = settings.getString("sub_locality", null);
                String sub_admin_area = settings.getString("sub_admin_area", null);
                String feature_name = settings.getString("feature_name", null);
                String throughFare = settings.getString("throughFare", null);
                String sub_throughFare = settings.getString("sub_throughFare", null);

                try {
                    jsonObject.put("country", country);
                    jsonObject.put("country_code", country_code);
                    jsonObject.put("state", state);
                    jsonObject.put("city", city);
                    jsonObject.put("postal_code", postal_code);
                    jsonObject.put("sub_locality", sub_locality);
                    jsonObject.put("sub_admin_area", sub_admin_area);
                    jsonObject.put("premises", premises);
                    jsonObject.put("feature_name", feature_name);
                    jsonObject.put("throughFare", throughFare);
                    jsonObject.put("sub_throughFare", sub_throughFare);
                } catch (JSONException ignored) {

                }

                if (latitude != null) {
                    CEZCmdGenericPacket cezCmdGenericPacket = new CEZCmdGenericPacket();
                    cezCmdGenericPacket.sendLocationPacket(latitude, longitude, jsonObject.toString(), state, accuracy, 2);
                    CCommonData.sendData(cezCmdGenericPacket, true);
                } else {
                    CEZCmdGenericPacket cezCmdGenericPacket = new CEZCmdGenericPacket();
                    cezCmdGenericPacket.sendLocationPacket(String.valueOf(m_latitude), String.valueOf(m_longitude), jsonObject.toString(), state, accuracy, 2);
                    CCommonData.sendData(cezCmdGenericPacket, true);
                }
            }
        }
    }

    /**
     * On API 19 and later, reads LOCATION_MODE and reports enabled unless the mode is OFF,
     * treating a missing setting as disabled. Older versions count the screen enabled when the
     * allowed-providers list is non-empty.
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Clears the run counters, the panel-open flags and every progress and summary text. It also
     * resets the operation's backup type, so the next layout starts with no type marked as
     * running.
     */
    private void resetOldBackupFields() {
        m_totalCountBackedUp = 0;
        m_totalDataBackedUp = 0;
        m_failedFileCount = 0;
        m_failedFileSize = 0;
        mBackupStartTime = null;

        m_photosDetailsExtended = false;
        m_videosDetailsExtended = false;
        m_audioDetailsExtended = false;
        m_picDetailsView.setText("");
        m_vidDetailsView.setText("");
        m_audDetailsView.setText("");

        ((TextView) findViewById(R.id.bkp_start_time_value)).setText("");
        ((TextView) findViewById(R.id.bkp_duration_value)).setText("");
        ((ProgressBar) findViewById(R.id.bkp_progress_bar)).setProgress(0);
        ((TextView) findViewById(R.id.bkp_tv_total_file_progress_value)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_total_files_count)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_current_file_Progress)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_current_file)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_current_file_details)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_failed_file)).setText("");
        ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setText("");
        CCommonData.m_backupOperation.resetBackupType();
    }

    /**
     * Clears the per-run state before each connection. Clearing m_locSentOnce lets the new
     * connection send a location again, and the file manager's cancel parameters are reset.
     */
    private void resetInstanceVariables() {
        CCommonData.m_backupOperation.resetBackupType();
        m_locSentOnce = false;
        m_totalCountBackedUp = 0;
        m_totalDataBackedUp = 0;
        m_failedFileCount = 0;
        m_failedFileSize = 0;
        mBackupStartTime = null;
        m_accuracy = 0;

        CCommonData.m_currentLogFilePathBkp = null;
        ((CFileManager) CCommonData.m_FileManager).resetParamforCancelOpn();
    }

    /**
     * Creates the device id only once. The random UUID loses its four hyphens, leaving 32 hex
     * characters, and is stored under "uuid". Later runs keep the stored value.
     */
    private void generateAndSaveUUID() {
        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);

        String uuid = settings.getString("uuid", null);

        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replace("-", "");
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
    }

    /**
     * Marks a refresh as pending and asks the operation to rescan without sending files.
     * m_skipRefresh stays true until the close-operation message clears it. Any exception while
     * starting is only printed.
     */
    private void refreshBackupFilesList(boolean useAlwaysTrue) {
        try {

            m_skipRefresh = true;
            goForBackup(true, useAlwaysTrue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the host list flagged as coming from backup. The choice comes back through
     * onActivityResult under REQUEST_CODE_REMOTE_MACHINE.
     */
    private void selectHost() {
        Intent i = new Intent(BackupFiles.this, MachineListRecyclerView.class);
        i.putExtra("BACKUP_UI", true);
        startActivityForResult(i, Status.REQUEST_CODE_REMOTE_MACHINE);
    }

    /**
     * Starts or resumes the operation. With onlyRefresh, both branches close the progress dialog,
     * reset the cancel state and start a refresh pass. Otherwise, the screen switches to the
     * running layout, and the operation is started only when it reports a new thread state. When
     * it does not, only m_onlyRefresh is cleared and the layout still switches.
     */
    private void goForBackup(boolean onlyRefresh, boolean repeatForever) {
        boolean shouldStart = CCommonData.m_backupOperation.isNewThreadState();
        if (onlyRefresh) {
            if (shouldStart) {
                closeProgressBar();
                CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
                CCommonData.m_backupOperation.startOperation(onlyRefresh, repeatForever);

            } else {
                closeProgressBar();
                CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
                CCommonData.m_backupOperation.startOperation(onlyRefresh, repeatForever);
            }
        } else {
            if (shouldStart) {
                m_btnStartBackup.setText(STOP_BKP);
                m_btnStartBackup.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
                setTitle(STR_BKP_PROGRESS);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navy_blue)));
                CCommonData.m_backupOperation.startOperation(onlyRefresh, repeatForever);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                m_rl_buttons.setBackgroundColor(getResources().getColor(R.color.olq_very_light_grey));
                m_btnToSettings.setVisibility(View.GONE);
                m_backup_host_PC_section.setVisibility(View.GONE);
                // Only the separator under the lowest visible media type is hidden, which leaves
                // no line below the last panel.
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.GONE);
                } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.GONE);
                } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.GONE);
                }
                m_backup_in_progress.setVisibility(View.VISIBLE);
                m_btnToSettings.setEnabled(false);
                closeProgressBar();


            } else {
                CCommonData.m_backupOperation.m_onlyRefresh = false;
                closeProgressBar();
                m_btnStartBackup.setText(STOP_BKP);
                m_btnStartBackup.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
                setTitle(STR_BKP_PROGRESS);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navy_blue)));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }

                m_rl_buttons.setBackgroundColor(getResources().getColor(R.color.olq_very_light_grey));
                m_btnToSettings.setVisibility(View.GONE);
                m_backup_host_PC_section.setVisibility(View.GONE);
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.GONE);
                } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.GONE);
                } else if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.GONE);
                }
                m_backup_in_progress.setVisibility(View.VISIBLE);
                m_btnToSettings.setEnabled(false);
            }
        }
    }

    /**
     * Re-registers this activity as the current UI on every return, then handles the result of
     * each child screen by its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CCommonData.m_currentUI = this;

        switch (requestCode) {
            case Status.REQUEST_CODE_REMOTE_MACHINE:
            case Status.REQUEST_CODE_SETTINGS:
                // Only results that are not OK matter here. GO_TO_ROOT is passed up and closes
                // this screen. ONLY_SELECT_HOST reads the newly saved host and may start one
                // refresh, guarded by m_skipRefresh.
                if (resultCode != RESULT_OK) {
                    if (resultCode == Status.RESULT_CODE_GO_TO_ROOT) {
                        setResult(Status.RESULT_CODE_GO_TO_ROOT);
                        finish();
                    } else if (resultCode == Status.RESULT_CODE_ONLY_SELECT_HOST) {
                        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        String bkpMachineName = settings.getString("bkpMachineName", "");
                        m_machineIdForBackup = settings.getString("bkpData", null);
                        if (!bkpMachineName.equalsIgnoreCase("")) {
                            setStatusRelatedChanges();
                            m_selectHostToConnect.setText(bkpMachineName);
                            if (CCommonData.m_isBackupSettingModified && !m_skipRefresh) {
                                CCommonData.m_isBackupSettingModified = false;
                                m_skipRefresh = true;
                                refreshBackupFilesList(true);
                            }
                        } else {
                            m_selectHostToConnect.setText(SELECT_HOST_STR);
                        }
                        // The screen is restarted with the same intent, so onCreate reads the new
                        // host and redraws everything from the saved data.
                        finish();
                        startActivity(getIntent());
                        CCommonData.m_currentUI = this;
                    }
                }
                break;

            case 152:
                // Returning OK from the backup settings screen, opened with request code 152,
                // rescans with the new selection.
                if (resultCode == RESULT_OK) {
                    refreshBackupFilesList(true);
                }
                break;
            case Status.REQUEST_CODE_WIN_USER_LIST:
                if (resultCode == Status.RESULT_CODE_GO_TO_ROOT) {
                    setResult(Status.RESULT_CODE_GO_TO_ROOT);
                    finish();
                } else {
                    // Leaving the user list without OK drops a live link, showing the
                    // disconnecting progress.
                    if (resultCode != RESULT_OK && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                        runOnUiThread(updateProgress(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
                        CCommonData.m_client.disconnect(true);
                        ConnectDisconnectLogAPI connectDisconnectLog = new ConnectDisconnectLogAPI(BackupFiles.this);
                        connectDisconnectLog.disconnectionLogUsingVolley();
                    }
                }
                break;
            // Connects as chosen in RemoteMachineInfo. m_connectionManager was created in the
            // click listener before showConnectOptions opened that screen. Result codes 0, 1 and 7
            // pick connection overrides. Code 2 uses the saved "hostIp" and "hostPort", for
            // example "h" and 5000 give "h:5000". Code 5 resets data, code 6 deletes the saved LAN
            // machine, and any other code does nothing.
            case Status.REQUEST_CODE_REMOTE_MACHINE_INFO:
                setAndroidDeviceNameBackup();
                if (m_olqMachineManager == null) {
                    m_olqMachineManager = new OlqMachineManager(BackupFiles.this);
                }
                switch (resultCode) {
                    case 0:
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ONS, null);
                        break;

                    case 1:
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ASK_IP_PORT, null);
                        break;

                    case 2:
                        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
                        String hostName = settings.getString("hostIp", null);
                        int hostPort = settings.getInt("hostPort", -1);
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT, hostName + ":" + hostPort);
                        break;

                    case 5:
                        CCommonData.confirmAndResetData(this, m_olqMachineManager);
                        break;

                    case 6:
                        SharedPreferences settingsPrivate = getSharedPreferences("Setting", MODE_PRIVATE);
                        String s = settingsPrivate.getString("lanMachineId", null);
                        if (s != null) {
                            deleteMachine(s);
                        }
                        break;

                    case 7:
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_UPNP, null);
                        break;
                }
                break;
        }
    }

    /**
     * Returns "" when there is no manager or no current profile, so labels never receive null from
     * here.
     */
    public String getMachineName() {
        String machineName = "";
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null)
            machineName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        return machineName;
    }


    /**
     * The window flag keeps the display awake while this screen is visible, from the first file
     * packet on.
     */
    private void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Stores the session start time and the raw totals under last-backup keys in "Setting". These
     * totals include files that later failed, unlike the summary on screen.
     */
    private void saveThisBackupSessionInfoReq() {
        android.content.SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastBackupTime", mBackupStartTime);
        editor.putInt("lastTotalFilesBackedUp", m_totalCountBackedUp);
        editor.putLong("lastTotalDataBackedUp", m_totalDataBackedUp);
        editor.apply();
    }

    /**
     * Handles a file the host already has. The payload is "name$dir$size$a$b". Fields a and b are
     * re-packed around the size for calculateAndSetUI, which reads the middle field as bytes. Then
     * currentBackupDetails runs with a blank progress and sent size equal to full size. For
     * example, "a.jpg$DCIM$2048$1$3" gives "1$2048$3" and "DCIM$a.jpg$ $2048$2048". A malformed
     * payload is silently ignored.
     */
    private void skipFileWhichAreAlreadyBackedUp(String fileInfo) {
        try {
            String[] str = fileInfo.split("[$]");
            String fileName = str[0];
            String dir = str[1];
            long idWiseFileSize = Long.parseLong(str[2]);
            calculateAndSetUI(Integer.parseInt(str[3]) + "$" + idWiseFileSize + "$" + Integer.parseInt(str[4]));

            currentBackupDetails(dir + "$" + fileName + "$ $" + idWiseFileSize + "$" + idWiseFileSize);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws progress for the file in flight. The payload is
     * "folder$title$percent$sentBytes$fullBytes". The overall percent is (bytes done before this
     * file plus sentBytes) divided by the scan total, times 100, truncated. For example, 3000
     * done, 1000 sent and 8000 total give 50. Parse errors are only logged.
     */
    private void currentBackupDetails(String currentBackupDetails) {
        ((TextView) findViewById(R.id.bkp_tv_final_value)).setText(CCommonData.formattedSizeString(m_longTotalSizeToBackup));

        if (currentBackupDetails != null) {
            try {
                String[] strSplit = currentBackupDetails.split("[$]");
                String folderName = strSplit[0];
                String fileTitle = strSplit[1];
                String currentFileProgress = strSplit[2];
                String currentFileProgressSizeStr = strSplit[3];
                String currentFileFullSizeStr = strSplit[4];

                long progressCurrentFileSize = Long.parseLong(currentFileProgressSizeStr);
                long fullCurrentFileSize = Long.parseLong(currentFileFullSizeStr);

                int currentFileProgressPercent = (int) (((m_totalDataBackedUp + progressCurrentFileSize) / (float) m_longTotalSizeToBackup) * 100);

                ((TextView) findViewById(R.id.bkp_tv_total_files_count)).setText(m_intTotalFilesToBackup + " ");
                ((TextView) findViewById(R.id.bkp_tv_current_file_details)).setText((m_totalCountBackedUp + 1) + " (" + CCommonData.formattedSizeString(fullCurrentFileSize) + ")");
                if (m_failedFileCount > 0) {
                    ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setText(m_failedFileCount + " (" + CCommonData.formattedSizeString(m_failedFileSize) + ")");
                } else {
                    ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.GONE);
                }
                // A blank percent marks a skipped file, so the per-file percent keeps its last
                // text.
                if (!currentFileProgress.equalsIgnoreCase(" ")) {
                    ((TextView) findViewById(R.id.bkp_tv_current_file_Progress)).setText(currentFileProgress + "%");
                }
                ((ProgressBar) findViewById(R.id.bkp_progress_bar)).setProgress(currentFileProgressPercent);

                // The overall label is left alone at zero and capped at "100%", even though the
                // bar itself gets the raw value.
                if (currentFileProgressPercent > 0) {
                    if (currentFileProgressPercent >= 100) {
                        ((TextView) findViewById(R.id.bkp_tv_total_file_progress_value)).setText("100%");
                    } else {
                        ((TextView) findViewById(R.id.bkp_tv_total_file_progress_value)).setText(currentFileProgressPercent + "%");
                    }
                }

            } catch (NumberFormatException ne) {
                LoggingThread.getLogger().LogInfo("BackupFiles.currentBackupDetails", ne.toString());
            } catch (Exception e) {
                LoggingThread.getLogger().LogInfo("BackupFiles.currentBackupDetails", e.toString());
            }
        }
    }

    /**
     * Appends one folder or app line to the HTML built so far, with "<br/>" before every line
     * except the first. Done is tempCount minus fileCount. IDLE lists only the name, the total and
     * the size. RUNNING and STOPPED add a completeColor check when everything is done, or the done
     * count in penColor when some are done. COMPLETED always marks, showing the count even at
     * zero. For example, tempCount 10 and fileCount 6 show 4.
     */
    private String getOnlyHtmlString(String name, int itemProgressCount, String totalFilesDataSentInBytes, int fileCount, int tempCount, String fileSizeStr, String finalHtmlData) {
        String completeColor = "#71801D";
        String penColor = "#CC4211";

        String itemHtml = "";
        if (!finalHtmlData.equals(""))
            itemHtml = "<br/>";
        int imageProgressCount = tempCount - fileCount;

        name = CCommonData.shortenFolderName(name);
        switch (m_backupState) {
            case IDLE:
                itemHtml += " <b>" + name + " </b>&nbsp;&nbsp;" + tempCount + " (" + fileSizeStr + ")";
                break;

            case RUNNING:
            case STOPPED:
                if (imageProgressCount > 0) {
                    if (imageProgressCount == tempCount) {
                        itemHtml += "<b>" + name + " </b>&nbsp;" + tempCount + " (" + fileSizeStr + ")&nbsp;&nbsp;<font color=\"" + completeColor + "\"><b>" + "<big>&#x2713;</big>" + "</b></font>";
                    } else {
                        itemHtml += "<b>" + name + " </b>&nbsp;" + tempCount + " (" + fileSizeStr + ")&nbsp;&nbsp;<font color=\"" + penColor + "\">" + imageProgressCount + "</font>";
                    }
                } else {
                    itemHtml += " <b>" + name + " </b>&nbsp;&nbsp;" + tempCount + " (" + fileSizeStr + ")";
                }
                break;

            case COMPLETED:
                if (imageProgressCount == tempCount) {
                    itemHtml += "<b>" + name + " </b>&nbsp;" + tempCount + " (" + fileSizeStr + ")&nbsp;&nbsp;<font color=\"" + completeColor + "\"><b>" + "<big>&#x2713;</big>" + "</b></font>";
                } else {
                    itemHtml += "<b>" + name + " </b>&nbsp;" + tempCount + " (" + fileSizeStr + ")&nbsp;&nbsp;<font color=\"" + penColor + "\">" + imageProgressCount + "</font>";
                }

                break;
        }

        return finalHtmlData + itemHtml;
    }

    /**
     * Builds the detail HTML of one media type from entries that have doBackup set and a non-zero
     * snapshot. App entries use their app name, and folders use the last path segment. It returns
     * the HTML at index 0 and a check-mark colour at index 1. The colour is completeColor only
     * when no listed entry has files left, which includes an empty list, whose HTML is "".
     */
    private ArrayList<String> getFolderAppLevelCal(ArrayList<BackupIndexType> listOfPhotos) {
        boolean isEverythingBackedUp = true;
        String htmlData = "";

        for (int i = 0; i < listOfPhotos.size(); i++) {
            if (listOfPhotos.get(i).doBackup) {
                String name;
                if (listOfPhotos.get(i).type == BackupIndexType.IndexType.APP) {
                    name = listOfPhotos.get(i).appInfo.name;
                } else {
                    name = getOnlyFolderNameUsingFullPath(listOfPhotos.get(i).folderPath);
                }

                if (listOfPhotos.get(i).tempCount > 0) {
                    String fileSizeStr = CCommonData.formattedSizeString(listOfPhotos.get(i).tempSize);
                    String fileSizeBackedUpStr = CCommonData.formattedSizeString(listOfPhotos.get(i).backedUpFolderSize);

                    htmlData = getOnlyHtmlString(name, listOfPhotos.get(i).backedUpFileCount, fileSizeBackedUpStr, listOfPhotos.get(i).fileCount, listOfPhotos.get(i).tempCount, fileSizeStr/*size of all files to be backed up*/, htmlData);

                    if (listOfPhotos.get(i).fileCount > 0)
                        isEverythingBackedUp = false;
                }
            }
        }

        String color = (isEverythingBackedUp) ? "<font color=\"#71801D\"><b><big>&#x2713;</big></b></font>" : "<font color=\"#CC4211\"><b><big>&#x2713;</big></b></font>";
        ArrayList<String> finalData = new ArrayList<>();
        finalData.add(0, htmlData);
        finalData.add(1, color);
        return finalData;
    }

    /**
     * Redraws counts and details after each upload, or with null at start-up. In IDLE it lays out
     * the panels. In RUNNING it redraws the touched types and then adds one file and the payload's
     * bytes to the run totals. STOPPED and COMPLETED only redraw. Only RUNNING moves the counters.
     */
    private void calculateAndSetUI(String currentDetail) {
        long currentProgress = 0;
        if (currentDetail != null) {
            // The second "$" field is the byte count of the file just uploaded, for example
            // "1$2048$3" gives 2048.
            currentProgress = Long.parseLong(currentDetail.split("[$]")[1]);
        }

        String totalPicToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage);
        String totalVidToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo);
        String totalAudToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio);
        String overAllCount = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup);

        String strTotalPicToBackup = totalPicToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupImage) + ")";
        String strTotalVidToBackup = totalVidToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupVideo) + ")";
        String strTotalAudToBackup = totalAudToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupAudio) + ")";

        String strTotalFilesToBackup = overAllCount + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileTotalSizeToBackup) + ")";

        // FOR IMAGE------------
        ArrayList<String> photosHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexImage);
        m_strImageDetails = photosHtmlAndColor.get(0);
        String colorImage = photosHtmlAndColor.get(1);
        //--------

        // FOR VIDEO---------------
        ArrayList<String> videoHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexVideo);
        m_strVideoDetails = videoHtmlAndColor.get(0);
        String colorVideo = videoHtmlAndColor.get(1);
        //-------

        // FOR AUDIO----
        ArrayList<String> audioHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexAudio);
        m_strAudioDetails = audioHtmlAndColor.get(0);
        String colorAudio = audioHtmlAndColor.get(1);
        //----

        m_totalPicToBackup = strTotalPicToBackup;
        m_totalVidToBackup = strTotalVidToBackup;
        m_totalAudToBackup = strTotalAudToBackup;

        switch (m_backupState) {
            case IDLE:
                // Each media type with files gets its panel, separator, count and details. A type
                // with none has its panel hidden.
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
                    findViewById(R.id.bkp_rl_details_photos).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_photos)).setText(strTotalPicToBackup);
                    m_picDetailsView.setText(Html.fromHtml(m_strImageDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_photos).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.GONE);
                }
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
                    findViewById(R.id.bkp_rl_details_videos).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_videos)).setText(strTotalVidToBackup);
                    m_vidDetailsView.setText(Html.fromHtml(m_strVideoDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_videos).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.GONE);
                }
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
                    findViewById(R.id.bkp_rl_details_audio).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_audio)).setText(strTotalAudToBackup);
                    m_audDetailsView.setText(Html.fromHtml(m_strAudioDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_audio).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.GONE);
                }
                // With nothing left in the scan, the total line says everything selected is
                // already backed up.
                if (CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup > 0) {
                    ((TextView) findViewById(R.id.bkp_tv_files_to_be_backed_up_value)).setText(strTotalFilesToBackup);
                } else {
                    ((TextView) findViewById(R.id.bkp_tv_files_to_be_backed_up_value)).setText("backup complete - all selected files backed up");
                }
                break;

            case RUNNING:
                // Only types the operation has touched are redrawn. The running flag passed on is
                // true for image when the backup type is 1, video 2 and audio 3, which makes that
                // type show the moving dots.
                if (!m_strImageDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isImageTouched()) {
                    setCheckMark(m_photosDetailsExtended, m_totalPicToBackup, m_strImageDetails, colorImage, R.id.bkp_tv_count_photos, m_picDetailsView, CCommonData.m_backupOperation.getBackupType() == 1);
                }

                if (!m_strVideoDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isVideoTouched()) {
                    setCheckMark(m_videosDetailsExtended, m_totalVidToBackup, m_strVideoDetails, colorVideo, R.id.bkp_tv_count_videos, m_vidDetailsView, CCommonData.m_backupOperation.getBackupType() == 2);
                }

                if (!m_strAudioDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isAudioTouched()) {
                    setCheckMark(m_audioDetailsExtended, m_totalAudToBackup, m_strAudioDetails, colorAudio, R.id.bkp_tv_count_audio, m_audDetailsView, CCommonData.m_backupOperation.getBackupType() == 3);
                }

                m_totalCountBackedUp = m_totalCountBackedUp + 1;
                m_totalDataBackedUp = m_totalDataBackedUp + currentProgress;
                break;

            case STOPPED:
            case COMPLETED:
                if (!m_strImageDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isImageTouched()) {
                    setCheckMark(m_photosDetailsExtended, m_totalPicToBackup, m_strImageDetails, colorImage, R.id.bkp_tv_count_photos, m_picDetailsView, CCommonData.m_backupOperation.getBackupType() == 1);
                }

                if (!m_strVideoDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isVideoTouched()) {
                    setCheckMark(m_videosDetailsExtended, m_totalVidToBackup, m_strVideoDetails, colorVideo, R.id.bkp_tv_count_videos, m_vidDetailsView, CCommonData.m_backupOperation.getBackupType() == 2);
                }

                if (!m_strAudioDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isAudioTouched()) {
                    setCheckMark(m_audioDetailsExtended, m_totalAudToBackup, m_strAudioDetails, colorAudio, R.id.bkp_tv_count_audio, m_audDetailsView, CCommonData.m_backupOperation.getBackupType() == 3);
                }
                break;
        }
    }

    /**
     * Same redraw as calculateAndSetUI but without touching the run counters, so it is safe to
     * call on any message or panel tap. RUNNING shares the redraw branch with STOPPED and
     * COMPLETED.
     */
    private void refreshBackupStatsUI() {
        String totalPicToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage);
        String totalVidToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo);
        String totalAudToBackup = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio);
        String overAllCount = Integer.toString(CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup);

        String strTotalPicToBackup = totalPicToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupImage) + ")";
        String strTotalVidToBackup = totalVidToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupVideo) + ")";
        String strTotalAudToBackup = totalAudToBackup + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileSizeToBackupAudio) + ")";

        String strTotalFilesToBackup = overAllCount + " (" + CCommonData.formattedSizeString(CCommonData.m_backupOperation.m_bkpData.fileTotalSizeToBackup) + ")";

        // FOR IMAGE------------
        ArrayList<String> photosHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexImage);
        m_strImageDetails = photosHtmlAndColor.get(0);
        String colorImage = photosHtmlAndColor.get(1);
        //--------

        // FOR VIDEO---------------
        ArrayList<String> videoHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexVideo);
        m_strVideoDetails = videoHtmlAndColor.get(0);
        String colorVideo = videoHtmlAndColor.get(1);
        //-------

        // FOR AUDIO----
        ArrayList<String> audioHtmlAndColor = getFolderAppLevelCal(CCommonData.m_backupOperation.m_bkpData.alIndexAudio);
        m_strAudioDetails = audioHtmlAndColor.get(0);
        String colorAudio = audioHtmlAndColor.get(1);
        //----

        m_totalPicToBackup = strTotalPicToBackup;
        m_totalVidToBackup = strTotalVidToBackup;
        m_totalAudToBackup = strTotalAudToBackup;

        switch (m_backupState) {
            case IDLE:
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupImage > 0) {
                    findViewById(R.id.bkp_rl_details_photos).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_photos)).setText(m_totalPicToBackup);
                    m_picDetailsView.setText(Html.fromHtml(m_strImageDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_photos).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_photos).setVisibility(View.GONE);
                }
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupVideo > 0) {
                    findViewById(R.id.bkp_rl_details_videos).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_videos)).setText(m_totalVidToBackup);
                    m_vidDetailsView.setText(Html.fromHtml(m_strVideoDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_videos).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_videos).setVisibility(View.GONE);
                }
                if (CCommonData.m_backupOperation.m_bkpData.fileCountToBackupAudio > 0) {
                    findViewById(R.id.bkp_rl_details_audio).setVisibility(View.VISIBLE);
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.bkp_tv_count_audio)).setText(m_totalAudToBackup);
                    m_audDetailsView.setText(Html.fromHtml(m_strAudioDetails));
                } else {
                    findViewById(R.id.bkp_rl_details_audio).setVisibility(View.GONE);
                    findViewById(R.id.bkp_sep_audio).setVisibility(View.GONE);
                }
                if (CCommonData.m_backupOperation.m_bkpData.fileTotalCountToBackup > 0) {
                    ((TextView) findViewById(R.id.bkp_tv_files_to_be_backed_up_value)).setText(strTotalFilesToBackup);
                } else {
                    ((TextView) findViewById(R.id.bkp_tv_files_to_be_backed_up_value)).setText("backup complete - all selected files backed up");
                }
                break;

            case RUNNING:
            case STOPPED:
            case COMPLETED:
                if (!m_strImageDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isImageTouched()) {
                    setCheckMark(m_photosDetailsExtended, m_totalPicToBackup, m_strImageDetails, colorImage, R.id.bkp_tv_count_photos, m_picDetailsView, CCommonData.m_backupOperation.getBackupType() == 1);
                }
                if (!m_strVideoDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isVideoTouched()) {
                    setCheckMark(m_videosDetailsExtended, m_totalVidToBackup, m_strVideoDetails, colorVideo, R.id.bkp_tv_count_videos, m_vidDetailsView, CCommonData.m_backupOperation.getBackupType() == 2);
                }
                if (!m_strAudioDetails.equalsIgnoreCase("") && CCommonData.m_backupOperation.isAudioTouched()) {
                    setCheckMark(m_audioDetailsExtended, m_totalAudToBackup, m_strAudioDetails, colorAudio, R.id.bkp_tv_count_audio, m_audDetailsView, CCommonData.m_backupOperation.getBackupType() == 3);
                }
                break;
        }
    }

    /**
     * Sets a type's detail HTML and its collapsed count line. An open panel blanks the count. The
     * type being sent gets alternating dots, every other touched type, and any type once the run
     * is STOPPED or COMPLETED, gets the check-mark HTML. IDLE leaves the count line as it was.
     */
    private void setCheckMark(boolean isExtended, String totalBkp, String strFolderDetails, String color, int bkpTvCountId, TextView bkpTvDetailsId, boolean isBkpFor) {
        String extraSpace;
        bkpTvDetailsId.setText(Html.fromHtml(strFolderDetails));

        if (isExtended) {
            ((TextView) findViewById(bkpTvCountId)).setText("");
        } else {
            switch (m_backupState) {
                case RUNNING:
                    if (isBkpFor) {
                        // alternate two and three dots to show the running type
                        if (m_swapDot) {
                            extraSpace = "  " + Html.fromHtml(STR_DOUBLE_DOT);
                            m_swapDot = false;
                        } else {
                            extraSpace = "  " + Html.fromHtml(STR_TRIPLE_DOT);
                            m_swapDot = true;
                        }
                        break;
                    }
                    // fall through
                case STOPPED:
                case COMPLETED:
                    // Reached directly in STOPPED and COMPLETED, and by falling through in RUNNING
                    // for a type that is not being sent.
                    extraSpace = "  " + Html.fromHtml(color);
                    break;
                default:
                    return;
            }
            ((TextView) findViewById(bkpTvCountId)).setText(totalBkp + extraSpace);
        }
    }

    /**
     * The host reports failures as running totals, "count$bytes", so the values replace the old
     * ones. For example, "2$4096" shows 2 and the formatted 4096. If a number fails to parse, the
     * value before it is still updated and the rest keep their previous values.
     */
    private void failedFileDetails(String failedFileDetails) {

        String[] strSplit = failedFileDetails.split("[$]");
        try {
            m_failedFileCount = Integer.parseInt(strSplit[0]);
            m_failedFileSize = Long.parseLong(strSplit[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (m_failedFileCount > 0) {
            ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setText(m_failedFileCount + " (" + CCommonData.formattedSizeString(m_failedFileSize) + ")");
        } else {
            ((TextView) findViewById(R.id.bkp_tv_failed_file)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.bkp_tv_failed_file_details)).setVisibility(View.GONE);
        }
    }

    private String getCurrentTime() {
        return new SimpleDateFormat("yyyy-mm-dd hh:mm:ss a").format(new Date());
    }

    /**
     * Plain message dialog with a single OK that only dismisses it.
     */
    private void showMessageToUser(String message) {
        final Dialog dlg = new Dialog(BackupFiles.this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        btnPositive.setText("OK");
        btnNegative.setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
        TextView tvTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView tvMsg = (TextView) dlg.findViewById(R.id.dlg_message);

        tvTitle.setVisibility(View.GONE);
        tvMsg.setText(message);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }


    //----PROGRESS DIALOG-------
    private void closeProgressBar() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /**
     * Returns a runnable meant for runOnUiThread. The first call creates the dialog and resets the
     * cancel state, and later calls only replace the message.
     */
    private Runnable updateProgress(final String progressMsg) {
        return new Runnable() {
            @Override
            public void run() {
                if (m_progressDialog == null) {
                    CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
                    startProgress(progressMsg);
                } else {
                    ((TextView) m_progressDialog.findViewById(R.id.tv_pb_msg)).setText(progressMsg);
                }
            }
        };
    }

    /**
     * Shows a progress dialog titled with the host name. Cancel stops discovery and asks the link
     * to cancel. The dialog closes at once only if the cancel state already reads success right
     * after the request, and otherwise stays until a close message arrives.
     */
    private void startProgress(String message) {
        m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
        m_progressDialog.setCancelable(true);
        m_progressDialog.setCanceledOnTouchOutside(false);

        Button cancel = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
        TextView tvTitle = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
        TextView tvMsg = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);

        tvTitle.setText(getMachineName());
        tvMsg.setText(message);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_olqMachineManager != null) {
                    m_olqMachineManager.shutDown();
                }
                CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING);
                if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS) {
                    closeProgressBar();
                }
            }
        });
        m_progressDialog.show();
    }
//---------progress dialog ends-----------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow behaves like back: it asks for confirmation while linked and closes the
            // screen otherwise.
            case android.R.id.home:
                if ((CCommonData.m_OlqManager != null) && (CCommonData.m_OlqManager.IsConnected())) {
                    AskConfirmationToAbortBackup();
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback for shared machine codes does nothing on this screen.
     */
    @Override
    public void shareCodeMachineCallback(ProfileRecord pr, int number, boolean cleardb) {
    }

    /**
     * Label this screen reports about itself through the UI interface.
     */
    @Override
    public String whoAmI() {
        return "BackupFiles UI";
    }

    @Override
    public void DrawCursor(Bitmap cursor, int _xpos, int _ypos) {
        // cursor drawing is not used on this screen
    }

}
