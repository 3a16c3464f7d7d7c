package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CUIClientInterface;
import OLQ.OLQUIInterface;
import OLQ.Status;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WindowsUserDomainLogin extends AppCompatActivity implements OLQUIInterface {
   
    private EditText m_et_domainPassword = null ;
    private EditText m_et_domainName = null;
    private Button m_btnlogin = null;
    /**
     * The pending credentials, set by the login click and written to the profile only when
     * authentication succeeds.
     */
    private String m_domainName = null;
    private String m_domainPassword = null;
    /**
     * When true, the OK button in errorMsg finishes the activity instead of disconnecting, and the
     * flag is reset to false.
     */
    private boolean m_goOneStepBack = false;
    private String m_domainLoginName = null;
    private Dialog m_progressDialog;
    private static final String TEXT1 = "To log on to another domain, type domain name\\domain Username.";
    private static final String TEXT2 = "To log on to your computer (not a domain), type machine name\\local Username.";
   private static final String ENTER_CORRECT_WIN_PASSWORD = "Please enter correct Username/Password.";
   private static final String WRONG_FORMAT = "Username format is incorrect, Please enter correct Username.";

    
    @Override
    public void DrawCursor(Bitmap bitmap, int page, int offset) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winuser_domain_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Host PC Login");
        CCommonData.m_currentUI = this;
        // App type 4 locks orientation: landscape on tablets, portrait otherwise. Other app types
        // keep the default.
        if (CCommonData.m_OlqAppType == 4) {
            if (CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_et_domainName = (EditText) findViewById(R.id.et_domain_name);

        m_et_domainPassword = (EditText) findViewById(R.id.et_domain_password);
        m_btnlogin = (Button) findViewById(R.id.domain_login);
        m_btnlogin.setOnClickListener(click);

        Intent intent = getIntent();
        String domainName = intent.getStringExtra("domainNameToShow");
        String domainNameToLogin = intent.getStringExtra("domainNameToLogin");
        String domainUserName = intent.getStringExtra("domainLoginName");
        TextView tv1 = (TextView) findViewById(R.id.tv1);
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        if (domainName != null && domainNameToLogin != null && domainUserName != null) {
            this.m_domainLoginName = domainName +'\\' + domainUserName;
            String d_name = domainName +'\\' + domainUserName;
            // INVISIBLE hides the input group but keeps its layout space.
            findViewById(R.id.layout_group_domain_user_name).setVisibility(View.INVISIBLE);
            TextView tvdomain_login_name = (TextView) findViewById(R.id.tv_domain_user_login_name);
            tvdomain_login_name.setText(d_name);
        } else {

            findViewById(R.id.layout_group_domain_user_name).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_domain_user_login_name).setVisibility(View.GONE);
            tv1.setText(TEXT1);
            tv2.setText(TEXT2);
        }

        // Enter or D-pad center on key-down submits as if the button were tapped. Other keys and
        // key-up events are not consumed, so the password field still handles them.
        m_et_domainPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isConsumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            m_btnlogin.performClick();
                            isConsumed = true;
                            break;
                        default:
                            break;
                    }
                }

                return isConsumed;
            }
        });
        // Assumes CCommonData.m_OlqManager is already set when this activity is created.
        CCommonData.m_OlqManager.m_winuserLoginActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check stops a newer instance's registration from being cleared when an
        // older instance is destroyed.
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_winuserLoginActivity == this)
            CCommonData.m_OlqManager.m_winuserLoginActivity = null;
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // A screen-view analytics event is logged on every resume, not only on first display.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WindowsUserDomainLogin");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    private final OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.domain_login) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_et_domainPassword.getApplicationWindowToken(), 0);
                String winName = "";
                if (m_domainLoginName==null){
                     winName = m_et_domainName.getText().toString().trim();
                }else {
                     winName = m_domainLoginName;
                }
                // Both name and password are trimmed, so leading and trailing spaces in a password
                // are not sent.
                String winPass = m_et_domainPassword.getText().toString().trim();

                if(winName != null && !winName.equals("")) {

                    if (winPass !=null &&  !winPass.equals("")){

                        // A name must contain a backslash or an @. For example, "user" alone shows
                        // WRONG_FORMAT.
                        if (!winName.contains("\\") && !(winName.contains("@"))){
                            showDialog(WRONG_FORMAT);
                        } else {

                            if(winName.contains("\\")) {

                                // "DOMAIN\\user" becomes "user@DOMAIN"
                                String domainNamePassAtserateSet[] = winName.split("\\\\");
                                if (domainNamePassAtserateSet.length < 2) {
                                    showDialog(WRONG_FORMAT);
                                    return;
                                }
                                String userNamee = domainNamePassAtserateSet[1];
                                String domainNamee = domainNamePassAtserateSet[0];
                                winName = userNamee +'@'+ domainNamee;
                                m_domainName = winName;
                                m_domainPassword = winPass;
                            } else if(winName.contains("@")) {
                                m_domainName = winName;
                                m_domainPassword = winPass;
                            }

                            Log.d("DOMAIN", " Winname=" + m_domainName);
                            startProgressBar("Authenticating, Please wait...");
                            // The outcome arrives asynchronously through handleMessage, which
                            // closes the progress dialog on error, wrong password or success.
                            CCommonData.m_client.startAuthentication(winName, winPass);
                        }
                    } else {
                        showDialog("Please enter Password");
                    }

                } else {
                    showDialog("Please enter Username");
                }
            }
        }
    };

    /**
     * Home behaves like back: it sets the result, restores m_currentUI and finishes. It then still
     * falls through to the superclass call.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Status.RESULT_CODE_BACK_TO_WINLIST);
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
     
    @Override
    public void onBackPressed() {
        setResult(Status.RESULT_CODE_BACK_TO_WINLIST);
        CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
        finish();
    }

    /**
     * msg.arg1 selects the status, and msg.arg2 carries the connection error code. Statuses not
     * listed here are ignored.
     */
    public void handleMessage(Message msg) {

        CUIClientInterface.MessageList amsg = CUIClientInterface.MessageList.lookup(msg.arg1);

        switch (amsg) {
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
                // A disconnect only clears the packet flag. It leaves any progress dialog open and
                // shows no message.
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                break;
            case AA_MESSAGE_STATUS_CONNECTION_ERROR: {
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                closeProgressBar();
                errorMsg(CCommonData.connectionErrorInfo(this, msg.arg2));
            }
            break;
            // The progress dialog is closed so the user can retype the password; the activity
            // stays open.
            case AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD: {
                closeProgressBar();
                showDialog(ENTER_CORRECT_WIN_PASSWORD);
            }
            break;
            case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED: {
                // Credentials reach the profile and database only here, after the client reports
                // success.
                CCommonData.m_OlqManager.m_ProfRecd.m_WinName = m_domainName;
                CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = m_domainPassword;
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
                closeProgressBar();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_et_domainPassword.getApplicationWindowToken(), 0);
                setResult(Activity.RESULT_OK);
                finish();
                // m_currentUI is reset after finish(), which only schedules the close, so this
                // ordering still takes effect.
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
            }
            break;

        }

    }

    /**
     * The OK button finishes the activity if m_goOneStepBack is set. Otherwise it disconnects the
     * client when connected. In both cases it then dismisses the dialog.
     */
    @SuppressLint("WrongViewCast")
    public void errorMsg(String msgStr) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button negativeButton = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        positiveButton.setText("OK");
        negativeButton.setVisibility(View.GONE);
        TextView tvHideButton = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tvHideButton.setVisibility(View.GONE);
        TextView tvTitle =  (TextView) dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvMsg =  (TextView) dlg.findViewById(R.id.dlg_message);
        tvMsg.setText(msgStr);
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (m_goOneStepBack) {
                    m_goOneStepBack = false;
                    finish();
                } else if (CCommonData.m_OlqManager.IsConnected())
                    CCommonData.m_client.disconnect(true);

                dlg.dismiss();
            }
        });
        // For app types 6 and 7 the OK button takes focus when the dialog appears, so a key press
        // can confirm it without touching the screen.
        if ((CCommonData.m_OlqAppType == 7)||(CCommonData.m_OlqAppType == 6)) {

            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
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
    dlg.show();
    }

    /**
     * Uses the same layout as errorMsg, but OK only dismisses the dialog and leaves the connection
     * and activity unchanged.
     */
    @SuppressLint("WrongViewCast")
    private void showDialog(String msg) {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button negativeButton = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        positiveButton.setText("OK");
        negativeButton.setVisibility(View.GONE);
        TextView tvHideButton = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        tvHideButton.setVisibility(View.GONE);
        TextView tvTitle =  (TextView) dlg.findViewById(R.id.dlg_title);
        tvTitle.setVisibility(View.GONE);
        TextView tvMsg =  (TextView) dlg.findViewById(R.id.dlg_message);
        tvMsg.setText(msg);
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dlg.dismiss();
            }
        });
        // Same focus handling as in errorMsg for app types 6 and 7.
        if ((CCommonData.m_OlqAppType == 7)||(CCommonData.m_OlqAppType == 6)) {

            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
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
        dlg.show();
    }

    /**
     * An existing dialog is reused and only its message text is replaced. A new one is built only
     * after closeProgressBar has cleared the field.
     */
    private void startProgressBar(String message) {
        if (m_progressDialog == null) {
            m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }

        TextView info = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
        info.setText(message);
        m_progressDialog.show();
    }

    private void closeProgressBar() {
        if (m_progressDialog != null)
            m_progressDialog.dismiss();
        // Clearing the field makes the next startProgressBar build a fresh dialog; calling this
        // with no dialog open does nothing harmful.
        m_progressDialog = null;
    }
        
    /**
     * Reports this activity's name through OLQUIInterface.
     */
    @Override public String whoAmI() { return "WindowsUserDomainLogin";}

}
