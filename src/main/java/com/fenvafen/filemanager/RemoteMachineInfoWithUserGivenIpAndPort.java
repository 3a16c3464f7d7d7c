/*
 * Lets the user type or pick a host address and port, checks the port, and stores both in the
 * "Setting" preferences before returning. onCreate fills the two text fields from saved host
 * values. It also turns a colon-separated list of up to six saved hosts into tappable rows,
 * keeping each host's address and port in fields. One shared click listener copies a tapped slot
 * into the text fields, or saves the typed values and finishes with result 1. Back and the home
 * arrow finish with RESULT_OK instead.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RemoteMachineInfoWithUserGivenIpAndPort extends AppCompatActivity {
    /**
     * Text fields the user edits. The saved-host rows write into them and the connect button reads
     * them.
     */
    private EditText m_et_custom_ip = null;
    private EditText m_et_custom_port = null;
    /**
     * Address and port of each saved-host slot. They are filled in onCreate only when ipGroup has
     * enough fields, and a slot left null makes its click case change nothing.
     */
    private String m_custom_ip1 = null, m_custom_port1 = null;
    private String m_custom_ip2 = null, m_custom_port2 = null;
    private String m_custom_ip3 = null, m_custom_port3 = null;
    private String m_custom_ip4 = null, m_custom_port4 = null;
    private String m_custom_ip5 = null, m_custom_port5 = null;
    private String m_custom_ip6 = null, m_custom_port6 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_machine_info_with_user_given_ip_and_port);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Direct IP address of Host PC");
        // Orientation is fixed only for app type 4: landscape on tablets, portrait otherwise.
        // Other types leave the requested orientation unchanged.
        if (CCommonData.m_OlqAppType == 4) {
            if (CCommonData.isTablet(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        m_et_custom_ip = findViewById(R.id.ip_address_edit_text);
        m_et_custom_port = findViewById(R.id.port_edit_text);
        Button connectCustomIp = findViewById(R.id.connect_with_custom_ip);
        // The connect button, each row and each row's label all share one listener, which tells
        // them apart by view id.
        connectCustomIp.setOnClickListener(listener);

        LinearLayout ll_select_ip1 = findViewById(R.id.ll_select_ip1);
        ll_select_ip1.setOnClickListener(listener);
        TextView select_ip1 = findViewById(R.id.select_ip1);
        select_ip1.setOnClickListener(listener);

        LinearLayout ll_select_ip2 = findViewById(R.id.ll_select_ip2);
        ll_select_ip2.setOnClickListener(listener);
        TextView select_ip2 = findViewById(R.id.select_ip2);
        select_ip2.setOnClickListener(listener);

        LinearLayout ll_select_ip3 = findViewById(R.id.ll_select_ip3);
        ll_select_ip3.setOnClickListener(listener);
        TextView select_ip3 = findViewById(R.id.select_ip3);
        select_ip3.setOnClickListener(listener);

        LinearLayout ll_select_ip4 = findViewById(R.id.ll_select_ip4);
        ll_select_ip4.setOnClickListener(listener);
        TextView select_ip4 = findViewById(R.id.select_ip4);
        select_ip4.setOnClickListener(listener);

        LinearLayout ll_select_ip5 = findViewById(R.id.ll_select_ip5);
        ll_select_ip5.setOnClickListener(listener);
        TextView select_ip5 = findViewById(R.id.select_ip5);
        select_ip5.setOnClickListener(listener);

        LinearLayout ll_select_ip6 = findViewById(R.id.ll_select_ip6);
        ll_select_ip6.setOnClickListener(listener);
        TextView select_ip6 = findViewById(R.id.select_ip6);
        select_ip6.setOnClickListener(listener);

        // The prefill reads the keys hostIp and hostPort, while the connect button writes
        // custom_ip and custom_port. A port of -1 means none was stored, so the port field stays
        // empty.
        SharedPreferences preferences = this.getSharedPreferences("Setting", MODE_PRIVATE);

        String ipGroup = preferences.getString("ipGroup", null);
        String custom_ip = preferences.getString("hostIp", null);
        int custom_port = preferences.getInt("hostPort", -1);

        if (custom_ip != null)
            m_et_custom_ip.setText(custom_ip);
        if (custom_port != -1)
            m_et_custom_port.setText(Integer.toString(custom_port));

        // by default hide all options
        ll_select_ip1.setVisibility(View.GONE);
        ll_select_ip2.setVisibility(View.GONE);
        ll_select_ip3.setVisibility(View.GONE);
        ll_select_ip4.setVisibility(View.GONE);
        ll_select_ip5.setVisibility(View.GONE);
        ll_select_ip6.setVisibility(View.GONE);


        // split data and then display to user
        if (ipGroup != null) {
            String[] ip_split_data = ipGroup.split("[:]");
            if (ip_split_data.length > 0) {
                if (ip_split_data.length >= 3) {
                    m_custom_ip1 = ip_split_data[0];
                    m_custom_port1 = ip_split_data[1];
                    select_ip1.setText(ip_split_data[0]);
                    ll_select_ip1.setVisibility(View.VISIBLE);
                    // The row shows only the address; the port is kept in m_custom_port1 for the
                    // click handler. The show_if_ip1_available view is revealed along with the
                    // row.
                    findViewById(R.id.show_if_ip1_available).setVisibility(View.VISIBLE);
                }
                if (ip_split_data.length >= 6) {
                    m_custom_ip2 = ip_split_data[3];
                    m_custom_port2 = ip_split_data[4];
                    select_ip2.setText(ip_split_data[3]);
                    ll_select_ip2.setVisibility(View.VISIBLE);
                    findViewById(R.id.show_if_ip2_available).setVisibility(View.VISIBLE);
                }
                if (ip_split_data.length >= 9) {
                    m_custom_ip3 = ip_split_data[6];
                    m_custom_port3 = ip_split_data[7];
                    select_ip3.setText(ip_split_data[6]);
                    ll_select_ip3.setVisibility(View.VISIBLE);
                    findViewById(R.id.show_if_ip3_available).setVisibility(View.VISIBLE);
                }
                if (ip_split_data.length >= 12) {
                    m_custom_ip4 = ip_split_data[9];
                    m_custom_port4 = ip_split_data[10];
                    select_ip4.setText(ip_split_data[9]);
                    ll_select_ip4.setVisibility(View.VISIBLE);
                    findViewById(R.id.show_if_ip4_available).setVisibility(View.VISIBLE);
                }
                if (ip_split_data.length >= 15) {
                    m_custom_ip5 = ip_split_data[12];
                    m_custom_port5 = ip_split_data[13];
                    select_ip5.setText(ip_split_data[12]);
                    ll_select_ip5.setVisibility(View.VISIBLE);
                    findViewById(R.id.show_if_ip5_available).setVisibility(View.VISIBLE);
                }
                if (ip_split_data.length >= 18) {
                    m_custom_ip6 = ip_split_data[15];
                    m_custom_port6 = ip_split_data[16];
                    select_ip6.setText(ip_split_data[15]);
                    ll_select_ip6.setVisibility(View.VISIBLE);
                    findViewById(R.id.show_if_ip6_available).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view event is logged on every resume, so coming back from another screen or
        // from the background logs it again.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RemoteMachineInfoWithUserGivenIpAndPort");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on a row and a tap on its label fall into the same case, so either one fills
            // both text fields from that slot.
            switch (view.getId()) {
                case R.id.ll_select_ip1:
                case R.id.select_ip1:
                    // The null checks leave a text field as it is when that slot was not loaded
                    // from ipGroup.
                    if (m_custom_ip1 != null)
                        m_et_custom_ip.setText(m_custom_ip1);
                    if (m_custom_port1 != null)
                        m_et_custom_port.setText(m_custom_port1);
                    break;
                case R.id.ll_select_ip2:
                case R.id.select_ip2:
                    if (m_custom_ip2 != null)
                        m_et_custom_ip.setText(m_custom_ip2);
                    if (m_custom_port2 != null)
                        m_et_custom_port.setText(m_custom_port2);
                    break;
                case R.id.ll_select_ip3:
                case R.id.select_ip3:
                    if (m_custom_ip3 != null)
                        m_et_custom_ip.setText(m_custom_ip3);
                    if (m_custom_port3 != null)
                        m_et_custom_port.setText(m_custom_port3);
                    break;
                case R.id.ll_select_ip4:
                case R.id.select_ip4:
                    if (m_custom_ip4 != null)
                        m_et_custom_ip.setText(m_custom_ip4);
                    if (m_custom_port4 != null)
                        m_et_custom_port.setText(m_custom_port4);
                    break;
                case R.id.ll_select_ip5:
                case R.id.select_ip5:
                    if (m_custom_ip5 != null)
                        m_et_custom_ip.setText(m_custom_ip5);
                    if (m_custom_port5 != null)
                        m_et_custom_port.setText(m_custom_port5);
                    break;
                case R.id.ll_select_ip6:
                case R.id.select_ip6:
                    if (m_custom_ip6 != null)
                        m_et_custom_ip.setText(m_custom_ip6);
                    if (m_custom_port6 != null)
                        m_et_custom_port.setText(m_custom_port6);
                    break;
                case R.id.connect_with_custom_ip: {
                    SharedPreferences.Editor editor = RemoteMachineInfoWithUserGivenIpAndPort.this.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
                    int port;
                    try {
                        // Only the port is checked. The address text is stored as typed after
                        // trimming, so an empty or malformed address is accepted.
                        port = Integer.parseInt(m_et_custom_port.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // a non-numeric or empty port is treated as out of range
                        port = -1;
                    }
                    // The accepted range is 0 to 65535 inclusive. "8080" passes, while "70000" and
                    // "abc" (turned into -1 above) show the error dialog and keep the screen open.
                    if (0 <= port && port <= 65535) {
                        editor.putString("custom_ip", m_et_custom_ip.getText().toString().trim());
                        // The port is stored as the trimmed text, not the parsed int, so "08080"
                        // is saved with its leading zero.
                        editor.putString("custom_port", m_et_custom_port.getText().toString().trim());
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a later read of these preferences in this process
                        // already sees the new values.
                        editor.apply();

                        // Result code 1 differs from the RESULT_OK used by back and the home
                        // arrow, so the caller can tell the two exits apart.
                        RemoteMachineInfoWithUserGivenIpAndPort.this.setResult(1);
                        RemoteMachineInfoWithUserGivenIpAndPort.this.finish();
                    } else {
                        showDialog(getResources().getString(R.string.INCORRECT_IP_PORT));
                    }
                }
                break;
            }
        }
    };

    /**
     * Shows a message-only alert in the shared two-button layout. The title, the negative button
     * and the view hidden along with it are all removed, leaving one OK button that only dismisses
     * the dialog.
     */
    private void showDialog(String dlgMsg) {
        final Dialog dlg = new Dialog(RemoteMachineInfoWithUserGivenIpAndPort.this, R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        // Back dismisses the dialog, but touches outside it do not.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        final Button buttonPos = dlg.findViewById(R.id.dlg_btnPositive);
        Button buttonNeg = dlg.findViewById(R.id.dlg_btnNegative);

        buttonPos.setText("OK");
        buttonNeg.setVisibility(View.GONE);
        TextView hide_with_negative_btn = dlg.findViewById(R.id.hide_with_negative_btn);
        hide_with_negative_btn.setVisibility(View.GONE);

        TextView tv_dlg_title = dlg.findViewById(R.id.dlg_title);
        tv_dlg_title.setVisibility(View.GONE);
        TextView tv_dlg_msg = dlg.findViewById(R.id.dlg_message);
        tv_dlg_msg.setText(dlgMsg);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // For app types 6 and 7, the OK button is made focusable even in touch mode and given
        // focus once the dialog is showing, so key navigation starts on it. Other types skip this
        // listener.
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and finishing sends the current result, so
        // setResult has to come before it.
        setResult(RESULT_OK);
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow exits the same way as back. The item is still passed to super, and
            // super's return value is returned.
            setResult(RESULT_OK);
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
