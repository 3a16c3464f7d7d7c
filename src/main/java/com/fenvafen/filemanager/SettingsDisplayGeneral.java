/*
 * Runs the General settings fragment: a switch for sending usage and crash data, the app version
 * and build, and a developer-only row hidden until developer mode is on. The switch state lives in
 * the "Setting" preferences; each change is written back there and marks CCommonData's backup
 * settings as modified. Tapping the version row five times within two seconds turns developer mode
 * on, saves it and reveals the hidden row, which opens SettingsDisplayDevOnly. When the view is
 * built with developer mode off, the experimental display flag is reset to false.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayGeneral extends SettingsFragment {

    private static SettingsDisplayGeneral instance = null;

    /**
     * Used when no preference is saved yet, so sending usage and crash data starts enabled;
     * onCreateView replaces it with the stored value.
     */
    private boolean m_settingSendUsageAndCrashData = true;

    private Switch m_switchForAnalytics;
    private View m_rl_switchForAnalytics;
    private ImageView m_aboutSettings;

    private View m_rl_dev_only_details_separator2;
    private RelativeLayout m_rl_dev_only_details_separator1;
    private ImageView m_devOnlySettings;
    private TextView m_display_tv_about_version_value;
    private RelativeLayout m_rl_dev_only_details;
    private RelativeLayout m_rl_display_tv_about_version_value;

    /**
     * Creates one instance on the first call and returns it on later calls.
     */
    public static SettingsDisplayGeneral getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayGeneral();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_GENERAL_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_GENERAL_SETTING_SINGLESCREEN_TITLE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayGeneral");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_display_general, container, false);

        m_rl_switchForAnalytics = rootView.findViewById(R.id.gen_setting_switch_for_usage_layout);
        m_switchForAnalytics = (Switch) rootView.findViewById(R.id.gen_setting_switch_for_usage);
        m_switchForAnalytics.setOnCheckedChangeListener(switchListener);
        // Clicking the row around the switch toggles it, which fires the change listener that
        // saves the value.
        m_rl_switchForAnalytics.setOnClickListener(listener);

        m_rl_dev_only_details_separator1 = (RelativeLayout) rootView.findViewById(R.id.display_setting_separator_dev_only);
        m_rl_dev_only_details_separator2 = (View) rootView.findViewById(R.id.display_setting_separator_nextto_dev_only);


        m_devOnlySettings = (ImageView) rootView.findViewById(R.id.gen_setting_iv_developer_only_features_screen);
        m_devOnlySettings.setOnClickListener(listener);

        m_rl_dev_only_details = (RelativeLayout) rootView.findViewById(R.id.gen_setting_rl_dev_only);
        m_rl_dev_only_details.setOnClickListener(listener);

        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // A missing preference counts as developer mode off.
        if (sharedPreferences.getBoolean("isDeveloperMode", false)) {
            m_rl_dev_only_details.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.display_setting_separator_dev_only).setVisibility(View.VISIBLE);
        } else {
            m_rl_dev_only_details.setVisibility(View.GONE);
            rootView.findViewById(R.id.display_setting_separator_dev_only).setVisibility(View.GONE);

            // With developer mode off, the experimental display flag is forced to false every time
            // this view is built, so it cannot stay on from an earlier session.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("enableExpFeaturesDisplay", false);
            editor.apply();
        }

        m_rl_display_tv_about_version_value = (RelativeLayout) rootView.findViewById(R.id.rl_display_tv_about_version_value);
        m_display_tv_about_version_value = (TextView) rootView.findViewById(R.id.display_tv_about_version_value);



        m_display_tv_about_version_value.setText(CCommonData.m_appVersion);
        String showStr = getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART1) + "YouLinQ TV"
                + getResources().getString(R.string.STR_HELP_IMPROVE_ANDROID_EXP_PART2);

        // The version row is made focusable so it can take the D-pad clicks counted by
        // onClickTextView.
        m_rl_display_tv_about_version_value.setFocusable(true);
        m_rl_display_tv_about_version_value.setOnClickListener(listener);

        ((TextView) rootView.findViewById(R.id.tv_gen_setting_improve_android_exp_text)).setText(showStr);

        ((TextView) rootView.findViewById(R.id.tv_about_label)).setText("About YouLinQ TV (Android)");

        // The stored value takes priority; the field's current value serves only as the default
        // when nothing is saved.
        m_settingSendUsageAndCrashData = sharedPreferences.getBoolean("settingSendUsageAndCrashData", m_settingSendUsageAndCrashData);
        // Resuming with right button setting value
        m_switchForAnalytics.setChecked(m_settingSendUsageAndCrashData);

        ((TextView) rootView.findViewById(R.id.display_tv_about_build_value)).setText("517");

        // Apply focus listeners to add/remove colored background when an item is focused by
        // remote DPAD buttons
        setFocusHandlers(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views, since the static instance can outlive its view;
        // onCreateView assigns them again on the next build.
        rootView = null;
        m_switchForAnalytics = null;
        m_rl_switchForAnalytics = null;
        m_aboutSettings = null;
        m_rl_dev_only_details_separator2 = null;
        m_rl_dev_only_details_separator1 = null;
        m_devOnlySettings = null;
        m_display_tv_about_version_value = null;
        m_rl_dev_only_details = null;
        m_rl_display_tv_about_version_value = null;
    }

    /**
     * Common Listener for forming of events
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SettingsDisplay settingsDisplayHost = (SettingsDisplay) getActivity();
            switch (view.getId()) {
                case R.id.gen_setting_switch_for_usage_layout:

                    // Toggling fires switchListener, so the row and the switch save through the
                    // same path.
                    m_switchForAnalytics.toggle();
                    break;
                case R.id.gen_setting_rl_dev_only:
                case R.id.gen_setting_iv_developer_only_features_screen:
                    // Both the developer-only row and its icon open the developer-only settings
                    // activity.
                    final Intent intent = new Intent(getActivity(), SettingsDisplayDevOnly.class);
                    startActivity(intent);
                    break;

                case R.id.rl_display_tv_about_version_value:
                case R.id.display_tv_about_version_value:
                    onClickTextView(view);
                    break;
            }
        }
    };

    /**
     * Common Listener for forming of events
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {

                case R.id.gen_setting_switch_for_usage:
                    // For any other id the field keeps its value, and that value is saved anyway.
                    m_settingSendUsageAndCrashData = isChecked;
                    break;
            }

            SharedPreferences sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("settingSendUsageAndCrashData", m_settingSendUsageAndCrashData);
            editor.apply();
            // Marks that a setting covered by backup has changed.
            CCommonData.m_isBackupSettingModified = true;
        }
    };

    /**
     * Overrides the superclass focus hook to colour the whole switch row: highlight while focused
     * and white otherwise. Nothing happens if the row is not in the current window.
     */
    @Override
    protected void handleFocusForSwitchControl(final View currentFocussedView, final boolean isFocused) {
        // Reset the control (switch) inside of this item also to update on screen
        final View switchToFocus = currentFocussedView.getRootView().findViewById(R.id.gen_setting_switch_for_usage_layout);

        if (switchToFocus != null) {
            if (isFocused) {
                switchToFocus.setBackgroundColor(getResources().getColor(R.color.row_highlight));
            } else {
                switchToFocus.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void onClickTextView(View view) {
        switch (view.getId()) {
            case R.id.display_tv_about_version_value:
            case R.id.rl_display_tv_about_version_value:
                // The first tap of a series stores its time, and the fifth tap is compared against
                // it. Taps at 0, 400, 800, 1200 and 1500 ms give 1500 < 2000 and enable developer
                // mode. A fifth tap at 2300 ms only resets the count, so a new series of five must
                // start.
                if (m_tapCount == 0) {
                    m_previousTime = System.currentTimeMillis();
                }
                if (++m_tapCount == 5) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - m_previousTime < 2000) {
                        SharedPreferences sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        // Reads the stored flag into m_isAdvancedMode and branches on it; when
                        // developer mode is already on, only a message is shown.
                        if(m_isAdvancedMode = sp.getBoolean("isDeveloperMode", false)){
                            Toast.makeText(getActivity(), "Advanced Mode is already Enabled!!", Toast.LENGTH_SHORT).show();
                        } else {
                            goToAdvancedMode();
                            Toast.makeText(getActivity(), "Advanced Mode is now Enabled!!", Toast.LENGTH_SHORT).show();
                        }
                        // The count restarts after a successful series, so five more taps are
                        // needed before anything shows again.
                        m_tapCount = 0;
                    } else {
                        //Clear the tap count...
                        m_tapCount = 0;
                    }
                }
                break;
        }
    }


    /**
     * Time of the first tap in the current series, in milliseconds.
     */
    private long m_previousTime = 0;                //long to hold the previous time when user clicks on Settings
    /**
     * Number of taps in the current series; it goes back to 0 at the fifth tap.
     */
    private int m_tapCount = 0;                        //counter to hold the number of tap counts by user
    private boolean m_isAdvancedMode = false;

    private void goToAdvancedMode() {
        m_isAdvancedMode = true;
        m_tapCount = 0;
        // Saving the flag keeps developer mode on for later views, while the lines below reveal
        // the rows in the current view without rebuilding it.
        SharedPreferences sp = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDeveloperMode", true);
        editor.apply();
        // These views are assigned in onCreateView and nulled in onDestroyView, so this must run
        // while the view exists.
        m_rl_dev_only_details_separator1.setVisibility(View.VISIBLE);
        m_rl_dev_only_details_separator2.setVisibility(View.VISIBLE);
        m_rl_dev_only_details.setVisibility(View.VISIBLE);
        m_rl_dev_only_details.setOnClickListener(listener);
    }
}
