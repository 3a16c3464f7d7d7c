/*
 * Shows the app version and a fixed build number in a settings fragment, plus rows that appear
 * only when the developer-mode preference is set. It sets the activity title for two-pane or
 * single-pane mode and logs a screen view on each resume. Its host must be SettingsDisplay,
 * because getActivity() is cast to it.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayAbout extends Fragment {

    private static SettingsDisplayAbout instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SettingsDisplayAbout getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayAbout();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host's pane mode, set by reloadMainSettings, picks which title string is shown.
        if(((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_ABOUT_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_DEVICE_SETTING_SINGLESCREEN_TITLE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayAbout");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.settings_display_about, container, false);

        TextView version;
        version = (TextView) rootView.findViewById(R.id.display_tv_about_version_value);
        version.setText(CCommonData.m_appVersion);

        version = (TextView) rootView.findViewById(R.id.display_tv_about_build_value);
        version.setText("517");

        // Hide and show some elements only if Developer Mode is True
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Both developer rows follow the stored flag, which counts as false when nothing has been
        // saved under "Setting".
        if(sharedPreferences.getBoolean("isDeveloperMode", false)) {
            rootView.findViewById(R.id.rl_about_developer_mode).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.visible_only_if_developer_mode_true).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_about_developer_mode).setVisibility(View.GONE);
            rootView.findViewById(R.id.visible_only_if_developer_mode_true).setVisibility(View.GONE);
        }

        // In two-pane mode, focus in the main list moves to the General row while this screen is
        // built.
        if(((SettingsDisplay) getActivity()).isSplitScreen()) {
            ((SettingsDisplay) getActivity()).setFocusToMainSetting(SettingsDisplay.MainSetting.GENERAL);
        }

        return rootView;
    }
}
