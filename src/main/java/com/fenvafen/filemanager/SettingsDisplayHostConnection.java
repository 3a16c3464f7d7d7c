/*
 * Fragment for the host-connection display settings screen. It offers three connection switches
 * (mobile data, internet direct, internet), a choice of whether navigation buttons overlap the
 * display, and a resolution picker for an added monitor. The switch states and feature flags are
 * kept in the "Setting" SharedPreferences, while the nav-overlap and resolution values go through
 * CCommonData. onCreateView reads the experimental and add-monitor flags, hides rows that don't
 * apply and wires the listeners, then calls preserveUserSelectedSetting to load stored values into
 * the switches and labels. Switch changes flow through switchListener into
 * saveAllUserProvidedSettingsIfChanged, and onResume refreshes the resolution label.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;

public class SettingsDisplayHostConnection extends SettingsFragment {

    /**
     * Cached fragment handed out by getInstance and cleared in onDestroy, so a destroyed fragment
     * is not reused.
     */
    private static SettingsDisplayHostConnection instance = null;
    /**
     * Row containers around the three switches; tapping one toggles its switch through listener,
     * but only when the app type is not 6 or 7.
     */
    private RelativeLayout m_rl_switchDisplayOverMobileData, m_rl_switchDisplayOverInternetDirect, m_rl_switchDisplayOverInternet;
    /**
     * Label showing the current nav-button overlap choice, inside or outside, set by
     * preserveUserSelectedSetting.
     */
    private TextView m_rl_nav_button_overlap_value;
    private View m_rl_nav_button_overlap_row, m_rl_nav_button_overlap_separator;
    /**
     * Separators whose visibility is worked out at the end of preserveUserSelectedSetting from the
     * nav-overlap and resolution rows.
     */
    private View m_space_separator_add_monitor_resolution, m_display_setting_separator_display_resolution;
    private Switch m_switchDisplayOverMobileData, m_switchDisplayOverInternetDirect, m_switchDisplayOverInternet;
    private RelativeLayout m_rl_setting_display_monitor_resolution;
    /**
     * Fallback resolution used when nothing is stored yet, and by saveAddMonitorResoltion for an
     * unmatched string.
     */
    int defaultResoWidth = 1920, defaultResoHeight = 1080, defaultResoDepth = 32;
    /**
     * Last chosen resolution. Only width and height are reassigned in this class; depth stays 32
     * and is saved alongside them.
     */
    int m_virtualMonWidth = 1920, m_virtualMonHeight = 1080, m_virtualMonDepth = 32;
    AlertDialog dlgNavBarOverlapSettings = null;
    /**
     * Last nav-overlap dialog built, kept so openNavBarOverlapSettingDialog won't open a second
     * one while it is showing.
     */
    private Dialog dlgNavBarOverlap = null;
    /**
     * In-memory copies of the three switch states, written to prefs by
     * saveAllUserProvidedSettingsIfChanged and reloaded in preserveUserSelectedSetting.
     */
    private boolean m_isDisplayOverMobileData = true;
    private boolean m_isDisplayOverInternet = false;
    private boolean m_isDisplayOverInternetDirect= false;
    /**
     * Loaded from "enableExpFeaturesDisplay" in onCreateView; when false, the switch rows are
     * hidden and switchListener ignores every change.
     */
    private boolean m_isExperimentalMode= false;
    /**
     * One listener shared by all three switches; being final, it has to be assigned in the
     * instance initializer below.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener;
    /**
     * Loaded from "enableAddMonitorSupportDisplay"; decides whether the monitor resolution row is
     * shown.
     */
    private boolean m_isAddMonitor = false;

    /**
     * Returns the cached fragment, creating a new one on the first call or after the previous one
     * was destroyed.
     */
    public static SettingsDisplayHostConnection getInstance() {

        if(instance == null)
            instance  = new SettingsDisplayHostConnection();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only if it still points at this object, so a newer instance created by
        // getInstance keeps its slot.
        if (instance == this) {
            instance = null;
        }
    }

    {
        // The instance initializer runs before any constructor body, so switchListener exists
        // before onCreateView registers it on the switches.
        switchListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Outside experimental mode every change is dropped, including those fired by
                // setChecked in preserveUserSelectedSetting, so nothing gets saved.
                if(!m_isExperimentalMode)
                    return;

                // Maps the switch id to its flag. Any change, even from an unlisted id, then saves
                // all three flags together.
                switch(buttonView.getId())
                {
                    case R.id.display_switch_cellular_data:
                        m_isDisplayOverMobileData = m_isExperimentalMode ? isChecked : true;
                        break;
                    case R.id.display_switch_con_setting_over_internet_direct:
                        m_isDisplayOverInternetDirect = isChecked;
                        break;
                    case R.id.display_switch_con_setting_over_internet:
                        m_isDisplayOverInternet = isChecked;
                        break;
                    default:
                        break;
                }
                saveAllUserProvidedSettingsIfChanged();
            }
        };
    }

    /**
     * Counts the rows this screen will show without inflating it, using the same preferences as
     * onCreateView. Example: add-monitor on, experimental on with the SIM ready, and no permanent
     * keys gives 1+1+1+1 = 4. All flags off with permanent keys present gives 0.
     */
    public static int getVisibleRowsCount(Context context) {
        int visibleRowsCount = 0;

        SharedPreferences settings = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        settings.edit();
        boolean isExperimentalMode = settings.getBoolean("enableExpFeaturesDisplay", false);
        boolean isAddMonitor = settings.getBoolean("enableAddMonitorSupportDisplay", false);
        if(isAddMonitor)
            visibleRowsCount++;
        // Experimental mode adds one row, plus a second only when the SIM state is exactly
        // SIM_STATE_READY.
        if(isExperimentalMode) {
            visibleRowsCount ++;
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
                visibleRowsCount++;
            }
        }

        // Show the nav bar setting only if "permanent keys" cab is not activated
        boolean isPermanentKeySet = false;
        // If the cast to Activity or the key query throws, the error is logged and the device is
        // treated as having no permanent keys, so the nav-bar row is counted.
        try {
            isPermanentKeySet = CCommonData.hasPermanentKeys((Activity)context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!isPermanentKeySet)
            visibleRowsCount++;

        return visibleRowsCount;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Casts the host activity to SettingsDisplay, so this fragment must be hosted by that
        // activity; its split-screen state picks the title string.
        SettingsDisplay parentContext = (SettingsDisplay) getActivity();
        if(parentContext.isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_HOST_PC_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_HOST_PC_SETTING_SINGLESCREEN_TITLE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the inherited rootView, which preserveUserSelectedSetting, the resolution
        // dialog and onResume read later.
        rootView = inflater.inflate(R.layout.settings_display_host_connection, container, false);

        m_switchDisplayOverMobileData = rootView.findViewById(R.id.display_switch_cellular_data);
        // Listeners are attached before preserveUserSelectedSetting calls setChecked, so those
        // calls reach switchListener.
        m_switchDisplayOverMobileData.setOnCheckedChangeListener(switchListener);

        SharedPreferences settings = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        m_isExperimentalMode = settings.getBoolean("enableExpFeaturesDisplay", false);
        m_isAddMonitor = settings.getBoolean("enableAddMonitorSupportDisplay", false);

        // Without experimental mode, all three flags are forced false both in memory and in prefs,
        // and their rows, separators and group header are hidden.
        if(!m_isExperimentalMode ) {
            m_isDisplayOverMobileData = false;
            m_isDisplayOverInternet = false;
            m_isDisplayOverInternetDirect = false;
            prefEditor.putBoolean("isDisplayOverMobileData", false);
            prefEditor.putBoolean("isDisplayOverInternetDirect", false);
            prefEditor.putBoolean("isDisplayOverInternet", false);
            // apply updates the in-memory SharedPreferences at once, so
            // preserveUserSelectedSetting below already reads false for these keys.
            prefEditor.apply();

            rootView.findViewById(R.id.rl_display_settings_cellular_data).setVisibility(View.GONE);
            rootView.findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_display_settings_internet_direct).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_display_settings_internet).setVisibility(View.GONE);
            rootView.findViewById(R.id.blank_separator_below_internet_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.separator_below_wan_direct_setting).setVisibility(View.GONE);

            rootView.findViewById(R.id.display_setting_grp_pc_connection).setVisibility(View.GONE);
        }
        else {
            TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            int simState = telephonyManager.getSimState();
            // Only absent or unknown SIMs hide the cellular row and only READY shows it; any other
            // SIM state leaves the layout's own visibility untouched.
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    rootView.findViewById(R.id.rl_display_settings_cellular_data).setVisibility(View.GONE);
                    rootView.findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.GONE);
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    rootView.findViewById(R.id.rl_display_settings_cellular_data).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.VISIBLE);
                    break;
            }
        }

        m_switchDisplayOverInternetDirect = rootView.findViewById(R.id.display_switch_con_setting_over_internet_direct);
        m_switchDisplayOverInternetDirect.setOnCheckedChangeListener(switchListener);

        m_switchDisplayOverInternet = rootView.findViewById(R.id.display_switch_con_setting_over_internet);
        m_switchDisplayOverInternet.setOnCheckedChangeListener(switchListener);


        m_rl_nav_button_overlap_row = rootView.findViewById(R.id.display_setting_nav_button_overlap_value_row);
        m_rl_nav_button_overlap_row.setOnClickListener(listener);
        m_rl_nav_button_overlap_value = rootView.findViewById(R.id.display_setting_nav_button_overlap_value);

        m_rl_nav_button_overlap_separator = rootView.findViewById(R.id.display_setting_nav_button_overlap_value_separator);

        m_rl_setting_display_monitor_resolution = rootView.findViewById(R.id.rl_setting_display_monitor_resolution);
        m_rl_setting_display_monitor_resolution.setOnClickListener(listener);

        m_display_setting_separator_display_resolution = rootView.findViewById(R.id.display_setting_separator_display_resolution);
        m_space_separator_add_monitor_resolution = rootView.findViewById(R.id.space_separator_add_monitor_resolution);

        m_rl_switchDisplayOverMobileData = rootView.findViewById(R.id.rl_display_settings_cellular_data);
        m_rl_switchDisplayOverInternetDirect = rootView.findViewById(R.id.rl_display_settings_internet_direct);
        m_rl_switchDisplayOverInternet = rootView.findViewById(R.id.rl_display_settings_internet);

        // For app types 6 and 7 the row containers get no click listener, so only the switch
        // itself can be toggled.
        if(!(CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7) )
        {
            m_rl_switchDisplayOverMobileData.setOnClickListener(listener);
            m_rl_switchDisplayOverInternetDirect.setOnClickListener(listener);
            m_rl_switchDisplayOverInternet.setOnClickListener(listener);
        }

        // Has to run after every view above is looked up, because it dereferences the switches,
        // the nav row, its label and the resolution row.
        preserveUserSelectedSetting();
        setFocusHandlers(rootView);
        return rootView;
    }

    /**
     * Highlights the row that contains a focused switch and turns it back to white on focus loss;
     * any other view id leaves parentRowView null, so nothing changes.
     */
    @Override
    public void handleFocusForSwitchControl(View view, boolean hasFocus)
    {
        View parentRowView = null;
        switch(view.getId())
        {
            case R.id.display_switch_cellular_data:
                parentRowView = view.getRootView().findViewById(R.id.rl_display_settings_cellular_data);
                break;
            case R.id.display_switch_con_setting_over_internet_direct:
                parentRowView = view.getRootView().findViewById(R.id.rl_display_settings_internet_direct);
                break;
            case R.id.display_switch_con_setting_over_internet:
                parentRowView = view.getRootView().findViewById(R.id.rl_display_settings_internet);
                break;
        }
        if (parentRowView != null) {
            if (hasFocus) {
                parentRowView.setBackgroundColor(getResources().getColor(R.color.row_highlight));
            } else {
                parentRowView.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * One click handler for every clickable row. Toggling a switch fires switchListener, which
     * saves the flags, so a row tap and a direct switch tap take the same path.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.display_setting_nav_button_overlap_value_row:
                    openNavBarOverlapSettingDialog();
                    break;
                case R.id.rl_display_settings_cellular_data:
                    m_switchDisplayOverMobileData.toggle();
                    break;
                case R.id.rl_display_settings_internet_direct:
                    m_switchDisplayOverInternetDirect.toggle();
                    break;
                case R.id.rl_display_settings_internet:
                    m_switchDisplayOverInternet.toggle();
                    break;
                case R.id.rl_setting_display_monitor_resolution:
                    ShowMonitorResolutionOptionsDialog();
                    break;
                default:

                    break;

            }
        }
    };
    /**
     * A new dialog is built only when none exists or the previous one is no longer showing, so
     * repeated taps don't stack dialogs.
     */
    private void openNavBarOverlapSettingDialog() {

        if(dlgNavBarOverlap == null || (!dlgNavBarOverlap.isShowing())) {

            final Dialog dialog = new Dialog(getActivity());
            dlgNavBarOverlap = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dlg_with_radio_btn);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // The stored preference preselects a radio button. check() runs before the listener is
            // set, so preselecting neither saves nor sends anything.
            boolean isAllowNavBarOverlap = CCommonData.loadAllowNavigationButtonsToOverlapDisplay(getActivity(), false);

            RadioGroup navOptionRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_nav_btn);
            if(isAllowNavBarOverlap) {
                navOptionRadioGroup.check(R.id.radio_inside);
            }
            else {
                navOptionRadioGroup.check(R.id.radio_outside);
            }

            // Either choice saves the flag, notifies through m_CInterface, refreshes the row label
            // via preserveUserSelectedSetting, then closes the dialog.
            navOptionRadioGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                RadioButton radioButtonSystem = radioGroup.findViewById(checkedId);
                switch (radioButtonSystem.getId()) {
                    case R.id.radio_inside:
                        // update preference immediately
                        CCommonData.saveAllowNavigationButtonsToOverlapDisplay(getActivity(), true);
                        CCommonData.m_CInterface.sendNavigationbarOverlapSettingChanged();

                        preserveUserSelectedSetting();
                        dialog.dismiss();
                        break;

                    case R.id.radio_outside:
                        // update preference immediately
                        CCommonData.saveAllowNavigationButtonsToOverlapDisplay(getActivity(), false);
                        CCommonData.m_CInterface.sendNavigationbarOverlapSettingChanged();

                        preserveUserSelectedSetting();
                        dialog.dismiss();
                        break;
                }
            });

            dialog.show();
        }
    }

    private int resolutionChoice = 0;
    /**
     * Shows the entries from MiracastSupportedResolutions as a single-choice list with the saved
     * resolution preselected; picking an entry saves it right away.
     */
    public void ShowMonitorResolutionOptionsDialog()
    {
        resolutionChoice = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        int resolutionWidth = CCommonData.getSettingsInt("AddMonitorResolutionWidth", defaultResoWidth);
        int resolutionHeight = CCommonData.getSettingsInt("AddMonitorResolutionHeight", defaultResoHeight);
        CCommonData.getSettingsInt("AddMonitorResolutionDepth", defaultResoDepth);

        builder.setTitle(getResources().getString(R.string.STR_SETTINGS_DISPLAY_MENU_MONITOR_RESOLUTION_STR));
        final String[] Resolutions = getResources().getStringArray(R.array.MiracastSupportedResolutions);
        // Builds the key in the list's format: stored 1366 and 768 give "1366x768".
        String savedResolution = resolutionWidth + "x" + resolutionHeight;
        int index = 0;
        try
        {
            // lastIndexOf returns -1 when no entry matches, and the single-choice list then opens
            // with no item checked.
            index = Arrays.asList(Resolutions).lastIndexOf(savedResolution);
            Log.d("RESO:","SettingsDisplayView: savedResolution =  " + savedResolution + ", index = " + index);
        }
        catch(Exception ex)
        {
            Log.d("RESO:","SettingsDisplayView: Exception: Find index of resolution  =  " + ex.getMessage());
        }
        builder.setSingleChoiceItems(Resolutions, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // There is no confirm button: the tap saves, closes the dialog and updates the
                // label on the screen at once.
                resolutionChoice = item;
                saveAddMonitorResoltion(Resolutions[resolutionChoice]);
                dialog.cancel();
                TextView txtView = rootView.findViewById(R.id.setting_display_monitor_resolution_value);
                txtView.setText(Resolutions[resolutionChoice]);
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
        alert.getListView().setScrollbarFadingEnabled(false);
    }

    /**
     * Turns a list entry into width and height via fixed cases. "1366x768" stores 1366, 768 and
     * depth 32, while an entry not listed here stores the 1920x1080 default.
     */
    private void saveAddMonitorResoltion(String resolution)
    {
        switch (resolution)
        {
            case "1920x1080":
                m_virtualMonWidth =  1920; m_virtualMonHeight = 1080;
                break;
            case "1920x1200":
                m_virtualMonWidth =  1920; m_virtualMonHeight = 1200;
                break;
            case "1680x1050":
                m_virtualMonWidth =  1680; m_virtualMonHeight = 1050;
                break;
            case "1600x1200":
                m_virtualMonWidth =  1600; m_virtualMonHeight = 1200;
                break;
            case "1440x900":
                m_virtualMonWidth =  1440; m_virtualMonHeight = 900;
                break;
            case "1400x1050":
                m_virtualMonWidth =  1400; m_virtualMonHeight = 1050;
                break;
            case "1366x768":
                m_virtualMonWidth =  1366; m_virtualMonHeight = 768;
                break;
            case "1280x1024":
                m_virtualMonWidth =  1280; m_virtualMonHeight = 1024;
                break;
            case "1280x768":
                m_virtualMonWidth =  1280; m_virtualMonHeight = 768;
                break;
            case "1280x720":
                m_virtualMonWidth =  1280; m_virtualMonHeight = 720;
                break;
            case "1024x768":
                m_virtualMonWidth =  1024; m_virtualMonHeight = 768;
                break;
            case "800x600":
                m_virtualMonWidth =  800; m_virtualMonHeight = 600;
                break;
            default:
                m_virtualMonWidth =  defaultResoWidth; m_virtualMonHeight = defaultResoHeight;
        }
        // Uses the same CCommonData keys that ShowMonitorResolutionOptionsDialog and onResume read
        // back.
        CCommonData.saveSettingsInt("AddMonitorResolutionWidth", m_virtualMonWidth);
        CCommonData.saveSettingsInt("AddMonitorResolutionHeight",m_virtualMonHeight);
        CCommonData.saveSettingsInt("AddMonitorResolutionDepth", m_virtualMonDepth);
    }

    /**
     * Syncs the UI from stored state. setChecked fires switchListener whenever a switch state
     * actually changes, so in experimental mode this can rewrite all three prefs and mark settings
     * for backup.
     */
    private void preserveUserSelectedSetting() {

        SharedPreferences settings = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_isDisplayOverMobileData = settings.getBoolean("isDisplayOverMobileData", m_isDisplayOverMobileData);
        m_isDisplayOverInternetDirect = settings.getBoolean("isDisplayOverInternetDirect", m_isDisplayOverInternetDirect);
        m_isDisplayOverInternet = settings.getBoolean("isDisplayOverInternet", m_isDisplayOverInternetDirect);

        m_switchDisplayOverMobileData.setChecked(m_isDisplayOverMobileData);
        m_switchDisplayOverInternetDirect.setChecked(m_isDisplayOverInternetDirect);
        m_switchDisplayOverInternet.setChecked(m_isDisplayOverInternet);

        // A failed key query is logged and treated as no permanent keys, which shows the
        // nav-overlap row.
        boolean isPermanentKeySet = false;
        try {
            isPermanentKeySet = CCommonData.hasPermanentKeys(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!isPermanentKeySet) {
            boolean isAllowNavBarOverlap = CCommonData.loadAllowNavigationButtonsToOverlapDisplay(getActivity(), false);
            if(isAllowNavBarOverlap)
            {
                m_rl_nav_button_overlap_value.setText(getActivity().getResources().getString(R.string.STR_DEVICE_NAVIGATION_BUTTONS_SETTING_INSIDE));

            }
            else
            {
                m_rl_nav_button_overlap_value.setText(getActivity().getResources().getString(R.string.STR_DEVICE_NAVIGATION_BUTTONS_SETTING_OUTSIDE));
            }
            m_rl_nav_button_overlap_row.setVisibility(View.VISIBLE);
            m_rl_nav_button_overlap_separator.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.space_separator_display_setting_nav_button_overlap_value).setVisibility(View.VISIBLE);

        }
        else
        {
            rootView.findViewById(R.id.space_separator_display_setting_nav_button_overlap_value).setVisibility(View.GONE);
            m_rl_nav_button_overlap_row.setVisibility(View.GONE);
            m_rl_nav_button_overlap_separator.setVisibility(View.GONE);
            // With permanent keys the row is hidden, and the overlap flag is forced false so that
            // a hidden setting cannot stay enabled.
            CCommonData.saveAllowNavigationButtonsToOverlapDisplay(getActivity(), false);
        }

        if(m_isAddMonitor)
            m_rl_setting_display_monitor_resolution.setVisibility(View.VISIBLE);
        else
            m_rl_setting_display_monitor_resolution.setVisibility(View.GONE);

        // Both optional rows hidden: hide the resolution separator and show the add-monitor space.
        // Nav row only: separator shown, space hidden. Resolution row shown: both shown.
        if(m_rl_nav_button_overlap_row.getVisibility() == View.GONE && m_rl_setting_display_monitor_resolution.getVisibility() == View.GONE) {
            m_display_setting_separator_display_resolution.setVisibility(View.GONE);
            m_space_separator_add_monitor_resolution.setVisibility(View.VISIBLE);
        }
        else {
            m_display_setting_separator_display_resolution.setVisibility(View.VISIBLE);

            if( m_rl_setting_display_monitor_resolution.getVisibility() == View.VISIBLE)
            {
                m_space_separator_add_monitor_resolution.setVisibility(View.VISIBLE);
            } else {
                m_space_separator_add_monitor_resolution.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes all three flags on every call, without comparing them to the stored values.
     */
    private void saveAllUserProvidedSettingsIfChanged()
    {
        SharedPreferences settings = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();

        prefEditor.putBoolean("isDisplayOverMobileData", m_isDisplayOverMobileData);
        prefEditor.putBoolean("isDisplayOverInternetDirect", m_isDisplayOverInternetDirect);
        prefEditor.putBoolean("isDisplayOverInternet", m_isDisplayOverInternet);
        prefEditor.apply();

        // Backup is needed if user change any setting
        CCommonData.m_isBackupSettingModified = true;
    }

    /**
     * Logs a screen-view event to Firebase Analytics, then reloads the resolution label from the
     * stored values.
     */
    @Override
    public void  onResume()
    {
        super.onResume();

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());

        Bundle params = new Bundle();
        params.putString("screen_class", "SettingsDisplayHostConnection");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Guard that skips the label refresh when no view has been inflated yet.
        if(rootView != null)
        {
            int resolutionWidth = CCommonData.getSettingsInt("AddMonitorResolutionWidth", defaultResoWidth);
            int resolutionHeight = CCommonData.getSettingsInt("AddMonitorResolutionHeight", defaultResoHeight);

            // Shows the stored value as, for example, "1920x1080"; with nothing stored, the
            // defaults give exactly that.
            String resolutionString = resolutionWidth + "x" +resolutionHeight;

            TextView txtView = rootView.findViewById(R.id.setting_display_monitor_resolution_value);
            txtView.setText(resolutionString);
        }
    }
}
