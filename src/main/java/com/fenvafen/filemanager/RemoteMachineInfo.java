/*
 * Shows one remembered host computer's details and lets the user pick how to connect to it,
 * returning the choice to the caller as an activity result code before finishing. onCreate reads
 * the host's cached details from the "Setting" preferences and freshness timestamps from the
 * launching intent, derives which routes are usable, and greys out the rows that are not. The
 * shared click listener maps each row to a result code, but only for routes judged available. A
 * lazily built dialog collects a custom IP and port, validates them, stores them in preferences
 * and returns result 1. Per-host add-monitor status and default-connect flags are read and written
 * through CCommonData, and updateAddMonitorSupportUI redraws those rows after each change.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;
import OLQ.Status;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller reads the chosen route from the result code alone; any extra data, such as a custom
 * IP and port, is left in the "Setting" preferences rather than in a result intent.
 */
public class RemoteMachineInfo extends AppCompatActivity {

    private ImageView m_connect_via_custom_ip_port;
    private TextView m_connect_via_lan_ip, m_youlinq_cloud_text, m_lan_ip_text, m_connect_via_ons, m_clear_cached_data, m_connect_via_upnp, m_connect_via_upnp_text, m_test_add_monitor_support_status, m_change_add_monitor_support_status;
    private RelativeLayout m_rl_connect_via_cloud, m_rl_custom_ip_port, m_rl_lan_ip, m_rl_clear_cached_data, m_rl_upnp, m_rl_test_add_monitor_support, m_rl_change_add_monitor_support_status, m_rl_add_monitor_to_host, m_rl_display_switch_add_monitor_to_host;
    private Switch m_display_switch_add_monitor_to_host;
    private View m_separator_add_monitor_to_host;
    /**
     * Read once in onCreate; it picks both the clear-data row's label and whether that row returns
     * result 6 or result 5.
     */
    private boolean m_isOtherComputer = false;
    /**
     * The three availability flags are computed once in onCreate from cached preferences plus how
     * recently the host was seen, and are not refreshed while the screen stays open.
     */
    private boolean m_isLanAvailable = false;
    private boolean m_isONSAvailable = false;
    private boolean m_isUPNPAvailable = false;
    /**
     * Depends on the app type, so it stays false for any app type that the switch in onCreate does
     * not list.
     */
    private boolean m_settingsOnsAllowed = false;
    private boolean m_settingsUpnpAllowed = false;
    /**
     * Key for all per-host add-monitor state in CCommonData; it is null when the preference was
     * never written.
     */
    private String hostPcMachineId;
    private Button btnConnect;
    private Spinner spinnerAddmonitorStatusChange;
    /**
     * Both dialogs are built on first use and then reused, so their listeners are attached only
     * once.
     */
    private Dialog connectWithIpDialog, addMonitorStatusChangeDialog;
    private TextView portInput, ipInput;
    /**
     * Each route has a row layout and an inner view that share one case, so tapping either one
     * gives the same action. A connect case that fails its availability check does nothing and
     * keeps the screen open.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids are matched against R.id constants in the case labels, so this block relies on
            // them being compile-time constants in this module.
            switch (view.getId()) {
                case R.id.clear_cached_data:
                case R.id.rl_clear_cached_data:
                    // Removing a single host and clearing every host's cached data are separate
                    // result codes; the caller decides what to do with each.
                    if (m_isOtherComputer) {
                        setResult(6); //Remove this computer
                    } else {
                        setResult(5); //Clear all cache
                    }
                    finish();
                    break;
                case R.id.connect_via_lan_ip:
                case R.id.rl_lan_ip:
                    // Repeats the onCreate check because the inner text view and the row share
                    // this case, and disabling the row alone does not guard every path.
                    if (m_isLanAvailable) {
                        setResult(2); // connect via LAN
                        finish();
                    }
                    break;
                case R.id.connect_via_cloud:
                case R.id.rl_connect_via_cloud:
                    // Cloud needs both a recent sighting and the matching app setting; either one
                    // false leaves the click ignored.
                    if (m_isONSAvailable && m_settingsOnsAllowed) {
                        setResult(0); // connect via cloud
                        finish();
                    }
                    break;
                case R.id.connect_via_upnp:
                case R.id.rl_upnp:
                    // UPnP availability already includes cloud availability, so this passes only
                    // when the host was also seen through the cloud path.
                    if (m_isUPNPAvailable && m_settingsUpnpAllowed) {
                        setResult(7); // connect via UPnP
                        finish();
                    }
                    break;
                case R.id.connect_via_custom_ip_port:
                case R.id.rl_custom_ip:
                    // Opens the custom address dialog without finishing; the screen finishes only
                    // after a valid address is entered.
                    showConnectWithIPDialog();
                    break;
                case R.id.rl_add_monitor_to_host:
                    // Toggling the switch fires switchListener, which persists the new value, so
                    // the row and the switch stay in sync.
                    m_display_switch_add_monitor_to_host.toggle();
                    break;
                case R.id.test_add_monitor_support_status:
                case R.id.rl_test_add_monitor_support:
                    testAddMonitorSupport();
                    break;
                case R.id.change_add_monitor_support_status_text:
                case R.id.rl_change_add_monitor_support_status:
                    changeAddMonitorSupportStatus();
                    break;
            }
        }
    };

    /**
     * Highlights the whole add-monitor row while its switch has focus, so a focused switch is
     * visible as a selected row.
     */
    private final View.OnFocusChangeListener switchFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            View switchRowView = null;

