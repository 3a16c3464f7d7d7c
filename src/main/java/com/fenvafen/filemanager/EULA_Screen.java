/*
 * Shows the bundled licence agreement in a WebView with Agree and Disagree buttons, each of which
 * asks for confirmation in a dialog. Confirming agreement sets the shared flag, saves it to the
 * "Setting" preferences under "TermsFlag", and replaces this screen with the login screen, flagged
 * as a first login. Confirming disagreement only closes the screen and saves nothing; Cancel in
 * either dialog leaves the user on the agreement.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EULA_Screen extends AppCompatActivity {

    private WebView m_webview;
    /**
     * Both buttons share this listener and are told apart by id; the text for each dialog comes
     * from string resources.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.olq_Agree:
                    String msgAgree = getResources().getString(R.string.STR_ATV_EULA_AGREE_MSG);
                    agreeAlertDialog(msgAgree);
                    break;
                case R.id.olq_Disagree:
                    String msgDisagree  = getResources().getString(R.string.STR_DISP_EULA_DISAGREE_MSG);
                    disAgreeAlertDialog(msgDisagree);
                    break;
                default:
                    break;
            }
        }
    };
    private Button m_agree = null;
    private Button m_disAgree = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("License Agreement");
        setContentView(R.layout.eula_screen);

        // Only app type 4 gets an orientation lock, chosen by whether the device is a tablet.
        if (CCommonData.m_OlqAppType == 4) {
            if(CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_webview = (WebView) findViewById(R.id.olq_web_engine);
        // Loaded from the app's own assets, so no network is needed to show the text.
        String pageToLoad = "file:///android_asset/eula_policy_olq.htm";
        m_webview.loadUrl(pageToLoad);

        m_agree = (Button) findViewById(R.id.olq_Agree);
        m_agree.setOnClickListener(clickListener);

        m_disAgree = (Button) findViewById(R.id.olq_Disagree);
        m_disAgree.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EULA_Screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

    }

    /**
     * Confirmation dialog for agreeing: Agree records acceptance and moves to login, Cancel only
     * dismisses.
     */
    private void agreeAlertDialog(String message) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("Agree");
        button1.setText("Cancel");
        TextView tv1 = (TextView) dlg.findViewById(R.id.dlg_title);
        tv1.setVisibility(View.GONE);

        TextView tv2 = (TextView) dlg.findViewById(R.id.dlg_message);
        tv2.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag is set first because the preference write below reads its value.
                CCommonData.EulaFlagValue = true;

                // apply writes in the background, so the stored flag may land after the login
                // screen starts; the in-memory flag is already true by then.
                SharedPreferences.Editor editor = (EULA_Screen.this).getSharedPreferences("Setting", MODE_PRIVATE).edit();
                editor.putBoolean("TermsFlag", CCommonData.EulaFlagValue);
                editor.apply();

                // The extra first_login is set to true for the login screen to read.
                Intent intent = new Intent(EULA_Screen.this, LoginScreenPart1.class);
                intent.putExtra("first_login", true);
                startActivity(intent);
                // Finishing removes the agreement from the back stack, so going back from login
                // does not return here.
                finish();
                dlg.dismiss();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // For app types 6 and 7 the positive button takes focus once the dialog shows, so key
        // navigation acts on it first.
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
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
     * Confirmation dialog for disagreeing: OK dismisses and then finishes the screen without
     * writing anything, so the flag keeps its previous value; Cancel only dismisses.
     */
    private void disAgreeAlertDialog(String message) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");
        button1.setText("Cancel");

        TextView tv1 = (TextView) dlg.findViewById(R.id.dlg_title);
        tv1.setVisibility(View.GONE);

        TextView tv2 = (TextView) dlg.findViewById(R.id.dlg_message);
        tv2.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so its window closes before the activity
                // goes away.
                dlg.dismiss();
                finish();
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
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
}
