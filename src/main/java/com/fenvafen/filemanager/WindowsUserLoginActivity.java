/*
 * Collects a host PC user name and password, sends them for authentication through the shared
 * client in CCommonData, and reacts to the outcome that arrives in handleMessage. onCreate reads
 * the chosen user's list position and some flags from the launching Intent. It uses them to show
 * the user's name and picture from the shared user list, and it registers this activity as the
 * current UI and in the manager's m_winuserLoginActivity slot. The login button, or Enter on the
 * password field, shows a progress dialog and starts authentication. handleMessage then saves the
 * credentials and finishes with RESULT_OK, shows a retry or error dialog, or finishes on
 * disconnect.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CUIClientInterface;
import OLQ.LoggingThread;
import OLQ.OLQUIInterface;
import OLQ.Status;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class WindowsUserLoginActivity extends AppCompatActivity implements OLQUIInterface {
    /* various info stored here to perform on UI */
    private boolean       m_isLoggedInUser;
    /**
     * Index into m_WinUsersArrayList of the chosen user, read from the "position" extra; it is -1
     * when the extra is absent, which skips the name label setup by position.
     */
    private int m_position;
    /**
     * Value of the "invalidPass" extra; 1000 makes onCreate prefill the password field with the
     * password stored in the profile record.
     */
    private int m_errorPassCheck;
    boolean m_boolIsUserName = true; // false when the user name has to be typed into the edit text

    /**
     * One shared progress dialog: startProgressBar creates it lazily, and closeProgressBar
     * dismisses it and nulls it, so the next start builds a new one.
     */
    private Dialog m_progressDialog;
    /**
     * From the "fromWinUserListScreen" extra; when true, Back and Up return
     * RESULT_CODE_BACK_TO_WINLIST instead of asking whether to disconnect.
     */
    private boolean m_isFromWinLoginScreen = false;
    private Resources m_resource = null;

    /**
     * Shows a one-button message dialog; pressing OK also clears the password field, so the user
     * retypes it after a rejected password.
     */
    private void showDialog(String message) {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");

        button1.setVisibility(View.GONE);
        (dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
        (dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.dlg_message)).setText(message);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_password.setText("");
                dlg.dismiss();
            }
        });

        // For app types 6 and 7 the OK button takes focus when the dialog appears, so a DPAD or
        // Enter press activates it; the other two dialogs repeat this block.
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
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
     * When a progress dialog already exists, only its text is replaced, so consecutive calls
     * (authenticating, then disconnecting) do not stack dialogs.
     */
    private void startProgressBar(String message) {
        if (m_progressDialog == null) {
            m_progressDialog = new Dialog (this, R.style.CrownTheme_Dialog_Alert);
            m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) m_progressDialog.findViewById(R.id.tv_pb_msg)).setText(message);

        m_progressDialog.show();
    }

    private void closeProgressBar() {
        if (m_progressDialog!=null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    /**
     * Set to true only when the user confirms a disconnect; handleMessage then suppresses the
     * wrong-password dialog. Nothing in this class sets it back to false.
     */
    private boolean m_skipPasswordFailedMsg = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winuserlogin);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Host PC Login");

        // Registers this activity as the current UI in shared state; it is switched to
        // m_ConnectionTarget or null when this screen finishes.
        CCommonData.m_currentUI = this;
        // App type 4 locks the orientation: landscape on tablets, portrait otherwise.
        if (CCommonData.m_OlqAppType == 4) {

            if (CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final TextView winNameView = (TextView)this.findViewById(R.id.winname);
        Button btnlogin= (Button)this.findViewById(R.id.winlogin);
        m_password = ((EditText)this.findViewById(R.id.winpassword));
        m_edittxtWinName = ((EditText)this.findViewById(R.id.winname_edittext));

        m_resource = getResources();
        Intent intentExtra = getIntent();
        // Missing extras default to -1 or false, which means no selected entry, no prefill, not
        // the logged-in user and not opened from the user list.
        m_position = intentExtra.getIntExtra("position", -1);
        m_errorPassCheck = intentExtra.getIntExtra("invalidPass", -1);
        m_isLoggedInUser = intentExtra.getBooleanExtra("isLoggedInUser",false);
        m_isFromWinLoginScreen = intentExtra.getBooleanExtra("fromWinUserListScreen", false);

        // With a known position, the label shows the display name, or the login name when the
        // display name is empty; the name edit box is made invisible.
        if( m_position != -1 )
        {
            if (getWinName() != null) {
                if (getUserDisplayName().contentEquals(""))
                    winNameView.setText(getUserLoginName());
                else
                    winNameView.setText(getUserDisplayName());
                m_edittxtWinName.setVisibility(View.INVISIBLE);
            } else {
                // The entry has no login name, so the label is hidden and the login click reads
                // the name the user types into m_edittxtWinName.
                winNameView.setVisibility(View.INVISIBLE);
                m_boolIsUserName = false;
            }
        }


        // The picture is loaded only when an icon folder exists and a user entry can be resolved,
        // either as the logged-in user or by position.
        if(getImageIconPath() !=null && (m_isLoggedInUser || m_position != -1))
        {
            ImageView imgUser = ((ImageView)this.findViewById(R.id.imageView1));
            String imagePath = getImageIconPath();
            // Adds a trailing slash before the login name is appended as the file name; for
            // example, folder "/icons" and login "user1" give "/icons/user1".
            if(imagePath.charAt(imagePath.length() - 1) != '/')
            {
                imagePath += "/";
            }
            Bitmap bMap = BitmapFactory.decodeFile(imagePath + getUserLoginName());
            if(bMap != null)
                imgUser.setImageBitmap(bMap);
            else
            {
                // There is no picture for this user, so the default image in the app cache folder
                // is used; if that decode also fails, a null bitmap is set.
                bMap = BitmapFactory.decodeFile(CCommonData.m_cacheFolder.getAbsolutePath()+ "/OLQUserProfile/defaultImage");
                imgUser.setImageBitmap(bMap);
            }

        }

		if(m_errorPassCheck == 1000){
			m_password.setText(CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
		}

        // Enter or DPAD center on key-down clicks the login button, and returning true consumes
        // the event; key-up and other keys return false, so typing works normally.
        m_password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, final int keyCode, final KeyEvent key) {
                if (key.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER: {
                            btnlogin.performClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProgressBar(m_resource.getString(R.string.PROGRESS_TYPE_WINDOWS_AUTHENTICATION_MSG));

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_password.getApplicationWindowToken(), 0);
                String winName = null;
                String winPass = null;

                // Chooses where the name comes from: the typed name when no stored login name
                // exists, otherwise login@machine from getWinName. With neither, winName stays
                // null and no authentication starts.
                if (!m_boolIsUserName) {
                    winName = m_edittxtWinName.getText().toString().trim();
                } else if (m_position != -1) {
                    winName = getWinName();
                }
                // The password is trimmed like the typed name before it is sent.
                winPass = m_password.getText().toString().trim();

                if (winName != null) {
                    Log.d("WIN", " Winname="+winName);
                    // The credentials are kept in fields because they are only written to the
                    // profile after handleMessage receives the authenticated status.
                    m_winName = winName;
                    m_winPass = winPass;
                    CCommonData.m_client.startAuthentication(winName, winPass);
                }else {
                    Log.d("****invalid****","winname & winpass");

                }
            }

        });
        // Registers this instance with the manager; onDestroy clears the slot only while it still
        // points here, so a newer instance's registration is kept.
        CCommonData.m_OlqManager.m_winuserLoginActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_winuserLoginActivity == this)
            CCommonData.m_OlqManager.m_winuserLoginActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs a screen_view analytics event each time the activity resumes, not only when it is
        // first created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(WindowsUserLoginActivity.this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WindowsUserLoginActivity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
	
	@Override
	public void onBackPressed() {
        // If opened from the user list, the screen returns there with a dedicated result code and
        // hands the current UI back to the connection target; otherwise leaving means
        // disconnecting, so the user is asked first.
        if(m_isFromWinLoginScreen) {
            setResult(Status.RESULT_CODE_BACK_TO_WINLIST);
            finish();
            CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
        }
        else {

            AskConfirmationToDisconnect();
        }
	}

    /**
     * Yes/No dialog: Yes shows a disconnecting message that names the host machine and asks the
     * client to disconnect, and the disconnect status then finishes the activity in handleMessage.
     */
    public void AskConfirmationToDisconnect() {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("Yes");
        button1.setText("No");

        ((TextView) dlg.findViewById(R.id.dlg_title)).setText(m_resource.getString(R.string.STR_ASK_CONFIRMATION_TO_DISCONNECT_GENERIC));
        ((TextView) dlg.findViewById(R.id.dlg_message)).setVisibility(View.GONE);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Set before disconnecting so that a wrong-password status arriving afterwards
                // does not open a dialog over the disconnect progress.
                m_skipPasswordFailedMsg = true;
                startProgressBar(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG) + getMachineName());
                CCommonData.m_client.disconnect(true);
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
                public void onShow(DialogInterface dialogInterface) {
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
		// The toolbar Up arrow behaves exactly like Back; the result of the super call is returned
		// for every item.
		if (item.getItemId() == android.R.id.home) { 
            if(m_isFromWinLoginScreen) {
                setResult(Status.RESULT_CODE_BACK_TO_WINLIST);
                finish();
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
            }
            else {

                AskConfirmationToDisconnect();
            }
		}
		
		return (super.onOptionsItemSelected(item));
	}

    @Override
    public String whoAmI() {
        // Fixed identifier of this screen, returned for the OLQUIInterface query.
        return "WindowsUserLoginActivity";
    }

    /* login name + "@" + host machine name */
    public String getWinName() {
        // Returns null when there is no login name, which onCreate uses to switch to typed-name
        // entry; otherwise, for example, "user1" on machine "PC1" gives "user1@PC1".
        String loginName = getUserLoginName();
        if (loginName == null || loginName.isEmpty())
            return null;
        return loginName + "@"+ CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
    }

    public String getMachineName () {
        // Returns an empty string when the manager or its profile record is missing, so the
        // disconnect progress message can still be built.
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null)
            return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        else
            return "";
    }
    //*********************************************-----------User Display Name----------************************************************

    public String getUserDisplayName()
    {
        // For the logged-in user, returns the first list entry whose m_loginStatus is 2; if no
        // entry matches, or the user is not the logged-in one, the entry at m_position is used.
        if(m_isLoggedInUser)
        {
            for(int i=0; i< CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++)
            {
                if( CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_loginStatus == 2 )
                {
                    return CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_UserDisplayName;
                }
            }
        }
        return CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_position).m_UserDisplayName;
    }

    //*********************************************-----------User Login Name----------************************************************
    public String getUserLoginName()
    {
        // Same lookup as getUserDisplayName, but for the login name; an
        // ArrayIndexOutOfBoundsException during the scan is only logged, and then the entry at
        // m_position is used.
        if(m_isLoggedInUser) {
            try {
                for (int i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
                    if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_loginStatus == 2) {
                        return CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_UserLoginName;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException err)
            {
                LoggingThread.getLogger().LogInfo("WindowsUserLoginActivity.getUserLoginName", err.toString());
            }
        }

        return CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_position).m_UserLoginName;

    }

    public String getImageIconPath()
    {
        // Folder with per-user picture files named by login name; a null value makes onCreate skip
        // the picture.
        return CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_ImageIconPath;
    }

    private EditText m_password = null;
    private EditText m_edittxtWinName = null;
    /**
     * Name and password of the last login attempt; they are copied into the profile when
     * authentication succeeds.
     */
    private String m_winName = null;
    private String m_winPass = null;
    @Override
    public void handleMessage(Message msg) {
        // Dispatches on the status code in arg1; for connection errors, arg2 carries the value
        // passed to connectionErrorInfo.
        switch (CUIClientInterface.MessageList.lookup(msg.arg1)) {
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM: {
                // Either kind of disconnect clears the arrival flag, closes the progress dialog,
                // clears the current UI and closes the screen.
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;

                closeProgressBar();
                CCommonData.m_currentUI = null;
                finish();
            }
            break;
            case AA_MESSAGE_STATUS_CONNECTION_ERROR: {
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                closeProgressBar();
                // Shows the text built from arg2; the dialog's OK button disconnects if the
                // manager still reports a connection.
                errorMsg(CCommonData.connectionErrorInfo(this, msg.arg2));
            }
            break;
            // A rejected password closes the progress dialog and shows a retry message whose OK
            // button clears the password field.
            case AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD:
                if (!m_skipPasswordFailedMsg) { // To avoid showing dialog while disconnecting
                    closeProgressBar();
                    showDialog(m_resource.getString(R.string.STR_ENTER_CORRECT_WIN_PASSWORD));
                }
                break;
            case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED: {
                // save the Windows user name and password to the profile
                CCommonData.m_OlqManager.m_ProfRecd.m_WinName = m_winName;
                CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = m_winPass;

                // Saves the profile record, which now holds the accepted credentials, to the
                // database before the screen closes.
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);

                closeProgressBar();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(m_password.getApplicationWindowToken(), 0);
                // RESULT_OK tells the caller that authentication succeeded; after finish, the
                // current UI is handed back to the connection target.
                setResult(RESULT_OK); //sending -1 as resultCode
                finish();
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
            }
            break;

            default:
                break;
        }
    }

    /**
     * Error dialog for connection failures; its OK button first disconnects when the manager still
     * reports a connection, then dismisses the dialog.
     */
    public void errorMsg(String errorMsg)
    {
        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);

        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");
        button1.setVisibility(View.GONE);
        (dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
        ((TextView) dlg.findViewById(R.id.dlg_message)).setText(errorMsg);


        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(true);
                }

                dlg.dismiss();
            }
        });

        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
            dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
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
     * Interface callback with an empty body; any cursor bitmap sent to this screen is ignored.
     */
    @Override
    public void DrawCursor(Bitmap bmp, int x, int y) {

    }
}