            if (v.getId() == R.id.display_switch_add_monitor_to_host) {

                // The row is found from the root view because the listener only receives the
                // switch itself.
                switchRowView = v.getRootView().findViewById(R.id.rl_add_monitor_to_host);
            }

            if (switchRowView != null) {

                if (hasFocus) {
                    switchRowView.setBackgroundColor(getResources().getColor(R.color.row_highlight));
                } else {
                    switchRowView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }
    };
    /**
     * Writes the per-host default-connect flag each time the switch changes, including when
     * updateAddMonitorSupportUI sets it in code, which just stores the value it has just read.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.display_switch_add_monitor_to_host:
                    CCommonData.saveAddMonitorDefaultConnect(hostPcMachineId, isChecked);
                    break;
            }
        }
    };

    /**
     * Plain holder for one saved address; the outer class reads and writes its private fields
     * directly, which Java allows for inner classes.
     */
    public class IPPort {
        private String ip;
        private String port;

        public IPPort(String ip, String port) {
            this.ip = ip;
            this.port = port;
        }

        public IPPort() {
        }
    }

    /**
     * Keeps its own array copy of the list and serves count and items from it, so later changes to
     * the passed list do not change what the spinner shows.
     */
    public class SpinAdapter extends ArrayAdapter<IPPort> {
        private final Context context;
        private IPPort[] values;

        // Constructor
        public SpinAdapter(Context context, int textViewResourceId, ArrayList<IPPort> list) {
            // The base adapter also gets the list, and its view methods are still used to inflate
            // and recycle the text views.
            super(context, textViewResourceId, list);

            this.context = context;
            ArrayList<IPPort> tempStr = new ArrayList<IPPort>();
            tempStr.addAll(list);
            values = new IPPort[tempStr.size()];
            values = tempStr.toArray(values);
        }

        @Override
        public int getCount() {
            return values.length;
        }

        // Returns an item for a position
        @Override
        public IPPort getItem(int position) {
            return values[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The closed spinner shows an empty label; the chosen address appears in the IP and
            // port edit boxes instead.
            TextView label = (TextView) super.getView(position, convertView, parent);
            label.setTextColor(Color.BLACK);
            label.setText("");

            return label;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView spinnerItemView = (TextView) super.getDropDownView(position, convertView, parent);
            spinnerItemView.setTextColor(Color.BLACK);
            // Drop-down rows list only the IP; the port is filled in after selection through
            // onItemSelected.
            spinnerItemView.setText(values[position].ip);
            return spinnerItemView;
        }
    }

