/*
 * Shows and stores the backup connection switches: automatic connection path, mobile data, direct
 * internet and internet. onCreate binds all four switches to one shared listener, reads the
 * experimental backup flag from the "Setting" preferences, hides or shows rows to match, and then
 * loads the stored values into the fields and switches. Every switch change updates its field,
 * writes all four values back to "Setting" and sets CCommonData.m_isBackupSettingModified.
 * getVisibleRowsCount is a static helper that counts rows from preference flags, SIM state and
 * CCommonData.hasPermanentKeys. Back and home both finish with RESULT_OK.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackupHostConnection extends AppCompatActivity {

    /**
     * Working copies of the four stored switch values; these defaults hold only until
     * preserveUserSelectedSetting reads the preferences.
     */
    private boolean m_isConPathAuto = true;
    private boolean m_isBkpOverMobileData = true;
    private boolean m_isBkpOverInternetDirect = false;
    private boolean m_isBkpOverInternet = false;
    /**
     * Copied from the enableExpFeaturesBackup preference in onCreate; the switch listener reads it
     * to decide whether mobile data may be turned off.
     */
    private boolean m_isExperimentalMode = false;

    private Switch m_switchConPath, m_switchBkpOverMobileData, m_switchBkpOverInternetDirect, m_switchBkpOverInternet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup_host_connection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Host PC");

        // When CCommonData.isTablet returns true the screen is locked to landscape, otherwise to
        // portrait.
        if (CCommonData.isTablet(this)) {
            // set screen to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // set screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        m_switchConPath = findViewById(R.id.bkp_switch_con_path_auto_select);
        // Listeners are attached before preserveUserSelectedSetting calls setChecked, so a switch
        // whose state changes there fires switchListener and saves. That is consistent because all
        // four fields are read from preferences before the first setChecked.
        m_switchConPath.setOnCheckedChangeListener(switchListener);

        m_switchBkpOverMobileData = findViewById(R.id.bkp_switch_cellular_data);
        m_switchBkpOverMobileData.setOnCheckedChangeListener(switchListener);

        m_switchBkpOverInternetDirect = findViewById(R.id.bkp_switch_con_setting_over_internet_direct);
        m_switchBkpOverInternetDirect.setOnCheckedChangeListener(switchListener);

        m_switchBkpOverInternet = findViewById(R.id.bkp_switch_con_setting_over_internet);
        m_switchBkpOverInternet.setOnCheckedChangeListener(switchListener);

        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Defaults to false, so a missing key behaves as non-experimental mode.
        m_isExperimentalMode = preferences.getBoolean("enableExpFeaturesBackup", false);

        // Outside experimental mode mobile data is forced on and saved before
        // preserveUserSelectedSetting runs, so that method reads back true. The cellular,
        // direct-internet and cloud rows and their separators are hidden.
        if (m_isExperimentalMode == false) {

            m_isBkpOverMobileData = true;
            editor.putBoolean("isBkpOverMobileData", m_isBkpOverMobileData);
            editor.apply();

            findViewById(R.id.rl_bkp_cellular_data).setVisibility(View.GONE);
            findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.GONE);

            findViewById(R.id.rl_bkp_wan_direct).setVisibility(View.GONE);
            findViewById(R.id.separator_below_rl_bkp_wan_direct).setVisibility(View.GONE);

            findViewById(R.id.rl_bkp_cloud).setVisibility(View.GONE);
            findViewById(R.id.separator_below_rl_bkp_cloud).setVisibility(View.GONE);

        } else {

            // Handling if user not having cellular connection
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Only a ready SIM shows the cellular rows and only absent or unknown hides them; any
            // other SIM state matches no case and leaves both views at their layout visibility.
            switch (telephonyManager.getSimState()) {
                case TelephonyManager.SIM_STATE_READY:
                    findViewById(R.id.rl_bkp_cellular_data).setVisibility(View.VISIBLE);
                    findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.VISIBLE);
                    break;
                case TelephonyManager.SIM_STATE_ABSENT:
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    findViewById(R.id.rl_bkp_cellular_data).setVisibility(View.GONE);
                    findViewById(R.id.hide_if_cellular_data_off).setVisibility(View.GONE);
                    break;
            }
        }

        // Must run after the switches are found, since it calls setChecked on them, and after the
        // forced mobile-data write above.
        preserveUserSelectedSetting();                         // preserve previously stored user selected setting for host connection options
    }

    /** Get the number of visible rows **/
    public static int getVisibleRowsCount( Context context ) {

        // Counts one fixed row, plus one each for multi-monitor mode, experimental mode, a ready
        // SIM inside experimental mode, and the case where hasPermanentKeys is false. Example:
        // experimental on, multi-monitor off, SIM ready, no permanent keys gives 1 + 1 + 1 + 1 =
        // 4.
        int visibleRowsCount = 0;
        boolean isExperimentalMode;
        boolean isMultipleMonitorMode;
        boolean isPlayStoreMode = false;

        SharedPreferences preferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        isExperimentalMode = preferences.getBoolean("enableExpFeaturesDisplay", false);
        isMultipleMonitorMode = preferences.getBoolean("enableAddMonitorSupportDisplay", false);

        // The first row is always counted, so the result is at least 1.
        visibleRowsCount ++;
        if (isMultipleMonitorMode == true) visibleRowsCount ++;
        if (isExperimentalMode == true) {
            visibleRowsCount ++;    // extra row visible in case of experimental mode
            // Handling if user not having cellular connection
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM check sits inside the experimental branch, so a ready SIM adds a row only
            // when experimental mode is on.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                visibleRowsCount += 1;
            }
        }
        // If this call throws, including a ClassCastException when context is not an Activity,
        // isPlayStoreMode stays false and the final row is counted.
        try {
            isPlayStoreMode = CCommonData.hasPermanentKeys((Activity) context );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        if (isPlayStoreMode == false) visibleRowsCount++;
        return visibleRowsCount;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // [START Log Screen_View]
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupHostConnection");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        // [END Log Screen_View]
    }

    private void preserveUserSelectedSetting() {
        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_isConPathAuto = preferences.getBoolean("isConPathAuto", true);
        // Uses the field's current value as the default, which is true unless set otherwise before
        // this call.
        m_isBkpOverMobileData = preferences.getBoolean("isBkpOverMobileData", m_isBkpOverMobileData);
        m_isBkpOverInternetDirect = preferences.getBoolean("isBkpOverInternetDirect", false);
        m_isBkpOverInternet = preferences.getBoolean("isBkpOverInternet", false);

        // Each setChecked that changes a switch's state triggers switchListener, which saves all
        // four values again.
        m_switchConPath.setChecked(m_isConPathAuto);
        m_switchBkpOverMobileData.setChecked(m_isBkpOverMobileData);
        m_switchBkpOverInternetDirect.setChecked(m_isBkpOverInternetDirect);
        m_switchBkpOverInternet.setChecked(m_isBkpOverInternet);
    }

    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.bkp_switch_cellular_data:
                    // allowing to change only in experimental mode
                    m_isBkpOverMobileData = m_isExperimentalMode ? isChecked : true;
                    break;
                case R.id.bkp_switch_con_setting_over_internet_direct:
                    m_isBkpOverInternetDirect = isChecked;
                    break;
                case R.id.bkp_switch_con_setting_over_internet:
                    m_isBkpOverInternet = isChecked;
                    break;
                case R.id.bkp_switch_con_path_auto_select:
                    m_isConPathAuto = isChecked;
                    break;
            }
            // Runs for every switch event, and it writes all four keys even when nothing differs
            // from the stored values.
            saveAllUserProvidedSettingsIfChanged();    // saves all user provided settings to preferences if any change occurs
        }
    };

    /**
     * Writes all four keys in one apply, then sets the shared
     * CCommonData.m_isBackupSettingModified flag to true.
     */
    private void saveAllUserProvidedSettingsIfChanged() {
        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isConPathAuto", m_isConPathAuto);
        editor.putBoolean("isBkpOverMobileData", m_isBkpOverMobileData);
        editor.putBoolean("isBkpOverInternetDirect", m_isBkpOverInternetDirect);
        editor.putBoolean("isBkpOverInternet", m_isBkpOverInternet);
        editor.apply();

        CCommonData.m_isBackupSettingModified = true;
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no data.
        setResult(RESULT_OK, null);
        finish();
    }

    /** action listener for home button */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes with RESULT_OK, like back; other items fall through to the
        // superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_OK, null);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
