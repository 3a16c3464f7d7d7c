/*
 * Lets the user choose which photo, video or audio folders are backed up, for one media type per
 * launch picked by an intent extra. onCreate reads the saved switch states from the "Setting"
 * preferences and binds the shared folder index list from CCommonData to a list adapter. A main
 * switch, an optional future-folders switch, the per-row switches and the ALL ON/ALL OFF menu each
 * change the entries' doBackup flags and write folder rows through CCommonData.m_database. They
 * also maintain a two-letter selection code, which doBeforeGoingBack recomputes and stores before
 * the screen finishes with RESULT_OK.
 */
package com.fenvafen.filemanager;

import OLQ.BackupFolderDetails;
import OLQ.BackupIndexType;
import OLQ.CCommonData;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * The activity state is per launch: only the media type chosen in onCreate is edited, but the
 * stored values of all three types are kept so they can be written back together.
 */
public class BackupFileSelect extends AppCompatActivity {
    /**
     * The three type codes are compared against m_itemType and also passed on as the folder type
     * for database rows and backup-filter updates.
     */
    private final int PHOTOS = 1;
    private final int VIDEOS = 2;
    private final int AUDIO = 3;
    /**
     * Stays -1 when the intent carries none of the three load extras, so no switch case in this
     * class matches.
     */
    private int m_itemType = -1;
    /**
     * This is the list object held in CCommonData's backup data, not a separate list, so doBackup
     * changes made here are seen by other code that uses it; the adapter reads rows straight from
     * it.
     */
    ArrayList<BackupIndexType> m_indexToDisplay = null;
    /**
     * Recreated by reloadListData; it must exist before any notifyDataSetChanged call in onCreate
     * or in the switch handlers.
     */
    private SelectFilesAdapter m_adapter = null;
    private ListView m_lv;
    // Two-letter selection code: the first letter tells whether all ("A") or only some ("S") folders are backed up,
    // the second whether all ("A"), some ("S") or none ("N") are backed up and deleted; "NN" means no backup
    private String m_userSelectionCombination = "";
    /**
     * Stored selection codes per media type, using the code described above: photos start as "SN",
     * videos and audio as "NN" until preferences say otherwise.
     */
    private String m_settingPhotosFolder = "SN";
    private String m_settingVideosFolder = "NN";
    private String m_settingAudioFolder = "NN";
    /**
     * Main backup switch state per type; photos default to on, the other types to off.
     */
    private boolean m_switchForPhotos = true;
    private boolean m_switchForVideos = false;
    private boolean m_switchForAudio = false;
    /**
     * Future-folders switch state per type; when on, every folder of that type is forced to backup
     * and the row switches are hidden.
     */
    private boolean m_switchForFuturePhotos = false;
    private boolean m_switchForFutureVideos = false;
    private boolean m_switchForFutureAudio = false;
    private Switch m_switchForBkp;
    private Switch m_switchForFutureFolders;
    /**
     * Set in onCreate only when the stored main switch for the current type is on; it decides
     * whether the folder list starts visible.
     */
    private boolean m_loadListView = false;
    /**
     * 1 makes onCreateOptionsMenu add the ALL ON and ALL OFF items, 0 leaves the menu empty; each
     * change is followed by invalidateOptionsMenu so the menu is rebuilt.
     */
    private int m_flagMenu = -1;