    /**
     * The whole setup runs inside a try block so any failure is logged and then rethrown, so the
     * activity still fails instead of showing a half-built screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.remote_machine_info);
            // For app type 4, the orientation is fixed: landscape on tablets, portrait on other
            // devices.
            if (CCommonData.m_OlqAppType == 4) {
                if (CCommonData.isTablet(this))
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show the actionbar home arrow
            if (CCommonData.m_OlqAppType == 3 && (CCommonData.isTablet(this) || CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7))
                findViewById(R.id.root_rl_remote_machine_info).setPadding(200, 0, 200, 0);

            // All host details come from the one "Setting" preferences file, which also holds the
            // route flags and the saved custom addresses.
            SharedPreferences prefs = getSharedPreferences("Setting", MODE_PRIVATE);
            hostPcMachineId = prefs.getString("hostPcMachineId", null);
            String hostPCName = prefs.getString("hostPcName", null);
            String hostIP = prefs.getString("hostIp", null);
            // A missing port reads as -1, which the LAN block below treats the same as a missing
            // IP.
            int hostPort = prefs.getInt("hostPort", -1);
            String hostOSversion = prefs.getString("hostOSVersion", "-");
            String hostYOULINQversionBuild = prefs.getString("YouLinQVersionBuildStr", "V - Build - ");

            Intent intent = getIntent();
            // Timestamps default to 0 when the caller does not send them, which makes the matching
            // route unavailable.
            long lastSeenOnLAN = intent.getLongExtra("lastSeenOnLAN", 0);
            long lastSeenOnUAM = intent.getLongExtra("lastSeenOnUAM", 0);
            boolean isHostStatusDisabled = intent.getBooleanExtra("statusHostDisabled", false);

            m_isOtherComputer = prefs.getBoolean("isOtherComputer", false);
            // A route counts as available only if the cached flag is set and the host was seen
            // within the last 50,000 ms. For example, a sighting 40,000 ms ago passes, while one
            // 60,000 ms ago or a timestamp of 0 fails.
            m_isLanAvailable = prefs.getBoolean("isLanAvailable", false) && lastSeenOnLAN > 0 && System.currentTimeMillis() - lastSeenOnLAN <= 50000;
            m_isONSAvailable = prefs.getBoolean("isONSAvailable", false) && lastSeenOnUAM > 0 && System.currentTimeMillis() - lastSeenOnUAM <= 50000;
            // UPnP is offered only when the cloud route is also available, so it inherits the
            // cloud freshness check.
            m_isUPNPAvailable = prefs.getBoolean("isUPNPAvailable", false) && m_isONSAvailable;

            if (hostPCName != null)
                setTitle(hostPCName);

            TextView osVersion = (TextView) findViewById(R.id.os_version_value);
            osVersion.setText(hostOSversion);

            TextView hostYOULINQversionBuildStr = (TextView) findViewById(R.id.youlinq_build_and_version_text_value);
            hostYOULINQversionBuildStr.setText(hostYOULINQversionBuild);

            m_rl_lan_ip = (RelativeLayout) findViewById(R.id.rl_lan_ip);
            m_rl_lan_ip.setOnClickListener(listener);
            m_lan_ip_text = (TextView) findViewById(R.id.lan_ip_text);
            m_connect_via_lan_ip = (TextView) findViewById(R.id.connect_via_lan_ip);

            m_rl_custom_ip_port = (RelativeLayout) findViewById(R.id.rl_custom_ip);
            m_rl_custom_ip_port.setOnClickListener(listener);
            m_connect_via_custom_ip_port = (ImageView) findViewById(R.id.connect_via_custom_ip_port);
            m_connect_via_custom_ip_port.setOnClickListener(listener);

            m_rl_upnp = (RelativeLayout) findViewById(R.id.rl_upnp);
            m_rl_upnp.setOnClickListener(listener);
            m_connect_via_upnp = (TextView) findViewById(R.id.connect_via_upnp);
            m_connect_via_upnp_text = (TextView) findViewById(R.id.upnp_text);
            m_rl_upnp = (RelativeLayout) findViewById(R.id.rl_upnp);

            m_rl_connect_via_cloud = (RelativeLayout) findViewById(R.id.rl_connect_via_cloud);
            m_rl_connect_via_cloud.setOnClickListener(listener);
            m_connect_via_ons = (TextView) findViewById(R.id.connect_via_cloud);
            m_youlinq_cloud_text = (TextView) findViewById(R.id.youlinq_cloud_text);

            m_rl_clear_cached_data = (RelativeLayout) findViewById(R.id.rl_clear_cached_data);
            m_rl_clear_cached_data.setOnClickListener(listener);
            m_clear_cached_data = (TextView) findViewById(R.id.clear_cached_data);
            m_clear_cached_data.setOnClickListener(listener);

            m_rl_test_add_monitor_support = (RelativeLayout) findViewById(R.id.rl_test_add_monitor_support);
            m_rl_test_add_monitor_support.setOnClickListener(listener);
            m_test_add_monitor_support_status = (TextView) findViewById(R.id.test_add_monitor_support_status);
            m_test_add_monitor_support_status.setOnClickListener(listener);

            m_rl_change_add_monitor_support_status = (RelativeLayout) findViewById(R.id.rl_change_add_monitor_support_status);
            m_rl_change_add_monitor_support_status.setOnClickListener(listener);
            m_change_add_monitor_support_status = (TextView) findViewById(R.id.change_add_monitor_support_status_text);
            m_change_add_monitor_support_status.setOnClickListener(listener);

            m_separator_add_monitor_to_host = (View) findViewById(R.id.separator_add_monitor_to_host);

            m_rl_add_monitor_to_host = (RelativeLayout) findViewById(R.id.rl_add_monitor_to_host);
            m_rl_display_switch_add_monitor_to_host = (RelativeLayout) findViewById(R.id.rl_add_monitor_to_host);
            m_display_switch_add_monitor_to_host = (Switch) findViewById(R.id.display_switch_add_monitor_to_host);
            m_display_switch_add_monitor_to_host.setOnCheckedChangeListener(switchListener);
            m_rl_display_switch_add_monitor_to_host.setOnClickListener(listener);

            m_display_switch_add_monitor_to_host.setOnFocusChangeListener(switchFocusListener);

            // Runs before the route setup and after the add-monitor views are looked up, because
            // it writes to those fields straight away.
            updateAddMonitorSupportUI();

            // Picks which pair of preference keys gates the UPnP and cloud routes. App types 6 and
            // 7 share the keys of type 3, while type 4 uses its own.
            switch (CCommonData.m_OlqAppType) {
                case 4:
                    m_settingsUpnpAllowed = prefs.getBoolean("isBkpOverInternetDirect", false);
                    m_settingsOnsAllowed = prefs.getBoolean("isBkpOverInternet", false);
                    break;
                case 3:
                    m_settingsUpnpAllowed = prefs.getBoolean("isDisplayOverInternetDirect", false);
                    m_settingsOnsAllowed = prefs.getBoolean("isDisplayOverInternet", false);
                    break;
                case 7:
                case 6:
                    m_settingsUpnpAllowed = prefs.getBoolean("isDisplayOverInternetDirect", false);
                    m_settingsOnsAllowed = prefs.getBoolean("isDisplayOverInternet", false);
                    break;
            }

            // Used as the text for every unavailable route, including the UPnP row when its
            // setting is on but the host is not reachable.
            String notAvailLAN = "Not Available";
            // A disabled host status turns off the LAN row whatever the cached IP says; otherwise
            // the row is enabled when both IP and port are known.
            if (isHostStatusDisabled) {
                ((TextView) findViewById(R.id.lan_ip_text)).setText("LAN IP ");
                m_connect_via_lan_ip.setTextColor(getResources().getColor(R.color.olq_light_grey));
                m_connect_via_lan_ip.setEnabled(false);
                m_connect_via_lan_ip.setText(notAvailLAN);
                m_lan_ip_text.setEnabled(false);
                m_rl_lan_ip.setFocusable(false);
                m_rl_lan_ip.setClickable(false);
            }
            //Connect via LAN
            else if (hostIP != null && hostPort != -1) {
                ((TextView) findViewById(R.id.lan_ip_text)).setText("LAN IP " + hostIP);
                ((TextView) findViewById(R.id.lan_ip_text)).setEnabled(true);
                m_lan_ip_text.setEnabled(true);
                m_connect_via_lan_ip.setEnabled(true);
                m_connect_via_lan_ip.setText("Connect");
                m_rl_lan_ip.setFocusable(true);
                m_rl_lan_ip.setClickable(true);
            }
            // Runs after the block above and overrides it, so a known IP still shows as
            // unavailable when the host was not seen on the LAN recently.
            if (!m_isLanAvailable) {
                ((TextView) findViewById(R.id.lan_ip_text)).setText("LAN IP ");
                m_connect_via_lan_ip.setTextColor(getResources().getColor(R.color.olq_light_grey));
                m_connect_via_lan_ip.setEnabled(false);
                m_connect_via_lan_ip.setText(notAvailLAN);
                m_lan_ip_text.setEnabled(false);
                m_rl_lan_ip.setFocusable(false);
                m_rl_lan_ip.setClickable(false);
            }

            //Connect via YouLinQ Cloud
            if (isHostStatusDisabled) {
                // The cloud row has three states: host disabled, which always shows "Not
                // Available"; usable; or greyed out with a label that tells a turned-off setting
                // apart from an unreachable host.
                m_youlinq_cloud_text.setEnabled(false);
                m_connect_via_ons.setTextColor(getResources().getColor(R.color.olq_light_grey));
                m_connect_via_ons.setText("Not Available");
                m_rl_connect_via_cloud.setFocusable(false);
                m_rl_connect_via_cloud.setClickable(false);
            }
            //Connect via YouLinQ Cloud
            else if (m_isONSAvailable && m_settingsOnsAllowed) {
                m_youlinq_cloud_text.setEnabled(true);
                m_connect_via_ons.setText("Connect");
                m_connect_via_ons.setEnabled(true);
                m_rl_connect_via_cloud.setFocusable(true);
                m_rl_connect_via_cloud.setClickable(true);
            } else

            {
                m_youlinq_cloud_text.setEnabled(false);
                m_connect_via_ons.setTextColor(getResources().getColor(R.color.olq_light_grey));
                // "Disabled" means the user's setting blocks this route, and "Not Available" means
                // the setting allows it but the host was not seen.
                m_connect_via_ons.setText(!m_settingsOnsAllowed ? "Disabled" : "Not Available");
                m_rl_connect_via_cloud.setFocusable(false);
                m_rl_connect_via_cloud.setClickable(false);
            }

            // The UPnP row follows the same three-state pattern as the cloud row, with its own
            // setting flag.
            if (isHostStatusDisabled) {

                m_connect_via_upnp_text.setEnabled(false);
                m_connect_via_upnp.setTextColor(getResources().getColor(R.color.olq_light_grey));
                m_connect_via_upnp.setText("Not Available");
                m_rl_upnp.setFocusable(false);
                m_rl_upnp.setClickable(false);
            }

            //Connect via UPnP
            else if (m_isUPNPAvailable && m_settingsUpnpAllowed) {
                m_connect_via_upnp_text.setEnabled(true);
                m_connect_via_upnp.setText("Connect");
                m_connect_via_upnp.setEnabled(true);
                m_rl_upnp.setFocusable(true);
                m_rl_upnp.setClickable(true);
            } else {
                m_connect_via_upnp_text.setEnabled(false);
                m_connect_via_upnp.setTextColor(getResources().getColor(R.color.olq_light_grey));
                // Because UPnP availability includes cloud availability, this row can read "Not
                // Available" just because the cloud sighting is stale.
                m_connect_via_upnp.setText(!m_settingsUpnpAllowed ? "Disabled" : notAvailLAN);
                m_rl_upnp.setFocusable(false);
                m_rl_upnp.setClickable(false);
            }

            // The label tells the user whether the click removes this one host (result 6) or
            // clears all cached host data (result 5).
            if (m_isOtherComputer) {
                m_clear_cached_data = (TextView) findViewById(R.id.clear_cached_data);
                m_clear_cached_data.setText("Remove this PC from Host list");
                m_clear_cached_data.setOnClickListener(listener);
            }
            else {
                m_clear_cached_data = (TextView) findViewById(R.id.clear_cached_data);
                m_clear_cached_data.setText("Clear all cached Host PC data");
                m_clear_cached_data.setOnClickListener(listener);
            }
//          Focus on the first element by default
            setFocusOnFirstItem();

        } catch (Exception e){

            // Logs the message only and then rethrows the same exception, so the failure is
            // recorded but not swallowed.
            LoggingThread.getLogger().LogError("TEMP LOG INFO ICON ISSUE : RemoteMachineInfo.onCreate()", "Exception occurred : " + e.getMessage());
            throw e;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Logs a screen view each time the activity resumes, not only on first creation, so
        // returning from the add-monitor test counts again.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RemoteMachineInfo");
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Gives focus to the first focusable view under the settings list root in downward order,
     * which helps key or d-pad navigation start at the top. Returns true only when a view was
     * asked to take focus.
     */
    private boolean setFocusOnFirstItem() {
        boolean result = false;

        View rootView = findViewById((R.id.settings_list_rootView));

        if (rootView != null) {

            // getFocusables skips views made non-focusable earlier, so greyed-out route rows are
            // passed over.
            List<View> focusableViews = rootView.getFocusables(View.FOCUS_DOWN);
            if ((focusableViews != null) & !focusableViews.isEmpty()) {
                View firstView = focusableViews.get(0);
                firstView.requestFocus();
                result = true;
            }
        }

        return result;
    }

