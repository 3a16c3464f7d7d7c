/*
 * Shows the signed-in account's user name, email and gateway from CCommonData's settings, with
 * sign-out and change-password rows, in a fragment hosted by SettingsDisplay. Both rows go through
 * one shared click listener: change password starts its own activity, and sign out first asks for
 * confirmation in a custom dialog. Confirming signs out, opens the login screen in a fresh task
 * and closes the settings activity. A static instance is kept for reuse and cleared when that
 * instance is destroyed.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.Signout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayAccount extends SettingsFragment {
    private static SettingsDisplayAccount instance = null;
    private RelativeLayout m_rl_change_pass;
    private RelativeLayout m_rl_sign_out;
    private ImageView m_changePasswordScn;

    /**
     * Returns one shared instance, created on the first call and kept until it is destroyed.
     */
    public static SettingsDisplayAccount getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayAccount();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the field only when it still points to this object, so destroying an older
        // instance cannot drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title follows the host's pane mode; getActivity() must be a SettingsDisplay or this
        // cast fails.
        if(((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_ACCOUNT_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_ACCOUNT_SETTING_SINGLESCREEN_TITLE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view each time the fragment resumes.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayAccount");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is not declared in this class, so it is the field inherited from
        // SettingsFragment, which is also passed to setFocusHandlers below.
        rootView = inflater.inflate(R.layout.settings_display_account, container, false);

        TextView licence_value;
        licence_value = (TextView) rootView.findViewById(R.id.tv_acc_setting_license_value);
        // The license label shows the logged-in user name, and the account id label below shows
        // the stored email.
        licence_value.setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);


        licence_value = (TextView) rootView.findViewById(R.id.tv_acc_setting_account_id_value);
        licence_value.setText(CCommonData.m_AppSetting.OLQSettingsUserEmailId);


        TextView about_website_value = (TextView) rootView.findViewById(R.id.tv_about_website_value);
        about_website_value.setText(CCommonData.m_AppSetting.OLQSettingsConnGateway);

        m_rl_sign_out = (RelativeLayout) rootView.findViewById(R.id.acc_setting_rl_sign_out);
        // Both rows share one listener, which tells them apart by view id.
        m_rl_sign_out.setOnClickListener(listener);
        m_rl_change_pass = (RelativeLayout) rootView.findViewById(R.id.acc_setting_rl_change_pass);
        m_rl_change_pass.setOnClickListener(listener);

        // Apply focus listeners to add/remove colored background when an item is focused by
        // remote DPAD buttons
        setFocusHandlers(rootView);

        return rootView;
    }

    /**
     * Common Listener for forming of events
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sign-out and change-password rows are given this listener.
            switch (view.getId()) {
                case R.id.acc_setting_rl_sign_out:
                     signOutFromFenvaFenDialog();
                    Log.d("BSET", "acc_setting_iv_sign_out");
                    break;
                case R.id.acc_setting_rl_change_pass:
                    startActivity(new Intent(getActivity(), ChangePassword.class));
                    break;
            }
        }
    };

    private void signOutFromFenvaFenDialog() {
        // The dialog closes with back, because it is cancelable, but not by a touch outside it.
        final Dialog dlg = new Dialog(getActivity(), R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);


        buttonPos.setText(getResources().getString(R.string.STR_SIGN_OUT_TEXT));
        buttonNeg.setText("No");


        final TextView title = (TextView) dlg.findViewById(R.id.dlg_title);
        title.setText(getResources().getString(R.string.STR_SIGN_OUT_TEXT));
        final TextView dlgMessage = (TextView) dlg.findViewById(R.id.dlg_message);
        dlgMessage.setText(getResources().getString(R.string.STR_SIGN_OUT_CONFIRMATION));


        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signing out runs before the login screen starts, so that screen opens in a
                // signed-out state.
                Signout mSignOut = new Signout(getActivity());
                mSignOut.nowSignoutFromDisplay();

                Intent intent1 = new Intent(getActivity(), LoginScreenPart1.class);
                intent1.putExtra("first_login", true);
                // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
                // back from the login screen cannot return to settings; the settings activity is
                // also finished directly.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                getActivity().finish();
                dlg.dismiss();
            }
        });

        buttonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });


        // For app types 6 and 7 the confirm button takes focus as soon as the dialog shows; any
        // failure there only prints a stack trace.
        if(CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6){
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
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
        // The show listener is attached above, before this call, so it runs for this showing.
        dlg.show();
    }
}