    /**
     * Builds the screen for one media type, restores its switches and list, and reloads every
     * stored setting at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_select);

        // The home button enabled here is handled in onOptionsItemSelected, which routes it to
        // doBeforeGoingBack.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Row clicks are given a handler, but selection changes come only through each row's own
        // switch.
        m_lv = (ListView) findViewById(android.R.id.list);
        m_lv.setOnItemClickListener(new returnClickedItem());

        // Tablets and phones request different fixed orientations.
        if (CCommonData.isTablet(this)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both switches share one listener that tells them apart by view id; it ignores changes
        // that are not user presses, so the setChecked calls below do not trigger it.
        m_switchForBkp = findViewById(R.id.bkp_switch_item_select_setting);
        m_switchForBkp.setOnCheckedChangeListener(switchListener);
        m_switchForFutureFolders = findViewById(R.id.bkp_switch_item_select_setting2);
        m_switchForFutureFolders.setOnCheckedChangeListener(switchListener);

        // The first load extra that is true picks the media type, its title, its two text labels
        // and which shared index list is shown.
        Intent intent = BackupFileSelect.this.getIntent();
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        if (intent.getBooleanExtra("LOAD_IMAGE_FOLDERS", false)) {
            m_itemType = PHOTOS;
            setTitle("Backup Photos - Select Folders");
            m_switchForPhotos = settings.getBoolean("switchForPhotos", m_switchForPhotos);
            m_switchForFuturePhotos = settings.getBoolean("switchForFuturePhotos", m_switchForFuturePhotos);
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting_text2)).setText("Backup Photos");
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setText("Backup Photos from all folders");
            // Only the stored switches of the chosen type are read here; setUserPreferredData
            // reads all of them at the end.
            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alIndexImage;
        } else if (intent.getBooleanExtra("LOAD_VIDEO_FOLDERS", false)) {
            m_itemType = VIDEOS;
            setTitle("Backup Videos - Select Folders");
            m_switchForVideos = settings.getBoolean("switchForVideos", m_switchForVideos);
            m_switchForFutureVideos = settings.getBoolean("switchForFutureVideos", m_switchForFutureVideos);
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting_text2)).setText("Backup Videos");
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setText("Backup Videos from all folders");
            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alIndexVideo;
        } else if (intent.getBooleanExtra("LOAD_AUDIO_FOLDERS", false)) {
            m_itemType = AUDIO;
            setTitle("Backup Audio - Select Folders");
            m_switchForAudio = settings.getBoolean("switchForAudio", m_switchForAudio);
            m_switchForFutureAudio = settings.getBoolean(" switchForFutureAudio", m_switchForFutureAudio);
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting_text2)).setText("Backup Audio");
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setText("Backup Audio from all folders");
            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alIndexAudio;
        } else {
            // With no matching extra the list stays null and m_itemType stays -1.
            Log.e("OLQ_BACKUP", "BackupFileSelect Undefined State");
            m_indexToDisplay = null;
        }
        // Applies the restored states to the two switches; the list is only marked for display
        // when the main switch is on.
        switch (m_itemType) {
            case PHOTOS:
                m_switchForBkp.setChecked(m_switchForPhotos);
                m_switchForFutureFolders.setChecked(m_switchForFuturePhotos);
                if (m_switchForPhotos)
                    m_loadListView = true;
                break;
            case VIDEOS:
                m_switchForBkp.setChecked(m_switchForVideos);
                m_switchForFutureFolders.setChecked(m_switchForFutureVideos);
                if (m_switchForVideos)
                    m_loadListView = true;
                break;
            case AUDIO:
                m_switchForBkp.setChecked(m_switchForAudio);
                m_switchForFutureFolders.setChecked(m_switchForFutureAudio);
                if (m_switchForAudio)
                    m_loadListView = true;
                break;
        }
        // Creates the adapter now, before the branches below call notifyDataSetChanged on it.
        reloadListData();

        // A list that is shown also gets the ALL ON/ALL OFF menu; a hidden list gets an empty
        // menu.
        if (m_loadListView) {
            m_lv.setVisibility(View.VISIBLE);
            m_flagMenu = 1;
            invalidateOptionsMenu();
        } else {
            m_lv.setVisibility(View.GONE);
            m_flagMenu = 0;
            invalidateOptionsMenu();
        }
        // The future-folders switch and its label are only offered while the main switch is on.
        if (m_switchForBkp.isChecked()) {
            m_switchForFutureFolders.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.VISIBLE);
            // With the future-folders switch on, every folder is marked for backup again and the
            // menu is hidden, because per-folder choices do not apply; otherwise the menu returns.
            if (m_switchForFutureFolders.isChecked()) {
                backupFoldersIncludingFutureFolders();
                m_adapter.notifyDataSetChanged();
                m_flagMenu = 0;
                invalidateOptionsMenu();
            } else {
                m_adapter.notifyDataSetChanged();
                m_flagMenu = 1;
                invalidateOptionsMenu();
            }
        } else {
            m_switchForFutureFolders.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.GONE);
        }

        // Must run after the UI setup: saveAllUserProvidedSettingsIfChanged writes all three types
        // at once, so the other types' fields must hold their stored values rather than the
        // defaults.
        setUserPreferredData();

    }

    /**
     * Logs a screen-view analytics event with this screen's class name each time the activity
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BackupFileSelect");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Runs the same closing step as the back button, so the selection code is stored even when the
     * activity is destroyed another way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doBeforeGoingBack();
    }

    /**
     * Loads all three folder codes and all six switch states from the "Setting" preferences,
     * keeping the current field value wherever a key is absent.
     */
    private void setUserPreferredData() {
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        m_settingPhotosFolder = settings.getString("settingPhotosFolder", m_settingPhotosFolder);
        m_settingVideosFolder = settings.getString("settingVideosFolder", m_settingVideosFolder);
        m_settingAudioFolder = settings.getString("settingAudioFolder", m_settingAudioFolder);

        m_switchForPhotos = settings.getBoolean("switchForPhotos", m_switchForPhotos);
        m_switchForVideos = settings.getBoolean("switchForVideos", m_switchForVideos);
        m_switchForAudio = settings.getBoolean("switchForAudio", m_switchForAudio);

        m_switchForFuturePhotos = settings.getBoolean("switchForFuturePhotos", m_switchForFuturePhotos);
        m_switchForFutureVideos = settings.getBoolean("switchForFutureVideos", m_switchForFutureVideos);
        m_switchForFutureAudio = settings.getBoolean(" switchForFutureAudio", m_switchForFutureAudio);
    }

