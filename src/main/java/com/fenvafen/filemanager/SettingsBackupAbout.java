/*
 * Shows a read-only About screen. It sets the layout, the up arrow and a landscape-on-tablet or
 * portrait orientation, fills the version label from CCommonData.m_appVersion and the build label
 * with a fixed text, and shows the developer-mode row and its companion view only when the
 * "isDeveloperMode" preference is true. A screen_view event is logged on each resume.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackupAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("About");

        // Landscape when CCommonData.isTablet returns true, portrait otherwise.
        if(CCommonData.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((TextView) findViewById(R.id.bkp_tv_about_version_value)).setText(CCommonData.m_appVersion);
        ((TextView) findViewById(R.id.bkp_tv_about_build_value)).setText("517");

        SharedPreferences l_settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // A missing key defaults to false, so both views stay hidden unless developer mode was
        // stored as true.
        boolean isDeveloperMode = l_settings.getBoolean("isDeveloperMode",false);
        if(isDeveloperMode){
            findViewById(R.id.rl_about_developer_mode).setVisibility(View.VISIBLE);
            findViewById(R.id.visible_only_if_developer_mode_true).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.rl_about_developer_mode).setVisibility(View.GONE);
            findViewById(R.id.visible_only_if_developer_mode_true).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs on every resume, not only on first creation.
        FirebaseAnalytics l_firebaseAnalyticsninstance = FirebaseAnalytics.getInstance(this);
        Bundle l_bundle = new Bundle();
        l_bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupAbout");
        l_firebaseAnalyticsninstance.logEvent("screen_view", l_bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen. The item is still handed to the superclass.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
