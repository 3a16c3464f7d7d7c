/*
 * Lists the Windows user accounts reported by the remote host and starts Windows authentication
 * for the one the user picks. The intent flags choose whether every account or only logged-in
 * accounts appear, and m_arraylist maps each visible row to an index in the shared
 * m_FinalObjWindowUserDetails list. A tap on a local account sends its login name to
 * startAuthentication with an empty password. A tap on a domain account or the "Other Users" row
 * opens a login screen with request code 9. Replies arrive in handleMessage, which either finishes
 * the screen, shows an error, or asks for a password. Because the activity installs itself as
 * CCommonData.m_currentUI, those replies are routed to it until it finishes or hands the slot on.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CUIClientInterface;
import OLQ.OLQConstants;
import OLQ.OLQUIInterface;
import OLQ.Status;
import OLQ.WindowUserDetails;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class WindowsUserList extends AppCompatActivity implements OLQUIInterface {

    /**
     * Index into m_WinUsersArrayList of the account last tapped for a local login, not the row
     * position. It is read back when the host asks for a correct password.
     */
    private int m_position;
    /**
     * Row-to-user map: entry k is the m_WinUsersArrayList index shown in row k. It is rebuilt from
     * scratch by UpdateAllUser or UpdateCurrentLoginUser.
     */
    private final ArrayList<Integer> m_arraylist = new ArrayList<>();
    private ListView m_win_user_lv = null;
    private WindowsUserListAdapter m_adapter;
    private Resources m_resource = null;
    /**
     * Intent flags, where nonzero means set. If both are set, the logged-in-only filter wins in
     * UpdateTableData.
     */
    private int m_flagAllUsers, m_flagOnlyLoggedinUsers;
    /**
     * Login state of the row most recently bound in DisplayRowData. It is passed to the password
     * screen as "isLoggedInUser".
     */
    private boolean m_isCurrentLoggedInUser = false;
    /**
     * Lazily created by startProgressBar and nulled by closeProgressBar, so a closed dialog is
     * never reused.
     */
    private ProgressDialog m_progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winlistmain);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Windows User List");

        // Registers this screen in shared state as the current UI, so the status callbacks handled
        // in handleMessage target it.
        CCommonData.m_currentUI = this;

        // App type 4 locks orientation: landscape on tablets, portrait otherwise.
        if (CCommonData.m_OlqAppType == 4) {
            if (CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_win_user_lv = findViewById(android.R.id.list);
        m_win_user_lv.setOnItemClickListener(new returnClickedItem());

        Intent intent = this.getIntent();

        // A missing extra defaults to 0, meaning not set. With both flags 0, m_arraylist stays
        // empty and the list shows no user rows.
        m_flagAllUsers = intent.getIntExtra("flagAllUsers", 0);
        m_flagOnlyLoggedinUsers = intent.getIntExtra("flagOnlyLoggedinUsers", 0);

        m_resource = getResources();

        // Runs after the flags and resources are read, because the row filter and the adapter
        // depend on them.
        UpdateTableData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen_view event on every resume, not just on creation.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "WindowsUserList");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Fills the row map from the intent flags and binds or refreshes the adapter. The adapter
     * reads m_arraylist live, so a notify is enough once it exists.
     */
    private void UpdateTableData() {
        int i, j;
        if (m_flagOnlyLoggedinUsers != 0) {
            UpdateCurrentLoginUser();
        } else if (m_flagAllUsers != 0) {
            UpdateAllUser();
        }

        // Nested scan that keeps the first occurrence of each index. Both Update methods add each
        // index at most once, so lists they build pass through unchanged.
        for (i = 0; i < m_arraylist.size(); i++) {
            int earlierOccurance = 0;
            for (j = 0; j < m_arraylist.size(); j++) {
                if (m_arraylist.get(i).intValue() == m_arraylist.get(j).intValue()) {
                    if (earlierOccurance < 1) {
                        earlierOccurance++;
                    } else {
                        m_arraylist.remove(j);
                    }
                }
            }
        }

        // The adapter is created once, over the shared user-details object. Later calls only
        // notify it so that getCount and getView re-read m_arraylist.
        if (m_adapter == null) {
            m_adapter = new WindowsUserList.WindowsUserListAdapter(this, R.layout.simplerow, CCommonData.m_OlqManager.m_FinalObjWindowUserDetails);
            m_win_user_lv.setAdapter(m_adapter);
        }

        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so back does nothing when no connection is open. When a connection
        // is open, the user must confirm a disconnect.
        if (CCommonData.m_OlqManager.IsConnected()) {
            AskConfirmationToDisconnect();
        }
    }

    /**
     * Maps rows one-to-one onto users. For example, 3 users give the map [0, 1, 2].
     */
    private void UpdateAllUser() {
        int i;
        m_arraylist.clear();
        for (i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
            m_arraylist.add(i);
        }
    }

    /**
     * Keeps only users whose m_loginStatus is 2. For statuses [0, 2, 0, 2] the map becomes [1, 3],
     * so row 0 shows user 1.
     */
    private void UpdateCurrentLoginUser() {
        int i;
        m_arraylist.clear();
        for (i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
            WindowUserDetails userDetails = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails;
            if (userDetails.m_WinUsersArrayList.get(i).m_loginStatus == 2) {
                m_arraylist.add(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 covers the password screen and both domain login screens. RESULT_OK and
        // GO_TO_ROOT both finish with RESULT_OK, so the caller sees success either way.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            if (resultCode == Status.RESULT_CODE_BACK_TO_WINLIST) {
                // Returning to the list hands the callback slot back to this screen, since the
                // child screen had taken it.
                CCommonData.m_currentUI = this;
            }
            if (resultCode == Status.RESULT_CODE_GO_TO_ROOT) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void DrawCursor(Bitmap cursor, int hotSpotX, int hotSpotY) {
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.arg1 carries the status code and, for connection errors, msg.arg2 carries the error
        // detail.
        CUIClientInterface.MessageList statusMsg = CUIClientInterface.MessageList.lookup(msg.arg1);
        switch (statusMsg) {
            case AA_MESSAGE_STATUS_DISCON_BY_USER:
            case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM: {
                // Clears the arrival flag before leaving so that a later connection starts fresh,
                // then drops the UI registration, since this screen is finishing.
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                closeProgressBar();
                CCommonData.m_currentUI = null;
                finish();
            }
            break;

            case AA_MESSAGE_STATUS_CONNECTION_ERROR: {
                CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
                closeProgressBar();
                String errorString = CCommonData.connectionErrorInfo(this, msg.arg2);
                errorMsg(errorString);
            }
            break;

            case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED: {

                // Success closes this screen with RESULT_OK and passes the callback slot to the
                // stored connection target.
                closeProgressBar();
                setResult(Activity.RESULT_OK);
                finish();
                CCommonData.m_currentUI = CCommonData.m_ConnectionTarget;
            }
            break;

            // m_position is the clicked row's user index (m_arraylist maps rows to users). It
            // indexes both m_WinUsersArrayList and the comma-split m_WinUserList, which COlqManager
            // builds in the same order.
            case AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD: {

                closeProgressBar();

                // temp1 takes the login name from the user-details list. temp2 takes the name at
                // the same position in the profile's comma-separated list. For example, m_position
                // 1, list "u0,u1" and machine "PC" give temp2 "u1@PC".
                String temp1 = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_position).m_UserLoginName + '@'
                        + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;

                String temp2 = CCommonData.m_OlqManager.m_ProfRecd.m_WinUserList.split("[,]")[m_position] + '@'
                        + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;

                // The profile's Windows name is overwritten with temp2 before either branch, so
                // both the password screen and a retry use it.
                CCommonData.m_OlqManager.m_ProfRecd.m_WinName = temp2;

                // A name mismatch or an empty stored password sends the user to the password
                // screen. Otherwise the stored password is retried at once.
                if (!temp1.equals(temp2) || CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword.equals("")) {
                    Intent intent = new Intent(this, WindowsUserLoginActivity.class);
                    intent.putExtra("fromWinUserListScreen", true);
                    intent.putExtra("isLoggedInUser", m_isCurrentLoggedInUser);
                    intent.putExtra("position", m_position);
                    this.startActivityForResult(intent, 9);
                } else {
                    if (CCommonData.m_OlqManager.m_ProfRecd != null) {
                        if (!CCommonData.m_OlqManager.m_ProfRecd.m_WinName.equals("")) {
                            // connection type: 1 = LAN, 2 = cloud, 3 = cloud direct
                            switch (CCommonData.m_connection_type) {
                                case OLQConstants.CONNECTION_TYPE_LAN:
                                    startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_LAN));
                                    break;
                                case OLQConstants.CONNECTION_TYPE_CLOUD:
                                    startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD));
                                    break;
                                case OLQConstants.CONNECTION_TYPE_CLOUD_DIRECT:
                                    startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT));
                                    break;
                                default:
                                    break;
                            }

                            // Retries authentication with the profile's saved name and password.
                            // The reply comes back through this same handleMessage.
                            CCommonData.m_client.startAuthentication(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // The action-bar Up button follows the back rules but finishes directly when no connection
        // is open. It still falls through to super.
        if (itemId == android.R.id.home) {
            if (CCommonData.m_OlqManager.IsConnected()) {
                AskConfirmationToDisconnect();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an empty string when the manager or profile is missing, so the disconnect message
     * stays printable.
     */
    public String getMachineName() {
        if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null)
            return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
        else
            return "";
    }

    @Override
    public String whoAmI() {
        return "WindowsUserList";
    }

    /**
     * Shows a Yes/No dialog with the message line hidden. Only Yes acts.
     */
    public void AskConfirmationToDisconnect() {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("Yes");
        button1.setText("No");

        TextView message = (TextView) dlg.findViewById(R.id.dlg_title);
        message.setText(m_resource.getString(R.string.STR_ASK_CONFIRMATION_TO_DISCONNECT_GENERIC));

        TextView tv = (TextView) dlg.findViewById(R.id.dlg_message);
        tv.setVisibility(View.GONE);

        // When the disconnect message arrives, handleMessage closes the progress bar and finishes
        // the screen.
        buttonPos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The progress text is the disconnect message followed by the machine name.
                // Passing true to disconnect marks it as a disconnect the user asked for.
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

        // For app types 6 and 7, Yes takes focus once the dialog is shown. Any failure there is
        // only printed.
        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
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
        dlg.show();
    }


    /**
     * Reuses one dialog across calls and only replaces its message. Back, gamepad B or Escape on
     * key-down closes it, with the same result as a status callback closing it.
     */
    private void startProgressBar(String msg) {
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
            m_progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                            case KeyEvent.KEYCODE_BUTTON_B:
                            case KeyEvent.KEYCODE_ESCAPE: {
                                closeProgressBar();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }
        m_progressDialog.setMessage(msg);
        m_progressDialog.show();
        m_progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).requestFocus();
    }

    private void closeProgressBar() {
        if (m_progressDialog != null) {
            // cancel dismisses the dialog, and nulling the field makes the next startProgressBar
            // build a fresh one.
            m_progressDialog.cancel();
            m_progressDialog = null;
        }
    }

    /**
     * Reuses the two-button layout with the negative button, its companion view and the title
     * hidden, so only the message and OK remain.
     */
    public void errorMsg(String errorString) {

        final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");
        button1.setVisibility(View.GONE);

        TextView message = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        message.setVisibility(View.GONE);

        TextView message2 = (TextView) dlg.findViewById(R.id.dlg_title);
        message2.setVisibility(View.GONE);

        TextView tv = (TextView) dlg.findViewById(R.id.dlg_message);
        tv.setText(errorString);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK also drops a connection that is still open, with false passed to disconnect,
                // before closing.
                if (CCommonData.m_OlqManager.IsConnected()) {
                    CCommonData.m_client.disconnect(false);
                }
                dlg.dismiss();
            }
        });

        if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6) {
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
        dlg.show();
    }

    /**
     * Row adapter over the shared user details. It holds no items of its own: getCount and getView
     * work from m_arraylist, which the enclosing activity owns.
     */
    private class WindowsUserListAdapter extends ArrayAdapter<int[]> {

        /**
         * Type 1 is a user row and type 2 the trailing "Other Users" row. GetTypeForPosition
         * returns 0 for a position past the users when not on a domain.
         */
        static final int ROW_TYPE_1_NO_OTHER_USER_FIELD = 1;
        static final int ROW_TYPE_2_ADD_OTHER_USER_FIELD = 2;

        /**
         * The same object as m_FinalObjWindowUserDetails, passed in at construction. Reads through
         * either reference see the same lists.
         */
        final WindowUserDetails m_winUserEnv;

        WindowsUserListAdapter(Context context, int textViewResourceId,
                               WindowUserDetails winUserEnv) {
            super(context, textViewResourceId);

            m_winUserEnv = winUserEnv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (inflater != null) {
                    convertView = inflater.inflate(R.layout.customrow, null);
                } else {
                    convertView = null;
                }
            }

            ImageView tv4 = convertView.findViewById(R.id.icon);
            TextView tv = convertView.findViewById(R.id.rowTextOfWinList);
            TextView tv1 = convertView.findViewById(R.id.bottomtextOfWinList);

            // Rows are chosen by type, so the "Other Users" row only sets its title and never
            // touches m_arraylist.
            int type = GetTypeForPosition(position);

            if (type == ROW_TYPE_2_ADD_OTHER_USER_FIELD) {
                tv.setText("Other Users");
            } else {
                DisplayRowData(position, tv, tv1, tv4);
            }

            return convertView;
        }

        /**
         * Adds the "Other Users" row only when no user has status 2 and the host is on a domain.
         * For example, 3 mapped users with none logged in on a domain give 4 rows, with row 3 as
         * "Other Users".
         */
        @Override
        public int getCount() {
            boolean loggedInFound = false;

            for (int i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
                if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_loginStatus == 2) {
                    loggedInFound = true;
                    break;
                }
            }
            if (loggedInFound) {
                return m_arraylist.size();
            } else {
                if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_IsOnDomain) {
                    return (m_arraylist.size() + 1);
                } else {
                    return m_arraylist.size();
                }
            }

        }

        /**
         * Only the position one past the last mapped user can be the extra row. That row exists
         * only under the condition checked in getCount.
         */
        int GetTypeForPosition(int position) {

            if (position == m_arraylist.size()) {
                if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_IsOnDomain) {
                    return ROW_TYPE_2_ADD_OTHER_USER_FIELD;
                } else {
                    return 0;
                }
            } else {
                return ROW_TYPE_1_NO_OTHER_USER_FIELD;
            }
        }

        /**
         * Binds one user row: the icon from a file named after the login name, the title, and the
         * login-status text.
         */
        private void DisplayRowData(int position, TextView tv, TextView tv1, ImageView tv4) {

            if (tv != null) {
                if (tv4 != null) {
                    String fileName = "";

                    String imageIconPath = m_adapter.m_winUserEnv.m_ImageIconPath;

                    // Ensures one separator, so "/icons" plus login "u1" becomes "/icons/u1", and
                    // "/icons/" is left as it is.
                    if (imageIconPath.charAt(imageIconPath.length() - 1) != '/') {
                        imageIconPath += "/";
                    }

                    fileName = imageIconPath;

                    fileName += CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_arraylist.get(position)).m_UserLoginName;

                    Bitmap bmp = BitmapFactory.decodeFile(fileName);

                    if (bmp != null) {
                        tv4.setImageBitmap(bmp);
                    } else {
                        // Falls back to a shared default image in the cache folder when the user's
                        // icon file cannot be decoded.
                        tv4.setImageBitmap(BitmapFactory.decodeFile(CCommonData.m_cacheFolder
                                .getAbsolutePath() + "/OLQUserProfile/defaultImage"));
                    }
                }

                if (m_winUserEnv.m_WinUsersArrayList.get(m_arraylist.get(position)).m_UserDisplayName.equals("")) {
                    String domainName = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_arraylist.get(position)).m_LocalMcOrDomainLogin;
                    String loginName = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_arraylist.get(position)).m_UserLoginName;
                    String loginNameWithDomain;

                    if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_IsOnDomain) {
                        if (domainName.equalsIgnoreCase("")) {
                            loginNameWithDomain = loginName;
                        } else {
                            loginNameWithDomain = domainName + "\\" + loginName;
                        }

                        tv.setText(loginNameWithDomain);
                    } else {
                        loginNameWithDomain = loginName;
                        tv.setText(loginNameWithDomain);
                    }

                } else {
                    tv.setText(m_winUserEnv.m_WinUsersArrayList.get(m_arraylist.get(position)).m_UserDisplayName);
                }
            }

            // Statuses other than 2 and 0 leave the text and m_isCurrentLoggedInUser as they were,
            // which matters when a recycled row view is rebound.
            if (tv1 != null) {
                // login status: 2 = logged in, 0 = not logged in
                switch (m_winUserEnv.m_WinUsersArrayList.get(m_arraylist.get(position)).m_loginStatus) {
                    case 2: {
                        tv1.setText("Logged-In");
                        m_isCurrentLoggedInUser = true;
                        break;
                    }
                    case 0: {
                        tv1.setText("");
                        m_isCurrentLoggedInUser = false;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Click handler: routes a tapped row to a domain login screen, or to direct local
     * authentication with an empty password.
     */
    class returnClickedItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_IsOnDomain) {
                // the extra "Other Users" row has no entry in m_arraylist
                String domainName = position < m_arraylist.size()
                        ? CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_arraylist.get(position)).m_LocalMcOrDomainLogin
                        : "";

                // The extra row opens the domain login screen with no prefilled account. Its
                // result comes back under request 9.
                if (position == m_arraylist.size()) {
                    Intent intent = new Intent(WindowsUserList.this, WindowsUserDomainLogin.class);
                    startActivityForResult(intent, 9);
                } else if (domainName.equals("")) { // local pc

                    // Stores the user index, not the row position, so handleMessage can find the
                    // same account if the host then asks for a password.
                    m_position = m_arraylist.get(position);

                    String temp1 = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_position).m_UserLoginName + '@'
                            + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;

                    switch (CCommonData.m_connection_type) {
                        case OLQConstants.CONNECTION_TYPE_LAN:
                            startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_LAN));
                            break;
                        case OLQConstants.CONNECTION_TYPE_CLOUD:
                            startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD));
                            break;
                        case OLQConstants.CONNECTION_TYPE_CLOUD_DIRECT:
                            startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT));
                            break;
                        default:
                            break;
                    }

                    // The chosen name and an empty password are written to the profile and saved
                    // to the database before authentication starts, so a password prompt later
                    // starts from this account.
                    CCommonData.m_OlqManager.m_ProfRecd.m_WinName = temp1;
                    CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = "";
                    CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);

                    CCommonData.m_client.startAuthentication(temp1, "");
                } else {
                    Intent intent = new Intent(WindowsUserList.this, WindowsUserDomainLogin.class);
                    // Passes the domain label to show, the domain to log in to, and the tapped
                    // login name to the domain login screen.
                    String domNameToShow = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_LocalMcOrDomainLogin;

                    String domNameToLogin = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_DomainName;
                    String loginName = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_arraylist.get(position)).m_UserLoginName;

                    intent.putExtra("domainNameToShow", domNameToShow);
                    intent.putExtra("domainNameToLogin", domNameToLogin);
                    intent.putExtra("domainLoginName", loginName);

                    startActivityForResult(intent, 9);
                }
            } else { // local pc

                // Same local login path as above, used when the host is not on a domain. Every row
                // is then a user row, so the map lookup is always valid.
                m_position = m_arraylist.get(position);

                String temp1 = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(m_position).m_UserLoginName + '@'
                        + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;

                // The raw values 1, 2 and 3 pick the same three progress messages as the
                // constant-based switch in the domain branch.
                switch (CCommonData.m_connection_type) {
                    case 1:
                        startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_LAN));
                        break;
                    case 2:
                        startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD));
                        break;
                    case 3:
                        startProgressBar(m_resource.getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT));
                        break;
                    default:
                        break;
                }

                CCommonData.m_OlqManager.m_ProfRecd.m_WinName = temp1;
                CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = "";
                CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);

                CCommonData.m_client.startAuthentication(temp1, "");
            }
        }
    }
}