    /**
     * Writes every folder code and switch state for all three media types in one editor; apply
     * saves asynchronously, so a read right after may still see the old values.
     */
    private void saveAllUserProvidedSettingsIfChanged() {
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("settingPhotosFolder", m_settingPhotosFolder);
        editor.putString("settingVideosFolder", m_settingVideosFolder);
        editor.putString("settingAudioFolder", m_settingAudioFolder);
        editor.putBoolean("switchForPhotos", m_switchForPhotos);
        editor.putBoolean("switchForVideos", m_switchForVideos);
        editor.putBoolean("switchForAudio", m_switchForAudio);
        editor.putBoolean("switchForFuturePhotos", m_switchForFuturePhotos);
        editor.putBoolean("switchForFutureVideos", m_switchForFutureVideos);
        editor.putBoolean(" switchForFutureAudio", m_switchForFutureAudio);
        editor.apply();
    }

    /**
     * Shared handler for the main and future-folders switches; after any user change it flags the
     * backup settings as modified and saves all preferences.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is false for programmatic setChecked calls, which keeps the restore in
            // onCreate from rewriting settings or the database.
            if (buttonView.isPressed()) {
                switch (buttonView.getId()) {
                    case R.id.bkp_switch_item_select_setting:
                        // Turning the main switch on computes a fresh selection code from the
                        // current flags, or "NN" when the list is empty, because
                        // userSelectionLogic returns "AA" for an empty list; turning it off leaves
                        // the code as it was.
                        if (isChecked)
                            m_userSelectionCombination = m_indexToDisplay.isEmpty() ? "NN" : userSelectionLogic();
                        // On: the type's switch is set, its code takes the computed value, and the
                        // list, future-folders switch and menu appear. Off: the code becomes "NN"
                        // and all three are hidden.
                        switch (m_itemType) {
                            case PHOTOS:
                                if (isChecked) {
                                    m_switchForPhotos = true;
                                    m_settingPhotosFolder = m_userSelectionCombination;
                                    m_switchForFutureFolders.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.VISIBLE);
                                    m_lv.setVisibility(View.VISIBLE);
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForPhotos = false;
                                    m_settingPhotosFolder = "NN";
                                    m_switchForFutureFolders.setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.GONE);
                                    m_lv.setVisibility(View.GONE);
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                }
                                break;
                            case VIDEOS:
                                if (isChecked) {
                                    m_switchForVideos = true;
                                    m_settingVideosFolder = m_userSelectionCombination;
                                    m_switchForFutureFolders.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.VISIBLE);
                                    m_lv.setVisibility(View.VISIBLE);
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForVideos = false;
                                    m_settingVideosFolder = "NN";
                                    m_switchForFutureFolders.setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.GONE);
                                    m_lv.setVisibility(View.GONE);
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                }
                                break;
                            case AUDIO:
                                if (isChecked) {
                                    m_switchForAudio = true;
                                    m_settingAudioFolder = m_userSelectionCombination;
                                    m_switchForFutureFolders.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.VISIBLE);
                                    m_lv.setVisibility(View.VISIBLE);
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForAudio = false;
                                    m_settingAudioFolder = "NN";
                                    m_switchForFutureFolders.setVisibility(View.GONE);
                                    ((TextView) findViewById(R.id.bkp_tv_item_select_setting2_text)).setVisibility(View.GONE);
                                    m_lv.setVisibility(View.GONE);
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                }
                                break;
                        }
                        // Only the on transition passes the list, type and new code to the backup
                        // operation and then rebuilds the adapter so rows show the updated
                        // entries.
                        if (isChecked) {
                            CCommonData.m_backupOperation.updateBackupSettingsFiltersOnOffChange(m_indexToDisplay, m_itemType, m_userSelectionCombination);
                            reloadListData();
                        }
                        break;

                    // Future-folders switch: on marks every folder for backup and hides the menu;
                    // off only clears the flag, leaving the folders marked and giving the menu and
                    // the row switches back.
                    case R.id.bkp_switch_item_select_setting2:
                        switch (m_itemType) {
                            case PHOTOS:
                                if (isChecked) {
                                    backupFoldersIncludingFutureFolders();
                                    m_switchForFuturePhotos = true;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForFuturePhotos = false;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                }
                                break;
                            case VIDEOS:
                                if (isChecked) {
                                    backupFoldersIncludingFutureFolders();
                                    m_switchForFutureVideos = true;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForFutureVideos = false;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                }
                                break;
                            case AUDIO:
                                if (isChecked) {
                                    backupFoldersIncludingFutureFolders();
                                    m_switchForFutureAudio = true;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 0;
                                    invalidateOptionsMenu();
                                } else {
                                    m_switchForFutureAudio = false;
                                    m_adapter.notifyDataSetChanged();
                                    m_flagMenu = 1;
                                    invalidateOptionsMenu();
                                }
                                break;
                        }
                        break;

                }
                // Reached for both switches whenever the change came from a press, whatever the
                // branch above.
                CCommonData.m_isBackupSettingModified = true;
                saveAllUserProvidedSettingsIfChanged();
            }
        }
    };

    /**
     * A new adapter is made and attached each time, so the list is redrawn from the current
     * m_indexToDisplay contents.
     */
    private void reloadListData() {
        m_adapter = new SelectFilesAdapter(BackupFileSelect.this, R.layout.file_select_row);
        m_lv.setAdapter(m_adapter);
    }

