/*
 * Shows the backup account details and handles sign-out. onCreate fills the user name, email and
 * gateway labels from CCommonData.m_AppSetting and attaches one click listener to the sign-out and
 * change-password rows. Sign-out goes through a confirmation dialog whose positive button calls
 * Signout.nowSignoutFromBackup, starts LoginScreenPart1 in a fresh task and finishes this
 * activity. Change password starts ChangePassword without waiting for a result. A screen_view
 * event is logged on each resume.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.Signout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsBackupAccount extends AppCompatActivity {

    private RelativeLayout m_rl_sign_out;
    private RelativeLayout m_rl_change_pass;
    private ImageView m_changePasswordScn;

    private final View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the sign-out and change-password rows have this listener.
            if (v.getId() == R.id.acc_setting_rl_sign_out) {
                // Only opens the confirmation. Nothing is signed out until its positive button is
                // pressed.
                signOutFromFenvaFenDialog();
                Log.d("BSET", "acc_setting_iv_sign_out");
            } else if (v.getId() == R.id.acc_setting_rl_change_pass) {
                startActivity(new Intent(SettingsBackupAccount.this, ChangePassword.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_backup_account);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("vendor.example");

        if(CCommonData.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ((TextView) findViewById(R.id.tv_acc_setting_license_value)).setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
        ((TextView) findViewById(R.id.tv_acc_setting_account_id_value)).setText(CCommonData.m_AppSetting.OLQSettingsUserEmailId);

        String olqSettingsConnGateway = CCommonData.m_AppSetting.OLQSettingsConnGateway;
        ((TextView) findViewById(R.id.tv_about_website_value)).setText(olqSettingsConnGateway);

        m_rl_sign_out = findViewById(R.id.acc_setting_rl_sign_out);
        m_rl_sign_out.setOnClickListener(listener);
        m_rl_change_pass = findViewById(R.id.acc_setting_rl_change_pass);
        m_rl_change_pass.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics l_firebaseAnalyticsninstance = FirebaseAnalytics.getInstance(this);
        Bundle l_bundle = new Bundle();
        l_bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupAccount");
        l_firebaseAnalyticsninstance.logEvent("screen_view", l_bundle);
    }

    /**
     * Builds and shows a new dialog on each call. A touch outside does not close it, but the back
     * key still cancels it.
     */
    private void signOutFromFenvaFenDialog() {
        final Dialog dialog = new Dialog(SettingsBackupAccount.this, R.style.CrownTheme_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        final Button positiveButton = dialog.findViewById(R.id.dlg_btnPositive);
        Button negativeButton = dialog.findViewById(R.id.dlg_btnNegative);
        positiveButton.setText(getResources().getString(R.string.STR_SIGN_OUT_TEXT));
        negativeButton.setText("No");
        TextView l_title = dialog.findViewById(R.id.dlg_title);
        l_title.setText(getResources().getString(R.string.STR_SIGN_OUT_TEXT));
        TextView l_message = dialog.findViewById(R.id.dlg_message);
        l_message.setText(getResources().getString(R.string.STR_SIGN_OUT_CONFIRMATION));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Signs out before starting the login screen, so that screen starts after the
                // sign-out call has returned.
                Signout signout = new Signout(SettingsBackupAccount.this);
                signout.nowSignoutFromBackup();
                Intent l_intent = new Intent(SettingsBackupAccount.this, LoginScreenPart1.class);
                l_intent.putExtra("first_login", true);
                // CLEAR_TASK with NEW_TASK removes every activity in the task, so pressing back on
                // the login screen cannot return here. The login screen receives first_login set
                // to true.
                l_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(l_intent);
                // finish and dismiss run after startActivity, and dismissing releases the dialog's
                // window together with the finishing activity.
                finish();
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only for app types 6 and 7, focus moves to the positive button as soon as the dialog
        // shows. Other types keep the default focus.
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {

                    // An exception while moving focus is only printed, so the dialog stays open
                    // and usable.
                    try {

                        positiveButton.setFocusable(true);

                        positiveButton.setFocusableInTouchMode(true);

                        positiveButton.requestFocus();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        dialog.show();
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
