/*
 * Shows whether backup is On or Off for photos, videos and audio, and opens BackupFileSelect to
 * choose items for each one. Each category's row and icon start BackupFileSelect with a
 * category-specific boolean extra and request code. On RESULT_OK, onActivityResult reads the
 * two-letter "userSelectionCombination" value from "Setting", applies it to the category named by
 * the request code, and displays it. The three category strings are written back to "Setting"
 * after the initial load, after every child result, and on back or home.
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

public class SettingsBackupSelectItems extends AppCompatActivity {

    /**
     * Request codes that route each BackupFileSelect result to its category in onActivityResult.
     */
    private final int PHOTOS = 1;
    private final int VIDEOS = 2;
    private final int AUDIO  = 3;
    /**
     * Used when no preference is stored: photos "SN" (shown as On), videos and audio "NN" (shown
     * as Off).
     */
    private String m_settingPhotosFolder = "SN";
    private String m_settingVideosFolder = "NN";
    private String m_settingAudioFolder =  "NN";
    /**
     * Holds the last "userSelectionCombination" read in onActivityResult; null until a RESULT_OK
     * arrives.
     */
    private String m_userSelectionCombination = null;
    private RelativeLayout m_rl_select_photos;
    private RelativeLayout m_rl_select_videos;
    private RelativeLayout m_rl_select_audio;
    private ImageView m_selectPhotosFolder;
    private ImageView m_selectVideosFolder;
    private ImageView m_selectAudioFolder;
    private TextView  m_photosValue;
    private TextView  m_videosValue;
    private TextView  m_audioValue;
    private TextView  m_photosValueNew;
    private TextView  m_videosValueNew;
    private TextView  m_audioValueNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup_select_items);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Items to Backup");

        if (CCommonData.isTablet(this)) {
            // set screen to landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // set screen to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        m_rl_select_photos = findViewById(R.id.bkp_rl_item_select_setting_photos);
        m_rl_select_photos.setOnClickListener(listener);

        m_rl_select_videos = findViewById(R.id.bkp_rl_item_select_setting_videos);
        m_rl_select_videos.setOnClickListener(listener);

        m_rl_select_audio = findViewById(R.id.bkp_rl_item_select_setting_audio);
        m_rl_select_audio.setOnClickListener(listener);

        m_selectPhotosFolder = findViewById(R.id.bkp_iv_item_select_setting_photos);
        m_selectPhotosFolder.setOnClickListener(listener);

        m_selectVideosFolder = findViewById(R.id.bkp_iv_item_select_setting_videos);
        m_selectVideosFolder.setOnClickListener(listener);

        m_selectAudioFolder = findViewById(R.id.bkp_iv_item_select_setting_audio);
        m_selectAudioFolder.setOnClickListener(listener);

        // Must run after the listeners are set; it also finds the text views that onActivityResult
        // writes to.
        setUserPreferredData();      // displays the stored On/Off setting under each category
    }

    @Override
    protected void onResume() {
        super.onResume();
        // [START Log Screen_View]
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupSelectItems");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        // [END Log Screen_View]
    }

    /**
     * Each stored string is read with the current field as its default, so a missing key keeps the
     * field's value.
     */
    private void setUserPreferredData() {
        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_settingPhotosFolder = preferences.getString("settingPhotosFolder", m_settingPhotosFolder);
        m_settingVideosFolder = preferences.getString("settingVideosFolder", m_settingVideosFolder);
        m_settingAudioFolder  = preferences.getString("settingAudioFolder",  m_settingAudioFolder);

        m_photosValue = findViewById(R.id.bkp_tv_item_select_setting_photos_from_value);
        m_videosValue = findViewById(R.id.bkp_tv_item_select_setting_videos_from_value);
        m_audioValue = findViewById(R.id.bkp_tv_item_select_setting_audio_from_value);

        m_photosValue.setText(setValueAccordingToUserSetting(m_settingPhotosFolder));
        m_videosValue.setText(setValueAccordingToUserSetting(m_settingVideosFolder));
        m_audioValue.setText( setValueAccordingToUserSetting(m_settingAudioFolder));

        m_photosValueNew = findViewById(R.id.bkp_tv_item_select_setting_photos_new_value);
        m_videosValueNew = findViewById(R.id.bkp_tv_item_select_setting_videos_new_value);
        m_audioValueNew  = findViewById(R.id.bkp_tv_item_select_setting_audio_new_value);

        // Each category shows its value in both the "from" and "new" views.
        m_photosValueNew.setText(setValueAccordingToUserSetting(m_settingPhotosFolder));
        m_videosValueNew.setText(setValueAccordingToUserSetting(m_settingVideosFolder));
        m_audioValueNew.setText( setValueAccordingToUserSetting(m_settingAudioFolder));

        // Saving right after loading writes the defaults into preferences the first time, so all
        // three keys exist afterward.
        saveAllUserProvidedSettingsIfChanged();    // saves all user provided settings to preferences if any change occurs
    }

    /**
     * Case-insensitive mapping: "NN" gives Off; "AN", "AS", "AA", "SN" or "SS" gives On; any other
     * string, such as "NA" or "SA", gives null.
     */
    private String setValueAccordingToUserSetting(String userSelectedSettings) {
        String displayValue = null;

        if (userSelectedSettings.equalsIgnoreCase("NN")) {
            displayValue = "Off";
        } else if (userSelectedSettings.equalsIgnoreCase("AN") || userSelectedSettings.equalsIgnoreCase("AS") || userSelectedSettings.equalsIgnoreCase("AA") ||
                userSelectedSettings.equalsIgnoreCase("SN") || userSelectedSettings.equalsIgnoreCase("SS")) {
            displayValue = "On";
        }
        return displayValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results skip the update below, but the save after this block still runs.
        if(resultCode == RESULT_OK) {
            SharedPreferences sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            String user_select = sharedPreferences.getString("userSelectionCombination", null);
            m_userSelectionCombination = user_select;
            // Null when the key is missing or the combination is not one that
            // setValueAccordingToUserSetting recognises; in that case no category changes.
            String userSelectedData = (m_userSelectionCombination != null) ? setValueAccordingToUserSetting(m_userSelectionCombination) : null;

            // Example: a child stores "AS" and returns for VIDEOS, so both video views show On and
            // m_settingVideosFolder becomes "AS". An unmatched request code changes nothing.
            switch (requestCode) {
                case PHOTOS:
                    if (userSelectedData != null) {
                        m_photosValue.setText(userSelectedData);
                        m_photosValueNew.setText(userSelectedData);
                        m_settingPhotosFolder = m_userSelectionCombination;
                    }
                    break;
                case VIDEOS:
                    if (userSelectedData != null) {
                        m_videosValue.setText(userSelectedData);
                        m_videosValueNew.setText(userSelectedData);
                        m_settingVideosFolder = m_userSelectionCombination;
                    }
                    break;
                case AUDIO:
                    if (userSelectedData != null) {
                        m_audioValue.setText(userSelectedData);
                        m_audioValueNew.setText(userSelectedData);
                        m_settingAudioFolder = m_userSelectionCombination;
                    }
                    break;
            }
        }
        // Runs for every result, OK or not, and writes all three current category strings.
        saveAllUserProvidedSettingsIfChanged();    // saves all user provided settings to preferences if any change occurs
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bkp_rl_item_select_setting_photos:
                case R.id.bkp_iv_item_select_setting_photos:
                    // Only one of the three extras is set per launch, which tells BackupFileSelect
                    // which category to load.
                    Intent intent1 = new Intent(SettingsBackupSelectItems.this, BackupFileSelect.class);
                    intent1.putExtra("LOAD_IMAGE_FOLDERS", true);
                    startActivityForResult(intent1, PHOTOS);
                    break;
                case R.id.bkp_rl_item_select_setting_videos:
                case R.id.bkp_iv_item_select_setting_videos:
                    Intent intent2 = new Intent(SettingsBackupSelectItems.this, BackupFileSelect.class);
                    intent2.putExtra("LOAD_VIDEO_FOLDERS", true);
                    startActivityForResult(intent2, VIDEOS);
                    break;
                case R.id.bkp_rl_item_select_setting_audio:
                case R.id.bkp_iv_item_select_setting_audio:
                    Intent intent3 = new Intent(SettingsBackupSelectItems.this, BackupFileSelect.class);
                    intent3.putExtra("LOAD_AUDIO_FOLDERS", true);
                    startActivityForResult(intent3, AUDIO);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Saves before finishing, so the category strings are stored even if no child result
        // arrived.
        saveAllUserProvidedSettingsIfChanged();        // saves all user provided settings to preferences if any change occurs
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Writes all three category strings in one apply.
     */
    private void saveAllUserProvidedSettingsIfChanged() {
        SharedPreferences preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("settingPhotosFolder", m_settingPhotosFolder);
        editor.putString("settingVideosFolder", m_settingVideosFolder);
        editor.putString("settingAudioFolder", m_settingAudioFolder);
        editor.apply();
    }

    /** action listener for home button */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow saves and finishes with RESULT_OK, like back; other items fall
                // through to the superclass result.
                saveAllUserProvidedSettingsIfChanged();    // saves all user provided settings to preferences if any change occurs
                setResult(RESULT_OK, null);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
