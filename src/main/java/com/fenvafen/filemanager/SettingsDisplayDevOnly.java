/*
 * Shows a landscape developer settings screen whose switches, radio pair, text field and action
 * rows load stored values in onCreate and write them back as the user changes them. Most switches
 * save to the "Setting" SharedPreferences, while the logging and sync-draw switches save through
 * CCommonData and also update matching static flags in CAppSettings. One checked-change listener
 * serves every switch, one focus listener highlights the row of the focused switch, and one click
 * listener sends row taps to switch toggles, log file actions or the server dialog. Turning
 * developer mode off, or confirming a server change, clears the developer flag, signs out and
 * restarts at the login screen in a fresh task. The slideshow interval is saved only when leaving
 * by back or up.
 */
package com.fenvafen.filemanager;

import android.content.Context;
import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.Signout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class SettingsDisplayDevOnly extends AppCompatActivity {
    /**
     * Time-track radio; kept opposite to mvm by radio_listener, which stores the two as mutually
     * exclusive preferences.
     */
    private RadioButton ttm;
    private RadioButton mvm;
    /**
     * Slideshow interval text field; filled from stored settings in onCreate and read back only in
     * doBeforeGoingBack, so edits are lost if the activity closes any other way.
     */
    private EditText m_setting_slideshow_interval_value;
    /**
     * Each switch below comes paired with its enclosing row, which is what the focus listener
     * recolours and, for some switches, what receives taps.
     */
    private RelativeLayout m_rl_switch_developer_option_on_off;
    private Switch m_switch_developer_option_on_off;

    private RelativeLayout m_rl_switch_enable_experimental_feature;
    private Switch m_switch_enable_experimental_feature;

    private RelativeLayout m_rl_switch_enable_add_monitor;
    private Switch m_switch_enable_add_monitor;

    private RelativeLayout m_rl_switch_enable_win7_support;
    private Switch m_switch_enable_win7_support;

    private RelativeLayout m_rl_switch_enable_log_debug;
    private Switch m_switch_enable_log_debug;

    private RelativeLayout m_rl_switch_enable_log_screen_update;
    private Switch m_switch_enable_log_screen_update;

    private RelativeLayout m_rl_switch_enable_log_protocol;
    private Switch m_switch_enable_log_protocol;

    private RelativeLayout m_rl_switch_draw_on_sync_pkt_rcvd;
    private Switch m_switch_draw_on_sync_pkt_rcvd;

    private RelativeLayout m_rl_switch_enable_dropoff_move_viewed;

    private RelativeLayout m_rl_switch_enable_time_track;

    private RelativeLayout m_rl_reset_log_file;
    private RelativeLayout m_rl_view_log_file;

    private RelativeLayout m_rl_change_obs_server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_display_dev_only);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.STR_ADVANCED_SETTING_TITLE));

        m_rl_switch_developer_option_on_off = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_on_off);
        m_switch_developer_option_on_off = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_on_off);
        // Listeners are attached before any setChecked call, so loading a stored true value below
        // fires switchListener and writes the same value straight back. Unchecking an already
        // unchecked switch here fires nothing, because CompoundButton only reports real changes.
        m_switch_developer_option_on_off.setOnCheckedChangeListener(switchListener);
        m_switch_developer_option_on_off.setChecked(false);
        m_switch_developer_option_on_off.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_experimental_feature = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_exp_features);
        m_switch_enable_experimental_feature = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_enable_exp_features);
        m_switch_enable_experimental_feature.setOnCheckedChangeListener(switchListener);
        m_switch_enable_experimental_feature.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_add_monitor = findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_add_monitor);
        m_switch_enable_add_monitor = findViewById(R.id.display_dev_only_setting_switch_for_enable_add_monitor);
        m_switch_enable_add_monitor.setOnCheckedChangeListener(switchListener);
        m_switch_enable_add_monitor.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_win7_support = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_win7_support);
        m_switch_enable_win7_support = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_enable_win7_support);
        m_switch_enable_win7_support.setOnCheckedChangeListener(switchListener);
        m_switch_enable_win7_support.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_log_debug = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_debug);
        m_switch_enable_log_debug = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_enable_log_debug);
        m_switch_enable_log_debug.setOnCheckedChangeListener(switchListener);
        m_switch_enable_log_debug.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_log_screen_update = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_screen_update);
        m_switch_enable_log_screen_update = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_enable_log_screen_update);
        m_switch_enable_log_screen_update.setOnCheckedChangeListener(switchListener);
        m_switch_enable_log_screen_update.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_enable_log_protocol = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_protocol);
        m_switch_enable_log_protocol = (Switch) findViewById(R.id.display_dev_only_setting_switch_for_enable_log_protocol);
        m_switch_enable_log_protocol.setOnCheckedChangeListener(switchListener);
        m_switch_enable_log_protocol.setOnFocusChangeListener(switchFocusListener);

        m_rl_switch_draw_on_sync_pkt_rcvd = (RelativeLayout) findViewById(R.id.rl_display_dev_only_setting_draw_on_sync_pkt_rcvd);
        m_switch_draw_on_sync_pkt_rcvd = (Switch) findViewById(R.id.display_dev_only_setting_draw_on_sync_pkt_rcvd);
        m_switch_draw_on_sync_pkt_rcvd.setOnCheckedChangeListener(switchListener);
        m_switch_draw_on_sync_pkt_rcvd.setOnFocusChangeListener(switchFocusListener);

        // Developer mode, experimental features, monitor, win7 and the radio pair are read
        // directly from these preferences; the log and sync-draw flags are read through
        // CCommonData instead.
        SharedPreferences pref = getSharedPreferences("Setting", Context.MODE_PRIVATE);

        boolean enableExpFeaturesDisplay = pref.getBoolean("enableExpFeaturesDisplay", false);
        m_switch_enable_experimental_feature.setChecked(enableExpFeaturesDisplay);

        ttm = (RadioButton) findViewById(R.id.display_dev_only_setting_radio_for_time_track_mode);
        ttm.setOnClickListener(radio_listener);

        mvm = (RadioButton) findViewById(R.id.display_dev_only_setting_radio_for_dropoff_move_viewed);
        mvm.setOnClickListener(radio_listener);
        // The two radio states are read independently, so both may show checked or both unchecked
        // if the stored flags disagree; radio_listener only reconciles them on the next click.
        boolean isMoveViewedMode = pref.getBoolean("isMoveViewedMode", false);
        mvm.setChecked(isMoveViewedMode);

        boolean isTimeTrackModeMode = pref.getBoolean("isTimeTrackMode", false);
        ttm.setChecked(isTimeTrackModeMode);

        boolean enableAddMonitorSupportDisplay =  pref.getBoolean("enableAddMonitorSupportDisplay", false);
        m_switch_enable_add_monitor.setChecked(enableAddMonitorSupportDisplay);
        // Unlike the other switches, the win7 default comes from CAppSettings rather than a
        // literal false.
        boolean enableWin7DisplaySupport = pref.getBoolean("enableWin7SupportDisplay", CAppSettings.m_win7SupportOnDefault);
        m_switch_enable_win7_support.setChecked(enableWin7DisplaySupport);

        // Each CAppSettings static serves as the default when nothing is stored; toggling later
        // writes both the stored value and the static, keeping them in step.
        boolean logDebugOn = CCommonData.getSettingsBoolean("isLogDebugOn", CAppSettings.m_LogDebugOn);
        m_switch_enable_log_debug.setChecked(logDebugOn);
        boolean logProtocolOn = CCommonData.getSettingsBoolean("isLogProtocolOn",CAppSettings.m_LogProtocolOn);
        m_switch_enable_log_protocol.setChecked(logProtocolOn);
        boolean logScreenUpdateOn = CCommonData.getSettingsBoolean("isLogScreenUpdateOn",CAppSettings.m_LogScreenUpdateOn);
        m_switch_enable_log_screen_update.setChecked(logScreenUpdateOn);

        boolean isDrawOnSyncPktOn = CCommonData.getSettingsBoolean("isDrawOnSyncPktOn", CAppSettings.m_DrawOnSyncPktOn);
        m_switch_draw_on_sync_pkt_rcvd.setChecked(isDrawOnSyncPktOn);



        m_setting_slideshow_interval_value = (EditText) findViewById(R.id.setting_slideshow_interval_value);
        // Defaults to 3 when no interval has been stored yet.
        int si = CCommonData.getSettingsInt("slideshowInterval", 3);
        m_setting_slideshow_interval_value.setText(Integer.toString(si));

        // The reset, view-log and server rows get the click listener for every app type; only the
        // switch rows further down are restricted.
        m_rl_reset_log_file = (RelativeLayout) findViewById(R.id.rl_dev_only_reset_log_file);
        m_rl_reset_log_file.setOnClickListener(listener);

        m_rl_view_log_file = (RelativeLayout) findViewById(R.id.rl_dev_only_view_log_file);
        m_rl_view_log_file.setOnClickListener(listener);

        m_rl_change_obs_server = (RelativeLayout) findViewById(R.id.rl_dev_only_change_obs_server);
        m_rl_change_obs_server.setOnClickListener(listener);

        TextView obsServerValue = (TextView) findViewById(R.id.display_dev_only_setting_obs_server_value);
        // Shows the current connection gateway as read-only text; it changes only after the server
        // dialog signs the user out and the app restarts.
        obsServerValue.setText(CCommonData.m_AppSetting.OLQSettingsConnGateway);

        // For app types 6 and 7 these four rows get no tap handler, so their switches change only
        // by acting on the switch itself, with focus shown through switchFocusListener. The other
        // four switch rows never get a click listener here.
        if (!(CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7)) {
            m_rl_switch_developer_option_on_off.setOnClickListener(listener);
            m_rl_switch_enable_experimental_feature.setOnClickListener(listener);
            m_rl_switch_enable_log_debug.setOnClickListener(listener);
            m_rl_switch_enable_log_protocol.setOnClickListener(listener);

        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Developer mode is applied last. A stored true fires switchListener with b true, which
        // does nothing. A stored false leaves the switch unchanged and fires nothing, so the
        // confirmation dialog cannot open during setup.
        boolean devModeOn = pref.getBoolean("isDeveloperMode", false);
        m_switch_developer_option_on_off.setChecked(devModeOn);
        // Gives the developer switch initial focus, which through switchFocusListener also
        // highlights its row.
        m_switch_developer_option_on_off.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view on every resume, not just on first creation, so returning from the
        // log viewer counts again.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle1 = new Bundle();
        bundle1.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayDevOnly");
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle1);

    }

    /**
     * Single-button notice built from the shared two-button dialog layout; the negative button and
     * its companion view are hidden so only OK remains.
     */
    private void showMessage(String title, String message) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        // The back key can dismiss it, but a touch outside cannot.
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = ((Button) dlg.findViewById(R.id.dlg_btnPositive));
        final Button buttonNeg = ((Button) dlg.findViewById(R.id.dlg_btnNegative));
        buttonPos.setText("OK");
        buttonNeg.setVisibility(View.GONE);
        TextView hidden = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        hidden.setVisibility(View.GONE);

        TextView text_title = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView text_message = (TextView) dlg.findViewById(R.id.dlg_message);
        // A null title leaves whatever title the layout already holds.
        if (title != null) text_title.setText(title);
        text_message.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // For app types 6 and 7 the OK button is made focusable and focused once the dialog is on
        // screen, so key navigation starts on it; earlier focus requests could fail before the
        // window exists.
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Set focus for Android OS using this
                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        dlg.show();
    }

    /**
     * Opened by switchListener when the developer switch turns off. It asks for confirmation
     * before the flag is cleared and the user is signed out.
     */
    private void showConfirmationDialog() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = ((Button) dlg.findViewById(R.id.dlg_btnPositive));
        final Button buttonNeg = ((Button) dlg.findViewById(R.id.dlg_btnNegative));
        buttonPos.setText("Disable");
        buttonNeg.setText("Cancel");

        TextView text_title = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView text_message = (TextView) dlg.findViewById(R.id.dlg_message);
        text_title.setText("Developer Option disable Confirmation");
        text_message.setText("Please confirm that you want to disable developer option");

        buttonPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //save data
                SharedPreferences.Editor edit = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                edit.putBoolean("isDeveloperMode", false);
                edit.apply();
                Signout signout = new Signout(SettingsDisplayDevOnly.this);
                signout.nowSignoutFromDisplay();

                // CLEAR_TASK with NEW_TASK empties the back stack, so back from the login screen
                // cannot return to this settings screen; first_login is passed as true.
                Intent intent = new Intent(SettingsDisplayDevOnly.this, LoginScreenPart1.class);
                intent.putExtra("first_login", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                dlg.dismiss();
            }
        });

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel turns the switch back on. This fires switchListener with b true, which
                // does nothing, so no dialog reopens and nothing is written.
                m_switch_developer_option_on_off.setChecked(true);
                dlg.dismiss();
            }
        });

        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Set focus for Android OS using this
                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        dlg.show();
    }

    /**
     * Shown from the server row. Confirming clears developer mode, stores a fixed host string
     * under "ra_preserved_ons", signs out and restarts at login, the same way the disable path
     * does.
     */
    private void changeObsServerDialog() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = ((Button) dlg.findViewById(R.id.dlg_btnPositive));
        final Button buttonNeg = ((Button) dlg.findViewById(R.id.dlg_btnNegative));
        buttonPos.setText("OK");
        buttonNeg.setText("Cancel");

        TextView text_title = (TextView) dlg.findViewById(R.id.dlg_title);
        TextView text_message = (TextView) dlg.findViewById(R.id.dlg_message);
        text_title.setText("Change OBS Server Confirmation");
        text_message.setText("You will be logged out if you want to change the OBS Server. Do you want to continue?");

        buttonPos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //save data
                m_switch_developer_option_on_off.setOnCheckedChangeListener(null);
                m_switch_developer_option_on_off.setChecked(false);
                SharedPreferences.Editor edit = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                edit.putBoolean("isDeveloperMode", false);
                // Written together with the developer flag in one editor, so one apply stores both
                // values.
                edit.putString("ra_preserved_ons", "www.obs-server.example");
                edit.apply();
                Signout signout = new Signout(SettingsDisplayDevOnly.this);
                signout.nowSignoutFromDisplay();

                Intent intent = new Intent(SettingsDisplayDevOnly.this, LoginScreenPart1.class);
                intent.putExtra("first_login", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                dlg.dismiss();
            }
        });

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling changes no state, unlike the disable dialog's Cancel, because nothing
                // was toggled before this dialog opened.
                dlg.dismiss();
            }
        });

        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Set focus for Android OS using this
                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        buttonPos.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        dlg.show();
    }

    /**
     * Maps each switch to its enclosing row through the root view and colours the row while the
     * switch holds focus. For example, focus moving from the log debug switch to the log protocol
     * switch turns the debug row white and the protocol row highlighted.
     */
    private final View.OnFocusChangeListener switchFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            View view1;
            switch (view.getId()) {
                case R.id.display_dev_only_setting_switch_for_on_off: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_on_off);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_exp_features: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_exp_features);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_add_monitor: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_add_monitor);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_win7_support: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_win7_support);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_log_debug: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_debug);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_log_screen_update: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_screen_update);
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_log_protocol: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_switch_for_enable_log_protocol);
                    break;
                }
                case R.id.display_dev_only_setting_draw_on_sync_pkt_rcvd: {
                    view1 = view.getRootView().findViewById(R.id.rl_display_dev_only_setting_draw_on_sync_pkt_rcvd);
                    break;
                }
                // Any view not listed leaves view1 null, so its focus changes recolour nothing.
                default: {
                    view1 = null;
                    break;
                }
            }

            if (view1 != null) {
                if (b) {
                    view1.setBackgroundColor(getResources().getColor(R.color.row_highlight));
                } else {
                    view1.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }
    };

    /**
     * Handles every switch, whether changed by a tap, by toggle() from a row click, or by
     * setChecked in onCreate and the dialogs. Each case saves only the key for its own switch.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // One editor is created for every change, but only the experimental and win7 cases
            // commit it; the developer case never writes, and the add-monitor case builds its own
            // editor.
            SharedPreferences.Editor edit = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
            switch (compoundButton.getId()) {
                case R.id.display_dev_only_setting_switch_for_on_off: {
                    // Switching developer mode on stores nothing here; in this class
                    // isDeveloperMode is only ever written as false, from the two dialogs.
                    if (!b) showConfirmationDialog();
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_exp_features: {
                    edit.putBoolean("enableExpFeaturesDisplay", b);
                    // Turning experimental features off also clears three display-over flags in
                    // the same apply, so none can stay on while the parent option is off. Turning
                    // it back on does not restore them.
                    if (!b) {
                        edit.putBoolean("isDisplayOverMobileData", false);
                        edit.putBoolean("isDisplayOverInternetDirect", false);
                        edit.putBoolean("isDisplayOverInternet", false);

                    }
                    edit.apply();
                    break;
                }
                case R.id.display_dev_only_setting_switch_for_enable_add_monitor: {
                    SharedPreferences.Editor edit1 = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                    edit1.putBoolean("enableAddMonitorSupportDisplay", b);
                    edit1.apply();
                    break;
                }

                case R.id.display_dev_only_setting_switch_for_enable_win7_support: {
                    edit.putBoolean("enableWin7SupportDisplay", b);
                    edit.apply();
                    break;
                }

                case R.id.display_dev_only_setting_switch_for_enable_log_debug: {
                    // Saves through CCommonData and also updates the CAppSettings static, so
                    // running code sees the change without rereading settings. The next three
                    // cases follow the same pattern.
                    CCommonData.saveSettingsBoolean("isLogDebugOn", b);
                    CAppSettings.m_LogDebugOn = b;
                    break;
                }

                case R.id.display_dev_only_setting_switch_for_enable_log_screen_update: {
                    CCommonData.saveSettingsBoolean("isLogScreenUpdateOn", b);
                    CAppSettings.m_LogScreenUpdateOn = b;
                    break;
                }

                case R.id.display_dev_only_setting_switch_for_enable_log_protocol: {
                    CCommonData.saveSettingsBoolean("isLogProtocolOn", b);
                    CAppSettings.m_LogProtocolOn = b;
                    break;
                }

                case R.id.display_dev_only_setting_draw_on_sync_pkt_rcvd: {
                    CCommonData.saveSettingsBoolean("isDrawOnSyncPktOn", b);
                    CAppSettings.m_DrawOnSyncPktOn = b;
                    break;
                }
            }
        }
    };

    /**
     * Row taps call toggle(), so they pass through switchListener exactly as a direct tap on the
     * switch would. The other cases run log file actions or open the server dialog.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_display_dev_only_setting_switch_for_on_off: {
                    m_switch_developer_option_on_off.toggle();
                    break;
                }
                case R.id.rl_display_dev_only_setting_switch_for_enable_exp_features: {
                    m_switch_enable_experimental_feature.toggle();
                    break;
                }
                case R.id.rl_display_dev_only_setting_switch_for_enable_add_monitor: {
                    m_switch_enable_add_monitor.toggle();
                    break;
                }
                case R.id.rl_display_dev_only_setting_switch_for_enable_win7_support: {
                    m_switch_enable_win7_support.toggle();
                    break;
                }
                case R.id.rl_display_dev_only_setting_switch_for_enable_log_debug: {
                    m_switch_enable_log_debug.toggle();
                    break;
                }
                case R.id.rl_display_dev_only_setting_switch_for_enable_log_protocol: {
                    m_switch_enable_log_protocol.toggle();
                    break;
                }
                case R.id.rl_dev_only_reset_log_file: {
                    // Confirms the reset with a message straight after the call; the message does
                    // not depend on any result from the reset.
                    CCommonData.resetLogFile(false, SettingsDisplayDevOnly.this);
                    String message = "Log File has been reset succesfully!!";
                    showMessage(null, message);
                    break;
                }
                case R.id.rl_dev_only_view_log_file: {
                    File logFile = CCommonData.getLogFileLocation();
                    // Opens the log in an external editor only if the file exists; otherwise it
                    // shows a notice instead of opening a missing file.
                    if (logFile.exists()) {
                        CCommonData.openTextFileUsingDefaultEditor(SettingsDisplayDevOnly.this, logFile);

                    } else {
                        showMessage(null, "No Log File Found");
                    }
                    break;
                }
                case R.id.rl_dev_only_change_obs_server: {
                    changeObsServerDialog();
                    break;
                }
            }
        }
    };

    /**
     * Shared by both radios. The first two lines set ttm to the opposite of mvm and then mvm to
     * the opposite of that result, so afterwards exactly one of the two is checked, decided by
     * mvm's state after the click.
     */
    private final View.OnClickListener radio_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ttm.setChecked(! mvm.isChecked());
            mvm.setChecked(! ttm.isChecked());
            SharedPreferences.Editor edit = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
            // The stored pair follows which radio was clicked, not the reconciled check states,
            // and the two keys are always written as opposites in a single apply.
            switch (view.getId()) {
                case R.id.display_dev_only_setting_radio_for_time_track_mode: {
                    edit.putBoolean("isTimeTrackMode", true);
                    edit.putBoolean("isMoveViewedMode", false);
                    edit.apply();
                    break;
                }
                case R.id.display_dev_only_setting_radio_for_dropoff_move_viewed: {
                    edit.putBoolean("isTimeTrackMode", false);
                    edit.putBoolean("isMoveViewedMode", true);
                    edit.apply();

                    break;
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow saves the interval and finishes; the call still falls through to super, and
        // the return value reports whether the event was handled.
        if (item.getItemId() == android.R.id.home) {
            doBeforeGoingBack();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Saves before super finishes the activity, while the text field can still be read.
        doBeforeGoingBack();
        super.onBackPressed();
    }

    // Saves the slideshow interval entered in the text field, ignoring invalid input
    private void doBeforeGoingBack() {
        // An empty field is skipped and text that fails Integer.parseInt is dropped by the catch,
        // so in both cases the stored interval stays as it was. Any parsable integer is stored as
        // is; for example "0" stores 0 and "-5" stores -5.
        try {
            String s = m_setting_slideshow_interval_value.getText().toString();
            if (!s.equalsIgnoreCase("")) {
                SharedPreferences.Editor edit = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                edit.putInt("slideshowInterval", Integer.parseInt(s));
                edit.apply();
            }
        } catch (Exception e) {
        }
    }


}
