/*
 * General backup settings screen. It shows the app version and a usage-data opt-in switch, and
 * shows or hides the entry to the developer-only screen based on the isDeveloperMode preference.
 * Tapping the version text five times quickly goes through onClickTextView, which stores the flag
 * and calls goToAdvancedMode to reveal the entry right away. The shared click listener sends
 * version taps there and entry taps to SettingsBackupDevOnly. Opening this screen outside
 * developer mode also forces enableExpFeaturesBackup off in the stored settings.
 */
package com.fenvafen.filemanager;

import android.content.Context;
import OLQ.CCommonData;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackupGeneral extends AppCompatActivity {

    /**
     * Tap-counting state for the version text: the time of the first tap in a run and the number
     * of taps so far.
     */
    private long                m_previousTime  = 0;
    private int                 m_tapCount      = 0;
    private boolean             m_isAdvancedMode= false;
    private ImageView           m_devOnlySettings, m_aboutSettings;
    private RelativeLayout      m_rl_dev_only_details;
    private TextView            m_about_version_value;

    /**
     * Version taps feed the tap counter, and both the image and the row open the developer-only
     * screen.
     */
    private final OnClickListener listener = new OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
               case R.id.bkp_tv_about_version_value:
                    onClickTextView(view);
                    break;
                case R.id.gen_setting_iv_developer_only_features_screen:
                case R.id.gen_setting_rl_dev_only:
                    Intent intent = new Intent(SettingsBackupGeneral.this, SettingsBackupDevOnly.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private Switch              m_switchForAnalytics;
    private boolean             m_settingSendUsageAndCrashData = true;
    /**
     * Writes the current opt-in value for any pressed switch, but only the usage switch id changes
     * that value first.
     */
    private final OnCheckedChangeListener switchListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                if (buttonView.getId() == R.id.gen_setting_switch_for_usage) {
                    m_settingSendUsageAndCrashData = isChecked;
                }
                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("settingSendUsageAndCrashData", m_settingSendUsageAndCrashData);
                editor.apply();

                CCommonData.m_isBackupSettingModified = true;
            }

        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.settings_backup_general);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("General");

        // Tablets are locked to landscape and everything else to portrait.
        if(CCommonData.isTablet(this) == true)
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        m_switchForAnalytics = (Switch) findViewById(R.id.gen_setting_switch_for_usage);
        m_switchForAnalytics.setOnCheckedChangeListener(switchListener);

        m_devOnlySettings = (ImageView) (findViewById(R.id.gen_setting_iv_developer_only_features_screen));
        m_devOnlySettings.setOnClickListener(listener);

        m_rl_dev_only_details = (RelativeLayout) (findViewById(R.id.gen_setting_rl_dev_only));
        m_rl_dev_only_details.setOnClickListener(listener);

        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // Outside developer mode the entry and its companion view are hidden, and the experimental
        // flag is reset so it cannot stay on once the mode is off.
        boolean isAdvanceMode = settings.getBoolean("isDeveloperMode", false);
        if(isAdvanceMode == true) {
            m_rl_dev_only_details.setVisibility(View.VISIBLE);
            View v = findViewById(R.id.gen_setting_show_if_dev_features_visible);
            v.setVisibility(View.VISIBLE);
        } else {
            m_rl_dev_only_details.setVisibility(View.GONE);
            View v = findViewById(R.id.gen_setting_show_if_dev_features_visible);
            v.setVisibility(View.GONE);

            SharedPreferences.Editor editor;
            editor = settings.edit();
            editor.putBoolean("enableExpFeaturesBackup", false);
            editor.apply();
        }

        m_about_version_value = (TextView) findViewById(R.id.bkp_tv_about_version_value);
        m_about_version_value.setText(CCommonData.m_appVersion);
        m_about_version_value.setOnClickListener(listener);

        TextView m_about_build_value = (TextView) findViewById(R.id.bkp_tv_about_build_value);
        m_about_build_value.setText("517");

        String tempAndroidEDText = "";
        // Tablets join the two help texts with a space and phones with a newline.
        if(CCommonData.isTablet(this) == true)
        {
            tempAndroidEDText = this.getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART1) + "YouLinQ EZ" + " " + this.getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART2_BKP);
        }
        else
        {
            tempAndroidEDText = this.getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART1) + "YouLinQ EZ" + "\n" + this.getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART2_BKP);
        }

        TextView improveAndroidEXP = (TextView) findViewById(R.id.tv_gen_setting_improve_android_exp_text);
        improveAndroidEXP.setText(tempAndroidEDText);

        // Defaults to true when the preference was never stored. The switch is set after the
        // listener is attached, but isPressed blocks a write.
        m_settingSendUsageAndCrashData = settings.getBoolean("settingSendUsageAndCrashData", m_settingSendUsageAndCrashData);
        m_switchForAnalytics.setChecked(m_settingSendUsageAndCrashData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupGeneral");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);


    }


    /**
     * Counts taps on the version text and enables advanced mode when five come fast enough,
     * resetting the count after every fifth tap.
     */
    public void onClickTextView(View view) {

        if(view.getId() == R.id.bkp_tv_about_version_value) {

            // The clock starts only on the first tap of a run, so the time limit covers all five
            // taps.
            if (m_tapCount == 0) {
                m_previousTime = System.currentTimeMillis();
            }

            ++m_tapCount;

            // Five taps within 1.5 seconds switch on advanced mode
            if (m_tapCount == 5) {
                // Taps at 0, 300, 600, 900 and 1200 ms give 1200 < 1500 and enable the mode. If
                // the fifth tap comes at 1600 ms, the count resets and nothing changes.
                if ((System.currentTimeMillis() - m_previousTime) < 1500) {

                    SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    m_isAdvancedMode = settings.getBoolean("isDeveloperMode", false);
                    // If the mode was already on, only a toast is shown and the count is reset.
                    if(m_isAdvancedMode == true)
                    {
                        Toast.makeText(this, "Advanced Mode is already Enabled!!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SharedPreferences.Editor editor;
                        editor = settings.edit();
                        editor.putBoolean("isDeveloperMode", true);
                        editor.apply();

                        Toast.makeText(this, "Advanced Mode is now Enabled!!", Toast.LENGTH_SHORT).show();

                        goToAdvancedMode();
                    }
                    m_tapCount = 0;
                } else {
                    m_tapCount = 0;
                }
            }
        }
    }

    /**
     * Records advanced mode and reveals the developer entry on this screen at once, without
     * recreating the activity.
     */
    private void goToAdvancedMode()
    {
        m_isAdvancedMode = true;
        m_tapCount = 0;

        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = settings.edit();
        editor.putBoolean("isDeveloperMode", true);
        editor.apply();

        m_rl_dev_only_details.setVisibility(View.VISIBLE);
        View v = findViewById(R.id.gen_setting_show_if_dev_features_visible);
        v.setVisibility(View.VISIBLE);
        m_devOnlySettings.setVisibility(View.VISIBLE);
        m_devOnlySettings.setOnClickListener(listener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes this screen, and nothing else needs saving here.
        if (item.getItemId() == android.R.id.home) {
            SettingsBackupGeneral.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
