/*
 * Shows a fixed help screen loaded from a layout, with an up arrow that closes the activity. It
 * locks the screen orientation by device type and logs a Firebase Analytics screen-view event each
 * time the screen resumes.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BackupHelpInfoLocal extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView(R.layout.backup_help_local_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Help");

        // Tablets are held in landscape and other devices in portrait, so the help layout is shown
        // in one orientation per device class.
        if (CCommonData.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logging in onResume rather than onCreate means that returning to this screen from
        // elsewhere is counted as another view. The screen class is passed as a literal string.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BackupHelpInfoLocal");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow arrives with the id android.R.id.home. Finishing returns
            // to whatever activity started this one, and the item still falls through to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