    /**
     * The test screen gets the host id and the action code; its result arrives in onActivityResult
     * under the same request code, which redraws the add-monitor rows.
     */
    private void testAddMonitorSupport() {

        Intent intent = new Intent(this, AddMonitorSupport.class);
        intent.putExtra("machineId", hostPcMachineId);
        intent.putExtra("addMonitorAction", Status.REQUEST_CODE_TEST_ADD_MONITOR);
        startActivityForResult(intent, Status.REQUEST_CODE_TEST_ADD_MONITOR);
    }

    /**
     * Lets the user set the add-monitor status by hand. The dialog is built once, and each time it
     * opens the spinner is reset to the stored status.
     */
    private void changeAddMonitorSupportStatus() {

        if (addMonitorStatusChangeDialog == null) {

            addMonitorStatusChangeDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            addMonitorStatusChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addMonitorStatusChangeDialog.setCancelable(true);
            addMonitorStatusChangeDialog.setContentView(R.layout.addmonitor_support_status_change_dialog);

            Button saveButton = (Button) addMonitorStatusChangeDialog.findViewById(R.id.btnSave);
            Button cancelButton = (Button) addMonitorStatusChangeDialog.findViewById(R.id.btnCancel);
            spinnerAddmonitorStatusChange = (Spinner) addMonitorStatusChangeDialog.findViewById(R.id.select_add_monitor_status);

            Resources resources = getResources();
            String unknown = resources.getString(R.string.add_monitor_support_unknown);
            String available = resources.getString(R.string.add_monitor_support_available);
            String notAvailable = resources.getString(R.string.add_monitor_support_notsupported);

            // The list order must match the stored status codes, because the spinner position is
            // saved as the status: 0 unknown, 1 available, 2 not supported.
            ArrayList<String> list = new ArrayList<String>();
            list.add(unknown);
            list.add(available);
            list.add(notAvailable);
            ArrayAdapter<String> typeArray = new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_dropdown_item_1line, list);
            spinnerAddmonitorStatusChange.setAdapter(typeArray);

            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIndex = spinnerAddmonitorStatusChange.getSelectedItemPosition();
                    // Saves the status first and then redraws, so updateAddMonitorSupportUI reads
                    // the new value.
                    CCommonData.saveAddMonitorStatus(hostPcMachineId, selectedIndex);
                    updateAddMonitorSupportUI();
                    addMonitorStatusChangeDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    addMonitorStatusChangeDialog.dismiss();
                }
            });
        }
        // Runs on every open, so a status changed elsewhere, for example by the test screen, is
        // shown rather than the last choice in the dialog.
        spinnerAddmonitorStatusChange.setSelection(CCommonData.getAddMonitorStatus(hostPcMachineId));
        addMonitorStatusChangeDialog.show();
    }

    /**
     * Fills the dialog's spinner with the saved addresses and returns the first one, or null when
     * none parse. The spinner stays hidden when there is nothing to offer. The dialog must already
     * exist, since the spinner is looked up inside it.
     */
    public IPPort showconnectWithIPSelectBox() {
        IPPort result = null;
        SharedPreferences prefs = getSharedPreferences("Setting", MODE_PRIVATE);
        String customIPlist = prefs.getString("ipGroup", null);
        Spinner ipAddress = (Spinner) connectWithIpDialog.findViewById(R.id.ip_address_spinner);
        ArrayList<IPPort> list = new ArrayList<IPPort>();
        SpinAdapter typeArray = null;

        if (customIPlist != null) {
            // The stored text is split on colons and read in groups of three fields, taking the
            // first as IP and the second as port, for up to six entries. For example, six fields
            // "a:b:c:d:e:f" give the entries (a,b) and (d,e), while eight fields still give only
            // those two.
            String[] arrString = customIPlist.split("[:]");
            String arg0_ip;
            String arg0_port;
            String arg1_ip;
            String arg1_port;
            String arg2_ip;
            String arg2_port;
            String arg3_ip;
            String arg3_port;
            String arg4_ip;
            String arg4_port;
            String arg5_ip;
            String arg5_port;


            // Each step needs the full group of three fields, so a trailing group with only IP and
            // port is not listed.
            if (arrString.length > 0) {
                //IP Address
                if (arrString.length >= 3) {
                    IPPort ipPort = new IPPort();
                    arg0_ip = arrString[0];
                    arg0_port = arrString[1];
                    ipPort.ip = arg0_ip;
                    ipPort.port = arg0_port;
                    list.add(ipPort);
                }
                if (arrString.length >= 6) {
                    IPPort ipPort = new IPPort();
                    arg1_ip = arrString[3];
                    arg1_port = arrString[4];
                    ipPort.ip = arg1_ip;
                    ipPort.port = arg1_port;
                    list.add(ipPort);
                }
                if (arrString.length >= 9) {
                    IPPort ipPort = new IPPort();
                    arg2_ip = arrString[6];
                    arg2_port = arrString[7];
                    ipPort.ip = arg2_ip;
                    ipPort.port = arg2_port;
                    list.add(ipPort);
                }
                if (arrString.length >= 12) {
                    IPPort ipPort = new IPPort();
                    arg3_ip = arrString[9];
                    arg3_port = arrString[10];
                    ipPort.ip = arg3_ip;
                    ipPort.port = arg3_port;
                    list.add(ipPort);
                }
                if (arrString.length >= 15) {
                    IPPort ipPort = new IPPort();
                    arg4_ip = arrString[12];
                    arg4_port = arrString[13];
                    ipPort.ip = arg4_ip;
                    ipPort.port = arg4_port;
                    list.add(ipPort);
                }
                if (arrString.length >= 18) {
                    IPPort ipPort = new IPPort();
                    arg5_ip = arrString[15];
                    arg5_port = arrString[16];
                    ipPort.ip = arg5_ip;
                    ipPort.port = arg5_port;
                    list.add(ipPort);
                }

            }
            //IP Address
            if (!list.isEmpty()) {
                // A new adapter is set on every open, so edits to the saved list show up the next
                // time the dialog opens.
                typeArray = new SpinAdapter(this,
                        android.R.layout.simple_dropdown_item_1line, list);

                ipAddress.setAdapter(typeArray);
                result = list.get(0);
            }

        }
        // Hides the spinner without removing it, so the dialog keeps its layout when there are no
        // saved addresses.
        if (typeArray == null) {
            ipAddress.setVisibility(View.INVISIBLE);
        } else {
            ipAddress.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Builds the custom-address dialog on first use; on every open it refreshes the saved-address
     * spinner and prefills the edit boxes with the first entry.
     */
    public void showConnectWithIPDialog() {

        // Listeners are wired only while building, so later opens reuse the same cancel, connect,
        // editor-action and focus handlers.
        if (connectWithIpDialog == null) {
            connectWithIpDialog = new Dialog(this);
            connectWithIpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            connectWithIpDialog.setCancelable(true);
            connectWithIpDialog.setContentView(R.layout.remote_machine_info_with_user_given_ip_and_port_dialog);

            ipInput = (TextView) connectWithIpDialog.findViewById(R.id.ip_address_edit_text);

            portInput = (TextView) connectWithIpDialog.findViewById(R.id.port_edit_text);

            ipInput.setOnEditorActionListener(connectWithIpEditorActionListener);
            portInput.setOnEditorActionListener(connectWithIpEditorActionListener);


            Button btn = (Button) connectWithIpDialog.findViewById(R.id.cancel);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectWithIpDialog.dismiss();
                }
            });

            btnConnect = (Button) connectWithIpDialog.findViewById(R.id.connect);
            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectWithIp();
                }
            });
            Spinner ipAddress = (Spinner) connectWithIpDialog.findViewById(R.id.ip_address_spinner);

            // When the spinner gains focus it opens its drop-down straight away, so moving focus
            // onto it by key shows the list without another press.
            ipAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                   @Override
                                                   public void onFocusChange(
                                                           View v, boolean hasFocus) {

                                                       if (hasFocus) {
                                                           ((Spinner) connectWithIpDialog
                                                                   .findViewById(R.id.ip_address_spinner))
                                                                   .performClick();
                                                       }
                                                   }
                                               }

            );
        }
        // Runs after the dialog exists, because showconnectWithIPSelectBox looks up the spinner
        // inside it.
        IPPort result = showconnectWithIPSelectBox();
        if (result != null) {
            final TextView hostIpText = (TextView) connectWithIpDialog
                    .findViewById(R.id.ip_address_edit_text);
            hostIpText.setText(result.ip);
            final TextView portText = (TextView) connectWithIpDialog
                    .findViewById(R.id.port_edit_text);
            portText.setText(result.port);

            Spinner ipAddress = (Spinner) connectWithIpDialog.findViewById(R.id.ip_address_spinner);

            // Attached again on every open that finds saved addresses. Picking an entry overwrites
            // both edit boxes with its IP and port.
            ipAddress
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            IPPort data = (IPPort) parent
                                    .getItemAtPosition(position);
                            TextView ipEditText = (TextView) connectWithIpDialog.findViewById(R.id.ip_address_edit_text);
                            ipEditText.setText(data.ip);
                            TextView portEditText = (TextView) connectWithIpDialog.findViewById(R.id.port_edit_text);
                            portEditText.setText(data.port);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
        }
        connectWithIpDialog.show();
    }

    /**
     * Reads both edit boxes; only a valid pair closes the dialog and returns result 1, while a bad
     * pair leaves the dialog open behind an error message.
     */
    private void connectWithIp() {
        TextView ipEditText = (TextView) connectWithIpDialog.findViewById(R.id.ip_address_edit_text);
        String ip = ipEditText.getText().toString();
        TextView portEditText = (TextView) connectWithIpDialog.findViewById(R.id.port_edit_text);
        String port = portEditText.getText().toString();
        int intPort;
        boolean bValidIpPort = false;
        // The IP is only checked for being non-empty; its format is not checked here.
        if (ip != null && !ip.isEmpty() && port != null && !port.isEmpty()) {

            try {
                intPort = Integer.parseInt(port);

                // Accepts ports 1 to 65535, so "0", "65536" and non-numeric text are all rejected.
                // Parsing runs on the untrimmed text, so a port with spaces around it fails to
                // parse and counts as invalid.
                if (intPort > 0 && intPort <= 65535)
                    bValidIpPort = true;

            } catch (NumberFormatException e) {
                bValidIpPort = false;
            }
        }
        if (!bValidIpPort) {
            //popup dialog
            showMessageDialog(getResources().getString(R.string.INCORRECT_IP_PORT));
        } else {
            connectWithIpDialog.dismiss();
            SharedPreferences prefs = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The caller reads the address from these keys after receiving result 1, so they must
            // be written before finish; apply writes them without waiting.
            editor.putString("custom_ip", ip.trim());
            editor.putString("custom_port", port.trim());
            editor.apply();
            setResult(1); // connect via user given IP and port
            finish();
        }
    }

    /**
     * Reuses the two-button dialog layout as a single OK message box by hiding the negative
     * button, the title and the extra text.
     */
    private void showMessageDialog(String message) {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);

        dlg.setCancelable(true);

        // Back can dismiss the box, but a touch outside it cannot.
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");
        buttonNeg.setVisibility(View.GONE);

        TextView tvNoThanks = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tvNoThanks.setVisibility(View.GONE);

        TextView dlgtitle = (TextView) dlg.findViewById(R.id.dlg_title);
        dlgtitle.setVisibility(View.GONE);

        TextView dlgmessage = (TextView) dlg.findViewById(R.id.dlg_message);
        dlgmessage.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // For app types 6 and 7 only, the OK button is made focusable and takes focus once the
        // dialog appears.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code, any result other than RESULT_OK is passed straight back to the
        // caller and the screen closes.
        if (requestCode == Status.REQUEST_CODE_REMOTE_MACHINE_INFO_CUSTOM_IP_PORT) {
            if (resultCode != RESULT_OK) {
                setResult(resultCode);
                finish();
            }
        }

        switch (requestCode) {

            // After the add-monitor test returns, the rows are redrawn from the stored status, and
            // focus moves to the top because the focused row may now be hidden.
            case Status.REQUEST_CODE_TEST_ADD_MONITOR:
                updateAddMonitorSupportUI();
                setFocusOnFirstItem();
                break;
        }

    }

    /**
     * Shows or hides the add-monitor rows from the stored per-host status. When the feature is
     * off, it also resets that host's stored state, so turning it back on starts from unknown.
     */
    private void updateAddMonitorSupportUI() {

        SharedPreferences prefs = getSharedPreferences("Setting", MODE_PRIVATE);
        boolean enableExpFeaturesDisplay = prefs.getBoolean("enableExpFeaturesDisplay", false);
        boolean enableAddMonitorDisplay = prefs.getBoolean("enableAddMonitorSupportDisplay", false);

        // The rows appear only when the app type is not 4 and both display preferences are on; in
        // every other case the else branch clears the stored state.
        if (CCommonData.m_OlqAppType != 4 && enableExpFeaturesDisplay && enableAddMonitorDisplay) {

            findViewById(R.id.separator_test_add_monitor_support).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_test_add_monitor_support).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_change_add_monitor_support_status).setVisibility(View.VISIBLE);
            findViewById(R.id.separator_change_add_monitor_support_status).setVisibility(View.VISIBLE);

            // Status codes follow the spinner order used in changeAddMonitorSupportStatus: 0
            // unknown, 1 available, 2 not supported.
            int status = CCommonData.getAddMonitorStatus(hostPcMachineId);

            if (status == 1) { //available

                m_test_add_monitor_support_status.setText(this.getResources().getString(R.string.add_monitor_support_available));

                m_separator_add_monitor_to_host.setVisibility(View.VISIBLE);
                m_rl_add_monitor_to_host.setVisibility(View.VISIBLE);

                boolean defaultAddMonitorConnect = CCommonData.getAddMonitorDefaultConnect(hostPcMachineId);
                // Setting the checked state in code fires switchListener, which stores the same
                // value again.
                m_display_switch_add_monitor_to_host.setChecked(defaultAddMonitorConnect);

                m_display_switch_add_monitor_to_host.setFocusable(true);

                // The switch row is only visible for status 1, so the focus chain is set up to run
                // from the test row through the switch to the change-status row, and back up.
                m_rl_test_add_monitor_support.setNextFocusDownId(R.id.display_switch_add_monitor_to_host);
                m_display_switch_add_monitor_to_host.setNextFocusUpId(R.id.rl_test_add_monitor_support);
                m_display_switch_add_monitor_to_host.setNextFocusLeftId(R.id.test_add_monitor_support_text);
                m_display_switch_add_monitor_to_host.setNextFocusDownId(R.id.rl_change_add_monitor_support_status);
                findViewById(R.id.rl_change_add_monitor_support_status).setNextFocusUpId(R.id.display_switch_add_monitor_to_host);
            } else {
                // Any other status value leaves the status text as it was, but still hides the
                // switch row.
                if (status == 0) { //unknown
                    m_test_add_monitor_support_status.setText(this.getResources().getString(R.string.add_monitor_support_unknown));
                } else if (status == 2) { //not supported
                    m_test_add_monitor_support_status.setText(this.getResources().getString(R.string.add_monitor_support_notsupported));
                }
                m_separator_add_monitor_to_host.setVisibility(View.GONE);
                m_rl_add_monitor_to_host.setVisibility(View.GONE);
                // Clears the default-connect flag whenever the status is not available, so a stale
                // true cannot stay set for this host.
                CCommonData.saveAddMonitorDefaultConnect(hostPcMachineId, false);

                // With the switch row hidden, focus is wired to skip it, going straight from the
                // test row to the change-status row.
                m_rl_test_add_monitor_support.setNextFocusDownId(R.id.rl_change_add_monitor_support_status);
                findViewById(R.id.rl_change_add_monitor_support_status).setNextFocusUpId(R.id.test_add_monitor_support_text);
            }

        } else {
            // Resets the stored status and default-connect flag for this host, then hides every
            // add-monitor row and separator.
            CCommonData.saveAddMonitorStatus(hostPcMachineId, 0); // reset to unknown
            CCommonData.saveAddMonitorDefaultConnect(hostPcMachineId, false);
            m_test_add_monitor_support_status.setText(this.getResources().getString(R.string.add_monitor_support_unknown));
            findViewById(R.id.separator_test_add_monitor_support).setVisibility(View.GONE);
            // This view may not exist in every layout, so it is null-checked, unlike the other
            // lookups.
            View v = findViewById(R.id.space_separator_test_add_monitor_support);
            if (v != null)
                v.setVisibility(View.GONE);
            findViewById(R.id.separator_test_add_monitor_support).setVisibility(View.GONE);
            findViewById(R.id.rl_add_monitor_to_host).setVisibility(View.GONE);
            findViewById(R.id.separator_add_monitor_to_host).setVisibility(View.GONE);
            findViewById(R.id.rl_test_add_monitor_support).setVisibility(View.GONE);
            findViewById(R.id.rl_change_add_monitor_support_status).setVisibility(View.GONE);
            findViewById(R.id.separator_change_add_monitor_support_status).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back returns -1 and finishes; the caller treats it as no route chosen.
        setResult(-1); // return -1 for no action.
        finish();
    }

    /**
     * The action-bar home arrow does the same thing as back: it returns -1 and finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Has no break, so after finishing, the call still falls through to the super call
                // below.
                setResult(-1); // return -1 for no action.
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // onEditorActionListener for getting KeyBoard click.
    private final TextView.OnEditorActionListener connectWithIpEditorActionListener = new TextView.OnEditorActionListener() {
        // Returns true in every case, so the text views never handle an editor action themselves.
        // Forward actions move from IP to port to the connect button, a select key reopens the
        // keyboard, and previous or back-style keys move toward the IP box.
        @Override
        public boolean onEditorAction(TextView txtView, int actionId, KeyEvent event) {

            // Looked up on every call; it is used to show or hide the soft keyboard for the
            // dialog's fields.
            InputMethodManager keyBoardInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT ||
                    actionId == EditorInfo.IME_ACTION_SEND) {

                // Views are matched by id against the dialog's two fields, which are set when the
                // dialog is first built.
                if (txtView.getId() == ipInput.getId()) {
                    portInput.requestFocus();
                    keyBoardInputMethodManager.showSoftInput(portInput, InputMethodManager.SHOW_FORCED);
                } else if (txtView.getId() == portInput.getId()) {
                    // Leaving the port field hides the keyboard and moves focus to connect, so one
                    // more press starts connectWithIp.
                    keyBoardInputMethodManager.hideSoftInputFromWindow(txtView.getWindowToken(), 0);
                    btnConnect.requestFocus();
                }

            } else if (event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT)) {
                // Only a key-down event counts, so the key's release does not show the keyboard
                // again.
                keyBoardInputMethodManager.showSoftInput(txtView, InputMethodManager.SHOW_FORCED);
            } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS ||
                    event != null &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {

                // To hide keypad setting focus to textview.
                if (txtView.getId() == ipInput.getId()) {
                    // From the IP field, the keyboard is hidden and focus stays on the IP field;
                    // from the port field, focus moves back to IP with the keyboard shown.
                    keyBoardInputMethodManager.hideSoftInputFromWindow(txtView.getWindowToken(), 0);
                    ipInput.requestFocus();
                } else if (txtView.getId() == portInput.getId()) {
                    ipInput.requestFocus();
                    keyBoardInputMethodManager.showSoftInput(ipInput, InputMethodManager.SHOW_FORCED);
                }
            }
            // Returning true also consumes the actions this listener did not match, so those get
            // no default handling.
            return true;
        }
    };
}
