/*
 * Shows the host machines a client can connect to, split into an ONS group and a LAN discovery
 * group, and starts the connection for the one the user picks. Each onResume builds a fresh
 * OlqMachineManager, asks it to refresh, tries an automatic reconnect and, two seconds later, may
 * offer help installing the host software; onPause shuts that manager down again. The manager
 * reports list changes through updateMachineListUI, which updateTableData turns into RecyclerView
 * notifications, while a self-rescheduling two-second Timer keeps the statuses fresh. A tap either
 * records a backup target or hands a ProfileRecord to ConnectionManager, whose progress and
 * results come back through handleMessage; shared state lives in CCommonData statics and the
 * "Setting" preferences.
 */
package com.fenvafen.filemanager;

import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.CallbackInterface;
import OLQ.ConnectionManager;
import OLQ.LoggingThread;
import OLQ.MyVolleySingleton;
import OLQ.OLQDataHelper;
import OLQ.OLQUIInterface;
import OLQ.OlqMachineManager;
import OLQ.ProfileRecord;
import OLQ.Status;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MachineListRecyclerView extends AppCompatActivity implements
        CallbackInterface, OLQUIInterface, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Posts testForMachine two seconds after each onResume; onDestroy drops whatever is still
     * queued on it.
     */
    private final Handler mHandlerTestForMachine = new Handler();
    /**
     * Carries the delayed gotoHAPConnectionProcess reconnect; onDestroy removes anything still
     * pending so it cannot start a connection after the activity is gone.
     */
    private final Handler m_connectionHandler = new Handler();
    private final boolean m_flag = true;
    /**
     * Set once in onCreate to this activity, read back from CCommonData.m_currentUI right after
     * assigning it.
     */
    OLQUIInterface topActivity;
    private RecyclerView m_recyclerListView;
    /**
     * Created lazily by the first updateTableData call, so the list stays empty until the machine
     * manager reports its first change.
     */
    private RecyclerView.Adapter m_adapter;
    private RecyclerView.LayoutManager m_layoutManager;
    private NavigationView m_navigationView;
    private DrawerLayout m_drawer;
    private ActionBarDrawerToggle m_drawerToggle;
    /**
     * The one progress dialog this screen tracks. startProgress always assigns a new dialog here,
     * startProgressBar and updateProgress reuse it when set, and closeProgressBar dismisses it and
     * nulls the field, which is how those two decide to build a fresh one.
     */
    private Dialog m_progressDialog;
    /**
     * Kept so handleMessage can skip raising a second connection error while one is still on
     * screen.
     */
    private Dialog m_errorDialog;
    /**
     * Kept so a connection error can dismiss the visitor-access dialog if it is still open.
     */
    private Dialog m_shareCodeDialog;
    /**
     * 600000 ms, that is ten minutes; in this class it only appears in the InitHostConnection log
     * line.
     */
    private final long ADD_WFD_TIMEOUT = 600000;
    /**
     * Period of the status refresh: each run of updateListUIAtRegularInterval schedules the next
     * one 2000 ms later.
     */
    private final long UPDATE_MACHINE_LIST_UI_INTERVAL = 2000;
    /**
     * onStart compares the time since the last onStop against this; a gap of 300000 ms or more
     * arms auto-connect.
     */
    private final long AUTOCONNECT_ALLOWED_WHILEIN_BACKGROUND_INTERVAL = 300000;//5 minutes
    /**
     * Dismissed and cleared by DismissAddMonitorInstructions when the host connection is started.
     */
    protected Dialog dlgAddShowAddMonitorInstructions = null;
    /**
     * Recreated on every onResume and shut down and nulled in onPause, so every use checks for
     * null; callbacks that arrive while it is null are ignored by updateMachineListUI.
     */
    private OlqMachineManager m_olqMachineManager = null;
    /**
     * Name and id of the machine chosen as backup target, loaded from bkpMachineName and bkpData
     * in onCreate. An empty name means no target yet, which makes a tap select directly instead of
     * asking to change; the id decides which row shows a checked radio.
     */
    private String m_currentSelectedBackupMachineName = "";
    private String m_currentSelectedBackupMachineId = "";
    /**
     * Picked in onCreate from kbmData, fmData or raData according to the active functionality;
     * stays empty when the matching key holds an empty string or no credentials are stored.
     */
    private String m_autoConnectMachineId = "";
    /**
     * True when launched with BACKUP_UI; rows then show a selection radio and a tap picks the
     * backup machine instead of connecting.
     */
    private boolean m_fromBackup = false;
    private boolean m_autoConnectKbm = true;
    private boolean m_fromKbm = false;
    /**
     * Stops showBackButton from registering the toolbar navigation listener more than once; reset
     * when the back arrow is hidden again.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    private ConnectionManager m_connectionManager = null;
    /**
     * Reconnect step posted one second after AA_MESSAGE_RECONNECT_ON_HAP_FAILURE, reusing the
     * profile and connection method saved in m_reconnectData.
     */
    private final Runnable gotoHAPConnectionProcess = new Runnable() {
        @Override
        public void run() {
            // A cancel tapped during the one-second delay changes this state and so stops the
            // reconnect.
            if (CCommonData.m_OlqManager.GetCancelledState()
                    == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED) {
                CCommonData.m_CInterface.closeConnectionProgressBar();
                String hostMachineId;
                // With a manual IP saved, the host id becomes "ip:port" from the reconnect data;
                // without one, null is passed and ConnectionManager gets only the profile and
                // method.
                if (CCommonData.m_OlqManager.m_reconnectData.m_rcManualIP != null) {
                    hostMachineId = CCommonData.m_OlqManager.m_reconnectData.m_rcManualIP +
                            ":" + CCommonData.m_OlqManager.m_reconnectData.m_rcManualPort;
                } else {
                    hostMachineId = null;
                }
                m_connectionManager.startConnection(CCommonData.m_OlqManager.m_reconnectData.m_rcProfile,
                        CCommonData.m_OlqManager.m_reconnectData.m_rcConnectionMethod, hostMachineId);

            }
        }
    };
    /**
     * Request code of the last activity result. onStart and autoConnect treat returns from
     * settings, machine info, add monitor, help and support as returns that must not trigger
     * auto-connect; autoConnect clears it afterwards for app types 3, 6 and 7.
     */
    private Integer m_requestCode = null;
    /**
     * Passed to errorMsg for connection errors; it starts true and is cleared for error codes 54
     * and 135, and nothing in this class sets it back to true.
     */
    private boolean m_disconnectAfterTapOKButton = true;
    /**
     * Cancelled and nulled by stopTimer, which InitHostConnection calls before starting the
     * connection.
     */
    private Timer m_timer = null;
    /**
     * Non-null while the periodic status refresh chain is running. updateTableData starts the
     * chain when this is null; onStop cancels and nulls it, which also ends the chain at its next
     * identity check.
     */
    private Timer m_timerUpdateMachineListUI = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_machine_list);

        // App type 4 pins the orientation, landscape on tablets and portrait otherwise; every
        // other app type follows the device.
        if (CCommonData.m_OlqAppType == 4) {
            if (CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_recyclerListView = (RecyclerView) findViewById(R.id.rv_hostMachine);


        // Focusable so key and D-pad input can move into the list.
        m_recyclerListView.setFocusable(true);
        // To appear horizontal divider
        m_recyclerListView.addItemDecoration(new DividerItemDecoration(m_recyclerListView.getContext(), DividerItemDecoration.VERTICAL));

        m_layoutManager = new LinearLayoutManager(this);
        m_recyclerListView.setLayoutManager(m_layoutManager);

        // No item animator: the periodic refresh calls notifyItemChanged every two seconds, and
        // without an animator rows are rebound in place with no change animation.
        m_recyclerListView.setItemAnimator(null);

        // Publishes this activity as the current UI before any manager or connection exists;
        // onResume repeats this, and handleMessage swaps it for the connection target once
        // authenticated.
        m_connectionManager = new ConnectionManager(this);
        CCommonData.m_currentUI = this;
        topActivity = CCommonData.m_currentUI;
        CCommonData.m_cacheFolder = getCacheDir();

        // replacing the action bar with a toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_remote_machine);
        setSupportActionBar(toolbar);
        m_drawer = findViewById(R.id.drawer_layout_remote_machine);
        // When the drawer opens, focus moves to child 1 of the navigation menu's list, the entry
        // after the header, giving key navigation a starting item; it is skipped while that child
        // is not laid out yet.
        m_drawerToggle = new ActionBarDrawerToggle(this, m_drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                NavigationMenuView menuView = (NavigationMenuView) m_navigationView.getChildAt(0);
                View view1 = menuView.getChildAt(1);
                if (view1 != null) {
                    view1.requestFocus();
                }
            }
        };
        m_drawer.addDrawerListener(m_drawerToggle);
        // syncState after adding the listener so the toolbar indicator matches the drawer's
        // current open or closed state.
        m_drawerToggle.syncState();
        m_navigationView = (NavigationView) findViewById(R.id.nav_view_remote_machine);
        // The menu must be inflated before the listener is set and before the help item is looked
        // up, since loadDrawerMenu clears and refills it.
        loadDrawerMenu();
        m_navigationView.setNavigationItemSelectedListener(this);
        // Help is hidden for every app type.
        if (m_navigationView.getMenu() != null) {
            m_navigationView.getMenu().findItem(R.id.machine_list_help)
                    .setVisible(false);
        }

        //---------------------get the header view of the navigation drawer
        View navigationDrawerHeaderView = m_navigationView.getHeaderView(0);
        // Tapping the drawer header signs out, but only while no connection is up; a connected
        // session gets a message instead.
        navigationDrawerHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData
                            .showASimpleMessage(
                                    MachineListRecyclerView.this,
                                    getResources().getString(R.string.OLQ_STATUS_CANT_LOGOUT));
                } else {
                    CCommonData.signOutDialog(MachineListRecyclerView.this);
                }

            }
        });
        // Created here if missing so the reads below always find a settings object.
        if (CCommonData.m_AppSetting == null) {
            CCommonData.m_AppSetting = new CAppSettings();
        }
        // The avatar letter is the first character of the stored user name; substring(0, 1) throws
        // on an empty name, so the name must be non-empty whenever it is set.
        if (CCommonData.m_AppSetting.OLQSettingsLoggedUserName != null) {
            TextView tvUserName = (TextView) navigationDrawerHeaderView
                    .findViewById(R.id.remote_machine_user_name);
            tvUserName.setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);

            String userNameFirstChar = CCommonData.m_AppSetting.OLQSettingsLoggedUserName.substring(
                    0, 1);
            TextView tv = (TextView) navigationDrawerHeaderView
                    .findViewById(R.id.user_icon_text);
            tv.setText(userNameFirstChar);
        }

        //---------------------set the device name
        setAndroidDeviceName();
        setUniqueDeviceId();

        // UI changes per app type
        switch (CCommonData.m_OlqAppType) {
            case 4:
                showBackButton(true);
                setTitle(this.getResources().getString(R.string.MY_COMPUTERS));
                break;
            case 3:
                showBackButton(false);
                setTitle(this.getResources().getString(R.string.SELECT_HOST_PC));
                TextView tvAppName = (TextView) navigationDrawerHeaderView
                        .findViewById(R.id.remote_machine_aap_name);
                tvAppName.setText("YouLinQ Display");
                SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                CAppSettings.m_optimizationEnabled = preferences.getBoolean(getResources().getString(R.string.OPTIMIZATION_STATE), false);
                break;
            case 7:
            case 6:
                showBackButton(false);
                TextView tvAppName1 = (TextView) navigationDrawerHeaderView
                        .findViewById(R.id.remote_machine_aap_name);
                tvAppName1.setText("YouLinQ TV");
                break;
        }

        //----------------extracting the details from the intent
        Intent intent = getIntent();
        m_fromBackup = intent.getBooleanExtra("BACKUP_UI", false);
        m_autoConnectKbm = intent.getBooleanExtra("autoConnectKbm",true);
        m_fromKbm = intent.getBooleanExtra("KBM_UI",false);

        // Without a stored email and password the login screen opens; its result arrives in
        // onActivityResult, which reloads the list on RESULT_OK or leaves with
        // RESULT_CODE_GO_TO_ROOT.
        if (CCommonData.m_AppSetting != null) {
            if (CCommonData.m_AppSetting.OLQSettingsUserEmailId != null &&
                    CCommonData.m_AppSetting.OLQSettingsUserPassword != null) {
                SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String kbm_Data = preferences.getString("kbmData", "");
                String fm_Data = preferences.getString("fmData", "");
                String ra_Data = preferences.getString("raData", "");
                m_currentSelectedBackupMachineName = preferences.getString("bkpMachineName", "");
                m_currentSelectedBackupMachineId = preferences.getString("bkpData", "");

                // Only the id saved for the active functionality is used; an empty stored string
                // counts as none.
                if (CCommonData.m_OLQFunctionality ==
                        CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE &&
                        !kbm_Data.equals("")) {
                    m_autoConnectMachineId = kbm_Data;
                } else if (CCommonData.m_OLQFunctionality ==
                        CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM &&
                        !fm_Data.equals("")) {
                    m_autoConnectMachineId = fm_Data;
                } else if (CCommonData.m_OLQFunctionality ==
                        CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY &&
                        !ra_Data.equals("")) {
                    m_autoConnectMachineId = ra_Data;
                }
            } else {
                Intent myIntent = new Intent(this, LoginScreenPart1.class);
                startActivityForResult(myIntent, Status.REQUEST_CODE_LOGIN_SCREEN);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Arms auto-connect when the screen stayed in the background long enough, but only when this
     * start is not a return from one of the excluded child screens. This runs before
     * super.onStart, and autoConnect reads the flag later in onResume.
     */
    @Override
    protected void onStart() {
        LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : MachineListRecyclerView.onStart()", "Handling OnStart Event");

        // set the autoconnect flag if the activity stayed in background long enough
        if (m_requestCode == null
                || (m_requestCode != Status.REQUEST_CODE_SETTINGS
                && m_requestCode != Status.REQUEST_CODE_REMOTE_MACHINE_INFO
                && m_requestCode != Status.REQUEST_CODE_CONNECT_ADD_MONITOR
                && m_requestCode != Status.OLQ_STATUS_HELP
                && m_requestCode != Status.OLQ_STATUS_SUPPORT)) {
            long time = System.currentTimeMillis();
            SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            long lastActivityStopTimeStamp = preferences.getLong("remoteAactivityStopTimeStamp", 0);
            // Example: onStop stored 1,000,000 and now is 1,400,000, so the gap of 400,000 ms
            // reaches the 300,000 ms limit and autoConnectFlag becomes true. A stored 0 means
            // onStop never ran, and the flag is left alone.
            long backgroundInterval = time - lastActivityStopTimeStamp;
            if (lastActivityStopTimeStamp != 0 && backgroundInterval >= AUTOCONNECT_ALLOWED_WHILEIN_BACKGROUND_INTERVAL) {
                SharedPreferences.Editor localEditor = preferences.edit();
                localEditor.putBoolean("autoConnectFlag", true);
                localEditor.apply();
                LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.onRestart()", "Autoconnecting setting flag \"autoConnectFlag\" to true as activity was in backgrond for time(milliseconds)" + backgroundInterval);
            }
        }
        super.onStart();
    }

    /**
     * Rebuilds the machine manager on every resume: the old one is shut down first so only one is
     * live, the virtual monitor size is reset, the list refresh is requested and autoConnect looks
     * up the last host. The install-help check follows two seconds later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen-view event to Firebase Analytics on every resume.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MachineListRecyclerView");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        CCommonData.m_currentUI = this;
        this.setAndroidDeviceName();
        this.setUniqueDeviceId();

        final SharedPreferences pref = getSharedPreferences("Setting",
                Activity.MODE_PRIVATE);
        boolean isAdvancedSettingForDisplayEnabled = pref.getBoolean("enableExpFeaturesDisplay", false);
        if (m_olqMachineManager != null) {
            m_olqMachineManager.shutDown();
            m_olqMachineManager = null;
        }

        // Zero width, height and depth clear any resolution left in shared state by an earlier
        // session.
        setVirtualMonResolution(0, 0, 0);

        LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.onResume()", "Reinitializing m_olqMachineManager.");

        // autoConnect runs right after the refresh request without waiting for it; when the
        // manager lookup returns null it falls back to the stored connection details.
        m_olqMachineManager = new OlqMachineManager(this);
        getMachineList();

        autoConnect();

        startTimerToDelay();
    }


    /**
     * Shuts down and drops the manager; onResume builds a new one, and onActivityResult builds one
     * if a machine-info result arrives first.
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
     * Stops the status refresh and stores the stop time that onStart uses to measure how long the
     * screen stayed in the background.
     */
    @Override
    protected void onStop() {
        //cancel the timer which was updating the UI of the list
        //regularly, there is no point updating list in background
        if (m_timerUpdateMachineListUI != null) {
            m_timerUpdateMachineListUI.cancel();
            m_timerUpdateMachineListUI = null;
        }

        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = preferences.edit();
        localEditor.putLong("remoteAactivityStopTimeStamp", System.currentTimeMillis());
        localEditor.apply();

        super.onStop();
    }

    /**
     * Removes pending install-help and reconnect runnables so neither fires after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandlerTestForMachine.removeCallbacksAndMessages(null);
        m_connectionHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("RM", "onConfigurationChanged called");
    }

    /**
     * Acts on key release only: back, gamepad B and escape run onBackOperation, menu opens the
     * drawer. The event is still passed on to super; onBackPressed is empty, so the default back
     * handling does not finish the activity a second time.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keycode = event.getKeyCode();
            switch (keycode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    onBackOperation();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (m_drawer != null) {
                        m_drawer.openDrawer(GravityCompat.START);
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * setContextForCallback registers this activity for callbacks; when it returns false the
     * refresh is told to bypass UAM. With no manager nothing is requested.
     */
    private void getMachineList() {
        boolean shouldBypassUAM = false;
        if (m_olqMachineManager != null) {
            shouldBypassUAM = !m_olqMachineManager.setContextForCallback(this);
            m_olqMachineManager.refreshMachinesFromUamAndDiscovery(shouldBypassUAM);
        }
    }

    /**
     * Reconnects to the last display host saved as raData, for app types 3, 6 and 7, when
     * autoConnectFlag is set and the screen is not returning from an excluded child screen.
     */
    public void autoConnect() {
        Log.d("SQAT4", "autoConnect() 1");
        boolean flag = false;
        if (CCommonData.m_OlqAppType == 3 ||
                CCommonData.m_OlqAppType == 6 ||
                CCommonData.m_OlqAppType == 7) {
            SharedPreferences pref = getSharedPreferences("Setting",
                    Activity.MODE_PRIVATE);
            flag = pref.getBoolean("autoConnectFlag", false);
            String lastConnectedMachineId = pref.getString("raData", "");
            LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.autoConnect()", "Read values as : setting flag autoConnectFlag = " + flag + " and raData = " + lastConnectedMachineId + ", m_requestCode = " + m_requestCode);

            if (flag && !lastConnectedMachineId.isEmpty() &&
                    (m_requestCode == null
                            || (m_requestCode != Status.REQUEST_CODE_SETTINGS
                            && m_requestCode != Status.REQUEST_CODE_REMOTE_MACHINE_INFO
                            && m_requestCode != Status.REQUEST_CODE_CONNECT_ADD_MONITOR
                            && m_requestCode != Status.OLQ_STATUS_HELP
                            && m_requestCode != Status.OLQ_STATUS_SUPPORT))) {
                LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.autoConnect()", "Autoconnecting.. Reinitializing m_olqMachineManager.");
                ProfileRecord pr = null;
                if (m_olqMachineManager != null) {
                    pr = m_olqMachineManager.getPrByMachineIdFromLanOrOns(lastConnectedMachineId);
                }
                if (pr != null) {
                    Log.d(
                            "MD", "Use profile from LAN or ONS: " + pr.m_MachineName + " " + pr.m_MachineId + " upnp: " + pr.m_isUpnpAvailable);
                }
                // The manager's live LAN or ONS entry is preferred and the stored connection
                // details are only a fallback. If neither has the machine the method returns
                // early, before m_requestCode is cleared.
                if (pr == null) {
                    // Retrieve from the stored connection details
                    pr = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(lastConnectedMachineId);
                    if (pr == null) {
                        return;
                    }
                    Log.d(
                            "MD", "Use profile from SelectedMachineConnDetails: " + pr.m_MachineName + " " + pr.m_MachineId + " upnp: " + pr.m_isUpnpAvailable);
                }
                if (pr != null) {
                    // The profile is stored as the shared current profile before connecting;
                    // getMachineName, the add-monitor result and InitHostConnection read it from
                    // there.
                    CCommonData.m_OlqManager.m_ProfRecd = pr;
                    LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.autoConnect()", "Autoconnecting : before calling ConnectToHostAsPerSetting()");

                    Log.d("SQAT4", "Attempting Autoconnect - " + pr.m_MachineName);
                    ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT);
                } else {
                    LoggingThread.getLogger().LogInfo("AUTOCONNECT LOGIC : MachineListRecyclerView.autoConnect()", "pr is null, so not able to autoconnect");
                    Log.d("SQAT4", "No Autoconnect");
                }
            }

            // Cleared after each attempt so a later start is judged only by the next activity
            // result.
            m_requestCode = null;
        }
    }

    /**
     * The install-help check runs two seconds after resume, on the main thread through
     * mHandlerTestForMachine.
     */
    private void startTimerToDelay() {
        mHandlerTestForMachine.postDelayed(testForMachine, 2000);
    }

    /**
     * Shows the install-host dialog once, the first time this screen finds no ONS machines. It
     * returns when the manager is gone or the ONS list is non-empty; otherwise
     * firstTimeOnTheScreen, default true, is checked and then set to false, so later resumes skip
     * the dialog even if the list is still empty. Any exception is only printed.
     */
    private final  Runnable testForMachine = new Runnable() {

        public void run() {
            Thread.currentThread().setName("MachineListRecyclerView:testForMachine");
            try {
                if (m_olqMachineManager == null ||
                        (m_olqMachineManager.getPrSizeOns() != 0)) {
                    return;
                }
                final SharedPreferences pref = getSharedPreferences("Setting",
                        Activity.MODE_PRIVATE);


                if (pref.getBoolean("firstTimeOnTheScreen", true)) {
                    installHostSoftwareDialogue();
                    SharedPreferences.Editor localEditor = pref.edit();
                    localEditor.putBoolean("firstTimeOnTheScreen", false);
                    localEditor.apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Stores the requested virtual monitor size in shared state and logs it; onResume passes
     * zeros.
     */
    private void setVirtualMonResolution(final int p_virtualMonWidth, final int p_virtualMonHeight, final int p_virtualMonDepth) {
        CCommonData.m_virtualMonWidth = p_virtualMonWidth;
        CCommonData.m_virtualMonHeight = p_virtualMonHeight;
        CCommonData.m_virtualMonDepth = p_virtualMonDepth;
        String info =
                "MachineListRecyclerView: setVirtualMonResolution (W * H * D) = " +
                        p_virtualMonWidth + " * " + p_virtualMonHeight + " * " +
                        p_virtualMonDepth + " User selected Resolution";

        Log.d("md", info);
        LoggingThread.getLogger().LogDebug("MachineListRecyclerView.setVirtualMonResolution", info);
    }

    /**
     * true locks the drawer closed and turns the toolbar icon into an up arrow that runs
     * onBackOperation; false restores the drawer indicator and removes the listener.
     */
    private void showBackButton(boolean shouldShow) {
        if (shouldShow) {
            m_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            m_drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                m_drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackOperation();
                    }
                });
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            m_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            m_drawerToggle.setDrawerIndicatorEnabled(true);
            m_drawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
        }
    }

    /**
     * App type 4 simply finishes with no result set, which the caller receives as RESULT_CANCELED.
     * Other types close an open drawer first and otherwise leave with RESULT_CODE_EXIT_APP.
     */
    private void onBackOperation() {

        if (CCommonData.m_OlqAppType == 4) {
            closeProgressBar();
            MachineListRecyclerView.this.finish();
        } else {
            if (m_drawer != null && m_drawer.isDrawerOpen(GravityCompat.START)) {
                m_drawer.closeDrawer(GravityCompat.START);
            } else {
                setResult(Status.RESULT_CODE_EXIT_APP);
                finish();
            }
        }
    }

    /**
     * Name of the shared current profile, or an empty string when there is no OlqManager or
     * profile yet.
     */
    public String getMachineName() {
        if ((CCommonData.m_OlqManager != null)
                && (CCommonData.m_OlqManager.m_ProfRecd != null)
                ) {
            return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        }
        return "";
    }

    /**
     * Builds a new titled progress dialog with a working cancel button and stores it in
     * m_progressDialog. The title is the current machine name when showMachineName is true,
     * otherwise blank.
     */
    private void startProgress(String msg, boolean showMachineName) {
        m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
        m_progressDialog.setCancelable(true);
        m_progressDialog.setCanceledOnTouchOutside(false);

        final Button cancel_btn = (Button) m_progressDialog
                .findViewById(R.id.pb_cancel);
        TextView dlg_title = (TextView) m_progressDialog
                .findViewById(R.id.tv_pb_title);
        TextView dlg_message = (TextView) m_progressDialog
                .findViewById(R.id.tv_pb_msg);

        String machineName = (showMachineName) ? getMachineName() : "";
        dlg_title.setText(machineName);
        dlg_message.setText(msg);

        // Cancel runs in two stages. If the cancel already completed, the dialog just closes.
        // Otherwise the last-used monitor is reset, the state becomes
        // INTERMEDIATE_STATE_CANCELLING, the manager is shut down and the same dialog switches to
        // a non-cancelable "Disconnecting" message through startProgressBar, which reuses
        // m_progressDialog.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCommonData.m_OlqManager.GetCancelledState()
                        == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS) {
                    closeProgressBar();
                } else {

                    ClearLastConnectionInfo();
                    CCommonData.m_OlqManager
                            .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING);
                    if (m_olqMachineManager != null) {
                        m_olqMachineManager.shutDown();
                    }
                    startProgressBar("Disconnecting, please wait", false);
                }
            }
        });

        // For app types 6 and 7 the cancel button takes focus once shown, so key navigation lands
        // on it.
        if (CCommonData.m_OlqAppType == 7 ||
                CCommonData.m_OlqAppType == 6) {
            m_progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    try {
                        cancel_btn.setFocusable(true);
                        cancel_btn.setFocusableInTouchMode(true);
                        cancel_btn.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        m_progressDialog.show();
    }

    /**
     * Resets the shared profile's last used monitor to 1 and saves it; any failure is only logged
     * so cancelling still proceeds.
     */
    private void ClearLastConnectionInfo() {
        try {
            Log.d("AUTO_CONNECT_110", "On Connection Cancel Reset isLastDisplayWireless and lastUsedMonitorNo");
            if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null) {
                CCommonData.m_OlqManager.m_ProfRecd.m_last_used_monitor_no = 1;

                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
            }
        } catch (Exception ex) {
            Log.d("AUTO_CONNECT_110", "Exception e = " + ex.toString());

        }
    }

    /**
     * Visitor access appears for app types 3, 6 and 7, and for type 4 only when
     * enableExpFeaturesBackup is set; Refresh always appears. Items get no ids, so
     * onOptionsItemSelected matches them by title and both places must use the same strings.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SharedPreferences pref = getSharedPreferences("Setting",
                Activity.MODE_PRIVATE);

        boolean isExpFeaturesBackupEnabled = pref.getBoolean("enableExpFeaturesBackup", false);

        String strName;
        strName = getResources().getString(R.string.STR_VISITOR_ACCESS);
        if (CCommonData.m_OlqAppType == 3
                || CCommonData.m_OlqAppType == 6
                || CCommonData.m_OlqAppType == 7) {
            menu.add(strName)
                    .setIcon(R.drawable.baseline_people_black_48)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (CCommonData.m_OlqAppType == 4) {
            if (isExpFeaturesBackupEnabled)
                menu.add(strName)
                        .setIcon(R.drawable.baseline_people_black_48)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        menu.add("Refresh")
                .setIcon(R.drawable.refresh_black)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home comes from the back arrow shown for app type 4.
        if (itemId == android.R.id.home) {
            onBackOperation();
        } else if (item.getTitle().toString().equalsIgnoreCase("Refresh")) {
            getMachineList();
        } else if (item
                .getTitle()
                .toString()
                .equalsIgnoreCase(
                        this.getResources().getString(R.string.STR_VISITOR_ACCESS))) {
            // The device name is refreshed before the visitor dialog opens.
            this.setAndroidDeviceName();
            this.connectViaShareCode();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of visitor access: a null share code makes the dialog ask for the passcode.
     */
    private void connectViaShareCode() {
        connectViaShareCodeWithPassword(null);
    }

    /**
     * Shows the visitor-access dialog. A null shareCode asks for a passcode; a non-null one asks
     * for the password belonging to that code, which shareCodeMachineCallback supplies after
     * SHARE_CODE_STATUS_PASSWORD_INCORRECT.
     */
    private void connectViaShareCodeWithPassword(final String shareCode) {

        m_shareCodeDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        m_shareCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_shareCodeDialog.setCancelable(true);
        m_shareCodeDialog.setContentView(R.layout.share_code_dialog);
        m_shareCodeDialog.setCancelable(true);
        m_shareCodeDialog.setCanceledOnTouchOutside(false);

        Button connect_btn = (Button) m_shareCodeDialog.findViewById(R.id.btnConnect);
        Button cancel_btn = (Button) m_shareCodeDialog.findViewById(R.id.btnCancel);

        final EditText inputShareCode = (EditText) m_shareCodeDialog.findViewById(R.id.et_share_code);

        inputShareCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputShareCode.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        inputShareCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputShareCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
        TextView dlg_title = (TextView) m_shareCodeDialog
                .findViewById(R.id.title_share_code);

        TextView et_input_name = (TextView) m_shareCodeDialog.findViewById(R.id.lab_input_name);
        String title = "";
        String inputName = "";
        if (shareCode == null) {
            inputShareCode.setInputType(EditorInfo.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            title = this.getResources().getString(R.string.STR_VISITOR_ACCESS);
            inputName = this.getResources().getString(R.string.STR_VISITOR_PASS_CODE);
        } else {
            inputShareCode.setInputType(EditorInfo.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            title = this.getResources().getString(R.string.STR_VISITOR_ACCESS);
            inputName = this.getResources().getString(R.string.STR_VISITOR_PASSWORD);
        }

        dlg_title.setText(title);
        et_input_name.setText(inputName);

        // Send, next, done and the enter-like keys submit; previous, back, B and escape only hide
        // the keyboard. Submitting from the keyboard leaves the dialog open, unlike the Connect
        // button.
        inputShareCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, android.view.KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))
                ) {

                    processShareCodeInput(inputShareCode, shareCode);

                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                        (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE))) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(exampleView.getWindowToken(), 0);
                    exampleView.requestFocus();
                }

                // the action is always consumed
                return true;
            }
        });

        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processShareCodeInput(inputShareCode, shareCode);
                m_shareCodeDialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_shareCodeDialog.dismiss();
            }
        });
        m_shareCodeDialog.show();
    }

    /**
     * Resets the cancel state first so an earlier cancel does not block the SUCCESS branch of the
     * callback. Input is trimmed, and a blank entry shows an error and sends nothing. A passcode
     * is lower-cased and sent with an empty password, while a password is sent as typed together
     * with the share code from the first step.
     */
    private void processShareCodeInput(EditText inputShareCode, String shareCode) {
        CCommonData.m_OlqManager
                .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputShareCode.getApplicationWindowToken(), 0);
        String s = inputShareCode.getText().toString().trim();
        s = s.trim();
        if (s == null || s.equalsIgnoreCase("")) {
            errorMsg(this.getResources().getString(R.string.STR_ENTER_VISITOR_PASSCODE), false);
        } else {
            if (shareCode == null) {
                s = s.toLowerCase();
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.connectViaShareCodeWithPassword", "User entered GuestPasscode");
                Log.d("ASD", "User entered SHARECODE");
                proceedAheadWithShareCode(s, "");
            } else {
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.connectViaShareCodeWithPassword", "User entered GuestPassword");
                proceedAheadWithShareCode(shareCode, s);
            }

        }
    }

    /**
     * Starts validation and then shows a progress dialog; with no manager the input is dropped
     * without any message.
     */
    private void proceedAheadWithShareCode(final String shareCode, final String password) {
        Log.d("ASD", "Visitor Passcode Entered");
        if (m_olqMachineManager != null) {
            m_olqMachineManager.validateShareCodeFromUamAndDiscover(shareCode, password);
            startProgress("Validating " + this.getResources().getString(R.string.STR_VISITOR_PASS_CODE), false);
        }
    }

    // callback from m_olqMachineManager
    @Override
    public void shareCodeMachineCallback(ProfileRecord pr, int code, boolean isOnLan) {
        closeProgressBar();
        switch (code) {
            case Status.SHARE_CODE_STATUS_PASSWORD_INCORRECT:
                // Reopens the dialog in password mode, using the returned machine id as the share
                // code for the second request.
                this.connectViaShareCodeWithPassword(pr.m_MachineId);
                break;
            case Status.SHARE_CODE_STATUS_USER_CANCELLED:
                CCommonData.m_OlqManager
                        .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
                break;
            case Status.OLQ_STATUS_NETWORK_ERROR:
                showMessage(this.getResources().getString(R.string.STR_VISITOR_ACCESS),
                        "Unable to connect at this time. Please check your Internet connectivity and try again.", "OK");
                break;
            // Connects only if nobody cancelled while validating; otherwise the cancel is marked
            // done. The profile is flagged m_ShareCode and becomes the shared current profile,
            // then the route follows the result: on the LAN the LAN override, else the UPnP
            // override when UPnP is available, else the ONS override.
            case Status.SHARE_CODE_STATUS_SUCCESS:
                if (CCommonData.m_OlqManager.GetCancelledState()
                        == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED) {
                    String dispStr = this.getResources().getString(R.string.STR_VISITOR_PASS_CODE) + " = ";
                    dispStr += pr.m_MachineId + " isOnLAN = " + isOnLan + "  pr.m_Mode = " + pr.m_Mode;
                    Log.d("ASD", "Start Connection using Visitor Passcode: " + dispStr);
                    LoggingThread.getLogger().LogInfo("MachineListRecyclerView.shareCodeMachineCallback",
                            "Start Connection using Visitor Passcode: " + dispStr);
                    pr.m_ShareCode = true;
                    CCommonData.m_OlqManager.m_ProfRecd = pr;

                    if (m_connectionManager != null && pr != null) {
                        if (isOnLan) {
                            startProgress(this.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN), true);
                            m_connectionManager.startConnection(pr, CCommonData.m_ConnectionOptions.CON_OVERRIDE_SHARE_CODE_LAN, null);
                        } else {
                            if (pr.m_isUpnpAvailable) {
                                startProgress(this.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT), true);
                                m_connectionManager.startConnection(pr, CCommonData.m_ConnectionOptions.CON_OVERRIDE_SHARE_CODE_UPNP, null);
                            } else {
                                startProgress(this.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD), true);
                                m_connectionManager.startConnection(pr, CCommonData.m_ConnectionOptions.CON_OVERRIDE_SHARE_CODE_ONS, null);
                            }
                        }
                    }
                } else {
                    CCommonData.m_OlqManager
                            .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
                }
                break;
            default:
                showMessage(this.getResources().getString(
                        R.string.STR_VISITOR_ACCESS),
                        "Please verify the Visitor Passcode and try again.",
                        "OK");
                break;
        }

    }

    // Implementation of CallbackInterface in OlqMachineManager
    @Override
    public void updateMachineListUI(final int updateType) {
        if (m_olqMachineManager != null) {
            updateTableData(updateType);
        }
    }

    /**
     * Turns a manager update code into RecyclerView notifications. 0 or more means that ONS entry
     * changed and +1 skips the header row, so code 0 redraws row 1. -2 rebinds every row, -5
     * reloads everything, -200 or below means a LAN machine was appended and -100 to -199 a LAN
     * machine was removed; other negative codes notify nothing.
     */
    private void updateTableData(int updateType) {
        if (m_adapter == null) {
            m_adapter = new MachineListAdapter(null);
            m_recyclerListView.setAdapter(m_adapter);
        }

        if (updateType >= 0) {
            m_adapter.notifyItemChanged(updateType + 1);
        } else if (updateType == -2) {
            // Update searching icon in case if no machine is found
            m_adapter.notifyItemRangeChanged(0, m_adapter.getItemCount());
        } else if (updateType == -5) {
            // complete data refresh scenario
            m_adapter.notifyDataSetChanged();
        } else if (updateType <= -200) {
            // new machine is added at the last row of the list
            int addedAt = m_adapter.getItemCount() - 1;
            // Example with 3 ONS machines and the first LAN one: the count is 3 + 1 + 2 = 6, so
            // addedAt is 5 and rows 4 and 5, the LAN header and the machine, are inserted
            // together. Later additions insert only the last row.
            if (m_olqMachineManager.getPrSizeDiscovery() == 1) {
                // the LAN header row appears together with the first LAN machine
                m_adapter.notifyItemRangeInserted(addedAt - 1, 2);
            } else {
                m_adapter.notifyItemInserted(addedAt);
            }
        } else if (updateType <= -100) {
            // the offset above 100 is the index of the removed machine in the discovery list
            int groupCount = Math.abs(updateType) - 100;
            // removedAt is the first LAN row after removal. Example with 3 ONS and 3 LAN machines
            // and code -102: afterwards the count is 3 + 2 + 2 = 7, removedAt is 5 and row 7 is
            // removed. When the last LAN machine goes, the count drops to 4, removedAt 4 is the
            // LAN header, and two rows go.
            int removedAt = (m_adapter.getItemCount() - m_olqMachineManager.getPrSizeDiscovery());
            if (m_olqMachineManager.getPrSizeDiscovery() == 0) {
                // the LAN header row vanishes together with the last LAN machine
                m_adapter.notifyItemRangeRemoved(removedAt, 2);
            } else {
                m_adapter.notifyItemRemoved(removedAt + groupCount);
            }
        }

        // First change happened, take a counter to regularly update UI for LED status

        if (m_timerUpdateMachineListUI == null) {
            // The first update, or the first after onStop, starts the two-second status refresh.
            updateListUIAtRegularInterval();
        }


    }

    /**
     * Chains one-shot timers into a periodic refresh: every 2000 ms the task hops to the UI
     * thread, asks the manager to update all machine statuses and schedules the next round only if
     * m_timerUpdateMachineListUI still holds this same timer. Replacing or nulling the field
     * therefore ends the chain after at most one more run.
     */
    private void updateListUIAtRegularInterval() {
        // Cancelling the previous timer ends its thread; when called from the chain it is the
        // timer whose task just ran.
        if (m_timerUpdateMachineListUI != null) {
            m_timerUpdateMachineListUI.cancel();
        }

        m_timerUpdateMachineListUI = new Timer();
        final Timer thisTimer = m_timerUpdateMachineListUI;
        m_timerUpdateMachineListUI.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (m_olqMachineManager != null) {
                            m_olqMachineManager.updateAllMachineStatus(true);
                        }

                        // reschedule self, unless this timer was cancelled meanwhile
                        if (m_timerUpdateMachineListUI == thisTimer) {
                            updateListUIAtRegularInterval();
                        }
                    }
                });
            }
        }, UPDATE_MACHINE_LIST_UI_INTERVAL);
    }

    /**
     * Cancelable by default.
     */
    private void startProgressBar(final String message) {
        startProgressBar(message, true);
    }

    /**
     * Reuses m_progressDialog when one exists, only updating cancelability and message, so a
     * dialog from startProgress keeps its title and cancel listener; otherwise builds an untitled
     * one.
     */
    private void startProgressBar(final String message, boolean cancelable) {
        if (m_progressDialog == null) {

            m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(cancelable);
            m_progressDialog.setCanceledOnTouchOutside(false);
        } else {
            m_progressDialog.setCancelable(cancelable);
        }
        TextView dlg_message = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
        dlg_message.setText(message);
        m_progressDialog.show();
    }

    /**
     * Nulling the field lets startProgressBar and updateProgress build a fresh dialog next time.
     */
    private void closeProgressBar() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /**
     * Child screens open for a result under codes that onStart and autoConnect treat as
     * no-auto-connect returns, so coming back from settings, help or support does not reconnect.
     * The drawer closes whatever was picked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        SharedPreferences pref1 = getSharedPreferences(
                "Setting",
                Activity.MODE_PRIVATE);

        int itemId = item.getItemId();
        if (itemId == R.id.machine_list_show_settings) {
            Intent mainActivityIntent = new Intent(MachineListRecyclerView.this,
                    SettingsDisplay.class);
            startActivityForResult(mainActivityIntent, Status.REQUEST_CODE_SETTINGS);
        } else if (itemId == R.id.machine_list_help) {
            Intent mainActivityIntent = new Intent(MachineListRecyclerView.this, DisplayHelpInfoLocal.class);
            startActivityForResult(mainActivityIntent, Status.OLQ_STATUS_HELP);
        } else if (itemId == R.id.machine_list_support) {
            Intent mainActivityIntent = new Intent(MachineListRecyclerView.this, SupportInfo.class);
            startActivityForResult(mainActivityIntent, Status.OLQ_STATUS_SUPPORT);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_remote_machine);
        drawer.closeDrawer(GravityCompat.START);
        item.setCheckable(false);
        drawer.closeDrawers();
        return true;
    }

    /**
     * App type 4 gets machine_list_drawer_menu_2 and every other type machine_list_drawer_menu_1;
     * clearing first matters because inflateMenu adds to the current items.
     */
    private void loadDrawerMenu() {
        if (CCommonData.m_OlqAppType != 4) {
            m_navigationView.getMenu().clear();
            m_navigationView.inflateMenu(R.menu.machine_list_drawer_menu_1);
        } else {
            m_navigationView.getMenu().clear();
            m_navigationView.inflateMenu(R.menu.machine_list_drawer_menu_2);
        }
    }

    /**
     * App type 4 uses the saved deviceName when isCustomDeviceName is set, falling back to the
     * default name if that key is missing, and the default name otherwise; other types use the
     * wireless display name from settings.
     */
    private void setAndroidDeviceName() {
        if (CCommonData.m_OlqAppType == 4) {
            SharedPreferences pref1 = getSharedPreferences(
                    "Setting",
                    Activity.MODE_PRIVATE);
            boolean isCustomDeviceName = pref1.getBoolean("isCustomDeviceName", false);
            String androidDevice = CCommonData.getDefaultDeviceNameForSettings(this);
            if (isCustomDeviceName) {
                CCommonData.m_androidDeviceName = pref1.getString("deviceName", androidDevice);
            } else {
                CCommonData.m_androidDeviceName = androidDevice;
            }
        } else {
            CCommonData.m_androidDeviceName = CCommonData.getSettingsWirelessDisplayName(this);
        }
    }

    /**
     * Copies unique_device_id into shared state; it is null if never stored.
     */
    private void setUniqueDeviceId() {
        SharedPreferences preferences = getSharedPreferences(
                "Setting", MODE_PRIVATE);
        CCommonData.m_ClientUniqueId = preferences.getString("unique_device_id", null);
    }

    /**
     * The result returns under REQUEST_CODE_CONNECT_ADD_MONITOR, and on success onActivityResult
     * starts the real connection.
     */
    private void StartAddMonitorActivity(ProfileRecord pr) {
        Intent i = new Intent(this,
                AddMonitorSupport.class);
        i.putExtra("machineId", pr.m_MachineId);
        i.putExtra("addMonitorAction", Status.REQUEST_CODE_CONNECT_ADD_MONITOR);

        startActivityForResult(i, Status.REQUEST_CODE_CONNECT_ADD_MONITOR);
    }

    /**
     * Routes a connection through the add-monitor screen when that machine has it as default,
     * otherwise starts it directly. The host id depends on the shared m_Current_ConnectionOption,
     * not on the connectionOptions argument: only CON_OVERRIDE_IP_PORT builds one, from hostIp and
     * hostPort in preferences, giving "null:-1" when neither was saved.
     */
    private void ConnectToHostAsPerSetting(ProfileRecord pr, final CCommonData.m_ConnectionOptions connectionOptions) {
        String hostMachineId = null;
        boolean addMonitorDefaultConnect = CCommonData.getAddMonitorDefaultConnect(pr.m_MachineId);
        if (addMonitorDefaultConnect) {
            Log.d("SQAT4", "ConnectToHostAsPerSetting - StartAddMonitorActivity()");
            StartAddMonitorActivity(pr);
        } else {
            //get the Manual settings earlier and simulate the connection
            if (CCommonData.m_Current_ConnectionOption == CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT) {
                Log.d("SQAT4", "ConnectToHostAsPerSetting - CON_OVERRIDE_IP_PORT");

                final SharedPreferences sharedPrefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String hostIp = sharedPrefs.getString("hostIp", null);
                int hostPort = sharedPrefs.getInt("hostPort", -1);
                hostMachineId = hostIp + ":" + hostPort;
            }
            Log.d("SQAT4", "ConnectToHostAsPerSetting - startConnection");
            m_connectionManager.startConnection(pr, connectionOptions, hostMachineId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Stored before the branches so autoConnect in the following onResume sees which screen
        // just returned.
        super.onActivityResult(requestCode, resultCode, data);
        LoggingThread.getLogger().LogDebug("AUTOCONNECT LOGIC : In onActivityResult()", "Setting value m_requestCode = " + requestCode);

        m_requestCode = requestCode;
        if (requestCode == Status.REQUEST_CODE_LOGIN_SCREEN) {
            if (resultCode == Activity.RESULT_OK) {
                getMachineList();
            } else if (resultCode == Status.RESULT_CODE_GO_TO_ROOT) {
                setResult(Status.RESULT_CODE_GO_TO_ROOT);
                MachineListRecyclerView.this.finish();
            }
        } else if (requestCode == Status.REQUEST_CODE_WIN_USER_LIST) {
            // Result of the user-list screen: OK and go-to-root are passed up and finish this
            // screen; any other result, including RESULT_CODE_BACK_TO_WINLIST, disconnects a
            // session that is still up and stays here.
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == Status.RESULT_CODE_GO_TO_ROOT) {
                setResult(Status.RESULT_CODE_GO_TO_ROOT);
                finish();
            } else if (resultCode == Status.RESULT_CODE_BACK_TO_WINLIST) {
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(true);
                }
            } else {
                // disconnect if the connection is still up
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(true);
                }
            }
        } else if (requestCode == Status.REQUEST_CODE_SETTINGS) {
            // Rebuilds the options menu so a changed enableExpFeaturesBackup takes effect.
            invalidateOptionsMenu();
        } else if (requestCode == Status.REQUEST_CODE_REMOTE_MACHINE_INFO) {
            setAndroidDeviceName();
            // onPause nulled the manager and onResume has not run yet, so one is built here for
            // confirmAndResetData; onResume replaces it shortly after.
            if (m_olqMachineManager == null) {
                m_olqMachineManager = new OlqMachineManager(this);
            }
            // Result codes from the machine-info screen pick the connection option: 0 ONS, 1 ask
            // for IP and port, 2 saved IP and port, 7 UPnP; each stores it in
            // m_Current_ConnectionOption and connects the shared profile. 5 asks to reset data and
            // 6 deletes the machine saved as lanMachineId.
            if (resultCode == 0) {
                CCommonData.m_Current_ConnectionOption = CCommonData.m_ConnectionOptions.CON_OVERRIDE_ONS;
                ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd,
                        CCommonData.m_Current_ConnectionOption);
            } else if (resultCode == 1) {
                CCommonData.m_Current_ConnectionOption = CCommonData.m_ConnectionOptions.CON_OVERRIDE_ASK_IP_PORT;
                ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd,
                        CCommonData.m_Current_ConnectionOption);
            } else if (resultCode == 2) {
                CCommonData.m_Current_ConnectionOption = CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT;
                ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd,
                        CCommonData.m_Current_ConnectionOption);
            } else if (resultCode == 5) {
                CCommonData.confirmAndResetData(this, m_olqMachineManager);
            } else if (resultCode == 7) {
                CCommonData.m_Current_ConnectionOption = CCommonData.m_ConnectionOptions.CON_OVERRIDE_UPNP;
                ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd,
                        CCommonData.m_Current_ConnectionOption);

            } else if (resultCode == 6) {
                SharedPreferences preferences = getSharedPreferences(
                        "Setting", Activity.MODE_PRIVATE);
                // lanMachineId is written by ShowConnectOptionLanNew before the info screen opens;
                // a missing key deletes nothing.
                String machineId = preferences.getString("lanMachineId", null);
                if (machineId != null)
                    deleteMachine(machineId);
            }
        } else if (requestCode == Status.REQUEST_CODE_CONNECT_ADD_MONITOR) {
            // Success starts the connection with the option chosen earlier; for
            // CON_OVERRIDE_IP_PORT the host id is rebuilt from hostIp and hostPort as in
            // ConnectToHostAsPerSetting.
            if (resultCode == Status.RESULT_CODE_CONNECT_ADD_MONITOR_SUCCESS) {
                Log.d("MD", "MachineListRecyclerView: Status.RESULT_CODE_CONNECT_ADD_MONITOR_SUCCESS");
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.onActivityResult", "MachineListRecyclerView: Status.RESULT_CODE_CONNECT_ADD_MONITOR_SUCCESS");
                if (m_connectionManager != null && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null) {
                    String info = "MachineListRecyclerView: Calling startConnection with Connection option: " + CCommonData.m_Current_ConnectionOption;
                    LoggingThread.getLogger().LogInfo("MachineListRecyclerView.onActivityResult", info + "");
                    if (CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT == CCommonData.m_Current_ConnectionOption) {
                        SharedPreferences sharedPrefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        String hostIp = sharedPrefs.getString("hostIp", null);
                        int hostPort = sharedPrefs.getInt("hostPort", -1);
                        String hostMachineId = hostIp + ":" + hostPort;
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT, hostMachineId);
                    } else
                        m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_Current_ConnectionOption, null);
                }
            } else if (resultCode == Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE) {
                // Failure unwinds like a user cancel: last-used monitor reset, manager shut down,
                // state set to INTERMEDIATE_STATE_CANCELLING and the progress dialog closed.
                ClearLastConnectionInfo();
                if (m_olqMachineManager != null) {
                    m_olqMachineManager.shutDown();
                }
                CCommonData.m_OlqManager
                        .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING);
                closeProgressBar();
                Log.d("MD", "MachineListRecyclerView: Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE");
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.onActivityResult", "MachineListRecyclerView: Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE");
            }
        }
    }

    /**
     * Explains how to install the host software. The title depends on the app type and stays unset
     * for other types. The email button posts the stored UserEmail and UserPass with an app value
     * of "2" for type 4, "3" for type 3 and an empty string otherwise.
     */
    private void installHostSoftwareDialogue() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.install_host_software_dialog);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button emailButton = (Button) dlg.findViewById(R.id.btn_email_me);
        final Button okButton = (Button) dlg.findViewById(R.id.btn_ok);

        String appname = null;
        if (CCommonData.m_OlqAppType == 4)
            appname = "YouLinQ EZ";
        else if (CCommonData.m_OlqAppType == 3)
            appname = "YouLinQ Display";
        else if (CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7)
            appname = "YouLinQ TV";

        TextView dlg_title = (TextView) dlg
                .findViewById(R.id.text_title);
        dlg_title.setText(appname);

        TextView dlg_text1_go_to_dl_page = (TextView) dlg.findViewById(R.id.text_1);
        dlg_text1_go_to_dl_page.setText(this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_TEXT1));
        TextView dlg_text2_download_and_install_tv = (TextView) dlg.findViewById(R.id.text_2);
        dlg_text2_download_and_install_tv.setText(this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_TEXT2));
        TextView dlg_text3_follow_steps = (TextView) dlg.findViewById(R.id.text_3);
        dlg_text3_follow_steps.setText(this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_TEXT3));

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("Setting", MODE_PRIVATE);
                String username = pref.getString("UserEmail", null);
                String password = pref.getString("UserPass", null);
                String os = "";
                if (CCommonData.m_OlqAppType == 4)
                    os = "2";
                if (CCommonData.m_OlqAppType == 3)
                    os = "3";

                sendHostDownloadInstructionUsingVolley(username, password, os);
                dlg.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Used when no backup target was chosen before: saves the machine, checks its radio and
     * finishes with RESULT_CODE_ONLY_SELECT_HOST without asking.
     */
    private void backupSelectMachineForTheFirstTime(ImageView m_radioSelectMachine, ProfileRecord pr) {
        saveMachineIdForBackup(pr);
        m_radioSelectMachine.setImageResource(R.drawable.radio_button_checked_black_24dp);
        m_adapter.notifyDataSetChanged();
        setResult(Status.RESULT_CODE_ONLY_SELECT_HOST);
        finish();
    }

    /**
     * When saveUserInputstoDB returns false the record is inserted instead; then the id and name
     * are saved as the backup target that onCreate reads back.
     */
    private void saveMachineIdForBackup(ProfileRecord pr) {

        if (!CCommonData.m_DBMgr.saveUserInputstoDB(pr)) {
            CCommonData.m_database.insertMachines(pr);
        }
        SharedPreferences preferences = getSharedPreferences(
                "Setting", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bkpData", pr.m_MachineId);
        editor.putString("bkpMachineName", pr.m_MachineName);
        editor.apply();
    }

    /**
     * Posts a form request through the shared Volley queue and reports the server's answer in a
     * dialog. Volley delivers both listeners on the main thread, so they close the progress dialog
     * and show messages directly.
     */
    private void sendHostDownloadInstructionUsingVolley(final String username, final String password, final String os) {
        startProgressBar(this.getResources().getString(R.string.STR_PLZ_WAIT));

        final String URL = "https://" + CCommonData.m_currentServer + "/uam/hl/send_host_software_link.php";
        Log.d("URL", "sendHostDownloadInstructionUsingVolley url: " + URL);
        LoggingThread.getLogger().LogDebug("MachineListRecyclerView.sendHostDownloadInstructionUsingVolley", "sendHostDownloadInstructionUsingVolley start");
        StringRequest sr = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String errMsg = "";
                        Log.d("URL", "onResponse: " + response);
                        LoggingThread.getLogger().LogInfo("MachineListRecyclerView.sendHostDownloadInstructionUsingVolley", "sendHostDownloadInstructionUsingVolley response" + response);
                        closeProgressBar();
                        // An empty reply closes the progress dialog without any message.
                        if (null != response && !response.equals("")) {
                            try {
                                // The reply is split on '=' and ';' and the second token is the
                                // status. Example: "a=0;b" gives a, 0, b, so status 0 shows the
                                // link-sent text with the user name; -1 to -3 show the error text
                                // with the code in brackets, and any other code shows an empty
                                // message. A reply without a second numeric token is only printed.
                                String[] strArr = response.split("[=;]");
                                int errorCode = Integer.parseInt(strArr[1]);
                                switch (errorCode) {
                                    case 0:
                                        errMsg += MachineListRecyclerView.this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SENT_PART1) + username
                                                + MachineListRecyclerView.this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SENT_PART2);
                                        break;
                                    case -1:
                                    case -2:
                                    case -3:
                                        errMsg += MachineListRecyclerView.this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SEND_ERROR)
                                                + " [" + errorCode + "]";
                                        break;
                                    default:
                                        break;
                                }

                                showMessage(null, errMsg, "OK");

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("URL", "ErrorListener: " + error);
                        closeProgressBar();
                        // Network or HTTP failures show the generic send error.
                        String errMsg = MachineListRecyclerView.this.getResources().getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SEND_ERROR);
                        showMessage(null, errMsg, "OK");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields, matching the Content-Type header set below.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("app", os);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        MyVolleySingleton.getInstance(this).addToRequestQueue(sr);

    }

    /**
     * Shows a one-button error dialog, always titled with the visitor-access string. OK dismisses
     * it and, while connected, disconnects only when disconnectAfterTapOKButton is true.
     */
    private void errorMsg(final String msg, final boolean disconnectAfterTapOKButton) {
        m_errorDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        m_errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_errorDialog.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        m_errorDialog.setCancelable(true);
        m_errorDialog.setCanceledOnTouchOutside(false);

        final Button positive_btn = (Button) m_errorDialog.findViewById(R.id.dlg_btnPositive);
        final Button negative_btn = (Button) m_errorDialog.findViewById(R.id.dlg_btnNegative);
        positive_btn.setText("OK");
        negative_btn.setVisibility(View.GONE);
        TextView middle_tv = (TextView) m_errorDialog.findViewById(R.id.hide_with_negative_btn);
        middle_tv.setVisibility(View.GONE);
        TextView dlg_title = (TextView) m_errorDialog
                .findViewById(R.id.dlg_title);
        dlg_title.setText(this.getResources().getString(
                R.string.STR_VISITOR_ACCESS));
        TextView dlg_message = (TextView) m_errorDialog
                .findViewById(R.id.dlg_message);

        dlg_message.setText(msg);

        // Buttons start unfocusable; for app types 6 and 7 the OK button gains focus once shown.
        positive_btn.setFocusable(false);
        negative_btn.setFocusable(false);

        //----------finally set the listeners
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_errorDialog.dismiss();
                if (CCommonData.m_OlqManager.IsConnected()) {
                    if (disconnectAfterTapOKButton) {
                        CCommonData.m_client.disconnect(true);
                    }
                }
            }
        });
        if (CCommonData.m_OlqAppType == 7 ||
                CCommonData.m_OlqAppType == 6) {
            m_errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    try {
                        positive_btn.setFocusable(true);
                        positive_btn.setFocusableInTouchMode(true);
                        positive_btn.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        m_errorDialog.show();
    }

    /**
     * Asks before switching the backup target to another machine. Backup All first deletes the
     * backed-up file records and then saves the new target; Backup Remaining keeps those records.
     * Both mark the backup setting modified, check the radio and finish with
     * RESULT_CODE_ONLY_SELECT_HOST; Cancel changes nothing.
     */
    private void backupChangeMachineToStartBackup(final ImageView m_radioSelectMachine, String currentName, final ProfileRecord pr) {

        AlertDialog alertDialog = new AlertDialog.Builder(MachineListRecyclerView.this).create();
        alertDialog.setTitle(MachineListRecyclerView.this.getResources().getString(R.string.BKP_CHANGE_PC_TITLE) + " " + pr.m_MachineName);
        alertDialog
                .setMessage(this.getResources().getString(R.string.BKP_CHANGE_PC_MSG1)
                        + " " + pr.m_MachineName + " "
                        + this.getResources().getString(R.string.BKP_CHANGE_PC_MSG2));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Backup All", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                resetBackedUpFilesList();
                saveMachineIdForBackup(pr);
                CCommonData.m_isBackupSettingModified = true;
                m_radioSelectMachine.setImageResource(R.drawable.radio_button_checked_black_24dp);
                m_adapter.notifyDataSetChanged();
                setResult(Status.RESULT_CODE_ONLY_SELECT_HOST);
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Backup Remaining", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                saveMachineIdForBackup(pr);
                CCommonData.m_isBackupSettingModified = true;
                m_radioSelectMachine.setImageResource(R.drawable.radio_button_checked_black_24dp);
                m_adapter.notifyDataSetChanged();
                setResult(Status.RESULT_CODE_ONLY_SELECT_HOST);
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Creates the database helper if needed before calling deleteBackedUpFilesDb.
     */
    private void resetBackedUpFilesList() {
        if (CCommonData.m_database == null) {
            CCommonData.m_database = new OLQDataHelper(MachineListRecyclerView.this);
        }
        CCommonData.m_database.deleteBackedUpFilesDb();
    }

    /**
     * This function is used to inflate information view for particular pc related ons and lan
     */
    private void showConnectOptions(final String machineId) {

        // Retrieve from LAN list
        ProfileRecord pr = m_olqMachineManager.getPrByMachineIdLan(machineId);

        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                "showConnectOptions() - START :: param machineId = " + machineId);
        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                "showConnectOptions() :: getPrByMachineIdLan =  " + pr);

        // The LAN list is searched first, so a machine present in both groups opens the LAN
        // variant; only when LAN misses is the ONS list tried, and a miss in both ends here with
        // no screen shown.
        boolean isOnsPc = false;
        if (pr == null) {
            // get from ONS list
            pr = m_olqMachineManager.getPrByMachineIdOns(machineId);

            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                    "showConnectOptions() :: getPrByMachineIdOns =  " + pr);

            if (pr == null) {
                LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                        "showConnectOptions() :: do nothing Return as Pr is null");
                return;
            }
            isOnsPc = true;
        }
        // Both info variants read the machine from the shared current profile, so it is set before
        // either runs.
        CCommonData.m_OlqManager.m_ProfRecd = pr;
        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                "showConnectOptions() :: isOnsMachine = " + isOnsPc);

        if (isOnsPc) {
            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                    "showConnectOptions() :: calling  ShowConnectOptionONSNew(), with pr.m_MachineId =  " + pr.m_MachineId);
            ShowConnectOptionONSNew(pr.m_MachineId);
        } else {
            if (CCommonData.m_OlqManager.m_ProfRecd != null) {
                LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                        "showConnectOptions() :: calling  ShowConnectOptionLanNew(), with pr.m_MachineId =  " + pr.m_MachineId);
                ShowConnectOptionLanNew(pr.m_MachineId);
            }
        }

        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.showConnectOptions()",
                "showConnectOptions() - END");
    }


    //ONS
    private void ShowConnectOptionONSNew(String machineId) {
        // Opens the info screen for an ONS machine, but only when the manager has ONS entries and
        // the profile has an IP list; otherwise nothing happens. Exceptions are logged and
        // rethrown.
        try {
            String hostPcMachineId = machineId;

            String hostPcName = null;
            String hostIP_1 = null, hostPort_1 = null;
            String hostIpandPort = null;
            String[] ipStr = null;
            // m_IpList is split on ',' and ':' and the tokens are rejoined three at a time with
            // ':'. Example: "a:1:x,b:2:y" becomes "a:1:x:b:2:y", which is stored as ipGroup.
            if (m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0 && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null)
                ipStr = (CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null) ? CCommonData.m_OlqManager.m_ProfRecd.m_IpList.split("[\\,\\:]") : null;
            if (m_olqMachineManager != null && m_olqMachineManager.getPrSizeOns() != 0 && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd.m_IpList != null) {
                if (ipStr != null) {
                    for (int ii = 0; ii < ipStr.length; ii = ii + 3) {
                        if (ipStr.length >= 3) {
                            if (hostIpandPort != null)
                                hostIpandPort = hostIpandPort + ":" + ipStr[ii] + ":" + ipStr[ii + 1] + ":" + ipStr[ii + 2];
                            else
                                hostIpandPort = ipStr[ii] + ":" + ipStr[ii + 1] + ":" + ipStr[ii + 2];
                        } else {
                            if (hostIpandPort != null)
                                hostIpandPort = hostIpandPort + ":" + ipStr[ii] + ":" + ipStr[ii + 1];
                            else
                                hostIpandPort = ipStr[ii] + ":" + ipStr[ii + 1];
                        }
                    }
                }

                boolean isLanEnabled = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
                boolean isOnsEnabled = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);

                hostPcName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                // A missing host name or a port of -1 is filled from the first two tokens of that
                // joined string, host then port; a port that is not a number is printed and the
                // old port kept.
                if ((CCommonData.m_OlqManager.m_ProfRecd.m_HostName == null || CCommonData.m_OlqManager.m_ProfRecd.m_HostPort == -1) &&
                        (hostIpandPort != null)) {
                    // Retrieve hostname/ip and port from cached ipstr
                    String[] ipandport = hostIpandPort.split("[\\:]");
                    if (ipandport.length == 2) {
                        hostIP_1 = ipandport[0];
                        hostPort_1 = ipandport[1];
                    } else if (ipandport.length >= 3) {
                        hostIP_1 = ipandport[0];
                        hostPort_1 = ipandport[1];
                        // ipandport[2] and any further groups are not stored
                    }
                    if ((hostIP_1 != null) && (hostPort_1 != null)) {
                        CCommonData.m_OlqManager.m_ProfRecd.m_HostName = hostIP_1;

                        try {
                            CCommonData.m_OlqManager.m_ProfRecd.m_HostPort = Integer
                                    .parseInt(hostPort_1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // hostIp and hostPort written here are what ConnectToHostAsPerSetting and the
                // add-monitor success path read for CON_OVERRIDE_IP_PORT; isOtherComputer is false
                // for ONS machines.
                SharedPreferences preferences = getSharedPreferences(
                        "Setting", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("hostPcMachineId", hostPcMachineId);
                editor.putString("hostPcName", hostPcName);
                editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
                editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
                editor.putString("ipGroup", hostIpandPort);
                editor.putBoolean("isOtherComputer", false);
                editor.putBoolean("isLanAvailable", isLanEnabled);
                editor.putBoolean("isONSAvailable", isOnsEnabled);
                editor.putBoolean("isUPNPAvailable", CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable);
                editor.apply();

                // The info screen's result returns under REQUEST_CODE_REMOTE_MACHINE_INFO and
                // chooses the connection option.
                Intent intent = new Intent(MachineListRecyclerView.this, RemoteMachineInfo.class);
                intent.putExtra("lastSeenOnLAN", CCommonData.m_OlqManager.m_ProfRecd.m_LastSeenOnLAN);
                intent.putExtra("lastSeenOnUAM", CCommonData.m_OlqManager.m_ProfRecd.m_LastSeenOnUAM);
                intent.putExtra("statusHostDisabled", ProfileRecord.isStatusHostDisabled(CCommonData.m_OlqManager.m_ProfRecd.m_Mode));

                startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
            }
        } catch (Exception ex) {
            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.ShowConnectOptionONSNew()", "Exception occurred for param machineId = " + machineId);
            throw ex;
        }
        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.ShowConnectOptionONSNew()", "Executed succesfully for param machineId = " + machineId);
    }

    /**
     * LAN variant: same preferences, but ipGroup is just host:port, isOtherComputer is true and
     * lanMachineId is stored so result code 6 can delete this machine. It needs no IP list and
     * opens the info screen unless an exception is thrown, which is logged and rethrown.
     */
    private void ShowConnectOptionLanNew(String machineId) {
        try {
            String hostPcMachineId = machineId;

            boolean isLanEnabled = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
            boolean isOnsEnabled = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);

            SharedPreferences preferences = getSharedPreferences(
                    "Setting", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("hostPcMachineId", hostPcMachineId);
            editor.putString("hostPcName", CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);
            editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
            editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);

            editor.putString("ipGroup", CCommonData.m_OlqManager.m_ProfRecd.m_HostName + ":" + CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);

            editor.putBoolean("isOtherComputer", true);
            editor.putString("lanMachineId", machineId);
            editor.putBoolean("isLanAvailable", isLanEnabled);
            editor.putBoolean("isONSAvailable", isOnsEnabled);
            editor.putBoolean("isUPNPAvailable", CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable);
            editor.apply();

            Intent intent = new Intent(MachineListRecyclerView.this, RemoteMachineInfo.class);
            intent.putExtra("lastSeenOnLAN", CCommonData.m_OlqManager.m_ProfRecd.m_LastSeenOnLAN);
            intent.putExtra("lastSeenOnUAM", CCommonData.m_OlqManager.m_ProfRecd.m_LastSeenOnUAM);
            intent.putExtra("statusHostDisabled", ProfileRecord.isStatusHostDisabled(CCommonData.m_OlqManager.m_ProfRecd.m_Mode));

            startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
        } catch (Exception ex) {
            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.ShowConnectOptionLanNew()", "Exception occurred for param machineId = " + machineId);
            throw ex;
        }
        LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : MachineListRecyclerView.ShowConnectOptionLanNew()", "Executed succesfully for param machineId = " + machineId);
    }

    /**
     * Connection messages: ConnectionManager sees them first and a true return ends processing
     * here; the rest are looked up by arg1, with arg2 carrying the error code.
     */
    @Override
    public void handleMessage(Message msg) {
        if (m_connectionManager != null && m_connectionManager.handleMessage(msg))
            return;

        final CUIClientInterface.MessageList command = CUIClientInterface.MessageList.lookup(msg.arg1);
        Log.d("RM", "handleMessage info: = " + command);
        switch (command) {

            case AA_MESSAGE_STATUS_CONNECTION_ERROR:
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.handleMessage", "MachineListRecyclerView: handleMessage: AA_MESSAGE_STATUS_CONNECTION_ERROR");
                // An error ends any progress and visitor-access dialog and resets
                // m_IsFLQPktArrived. Codes 54 and 135 stop the error dialog's OK from
                // disconnecting, and while an error dialog is showing further errors are not
                // shown.
                closeProgressBar();
                // cancel/dismiss visitor access code dialog, if it is still showing
                if ((m_shareCodeDialog != null) && m_shareCodeDialog.isShowing()) {
                    m_shareCodeDialog.dismiss();
                }

                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;

                if ((msg.arg2 == 54) ||
                        (msg.arg2 == 135)) {
                    m_disconnectAfterTapOKButton = false;
                }

                if ((m_errorDialog == null) || !m_errorDialog.isShowing()) {
                    errorMsg(CCommonData.connectionErrorInfo(this, msg.arg2), m_disconnectAfterTapOKButton);
                }
                break;
            case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED:
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.handleMessage", "MachineListRecyclerView: handleMessage: AA_MESSAGE_STATUS_OLQ_AUTHENTICATED");
                // After authentication this screen returns RESULT_OK and hands the current UI role
                // to the connection target.
                closeProgressBar();
                setResult(Activity.RESULT_OK);
                finish();
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
                break;
            case AA_MESSAGE_HOST_OS_VERSION_RECIEVED:
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.handleMessage", "MachineListRecyclerView: handleMessage: AA_MESSAGE_HOST_OS_VERSION_RECIEVED");
                // For app types 3, 6 and 7, a host reporting OS version 6.1 is disconnected with
                // an error unless enableWin7SupportDisplay is set, defaulting to
                // CAppSettings.m_win7SupportOnDefault.
                if ((CCommonData.m_OlqAppType == 6 ||
                        CCommonData.m_OlqAppType == 7 ||
                        CCommonData.m_OlqAppType == 3) &&
                        (CCommonData.m_versionOS == 6) && (CCommonData.minor_versionOS == 1)) {
                    // Windows 7 host is only allowed if the setting enables it
                    SharedPreferences pref = getSharedPreferences("Setting", MODE_PRIVATE);
                    boolean isWin7SupportEnabled = pref.getBoolean("enableWin7SupportDisplay", CAppSettings.m_win7SupportOnDefault);

                    if (!isWin7SupportEnabled) {
                        Log.d("CEZCmdGenericPacket", "Version Windows" + CCommonData.m_versionOS + "NOT SUPPORTED");
                        CCommonData.m_OlqManager.TriggerDisconnect(false);
                        String message = CCommonData.connectionErrorInfo(this, msg.arg2);

                        String errorString = this.getResources().getString(R.string.HOST_OS_VESION_ERROR_STR1) + CCommonData.m_versionOS;
                        errorString += this.getResources().getString(R.string.HOST_OS_VESION_ERROR_STR2);
                        errorMsg(errorString, false);
                    }
                }
                break;
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
                closeProgressBar();
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                break;
            // msg.obj carries the progress text and must be non-null; updateProgress opens a
            // dialog when m_progressDialog is null.
            case AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR:
                //Update single progress bar on screen with value updated by OlqManager
                runOnUiThread(updateProgress(msg.obj.toString()));
                break;
            case AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR:
                closeProgressBar();
                break;
            // Retries after one second through gotoHAPConnectionProcess.
            case AA_MESSAGE_RECONNECT_ON_HAP_FAILURE:
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.handleMessage", "MachineListRecyclerView: handleMessage: AA_MESSAGE_RECONNECT_ON_HAP_FAILURE");
                startTimerToReconnectForHAPError();
                break;
            case AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION:
                LoggingThread.getLogger().LogDebug("MachineListRecyclerView.handleMessage", "MachineListRecyclerView: handleMessage: AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION");
                InitHostConnection();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no instruction dialog is set; otherwise dismisses it and clears the field.
     */
    private void DismissAddMonitorInstructions() {
        LoggingThread.getLogger().LogDebug("MachineListRecyclerView.DismissAddMonitorInstructions", "MachineListRecyclerView: DismissAddmonitorInstructions()");
        if (dlgAddShowAddMonitorInstructions != null) {
            dlgAddShowAddMonitorInstructions.dismiss();
            dlgAddShowAddMonitorInstructions = null;
        }
    }

    /**
     * Required by the UI interface; this screen draws no cursor.
     */
    @Override
    public void DrawCursor(Bitmap cursor, int cursorX, int cursorY) {

    }

    /**
     * Left empty so the default back handling does nothing; back, B and escape are handled on key
     * release in dispatchKeyEvent.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The no-argument variant does nothing; list changes arrive through updateMachineListUI(int).
     */
    @Override
    public void updateMachineListUI() {

    }

    private void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Starts the host connection once the add-monitor step signals it: stops m_timer, closes the
     * instructions dialog and connects the shared profile with CON_DEFAULT, provided
     * ConnectionManager, OlqManager and profile exist.
     */
    private void InitHostConnection() {
        LoggingThread.getLogger().LogDebug("MachineListRecyclerView.InitHostConnection", "MachineListRecyclerView: InitHostConnection()");
        stopTimer();
        LoggingThread.getLogger().LogDebug("MachineListRecyclerView.InitHostConnection", "MachineListRecyclerView: stopTimer() for OnAddWFDTimeoutTask, ADD_WFD_TIMEOUT: " + ADD_WFD_TIMEOUT);
        DismissAddMonitorInstructions();
        if (m_connectionManager != null && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null) {
            LoggingThread.getLogger().LogDebug("MachineListRecyclerView.InitHostConnection", "RemoteMachine: calling startConnection(...)");
            m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT, null);
        }
    }

    /**
     * Updates the progress text, or, when no dialog is tracked, resets the cancel state to not
     * cancelled and opens a titled dialog with a cancel button.
     */
    private Runnable updateProgress(final String progressMsg) {
        return new Runnable() {
            @Override
            public void run() {
                if (m_progressDialog == null) {
                    CCommonData.m_OlqManager
                            .SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
                    startProgress(progressMsg, true);
                } else {
                    TextView tvProgressMessage = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
                    tvProgressMessage.setText(progressMsg);
                }

            }
        };
    }

    /**
     * Queued on m_connectionHandler so onDestroy can drop it.
     */
    private void startTimerToReconnectForHAPError() {
        Log.d("ASHH", "startTimerToReconnectForHAPError()");
        m_connectionHandler.postDelayed(gotoHAPConnectionProcess, 1000);
    }

    /**
     * Generic one-button message; a null title or button label keeps the layout's default, and for
     * app types 6 and 7 the button takes focus once shown.
     */
    private void showMessage(String title, String message, String button1String) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button btn1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button btn2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        if (button1String != null) {
            btn1.setText(button1String);
        }
        btn2.setVisibility(View.GONE);
        TextView middle_tv = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        middle_tv.setVisibility(View.GONE);
        TextView dlg_title = (TextView) dlg
                .findViewById(R.id.dlg_title);
        TextView dlg_message = (TextView) dlg
                .findViewById(R.id.dlg_message);
        if (title != null) {
            dlg_title.setText(title);
        }
        dlg_message.setText(message);

        //----------finally set the listeners
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        if (CCommonData.m_OlqAppType == 7 ||
                CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    try {
                        btn1.setFocusable(true);
                        btn1.setFocusableInTouchMode(true);
                        btn1.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        dlg.show();
    }

    /**
     * Only after the database delete succeeds is the saved id for the active functionality
     * blanked, so auto-connect and backup selection no longer read the removed machine.
     */
    private void deleteMachine(String machineId) {
        if (CCommonData.m_DBMgr.deleteMachine(machineId)) {
            SharedPreferences preferences = getSharedPreferences(
                    "Setting", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (CCommonData.m_OLQFunctionality ==
                    CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
                editor.putString("kbmData", "");
            else if (CCommonData.m_OLQFunctionality ==
                    CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM)
                editor.putString("fmData", "");
            else if (CCommonData.m_OLQFunctionality ==
                    CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP)
                editor.putString("bkpData", "");
            else if (CCommonData.m_OLQFunctionality ==
                    CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY)
                editor.putString("raData", "");
            editor.apply();
        }
    }

    @Override
    public String whoAmI() {
        return "Remote Machines UI";
    }

    /**
     * Adapter that keeps no data of its own: every count, row type and binding is read live from
     * m_olqMachineManager. Rows are the ONS header at 0, then ONS machines or a no-machine line,
     * then, when the LAN list is non-empty, the LAN header and LAN machines.
     */
    private class MachineListAdapter extends RecyclerView.Adapter {

        ProfileRecord prx;

        /**
         * The list argument is not kept; rows always come from the manager.
         */
        public MachineListAdapter(ArrayList<ProfileRecord> arrayList) {
        }

        /**
         * Examples: 0 ONS and 0 LAN give 2 rows; 0 ONS and 3 LAN give 6, namely header, no-machine
         * line, LAN header and 3 machines; 4 ONS and 0 LAN give 5; 4 and 3 give 9. With no manager
         * both counts are 0.
         */
        @Override
        public int getItemCount() {
            int onsLen = 0;
            int discoveryLen = 0;
            if (m_olqMachineManager != null) {
                onsLen = (m_olqMachineManager.getPrSizeOns() == 0) ? 0 : m_olqMachineManager.getPrSizeOns();
                discoveryLen = (m_olqMachineManager.getPrSizeDiscovery() == 0) ? 0 : m_olqMachineManager.getPrSizeDiscovery();
            }

            // 2 extra rows: the ONS header and the "no machine" text or the LAN header
            int extraRows = 2;
            if (discoveryLen == 0 && onsLen == 0) {
                // header and no machine text
                return 2;
            } else if (discoveryLen != 0 && onsLen == 0) {
                // ONS header, no machine text and LAN header
                extraRows = 3;
                return discoveryLen + extraRows;
            } else if (discoveryLen == 0 && onsLen != 0) {
                // only the ONS header
                extraRows = 1;
                return onsLen + extraRows;
            } else {
                // ONS header and LAN header
                return onsLen + discoveryLen + extraRows;
            }
        }

        /**
         * Row types; updateTableData and the offset arithmetic in the bind methods assume this
         * order of rows.
         */
        public static final int ROW_TYPE_0_ONS_HEADER = 0;
        public static final int ROW_TYPE_1_NO_ONS_MACHINE_TITLE = 1;
        public static final int ROW_TYPE_2_ONS_MACHINE = 2;
        public static final int ROW_TYPE_3_LAN_HEADER = 3;
        public static final int ROW_TYPE_4_LAN_MACHINE = 4;

        /**
         * Example with 2 ONS and 3 LAN machines: 0 ONS header, 1-2 ONS machines, 3 LAN header, 4-6
         * LAN machines. With no manager every position reports an ONS machine row.
         */
        @Override
        public int getItemViewType(int position) {
            if (m_olqMachineManager != null) {
                int onsLen = (m_olqMachineManager.getPrSizeOns() == 0) ? 0 : m_olqMachineManager.getPrSizeOns();
                int discoveryLen = (m_olqMachineManager.getPrSizeDiscovery() == 0) ? 0 : m_olqMachineManager.getPrSizeDiscovery();

                if (position == 0) {
                    return ROW_TYPE_0_ONS_HEADER;
                } else if (discoveryLen == 0) {
                    // ONS: is there is 0, then one extra line to print "No machine found" text
                    if (onsLen == 0)
                        return ROW_TYPE_1_NO_ONS_MACHINE_TITLE;
                    return ROW_TYPE_2_ONS_MACHINE;
                } else if (onsLen == 0) {
                    // no ONS machine
                    // first 2 rows / positions = header and no_ons_machine text
                    // next one = LAN header, then LAN rows
                    if (position == 1) return ROW_TYPE_1_NO_ONS_MACHINE_TITLE;
                    else if (position == 2) return ROW_TYPE_3_LAN_HEADER;
                    else return ROW_TYPE_4_LAN_MACHINE;
                } else {
                    if (position > 0 && position < (onsLen + 1))
                        return ROW_TYPE_2_ONS_MACHINE;
                    else if (position == (onsLen + 1)) return ROW_TYPE_3_LAN_HEADER;
                    else return ROW_TYPE_4_LAN_MACHINE;

                }
            } else {
                return ROW_TYPE_2_ONS_MACHINE;
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View v = null;
            // Both machine types share one row layout and holder; headers, the no-machine line and
            // any unknown type share the other.
            switch (viewType) {
                case ROW_TYPE_2_ONS_MACHINE:
                case ROW_TYPE_4_LAN_MACHINE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_machine_row, parent, false);

                    return new OnsAndLanMachineHolder(v);
                case ROW_TYPE_0_ONS_HEADER:
                case ROW_TYPE_3_LAN_HEADER:
                case ROW_TYPE_1_NO_ONS_MACHINE_TITLE:
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_machine_list_headers_and_other_text_fields, parent, false);

                    return new HeaderAndNoMachineTextViewHolder(v);

            }

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                     final int position) {
            // Listeners are set again on every bind because recycled holders keep those of an
            // earlier position.
            switch (holder.getItemViewType()) {
                case ROW_TYPE_0_ONS_HEADER:
                    configureViewHolderOnsHeader((HeaderAndNoMachineTextViewHolder) holder);
                    break;
                case ROW_TYPE_3_LAN_HEADER:
                    configureViewHolderLanHeader((HeaderAndNoMachineTextViewHolder) holder);
                    break;
                case ROW_TYPE_1_NO_ONS_MACHINE_TITLE:
                    configureViewHolderNoOnsMachineText((HeaderAndNoMachineTextViewHolder) holder);
                    break;
                case ROW_TYPE_2_ONS_MACHINE:
                    configureViewHolderOnsMachine((OnsAndLanMachineHolder) holder, position, prx, holder.getItemViewType());
                    handleTapEvent((OnsAndLanMachineHolder) holder, position, holder.getItemViewType());
                    break;
                case ROW_TYPE_4_LAN_MACHINE:
                    configureViewHolderLanMachine((OnsAndLanMachineHolder) holder, position, prx, holder.getItemViewType());
                    handleTapEvent((OnsAndLanMachineHolder) holder, position, holder.getItemViewType());

                default:
                    break;
            }

        }

        /**
         * The header layout also holds the no-machine text, so the unused view is hidden on each
         * bind.
         */
        private void configureViewHolderOnsHeader(HeaderAndNoMachineTextViewHolder holder) {
            holder.getHeaderMachineTextView().setVisibility(View.VISIBLE);
            holder.getHeaderMachineTextView().setText(MachineListRecyclerView.this.getResources().getString(R.string.MY_COMPUTERS));
            holder.getNoMachineTextView().setVisibility(View.GONE);
        }

        private void configureViewHolderLanHeader(HeaderAndNoMachineTextViewHolder holder) {
            holder.getHeaderMachineTextView().setVisibility(View.VISIBLE);
            holder.getHeaderMachineTextView().setText(MachineListRecyclerView.this.getResources().getString(R.string.OTHER_COMPUTERS));
            holder.getNoMachineTextView().setVisibility(View.GONE);
        }

        private void configureViewHolderNoOnsMachineText(HeaderAndNoMachineTextViewHolder holder) {
            holder.getHeaderMachineTextView().setVisibility(View.GONE);
            holder.getNoMachineTextView().setVisibility(View.VISIBLE);
            holder.getNoMachineTextView().setText(getResources().getString(R.string.NO_MACHINE_AVAILABLE));
            // Transparent background for the no-machine line.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * ONS row at position p shows ONS entry p - 1, skipping the header. The radio is reset to
         * unchecked before possibly checking it, since the holder may come from a selected row,
         * and the machine id is stored as tag on the row and info view, where the tap and info
         * listeners read it.
         */
        private void configureViewHolderOnsMachine(OnsAndLanMachineHolder holder, int position, ProfileRecord prx, int type) {

            if (m_olqMachineManager == null)
                return;

            initialCalls(holder, position, prx, type);

            // Positions up to ONS size + 1 are bound; larger ones are only logged.
            if ((m_olqMachineManager != null && (m_olqMachineManager.getPrSizeOns() + 1) >= position)) {
                holder.getRadioImageView().setImageResource(R.drawable.radio_button_unchecked_black_24dp);

                ProfileRecord p = m_olqMachineManager.getPrFromOns(position - 1);
                if (p != null) {
                    if (holder.itemView != null) {
                        String machineId = p.m_MachineId;
                        holder.itemView.setTag(machineId);
                        holder.getMachineInfoView().setTag(machineId);

                        if (m_currentSelectedBackupMachineId.equalsIgnoreCase(machineId)) {
                            holder.getRadioImageView().setImageResource(R.drawable.radio_button_checked_black_24dp);
                        }
                    }
                }

                DisplayRowData(m_olqMachineManager.getPrFromOns(position - 1), holder.getHostMachineNameTextView(),
                        holder.getCloudIconImageView(), holder.getLanIconImageView(), holder.getHostPcIconImageView(), type);
            } else {
                Log.d("NEW", "position is greater than array size" + position);
            }
        }

        /**
         * LAN row at position p shows discovery entry p - 3 when there are no ONS machines, since
         * header, no-machine line and LAN header come first, and p - (2 + onsCount) otherwise.
         * Example with 2 ONS machines: position 4 maps to entry 0.
         */
        private void configureViewHolderLanMachine(OnsAndLanMachineHolder holder, int position, ProfileRecord prx, int type) {
            if (m_olqMachineManager == null)
                return;

            initialCalls(holder, position, prx, type);

            int onsCount = m_olqMachineManager.getPrSizeOns();
            if ((onsCount) == 0) {
                // ONS is empty: header, no machine text and LAN header come before the LAN items
                holder.getRadioImageView().setImageResource(R.drawable.radio_button_unchecked_black_24dp);

                ProfileRecord p = m_olqMachineManager.getPrFromDiscovery(position - 3);
                if (p != null) {
                    if (holder.itemView != null) {
                        String machineId = p.m_MachineId;
                        holder.itemView.setTag(machineId);
                        holder.getMachineInfoView().setTag(machineId);

                        if (m_currentSelectedBackupMachineId.equalsIgnoreCase(machineId)) {
                            holder.getRadioImageView().setImageResource(R.drawable.radio_button_checked_black_24dp);
                        }
                    }
                }

                DisplayRowData(m_olqMachineManager.getPrFromDiscovery(position - 3), holder.getHostMachineNameTextView(),
                        holder.getCloudIconImageView(), holder.getLanIconImageView(), holder.getHostPcIconImageView(), type);
            } else {
                ProfileRecord p = m_olqMachineManager.getPrFromDiscovery(position - (2 + onsCount));
                if (p != null) {
                    if (holder.itemView != null) {
                        String machineId = p.m_MachineId;
                        holder.itemView.setTag(machineId);
                        holder.getMachineInfoView().setTag(machineId);

                        if (m_currentSelectedBackupMachineId.equalsIgnoreCase(machineId)) {
                            holder.getRadioImageView().setImageResource(R.drawable.radio_button_checked_black_24dp);
                        }
                    }
                }

                DisplayRowData(m_olqMachineManager.getPrFromDiscovery(position - (2 + onsCount)), holder.getHostMachineNameTextView(),
                        holder.getCloudIconImageView(), holder.getLanIconImageView(), holder.getHostPcIconImageView(), type);
            }

        }

        /**
         * Runs on every machine-row bind: refreshes the shared device name, then in backup mode
         * shows the radio and hides the info view, keeping its space, otherwise hides the radio
         * and makes the info view open the machine's connect options from its tag.
         */
        private void initialCalls(OnsAndLanMachineHolder holder, int position, ProfileRecord pr1, int type) {
            MachineListRecyclerView.this.setAndroidDeviceName();
            if (m_fromBackup) {
                holder.getRadioImageView().setVisibility(View.VISIBLE);
                holder.getMachineInfoView().setVisibility(View.INVISIBLE);
            } else {
                holder.getRadioImageView().setVisibility(View.GONE);
                holder.getMachineInfoView().setVisibility(View.VISIBLE);

                holder.getMachineInfoView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : RemoteMachine.MachineListAdapter.getView()",
                                    "INITIATED processing to open Host Info page------------------------------------------------------------------");
                            String m_tag_machineId = v.getTag().toString();
                            showConnectOptions(m_tag_machineId);
                            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : RemoteMachine.MachineListAdapter.getView()",
                                    "COMPLETED processing to open Host Info page------------------------------------------------------------------");
                        } catch (Exception ex) {
                            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : RemoteMachine.MachineListAdapter.getView()",
                                    "Exception occurred : " + ex.getMessage());
                            throw ex;
                        }
                    }
                });
            }
        }


        /**
         * Tap on the name area. The machine id comes from the row tag; a failed cast is swallowed
         * and leaves it null. LAN and ONS rows behave alike: in backup mode a tap selects directly
         * when no target exists, or asks to change when id or name differ ignoring case; otherwise
         * the machine becomes the shared profile and connects with CON_DEFAULT.
         */
        private void handleTapEvent(final OnsAndLanMachineHolder holder, int position, final int type) {
            holder.GetMachineNameView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAndroidDeviceName();
                    ImageView radioSelectMachine = (ImageView) holder.getRadioImageView().findViewById(R.id.machine_list_radio_button);
                    String m_tag_machineId = null;
                    try {

                        m_tag_machineId = (String) holder.itemView.getTag();
                    } catch (Exception e) {
                    }

                    if (m_olqMachineManager == null)
                        return;

                    if (type == ROW_TYPE_1_NO_ONS_MACHINE_TITLE) { // opens installation
                        installHostSoftwareDialogue();
                    } else {

                        ProfileRecord pr = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_tag_machineId);
                        if (type == ROW_TYPE_4_LAN_MACHINE && pr != null) {
                            try {
                                if (m_fromBackup) {
                                    if (!(m_currentSelectedBackupMachineName.equals(""))) {
                                        // Tapping the current backup target again does nothing.
                                        if ((!(m_currentSelectedBackupMachineId.equalsIgnoreCase(pr.m_MachineId))) ||
                                                (!(m_currentSelectedBackupMachineName.equalsIgnoreCase(pr.m_MachineName)))) {
                                            backupChangeMachineToStartBackup(radioSelectMachine, m_currentSelectedBackupMachineName, pr);
                                        }
                                    } else {
                                        backupSelectMachineForTheFirstTime(radioSelectMachine, pr);
                                    }
                                } else {
                                    CCommonData.m_OlqManager.m_ProfRecd = pr;
                                    ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (type == ROW_TYPE_2_ONS_MACHINE) {
                            if (m_olqMachineManager != null && pr != null) {
                                try {
                                    if (m_fromBackup) {
                                        if (!(m_currentSelectedBackupMachineName.equals(""))) {
                                            if ((!(m_currentSelectedBackupMachineId.equalsIgnoreCase(pr.m_MachineId))) ||
                                                    (!(m_currentSelectedBackupMachineName.equalsIgnoreCase(pr.m_MachineName)))) {
                                                backupChangeMachineToStartBackup(radioSelectMachine, m_currentSelectedBackupMachineName, pr);
                                            }
                                        } else {
                                            backupSelectMachineForTheFirstTime(radioSelectMachine, pr);
                                        }
                                    } else {
                                        CCommonData.m_OlqManager.m_ProfRecd = pr;
                                        LoggingThread.getLogger().LogDebug("RemoteMachine.OnItemClickListener", "onItemClick Start Host connection from Display, type=2");
                                        ConnectToHostAsPerSetting(CCommonData.m_OlqManager.m_ProfRecd,
                                                CCommonData.m_ConnectionOptions.CON_DEFAULT);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Maps the profile's status codes to icons: host 0, 1 and 2; LAN 0 and 1; cloud -1 to 3,
         * where -1 clears the icon. Any other value leaves the image the recycled view already
         * shows.
         */
        private void DisplayRowData(ProfileRecord prCurrent_LAN, TextView tvHostName, ImageView imgCloud, ImageView imgLan, ImageView imgHostPc, int type) {
            if (prCurrent_LAN.m_HostPCStatus == 0) {
                imgHostPc.setImageResource(R.drawable.host_connected_disabled);
            } else if (prCurrent_LAN.m_HostPCStatus == 1) {
                imgHostPc.setImageResource(R.drawable.host_disconnected);
            } else if (prCurrent_LAN.m_HostPCStatus == 2) {
                imgHostPc.setImageResource(R.drawable.host_connected);
            }

            if (prCurrent_LAN.m_LANStatus == 0) {
                imgLan.setImageResource(R.drawable.lan_disabled);
            } else if (prCurrent_LAN.m_LANStatus == 1) {
                imgLan.setImageResource(R.drawable.lan);
            }

            if (prCurrent_LAN.m_UAMStatus == -1) {
                imgCloud.setImageDrawable(null);
            } else if (prCurrent_LAN.m_UAMStatus == 0) {
                imgCloud.setImageDrawable(MachineListRecyclerView.this.getResources().getDrawable(R.drawable.clouds_disabled));
            } else if (prCurrent_LAN.m_UAMStatus == 1) {
                imgCloud.setImageDrawable(MachineListRecyclerView.this.getResources().getDrawable(R.drawable.clouds));
            } else if (prCurrent_LAN.m_UAMStatus == 2) {
                imgCloud.setImageDrawable(MachineListRecyclerView.this.getResources().getDrawable(R.drawable.wan));
            } else if (prCurrent_LAN.m_UAMStatus == 3) {
                imgCloud.setImageDrawable(MachineListRecyclerView.this.getResources().getDrawable(R.drawable.wan_disabled));
            }

            tvHostName.setText(prCurrent_LAN.m_MachineName);
        }

        // Holder for the header rows and the "no machine" text row
        public class HeaderAndNoMachineTextViewHolder extends RecyclerView.ViewHolder {
            /**
             * Header text and no-machine text; each bind shows one and hides the other.
             */
            TextView lan_ons_header_text;
            TextView no_title_text;

            public HeaderAndNoMachineTextViewHolder(View v) {
                super(v);
                lan_ons_header_text = (TextView) v
                        .findViewById(R.id.lan_ons_header_text);
                no_title_text = (TextView) v.findViewById(R.id.no_machine_list_title);
            }

            public TextView getHeaderMachineTextView() {
                return lan_ons_header_text;
            }

            public TextView getNoMachineTextView() {
                return no_title_text;
            }
        }

        // Holder for an ONS or LAN machine row
        public class OnsAndLanMachineHolder extends RecyclerView.ViewHolder {
            /**
             * radioSelectMachine marks the backup choice, machineInfo is the info button and
             * machineNameView the tap target that connects or selects.
             */
            ImageView radioSelectMachine;
            View machineInfo;
            View machineNameView;
            ImageView hostPCIcon;
            ImageView cloudIcon;
            ImageView lanIcon;
            TextView machineName;


            public OnsAndLanMachineHolder(View v) {
                super(v);
                radioSelectMachine = (ImageView) v
                        .findViewById(R.id.machine_list_radio_button);
                machineInfo = v.findViewById(R.id.rl_machine_list_row1_right);
                machineNameView = v.findViewById(R.id.rl_machine_list_row1_left);
                hostPCIcon = (ImageView) v.findViewById(R.id.host_pc_icon);
                machineName = (TextView) v.findViewById(R.id.machine_list_tv_machine_name);
                cloudIcon = (ImageView) v.findViewById(R.id.iv_cloud_status);
                lanIcon = (ImageView) v.findViewById(R.id.iv_lan_status);
            }

            public ImageView getRadioImageView() {
                return radioSelectMachine;
            }

            public View getMachineInfoView() {
                return machineInfo;
            }

            public View GetMachineNameView() {
                return machineNameView;
            }

            public ImageView getHostPcIconImageView() {
                return hostPCIcon;
            }

            public TextView getHostMachineNameTextView() {
                return machineName;
            }

            public ImageView getCloudIconImageView() {
                return cloudIcon;
            }

            public ImageView getLanIconImageView() {
                return lanIcon;
            }
        }
    }

}
