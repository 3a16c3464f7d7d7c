/*
 * Runs the backup settings hub. onCreate sets the layout, the up arrow and the orientation, then
 * backupSpecificSettings fills the device name, host PC name and extra-check switch from the
 * private "Setting" preferences and wires every row and its icon to one click listener. That
 * listener either opens a sub-screen with its own request code or shows a device-name dialog that
 * is built once and then reused. Saving in the dialog writes "deviceName" and "isCustomDeviceName"
 * and updates the on-screen label. Returning from the machine list re-reads "bkpMachineName" and
 * passes the host-only result code back to this activity's caller.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.Status;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackup extends AppCompatActivity {

    /**
     * Built on first use by initDeviceNameChangeDialog and kept for the activity's lifetime.
     * clearError, showError, saveDeviceName and resetDeviceNameToDefault all look up views inside
     * it, so they may only run after that first build.
     */
    private Dialog m_deviceNameEditDialog;

    /**
     * Request codes for the six sub-screens. They are constant case labels in onActivityResult, so
     * they must differ from each other and from Status.REQUEST_CODE_REMOTE_MACHINE or that switch
     * will not compile.
     */
    private final int REQ_CODE1 = 100;
    private final int REQ_CODE2 = 200;
    private final int REQ_CODE3 = 300;
    private final int REQ_CODE4 = 400;
    private final int REQ_CODE5 = 500;
    private final int REQ_CODE6 = 600;

    /**
     * Persists the extra-check switch. Only that one switch is registered with this listener.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes not made by a touch on the switch, such as a setChecked call from
            // code, so only a user toggle is written to preferences.
            if (buttonView.isPressed()==false)
            return;

            switch (buttonView.getId()){
                case R.id.bkp_setting_switch_for_extra_check:
                            // Uses the same "Setting" file as the rest of the screen, so
                            // backupSpecificSettings reads this value back the next time the
                            // activity is created.
                            SharedPreferences settings = getSharedPreferences("Setting",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("enableExtraCheckBeforeLocalDelete", isChecked);
                            editor.apply();
                        break;
            }
        }
    };

    /**
     * Each section has both an icon and a whole row wired to this listener, so every case pairs
     * the two ids and both open the same target.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()){


                case R.id.bkp_setting_iv_backup_show_files_details_screen:
                case R.id.bkp_setting_rl_folder_selection:
                    Intent intent1 = new Intent(SettingsBackup.this, SettingsBackupSelectItems.class);
                    startActivityForResult(intent1, REQ_CODE1);
                    break;
                case R.id.bkp_setting_iv_remove_section_free_up_details_screen:
                case R.id.bkp_setting_rl_remove_section:
                    Intent intent2 = new Intent(SettingsBackup.this, SettingsBackupRemoveItem.class);
                    startActivityForResult(intent2, REQ_CODE2);
                    break;
                case R.id.bkp_setting_iv_host_connection_screen:
                case R.id.bkp_setting_rl_host_connection:
                    Intent intent3 = new Intent(SettingsBackup.this, SettingsBackupHostConnection.class);
                    startActivityForResult(intent3, REQ_CODE3);
                    break;
                case R.id.bkp_setting_iv_destination_selection_screen:
                case R.id.bkp_setting_rl_destination_on_host_screen:
                    Intent intent4 = new Intent(SettingsBackup.this, SettingsBackupDestinationSelection.class);
                    startActivityForResult(intent4, REQ_CODE4);
                    break;
                case R.id.bkp_setting_iv_show_account_screen:
                case R.id.bkp_setting_rl_account:
                    Intent intent5 = new Intent(SettingsBackup.this, SettingsBackupAccount.class);
                    startActivityForResult(intent5, REQ_CODE5);
                    break;
                case R.id.bkp_setting_iv_show_general_screen:
                case R.id.bkp_setting_rl_general:
                    Intent intent6 = new Intent(SettingsBackup.this, SettingsBackupGeneral.class);
                    startActivityForResult(intent6, REQ_CODE6);
                    break;
                case R.id.bkp_setting_iv_edit_device_name:
                case R.id.bkp_setting_rl_device_name:
                    // Shows the dialog in place instead of starting an activity, so no request
                    // code or result is involved.
                    openDeviceNameChangeDialog();
                    break;
                case R.id.bkp_setting_iv_host_pc_select:
                case R.id.bkp_setting_rl_host_pc:
                    Intent mlrvIntent = new Intent(SettingsBackup.this, MachineListRecyclerView.class);
                    // Marks the launch with BACKUP_UI set to true. The reply arrives under
                    // Status.REQUEST_CODE_REMOTE_MACHINE in onActivityResult.
                    mlrvIntent.putExtra("BACKUP_UI", true);
                    startActivityForResult(mlrvIntent, Status.REQUEST_CODE_REMOTE_MACHINE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup);
        // Shows the up arrow. Its taps reach onOptionsItemSelected as android.R.id.home and finish
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");

        // Locks the orientation by device type: landscape when CCommonData.isTablet returns true,
        // portrait otherwise.
        if(CCommonData.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must run after setContentView because it looks up views in that layout.
        backupSpecificSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen_view event with this class name as the screen class on every resume,
        // including returns from the sub-screens.
        FirebaseAnalytics l_firebaseAnalyticsninstance = FirebaseAnalytics.getInstance(this);
        Bundle l_bundle = new Bundle();
        l_bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackup");
        l_firebaseAnalyticsninstance.logEvent("screen_view", l_bundle);
    }

    /**
     * Reads the current settings into the views and registers the listeners. It runs once from
     * onCreate, so later preference changes reach the screen only through saveDeviceName and
     * onActivityResult.
     */
    private void backupSpecificSettings(){
        SharedPreferences l_settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // The stored "deviceName" is shown only when "isCustomDeviceName" is true. Otherwise the
        // default name is shown even if a name is stored.
        boolean l_isCustomDeviceName = l_settings.getBoolean("isCustomDeviceName", false);
        String l_defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(this);
        if(l_isCustomDeviceName){
            String m_deviceName = l_settings.getString("deviceName", l_defaultDeviceName);
            ((TextView)findViewById(R.id.bkp_setting_tv_device_name_value)).setText(m_deviceName);
        }else{
            ((TextView)findViewById(R.id.bkp_setting_tv_device_name_value)).setText(l_defaultDeviceName);
        }

        // All sixteen views share the one click listener, which tells them apart by view id.
        findViewById(R.id.bkp_setting_iv_backup_show_files_details_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_remove_section_free_up_details_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_destination_selection_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_show_general_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_show_account_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_host_pc_select).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_host_connection_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_iv_edit_device_name).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_folder_selection).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_remove_section).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_destination_on_host_screen).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_general).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_account).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_host_pc).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_host_connection).setOnClickListener(listener);
        findViewById(R.id.bkp_setting_rl_device_name).setOnClickListener(listener);

        // A missing key defaults to true, so on a fresh install the switch starts checked. The
        // listener is attached only after this initial setChecked.
        boolean toCheckExtraBeforeDelete = l_settings.getBoolean("enableExtraCheckBeforeLocalDelete", true);
        ((Switch) findViewById(R.id.bkp_setting_switch_for_extra_check)).setChecked(toCheckExtraBeforeDelete);
        ((Switch) findViewById(R.id.bkp_setting_switch_for_extra_check)).setOnCheckedChangeListener(switchListener);

        boolean enableExpFeatures = l_settings.getBoolean("enableExpFeaturesBackup", false);

        // An empty or missing "bkpMachineName" shows a prompt instead of a host name.
        // onActivityResult repeats the same check after the machine list returns.
        String l_machineName = l_settings.getString("bkpMachineName", "");
        if (l_machineName.equalsIgnoreCase("") == false) {
            ((TextView)findViewById(R.id.bkp_setting_host_pc_name)).setText( l_machineName );
        }
        else {
            ((TextView)findViewById(R.id.bkp_setting_host_pc_name)).setText( "Select a PC to backup to" );
        }

        // Hides the host-connection row and its separator when SettingsDisplayHostConnection
        // reports zero visible rows. A view set to GONE receives no taps, so its registered
        // listener stays idle.
        if (SettingsDisplayHostConnection.getVisibleRowsCount(this) == 0) {
            findViewById(R.id.bkp_setting_rl_host_connection).setVisibility(View.GONE);
            findViewById(R.id.separator_below_rl_host_connection).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the name field from preferences each time the dialog is opened. For example, if the
     * user types a new name and presses Cancel, reopening shows the stored name again.
     */
    private void openDeviceNameChangeDialog() {
        if (m_deviceNameEditDialog == null) {
            initDeviceNameChangeDialog();
        }
        // Skips the reload while the dialog is already on screen, so text being typed is not
        // overwritten.
        if (m_deviceNameEditDialog.isShowing() == false) {
            SharedPreferences l_settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            boolean l_isCustomDeviceName = l_settings.getBoolean("isCustomDeviceName", false);
            String l_defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(this);
            if (l_isCustomDeviceName) {
                String m_deviceName = l_settings.getString("deviceName", l_defaultDeviceName);
                ((TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_text)).setText(m_deviceName);
            } else {
                ((TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_text)).setText(l_defaultDeviceName);
            }

            // Clears any empty-name error left from an earlier failed save before the dialog
            // appears.
            clearError();
            m_deviceNameEditDialog.show();
        }
    }

    /**
     * Builds the dialog and all its button and editor listeners. It is called only from
     * openDeviceNameChangeDialog while the field is still null.
     */
    private void initDeviceNameChangeDialog() {
        m_deviceNameEditDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        m_deviceNameEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_deviceNameEditDialog.setCancelable(true);  // dialog can be cancelled
        m_deviceNameEditDialog.setContentView(R.layout.device_name_edit_dialog);

        Button btnReset = ((Button) m_deviceNameEditDialog.findViewById(R.id.btnReset));
        Button btnSave = ((Button) m_deviceNameEditDialog.findViewById(R.id.btnSave));
        Button btnCancel = ((Button) m_deviceNameEditDialog.findViewById(R.id.btnCancel));

        TextView l_deviceName = (TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_text);
        l_deviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView l_deviceName, int actionId, KeyEvent event) {
                // On the keyboard's Next action, hides the keyboard and moves focus to Save
                // instead of saving directly.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(l_deviceName.getWindowToken(), 0);

                    m_deviceNameEditDialog.findViewById(R.id.btnSave).requestFocus();
                }
                // Returns true for every action, not only Next, so the default handling of any
                // editor action is consumed.
                return true;
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only fills the field with the default name. Nothing is stored until Save is
                // pressed.
                resetDeviceNameToDefault();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog stays open when saveDeviceName returns false, which leaves the error
                // visible so the user can correct the name.
                if (saveDeviceName()) {
                    m_deviceNameEditDialog.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without writing anything. The typed text is discarded on the next open.
                m_deviceNameEditDialog.dismiss();
            }
        });
    }

    /**
     * Returns true when a name was stored and false when the trimmed input is empty; on false it
     * shows the error instead.
     */
    private boolean saveDeviceName() {

        boolean ret = false;

        TextView tvDeviceNameText = (TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_text);
        // Trimmed first, so input of only spaces counts as empty. For example, "  Den PC " is
        // stored as "Den PC".
        String l_newDeviceName = tvDeviceNameText.getText().toString().trim();
        String l_defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(this);
        int l_newDeviceNameLength = l_newDeviceName.length();
        if (l_newDeviceNameLength == 0) {

            // Leaves preferences and the main label untouched when the name is empty.
            showError(getResources().getString(R.string.STR_ENTER_WIRELESS_DISPLAY_NAME));
        } else {
            SharedPreferences l_settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = l_settings.edit();
            // Entering exactly the default name, compared case-sensitively, clears the custom
            // flag. A later change to the default name then shows through, because
            // backupSpecificSettings displays the default whenever the flag is false. Any other
            // name is marked custom.
            if (l_newDeviceName.equals(l_defaultDeviceName)) {
                editor.putBoolean("isCustomDeviceName", false);
                editor.putString("deviceName", l_defaultDeviceName);
                ((TextView)findViewById(R.id.bkp_setting_tv_device_name_value)).setText(l_defaultDeviceName);
            } else {
                editor.putBoolean("isCustomDeviceName", true);
                editor.putString("deviceName", l_newDeviceName);
                ((TextView)findViewById(R.id.bkp_setting_tv_device_name_value)).setText(l_newDeviceName);
            }
            // apply writes in the background. The main label is already updated above, so the
            // screen does not wait for the write.
            editor.apply();

            ret = true;
        }

        return ret;
    }

    private void resetDeviceNameToDefault() {

        String l_defaultDeviceName = CCommonData.getDefaultDeviceNameForSettings(this);
        ((TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_text)).setText(l_defaultDeviceName);
        clearError();
    }


    /**
     * Empties the error text and hides it together with its layout and separator. showError makes
     * all three visible again.
     */
    private void clearError() {

        ((TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_error_text)).setText("");
        m_deviceNameEditDialog.findViewById(R.id.device_name_error_text_layout).setVisibility( View.GONE );
        m_deviceNameEditDialog.findViewById(R.id.device_name_error_text_separator).setVisibility( View.GONE );
    }

    private void showError(String errorText) {
        ((TextView) m_deviceNameEditDialog.findViewById(R.id.device_name_error_text)).setText(errorText);
        m_deviceNameEditDialog.findViewById(R.id.device_name_error_text_layout).setVisibility( View.VISIBLE );
        m_deviceNameEditDialog.findViewById(R.id.device_name_error_text_separator).setVisibility( View.VISIBLE );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent l_intent) {

        super.onActivityResult(requestCode, resultCode, l_intent);

        TextView l_deviceName;
        SharedPreferences l_settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        switch (requestCode) {
            case REQ_CODE1:
            case REQ_CODE2:
            case REQ_CODE3:
            case REQ_CODE4:
            case REQ_CODE5:
            case REQ_CODE6:
                    boolean enableExpFeatures = l_settings.getBoolean("enableExpFeaturesBackup", false);
                break;
            case Status.REQUEST_CODE_REMOTE_MACHINE:
                    // Only a reply of Status.RESULT_CODE_ONLY_SELECT_HOST refreshes the host name.
                    // Any other result code leaves the label unchanged.
                    if (resultCode == Status.RESULT_CODE_ONLY_SELECT_HOST) {
                        String l_machineName = l_settings.getString("bkpMachineName", "");
                        if (l_machineName.equalsIgnoreCase("") == false) {
                            ((TextView)findViewById(R.id.bkp_setting_host_pc_name)).setText(l_machineName);
                        }
                        else {
                            l_deviceName = (TextView) findViewById(R.id.bkp_setting_host_pc_name);
                            l_deviceName.setText( "Select a PC to backup to");
                        }
                        // Forwards the same result code to whichever activity started this screen;
                        // it is delivered when this activity finishes.
                        setResult(Status.RESULT_CODE_ONLY_SELECT_HOST);
                    }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen. The item is still passed to the superclass
        // afterwards.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
