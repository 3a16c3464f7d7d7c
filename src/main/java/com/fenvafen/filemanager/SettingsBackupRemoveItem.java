/*
 * Shows whether removal is On or Off for photos, videos and audio, and opens
 * BackupRemoveFileSelect to change each one. Each category's row and icon share one click
 * listener, which starts BackupRemoveFileSelect with a category-specific boolean extra and request
 * code. Values come from one-letter strings in the "Setting" preferences, which
 * setValueAccordingToUserSetting maps to On or Off. When any child returns RESULT_OK, all three
 * values are reread and redisplayed. This screen reads these preferences but never writes them.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackupRemoveItem extends AppCompatActivity {

    /**
     * Request codes that tell the three BackupRemoveFileSelect launches apart.
     */
    private final int REMOVE_PHOTOS = 1;
    private final int REMOVE_VIDEOS = 2;
    private final int REMOVE_AUDIO  = 3;
    private final String m_removeFileSelectionValue = null;
    /**
     * Used when no preference is stored: photos "S" (shown as On), videos and audio "N" (shown as
     * Off).
     */
    private String m_settingRemovePhotosFolder = "S";
    private String m_settingRemoveVideosFolder = "N";
    private String m_settingRemoveAudioFolder =  "N";
    private RelativeLayout m_rl_remove_photos;
    private RelativeLayout m_rl_remove_videos;
    private RelativeLayout m_rl_remove_audio;
    private ImageView m_removePhotosFolder;
    private ImageView m_removeVideosFolder;
    private ImageView m_removeAudioFolder;
    private TextView  m_removePhotosValue;
    private TextView  m_removeVideosValue;
    private TextView  m_removeAudioValue;
    private TextView  m_removePhotosValueNew;
    private TextView  m_removeVideosValueNew;
    private TextView  m_removeAudioValueNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup_remove_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Items to Delete");

        if (CCommonData.isTablet(this)) {
            // set screen to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // set screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        m_rl_remove_photos = findViewById(R.id.bkp_rl_item_remove_setting_photos);
        m_rl_remove_photos.setOnClickListener(listener);

        m_rl_remove_videos = findViewById(R.id.bkp_rl_item_remove_setting_videos);
        m_rl_remove_videos.setOnClickListener(listener);

        m_rl_remove_audio = findViewById(R.id.bkp_rl_item_remove_setting_audio);
        m_rl_remove_audio.setOnClickListener(listener);

        m_removePhotosFolder = findViewById(R.id.bkp_iv_item_remove_setting_photos);
        m_removePhotosFolder.setOnClickListener(listener);

        m_removeVideosFolder = findViewById(R.id.bkp_iv_item_remove_setting_videos);
        m_removeVideosFolder.setOnClickListener(listener);

        m_removeAudioFolder = findViewById(R.id.bkp_iv_item_remove_setting_audio);
        m_removeAudioFolder.setOnClickListener(listener);

        // Must run after the listeners are set; it also finds the text views used by later
        // refreshes.
        setUserPreferredData();      // displays the stored On/Off setting under each category
    }

    @Override
    protected void onResume() {
        super.onResume();
        // [START Log Screen_View]
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupRemoveItem");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        // [END Log Screen_View]
    }

    /**
     * Each stored string is read with the current field as its default, so a missing key keeps the
     * last loaded value. The text views are looked up again on every call.
     */
    private void setUserPreferredData() {
        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_settingRemovePhotosFolder = preferences.getString("settingRemovePhotosFolder", m_settingRemovePhotosFolder);
        m_settingRemoveVideosFolder = preferences.getString("settingRemoveVideosFolder", m_settingRemoveVideosFolder);
        m_settingRemoveAudioFolder  = preferences.getString("settingRemoveAudioFolder",  m_settingRemoveAudioFolder);

        m_removePhotosValue = findViewById(R.id.bkp_tv_item_remove_setting_photos_from_value);
        m_removeVideosValue = findViewById(R.id.bkp_tv_item_remove_setting_videos_from_value);
        m_removeAudioValue = findViewById(R.id.bkp_tv_item_remove_setting_audio_from_value);

        // Each category shows its value in two text views, the "from" view and the "new" view, and
        // both receive the same mapped text.
        m_removePhotosValue.setText(setValueAccordingToUserSetting(m_settingRemovePhotosFolder));
        m_removeVideosValue.setText(setValueAccordingToUserSetting(m_settingRemoveVideosFolder));
        m_removeAudioValue.setText( setValueAccordingToUserSetting(m_settingRemoveAudioFolder));

        m_removePhotosValueNew = findViewById(R.id.bkp_tv_item_remove_setting_photos_new_value);
        m_removeVideosValueNew = findViewById(R.id.bkp_tv_item_remove_setting_videos_new_value);
        m_removeAudioValueNew  = findViewById(R.id.bkp_tv_item_remove_setting_audio_new_value);

        m_removePhotosValueNew.setText(setValueAccordingToUserSetting(m_settingRemovePhotosFolder));
        m_removeVideosValueNew.setText(setValueAccordingToUserSetting(m_settingRemoveVideosFolder));
        m_removeAudioValueNew.setText(setValueAccordingToUserSetting(m_settingRemoveAudioFolder));
    }

    /**
     * Case-insensitive mapping: "N" gives Off, "A" or "S" gives On, and any other string gives
     * null. Example: "s" gives On, "X" gives null.
     */
    private String setValueAccordingToUserSetting(String userSelectedSettings) {
        String displayValue = null;

        if (userSelectedSettings.equalsIgnoreCase("N")) {
            displayValue = "Off";
        } else if (userSelectedSettings.equalsIgnoreCase("A") || userSelectedSettings.equalsIgnoreCase("S") ) {
            displayValue = "On";
        }
        return displayValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK reloads all three categories from
        // preferences. Other result codes leave the display unchanged.
        if(resultCode == RESULT_OK) setUserPreferredData();      // refresh ui with the stored user preference
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            // The row and its icon map to the same case, so tapping either opens the same
            // selector.
            switch (view.getId()) {
                case R.id.bkp_rl_item_remove_setting_photos:
                case R.id.bkp_iv_item_remove_setting_photos:
                    Intent intent1 = new Intent(SettingsBackupRemoveItem.this, BackupRemoveFileSelect.class);
                    // Only one of the three extras is set per launch, which tells
                    // BackupRemoveFileSelect which category to show.
                    intent1.putExtra("REMOVE_IMAGE_FOLDERS", true);
                    startActivityForResult(intent1, REMOVE_PHOTOS);
                    break;
                case R.id.bkp_rl_item_remove_setting_videos:
                case R.id.bkp_iv_item_remove_setting_videos:
                    Intent intent2 = new Intent(SettingsBackupRemoveItem.this, BackupRemoveFileSelect.class);
                    intent2.putExtra("REMOVE_VIDEO_FOLDERS", true);
                    startActivityForResult(intent2, REMOVE_VIDEOS);
                    break;
                case R.id.bkp_rl_item_remove_setting_audio:
                case R.id.bkp_iv_item_remove_setting_audio:
                    Intent intent3 = new Intent(SettingsBackupRemoveItem.this, BackupRemoveFileSelect.class);
                    intent3.putExtra("REMOVE_AUDIO_FOLDERS", true);
                    startActivityForResult(intent3, REMOVE_AUDIO);
                    break;
            }
        }
    };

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
