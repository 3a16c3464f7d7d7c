/*
 * Screen for changing the signed-in user's password. The change button, or an enter-type key in
 * the retype field, runs changePasswordUI, which checks the three fields locally and stops at the
 * first failing rule with an OK-only dialog. When every check passes, changePasswordUsingVolley
 * posts the account email from the shared settings and both passwords to the gateway's
 * change-password script, with a progress dialog shown while it waits. The numeric status in the
 * reply picks the result message, and only status 0 closes the screen when OK is tapped. Any
 * pending request is cancelled in onDestroy.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.MyVolleySingleton;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ChangePassword extends AppCompatActivity {

    /**
     * Cached in onCreate; every message string is read through it, so it must be set before any
     * dialog is built.
     */
    private Resources m_resource = null;
    /**
     * The one progress dialog; it is null whenever none is open, because closeProgressBar resets
     * it.
     */
    private Dialog m_progressDialog = null;
    private EditText CurrentPassword;
    private EditText NewPassword;
    private EditText ReTypeNewPassword;
    private Button Change;
    /**
     * Latest queued request, kept only so onDestroy can cancel it; it is not cleared when the
     * reply arrives.
     */
    private StringRequest m_changeRequest = null;
    /**
     * Routes clicks by view id; only the change button is wired to it.
     */
    private final View.OnClickListener connectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId())
            {
                case R.id.btnchange:
                changePasswordUI();
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_layout);

        // The up arrow this enables is handled in onOptionsItemSelected as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change Password");

        // For app type 4 the orientation is locked by device size; other types keep the default.
        if (CCommonData.m_OlqAppType == 4) {
            if(CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_resource = getResources();
        // Each field is made focusable, touch-focusable and enabled explicitly, and the no-extract
        // flag stops the keyboard from switching to a full-screen editor in landscape.
        CurrentPassword = (EditText) findViewById(R.id.etcp);
        CurrentPassword.setFocusable(true);
        CurrentPassword.setFocusableInTouchMode(true);
        CurrentPassword.setEnabled(true);
        CurrentPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        NewPassword = (EditText) findViewById(R.id.etnp);
        NewPassword.setFocusable(true);
        NewPassword.setFocusableInTouchMode(true);
        NewPassword.setEnabled(true);
        NewPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ReTypeNewPassword = (EditText) findViewById(R.id.etrtnp);
        ReTypeNewPassword.setFocusable(true);
        ReTypeNewPassword.setFocusableInTouchMode(true);
        ReTypeNewPassword.setEnabled(true);
        ReTypeNewPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        Change = (Button) findViewById(R.id.btnchange);
        Change.setOnClickListener(connectListener);

        // Enter-like keys in the last field submit the form as if the button had been clicked.
        ReTypeNewPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only key-down is matched, so one press submits once; the key-up of the same key
                // falls through as unhandled.
                if((keyEvent.getAction()==KeyEvent.ACTION_DOWN) && ((i==KeyEvent.KEYCODE_DPAD_CENTER) ||
                i==KeyEvent.KEYCODE_ENTER || i==KeyEvent.KEYCODE_BUTTON_A || i==KeyEvent.KEYCODE_BUTTON_SELECT || i==KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    // Compares the view this listener received with the retype field; the key is
                    // consumed with true whether or not they match.
                    if(findViewById(view.getId()) == findViewById(R.id.etrtnp)){
                        Change.requestFocus();
                        Change.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen-view event each time the activity resumes, not only when it is created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ChangePassword");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

    }

    /**
     * Checks run in a fixed order and the first failure wins, so only one message is shown. All
     * three values are trimmed first, so spaces alone count as empty. Example: new password
     * "abcdefgh" passes the length check (8) but fails the digit check; "abcdefg1" passes both
     * pattern checks and then must equal the retyped value exactly.
     */
    private void changePasswordUI() {

        String currentPass = CurrentPassword.getText().toString().trim();
        String newPass = NewPassword.getText().toString().trim();
        String reTypeNewPass = ReTypeNewPassword.getText().toString().trim();

        if (currentPass.length() == 0) {
         MsgDialog(m_resource.getString(R.string.STR_ENTER_CURRENT_PASSWORD));
        } else if (newPass.length() == 0) {
         MsgDialog(m_resource.getString(R.string.STR_ENTER_NEW_PASSWORD));
        } else if (newPass.length() < 8){
            MsgDialog(m_resource.getString(R.string.STR_NEW_PASSWORD_VALIDATION_LENGTH));
        }else if (!newPass.matches(".*[0-9].*")){
            MsgDialog(m_resource.getString(R.string.STR_NEW_PASSWORD_CONSIST_AT_LEAST_ONE_NUM_AND_ONE_LETTER));
        }else if(!newPass.matches(".*[a-zA-Z].*")) {
            MsgDialog(m_resource.getString(R.string.STR_NEW_PASSWORD_CONSIST_AT_LEAST_ONE_NUM_AND_ONE_LETTER));
        }else if (reTypeNewPass.length() == 0) {
            MsgDialog(m_resource.getString(R.string.STR_RETYPE_NEW_PASSWORD));
        }else if(!newPass.equals(reTypeNewPass)){
            MsgDialog(m_resource.getString(R.string.STR_PASS_DO_NOT_MATCHED));
        }else {
            // The user name sent is the email from the shared settings, not anything typed on this
            // screen.
            changePasswordUsingVolley(CCommonData.m_AppSetting.OLQSettingsUserEmailId, currentPass, newPass);
        }
    }

    /**
     * Shows the progress dialog before queueing so it covers the whole round trip; both the
     * success and error callbacks close it.
     */
    private void changePasswordUsingVolley( final String userEmail, final String currentPass, final String newPass){
        startProgressBar(m_resource.getString(R.string.STR_CHANGING_PASSWORD));
        // The host comes from the configured gateway setting; the path is fixed.
        String uri = "https://"+CCommonData.m_AppSetting.OLQSettingsConnGateway+"/uam/login/changepassword.php";

        StringRequest stringRequest=new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("URL", "onResponse: "+ response);
                        closeProgressBar();

                        // A null or empty body closes the progress dialog but shows no message.
                        if(response!=null && !response.equals("")){
                            // status code is the value after the first '=' or ';'
                            String []str = response.split("[=;]");
                            int value;
                            // A body with no '=' or ';' splits into one element, so str[1] throws
                            // and the generic failure message is shown; a non-numeric token ends
                            // the same way.
                            try {
                                value = Integer.parseInt(str[1]);
                            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                                MsgDialog(m_resource.getString(R.string.STR_CHANGE_PASSWORD_FAILED));
                                return;
                            }
                            String alertText = null;
                            // Example: a reply "x=-3;" splits into "x" and "-3", giving the
                            // wrong-current-password message; "x=0" gives success; any other
                            // number gives the generic failure.
                            switch (value){
                                case 0:
                                    alertText = m_resource.getString(R.string.STR_CHANGE_PASSWORD_SUCCESSFUL);
                                    break;
                                case -3:
                                    alertText = m_resource.getString(R.string.STR_INCORRECT_CURRENT_PASSWORD);
                                    break;
                                default:
                                    alertText = m_resource.getString(R.string.STR_CHANGE_PASSWORD_FAILED);
                                    break;
                            }
                            // The status is passed on so the OK button closes the screen only on
                            // success.
                            MsgDialog1(alertText, value);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors only log and hide the progress dialog; no message
                        // is shown.
                        Log.d("URL", "Post Error: " + error);
                        closeProgressBar();
                    }
                }
        ){
            // Form fields sent in the POST body; Volley encodes them because POST is a method with
            // a body.
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("noui", "1");
                params.put("uname", userEmail);
                params.put("pname", currentPass);
                params.put("newpassword",newPass);
                return params;
            }

            // Replaces the default header map with just the form content type.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        MyVolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
        // Kept after queueing so a later onDestroy can cancel it and keep its callbacks from
        // reaching a destroyed activity.
        m_changeRequest = stringRequest;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    onBackOperation();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Left empty so the default back handling reached through super.dispatchKeyEvent does not
     * finish the screen a second time.
     */
    @Override
    public void onBackPressed() {
    }

    private void onBackOperation() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy means Volley will not deliver the reply, so no dialog
        // is built on a finished activity.
        if (m_changeRequest != null) {
            m_changeRequest.cancel();
        }
        super.onDestroy();
    }

    /**
     * Result dialog built from the two-button layout, with the second button and its companion
     * view hidden. Tapping OK with status 0 finishes the activity; any other status only
     * dismisses, leaving the fields for another try.
     */
    private void MsgDialog1(String message, final int status) {
        final Dialog dlg = new Dialog(this,R.style.CrownTheme_Dialog_Alert);
        // Must come before setContentView, or the window feature request fails.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        // Back can still close it, but taps outside cannot.
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");

        button1.setVisibility(View.GONE);
        TextView tv = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tv.setVisibility(View.GONE);

        TextView tv1 = (TextView) dlg.findViewById(R.id.dlg_title);
        tv1.setVisibility(View.GONE);

        TextView tv2 = (TextView) dlg.findViewById(R.id.dlg_message);
        tv2.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(status == 0){
                    finish();
                }
                dlg.dismiss();
            }
        });
        // For app types 6 and 7 focus moves to OK once the dialog is on screen, so key navigation
        // starts on it.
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
     * Same layout and focus handling as MsgDialog1, but OK only dismisses; used for validation and
     * parse failures.
     */
    private void MsgDialog(String message) {
        final Dialog dlg = new Dialog(this,R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");

        button1.setVisibility(View.GONE);
        TextView tv = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tv.setVisibility(View.GONE);

        TextView tv1 = (TextView) dlg.findViewById(R.id.dlg_title);
        tv1.setVisibility(View.GONE);

        TextView tv2 = (TextView) dlg.findViewById(R.id.dlg_message);
        tv2.setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackOperation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the open dialog if there is one and only swaps its message; otherwise builds it.
     */
    private void startProgressBar(String msg) {
        if (null == m_progressDialog) {
            m_progressDialog = new Dialog(this,R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView tv = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
        tv.setText(msg);
        m_progressDialog.show();
    }

    /**
     * Nulled after dismissing so the next startProgressBar builds a fresh dialog; calling it with
     * no dialog does nothing.
     */
    private void closeProgressBar() {
        if (null != m_progressDialog) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
    }
}