    /**
     * Builds the two-letter selection code from the entries' flags. Example: three entries whose
     * states are 1, 1 and 2 give trueCount 3 and errorCount 1, so "A" + "S" = "AS"; one backed-up
     * entry out of three with none deleted gives "SN". An empty list gives "AA", since both counts
     * equal the size 0.
     */
    private String userSelectionLogic() {
        int trueCount = 0;
        int errorCount = 0;
        for (BackupIndexType index : m_indexToDisplay) {
            // doBackupAndDelete alone yields state 2 even if doBackup is false, because it
            // overwrites rather than adds.
            int m_opn_state = 0; // 0 = no backup, 1 = backup, 2 = backup and delete
            if (index.doBackup == true) m_opn_state += 1;
            // State 2 counts toward both totals, so every backup-and-delete entry is also a
            // backed-up entry.
            if (index.doBackupAndDelete == true) m_opn_state = 2;

            if (m_opn_state == 1) trueCount++;
            if (m_opn_state == 2) {
                trueCount++;
                errorCount++;
            }
        }

        // Partial backup is the default first letter, replaced only when every entry is backed up.
        String m_return_value = "S";

        if (trueCount == m_indexToDisplay.size()) m_return_value = "A";
        // The second letter compares delete entries to the whole list: all gives "A", none gives
        // "N", anything between gives "S".
        if (errorCount == m_indexToDisplay.size())
            m_return_value = m_return_value + "A";
        else if (errorCount == 0)
            m_return_value = m_return_value + "N";
        else
            m_return_value = m_return_value + "S";
        return m_return_value;
    }

    /**
     * Returns the last path segment, e.g. "/storage/emulated/0/DCIM" gives "DCIM"; a null path or
     * one without "/" gives null.
     */
    private String getOnlyFolderNameUsingFullPath(String fullFolderPath) {
        String m_return_value = null;
        if (fullFolderPath != null && fullFolderPath.contains("/")) {
            // split drops trailing empty strings, so "a/b/" still ends in "b".
            String[] tempStrings = fullFolderPath.split("[/]");
            m_return_value = tempStrings[tempStrings.length - 1];
        }
        return m_return_value;
    }

    /**
     * Returns everything before the last segment and its separator, e.g. "/storage/DCIM" (length
     * 13, name length 4) gives end 13 - 5 = 8 and "/storage"; "/DCIM" gives "". Null or slash-free
     * paths give null.
     */
    private String getOnlyFolderPathUsingFullPath(String fullFolderPath) {
        String m_return_value = null;
        if (fullFolderPath != null && fullFolderPath.contains("/")) {
            String[] tempStrings = fullFolderPath.split("[/]");
            String m_name = tempStrings[tempStrings.length - 1];
            int end_point = fullFolderPath.length() - (m_name.length() + 1);
            m_return_value = fullFolderPath.substring(0, end_point);
        }
        return m_return_value;
    }

    /**
     * Back skips the default handling; doBeforeGoingBack stores the selection code and calls
     * finish itself.
     */
    @Override
    public void onBackPressed() {
        doBeforeGoingBack();
    }

