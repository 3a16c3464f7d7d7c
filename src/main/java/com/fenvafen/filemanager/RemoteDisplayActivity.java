/*
 * Runs the full-screen remote desktop view. It joins the shared OffScreenBuffer and OlqCanvas to
 * the layout, draws the host cursor, and turns connection status messages from handleMessage into
 * UI changes: progress dialogs, drawer titles, restored scaling and finishing the activity. A
 * toolbar of ImageButton action views, built in onCreateOptionsMenu, offers monitor switching,
 * refresh, pause and resume, capture, share and 1:1 or fit scaling, and hides itself after a
 * delay. Remote-control keys go through dispatchKeyEvent and handleKeyEvent to toggle the toolbar,
 * scroll the canvas or open the drawer. Much state is shared through static CCommonData fields and
 * the "Setting" preferences file. Drawer entries drive a Wi-Fi P2P add-monitor flow, and location
 * fixes are reverse-geocoded in the background and sent to the host.
 */
package com.fenvafen.filemanager;

import RenleZa.CEZCmdGenericPacket;
import RenleZa.CEZCmdRefresh;

import OLQ.OffScreenBuffer;
import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.Status;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.ConnectDisconnectLogAPI;
import OLQ.ConnectionManager;
import OLQ.LoggingThread;
import OLQ.MonitorInfo;
import OLQ.OLQUIInterface;
import OLQ.OlqCanvas;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDisplayActivity extends AppCompatActivity
        implements MiracastInterface,OLQUIInterface, LocationListener, NavigationView.OnNavigationItemSelectedListener,WifiP2pManager.ConnectionInfoListener{
    /**
     * Toolbar item ids. 0 to 6 are the fixed buttons, 101 to 104 the scale and player items, and
     * 200 upward the monitor buttons, so the three ranges never collide. onOptionsItemSelected
     * branches on these values, and menuItemClickListener maps a clicked button back to its item
     * so the right branch runs.
     */
    private static final int TOP_MENU_ITEM_PLAY_PAUSE = 0;
    private static final int TOP_MENU_ITEM_CAPTURE_SCREENSHOT = 1;
    private static final int TOP_MENU_ITEM_REFRESH_HOST_DISPLAY = 3;
    private static final int TOP_MENU_ITEM_SHARE_SCREENSHOT = 4;
    private static final int OP_MENU_ITEM_DISPLAY_SCALE_OPTIONS = 5;
    private static final int TOP_MENU_ITEM_SWITCH_TO_ALBUM = 6;
    private final int currentMonitorIndex = 1;
    /**
     * Alpha values for the 1:1 and fit icons in enableDisableScaleButtonsFor. 255 is fully opaque;
     * 60 is about a quarter of that and marks the disabled choice.
     */
    private final int SCALE_BUTTON_ENABLED_ALPHAVALUE = 255;
    private final int SCALE_BUTTON_DISABLED_ALPHAVALUE = 60;

    /**
     * Receiver constructed with this activity. registerBroadcastReceiver binds it to four in-app
     * actions, and handleOLQBroadcastMessages holds the handling for each of them.
     */
    private final OLQBroadcastReciver m_BR = new OLQBroadcastReciver(this);
    private final boolean m_flag = true;
    private final boolean m_isDeveloperMode = false;

    /* for addmonitor / miracast */
    public static boolean m_DeviceNameSentToHost = false;
    /**
     * Name reported through SetVirtualMonitorName. It is returned by GetVirtualMonitorName and
     * sent to the host in the device-name packet and in the discoverable message when P2P
     * discovery starts.
     */
    private String MiracastDevName;
    /**
     * Becomes true when WRITE_EXTERNAL_STORAGE is granted, either already in requestPermission or
     * later in onRequestPermissionsResult. The P2P side reads it through isFileStoragePermitted.
     */
    boolean fileStoragePermitted;
    private DrawerLayout m_drawer;
    /**
     * Drawer menu cached in onCreate. The wireless-display helpers (EnableDisableState,
     * resetMiracastMenuItems, onresetDiscovery) check it for null before looking up items in it.
     */
    protected Menu drawerMenu = null;
    private NavigationView m_navigationView;
    private ActionBarDrawerToggle m_drawerToggle;
    private TextView m_liveStatusText;
    private ImageButton m_hamburgermenu_button;
    /**
     * Protocol object and its thread, both created in onConnectionInfoAvailable. The thread handle
     * prevents a second protocol thread while one is alive, and stopMiracastSession sends through
     * the protocol object.
     */
    MiracastProtocol miracastProtocol;
    Thread communicationThread;
    /**
     * Changed through setmiracastsessionAlive. stopMiracastSession sends its stop message only
     * while this is true, and RegisterP2PConnection resets the device-name-sent flag while it is
     * false.
     */
    boolean miracastsessionAlive = false;
    /**
     * Filter handed out through getIntentFilter. It is a different object from the local filter
     * that registerBroadcastReceiver builds for m_BR.
     */
    IntentFilter intentFilter = new IntentFilter();
    /**
     * Created in requestPermission or onRequestPermissionsResult. It stays null while a permission
     * request is pending, and every P2P register, unregister and reset helper skips its work in
     * that case.
     */
    P2PConnection p2pconnection;
    WifiManager wifiManager;
    /**
     * Starts true. resetWifi sets it to false before cycling Wi-Fi, and the P2P side reads it
     * through isPreventp2pRestart.
     */
    boolean preventp2pRestart = true;
    /**
     * Connection detail dialog, built once by initialiseConnStatusDialog during onCreate.
     * showConnectionStatusDialog refreshes the connstatus_ views below before each show.
     */
    protected Dialog connStatusDialog;
    private TextView connstatus_hostName;
    private TextView connstatus_shared;
    private ImageView iconShareCode;
    private TextView connstatus_startTime;
    private Chronometer connstatus_connDuration;
    private Button connstatus_btnDisconnect;
    private Button connstatus_btnClose;
    /**
     * Kept as a field so the Cancel listener in ShowDisplayScalingOptionsDialog can reach the
     * dialog, which is created only after that listener is set.
     */
    AlertDialog dlgDisplayScalingOptions = null;
    private ImageView connstatus_imageViewSessionThru;
    private TextView connstatus_textViewSessionThru;

    private OlqCanvas m_rda_canvas = null;
    /**
     * Overlay image for the host cursor. DrawCursor sets its bitmap, and UpdateCursor places it
     * from m_CursorViewX and m_CursorViewY, which hold host-pixel coordinates.
     */
    private ImageView m_CursorView = null;
    private int m_CursorViewX = 0;
    private int m_CursorViewY = 0;
    /**
     * Built on first use and reused. Each show rebinds its texts and its OK listener.
     */
    private Dialog screenCaptureSelectDialog;

    /**
     * Single progress dialog. closeProgressBar dismisses it and sets the field back to null, so
     * the next startProgressBar builds a new one.
     */
    private Dialog m_progressDialog = null;
    private View m_activityRootView = null;
    /**
     * True between pauseSession and resumeSession. While true, DrawCursor draws nothing and the
     * toolbar shows Play instead of Pause.
     */
    private boolean sessionPaused=false;
    private boolean hostSupportsMultiMonitor = false;
    /**
     * Lets AA_MESSAGE_STATUS_FIRST_DISP_PKT_ARRIVED close the progress bar and hide the status
     * text only once per activity instance.
     */
    private boolean m_firstDisplayPacketArrived=false;

    /**
     * Time before mHideToolbar hides the toolbar, counted from when it was shown or from the last
     * key press while it was visible.
     */
    private static final long NAVIGATION_BAR_DELAY = 3000;     /* Miliseconds */
    /**
     * Created late in onCreate. The delay helpers check it for null because HideNavigationBar
     * already runs earlier in onCreate, before the handler exists.
     */
    private Handler mHandler = null;
    private ConnectionManager m_connectionManager = null;

    /**
     * Cleared by the Disconnect button of the status dialog. When the activity finishes after a
     * disconnect, true gives RESULT_OK and false gives RESULT_CANCELED.
     */
    private boolean m_isAutoConnect = true;
    /**
     * True while the connection error dialog is up, so the disconnect messages that follow do not
     * finish the activity beneath it. The dialog's OK button clears it.
     */
    private boolean m_connectionErrorDisplayed = false;
    /**
     * Set true only after a geocoder result was sent. Until then, every location update starts
     * another lookup.
     */
    private boolean m_locSentOnce = false;
    private LocationManager locationManager;
    /**
     * Accuracy of the last fix in metres, truncated to int. It is saved to preferences and sent
     * with the location packet.
     */
    private int m_accuracy = 0;
    private double m_latitude;
    private double m_longitude;

    /**
     * Resolution chosen in ShowMonitorSettingsDialog. SendVirtualMonResolution overwrites these
     * fields from CCommonData before logging them. Depth starts at 32.
     */
    private int m_virtualMonWidth = 0;
    private int m_virtualMonHeight = 0;
    private int m_virtualMonDepth = 32;
    /**
     * Created on first use. It holds the values written through addOrUpdateSetting and is exposed
     * by getSettings.
     */
    protected Map<String, Object> settings;
    /**
     * Wall-clock time in milliseconds when the session connected. onCreate restores it from
     * "session_start_time", and it feeds both the start-time label and the duration chronometer.
     */
    protected long startTime;
    private final static int TOP_MENU_ITEM_START_PLAYER = 104;
    private final static int TOP_MENU_ITEM_SCALE_ONE_ONE = 101;
    private final static int TOP_MENU_ITEM_SCALE_FIT = 102;
    private final static int TOP_MENU_ITEM_SCALE_BEST_FIT = 103;
    /**
     * Monitor buttons use 200 plus the monitor number, so monitor 3 gets id 203.
     * onOptionsItemSelected accepts ids 200 through 215.
     */
    private final static int TOP_MENU_ITEM_MONITOR_BASE = 200;
    OLQUIInterface topActivity;

    public RemoteDisplayActivity() {
        super();
    }

    /**
     * Creates the shared OffScreenBuffer before inflating the layout, then wires the canvas,
     * cursor view, toolbar and drawer together. It registers this activity as the current UI and
     * the connection target, restores the persisted session time and toolbar focus, and opens the
     * machine list when no connection exists. The storage permission request, Wi-Fi manager and
     * handler are set up last, so anything before that point sees mHandler as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap hostNotAvailable;
        Bitmap userDisconnected;
        Bitmap screenSharingPaused;

        Bitmap connectionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hostnotshare);
        userDisconnected = BitmapFactory.decodeResource(getResources(), R.drawable.share_window_invisible);
        screenSharingPaused = BitmapFactory.decodeResource(getResources(), R.drawable.repeat);
        hostNotAvailable = BitmapFactory.decodeResource(getResources(), R.drawable.meeting_background_repeat);
        // The buffer is static and replaced on every onCreate. It receives this activity through
        // SetActivity once the canvas exists.
        CCommonData.m_offScreenBuffer = new OffScreenBuffer(screenSharingPaused, connectionBitmap, userDisconnected, hostNotAvailable);
        setContentView(R.layout.remote_display);

        // Static pointer to the current UI. onResume and onActivityResult set it again, so it
        // points here whenever this screen is in front.
        CCommonData.m_currentUI = this;
        Log.d("KK", "DISPLAY: onCreate() called" );

        m_connectionManager = new ConnectionManager(this);
        m_rda_canvas = findViewById(R.id.display_view);
        CCommonData.loadAllowNavigationButtonsToOverlapDisplay(this, CCommonData.loadAllowNavigationButtonsToOverlapDisplay(this, false));
        // The canvas measures the screen first, so the root layout below can be sized to
        // getScreenWidth and getScreenHeight.
        m_rda_canvas.setScreenSizes(this);
        CCommonData.m_offScreenBuffer.SetActivity(this);
        m_activityRootView = findViewById(R.id.display_Layout);
        m_activityRootView.getLayoutParams().width = m_rda_canvas.getScreenWidth();
        m_activityRootView.getLayoutParams().height = m_rda_canvas.getScreenHeight();
        m_activityRootView.requestLayout();

        m_liveStatusText = findViewById(R.id.live_status_text);
        m_liveStatusText.setVisibility(View.GONE);
        CCommonData.getNavigationButtonsType(this);

        CCommonData.getDeviceScreenSize(this);
        // Sizes the root again after getDeviceScreenSize has run.
        if (m_rda_canvas != null)
        {
            m_activityRootView.getLayoutParams().width = m_rda_canvas.getScreenWidth();
            m_activityRootView.getLayoutParams().height = m_rda_canvas.getScreenHeight();
            m_activityRootView.requestLayout();
        }
        // Buffer state at creation: not paused, sharing visible, desktop sharing.
        CCommonData.m_offScreenBuffer.setDisplayPaused(this.sessionPaused);
        CCommonData.m_offScreenBuffer.m_sharingVisible = true;
        CCommonData.m_offScreenBuffer.m_sharingStatus = OffScreenBuffer.SharingStatusEnum.SHARING_DESKTOP;

        m_CursorView = findViewById(R.id.imageViewMouseCursor);

        // In remote-access mode the intermediate state records how far connecting got.
        // CONNECTING_B means a session already started, so the buffer is reset to the user's
        // resolution and the session resumed. Any other state becomes CONNECTING_A, which
        // AA_MESSAGE_STATUS_SESSION_STARTED later moves to B.
        if (CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA){
            if (CCommonData.m_OlqManager.GetIntermediateState()==COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_B){
                CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CCommonData.m_OlqManager.m_UserSettings.m_iWidth,CCommonData.m_OlqManager.m_UserSettings.m_iHeight);
                if (CCommonData.m_OlqManager != null)
                    CCommonData.m_OlqManager.resumeSession();
            }
            else
            {
                CCommonData.m_OlqManager.SetIntermediateState(COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_A);
            }
        }

        // Makes this activity the remote-access connection target in CCommonData.
        CCommonData.m_ConnectionTarget = this;
        CCommonData.setConnectionTarget(Status.ConnectionTargetRA);
        // Registered for the activity's whole life (removed in onDestroy): AddMonitorSupport asks
        // for Wi-Fi P2P while the display lies paused beneath the host list.
        registerBroadcastReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar_display);
        setSupportActionBar(toolbar);

        m_navigationView = findViewById(R.id.nav_view_display);
        m_navigationView.setNavigationItemSelectedListener(this);
        drawerMenu = m_navigationView.getMenu();
        m_navigationView.getMenu().findItem(R.id.display_help).setVisible(false);

        m_drawer = findViewById(R.id.drawer_layout_display);
        m_drawerToggle = new ActionBarDrawerToggle(this,
                m_drawer,
                toolbar,
                R.string.openDrawer, R.string.closeDrawer) {
            // Moving focus into the drawer when it opens lets D-pad users land on a menu entry.
            // Child 1 is taken because child 0 of the menu list holds the header.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                NavigationMenuView navigationMenuView = (NavigationMenuView) m_navigationView.getChildAt(0);
                View firstItem = navigationMenuView.getChildAt(1);
                if (firstItem != null) {
                    firstItem.requestFocus(); // set focus manually
                }
            }
        };

        m_drawer.addDrawerListener(m_drawerToggle);
        m_drawerToggle.syncState();
        updateMiracastMenuItems();

        View headerView = m_navigationView.getHeaderView(0);
        // Tapping the header offers sign-out only when no session is connected. While connected it
        // shows a message instead.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCommonData.m_OlqManager.IsConnected())
                    CCommonData.showASimpleMessage(RemoteDisplayActivity.this, getResources().getString(com.fenvafen.filemanager.R.string.OLQ_STATUS_CANT_LOGOUT));
                else
                    CCommonData.signOutDialog(RemoteDisplayActivity.this);
            }
        });

        // Found once by matching the toolbar's navigation icon. It is used as the fallback focus
        // target.
        m_hamburgermenu_button = getToolbarNavigationButton();

        // Creates the settings holder if missing, so the user-name check below never reads through
        // a null holder.
        if (CCommonData.m_AppSetting==null) CCommonData.m_AppSetting=new CAppSettings();
        if (CCommonData.m_AppSetting.OLQSettingsLoggedUserName!=null)
        {
            // The first character of the logged-in user name becomes the avatar letter in the
            // header.
            String name = CCommonData.m_AppSetting.OLQSettingsLoggedUserName.substring(0,1);
            ((TextView) headerView.findViewById(R.id.display_user_name)).setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
            ((TextView) headerView.findViewById(R.id.user_icon_text)).setText(name);
        }
        this.setTitle("Desktop");

        // App types 3, 6 and 7 get their own header title; other types keep the layout text.
        if (CCommonData.m_OlqAppType == 3)
            ((TextView) headerView.findViewById(R.id.display_aap_name)).setText("YouLinQ Display");
        else if (CCommonData.m_OlqAppType == 7)
            ((TextView) headerView.findViewById(R.id.display_aap_name)).setText("YouLinQ TV");
        else if (CCommonData.m_OlqAppType == 6)
            ((TextView) headerView.findViewById(R.id.display_aap_name)).setText("YouLinQ TV");

        // The screen stays on while this activity is visible, and the toolbar starts hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HideNavigationBar();
        // Creates an id only on the first run; later runs keep the stored one.
        generateAndSaveUUID();
        initialiseConnStatusDialog();

        // Restores the session start time and the last focused toolbar button saved by
        // setLastSelectedToolbarMenuItem. A recreated activity thus keeps its chronometer base and
        // D-pad focus.
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        startTime = settings.getLong("session_start_time", 0);
        lastSelectedFloatingBarButtonIndex = settings.getInt("lastSelectedFloatingBarButtonIndex", -1);
        lastSelectedFloatingBarButtonId = settings.getInt("lastSelectedFloatingBarButtonId", -1);

        // With no live connection the machine list opens. Its result comes back in
        // onActivityResult under REQUEST_CODE_RA.
        if (CCommonData.m_OlqManager != null && !CCommonData.m_OlqManager.IsConnected() ) {
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onCreate", "RemoteDisplayActivity onCreate: Starting MachineListRecyclerView");
            Intent intent = new Intent(this, MachineListRecyclerView.class);
            startActivityForResult(intent, Status.REQUEST_CODE_RA);
        }
        // Creates p2pconnection now if storage permission is already granted or a rationale is
        // due. Otherwise it is created in onRequestPermissionsResult.
        requestPermission();
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        mHandler = new Handler();

        setNavigationBarTranslucent();
    }

    /**
     * Starts GPS and network location updates with this activity as listener, at most every 600000
     * ms (ten minutes) and every 200 m. It returns quietly when location is switched off, and
     * shows a toast when neither fine nor coarse permission is granted. Exceptions from the
     * location service are only printed.
     */
    private void initLocationSend() {
        try {
            if (isLocationEnabled(this)) {

                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "First enable LOCATION ACCESS in settings.", Toast.LENGTH_LONG).show();
                    return;
                }

                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Both providers feed onLocationChanged, so whichever fixes first triggers the
                    // lookup. onDestroy removes both registrations at once through removeUpdates.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 200, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 200, this);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns on fullscreen. On API 19 and later, content is laid out behind the system bars and the
     * navigation bar is translucent; on API 21 and later the status bar is transparent.
     */
    private void setNavigationBarTranslucent() {
        setWindowFlag(this, WindowManager.LayoutParams.FLAG_FULLSCREEN, true);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears the given bits in the window flags and writes the attributes back. Example:
     * flags 0x0400 with bits 0x0800 turned on gives 0x0C00; turning 0x0400 off from 0x0400 gives
     * 0.
     */
    private void setWindowFlag(Activity activity, int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public OlqCanvas getCanvas() {
        return this.m_rda_canvas;
    }

    /**
     * Does nothing without a manager or a connection. Otherwise it shows the disconnecting
     * progress dialog, asks the client to disconnect, and ends any wireless-display session and
     * P2P registration. The progress dialog closes when the disconnect status reaches
     * handleMessage.
     */
    public void disconnect() {
        if (CCommonData.m_OlqManager == null || CCommonData.m_OlqManager.IsConnected() == false)
            return;

        startProgressBar(getResources().getString(com.fenvafen.filemanager.R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
        CCommonData.m_client.disconnect(true);
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.disconnect", "RemoteDisplayActivity " + getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));

        UnRegisterP2PAndStopMiracastConnection();
    }

    /**
     * Builds the status dialog once. Close only dismisses it. Disconnect treats the end as
     * user-chosen: it clears sessionPaused and auto-connect (both the field and the
     * "autoConnectFlag" preference), disconnects, and reports the disconnection through
     * ConnectDisconnectLogAPI.
     */
    public void initialiseConnStatusDialog() {
        connStatusDialog = new Dialog(this, com.fenvafen.filemanager.R.style.CrownTheme_Dialog_Alert);
        connStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connStatusDialog.setCancelable(true);
        connStatusDialog.setContentView(com.fenvafen.filemanager.R.layout.connection_detail_dialog);
        connstatus_hostName = (TextView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.hostName);
        connstatus_shared = (TextView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.shared);
        iconShareCode = (ImageView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.icon_sharecode);
        connstatus_startTime = (TextView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.connStartTime);
        connstatus_connDuration = (Chronometer) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.connDuration);
        connstatus_imageViewSessionThru = (ImageView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.imageViewSessionThru);
        connstatus_textViewSessionThru = (TextView) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.textViewSessionThru);

        connstatus_btnDisconnect = (Button) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.btnDisconnect);
        connstatus_btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionPaused = false;
                connStatusDialog.dismiss();

                // Cleared before disconnect() so that the later disconnect message finishes the
                // activity with RESULT_CANCELED.
                m_isAutoConnect = false;
                LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.disconnect", "RemoteDisplayActivity Disconnect button clicked ");
                disconnect();
                new ConnectDisconnectLogAPI(RemoteDisplayActivity.this).disconnectionLogUsingVolley();
                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("autoConnectFlag", false);
                editor.apply();
                LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : RemotDisplayActivity:connstatus_btnDisconnect.setOnClickListener", " Client cancelled the connection progressbar setting flag autoConnectFlag = false and raData = \"\"");
            }
        });
        connstatus_btnClose = (Button) connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.btnClose);
        connstatus_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connStatusDialog.dismiss();
            }
        });
    }

    /**
     * Reads the connection type from the profile record. Callers treat 1 as cloud, 2 as direct
     * internet and -1 as unknown. Unlike getMachineName, it needs the manager and its record to
     * exist.
     */
    public int getConnectionType() {
        return CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType;
    }

    /**
     * Returns "" when the manager or its profile record is missing, so callers can show the result
     * directly.
     */
    public String getMachineName() {
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null) {
            return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        }
        return "";
    }

    /**
     * Always sets the host name, but returns before showing anything when not connected. The
     * connection type picks the icon and label: 1 cloud, 2 WAN, anything else LAN. -1 leaves the
     * previous icon and label in place. Connections made through a share code get an extra visitor
     * label.
     */
    public void showConnectionStatusDialog() {
        String machineName = "";
        if (getMachineName() != null)
            machineName = getMachineName();
        connstatus_hostName.setText(machineName);
        if(!CCommonData.m_OlqManager.IsConnected()){
            return;
        }
        if (getConnectionType() != -1) {
            if (getConnectionType() == 1) {
                connstatus_imageViewSessionThru.setImageResource(com.fenvafen.filemanager.R.drawable.status_connection_cloud_125);
                connstatus_imageViewSessionThru.setVisibility(View.VISIBLE);
                connstatus_textViewSessionThru.setText(getResources().getString(com.fenvafen.filemanager.R.string.CONN_STATUS_CLOUD));
            } else if (getConnectionType() == 2) {
                connstatus_imageViewSessionThru.setImageResource(com.fenvafen.filemanager.R.drawable.status_connection_internet_direct_125);
                connstatus_imageViewSessionThru.setVisibility(View.VISIBLE);
                connstatus_textViewSessionThru.setText(getResources().getString(com.fenvafen.filemanager.R.string.CONN_STATUS_WAN));
            } else {
                connstatus_imageViewSessionThru.setImageResource(com.fenvafen.filemanager.R.drawable.status_connection_lan_125);
                connstatus_imageViewSessionThru.setVisibility(View.VISIBLE);
                connstatus_textViewSessionThru.setText(getResources().getString(com.fenvafen.filemanager.R.string.CONN_STATUS_LAN));
            }
        }

        if (CCommonData.m_OlqManager.m_isSharecode) {
            connstatus_shared.setVisibility(View.VISIBLE);
            iconShareCode.setVisibility(View.GONE);
            connstatus_shared.setText(getResources().getString(com.fenvafen.filemanager.R.string.STR_VISITOR_CONNECTION));
        } else {
            connstatus_shared.setVisibility(View.GONE);
            connstatus_shared.setText("");
            iconShareCode.setVisibility(View.GONE);
        }
        // Disconnect is enabled again while the session is paused.
        if (sessionPaused)
            connStatusDialog.findViewById(com.fenvafen.filemanager.R.id.btnDisconnect).setEnabled(true);

        // Strips leading zeros from the 12-hour start time: "09:05 AM" becomes "9:05 AM". The
        // lookahead keeps a lone "0". With no start time the result is "".
        String connStartTime = getFormattedStartTime("hh:mm a").replaceFirst("^0+(?!$)", "");
        connstatus_startTime.setText(connStartTime.toUpperCase());
        CCommonData.m_OlqManager.GetTotalSharableMonitors();
        // The chronometer counts against elapsedRealtime, so the wall-clock start time is shifted
        // by the gap between the two clocks. Example: wall time 1,000,000, elapsed time 400,000
        // and start 940,000 give base 340,000, and the display reads 01:00.
        connstatus_connDuration.setBase(startTime - (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        connstatus_connDuration.start();
        connstatus_btnClose.requestFocus();
        connStatusDialog.show();
    }

    /**
     * Creates a 32-character hex id and stores it under "uuid" only when none exists yet.
     */
    private void generateAndSaveUUID(){
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String uuid = settings.getString("uuid", null);
        if(uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("uuid", uuid);
            editor.apply();
        }
    }

    /**
     * Ignores fixes while not connected. Each fix is kept in CCommonData.deviceLocation, and until
     * one lookup has succeeded, each fix starts a GetLocation task with its coordinates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
            CCommonData.deviceLocation = location;
            if (!m_locSentOnce) {
                try {
                    m_accuracy = (int) location.getAccuracy();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    new GetLocation().execute(latitude, longitude);
                    Log.d("LOC", "onLocationChanged m_locSentOnce = " + m_locSentOnce);
                } catch (Exception e) {
                    Log.d("LOC", "Location Exception " + e.toString());
                }
            }
        }
    }
    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
    /**
     * On KitKat and later, reads the secure location mode and reports true for anything but off,
     * or false when the setting is missing. Earlier versions report true when the
     * allowed-providers list is not empty.
     */
    public boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);

                return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    /**
     * Shorthand for the suffixed style, such as "01h 02m 05s".
     */
    private String getFormattedTime(long timeDuration){
        return getFormattedTime(timeDuration, null);
    }

    /**
     * Splits a duration into hours, remaining minutes and remaining seconds, and leaves out
     * leading units that are zero. Example: 3725000 ms is 1 h 2 min 5 s, giving "01h 02m 05s", or
     * "01:02:05" when the format is "HH:MM:SS" in any case. 65000 ms gives "01m 05s" or "01:05".
     * Hours do not wrap at 24.
     */
    public String getFormattedTime(long timeDuration, String timeFormat) {

        long hour = TimeUnit.MILLISECONDS.toHours(timeDuration);
        long minute = TimeUnit.MILLISECONDS.toMinutes(timeDuration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDuration));
        long second = TimeUnit.MILLISECONDS.toSeconds(timeDuration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDuration));

        if(timeFormat != null && timeFormat.toUpperCase().equals("HH:MM:SS")) {
            if (hour == 0 && minute == 0) {
                return String.format("%02d", second);
            } else if (hour == 0) {
                return String.format("%02d:%02d", minute, second);
            } else {
                return String.format("%02d:%02d:%02d", hour, minute, second);
            }
        }
        else if (hour == 0 && minute == 0) {
            return String.format("%02ds", second);
        } else if (hour == 0) {
            return String.format("%02dm %02ds", minute, second);
        } else {
            return String.format("%02dh %02dm %02ds", hour, minute, second);
        }
    }

    /**
     * Formats startTime with the given pattern, or returns "" when no start time is known (0 or
     * less).
     */
    private String getFormattedStartTime(String timeFormat) {
        if(startTime > 0){
            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            return sdf.format(new Date(startTime));
        }
        return "";
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onStop", "RemoteDisplayActivity: onStop()");
    }

    /**
     * Logs a screen view to analytics, takes back the current-UI pointer and stores "Display" as
     * the current UI. When connected and opened with "from_album", the session resumes without
     * recomputing scaling and the settings are pushed. Otherwise scaling is flagged for
     * recalculation. The root view is then resized to the canvas and the drawer's wireless entries
     * are refreshed from preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RemoteDisplayActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        CCommonData.m_currentUI = this;

        SharedPreferences.Editor editor = getSharedPreferences("Setting", MODE_PRIVATE).edit();
        editor.putString("current_ui", "Display");
        editor.apply();

        boolean from_album = false;

        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
            // Rebuilds the toolbar so the monitor buttons and the Play/Pause icon follow the
            // current state.
            invalidateOptionsMenu();
            from_album = getIntent().getBooleanExtra("from_album", false);

            if(from_album){
                CCommonData.m_reCalculateScaling = false;
                resumeSession();
                CCommonData.m_CInterface.settingsUpdated();
            }
            else{
                CCommonData.m_reCalculateScaling = true;
            }
        }

        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onResume", "RemoteDisplayActivity: onResume()");


        CCommonData.loadAllowNavigationButtonsToOverlapDisplay(this, CCommonData.loadAllowNavigationButtonsToOverlapDisplay(this, false));

        m_activityRootView.getLayoutParams().width = m_rda_canvas.getScreenWidth();
        m_activityRootView.getLayoutParams().height = m_rda_canvas.getScreenHeight();
        m_activityRootView.requestLayout();

        // Records in CCommonData that the first attempt has happened.
        if (CCommonData.m_firstAttempt == false)
            CCommonData.m_firstAttempt = true;
        updateMiracastMenuItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onPause", "RemoteDisplayActivity: onPause()");
    }

    /**
     * Drops the broadcast registration and location updates, and closes any progress dialog so
     * none stays attached to a destroyed window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.onDestroy", "RemoteDisplayActivity: onDestroy()");
        unregisterBroadcastReceiver();
        if (locationManager != null)
            locationManager.removeUpdates(this);
        closeProgressBar();
    }

    /**
     * null hides the status text (INVISIBLE keeps its space in the layout); any other text is
     * shown.
     */
    void setLiveText(String s) {
        if (null == s) {
            m_liveStatusText.setVisibility(View.INVISIBLE);
        }
        else {
            m_liveStatusText.setText(s);
            m_liveStatusText.setVisibility(View.VISIBLE);
        }
    }

    // draws the host mouse cursor
    @Override
    public void DrawCursor(final Bitmap cursorBmp, final int x, final int y) {
        // Takes host-pixel coordinates and does nothing while the session is paused. The view
        // update is posted to the UI thread. A null bitmap keeps the current cursor image and only
        // moves it.
        if (!sessionPaused) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (cursorBmp != null) {
                        m_CursorView.setImageBitmap(cursorBmp);
                        m_CursorView.setVisibility(View.VISIBLE);
                    }
                    m_CursorViewX = x;
                    m_CursorViewY = y;
                    UpdateCursor();
                }
            });
        }
    }

    /**
     * Maps host coordinates to screen coordinates using the buffer's scale and offset: x 400 at
     * scale 0.5 with left offset 20 lands at 220. The cursor image is scaled by the same factor
     * only while the scale is below 100000.
     */
    private void UpdateCursor() {

        if (m_CursorView != null) {
            if (CCommonData.m_offScreenBuffer.m_scale < 100000)
            {
                m_CursorView.setScaleX(CCommonData.m_offScreenBuffer.m_scale);
                m_CursorView.setScaleY(CCommonData.m_offScreenBuffer.m_scale);
            }
            int cursorX = ((int) (m_CursorViewX * CCommonData.m_offScreenBuffer.m_scale)) + CCommonData.m_offScreenBuffer.m_left;
            int cursorY = (int) (m_CursorViewY * CCommonData.m_offScreenBuffer.m_scale) + CCommonData.m_offScreenBuffer.m_top;
            m_CursorView.setX(cursorX);
            m_CursorView.setY(cursorY);
        }
    }

    /**
     * Shows the help page bundled in the app assets inside a full-screen dialog.
     */
    public void showHelp() {
        WebView webview = new WebView(this);
        webview.loadUrl("file:///android_asset/help_display.html");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Dialog hlpDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        hlpDialog.addContentView(webview, layoutParams);
        hlpDialog.show();
    }

    /** Navigation Bar Management Code - BEGINING **/
    private final Runnable mHideToolbar = new Runnable() {
        // Posted on mHandler by startToolBarDelay, NAVIGATION_BAR_DELAY after the toolbar
        // appeared. It runs on the thread that created mHandler in onCreate.
        @Override
        public void run() {
            Thread.currentThread().setName("RemoteDActivity:mHideToolbar");
            HideNavigationBar();
        }
    };

    /**
     * Cancels any pending auto-hide before hiding, so no stale callback fires later. disableNavUI
     * saves focus before the toolbar disappears.
     */
    private void HideNavigationBar() {
        endToolBarDelay();
        disableNavUI();
    }

    /**
     * Schedules the auto-hide first, then shows the toolbar and restores focus.
     */
    private void ShowNavigationBar() {
        resetToolBarDelay();
        enableNavUI();
    }

    private void startToolBarDelay() {
        if (mHandler != null)
            mHandler.postDelayed(mHideToolbar, NAVIGATION_BAR_DELAY);
    }
    private void endToolBarDelay() {
        if (mHandler != null)
            mHandler.removeCallbacks(mHideToolbar);
    }
    /**
     * Restarting the delay keeps the toolbar up for 3000 ms after the latest key press, not after
     * it first appeared.
     */
    private void resetToolBarDelay() {
        endToolBarDelay();
        startToolBarDelay();
    }

    private void disableNavUI()
    {
        // Runs before the action bar hides, so the focused button can still be found.
        setLastSelectedToolbarMenuItem();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getSupportActionBar().hide();

        if(android.os.Build.VERSION.SDK_INT < 11)
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Id and position of the toolbar button that last had focus, or -1 for none. Both are saved in
     * preferences and read back in onCreate.
     */
    private int lastSelectedFloatingBarButtonId = -1;
    private int lastSelectedFloatingBarButtonIndex = -1;
    /**
     * Scans the toolbar for the action view that holds focus; if none does, both values become -1.
     * Preferences are written only when the pair changes.
     */
    private void setLastSelectedToolbarMenuItem() {
        int i = 0;
        Toolbar toolbar = findViewById(R.id.toolbar_display);
        final Menu menu = toolbar.getMenu();
        int lastSelectedFloatingBarButtonIndexTemp = -1;
        int lastSelectedFloatingBarButtonIdTemp = -1;

        if (null != menu) {
            for (i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getActionView() != null &&  menu.getItem(i).getActionView().hasFocus()) {
                    lastSelectedFloatingBarButtonIdTemp = menu.getItem(i).getItemId();
                    lastSelectedFloatingBarButtonIndexTemp = i;
                }
            }
        }
        if (this.lastSelectedFloatingBarButtonIndex != lastSelectedFloatingBarButtonIndexTemp || this.lastSelectedFloatingBarButtonId != lastSelectedFloatingBarButtonIdTemp) {
            SharedPreferences.Editor editor = getSharedPreferences("Setting", MODE_PRIVATE).edit();
            editor.putInt("lastSelectedFloatingBarButtonIndex", lastSelectedFloatingBarButtonIndexTemp);
            editor.putInt("lastSelectedFloatingBarButtonId", lastSelectedFloatingBarButtonIdTemp);
            editor.apply();
            this.lastSelectedFloatingBarButtonIndex = lastSelectedFloatingBarButtonIndexTemp;
            this.lastSelectedFloatingBarButtonId = lastSelectedFloatingBarButtonIdTemp;
        }
    }

    // remote control keys are handled on key release
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Remote keys act on release only. Back, Escape and gamepad B are consumed, so no default
        // back handling sees their release. Select and arrow keys go to handleKeyEvent and Menu
        // opens the drawer; these still reach super, so normal focus movement between toolbar
        // buttons continues.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    onBackOperation();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    handleKeyEvent(event);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    openDrawerMenu();
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }
    /** Navigation Bar Management Code - END **/

    private void enableNavUI()
    {
        // Shows the action bar and moves D-pad focus to the remembered button.
        this.getSupportActionBar().show();

        setFocusToLastSelectedToolbarButton();
    }

    /**
     * Applies only to app types 6 and 7. It tries the remembered id first, then walks positions
     * down from the remembered index to 0, skipping buttons that are hidden or disabled. If
     * nothing usable is found, the hamburger button takes focus. Example: if remembered index 3 is
     * disabled, indexes 2, 1 and 0 are tried in turn.
     */
    private void setFocusToLastSelectedToolbarButton() {
        // TV app types
        boolean isOlqTV = (CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7);
        if (isOlqTV) {
            View rtnToReturn = null;
            Menu menu = null;

            Toolbar toolbar = findViewById(R.id.toolbar_display);
            menu = toolbar.getMenu();

            if (null != menu) {
                // Play/Pause has id 0, so requiring an id above 0 means that button can only be
                // found through the index walk below.
                if (this.lastSelectedFloatingBarButtonId > 0) {
                    MenuItem item = this.getToolbarMenuItemById(this.lastSelectedFloatingBarButtonId);
                    if (null != item) {
                        rtnToReturn = item.getActionView();
                        if (rtnToReturn != null && (rtnToReturn.getVisibility() != View.VISIBLE || !rtnToReturn.isEnabled()) ) {
                            rtnToReturn = null;
                        }
                    }
                }

                int i = this.lastSelectedFloatingBarButtonIndex;
                while (i >= 0 && null == rtnToReturn) {
                    if (i < menu.size() && menu.getItem(i) != null && menu.getItem(i).getActionView() != null) {
                        rtnToReturn = menu.getItem(i).getActionView();
                        if (rtnToReturn != null && (rtnToReturn.getVisibility() != View.VISIBLE || !rtnToReturn.isEnabled())) {
                            rtnToReturn = null;
                        }
                    }
                    i--;
                }
            }
            if (rtnToReturn != null) {
                rtnToReturn.requestFocus();
            } else {
                m_hamburgermenu_button.setFocusable(true);
                m_hamburgermenu_button.requestFocus();
            }
        }
    }

    /**
     * Finds the hamburger by comparing each ImageButton's drawable with the toolbar's navigation
     * icon by identity. Returns null when none matches.
     */
    private ImageButton getToolbarNavigationButton() {
        Toolbar toolbar = findViewById(R.id.toolbar_display);
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = toolbar.getChildAt(i);
            if (childView instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) childView;
                if (imageButton.getDrawable() == toolbar.getNavigationIcon()) {
                    return imageButton;
                }
            }
        }
        return null;
    }

    /**
     * Linear search of the toolbar items by id. Returns null when the id is missing or the lookup
     * throws.
     */
    public MenuItem getToolbarMenuItemById(int id) {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_display);
            Menu menu = toolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == id) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // back key is handled in dispatchKeyEvent
    }

    /**
     * Back closes one layer at a time. First it closes the drawer and hides the toolbar if either
     * is showing. With both gone, a connected session shows its status dialog, which offers
     * Disconnect, and an unconnected one exits with RESULT_CODE_EXIT_APP.
     */
    private void onBackOperation()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_display);
        if( drawer.isDrawerOpen(Gravity.START) || this.getSupportActionBar().isShowing())
        {
            if (drawer.isDrawerOpen(Gravity.START))
                drawer.closeDrawer(Gravity.START);
            if (this.getSupportActionBar().isShowing())
                HideNavigationBar();
        }
        else
        {
            if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                showConnectionStatusDialog();
            }
            else
            {
                this.setResult(Status.RESULT_CODE_EXIT_APP);
                finish();
            }
        }
    }

    /**
     * pauseSession and resumeSession keep the manager, OffScreenBuffer, sessionPaused and the status text
     * in step. The toolbar's play/pause icon depends on sessionPaused.
     */
    private void pauseSession() {
        CCommonData.m_OlqManager.pauseSession();
        CCommonData.m_offScreenBuffer.setDisplayPaused(true);
        this.sessionPaused = true;
        this.setLiveText("Host Session Paused");
    }

    private void resumeSession() {
        CCommonData.m_OlqManager.resumeSession();
        CCommonData.m_offScreenBuffer.setDisplayPaused(false);
        this.sessionPaused = false;
        this.setLiveText(null);
    }

    /**
     * Rebuilds the toolbar so the monitor buttons follow the latest monitor list.
     */
    private void UpdateMonitorUi() {
        Log.d("CHMON", "UpdateMonitorUi: ");
        invalidateOptionsMenu();
    }

    /**
     * Acts only in CONNECTING_B and when the last display was not wireless. It stores the monitor
     * number in the profile record and saves the record, so a later session start can switch back
     * to that monitor.
     */
    private void saveCurrentMonitorInUse (int last_used_monitor_no) {
        if (CCommonData.m_OlqManager.GetIntermediateState() == COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_B) {
            SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            settings.edit();
            Boolean isLastDisplayWireless = Boolean.valueOf(settings.getBoolean("isLastDisplayWireless", false));
            if (!isLastDisplayWireless) {
                Log.d("AUTO_CONNECT_110", "Saving current used Monitor No: lastUsedMonitorNo: " + last_used_monitor_no);
                CCommonData.m_OlqManager.m_ProfRecd.m_last_used_monitor_no = last_used_monitor_no;
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
            }
        }
    }

    /**
     * Adds monitor buttons first, only when the host reports more than one monitor and at most the
     * first four. Then come Refresh, Play/Pause, Capture and Share (not on app types 6 and 7), and
     * the two scale buttons. A failure while reading monitors is only logged and the fixed buttons
     * are still added. Scale button state and focus are reapplied after every rebuild.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu /*menu item list */) {
        try {
            ArrayList<MonitorInfo> monList = CCommonData.m_OlqManager.GetAttacheMonitorList();
            if (monList != null) {
                int listSize =  monList.size();
                if (listSize > 1) {
                    // Caps the buttons at four; with two monitors, listCount becomes 2.
                    int listCount =4;
                    if (listSize < listCount)
                        listCount = listSize;
                    for (int k = 0 ; k < listCount; k++) {
                        MonitorInfo mon = monList.get(k);
                        // The wireless flag is set to zero before use, so the non-wireless icon
                        // variants are chosen here.
                        mon.m_IsWiresess = 0;
                        String text = "M" + mon.m_monitorNo;
                        // The shared monitor gets the highlighted icon and is recorded as the last
                        // one used. Icons follow the list position k, not the monitor number.
                        if (mon.m_SharedMonitor == 1) {
                            saveCurrentMonitorInUse(mon.m_monitorNo);
                            addMenuItem(menu, TOP_MENU_ITEM_MONITOR_BASE + mon.m_monitorNo, text, getMonitorButtonIcon(k, true, mon.m_IsWiresess));

                        }else {
                            addMenuItem(menu, (TOP_MENU_ITEM_MONITOR_BASE + mon.m_monitorNo), text, getMonitorButtonIcon(k, false, mon.m_IsWiresess));
                        }
                        Log.d("CHMON", "Add monitor button " + text);
                        LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.onCreateOptionsMenu", "RemoteDisplayActivity: Add monitor button " + text + "Mon.m_IsWiresess: " + mon.m_IsWiresess);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("CHMON", "onCreateOptionsMenu: Exception: " + e.getMessage());
        }

        String text = "Refresh";
        addMenuItem(menu, TOP_MENU_ITEM_REFRESH_HOST_DISPLAY, text, R.drawable.baseline_refresh_black_36);

        // play/pause button
        if (this.sessionPaused) {
            text = "Play";
            addMenuItem(menu, TOP_MENU_ITEM_PLAY_PAUSE, text, R.drawable.baseline_play_arrow_black_36);

        } else {
            text = "Pause";
            addMenuItem(menu, TOP_MENU_ITEM_PLAY_PAUSE, text, R.drawable.baseline_pause_black_36);

        }

        // capture and share buttons are not shown on the TV app types
        if(CCommonData.m_OlqAppType != 6 && CCommonData.m_OlqAppType != 7)
        {
            text = "Capture";
            addMenuItem(menu, TOP_MENU_ITEM_CAPTURE_SCREENSHOT, text, R.drawable.baseline_camera_alt_black_36);

            text = "Share";
            addMenuItem(menu, TOP_MENU_ITEM_SHARE_SCREENSHOT, text, R.drawable.baseline_share_black_36);
        }

        text = "Scale 1:1";
        addMenuItem(menu, TOP_MENU_ITEM_SCALE_ONE_ONE, text, R.drawable.baseline_1_isto_1_black_36);


        text = "Full Screen";
        addMenuItem(menu, TOP_MENU_ITEM_SCALE_FIT, text, R.drawable.baseline_fullscreen_black_36);

        // Sets the scale buttons from the canvas's current scale, since the menu was just built
        // with all of them enabled.
        enableDisableScaleButtonsFor(m_rda_canvas.getScale());
        setFocusToLastSelectedToolbarButton();

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Clicks on action views do not reach the menu's own item selection. This listener finds the
     * item whose action view is the clicked button, by identity, and passes it to
     * onOptionsItemSelected.
     */
    private final View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Toolbar toolbar = findViewById(R.id.toolbar_display);
            Menu menu = toolbar.getMenu();
            MenuItem item = null;
            if (view != null && menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) != null) {
                        if (menu.getItem(i).getActionView() == view) {
                            item = menu.getItem(i);
                        }
                    }
                }
            }
            onOptionsItemSelected(item);
        }
    };

    /**
     * Records the focused toolbar button each time one gains focus.
     */
    View.OnFocusChangeListener menuItemFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasfocus) {
            if (hasfocus) {
                setLastSelectedToolbarMenuItem();
            }
        }
    };

    /**
     * Each button is an ImageButton action view with the theme's selectable background for press
     * and focus feedback, focusable for D-pad use and always shown in the toolbar. All of them
     * share the click and focus listeners above.
     */
    private void addMenuItem(Menu menu, int itemId, String text, int iconId) {
        ImageButton btn = new ImageButton(this);
        btn.setImageResource(iconId);
        btn.setFocusable(true);
        btn.setOnClickListener(menuItemClickListener);
        btn.setOnFocusChangeListener(menuItemFocusChangeListener);

        //To set background
        TypedValue outValue = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        btn.setBackgroundResource(outValue.resourceId);

        menu.add(0, itemId, 0, text).setActionView(btn)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Branches on the ids defined at the top. Play/Pause requests a rebuild and flips the session;
     * the rebuilt menu reads sessionPaused for its icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == TOP_MENU_ITEM_PLAY_PAUSE) {
            if (sessionPaused == true) {
                invalidateOptionsMenu();
                resumeSession();
            } else {
                invalidateOptionsMenu();
                pauseSession();

            }
        } else if (id == TOP_MENU_ITEM_CAPTURE_SCREENSHOT || id == TOP_MENU_ITEM_SHARE_SCREENSHOT) {
            captureScreenshotOrShare(item.getItemId());
        }
        else if (id == TOP_MENU_ITEM_SCALE_ONE_ONE) {
            if (m_rda_canvas != null) {
                m_rda_canvas.setScale(OlqCanvas.CanvasScale.SCALE_ONE_ONE);
                enableDisableScaleButtonsFor(OlqCanvas.CanvasScale.SCALE_ONE_ONE);
                // The 1:1 button has just been disabled and made unfocusable, so focus moves to
                // the fit button; the fit branch does the reverse.
                getToolbarMenuItemById(TOP_MENU_ITEM_SCALE_FIT).getActionView().requestFocus();
            }
        }
        else if (id == TOP_MENU_ITEM_SCALE_FIT) {
            if (m_rda_canvas != null) {
                m_rda_canvas.setScale(OlqCanvas.CanvasScale.SCALE_FIT);
                enableDisableScaleButtonsFor(OlqCanvas.CanvasScale.SCALE_FIT);
                getToolbarMenuItemById(TOP_MENU_ITEM_SCALE_ONE_ONE).getActionView().requestFocus();
            }
        }
        else if (id == TOP_MENU_ITEM_SCALE_BEST_FIT) {
            if (m_rda_canvas != null) {
                m_rda_canvas.setScale(OlqCanvas.CanvasScale.SCALE_BEST_FIT);
            }
        }
        else if (id == OP_MENU_ITEM_DISPLAY_SCALE_OPTIONS) {
            ShowDisplayScalingOptionsDialog();
        }
        else if (id == TOP_MENU_ITEM_REFRESH_HOST_DISPLAY) {
            refresh();
        }
        else if (id >= TOP_MENU_ITEM_MONITOR_BASE && id <= (TOP_MENU_ITEM_MONITOR_BASE + 15) ) {
            int monitorNo = (item.getItemId() - TOP_MENU_ITEM_MONITOR_BASE);
            if (CCommonData.getCurrentMonitorNo() != monitorNo)
                ChangeMonitor(item.getItemId() - TOP_MENU_ITEM_MONITOR_BASE);
        }
        return super.onOptionsItemSelected(item);
    }

    private void captureScreenshotOrShare(int requestFromMenuItem) {
        OlqCanvas.CanvasScale canvasScale  = m_rda_canvas.getScale();
        // When the whole host screen is already visible (fit, 1:1, or the full view), the image is
        // taken without asking. A null bitmap tells OffScreenBuffer to use the full display.
        if(canvasScale == OlqCanvas.CanvasScale.SCALE_FIT || canvasScale == OlqCanvas.CanvasScale.SCALE_ONE_ONE || m_rda_canvas.isFullViewVisible() ){
            if(requestFromMenuItem == TOP_MENU_ITEM_CAPTURE_SCREENSHOT)
                CCommonData.m_offScreenBuffer.savePktAsFile(null);
            else if(requestFromMenuItem == TOP_MENU_ITEM_SHARE_SCREENSHOT)
                CCommonData.m_offScreenBuffer.shareScreenshotToOtherApps(null);
        }
        else
            showScreenCaptureSelectionDialog(requestFromMenuItem);
    }

    /**
     * The dialog is built on the first call and kept. Its texts follow the requesting button, and
     * the OK listener is set anew each time so it captures the current request.
     */
    public void showScreenCaptureSelectionDialog(final int requestFromMenuItem) {
        if (screenCaptureSelectDialog == null) {
            screenCaptureSelectDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            screenCaptureSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            screenCaptureSelectDialog.setCancelable(true);
            screenCaptureSelectDialog.setContentView(R.layout.screen_capture_selection_dialog);
            Button btnCancel = screenCaptureSelectDialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenCaptureSelectDialog.dismiss();
                }
            });
        }
        TextView messageTextView = screenCaptureSelectDialog.findViewById(R.id.screen_capture_dialog_message);
        RadioButton radioButtonfull = screenCaptureSelectDialog.findViewById(R.id.radio_save_full_display);
        RadioButton radioButtonview = screenCaptureSelectDialog.findViewById(R.id.radio_save_current_view);
        if(requestFromMenuItem == TOP_MENU_ITEM_CAPTURE_SCREENSHOT) {
            messageTextView.setText("Please select display area to be saved");
            radioButtonfull.setText("Save Full Display");
            radioButtonview.setText("Save Current View");
        }
        else if(requestFromMenuItem == TOP_MENU_ITEM_SHARE_SCREENSHOT) {
            messageTextView.setText("Please select display area to be shared");
            radioButtonfull.setText("Share Full Display");
            radioButtonview.setText("Share Current View");
        }

        Button btnOK = screenCaptureSelectDialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenCaptureSelectDialog.dismiss();

                RadioGroup radioGroup = screenCaptureSelectDialog.findViewById(R.id.radio_group_screenshot_select);
                // Full display passes null to the buffer. Current view passes the canvas viewport
                // bitmap, and a failure there shows a toast.
                int selectedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                if(requestFromMenuItem == TOP_MENU_ITEM_CAPTURE_SCREENSHOT) {
                    if (selectedRadioButtonId == R.id.radio_save_full_display)
                        CCommonData.m_offScreenBuffer.savePktAsFile(null);
                    else {
                        try {
                            Bitmap bitmap = m_rda_canvas.getCurrentViewPort();
                            CCommonData.m_offScreenBuffer.savePktAsFile(bitmap);
                        } catch (Exception e) {
                            Toast.makeText(RemoteDisplayActivity.this, "Error in saving screen image...", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else if(requestFromMenuItem == TOP_MENU_ITEM_SHARE_SCREENSHOT)
                {
                    if (selectedRadioButtonId == R.id.radio_save_full_display)
                        CCommonData.m_offScreenBuffer.shareScreenshotToOtherApps(null);
                    else {
                        try {
                            Bitmap bitmap = m_rda_canvas.getCurrentViewPort();
                            CCommonData.m_offScreenBuffer.shareScreenshotToOtherApps(bitmap);
                        } catch (Exception e) {
                            Toast.makeText(RemoteDisplayActivity.this, "Error in saving screen image...", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });
        // Display dialog
        screenCaptureSelectDialog.show();
    }
    /**
     * 1:1 disables its own button and enables fit, and fit does the reverse. SCALE_OTHER, sent
     * after a canvas scale change, enables both. Any other scale leaves the buttons as they are.
     * Disabled buttons are also made unfocusable, so D-pad movement skips them, and missing items
     * are skipped.
     */
    private void enableDisableScaleButtonsFor(OlqCanvas.CanvasScale canvasScale) {

        MenuItem item1 = getToolbarMenuItemById(TOP_MENU_ITEM_SCALE_ONE_ONE);
        MenuItem item2 = getToolbarMenuItemById(TOP_MENU_ITEM_SCALE_FIT);

        Drawable scale1To1Drawable = getResources().getDrawable(R.drawable.baseline_1_isto_1_black_36);
        Drawable scaleFitDrawable = getResources().getDrawable(R.drawable.baseline_fullscreen_black_36);

        if(canvasScale == OlqCanvas.CanvasScale.SCALE_ONE_ONE) {
            scale1To1Drawable.setAlpha(SCALE_BUTTON_DISABLED_ALPHAVALUE);

            if(item1 != null) {
                item1.setEnabled(false);
                item1.getActionView().setEnabled(false);
                item1.getActionView().setFocusable(false);
            }

            scaleFitDrawable.setAlpha(SCALE_BUTTON_ENABLED_ALPHAVALUE);

            if(item2 != null) {
                item2.setEnabled(true);
                item2.getActionView().setEnabled(true);
                item2.getActionView().setFocusable(true);
            }
        } else  if (canvasScale == OlqCanvas.CanvasScale.SCALE_FIT) {
            scale1To1Drawable.setAlpha(SCALE_BUTTON_ENABLED_ALPHAVALUE);

            if(item1 != null) {
                item1.setEnabled(true);
                item1.getActionView().setEnabled(true);
                item1.getActionView().setFocusable(true);
            }

            scaleFitDrawable.setAlpha(SCALE_BUTTON_DISABLED_ALPHAVALUE);

            if(item2 != null) {
                item2.setEnabled(false);
                item2.getActionView().setEnabled(false);
                item2.getActionView().setFocusable(false);
            }
        } else if (canvasScale == OlqCanvas.CanvasScale.SCALE_OTHER) {
            scale1To1Drawable.setAlpha(SCALE_BUTTON_ENABLED_ALPHAVALUE);

            if(item1 != null) {
                item1.setEnabled(true);
                item1.getActionView().setEnabled(true);
                item1.getActionView().setFocusable(true);
            }

            scaleFitDrawable.setAlpha(SCALE_BUTTON_ENABLED_ALPHAVALUE);

            if(item2 != null) {
                item2.setEnabled(true);
                item2.getActionView().setEnabled(true);
                item2.getActionView().setFocusable(true);
            }
        }
    }


    /**
     * Copies the database file at the fixed data path into the database location folder under the
     * given name, creating a "temp" subfolder there first. Returns true on success and false on
     * any IO error.
     */
    private boolean exportDB(String toFile) {
        File sd = Environment.getDataDirectory();
        String currentDBPath = "/data/com.youlinq.adisplay/databases/YouLinQ.db";
        File currentDB = new File(sd, currentDBPath);

        File dbTempDirectory = new File(CCommonData.getDbLocationOnlyPath(), "temp");
        if (!dbTempDirectory.exists()) {
            dbTempDirectory.mkdirs();
        }
        File backupDB;
        backupDB = new File(CCommonData.getDbLocationOnlyPath(), toFile);

        FileChannel src = null;
        FileChannel dst = null;
        try {
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Drawer actions. Switching to photos pauses the session, starts the media screen with
     * "from_display" and finishes this activity. Connection status shows the dialog when connected
     * and otherwise reopens the machine list. The drawer closes after every choice.
     */
    @Override
    public boolean onNavigationItemSelected( MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.display_switch_to_photos) {

            invalidateOptionsMenu();
            pauseSession();

            Intent intent = new Intent(RemoteDisplayActivity.this, MediaDisplayActivity.class);
            intent.putExtra("from_display",true);
            startActivity(intent);
            finish();
        } else if (id == R.id.display_conn_status) {
            if (CCommonData.m_OlqManager.IsConnected()) {
                showConnectionStatusDialog();
            } else {
                if (CCommonData.m_OlqManager != null) {
                    Intent intent = new Intent(this, MachineListRecyclerView.class);
                    startActivityForResult(intent, Status.REQUEST_CODE_RA);
                }
            }
        } else if (id == R.id.display_log) {
            // Opens the log in an external text editor only if the file exists; otherwise a toast
            // tells the user there is none.
            File logFile = CCommonData.getLogFileLocation();
            if (logFile.exists()) {
                CCommonData.openTextFileUsingDefaultEditor(this, logFile);
            }
            else
                Toast.makeText(this, "There is no log available at this time.", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.display_show_settings) {
            Intent intent = new Intent(this, SettingsDisplay.class);
            intent.putExtra("DISPLAY_UI", true);
            startActivity(intent);
        } else if (id == R.id.display_support) {
            startActivity(new Intent(this, SupportInfo.class));
        } else if (id == R.id.display_help) {
            startActivity(new Intent(this, DisplayHelpInfoLocal.class));
        }
        else if (id == R.id.add_miracast_display) {
            ShowMonitorSettingsDialog();
        }
        else if (id == R.id.stop_miracast_session) {
            onStopMiracastSession();
        }
        else if (id == R.id.reset_discovery) {
            onresetDiscovery();
        }
        else if (id == R.id.reset_Wifi) {
            onResetwifi();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_display);
        drawer.closeDrawer(Gravity.START);
        item.setCheckable(false);
        drawer.closeDrawers();


        return true;
    }

    /* * * * * * * * * * * *  Miraacast Code Start * * * * * * * * * * *  *   */

    public void registerP2PConnection() {
        RegisterP2PConnection();
    }
    /**
     * Initializes and then registers the P2P connection. While no wireless session is alive, it
     * resets the device-name flag so the name is sent to the host again. Does nothing before
     * p2pconnection exists.
     */
    public void RegisterP2PConnection(){
        if (null != p2pconnection) {
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.RegisterP2PConnection", "RegisterP2PConnection(): Initializing P2PConnection");
            p2pconnection.initialize();
            if (miracastsessionAlive == false)
                m_DeviceNameSentToHost = false;
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.RegisterP2PConnection", "RegisterP2PConnection(): Registering P2PConnection");
            p2pconnection.register();
            Log.d("MiracastDisplay", "Registering P2PConnection");
        }
    }

    /**
     * Unregisters and clears the device-name flag, so the next registration sends the name again.
     */
    public void UnregisterP2PConnection()
    {
        if (null != p2pconnection) {
            p2pconnection.unregister();
            m_DeviceNameSentToHost = false;
            Log.d("MiracastDisplay", "Unregistering P2P Connection");
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.UnregisterP2PConnection", "UnregisterP2PConnection(): Uninitializing P2PConnection");
        }
    }

    /**
     * Restarts P2P discovery and re-enables the reset entry in the drawer.
     */
    private void onresetDiscovery(){
        resetDiscovery();
        if (drawerMenu != null) {
            MenuItem item1 = drawerMenu.findItem(R.id.reset_discovery);
            item1.setEnabled(true);
            MenuItem item2 = drawerMenu.findItem(R.id.reset_discovery);
            item2.setEnabled(true);
        }
    }

    /**
     * Asks the P2P connection to stop and restart discovery; does nothing when it is missing.
     */
    public void resetDiscovery(){
        if (p2pconnection != null) {
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.resetDiscovery", "RemoteDisplayActivity: ResetDiscovery, stopRestartP2P");
            p2pconnection.stopRestartP2P();
        }
    }

    private void onResetwifi() {
        resetWifi();
    }

    /**
     * Cycles Wi-Fi on a background thread (off, a 20 s pause, then on) and allows P2P restarts
     * again. A timer fires at once and then every 1000 ms, logging a countdown on the UI thread
     * for 20 ticks before cancelling itself.
     */
    public void resetWifi() {
        SleepingThread runnable = new SleepingThread();
        Thread thread = new Thread(runnable);
        thread.start();
        setPreventp2pRestart(false);
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            int countdown = 20;
            @Override
            public void run() {
                if (countdown > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MiracastDisplay", "Status: Resetting... Please Wait " + countdown--);
                            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.resetWifi", "RemoteDisplayActivity: ResetDiscovery, resetWifi");
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Turns Wi-Fi off, sleeps 20 seconds and turns it back on. If interrupted during the sleep,
     * Wi-Fi is left off.
     */
    class SleepingThread implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("RemoteDActivity:SleepingThread");
            wifiManager.setWifiEnabled(false);
            Log.d("MiracastDisplay", "Sleeping");
            try {
                TimeUnit.SECONDS.sleep(20);
                wifiManager.setWifiEnabled(true);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends any wireless-display session, then unregisters P2P. Used by disconnect, the stop
     * broadcast and the keep-alive expiry path.
     */
    private void UnRegisterP2PAndStopMiracastConnection() {
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.UnRegisterP2PAndStopMiracastConnection", "RemoteDisplayActivity: UnRegisterP2PAndStopMiracastConnection()");
        stopMiracastSession();
        UnregisterP2PConnection();
    }

    private void onStopMiracastSession(){
        stopMiracastSession();
    }

    /**
     * Acts only while a session is alive. The stop message, selector 8, is sent from a new thread
     * so the send does not run on the UI thread. The alive flag itself changes only through
     * setmiracastsessionAlive.
     */
    public void stopMiracastSession(){
        if (miracastsessionAlive == true){
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.stopMiracastSession", "RemoteDisplayActivity: stopMiracastSession(): Stopping Session");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("RemoteDActivity:stopMiracastSession");
                    miracastProtocol.getMessages().setWhichMtoSend(8);
                    miracastProtocol.getMessages().send();
                }
            }).start();
        }
    }

    /**
     * Called when Wi-Fi P2P group info arrives. It enables the stop entry and starts one protocol
     * thread toward the group owner's address; a repeat callback while that thread is alive is
     * ignored. Failures are only logged.
     */
    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
        Log.d("MiracastDisplayinfo ", p2pInfo.toString());
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onConnectionInfoAvailable", "RemoteDisplayActivity: onConnectionInfoAvailable()");
        try {
            setEnable(R.id.stop_miracast_session, true);
            if (communicationThread!= null && communicationThread.isAlive()){
                LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onConnectionInfoAvailable", "RemoteDisplayActivity: onConnectionInfoAvailable(): miracastProtocol communicationThread already running");
                return;
            }
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.onConnectionInfoAvailable", "RemoteDisplayActivity: onConnectionInfoAvailable(): Start miracastProtocol communicationThread");
            miracastProtocol = new MiracastProtocol(p2pInfo.groupOwnerAddress, this);
            communicationThread = new Thread(miracastProtocol);
            communicationThread.start();


        } catch (Exception e) {
            Log.d("MiracastDisplay", e.toString());
            LoggingThread.getLogger().LogError("RemoteDisplayActivity.onConnectionInfoAvailable", "RemoteDisplayActivity: MiracastDisplay: Exception: " + e.toString());
        }
    }

    /**
     * The MiracastInterface callbacks from here down give the protocol and P2P classes read and
     * write access to this activity's flags and filter.
     */
    @Override
    public boolean isMiracastSessionAlive() {
        return miracastsessionAlive;
    }

    @Override
    public boolean isPreventp2pRestart() {
        return preventp2pRestart;
    }

    @Override
    public void setPreventp2pRestart(boolean preventp2pRestart) {
        this.preventp2pRestart = preventp2pRestart;
    }

    @Override
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }

    @Override
    public boolean isFileStoragePermitted() {
        return fileStoragePermitted;
    }

    @Override
    public void setmiracastsessionAlive(boolean miracastsessionalive) {
        miracastsessionAlive = miracastsessionalive;
    }

    @Override
    public void SetVirtualMonitorName(String name) {
        this.MiracastDevName = name;
        Log.d("MiracastDevName", name);
    }

    public String GetVirtualMonitorName(){
        return this.MiracastDevName;
    }

    /**
     * Sends the wireless monitor size only when CCommonData holds a positive width and height. The
     * packet targets the shared-monitor array index from the network manager, and the depth also
     * comes from CCommonData. Example: 1920, 1080 and 32 send a 1920 by 1080 by 32 request.
     */
    public void SendVirtualMonResolution() {
        if (CCommonData.m_virtualMonWidth > 0 && CCommonData.m_virtualMonHeight > 0){
            int monArrayId = CCommonData.m_OlqManager.m_networkManager.Get_SharedMonitors_ArrayIndex();
            m_virtualMonWidth = CCommonData.m_virtualMonWidth;
            m_virtualMonHeight = CCommonData.m_virtualMonHeight;
            m_virtualMonDepth = CCommonData.m_virtualMonDepth;

            CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
            packet.SetResolutionData(monArrayId, CCommonData.m_virtualMonWidth, CCommonData.m_virtualMonHeight, CCommonData.m_virtualMonDepth);
            CCommonData.sendCommand(packet, false);
            Log.d("DISPNAME", "RemoteDisplayActivity: SendVirtualMonResolution() GEN_PACKET_TYPE_SET_DISPLAY_RESOLUTION generic packet (W * H * D) = " + m_virtualMonWidth + " * " + m_virtualMonHeight + " * " + m_virtualMonDepth + " --- MonitorArrayIndex: " +  monArrayId);
            LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.SendVirtualMonResolution", "RemoteDisplayActivity: SendVirtualMonResolution() GEN_PACKET_TYPE_SET_DISPLAY_RESOLUTION generic packet (W * H * D) = " + m_virtualMonWidth + " * " + m_virtualMonHeight + " * " + m_virtualMonDepth + " --- MonitorArrayIndex: " +  monArrayId);
        }
    }

    /**
     * Sends the virtual monitor name in a generic packet, after setting
     * CUIClientInterface.m_AddMonitorTriggered.
     */
    @Override
    public void SendAndroidDeviceNameToHostForMircastConn() {
        String devName = this.GetVirtualMonitorName();
        CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
        packet.SetDeviceName(devName);
        CUIClientInterface.m_AddMonitorTriggered = true;
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.SendAndroidDeviceNameToHostForMircastConn", "Send Android DeviceName To Host For Mircast Connection");
        CCommonData.sendCommand(packet, false);
        Log.d("Miracast", "SendAndroidDeviceNameToHostForMircastConn- Send Comand called for generic packet");
    }

    /**
     * When discovery starts, tells the host the device name under which it can be found.
     */
    @Override
    public void wifi_p2p_discovery_statred() {
        String devName = this.GetVirtualMonitorName();
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.wifi_p2p_discovery_statred","RemoteDisplayActivity: wifi_p2p_discovery_statred(): myDeviceName: " + devName);
        CCommonData.m_CInterface.sendWFDDiscoverableMessage(devName);
    }

    /**
     * Host machine id from preferences, or "" when none was ever stored.
     */
    @Override
    public String getHostMachineId() {
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        String hostPcMId = settings.getString("hostPcMachineId", "");
        return hostPcMId;
    }

    @Override
    public void resetAddMonitorMenu() {
           resetMiracastMenuItems();
    }

    /**
     * Passes the failure text to the host through the client interface.
     */
    @Override
    public void reportWifiDiscoveryFailure(String s) {
           CCommonData.m_CInterface.sendAddMonitorFailedNoWIfiDiscovery(s);
    }

    private void setEnable(int id , boolean state) {
           EnableDisableState(id, state);
    }

    /**
     * Asks the host to start its connection, then logs the start locally.
     */
    @Override
    public void MiraCastSessionStarted() {
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.MiraCastSessionStarted", "RemoteDisplayActivity: MiraCastSessionStarted()");
        CCommonData.m_CInterface.sendInitiateHostConnectionMessage();
           MiracastSessionStarted();
    }

    /**
     * Sets the enabled state of a drawer item; the id must exist in the drawer menu.
     */
    public void EnableDisableState(int id, boolean state){
         if (drawerMenu != null){
              MenuItem item1 = drawerMenu.findItem(id);
              item1.setEnabled(state);
         }
    }

    /**
     * Returns the wireless entries to idle: the reset entry enabled and stop-session disabled.
     */
    public void resetMiracastMenuItems(){
        if (drawerMenu != null){
            Log.d("Miracast", "Resetting Menu Items");
            MenuItem item1 = drawerMenu.findItem(R.id.reset_discovery);
            item1.setEnabled(true);
            MenuItem item2 = drawerMenu.findItem(R.id.reset_discovery);
            item2.setEnabled(true);
            MenuItem item3 = drawerMenu.findItem(R.id.stop_miracast_session);
            item3.setEnabled(false);
        }
    }

    public void MiracastSessionStarted() {
        Log.d("Miracast", "Session Started Sucessfully");
    }

    /**
     * Resolution picker for the wireless monitor. It cannot be cancelled by back or an outside
     * touch, and OK starts P2P registration. Each selection writes m_virtualMonWidth and
     * m_virtualMonHeight, falling back to the user settings size for an unknown string or no
     * selection.
     */
    public void ShowMonitorSettingsDialog() {
    String monSettings= CCommonData.m_OlqManager.m_UserSettings.m_iWidth + "x" + CCommonData.m_OlqManager.m_UserSettings.m_iHeight;
        String[] resolutionList = getResources().getStringArray(R.array.MiracastSupportedResolutions);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(RemoteDisplayActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_add_monitor_setting, null);
        mBuilder.setView(mView);
        mBuilder.setTitle("Select Resolution");
        mBuilder.setCancelable(false);
        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.ShowMonitorSettingsDialog", "RemoteDisplayActivity: Show monitor resolution list");
        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.ShowMonitorSettingsDialog", "Clicked Ok. Start Miracast Session calling registerP2PConnection");
                registerP2PConnection();
            }
        });
        AlertDialog dialog = mBuilder.create();

        Spinner spinner = (Spinner) mView.findViewById(R.id.Spinner01);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, resolutionList);
        spinner.setAdapter(adapter);
        // Preselects the user's current size as "WxH", such as "1280x720", when the list has it;
        // otherwise "1920x1080".
        int spinnerPos = adapter.getPosition(monSettings);
        if (spinnerPos < 0) {
            spinnerPos = adapter.getPosition("1920x1080");
            spinner.setSelection(spinnerPos);
        } else {
            spinner.setSelection(spinnerPos);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = (String) parent.getItemAtPosition(position);

                // Example: "1360x768" gives width 1360 and height 768.
                switch (item) {
                    case "640x480":
                        m_virtualMonWidth = 640;
                        m_virtualMonHeight = 480;
                        break;
                    case "1280x720":
                        m_virtualMonWidth = 1280;
                        m_virtualMonHeight = 720;
                        break;
                    case "1920x1080":
                        m_virtualMonWidth = 1920;
                        m_virtualMonHeight = 1080;
                        break;
                    case "800x600":
                        m_virtualMonWidth = 800;
                        m_virtualMonHeight = 600;
                        break;
                    case "1024x768":
                        m_virtualMonWidth = 1024;
                        m_virtualMonHeight = 768;
                        break;
                    case "1280x768":
                        m_virtualMonWidth = 1280;
                        m_virtualMonHeight = 768;
                        break;
                    case "1360x768":
                        m_virtualMonWidth = 1360;
                        m_virtualMonHeight = 768;
                        break;
                    case "1280x1024":
                        m_virtualMonWidth = 1280;
                        m_virtualMonHeight = 1024;
                        break;
                    case "1400x1050":
                        m_virtualMonWidth = 1400;
                        m_virtualMonHeight = 1050;
                        break;
                    case "1440x900":
                        m_virtualMonWidth = 1440;
                        m_virtualMonHeight = 900;
                        break;
                    case "1600x1200":
                        m_virtualMonWidth = 1600;
                        m_virtualMonHeight = 1200;
                        break;
                    case "1680x1050":
                        m_virtualMonWidth = 1680;
                        m_virtualMonHeight = 1050;
                        break;
                    case "1920x1200":
                        m_virtualMonWidth = 1920;
                        m_virtualMonHeight = 1200;
                        break;
                    default:
                        m_virtualMonWidth = CCommonData.m_OlqManager.m_UserSettings.m_iWidth;
                        m_virtualMonHeight = CCommonData.m_OlqManager.m_UserSettings.m_iHeight;
                        break;
                }

                Log.d("PMonitor Display:", CCommonData.m_OlqManager.m_UserSettings.m_iWidth + ":" + CCommonData.m_OlqManager.m_UserSettings.m_iHeight);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                m_virtualMonWidth = CCommonData.m_OlqManager.m_UserSettings.m_iWidth;
                m_virtualMonHeight = CCommonData.m_OlqManager.m_UserSettings.m_iHeight;
            }
        });



        dialog.show();
    }


    /**
     * Storage permission gate for the P2P connection. When granted, the connection is built with
     * file storage enabled. When a rationale is due, it is built without storage and no request is
     * made. Otherwise request 123 is sent and creation waits for the result.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                p2pconnection = new P2PConnection(this);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
        } else {
            fileStoragePermitted = true;
            p2pconnection = new P2PConnection(this, fileStoragePermitted);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            // Request 123 only. An empty result (a cancelled request) or a denial builds the
            // connection without storage; a grant builds it with storage enabled.
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fileStoragePermitted = true;
                    p2pconnection = new P2PConnection(this, true);
                } else {
                    // permission denied
                    fileStoragePermitted = false;
                    p2pconnection = new P2PConnection(this);
                }
                return;
            }
        }
    }

    /* * * * * * * * * * * *  Miraacast Code END * * * * * * * * * * *  *   */

    private void updateDrawerMenu() {
        // Titles the status entry with the host name, for example "Host PC (host1)", and rebuilds
        // the toolbar.
        String ConnStatusStr = "Host PC (" + getMachineName() + ")";
        MenuItem item = m_navigationView.getMenu().findItem(R.id.display_conn_status);
        item.setTitle(ConnStatusStr);
        invalidateOptionsMenu();
    }

    /**
     * Drawer visibility follows two preferences: "enableExpFeaturesDisplay" for the photos entry
     * and "enableAddMonitorSupportDisplay" for the four wireless entries. Called in onCreate and
     * onResume, so a change made in settings shows on return.
     */
    private void updateMiracastMenuItems() {
        Menu menu = m_navigationView.getMenu();
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        boolean showAddMonitorSupportMenuItems = settings.getBoolean("enableAddMonitorSupportDisplay", false);
        boolean showExpFeatures = settings.getBoolean("enableExpFeaturesDisplay", false);

        if (menu.findItem(R.id.display_switch_to_photos) != null)
            menu.findItem(R.id.display_switch_to_photos).setVisible(showExpFeatures);
        if (menu.findItem(R.id.add_miracast_display) != null)
            menu.findItem(R.id.add_miracast_display).setVisible(showAddMonitorSupportMenuItems);
        if (menu.findItem(R.id.add_miracast_display) != null)
            menu.findItem(R.id.add_miracast_display).setVisible(showAddMonitorSupportMenuItems);
        if (menu.findItem(R.id.stop_miracast_session) != null)
            menu.findItem(R.id.stop_miracast_session).setVisible(showAddMonitorSupportMenuItems);
        if (menu.findItem(R.id.reset_discovery) != null)
            menu.findItem(R.id.reset_discovery).setVisible(showAddMonitorSupportMenuItems);
        if (menu.findItem(R.id.reset_Wifi) != null)
            menu.findItem(R.id.reset_Wifi).setVisible(showAddMonitorSupportMenuItems);
    }

    /**
     * Two-choice zoom dialog: the first choice maps to best fit, the second to 1:1. The dialog is
     * kept in dlgDisplayScalingOptions so Cancel can dismiss it.
     */
    public void ShowDisplayScalingOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RemoteDisplayActivity.this);
        final String m_MachineName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        builder.setTitle("Display Zoom");

        String[] zoomOptions = new String[2];
        zoomOptions[0] = "Go to Device Full Screen";
        zoomOptions[1] = "Go to Screen where Device to PC pixel ratio 1:1";

        builder.setItems(zoomOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        if (m_rda_canvas != null) {
                            m_rda_canvas.setScale(OlqCanvas.CanvasScale.SCALE_BEST_FIT);
                        }
                        break;
                    case 1:
                        if (m_rda_canvas != null) {
                            m_rda_canvas.setScale(OlqCanvas.CanvasScale.SCALE_ONE_ONE);
                        }
                        break;
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dlgDisplayScalingOptions.dismiss();
            }
        });

        builder.setCancelable(true);

        dlgDisplayScalingOptions = builder.create();
        dlgDisplayScalingOptions.show();
    }

    /**
     * Asks the manager to switch the shared monitor by its number.
     */
    public void ChangeMonitor(int monitornoToST) {
        CCommonData.m_OlqManager.ChangeMonitorByNo(monitornoToST);
    }

    /**
     * Handles results from the machine list. The current-UI pointer is taken back, RESULT_OK
     * closes any progress dialog, and RESULT_CODE_EXIT_APP is passed up before finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == Status.REQUEST_CODE_RA)
        {
            CCommonData.m_currentUI = this;
            if (resultCode == Activity.RESULT_OK)
            {
                closeProgressBar();
            }
            if(resultCode == Status.RESULT_CODE_EXIT_APP)
            {
                this.setResult(Status.RESULT_CODE_EXIT_APP);
                finish();
            }
        }
    }

    /**
     * Does nothing for false. Yes disconnects and reports it; No only closes the dialog. On app
     * types 6 and 7, Yes gets focus when the dialog shows.
     */
    public void askConfirmationToDisconnect(boolean askConfirmation) {
        if (askConfirmation == true) {
            final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(false);
            final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
            final Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
            buttonPos.setText("Yes");
            buttonNeg.setText("No");
            TextView title = (TextView) dlg.findViewById(R.id.dlg_title);
            title.setText(getResources().getString(com.fenvafen.filemanager.R.string.STR_ASK_CONFIRMATION_TO_DISCONNECT));
            TextView message = (TextView) dlg.findViewById(R.id.dlg_message);
            message.setVisibility(View.GONE);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disconnect();

                    LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.askConfirmationToDisconnect", "RemoteDisplayActivity:" + getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG) + " AskConfirmationtoDisconnect()");

                    new ConnectDisconnectLogAPI(RemoteDisplayActivity.this).disconnectionLogUsingVolley();
                    dlg.dismiss();
                }
            };
            View.OnClickListener click1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            };
            buttonPos.setOnClickListener(click);
            buttonNeg.setOnClickListener(click1);

            // request focus to OK button by default
            if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            buttonPos.setFocusable(true);
                            buttonPos.setFocusableInTouchMode(true);
                            buttonPos.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            dlg.show();
        }
    }

    /**
     * Asks the host to resend the whole screen, from 0,0 to the server's width and height. Any
     * exception is only logged.
     */
    public void refresh() {
        try {
            CCommonData.sendCommand(new CEZCmdRefresh(0, 0, CCommonData.m_ServerSetting.m_iWidth, CCommonData.m_ServerSetting.m_iHeight), false);
        }
        catch (Exception ex) {
            Log.d("Error", "DA Refresh Exception" + ex.toString());
        }
    }

    /**
     * Error dialog with one button. OK clears m_connectionErrorDisplayed first. If still
     * connected, it disconnects, and the resulting disconnect message can then finish the
     * activity. If not connected, it finishes at once with RESULT_OK or RESULT_CANCELED according
     * to m_isAutoConnect.
     */
    private void errorMsg(String errMessage)
    {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");
        button1.setVisibility(View.GONE);
        TextView hideNegBtn = dlg.findViewById(R.id.hide_with_negative_btn);
        hideNegBtn.setVisibility(View.GONE);

        TextView title = dlg.findViewById(R.id.dlg_title);
        title.setVisibility(View.GONE);


        TextView message = dlg.findViewById(R.id.dlg_message);
        message.setText(errMessage);


        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_connectionErrorDisplayed = false;
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(true);
                }
                else {
                    if (m_isAutoConnect) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                }
                dlg.dismiss();
            }
        });

        // request focus to OK button by default
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        dlg.show();

    }

    /**
     * Reuses the progress dialog: hides its cancel button and title and replaces the message, so
     * repeated status updates change the text of one dialog.
     */
    private void startProgressBar(String message) {
        if (m_progressDialog == null) {
            m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(com.fenvafen.filemanager.R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }
        Button button = (Button) m_progressDialog.findViewById(com.fenvafen.filemanager.R.id.pb_cancel);
        button.setVisibility(View.GONE);

        TextView title = (TextView) m_progressDialog.findViewById(com.fenvafen.filemanager.R.id.tv_pb_title);
        title.setVisibility(View.GONE);
        TextView messageToDisplay = (TextView) m_progressDialog.findViewById(com.fenvafen.filemanager.R.id.tv_pb_msg);
        messageToDisplay.setText(message);
        m_progressDialog.show();
    }

    /**
     * Always sets the reference to null, so a later start builds a new dialog.
     */
    private void closeProgressBar() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
        }

        m_progressDialog = null;
    }

    private void registerBroadcastReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvafen.filemanager.MY_TEST_MESSAGE1");
        intentFilter.addAction("com.fenvafen.filemanager.MY_TEST_MESSAGE2");
        intentFilter.addAction("com.fenvafen.filemanager.BC_START_P2P_CONNECTION");
        intentFilter.addAction("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app (the flag
        // exists from API 33; androidx.core 1.6, the newest that Debian's aapt builds, lacks
        // ContextCompat.registerReceiver).
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(m_BR, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(m_BR, intentFilter);

        LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.registerBroadcastReceiver", "RemoteDisplayActivity: registerBroadcastReceiver()");
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(m_BR);
    }

    /**
     * The start action registers P2P; the stop action ends the wireless session and unregisters.
     * The two test actions and any unknown action are only logged with their extra.
     */
    @Override
    public void handleOLQBroadcastMessages(Intent intent) {
        String action = intent.getAction();
        String name = "";
        if ("com.fenvafen.filemanager.MY_TEST_MESSAGE2".equals(action))
        {
            name = intent.getStringExtra("com.fenvafen.filemanager.MY_TEST_MESSAGE2");
            LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.handleOLQBroadcastMessages", "com.fenvafen.filemanager.MY_TEST_MESSAGE2: " + name);
        }
        else if ("com.fenvafen.filemanager.MY_TEST_MESSAGE1".equals(action))
        {
            name = intent.getStringExtra("com.fenvafen.filemanager.MY_TEST_MESSAGE1");
            LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.handleOLQBroadcastMessages", "com.fenvafen.filemanager.MY_TEST_MESSAGE1: " + name);
        }
        else if ("com.fenvafen.filemanager.BC_START_P2P_CONNECTION".equals(action))
        {
            name = intent.getStringExtra("com.fenvafen.filemanager.BC_START_P2P_CONNECTION");
            LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.handleOLQBroadcastMessages", "com.fenvafen.filemanager.BC_START_P2P_CONNECTIONData: " + name);
            registerP2PConnection();
        }
        else if ("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION".equals(action))
        {
            name = intent.getStringExtra("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION");
            LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.handleOLQBroadcastMessages", "com.fenvafen.filemanager.BC_STOP_P2P_CONNECTIONData: " + name);
            UnRegisterP2PAndStopMiracastConnection();
        }
        else
        {
            LoggingThread.getLogger().LogDebug("RemoteDisplayActivity.handleOLQBroadcastMessages", "No matching action: " + action);
        }
    }

    /**
     * The connection manager sees each message first, and anything it consumes stops here.
     * Otherwise arg1 selects the message type, arg2 carries a status or error code, and obj
     * carries text, a KeyEvent or a user name depending on the type.
     */
    @Override
    public void handleMessage(Message msg) {
        final SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        boolean isMessageProcessed = false;
        if (m_connectionManager != null) {
            isMessageProcessed = m_connectionManager.handleMessage(msg);
        }
        if (isMessageProcessed)
            return;
        CUIClientInterface.MessageList ml = CUIClientInterface.MessageList.lookup(msg.arg1);
        switch (ml) {
            case AA_MESSAGE_MULTI_MONITOR_ENABLE:
                // Acts only when arg2 says multi-monitor is on. The computed menu label is only
                // logged.
                if (msg.arg2 == Status.MULTI_MONITOR_ON) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RemoteDisplayActivity.this.hostSupportsMultiMonitor = true;
                            int num = CCommonData.m_OlqManager.GetNextMonitorNo();
                            String nav1 = getResources().getString(R.string.nav_multiMonitor, "" + num).trim();
                            LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_MULTI_MONITOR_ENABLE " + nav1);
                        }
                    });
                }
                break;
            case AA_MESSAGE_MULTI_MONITOR_DISABLE:
                if (msg.arg2 == Status.MULTI_MONITOR_OFF) {
                    this.hostSupportsMultiMonitor = false;
                    LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_MULTI_MONITOR_DISABLE ");
                }
                break;
            // While connected, a tap toggles the toolbar.
            case AA_MESSAGE_MOUSE_TAP_EVENT:
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                    if (this.getSupportActionBar().isShowing())
                        HideNavigationBar();
                    else
                        ShowNavigationBar();
                }
                break;
            case AA_MESSAGE_BACK_BUTTON_TAPPED:
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()) {
                    showConnectionStatusDialog();
                }
                else {
                    this.setResult(Status.RESULT_CODE_EXIT_APP);
                    finish();
                }
                break;
            // A scale change reported by the canvas leaves neither fixed mode in force, so both
            // scale buttons become active.
            case AA_MESSAGE_ON_CANVAS_SCALE_CHANGE_EVENT:
                enableDisableScaleButtonsFor(OlqCanvas.CanvasScale.SCALE_OTHER);
                break;
            case AA_MESSAGE_ON_MENU_KEY_EVENT:
                openDrawerMenu();
                break;
            case AA_MESSAGE_ON_SELECTION_KEY_EVENT:
            // For these two types, obj must be the KeyEvent.
            case AA_MESSAGE_ON_NAVIGATION_KEY_EVENT:
                handleKeyEvent((KeyEvent)msg.obj);
                break;
            case AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR:
                startProgressBar(msg.obj.toString());
                break;
            case AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR:
                closeProgressBar();
                break;
            // Marks the file packet as gone, turns the error code in arg2 into text and shows it.
            // m_connectionErrorDisplayed keeps the following disconnect messages from finishing
            // the activity until the user presses OK.
            case AA_MESSAGE_STATUS_CONNECTION_ERROR: {
                LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_CONNECTION_ERROR ");
                closeProgressBar();
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                String errStr = CCommonData.connectionErrorInfo(this, msg.arg2);
                m_connectionErrorDisplayed = true;
                errorMsg(errStr);
                break;
            }
            // Both disconnect reasons finish the activity unless an error dialog is up. The result
            // is RESULT_OK while m_isAutoConnect holds and RESULT_CANCELED after the status
            // dialog's Disconnect.
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
                closeProgressBar();
                if (!m_connectionErrorDisplayed) {
                    if (m_isAutoConnect) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                }
                break;
            // Sets "autoConnectFlag" only while connected and not already disconnecting. "raData"
            // is read only for the log line.
            case AA_MESSAGE_STATUS_CON_EXPN_FIRST:
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected() && CCommonData.m_OlqManager.GetConnectionState() != COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) {
                    editor.putBoolean("autoConnectFlag", true);
                    editor.apply();
                    String raData = settings.getString("raData", "");
                    LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : RemoteMachineActivity.handleMessage()", "AA_MESSAGE_STATUS_CON_EXPN_FIRST::Setting flag autoConnectFlag = true and raData =  '" + raData + "' (unchanged)");
                }
                break;
            // Sets the static keep-alive flag. Then, while connected and not already
            // disconnecting, it disconnects, reports the disconnection and ends the wireless
            // session.
            case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
                CCommonData.m_keepalivePcktAfter3Minutes = true;
                if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected() && CCommonData.m_OlqManager.GetConnectionState() != COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) {
                    disconnect();
                    LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.handleMessage", "RemoteDisplayActivity:" + getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG) + " AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT");

                    new ConnectDisconnectLogAPI(this).disconnectionLogUsingVolley();
                    UnRegisterP2PAndStopMiracastConnection();
                }
                break;
            // On connect, retitles the drawer, remembers the machine id, sets
            // "remoteAactivityStopTimeStamp" to zero and reports the connection with cached
            // location data. Type 1 is reported as "ONS" and every other known type as "LAN"; -1
            // leaves it null. Then the start time is stamped and a full refresh requested.
            case AA_MESSAGE_STATUS_OLQ_CONNECTED: {
                updateDrawerMenu();
                editor.putString("m_last_connected_machine_id", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                editor.putLong("remoteAactivityStopTimeStamp", 0);
                editor.apply();
                LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.handleMessage", "RemoteDisplayActivity handleMessage: AA_MESSAGE_STATUS_OLQ_CONNECTED");

                String connType = null;
                if (getConnectionType() != -1) {
                    if (getConnectionType() == 1) {
                        connType = "ONS";
                    } else {
                        connType = "LAN";
                    }
                }
                String geoPoints = "";
                String longitude = settings.getString("longitude", "");
                String latitude = settings.getString("latitude", "");
                String city = settings.getString("city", "");
                String country = settings.getString("country", "");
                String state = settings.getString("state", "");
                int accuracy = settings.getInt("accuracy", -1);
                String deviceId = settings.getString("unique_device_id", null);
                // Example: state "S" and country "C" give "S_C"; longitude "10.5", latitude
                // "20.25" and accuracy 30 give "10.5,20.25,30". Each stays "" when a part is
                // missing or the accuracy is -1.
                String cityCountry = "";
                if (!state.equals("") && !country.equals(""))
                    cityCountry = state + "_" + country;
                if (!longitude.equals("") && !latitude.equals("") && accuracy != -1)
                    geoPoints = longitude + "," + latitude + "," + accuracy;
                new ConnectDisconnectLogAPI(RemoteDisplayActivity.this).connectionLogUsingVolley(connType, city, cityCountry, geoPoints, deviceId, Integer.toString(2), "YouLinQ Display");
                CCommonData.m_keepalivePcktAfter3Minutes = false;
                closeProgressBar();
                // Persists the start time, so the status dialog and a recreated activity measure
                // from this moment.
                setStartTime(System.currentTimeMillis());
                refresh();
                break;
            }
            // Asks for the password of the user named in obj. OK or a confirm key stores the name
            // and password in the profile record and starts the file manager with them. Cancel or
            // a back key asks whether to disconnect.
            case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
                if ((null != msg) && (null != msg.obj)) {
                    final String currentUser;
                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    currentUser = msg.obj.toString();
                    builder.setTitle(currentUser);

                    builder.setMessage(R.string.STR_ENTER_NEW_PASSWORD);

                    builder.setCancelable(true);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String password = input.getText().toString().trim();
                            CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
                            CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
                            CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askConfirmationToDisconnect(true);
                        }
                    });

                    final AlertDialog dlg = builder.create();

                    dlg.setCanceledOnTouchOutside(false);
                    input.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Confirm keys act on press and back keys on an uncancelled release,
                            // so one back press opens the prompt once.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                                        keyCode == KeyEvent.KEYCODE_ENTER ||
                                        keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                                        keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
                                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                                    dlg.dismiss();
                                    String password = input.getText().toString().trim();
                                    CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
                                    CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
                                    CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);

                                    return true;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_BACK ||
                                    keyCode == KeyEvent.KEYCODE_BUTTON_B ||
                                    keyCode == KeyEvent.KEYCODE_ESCAPE) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    if (!event.isCanceled()) {
                                        dlg.dismiss();
                                        askConfirmationToDisconnect(true);
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });


                    dlg.show();
                }
                break;

            // Resolution or settings change. For monitors 1 to 4 the same steps run on that
            // monitor's fields. An unchanged size just clears the buffer; a new size resets it,
            // recalculates scaling and scrolls to the origin. Stored scale and offsets from the
            // database record are then applied when non-zero, else scale 1 at 0,0. The result goes
            // into the profile record, saved unless it is a share-code profile. Other monitor
            // numbers go straight to the refresh.
            case AA_MESSAGE_STATUS_SETTINGS_UPDATED: {

                    String hostPcmachine_id = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId ;
                    ProfileRecord existingRec = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(hostPcmachine_id);

                    int CurResW = CCommonData.m_OlqManager.m_UserSettings.m_iWidth;
                    int CurResH =  CCommonData.m_OlqManager.m_UserSettings.m_iHeight;

                    Log.d("MM", "Case: SETTINGS_UPDATEDCurResW = "+ CurResW);
                    Log.d("MM", "Case: SETTINGS_UPDATEDCurResH = "+ CurResH);
                    LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_SETTINGS_UPDATED CurResW = " + CurResW + "CurResH = " + CurResH);

                    int monitorNo = CCommonData.getCurrentMonitorNo();

                    LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_SETTINGS_UPDATED monitorNo = " + monitorNo);

                    switch (monitorNo) {

                        case 1:
                            if (existingRec != null) {

                                Log.d("MM", "Case: Monitor 1--DbResW = "+ existingRec.m_resolution_w_monitor1);
                                Log.d("MM", "Case: Monitor 1--DbResH = "+ existingRec.m_resolution_h_monitor1);
                            }

                            // Example: current 1920 by 1080 against a buffer of 1920 by 1080 only
                            // clears; against 1280 by 720 it rebuilds the buffer.
                            if ( CurResW ==  CCommonData.m_offScreenBuffer.m_WinWidth && CurResH ==  CCommonData.m_offScreenBuffer.m_WinHeight)
                            {
                                CCommonData.m_offScreenBuffer.ClearScreen();
                            }
                            else {
                                CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CurResW, CurResH);
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                                CCommonData.m_offScreenBuffer.m_canvas.Scroll(0, 0, false);
                            }


                            if ( CCommonData.m_offScreenBuffer.m_scale == 0.0f)
                            {
                                /* reset to defaults */
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            if (existingRec != null && existingRec.m_scaling_monitor1 != 0)
                            {
                                CCommonData.m_offScreenBuffer.m_scale = existingRec.m_scaling_monitor1;
                                CCommonData.m_offScreenBuffer.m_top = existingRec.m_offset_top_monitor1;
                                CCommonData.m_offScreenBuffer.m_left = existingRec.m_offset_left_monitor1;
                            }
                            else {
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1= CCommonData.m_offScreenBuffer.m_scale ;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor1 = CCommonData.m_offScreenBuffer.m_top;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor1 = CCommonData.m_offScreenBuffer.m_left;
                            if (!CCommonData.m_OlqManager.m_ProfRecd.m_ShareCode) {
                                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                            }
                            break;

                        case 2:
                            if (existingRec != null) {
                                Log.d("MM", "Case: Monitor 2--DbResW = "+ existingRec.m_resolution_w_monitor2);
                                Log.d("MM", "Case: Monitor 2--DbResH = "+ existingRec.m_resolution_h_monitor2);
                            }

                            if ( CurResW ==  CCommonData.m_offScreenBuffer.m_WinWidth && CurResH ==  CCommonData.m_offScreenBuffer.m_WinHeight)
                            {
                                CCommonData.m_offScreenBuffer.ClearScreen();
                            }
                            else {
                                CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CurResW, CurResH);
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                                CCommonData.m_offScreenBuffer.m_canvas.Scroll(0, 0, false);
                            }
                            if ( CCommonData.m_offScreenBuffer.m_scale == 0.0f)
                            {
                                /* reset to defaults */
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            if (existingRec != null && existingRec.m_scaling_monitor2 != 0)
                            {
                                CCommonData.m_offScreenBuffer.m_scale = existingRec.m_scaling_monitor2;
                                CCommonData.m_offScreenBuffer.m_top = existingRec.m_offset_top_monitor2;
                                CCommonData.m_offScreenBuffer.m_left = existingRec.m_offset_left_monitor2;
                            }
                            else {
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor2= CCommonData.m_offScreenBuffer.m_scale ;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor2 = CCommonData.m_offScreenBuffer.m_top;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor2 = CCommonData.m_offScreenBuffer.m_left;
                            if (!CCommonData.m_OlqManager.m_ProfRecd.m_ShareCode) {
                                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                            }
                            break;

                        case 3:
                            if (existingRec != null) {
                                Log.d("MM", "Case: Monitor 3--DbResW = "+ existingRec.m_resolution_w_monitor3);
                                Log.d("MM", "Case: Monitor 3--DbResH = "+ existingRec.m_resolution_h_monitor3);
                            }

                            if ( CurResW ==  CCommonData.m_offScreenBuffer.m_WinWidth && CurResH ==  CCommonData.m_offScreenBuffer.m_WinHeight)
                            {
                                CCommonData.m_offScreenBuffer.ClearScreen();
                            }
                            else {
                                CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CurResW, CurResH);
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                                CCommonData.m_offScreenBuffer.m_canvas.Scroll(0, 0, false);
                            }
                            if ( CCommonData.m_offScreenBuffer.m_scale == 0.0f)
                            {
                                /* reset to defaults */
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            if (existingRec != null && existingRec.m_scaling_monitor3 != 0)
                            {
                                CCommonData.m_offScreenBuffer.m_scale = existingRec.m_scaling_monitor3;
                                CCommonData.m_offScreenBuffer.m_top = existingRec.m_offset_top_monitor3;
                                CCommonData.m_offScreenBuffer.m_left = existingRec.m_offset_left_monitor3;
                            }
                            else {
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor3= CCommonData.m_offScreenBuffer.m_scale ;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor3 = CCommonData.m_offScreenBuffer.m_top;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor3 = CCommonData.m_offScreenBuffer.m_left;
                            if (!CCommonData.m_OlqManager.m_ProfRecd.m_ShareCode) {
                                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                            }
                            break;

                        case 4:
                            if (existingRec != null) {
                                Log.d("MM", "Case: Monitor 4--DbResW = "+ existingRec.m_resolution_w_monitor4);
                                Log.d("MM", "Case: Monitor 4--DbResH = "+ existingRec.m_resolution_h_monitor4);
                            }

                            if ( CurResW ==  CCommonData.m_offScreenBuffer.m_WinWidth && CurResH ==  CCommonData.m_offScreenBuffer.m_WinHeight)
                            {
                                CCommonData.m_offScreenBuffer.ClearScreen();
                            }
                            else {
                                CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CurResW, CurResH);
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                                CCommonData.m_offScreenBuffer.m_canvas.Scroll(0, 0, false);
                            }
                            if ( CCommonData.m_offScreenBuffer.m_scale == 0.0f)
                            {
                                /* reset to defaults */
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            if (existingRec != null && existingRec.m_scaling_monitor4 != 0)
                            {
                                CCommonData.m_offScreenBuffer.m_scale = existingRec.m_scaling_monitor4;
                                CCommonData.m_offScreenBuffer.m_top = existingRec.m_offset_top_monitor4;
                                CCommonData.m_offScreenBuffer.m_left = existingRec.m_offset_left_monitor4;
                            }
                            else {
                                CCommonData.m_offScreenBuffer.m_scale = 1.0f;
                                CCommonData.m_offScreenBuffer.m_top = 0;
                                CCommonData.m_offScreenBuffer.m_left = 0;
                                CCommonData.m_offScreenBuffer.m_canvas.ReCalculateScalingFactor();
                            }
                            CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor4= CCommonData.m_offScreenBuffer.m_scale ;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_top_monitor4 = CCommonData.m_offScreenBuffer.m_top;
                            CCommonData.m_OlqManager.m_ProfRecd.m_offset_left_monitor4 = CCommonData.m_offScreenBuffer.m_left;
                            if (!CCommonData.m_OlqManager.m_ProfRecd.m_ShareCode) {
                                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                            }
                            break;

                    }

                    // Asks for a full repaint after the buffer was cleared or rebuilt.
                    refresh();
                break;
            }
            // The navigation bar overlap setting changed: resizes the root to the canvas's new
            // screen size and applies the scale again.
            case AA_MESSAGE_NAVIGATIONBAR_OVERLAP_SETTING_CHANGED:
                if (m_rda_canvas != null) {
                    m_activityRootView.getLayoutParams().width = m_rda_canvas.getScreenWidth();
                    m_activityRootView.getLayoutParams().height = m_rda_canvas.getScreenHeight();
                    m_activityRootView.requestLayout();
                    m_rda_canvas.refreshScale();
                }
                break;
            // Session start. Starts location updates. On the first start after onCreate set
            // CONNECTING_A, the state moves to CONNECTING_B, the buffer is reset to the user's
            // resolution, and the session resumes at the end. A positive virtual monitor size
            // means a wireless display: this is recorded and its resolution applied by display
            // name. Otherwise the last physical monitor stored in the database is selected again
            // when it is 1 or more.
            case AA_MESSAGE_STATUS_SESSION_STARTED: {
                initLocationSend();

                String hostPcmachine_id1 = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId ;
                ProfileRecord existingRec = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(hostPcmachine_id1);

                boolean isChangeMonitorToFirstAttempt = (CCommonData.m_OlqManager.GetIntermediateState() == COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_A);
                if (isChangeMonitorToFirstAttempt) {
                    CCommonData.m_OlqManager.SetIntermediateState(COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_B);
                    CCommonData.m_offScreenBuffer.ResetOffScreenBuffer(CCommonData.m_OlqManager.m_UserSettings.m_iWidth, CCommonData.m_OlqManager.m_UserSettings.m_iHeight);
                }
                if (CCommonData.m_virtualMonWidth > 0 && CCommonData.m_virtualMonHeight > 0) {
                    Log.d("AUTO_CONNECT_110", "AA_MESSAGE_STATUS_SESSION_STARTED - Add Wireless Display path. Save isLstDisplaywireless = true");
                    // "isLastDisplayWireless" is what saveCurrentMonitorInUse checks before saving
                    // a monitor number.
                    editor.putBoolean("isLastDisplayWireless", true);
                    editor.apply();
                    Log.d("AUTO_CONNECT_110", "AA_MESSAGE_STATUS_SESSION_STARTED - Set Wireless Display and Resolution");
                    LoggingThread.getLogger().LogInfo("RemoteDisplayActivity.handleMessage", "RemoteDisplayActivity handleMessage: AA_MESSAGE_STATUS_SESSION_STARTED");


                    String wirelessDisplayName = CCommonData.getSettingsWirelessDisplayName(this);
                    CCommonData.m_OlqManager.SetAddMonitorResolution(wirelessDisplayName);

                }
                else {
                    Log.d("AUTO_CONNECT_110", "AA_MESSAGE_STATUS_SESSION_STARTED - Connect to last physical monitor path. Save isLstDisplaywireless = false");
                    editor.putBoolean("isLastDisplayWireless", false);
                    editor.apply();
                    if (existingRec != null && existingRec.m_last_used_monitor_no >= 1) {
                        CCommonData.m_OlqManager.ChangeMonitorByNo(existingRec.m_last_used_monitor_no);
                    }

                }
                if (isChangeMonitorToFirstAttempt) {
                    CCommonData.m_OlqManager.resumeSession();
                }
                break;
            }

            // Marks the file packet as arrived, closes the progress dialog and stores the host OS
            // and version strings in preferences. Example: version 5 and build 210 give "V 5 Build
            // 210".
            case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED: {
                LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_FILE_PKT_ARRIVED ");
                CCommonData.m_OlqManager.m_IsFLQPktArrived = true;
                closeProgressBar();
                String hostOS_Version = "Windows " + CCommonData.m_versionOS + " " + CCommonData.m_OSArchType + " bit";
                String YouLinQVersionBuildStr = "V " + CCommonData.m_hostSoftwareVersionNo + " Build " + CCommonData.m_hostSoftwareBuildNo;
                editor.putString("hostOSVersion", hostOS_Version);
                editor.putString("YouLinQVersionBuildStr", YouLinQVersionBuildStr);
                editor.apply();
                break;
            }
            case AA_MESSAGE_STATUS_FILE_PKT_GONE:
                LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_FILE_PKT_GONE ");
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                break;
            case AA_MESSAGE_STATUS_FIRST_DISP_PKT_ARRIVED:
                LoggingThread.getLogger().LogDebug("handleMessage", "RemoteDisplayActivity:AA_MESSAGE_STATUS_FIRST_DISP_PKT_ARRIVED ");
                if (!m_firstDisplayPacketArrived) {
                    closeProgressBar();
                    m_liveStatusText.setVisibility(View.INVISIBLE);
                    m_firstDisplayPacketArrived = true;
                }
                break;
            // Repositions the cursor after the buffer's scale or offset changed.
            case AA_MESSAGE_REDRAW_HOST_MOUSE_CURSOR:
                UpdateCursor();
                break;
            case AA_MESSAGE_MULTI_MONITOR_PKT_RECEIVED:
                UpdateMonitorUi();
                break;
            default:
                break;
        }
    }
    /**
     * Ignored while the drawer is visible. With the toolbar shown, a key only extends its display
     * by restarting the 3000 ms timer. With it hidden, select keys bring it up when connected, and
     * arrow keys scroll the canvas.
     */
    private void handleKeyEvent(KeyEvent keyEvent) {
        if (m_drawer == null || m_drawer.isDrawerVisible(Gravity.START) == false )
        {
            if (this.getSupportActionBar().isShowing())
            {
                resetToolBarDelay();
            }
            else
            {
                if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if ((null != CCommonData.m_OlqManager) && CCommonData.m_OlqManager.IsConnected()) {
                        if (this.getSupportActionBar().isShowing())
                            HideNavigationBar();
                        else
                            ShowNavigationBar();
                    }
                } else if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) ||
                         (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    m_rda_canvas.Scroll(keyEvent);
                }
            }
        }
    }

    /**
     * Opens the drawer and puts focus on the hamburger button for D-pad use.
     */
    private void openDrawerMenu() {
        if (m_drawer != null) {
            m_drawer.openDrawer(Gravity.START);
            m_hamburgermenu_button.setFocusable(true);
            m_hamburgermenu_button.requestFocus();
        }
    }

    /**
     * Persisted so a recreated activity restores the same start time in onCreate.
     */
    private void setStartTime(long time) {
        this.startTime = time;
        addOrUpdateSetting("session_start_time", time);
    }

    /**
     * Only Long and Boolean values reach preferences; other types go only into the in-memory map.
     * A null key or value is ignored. apply writes to storage asynchronously.
     */
    private void addOrUpdateSetting(String key, Object value) {
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        if (key != null && value != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (value instanceof Long) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean)value);
            }
            editor.apply();
            if (this.settings == null)
                this.settings = new HashMap<String, Object>();
            this.settings.put(key, value);
        }
    }

    /**
     * Reverse-geocodes in the background and sends the host a location packet on the UI thread. A
     * found address is saved and sent with a final argument of 1. A failed or empty lookup sends
     * the last saved data with 2, falling back to the raw coordinates when nothing was saved.
     */
    private class GetLocation extends AsyncTask<Double, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(Double... params) {
            try {
                // The coordinates are kept in fields because onPostExecute receives only the
                // addresses.
                m_latitude = params[0].doubleValue();
                m_longitude = params[1].doubleValue();

                Geocoder geocoder = new Geocoder(RemoteDisplayActivity.this, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(m_latitude, m_longitude, 1);

                return addresses;
            } catch (IOException e) {
                // An IO failure returns null, which onPostExecute handles like an empty result.
                m_locSentOnce = false;
                Log.d("LOC", "doInBackground m_locSentOnce = " + m_locSentOnce);
                Log.e("Location Address Loader", "Unable connect to Geocoder", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // org.json drops keys whose value is null, so missing address parts are simply absent
            // from the JSON.
            JSONObject locationInJson = new JSONObject();
            if (addresses == null) {
                m_locSentOnce = false;
                Log.d("LOC", "onPostExecute else part m_locSentOnce = " + m_locSentOnce);

                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String lat = settings.getString("latitude", null);
                String lon = settings.getString("longitude", null);
                String city = settings.getString("city", null);
                String country = settings.getString("country", null);
                String state = settings.getString("state", null);
                int accuracy = settings.getInt("accuracy", -1);
                String countryCode = settings.getString("country_code", null);
                String postalCode = settings.getString("postal_code", null);
                String premises = settings.getString("premises", null);
                String subLocality = settings.getString("sub_locality", null);
                String subAdminArea = settings.getString("sub_admin_area", null);
                String featureName = settings.getString("feature_name", null);
                String throughFare = settings.getString("throughFare", null);
                String subThroughFare = settings.getString("sub_throughFare", null);

                try {
                    locationInJson.put("country", country);
                    locationInJson.put("country_code", countryCode);
                    locationInJson.put("state", state);
                    locationInJson.put("city", city);
                    locationInJson.put("postal_code", postalCode);
                    locationInJson.put("sub_locality", subLocality);
                    locationInJson.put("sub_admin_area", subAdminArea);
                    locationInJson.put("premises", premises);
                    locationInJson.put("feature_name", featureName);
                    locationInJson.put("throughFare", throughFare);
                    locationInJson.put("sub_throughFare", subThroughFare);
                } catch (JSONException e) {}

                // Saved coordinates take precedence over the current fix. Without them the fresh
                // coordinates are sent, with accuracy -1 when none was saved.
                if(lat != null){
                    CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
                    packet.sendLocationPacket(lat, lon, locationInJson.toString(), state, accuracy, 2);
                    CCommonData.sendData(packet, true);
                }
                else{
                    CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
                    packet.sendLocationPacket(String.valueOf(m_latitude), String.valueOf(m_longitude), locationInJson.toString(), state, accuracy, 2);
                    CCommonData.sendData(packet, true);
                }
            } else if (addresses.size() > 0) {
                // Only this branch stops further lookups on later fixes.
                m_locSentOnce = true;
                Log.d("LOC", "onPostExecute m_locSentOnce = " + m_locSentOnce);
                Address address = addresses.get(0);
                Log.d("LOC", "onPostExecute address = " + address);
                String city = address.getLocality();
                Log.d("LOC", "onPostExecute city = " + city);
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();
                String premises = address.getPremises();
                String countryCode = address.getCountryCode();
                String state = address.getAdminArea();
                String region = address.getSubAdminArea();
                String featureName = address.getFeatureName();
                String subLocality = address.getSubLocality();
                String throughFare = address.getThoroughfare();
                String subThroughFare = address.getSubThoroughfare();

                String lat = String.valueOf(m_latitude);
                String lon = String.valueOf(m_longitude);

                SharedPreferences.Editor editor = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                editor.putString("latitude", lat);
                editor.putString("longitude", lon);
                editor.putString("city", city);
                editor.putString("country", country);
                editor.putString("state", state);
                editor.putString("country_code", countryCode);
                editor.putInt("accuracy", m_accuracy);
                editor.putString("postal_code", postalCode);
                editor.putString("premises", premises);
                editor.putString("sub_locality", subLocality);
                editor.putString("sub_admin_area", region);
                editor.putString("feature_name", featureName);
                editor.putString("throughFare", throughFare);
                editor.putString("sub_throughFare", subThroughFare);
                editor.apply();

                try {
                    locationInJson.put("country", country);
                    locationInJson.put("country_code", countryCode);
                    locationInJson.put("state", state);
                    locationInJson.put("city", city);
                    locationInJson.put("postal_code", postalCode);
                    locationInJson.put("sub_locality", subLocality);
                    locationInJson.put("sub_admin_area", region);
                    locationInJson.put("feature_name", featureName);
                    locationInJson.put("throughFare", throughFare);
                    locationInJson.put("sub_throughFare", subThroughFare);
                } catch (JSONException e) {
                    m_locSentOnce = true;   //Error Parsing Json
                }

                Log.d("LOC", "value saved in sharedPref");

                CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
                // The fourth argument here is "state,country", such as "S,C", while the fallback
                // branches send the state alone.
                packet.sendLocationPacket(lat, lon, locationInJson.toString(), state + "," + country, m_accuracy, 1);

                CCommonData.sendData(packet, true);
            } else {
                m_locSentOnce = false;
                Log.d("LOC", "onPostExecute else part m_locSentOnce = " + m_locSentOnce);

                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String lat = settings.getString("latitude", null);
                String lon = settings.getString("longitude", null);
                String city = settings.getString("city", null);
                String country = settings.getString("country", null);
                String state = settings.getString("state", null);
                int accuracy = settings.getInt("accuracy", -1);
                String countryCode = settings.getString("country_code", null);
                String postalCode = settings.getString("postal_code", null);
                String premises = settings.getString("premises", null);
                String subLocality = settings.getString("sub_locality", null);
                String subAdminArea = settings.getString("sub_admin_area", null);
                String featureName = settings.getString("feature_name", null);
                String throughFare = settings.getString("throughFare", null);
                String subThroughFare = settings.getString("sub_throughFare", null);

                try {
                    locationInJson.put("country", country);
                    locationInJson.put("country_code", countryCode);
                    locationInJson.put("state", state);
                    locationInJson.put("city", city);
                    locationInJson.put("postal_code", postalCode);
                    locationInJson.put("sub_locality", subLocality);
                    locationInJson.put("sub_admin_area", subAdminArea);
                    locationInJson.put("premises", premises);
                    locationInJson.put("feature_name", featureName);
                    locationInJson.put("throughFare", throughFare);
                    locationInJson.put("sub_throughFare", subThroughFare);
                } catch (JSONException e) {}

                if(lat != null){
                    CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
                    packet.sendLocationPacket(lat, lon, locationInJson.toString(), state, accuracy, 2);
                    CCommonData.sendData(packet, true);
                }
                else{
                    CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
                    packet.sendLocationPacket(String.valueOf(m_latitude), String.valueOf(m_longitude), locationInJson.toString(), state, accuracy, 2);
                    CCommonData.sendData(packet, true);
                }
            }
        }
    }

    /**
     * May return null until addOrUpdateSetting or setSettings has run.
     */
    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }

    /**
     * Picks the icon by list position: 1 to 3 use the monitor 2 to 4 images, and 0 or any other
     * value the monitor 1 image. selected picks the highlighted set, and a positive wireless flag
     * picks the wireless variant.
     */
    private int getMonitorButtonIcon(int index, boolean selected, int wireless) {
        if (selected) {
            if (index == 1)
                return wireless > 0 ? R.drawable.baseline_monitor2_selected_wireless_36 : R.drawable.baseline_monitor2_selected_36;
            if (index == 2)
                return wireless > 0 ? R.drawable.baseline_monitor3_selected_wireless_36 : R.drawable.baseline_monitor3_selected_36;
            if (index == 3)
                return wireless > 0 ? R.drawable.baseline_monitor4_selected_wireless_36 : R.drawable.baseline_monitor4_selected_36;
            return wireless > 0 ? R.drawable.baseline_monitor1_selected_wireless_36 : R.drawable.baseline_monitor1_selected_36;
        } else {
            if (index == 1)
                return wireless > 0 ? R.drawable.baseline_monitor2_black_wireless_36 : R.drawable.baseline_monitor2_black_36;
            if (index == 2)
                return wireless > 0 ? R.drawable.baseline_monitor3_black_wireless_36 : R.drawable.baseline_monitor3_black_36;
            if (index == 3)
                return wireless > 0 ? R.drawable.baseline_monitor4_black_wireless_36 : R.drawable.baseline_monitor4_black_36;
            return wireless > 0 ? R.drawable.baseline_monitor1_black_wireless_36 : R.drawable.baseline_monitor1_black_36;
        }
    }

    /**
     * Fixed label that identifies this UI.
     */
    @Override
    public String whoAmI() {
        return "RemoteDisplayActivity UI";
    }

    public void SendResolutionChangePkt() {

    }
}
