/*
 * Developer-only backup settings screen. It loads two backup level limits and an
 * experimental-features flag from the private "Setting" preferences. It also offers rows to reset
 * or open the log file, export a copy of the database with its password fields removed, change the
 * server, or leave advanced mode. Row taps go to one shared click listener, which dispatches by
 * view id. Both confirmation dialogs sign out of backup and restart at the login screen, differing
 * in whether isDeveloperMode ends true or false. The typed limits are written back only when the
 * user leaves through back or the home arrow.
 */
package com.fenvafen.filemanager;

import android.content.Context;
import OLQ.CCommonData;
import OLQ.Signout;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingsBackupDevOnly extends AppCompatActivity {

    /**
     * Rows that all share the one click listener below, which tells them apart by view id.
     */
    private RelativeLayout  m_rl_reset_log_file, m_rl_view_log_file, m_rl_export_db, m_rl_sign_in_with_advanced_mode_off, m_rl_change_obs_server;
    private Switch          m_switch_enable_experimental_feature;
    /**
     * Persists the experimental-features switch to the "Setting" preferences and raises the shared
     * modified flag in CCommonData.
     */
    private final OnCheckedChangeListener switchListener = new OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Only user touches count, so calling setChecked from code, as onCreate does, fires
            // this listener without writing anything.
            if(buttonView.isPressed()) {
                if(buttonView.getId() == R.id.bkp_dev_only_setting_switch_for_enable_exp_features) {
                    SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;
                    editor = settings.edit();
                    editor.putBoolean("enableExpFeaturesBackup", isChecked);
                    // Switching off also forces the three display flags to false in the same
                    // editor, so the single apply commits them together with the switch value.
                    if(isChecked == false)
                    {
                        editor.putBoolean("isDisplayOverMobileData", false);
                        editor.putBoolean("isDisplayOverInternetDirect", false);
                        editor.putBoolean("isDisplayOverInternet", false);
                    }
                    editor.apply();
                }

                // Set for any pressed switch that reaches this listener, whatever its id.
                CCommonData.m_isBackupSettingModified = true;

            }
        }
    };

    /**
     * Hold the stop and warning levels as text, and doBeforeGoingBack parses them back into ints
     * on exit.
     */
    private EditText    m_et_lower      = null;
    private EditText    m_et_higher     = null;

    /**
     * Built on the first showMessage call and reused afterwards.
     */
    private Dialog messageDialog = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.settings_backup_dev_only);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(this.getResources().getString(R.string.STR_ADVANCED_SETTING_TITLE));
        // Tablets are locked to landscape and everything else to portrait.
        if(CCommonData.isTablet(this) == true)
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences settings = this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Falls back to the CCommonData constants when the keys have never been stored.
        int stopBackupLimit = settings.getInt ("STOP_BACKUP_LEVEL", CCommonData.STOP_BACKUP_LIMIT);
        int warningBackupLimit = settings.getInt ("WARNING_BACKUP_LEVEL", CCommonData.WARNING_BACKUP_LIMIT);

        m_et_lower = (EditText) findViewById(R.id.edit_lower);
        m_et_higher = (EditText) findViewById(R.id.edit_higher);
        m_et_lower.setText(String.valueOf(stopBackupLimit));
        m_et_higher.setText(String.valueOf(warningBackupLimit));

        m_switch_enable_experimental_feature = (Switch) (findViewById(R.id.bkp_dev_only_setting_switch_for_enable_exp_features));
        // The listener is attached before the stored value is applied, but the isPressed check
        // keeps setChecked on the next lines from saving it again.
        m_switch_enable_experimental_feature.setOnCheckedChangeListener(switchListener);

        boolean enableExpFeaturesBackup = settings.getBoolean("enableExpFeaturesBackup", false);
        m_switch_enable_experimental_feature.setChecked(enableExpFeaturesBackup);

        m_rl_reset_log_file = (RelativeLayout)(findViewById(R.id.rl_dev_only_reset_log_file));
        m_rl_reset_log_file.setOnClickListener(listener);

        m_rl_view_log_file = (RelativeLayout)(findViewById(R.id.rl_dev_only_view_log_file));
        m_rl_view_log_file.setOnClickListener(listener);

        m_rl_export_db = (RelativeLayout)(findViewById(R.id.rl_dev_only_export_database));
        m_rl_export_db.setOnClickListener(listener);

        m_rl_change_obs_server = (RelativeLayout)(findViewById(R.id.rl_dev_only_change_obs_server));
        m_rl_change_obs_server.setOnClickListener(listener);

        m_rl_sign_in_with_advanced_mode_off = (RelativeLayout)(findViewById(R.id.rl_sign_in_with_advanced_mode_off));
        m_rl_sign_in_with_advanced_mode_off.setOnClickListener(listener);

        TextView tv_obs_server_value = (TextView)findViewById(R.id.bkp_dev_only_setting_obs_server_value);
        // Shows the gateway currently held in the shared app settings object.
        tv_obs_server_value.setText(CCommonData.m_AppSetting.OLQSettingsConnGateway);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a screen-view event each time the screen comes to the foreground, not only on
        // creation.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupDevOnly");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);


    }

    /**
     * Shows one message in a reused dialog that has a single OK button; the title, negative button
     * and its paired view are hidden.
     */
    private void showMessage(String message)
    {
        // Only the first call builds the dialog and wires OK to dismiss it, and later calls reuse
        // that instance.
        if(messageDialog == null)
        {
            messageDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
            messageDialog.setCancelable(true);
            messageDialog.setCanceledOnTouchOutside(false);

            Button positiveButton = (Button) messageDialog.findViewById(R.id.dlg_btnPositive);
            Button negativeButton = (Button) messageDialog.findViewById(R.id.dlg_btnNegative);

            positiveButton.setText("OK");

            negativeButton.setVisibility(View.GONE);

            TextView hide_with_negative_btn = (TextView)messageDialog.findViewById(R.id.hide_with_negative_btn);
            hide_with_negative_btn.setVisibility(View.GONE);

            TextView dlg_title = (TextView) messageDialog.findViewById(R.id.dlg_title);
            dlg_title.setVisibility(View.GONE);

            TextView dlg_message = (TextView) messageDialog.findViewById(R.id.dlg_message);
            dlg_message.setText(message);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });

        }
        // While the dialog is already visible, a new message is not shown and is dropped.
        if (!messageDialog.isShowing()) {
            TextView dlg_message = (TextView) messageDialog.findViewById(R.id.dlg_message);
            dlg_message.setText(message);
            messageDialog.show();
        }
    }

    /**
     * Builds a new dialog on every call, unlike showMessage, to confirm leaving developer mode.
     */
    private void showConfirmationDialog()
    {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button negativeButton = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        positiveButton.setText("Disable");
        negativeButton.setText("Cancel");

        TextView dlg_title = (TextView) dlg.findViewById(R.id.dlg_title);
        dlg_title.setText("Developer Option disable Confirmation");

        TextView dlg_message = (TextView) dlg.findViewById(R.id.dlg_message);
        dlg_message.setText("Please confirm that you want to disable developer option");

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = settings.edit();
                // Turns developer mode off and stores a fixed server string under
                // bkp_preserved_ons before signing out.
                editor.putBoolean("isDeveloperMode", false);
                editor.putString("bkp_preserved_ons", "www.backup-server.example");
                editor.apply();

                // Signs out first, then opens the login screen flagged as a first login, and
                // finishes this screen so back does not return to it.
                Signout signout = new Signout(SettingsBackupDevOnly.this);

                signout.nowSignoutFromBackup();

                Intent OLQIntent = new Intent(SettingsBackupDevOnly.this, LoginScreenPart1.class);
                OLQIntent.putExtra("first_login", true);
                startActivity(OLQIntent);
                finish();
                dlg.dismiss();
            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Confirms a server change. Confirming keeps isDeveloperMode true and then runs the same
     * sign-out and login restart as leaving developer mode, so no server value is entered in this
     * dialog.
     */
    private void changeObsServerDialog()
    {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button negativeButton = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        positiveButton.setText("OK");
        negativeButton.setText("Cancel");

        TextView dlg_title = (TextView) dlg.findViewById(R.id.dlg_title);
        dlg_title.setText("Change OBS Server Confirmation");

        TextView dlg_message = (TextView) dlg.findViewById(R.id.dlg_message);
        dlg_message.setText("You will be logged out if you want to change the OBS Server. Do you want to continue?");

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = settings.edit();
                editor.putBoolean("isDeveloperMode", true);
                editor.apply();

                Signout signout = new Signout(SettingsBackupDevOnly.this);

                signout.nowSignoutFromBackup();

                Intent OLQIntent = new Intent(SettingsBackupDevOnly.this, LoginScreenPart1.class);
                OLQIntent.putExtra("first_login", true);
                startActivity(OLQIntent);
                finish();
                dlg.dismiss();
            }
        });

        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }


    /**
     * Dispatches every row tap by view id. An id without a case does nothing.
     */
    private final OnClickListener listener = new OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_dev_only_reset_log_file:
                    CCommonData.resetLogFile(false, SettingsBackupDevOnly.this);
                    showMessage("Log file has been reset successfully.");

                    break;
                case R.id.rl_dev_only_view_log_file:
                    // Opens the log file in the default editor only if it exists, and otherwise
                    // reports that none was found.
                    File logFile = CCommonData.getLogFileLocation();
                    if(logFile.exists())
                    {
                        CCommonData.openTextFileUsingDefaultEditor(SettingsBackupDevOnly.this, logFile);
                    }
                    else
                    {
                        showMessage("No Log file found");
                    }
                    break;
                case R.id.rl_dev_only_export_database:
                {
                    // A path relative to the database folder. Because it contains "temp", exportDB
                    // strips passwords from the copy after copying.
                    String desFileName = "temp/YouLinQ.db";
                    exportDB(desFileName);
                }
                break;

                case R.id.rl_dev_only_change_obs_server:
                {
                        changeObsServerDialog();
                }
                break;

                case R.id.rl_sign_in_with_advanced_mode_off:
                {
                    showConfirmationDialog();
                }
                break;
            }
        }
    };

    /**
     * Copies the live database file into the database folder under desFileName. Returns true only
     * if the channel copy completes, and an IOException leaves it false.
     */
    private boolean exportDB(String desFileName) {
        boolean returnValue = false;

        // The source database is found under the system data directory plus a fixed relative path.
        File sd = Environment.getDataDirectory();
        //Open your local db as the input stream
        File currentDB = new File(sd, "/data/com.youlinq.aez/databases/YouLinQ.db");

        File tempFolderPath = new File(CCommonData.getDbLocationOnlyPath(),"temp");
        // Creates the temp folder first, because FileOutputStream cannot create missing parent
        // folders.
        if(!tempFolderPath.exists())
            tempFolderPath.mkdirs();

        File folderDbPath = new File(CCommonData.getDbLocationOnlyPath(), desFileName);
        try {

            // Try-with-resources closes both channels even when the transfer throws.
            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                 FileChannel dst = new FileOutputStream(folderDbPath).getChannel()) {
                // Copies src.size() bytes starting at position 0 of the destination, so the whole
                // file is copied in one call.
                dst.transferFrom(src, 0, src.size());
            }

            returnValue = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // A copy into the temp folder gets its password fields stripped
            if(desFileName.contains("temp")) {
                // Runs from finally, so the stripping step and its toast also happen after a
                // failed copy.
                deletePasswordFromDB(desFileName);
            }
        }
        return returnValue;
    }

    /**
     * Strips password fields from the temp copy. On success it moves the stripped copy to a plain
     * name, then shows a toast and deletes any remaining temp copy in both cases.
     */
    private void deletePasswordFromDB(String desFileName) {
        // Rebuilds the same path that exportDB wrote to, resolved against the database folder.
        File folderDbPath = new File(CCommonData.getDbLocationOnlyPath(), desFileName);
        // The stripping result decides both the toast text and whether the copy is moved to the
        // plain name.
        boolean isOperationOK = CCommonData.m_database.deletePasswordFieldsFromGivenDB(folderDbPath.getAbsolutePath());

        String message;
        if(isOperationOK) {
            // The stripped copy itself is moved to the plain name, so the exported file has no
            // password fields.
            desFileName = "YouLinQ.db";
            folderDbPath.renameTo(new File(CCommonData.getDbLocationOnlyPath(), desFileName));
            message = "Database Exported!";
        }
        else
        {
            message = "Database not available!";
        }

        Toast.makeText(SettingsBackupDevOnly.this, message, Toast.LENGTH_LONG).show();
        // On success the temp file was moved away, so exists() is false and nothing is deleted. On
        // failure the temp copy at temp/YouLinQ.db is removed.
        deleteTempDB(folderDbPath);
    }

    /**
     * Deletes the given file only if it is present, and ignores the delete result.
     */
    private void deleteTempDB(File folderDbPath) {
        if(folderDbPath.exists()) {
            folderDbPath.delete();
        }
    }

    /**
     * Saves the typed limits through doBeforeGoingBack after the default back handling, then
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doBeforeGoingBack();
        SettingsBackupDevOnly.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow saves the limits the same way as back before finishing.
        if (item.getItemId() == android.R.id.home) {
            doBeforeGoingBack();
            SettingsBackupDevOnly.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the two limits only when both fields are non-empty. An empty field leaves both stored
     * values unchanged.
     */
    private void doBeforeGoingBack()
    {
        String lowerLimit = m_et_lower.getText().toString();
        String higherLimit = m_et_higher.getText().toString();
        if(!lowerLimit.equalsIgnoreCase("") && !higherLimit.equalsIgnoreCase("")) {
            SharedPreferences settings = this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;

            editor = settings.edit();
            // apply runs only after both values parse. For example, lower "10" and higher "abc"
            // queue the first putInt, then the second parse throws, so apply is skipped and
            // neither value is stored.
            try {
                editor.putInt("STOP_BACKUP_LEVEL", Integer.parseInt(lowerLimit));
                editor.putInt("WARNING_BACKUP_LEVEL", Integer.parseInt(higherLimit));
                editor.apply();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