    /**
     * Sets the app entry's flags from the state (0 none, 1 backup, 2 backup and delete; other
     * values leave them unchanged) and then inserts, updates or deletes a database row for each
     * folder the app owns.
     */
    private void saveUserSelectedAppFolderPaths(BackupIndexType m_index, boolean to_be_removed, int m_opn_state, int m_selection_pass) {
        switch (m_opn_state) {
            case 0:
                m_index.doBackup = false;
                m_index.doBackupAndDelete = false;
                break;
            case 1:
                m_index.doBackup = true;
                m_index.doBackupAndDelete = false;
                break;
            case 2:
                m_index.doBackup = true;
                m_index.doBackupAndDelete = true;
                break;
        }
        // Uses the app's own folder list only when the entry has no child index entries; otherwise
        // each child entry's folderPath is used. If both are missing, nothing is written.
        if (null == m_index.appFolderIndex || 0 == m_index.appFolderIndex.size()) {
            if (m_index.appInfo != null) {
                // to_be_removed deletes each folder's row by path and type instead of writing the
                // state and selection pass.
                for (String m_folder : m_index.appInfo.folders) {
                    BackupFolderDetails m_ufdet = new BackupFolderDetails();
                    if (to_be_removed == false) {
                        m_ufdet.m_folderPath = m_folder;
                        m_ufdet.m_folderType = m_itemType;
                        m_ufdet.m_opn_state = m_opn_state;
                        m_ufdet.m_selection_pass = m_selection_pass;
                        CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(m_ufdet);
                    } else {
                        CCommonData.m_database.deleteFolderPath(m_folder, m_itemType);
                    }
                }
            }
        } else {
            // Same insert-or-delete choice as above, driven by the child entries' paths.
            for (BackupIndexType m_indx : m_index.appFolderIndex) {
                BackupFolderDetails m_ufdet = new BackupFolderDetails();
                if (to_be_removed == false) {
                    m_ufdet.m_folderPath = m_indx.folderPath;
                    m_ufdet.m_folderType = m_itemType;
                    m_ufdet.m_opn_state = m_opn_state;
                    m_ufdet.m_selection_pass = m_selection_pass;
                    CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(m_ufdet);
                } else {
                    CCommonData.m_database.deleteFolderPath(m_indx.folderPath, m_itemType);
                }
            }
        }
    }

    /**
     * Single-folder version of the app method: sets the entry's flags from the state, then upserts
     * or deletes one database row for its folderPath under the current media type.
     */
    private void saveUserSelectedFolderPath(BackupIndexType m_index, boolean to_be_removed, int m_opn_state, int m_selection_pass) {
        BackupFolderDetails m_ufdet = new BackupFolderDetails();
        switch (m_opn_state) {
            case 0:
                m_index.doBackup = false;
                m_index.doBackupAndDelete = false;
                break;
            case 1:
                m_index.doBackup = true;
                m_index.doBackupAndDelete = false;
                break;
            case 2:
                m_index.doBackup = true;
                m_index.doBackupAndDelete = true;
                break;
        }
        // The details object is only filled and stored on the insert path; removal needs just the
        // path and type.
        if (to_be_removed == false) {
            m_ufdet.m_folderPath = m_index.folderPath;
            m_ufdet.m_folderType = m_itemType;
            m_ufdet.m_opn_state = m_opn_state;
            m_ufdet.m_selection_pass = m_selection_pass;
            CCommonData.m_database.insertUpdateUserSelectedFoldersDetails(m_ufdet);
        } else {
            CCommonData.m_database.deleteFolderPath(m_index.folderPath, m_itemType);
        }
    }

    /**
     * Closing step shared by back, home and onDestroy: stores the final selection code, sets
     * RESULT_OK and finishes.
     */
    private void doBeforeGoingBack() {
        int totalFoldersAvailable = 0;
        // Counts only APP and FOLDER entries; other entry types do not make the list count as
        // non-empty.
        for (BackupIndexType index : m_indexToDisplay) {
            if (index.type == (BackupIndexType.IndexType.APP)) {
                // Case : Application folders
                totalFoldersAvailable++;
            } else if (index.type == (BackupIndexType.IndexType.FOLDER)) {
                // Case : Normal folders
                totalFoldersAvailable++;
            }
        }

        // A code is computed only when the type's main switch is on and at least one folder
        // exists, which avoids the "AA" that an empty list would produce; otherwise "NN" is
        // stored.
        switch (m_itemType) {
            case PHOTOS:
                if (totalFoldersAvailable != 0 && m_switchForPhotos == true) {
                    m_userSelectionCombination = userSelectionLogic();
                } else {
                    m_userSelectionCombination = "NN";
                }
                break;
            case VIDEOS:
                if (totalFoldersAvailable != 0 && m_switchForVideos == true) {
                    m_userSelectionCombination = userSelectionLogic();
                } else {
                    m_userSelectionCombination = "NN";
                }
                break;
            case AUDIO:
                if (totalFoldersAvailable != 0 && m_switchForAudio == true) {
                    m_userSelectionCombination = userSelectionLogic();
                } else {
                    m_userSelectionCombination = "NN";
                }
                break;
        }
        // Only the combined code is written here; the per-type fields are saved by
        // saveAllUserProvidedSettingsIfChanged when switches or menu items change.
        SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("userSelectionCombination", m_userSelectionCombination);
        editor.apply();
        // The caller receives RESULT_OK on every exit path through here, whatever the selection.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Marks every APP and FOLDER entry for backup (state 1, pass 100) in memory and in the
     * database, redraws the rows and saves the settings.
     */
    private void backupFoldersIncludingFutureFolders() {
        for (BackupIndexType index : m_indexToDisplay) {
            if (index.type == BackupIndexType.IndexType.APP) {
                // Case : Application folders
                saveUserSelectedAppFolderPaths(index, false, 1, 100);
            }
            if (index.type == BackupIndexType.IndexType.FOLDER) {
                // Case : Normal folders
                saveUserSelectedFolderPath(index, false, 1, 100);
            }
        }
        // Needs m_adapter to exist, which is why onCreate calls reloadListData before this can
        // run.
        m_adapter.notifyDataSetChanged();

        CCommonData.m_isBackupSettingModified = true;
        saveAllUserProvidedSettingsIfChanged();
    }

    /**
     * Returns true only when m_flagMenu is 1; returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // The items are added without ids, so onOptionsItemSelected recognises them by their title
        // text.
        if (m_flagMenu == 1) {
            menu.add(getResources().getString(R.string.ALL_ON)).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.add(getResources().getString(R.string.ALL_OFF)).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            result = true;
        }
        return result;
    }

    /**
     * Home closes the screen; any other item is compared by title to ALL ON and ALL OFF and
     * applied to every APP and FOLDER entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBeforeGoingBack();
        } else {
            int opn_selection_pass = 100;
            int m_opn_state = 0; // 0 = no backup, 1 = backup, 2 = backup and delete
            boolean to_be_removed = false;

            // ALL OFF deletes every row and clears the flags with code "NN"; ALL ON writes state 1
            // for every folder with code "AN".
            if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.ALL_OFF))) {
                to_be_removed = true;
                m_opn_state = 0;
                m_userSelectionCombination = "NN";
            } else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.ALL_ON))) {
                to_be_removed = false;
                m_opn_state = 1;
                m_userSelectionCombination = "AN";
            }
            // Entries of other types are skipped, so their flags and rows stay as they were.
            for (BackupIndexType index : m_indexToDisplay) {
                if (index.type == BackupIndexType.IndexType.APP) {
                    // Case : Application folders
                    saveUserSelectedAppFolderPaths(index, to_be_removed, m_opn_state, opn_selection_pass);
                }
                if (index.type == BackupIndexType.IndexType.FOLDER) {
                    // Case : Normal folders
                    saveUserSelectedFolderPath(index, to_be_removed, m_opn_state, opn_selection_pass);
                }
            }
            // Redraws rows so each row switch reflects the new doBackup flags.
            m_adapter.notifyDataSetChanged();

            CCommonData.m_isBackupSettingModified = true;
            // The new code is copied into the current type's field before all settings are saved.
            switch (m_itemType) {
                case PHOTOS:
                    m_settingPhotosFolder = m_userSelectionCombination;
                    break;
                case VIDEOS:
                    m_settingVideosFolder = m_userSelectionCombination;
                    break;
                case AUDIO:
                    m_settingAudioFolder = m_userSelectionCombination;
                    break;
            }
            saveAllUserProvidedSettingsIfChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row clicks do nothing; selection changes come through each row's switch.
     */
    class returnClickedItem implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Holds no items of its own: getCount and getView read the shared index list directly, so
     * notifyDataSetChanged redraws from whatever that list holds.
     */
    private class SelectFilesAdapter extends ArrayAdapter<int[]> {
        public static final int ROW_TYPE_0_APP_SPECIFIC = 0;
        public static final int ROW_TYPE_1_OUTSIDE_APP = 1;

        /**
         * The layout id is passed to the base class, while getView inflates the row layout itself.
         */
        private SelectFilesAdapter(Context context, int layoutToBeInflated) {
            super(context, layoutToBeInflated);
        }

        /**
         * Row count follows the index list, not the base adapter's empty storage.
         */
        public int getCount() {
            return m_indexToDisplay.size();
        }

        /**
         * Fills one row with name, counts, sizes, icon and a backup switch, then attaches a
         * listener that writes that row's choice to the database.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Inflates a row only when no recycled view is offered; otherwise the recycled row is
            // cleared and refilled below.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (vi != null)
                    v = vi.inflate(R.layout.file_select_row, null);
            }
            ImageView bkpIv = v.findViewById(R.id.bkp_iv_folder);
            TextView tv_folder_Name = v.findViewById(R.id.tvContentFolder);
            TextView tv_content1 = v.findViewById(R.id.tvContent1);
            TextView tv_content2 = v.findViewById(R.id.tvContent2);
            TextView tv_content_path = v.findViewById(R.id.tvContentPath);
            Switch tv_content3 = v.findViewById(R.id.bkp_file_switch);
            // The recycled row's old listener is detached before setChecked, so filling the row
            // does not fire it; the new listener is attached only after the state is set.
            tv_content3.setOnCheckedChangeListener(null);
            tv_folder_Name.setText("");
            tv_content1.setText("");
            tv_content2.setText("");
            tv_content_path.setText("");
            // The position is stored on the switch so the listener finds the right entry even
            // after the view is reused.
            tv_content3.setTag(Integer.valueOf(position));
            // The row kind comes from the entry type: APP rows show the app icon and full folder
            // path, other rows show the folder name with its parent path below.
            int type = GetTypeForPosition(position);
            switch (type) {
                case ROW_TYPE_0_APP_SPECIFIC:
                    String m_str3 = null;
                    String m_str4 = null;
                    String m_folder_name = null;
                    BackupIndexType m_index = m_indexToDisplay.get(position);

                    // Pending and already backed-up counts add up to the total, e.g. 5 pending and
                    // 20 done show "Backup to be done 5 (...)" and "Total 25 (...)"; with nothing
                    // pending the first line is blank.
                    int fileCount = m_index.fileCount;
                    int totalFileCount = fileCount + m_index.backedUpFileCount;

                    long bkpSize = m_index.folderSize;
                    long totalFolderSize = bkpSize + m_index.backedUpFolderSize;

                    if (fileCount > 0) {
                        m_str3 = "Backup to be done " + fileCount + " (" + CCommonData.formattedSizeString(bkpSize) + ")";
                        m_str4 = "Total " + totalFileCount + " (" + CCommonData.formattedSizeString(totalFolderSize) + ")";
                    } else {
                        m_str3 = "";
                        m_str4 = "Total " + totalFileCount + " (" + CCommonData.formattedSizeString(totalFolderSize) + ")";
                    }
                    m_folder_name = m_index.folderPath;

                    // With the future-folders switch on, row switches are hidden but keep their
                    // space, since every folder is already marked.
                    if (m_switchForFutureFolders.isChecked() == true) {
                        tv_content3.setVisibility(View.INVISIBLE);
                    } else {
                        tv_content3.setVisibility(View.VISIBLE);
                    }
                    tv_folder_Name.setText(m_folder_name);

                    Drawable icon = null;

                    // Falls back to the generic folder drawable when the app info or its icon is
                    // missing.
                    if (m_index.appInfo != null)
                        icon = m_index.appInfo.icon;
                    if (icon != null)
                        bkpIv.setImageDrawable(icon);
                    else
                        bkpIv.setImageDrawable(getResources().getDrawable(R.drawable.folder));

                    tv_content1.setText(m_str3);
                    tv_content2.setText(m_str4);
                    tv_content_path.setVisibility(TextView.GONE);
                    tv_content3.setChecked(m_index.doBackup);

                    break;
                // Non-APP rows split the full path into a name and a parent path; the shared
                // m_str3 and m_str4 locals are assigned on both branches before use.
                case ROW_TYPE_1_OUTSIDE_APP:
                    String m_str5 = "";
                    String m_folder_name2 = "";
                    BackupIndexType m_index2 = m_indexToDisplay.get(position);

                    int fileCount2 = m_index2.fileCount;
                    int totalFileCount2 = fileCount2 + m_index2.backedUpFileCount;

                    long bkpSize2 = m_index2.folderSize;
                    long totalFolderSize2 = bkpSize2 + m_index2.backedUpFolderSize;

                    if (fileCount2 > 0) {
                        m_str3 = "Backup to be done " + fileCount2 + " (" + CCommonData.formattedSizeString(bkpSize2) + ")";
                        m_str4 = "Total " + totalFileCount2 + " (" + CCommonData.formattedSizeString(totalFolderSize2) + ")";
                    } else {
                        m_str3 = "";
                        m_str4 = "Total " + totalFileCount2 + " (" + CCommonData.formattedSizeString(totalFolderSize2) + ")";
                    }
                    // A path without "/" gives null for both the name and the path line.
                    m_folder_name2 = getOnlyFolderNameUsingFullPath(m_index2.folderPath);
                    m_str5 = getOnlyFolderPathUsingFullPath(m_index2.folderPath);

                    if (m_switchForFutureFolders.isChecked() == true) {
                        tv_content3.setVisibility(View.INVISIBLE);
                    } else {
                        tv_content3.setVisibility(View.VISIBLE);
                    }
                    tv_folder_Name.setText(m_folder_name2);
                    tv_content_path.setVisibility(TextView.VISIBLE);
                    tv_content_path.setText(m_str5);
                    tv_content1.setText(m_str3);
                    tv_content2.setText(m_str4);
                    bkpIv.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                    tv_content3.setChecked(m_index2.doBackup);
                    break;
            }
            // No isPressed check is made here, so any checked change after binding counts as a
            // user choice for that row.
            tv_content3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    BackupIndexType m_indexValue;
                    // Reads the position stored as the tag when the row was filled.
                    int m_pos = (Integer) buttonView.getTag();
                    m_indexValue = m_indexToDisplay.get(m_pos);
                    // Unchecking removes the folder row and clears the flags; checking writes
                    // state 1. FOLDER entries use the single-folder method, APP entries the
                    // per-app-folder method.
                    if (m_indexValue.type == BackupIndexType.IndexType.FOLDER) {
                        if (isChecked == false) {
                            saveUserSelectedFolderPath(m_indexValue, true, 0, 100);
                            // Unchecking one row turns an all-backed-up code into a partial one:
                            // "AN" becomes "SN" and "AA" becomes "SS"; other codes stay unchanged.
                            if (m_userSelectionCombination.equalsIgnoreCase("AN")) {
                                m_userSelectionCombination = "SN";
                            }
                            if (m_userSelectionCombination.equalsIgnoreCase("AA")) {
                                m_userSelectionCombination = "SS";
                            }
                            CCommonData.m_isBackupSettingModified = true;
                        } else {
                            saveUserSelectedFolderPath(m_indexValue, false, 1, 100);
                            // Checking one row turns "NN" into "SN" and "AA" into "AS"; other
                            // codes stay as they are until doBeforeGoingBack recomputes them.
                            if (m_userSelectionCombination.equalsIgnoreCase("NN")) {
                                m_userSelectionCombination = "SN";
                            } else if (m_userSelectionCombination.equalsIgnoreCase("AA")) {
                                m_userSelectionCombination = "AS";
                            }
                            CCommonData.m_isBackupSettingModified = true;
                        }
                    } else if (m_indexValue.type == BackupIndexType.IndexType.APP) {
                        if (isChecked == false) {
                            saveUserSelectedAppFolderPaths(m_indexValue, true, 0, 100);
                            if (m_userSelectionCombination.equalsIgnoreCase("AN")) {
                                m_userSelectionCombination = "SN";
                            } else if (m_userSelectionCombination.equalsIgnoreCase("AA")) {
                                m_userSelectionCombination = "SS";
                            }
                            CCommonData.m_isBackupSettingModified = true;
                        } else {
                            saveUserSelectedAppFolderPaths(m_indexValue, false, 1, 100);
                            if (m_userSelectionCombination.equalsIgnoreCase("NN")) {
                                m_userSelectionCombination = "SN";
                            } else if (m_userSelectionCombination.equalsIgnoreCase("AA")) {
                                m_userSelectionCombination = "AS";
                            }
                            CCommonData.m_isBackupSettingModified = true;
                        }
                    }
                }
            });

            return v;
        }

        /**
         * One view type keeps every recycled row interchangeable; getView picks the layout details
         * from GetTypeForPosition instead.
         */
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Maps APP entries to the app row kind and every other entry type to the outside-app kind.
         */
        public int GetTypeForPosition(int position) {
            BackupIndexType m_index = m_indexToDisplay.get(position);
            if (m_index.type == BackupIndexType.IndexType.APP) {
                return (ROW_TYPE_0_APP_SPECIFIC);
            }
            return (ROW_TYPE_1_OUTSIDE_APP);
        }

        /**
         * Always the app kind, which matches the single view type reported above.
         */
        @Override
        public int getItemViewType(int position) {
            return (ROW_TYPE_0_APP_SPECIFIC);
        }
    }
}
