/*
 * Chooses how to reach a host machine for a requested connection option, starts that connection,
 * and then reacts to results that arrive through handleMessage, a Volley form POST and an
 * AsyncTask. startConnection reads the settings group for the current app type and the Wi-Fi and
 * mobile network state. It may stop with an error, ask for confirmation, or defer through a 500 ms
 * Handler post that re-enters with CON_SMART, and finally calls connectViaIpAndPort, connectViaOns
 * or connectViaCloudDirect. State is shared through CCommonData statics, mainly
 * m_OlqManager.m_ProfRecd, m_connection_type and the cancel state, and through the "Setting"
 * preferences, where autoConnectFlag and per-feature machine ids are written. When the host asks
 * for a HAP, getInputDialogForHap and putCorrectHapDialog collect it and return it over the socket
 * or through validateHapViaONSUsingVolley.
 */
package OLQ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvafen.filemanager.WindowsUserList;
import com.fenvafen.filemanager.WindowsUserLoginActivity;
import com.youlinq.atv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Instance fields hold only the context, the Handler for the deferred connection and the HAP
 * dialog flags; the current profile, connection type and cancel state live in CCommonData statics
 * shared with the rest of the program.
 */
public class ConnectionManager {
    /**
     * Used for resources, preferences, dialogs and system services; SetLoginCasesFlow and the
     * wrong-password case cast it to Activity, so it has to be an Activity wherever those paths
     * run or the cast throws ClassCastException.
     */
    private final Context ctx;
    /**
     * Compared with the code carried in msg.obj for status 71 in handleMessage; any code other
     * than this one sets m_hapReq.
     */
    private final int EOL_HAP_CANCEL = 0;
    private Dialog m_hapDialog;
    /**
     * When true, the OK of the next putCorrectHapDialog reopens the HAP input dialog instead of
     * ending the flow; that OK handler clears it again after reopening.
     */
    private boolean m_hapReq = false;

    public ConnectionManager(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Shown when neither Wi-Fi nor mobile is connected or connecting. Yes retries the same profile
     * with CON_DEFAULT and No only closes the dialog, leaving the progress bar as it was.
     */
    private void showConfirmationDialog(Context ctx, final ProfileRecord profile) {
        Dialog d = new Dialog(ctx, R.style.CrownTheme_Dialog_Alert);
        // FEATURE_NO_TITLE is a static constant read through the window instance; Android requires
        // requestWindowFeature to be called before setContentView, so this order has to stay.
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        // Back cancels the dialog, but a touch outside it does not.
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) d.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) d.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("Yes");
        button1.setText("No");
        TextView title = (TextView) d.findViewById(R.id.dlg_title);
        TextView msg = (TextView) d.findViewById(R.id.dlg_message);
        title.setVisibility(View.GONE);
        msg.setText(ctx.getResources().getString(R.string.STR_NO_WIFI_AND_MOB_DATA));
        final Dialog dlg = d;
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the flag lets the retried startConnection pass the no-network check
                // instead of opening this dialog again; nothing in this class sets it back to
                // true, so after one Yes this instance never asks again.
                m_goInsideTheMethod = false;

                // The retry goes through CON_DEFAULT, so it gets the wait text, a fresh reconnect
                // record and the 500 ms deferral before CON_SMART picks a route.
                startConnection(profile, CCommonData.m_ConnectionOptions.CON_DEFAULT, null);
                dlg.dismiss();
            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // For app types 6 and 7 the positive button takes focus as soon as the dialog shows, so
        // key navigation starts on Yes.
        if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try {
                        buttonPos.setFocusable(true);
                        buttonPos.setFocusableInTouchMode(true);
                        // Any exception from the focus calls is printed and ignored so the dialog
                        // still shows.
                        buttonPos.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        d.show();
    }

    private boolean m_goInsideTheMethod = true;

    /**
     * Entry point for each connection attempt. It resets the cancel state, stores profile as
     * m_ProfRecd for the later handlers, reads four flags from the settings group for the app
     * type, applies the mobile-data and no-network checks and then dispatches on option. ip_port
     * is read only by CON_OVERRIDE_IP_PORT.
     */
    public void startConnection(ProfileRecord profile, CCommonData.m_ConnectionOptions option, String ip_port) {
        // Reset first so a cancel left from an earlier attempt does not stop this one;
        // gotoConnectionProcess and the three connectVia methods all test this state.
        CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
        // gotoConnectionProcess, getStatusFromResponse and handleMessage read the profile from
        // here, so it is stored before any deferred or asynchronous step can run.
        CCommonData.m_OlqManager.m_ProfRecd = profile;
        boolean checkLan_for_allscreen;
        boolean checkOns_for_allscreen;
        boolean checkCloudDirect_for_allscreen;
        boolean enableExpFeatures;
        // Read once here; CON_SMART tests it together with the same field again, so inside that
        // branch both are always equal.
        boolean upnpSupported = profile.m_isUpnpAvailable;
        boolean checkLan = ProfileRecord.isStatusConnectedLAN(profile.m_Mode);
        boolean checkOns = ProfileRecord.isStatusConnectedONS(profile.m_Mode);
        SharedPreferences preferences = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);

        // get the values according to the functionality
        if (CCommonData.m_OlqAppType == 4) {
            // App type 4 reads the ...Bkp... keys and types 3, 6 and 7 the ...Display... keys.
            // Every other type leaves all four flags false, which blocks the cloud routes and any
            // attempt made while mobile data is active.
            checkLan_for_allscreen = preferences.getBoolean("isBkpOverMobileData", false);
            checkOns_for_allscreen = preferences.getBoolean("isBkpOverInternet", false);
            checkCloudDirect_for_allscreen = preferences.getBoolean("isBkpOverInternetDirect", false);
            enableExpFeatures = preferences.getBoolean("enableExpFeaturesBackup", false);
        } else if (CCommonData.m_OlqAppType == 3
                || CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {

            checkLan_for_allscreen = preferences.getBoolean("isDisplayOverMobileData", false);
            checkCloudDirect_for_allscreen = preferences.getBoolean("isDisplayOverInternetDirect", false);
            checkOns_for_allscreen = preferences.getBoolean("isDisplayOverInternet", false);
            enableExpFeatures = preferences.getBoolean("enableExpFeaturesDisplay", false);
        } else {
            checkLan_for_allscreen = false;
            checkOns_for_allscreen = false;
            checkCloudDirect_for_allscreen = false;
            enableExpFeatures = false;
        }
        //get the status for mobile connection.
        ConnectivityManager connmgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device does not support, so both
        // results are null-checked before use below.
        NetworkInfo activeInfo = connmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ActiveMobileInfo = connmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile data connected or connecting while the ...OverMobileData setting (held in
        // checkLan_for_allscreen) is off stops the attempt with an error, even when Wi-Fi is also
        // up.
        if (ActiveMobileInfo != null && ActiveMobileInfo.isConnectedOrConnecting() && !checkLan_for_allscreen) {
            String errMsg = "";
            errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
            errMsg += profile.m_MachineName;

            if (enableExpFeatures) {
                // The cellular-specific text needs experimental features on, a profile not
                // reported as LAN-connected, no usable host name and port, and both cloud routes
                // enabled; e.g. checkLan false, m_HostName null, checkOns true and both settings
                // true gives the CELLULAR_DATA text.
                if (!checkLan_for_allscreen && !checkLan && (profile.m_HostName == null || profile.m_HostPort <= 0)
                        && checkOns && checkOns_for_allscreen && checkCloudDirect_for_allscreen) {
                    errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_CELLULAR_DATA_PART2);
                } else {
                    errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                }
            } else {
                errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
            }
            // Each path in this method that ends in an error dialog closes the progress bar first.
            CCommonData.m_CInterface.closeConnectionProgressBar();
            showErrorStatusMessage(errMsg);
            return;
        } else if (m_goInsideTheMethod && activeInfo != null && !activeInfo.isConnectedOrConnecting()
                && ActiveMobileInfo != null && !ActiveMobileInfo.isConnectedOrConnecting()) {
            // Reached only when both NetworkInfo objects exist, neither is connected or connecting
            // and Yes has not yet been pressed; the attempt then waits for the user's answer
            // instead of continuing.
            showConfirmationDialog(ctx, profile);
            return;
        }

        switch (option) {
            case CON_DEFAULT:
                {
                // CON_DEFAULT records itself for reconnect, shows the wait text and defers route
                // selection by 500 ms; gotoConnectionProcess then re-enters with CON_SMART unless
                // a cancel arrived in between.
                CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);
                CCommonData.m_CInterface.updateConnectionProgressBar(this.ctx.getResources().getString(R.string.STR_PLZ_WAIT));
                startTimerToDelay();

                }
                break;
            case CON_SMART:
                {

                // Routes are tested in a fixed order and only the first matching branch runs: LAN
                // status with a host name and positive port, then UPnP availability, then ONS
                // status. When a branch fails on its setting the later routes are not tried.
                // CON_SMART does not write m_reconnectData; coming from CON_DEFAULT it already
                // holds CON_DEFAULT.
                if (checkLan && profile.m_HostName != null && profile.m_HostPort > 0) {

                    // m_connection_type 1 goes with the LAN text, 2 with the cloud text and 3 with
                    // the cloud-direct text; handleMessage and switchUserConfirmation pick their
                    // progress text from this value.
                    CCommonData.m_connection_type = 1;
                    String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaIpAndPort(profile, profile.m_HostName, String.valueOf(profile.m_HostPort));

                    return;

                } else if (upnpSupported && profile.m_isUpnpAvailable) {

                    // UPnP availability alone is not enough: the ...OverInternetDirect setting
                    // must also be on, otherwise the error below is shown and ONS is not tried.
                    if (checkCloudDirect_for_allscreen) {
                        CCommonData.m_connection_type = 3;
                        String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT);
                        CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                        connectViaCloudDirect(profile);

                        return;
                    }
                    String errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += profile.m_MachineName;

                    // The UPnP-specific text needs experimental features and no usable host name
                    // or port; upnpSupported is always true inside this branch.
                    if (enableExpFeatures && (profile.m_HostName == null || profile.m_HostPort <= 0) && upnpSupported) {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_UPNP_PART2);
                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                    return;

                } else if (checkOns) {

                    // ONS status alone is not enough: the ...OverInternet setting must also be on,
                    // otherwise the error below is shown.
                    if (checkOns_for_allscreen) {
                        CCommonData.m_connection_type = 2;
                        String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD);
                        CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                        connectViaOns(profile);
                        return;
                    }
                    String errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += profile.m_MachineName;

                    if (enableExpFeatures && (profile.m_HostName == null || profile.m_HostPort <= 0) && checkOns) {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_CLOUD_PART2);
                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                    return;

                } else if (ProfileRecord.isSleepingOrUnknown(profile.m_Mode)) {
                    // Sleeping or unknown hosts return without a dialog and without closing the
                    // progress bar.
                    return;

                } else if (ProfileRecord.isStatusHostDisabled(profile.m_Mode) || ProfileRecord.isStatusFromCache(profile.m_Mode)) {
                    // Host-disabled, cached and every remaining status share the host-disabled
                    // message.
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessageHostDisabled(profile.m_MachineName);
                    return;
                } else {
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessageHostDisabled(profile.m_MachineName);
                    return;
                }
                }

            case CON_OVERRIDE_IP_PORT:
                // ip_port is split at the colon into host and port strings, e.g. "h:80" gives host
                // h and port "80"; the port is parsed later in connectViaIpAndPort. A null ip_port
                // does nothing and leaves the progress bar unchanged.
                if (ip_port != null) {
                    CCommonData.m_connection_type = 1;
                    String[] split = ip_port.split("[:]");
                    String m_host_ip = split[0];
                    String m_host_port = split[1];
                    String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    // The split host and port are stored with the option so a reconnect can reuse
                    // them.
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, m_host_ip, m_host_port);
                    connectViaIpAndPort(profile, m_host_ip, m_host_port);
                }
                break;
            case CON_OVERRIDE_ASK_IP_PORT:
                CCommonData.m_connection_type = 1;

                // Host and port come from the custom_ip and custom_port settings instead of the
                // profile and are recorded for reconnect before connecting.
                String ip = preferences.getString("custom_ip", null);
                String port = preferences.getString("custom_port", null);
                String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN);
                CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                CCommonData.m_OlqManager.m_reconnectData.set(option, profile, ip, port);
                connectViaIpAndPort(profile, ip, port);
                break;
            // Unlike CON_SMART, this forces the UPnP route without testing m_isUpnpAvailable; only
            // the cloud-direct setting decides.
            case CON_OVERRIDE_UPNP:
                if (checkCloudDirect_for_allscreen) {
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);

                    CCommonData.m_connection_type = 3;
                    // statusText is the variable declared in the CON_OVERRIDE_ASK_IP_PORT case;
                    // all cases of a switch share one scope, so each later case assigns it before
                    // use.
                    statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaCloudDirect(profile);

                } else {
                    String errMsg = "";
                    errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += profile.m_MachineName;

                    if (enableExpFeatures) {
                        if ((profile.m_HostName == null || profile.m_HostPort <= 0) && upnpSupported) {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_UPNP_PART2);

                        } else {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                        }
                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                }
                break;
            case CON_OVERRIDE_SHARE_CODE_UPNP:
                // Cloud direct is used when enabled and the case ends there. Otherwise a profile
                // with a host name and positive port continues into the LAN block below, and one
                // without them gets an error naming "Host PC" instead of the machine.
                if (checkCloudDirect_for_allscreen) {
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);

                    CCommonData.m_connection_type = 3;
                    statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaCloudDirect(profile);
                    break;

                } else if (profile.m_HostName == null || profile.m_HostPort <= 0) {
                    String errMsg = "";
                    errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += "Host PC";

                    if (enableExpFeatures) {
                        if ((profile.m_HostName == null || profile.m_HostPort <= 0) && upnpSupported) {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_UPNP_PART2);

                        } else {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                        }
                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                }
                // continues with the LAN connection when host and port are known
                if (profile.m_HostName != null && profile.m_HostPort > 0) {
                    // Reached only when cloud direct is off; the reconnect record keeps
                    // CON_OVERRIDE_SHARE_CODE_UPNP, not a LAN option.
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);
                    CCommonData.m_connection_type = 1;
                    statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaIpAndPort(profile, profile.m_HostName, String.valueOf(profile.m_HostPort));
                }
                break;
            case CON_OVERRIDE_ONS:
                // Forces the ONS route regardless of the profile's status; only the
                // ...OverInternet setting decides.
                if (checkOns_for_allscreen) {
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);

                    CCommonData.m_connection_type = 2;
                    statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaOns(profile);

                } else {
                    String errMsg = "";
                    errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += profile.m_MachineName;

                    if (enableExpFeatures) {
                        if ((profile.m_HostName == null || profile.m_HostPort <= 0) && checkOns) {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_CLOUD_PART2);

                        } else {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                        }

                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                }

                break;
            case CON_OVERRIDE_SHARE_CODE_ONS:
                // Calls notifyOnsConnectionForToolsMode with true directly instead of going
                // through connectViaOns, so the cancel-state test, m_reconnectData,
                // m_ConnectionType and the progress text are not updated here.
                if (checkOns_for_allscreen) {
                    CCommonData.m_client.notifyOnsConnectionForToolsMode(profile, true);
                    CCommonData.m_connection_type = 2;

                } else {
                    String errMsg;
                    errMsg = ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART1);
                    errMsg += "Host PC";

                    if (enableExpFeatures) {
                        if ((profile.m_HostName == null || profile.m_HostPort <= 0) && checkOns) {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_VIA_CLOUD_PART2);

                        } else {
                            errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                        }

                    } else {
                        errMsg += ctx.getResources().getString(R.string.STR_CANNOT_START_CONNECTION_MESSAGE_PART2);
                    }
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    showErrorStatusMessage(errMsg);
                }

                break;
            case CON_OVERRIDE_LAN:
                // Without a host name and a positive port this case does nothing at all: no error
                // dialog and no change to the progress bar.
                if (profile.m_HostName != null && profile.m_HostPort > 0) {
                    CCommonData.m_OlqManager.m_reconnectData.set(option, profile, null, null);
                    CCommonData.m_connection_type = 1;
                    statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN);
                    CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                    connectViaIpAndPort(profile, profile.m_HostName, String.valueOf(profile.m_HostPort));
                }
                break;
            case CON_OVERRIDE_SHARE_CODE_LAN:
                // Passes the profile's host name and numeric port straight to the client, without
                // the cancel-state test or a reconnect record.
                CCommonData.m_connection_type = 1;
                CCommonData.m_client.notifyDirectConnectionForToolsMode(profile, profile.m_HostName, profile.m_HostPort, true);
                break;
            default:
                break;
        }
    }

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object; gotoConnectionProcess runs on that thread.
     */
    private final Handler connectionHandler = new Handler();

    private void startTimerToDelay() {
        // The 500 ms gap separates the wait text from route selection; a cancel set during the gap
        // is seen when the runnable runs.
        connectionHandler.postDelayed(gotoConnectionProcess, 500);
    }

    /**
     * Removes any pending post of gotoConnectionProcess; with nothing pending it has no effect.
     */
    private void endTimerForAnyDelay() {
        connectionHandler.removeCallbacks(gotoConnectionProcess);
    }

    /**
     * Second step of CON_DEFAULT: continues with CON_SMART while the state is still NOT_CANCELLED,
     * otherwise acknowledges the cancel, clears auto-connect and disconnects.
     */
    private final Runnable gotoConnectionProcess = new Runnable() {
        @Override
        public void run() {

            // Renames the Handler's thread, not a new one, and the name stays after run returns.
            Thread.currentThread().setName("ConnectionManager:gotoConnectionProcess");
            // Any state other than INTERMEDIATE_STATE_NOT_CANCELLED, including CANCELLING, is
            // treated as a cancel here.
            if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED) {
                // The wait progress bar is closed before CON_SMART sets its own route text or
                // reports an error.
                CCommonData.m_CInterface.closeConnectionProgressBar();
                // Uses m_ProfRecd rather than a captured profile, so a startConnection made during
                // the 500 ms gap replaces the profile used here.
                startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_SMART, null);
            } else {
                // This runnable is already running, so the call only drops a further pending post
                // of it.
                endTimerForAnyDelay();
                CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);

                // the connection was cancelled: clear the auto-connect flag
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("autoConnectFlag", false);
                editor.apply();
                LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager:gotoConnectionProcess :ELSE", " Client cancelled the connection progressbar setting flag autoConnectFlag = false and raData = \"\"");
                // disconByUser runs after the flag is written, so the cleared auto-connect setting
                // is already applied when it runs.
                CCommonData.m_CInterface.disconByUser();
            }
        }
    };

    /**
     * Set by every button and key action of the HAP input dialog and never cleared in this class;
     * status 71 in handleMessage uses it to choose between the retry message and a fresh input
     * dialog.
     */
    private boolean m_hapEnteredManually = false;

    /**
     * Posts GenID and the HAP as a url-encoded form to fmvalidatehap.php on the configured gateway
     * host and port, then maps the reply through getStatusFromResponse. Volley delivers both
     * callbacks on the main thread by default, which the dialogs they open require. Status 303 or
     * 304 loops back into getInputDialogForHap, whose answer calls this method again.
     */
    public void validateHapViaONSUsingVolley(final ProfileRecord profile, final String passwd, final String GenID) {
        // The cloud progress text is set only when the profile has a machine name.
        if (profile.m_MachineName != null) {
            String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD);
            CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
        }
        String url =
                "https://" +
                        CCommonData.m_AppSetting.OLQSettingsConnGateway + //Connect gateway
                        ":" +
                        CCommonData.m_AppSetting.OLQSettingsConnPort +
                        "/uam/filemanagerclient/fmvalidatehap.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("URL", "onResponse: " + response);
                        // getStatusFromResponse runs twice per reply, once for this log and once
                        // below; each run also writes m_ClientIndex when the reply carries one.
                        LoggingThread.getLogger().LogDebug("ConnectionManager.validateHapViaONSUsingVolley", "onResponse status = " + getStatusFromResponse(response));
                        int status = getStatusFromResponse(response);

                        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // in display mode the auto-connect flag is cleared first; only a success sets it again
                        if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY) {
                            editor.putBoolean("autoConnectFlag", false);
                            editor.apply();
                            LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager.validateHapViaONSUsingVolley().OnResponse()", " Status number (from OLQ.Status): " + status + ". For all errors setting flag autoConnectFlag = false and raData = \"\"");
                        }
                        // Status 0 saves the HAP and continues over ONS; 303 and 304 ask for a HAP
                        // again; the other codes close the progress bar and show an error.
                        switch (status) {

                            case 0:
                                // The HAP is stored on the profile and in the database only after
                                // the server accepts it.
                                profile.m_HostPassword = passwd;
                                CCommonData.m_DBMgr.saveUserInputstoDB(profile);
                                // remember the machine for future login
                                if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE) {
                                    editor.putString("kbmData", profile.m_MachineId);
                                } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM) {
                                    editor.putString("fmData", profile.m_MachineId);
                                } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP) {
                                    editor.putString("bkpData", profile.m_MachineId);
                                } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY) {
                                    editor.putBoolean("autoConnectFlag", true);
                                    editor.putString("raData", profile.m_MachineId);
                                    LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager.validateHapViaONSUsingVolley().OnResponse()", "OLQ_STATUS_CONNECT_SUCCESS: setting flag autoConnectFlag = true and raData = " + profile.m_MachineId);
                                }
                                // One apply commits the machine id written for the current
                                // functionality; in display mode it replaces the false applied
                                // above with true.
                                editor.apply();
                                String statusText = ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD);
                                CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
                                // Continues over ONS with the same profile, which now holds the
                                // accepted HAP; false is the non-share-code argument used by
                                // connectViaOns as well.
                                CCommonData.m_client.notifyOnsConnectionForToolsMode(profile, false);
                                break;

                            case 306:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                showErrorStatusMessageHostDisabled(profile.m_MachineName);
                                break;
                            case 307:
                            case 309:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                showErrorStatusMessage(ctx.getResources().getString(R.string.UNKNOWN_ERROR));
                                break;

                            case 331:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                // An error text is shown only when the manager holds a non-zero
                                // last error; otherwise only the progress bar closes.
                                if (CCommonData.m_OlqManager.getLastError() != 0) {
                                    showErrorStatusMessage(CCommonData.m_OlqManager.getExceptionMsg());
                                }
                                break;
                            case 315:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                showErrorStatusMessageHostDisabled(profile.m_MachineName);
                                break;
                            case 308:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                showErrorStatusMessage(ctx.getResources().getString(R.string.FENVAFEN_DISABLED));
                                break;
                            case 304:
                                // a saved HAP was rejected: report it, otherwise ask for one
                                if (profile.m_HostPassword != null && !profile.m_HostPassword.equals("")) {
                                    // Makes the OK of the following message reopen the input
                                    // dialog.
                                    m_hapReq = true;
                                    String value = ctx.getResources().getString(R.string.ENTER_CORRECT_HOST_PASS);
                                    // isLan false sends the next entered HAP back through this
                                    // Volley request.
                                    putCorrectHapDialog(value, profile, false);
                                } else {
                                    try {
                                        // A missing or empty saved HAP opens the input dialog
                                        // straight away, with no message, while the progress bar
                                        // stays open.
                                        getInputDialogForHap(profile, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 303:
                                // a saved HAP was rejected: report it, otherwise ask for one
                                if (profile.m_HostPassword != null && !profile.m_HostPassword.equals("")) {
                                    m_hapReq = true;
                                    String value = ctx.getResources().getString(R.string.ENTER_CORRECT_HOST_PASS);
                                    // Same as the 304 case: a saved HAP gives the retry message
                                    // first, then the input dialog on OK.
                                    putCorrectHapDialog(value, profile, false);

                                } else {

                                    getInputDialogForHap(profile, false);
                                }
                                break;
                            default:
                                CCommonData.m_CInterface.closeConnectionProgressBar();
                                showErrorStatusMessage(ctx.getResources().getString(R.string.UNKNOWN_ERROR));
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Logs only the VolleyError itself; it carries no status from the reply.
                        Log.d("URL", "Post Error: " + error);
                        LoggingThread.getLogger().LogError("ConnectionManager.validateHapViaONSUsingVolley", "onErrorResponse error = " + error);
                        // in display mode a failed request clears the auto-connect flag
                        if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY) {
                            SharedPreferences sharedPreferences = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("autoConnectFlag", false);
                            editor.apply();
                            LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager.validateHapViaONSUsingVolley().onErrorResponse()", error.getMessage() + " setting flag autoConnectFlag = false and raData = \"\"");
                        }
                        // A failed request only closes the progress bar; no dialog is shown.
                        CCommonData.m_CInterface.closeConnectionProgressBar();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // GenID is sent as given; callers pass the profile's m_genId.
                params.put("id", GenID);
                // A null HAP is sent as an empty password field so the form always carries both
                // keys.
                if (passwd != null) {
                    params.put("password", passwd);
                } else {
                    params.put("password", "");
                }

                return params;
            }


            //This is for Headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The request goes to the queue from MyVolleySingleton and this method returns before any
        // reply arrives.
        MyVolleySingleton.getInstance(ctx).addToRequestQueue(postRequest);
    }

    /**
     * Splits the reply on '=', ',' and ';' and takes the token after a matching key as its value;
     * keys match case-insensitively but tokens are not trimmed. Status 0, 1, 2, 3 map to 0, 315,
     * 304, 308 and any other number to 307; if Status appears twice the last one wins.
     * "Status=2;ClientIndex=5" returns 304 and sets m_ClientIndex to 5, while "Status = 2" matches
     * no key and returns 307.
     */
    public int getStatusFromResponse(String response) {
        String arrayOfStrings[];
        String str = response;
        arrayOfStrings = str.split("[=,;]");
        // The result starts at 307, so a reply with no Status key comes back as an unknown error.
        int status = 307;
        // Stopping one token before the end keeps x + 1 in range, so a key as the last token is
        // ignored.
        for (int x = 0; x < arrayOfStrings.length - 1; x++) {

            if (arrayOfStrings[x].equalsIgnoreCase("Status")) {

                try {
                    // The value token is parsed as given, so "Status=+1" parses as 1 and maps to
                    // 315.
                    int resp_status = Integer.parseInt(arrayOfStrings[x + 1]);
                    switch (resp_status) {
                        case 0:
                            status = 0;
                            break;
                        case 1:
                            status = 315;
                            break;
                        case 2:
                            status = 304;
                            break;
                        case 3:
                            status = 308;
                            break;
                        default:
                            status = 307;
                            break;
                    }

                } catch (NumberFormatException e) {
                    System.out.println("Unable to Parse :" + arrayOfStrings[x + 1]);
                    // A Status value that is not a number is treated as an unknown reply.
                    status = 307;
                }
            } else if (arrayOfStrings[x].equalsIgnoreCase("ClientIndex")) {
                // A ClientIndex value that is not a number is skipped. Writing it needs
                // m_OlqManager.m_ProfRecd to be set, which startConnection does.
                try {
                    int m_ClientIndexValue = Integer.parseInt(arrayOfStrings[x + 1]);
                    CCommonData.m_OlqManager.m_ProfRecd.m_ClientIndex = m_ClientIndexValue;
                } catch (NumberFormatException e) {
                    System.out.println("Unable to Parse :" + arrayOfStrings[x + 1]);
                }
            }
        }
        return status;
    }

    /**
     * Handles client status messages: arg1 selects the MessageList entry, and arg2 is read both as
     * the auto-select flag for the user list and as the status for HAP validation. Returns true
     * for the types it handles, and false for AA_MESSAGE_STATUS_FILE_PKT_ARRIVED and every type
     * not listed.
     */
    public boolean handleMessage(Message msg) {
        int messageType = msg.arg1;
        int isAutomateWindowUser = msg.arg2;
        int iStat = 0;
        CUIClientInterface.MessageList msgType = CUIClientInterface.MessageList.lookup(messageType);

        switch (msgType) {
            case AA_MESSAGE_STATUS_WIN_USER_DETAILS:

                String _ConnectedUser = null;
                // A user entry with m_loginStatus 2 means someone is logged in on the host;
                // GetWinUserLoggedinStatus returns 2 as soon as one entry has it.
                if (GetWinUserLoggedinStatus() == 2) {
                    int pos = GetCurrentLoggedinPosition();
                    // In case Loginstatus is 2 but currently no one is logged in
                    if (pos != -1) {
                        // Builds "login@machine" for the logged-in entry, e.g. login u on machine
                        // M gives "u@M", to compare with the user picked for this profile.
                        _ConnectedUser = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(pos).m_UserLoginName + "@" + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                    }
                    // The picked user comes from the comma-separated m_WinUserList at the same
                    // index as the logged-in entry, and it replaces m_WinName.
                    String _SelectedUser = CCommonData.m_OlqManager.m_ProfRecd.m_WinUserList.split("[,]")[pos];
                    _SelectedUser += "@" + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                    CCommonData.m_OlqManager.m_ProfRecd.m_WinName = _SelectedUser;


                    if (_ConnectedUser != null && _ConnectedUser.equals(_SelectedUser))  // last logged in user is saved and it is again chosen for connection
                    {
                        if (CCommonData.m_OlqManager.m_ProfRecd.m_WinName.equals("")) {
                            break;
                        }
                        // Restores the route text for the current m_connection_type before
                        // authentication; any value other than 1, 2 or 3 leaves the text
                        // unchanged.
                        switch (CCommonData.m_connection_type) {
                            case 1:
                                CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN));
                                break;
                            case 2:
                                CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD));
                                break;
                            case 3:
                                CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT));
                                break;
                            default:
                                break;
                        }

                        //Now proceed with login as automatticaly sending the last connected profile info to server for login
                        CCommonData.m_client.startAuthentication(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);


                    } else    // another user is selected
                    {
                        // With arg2 zero, another user being logged in ends the case here: no user
                        // list opens and the progress bar stays open.
                        if (isAutomateWindowUser == 0)
                        {
                            break;
                        }
                        if (isAutomateWindowUser != 0) {
                            CCommonData.m_CInterface.closeConnectionProgressBar();
                            // The list opens with the logged-in-only filter, because CommonCase
                            // sees login status 2 in this branch.
                            Intent windows_user_list_intent = new Intent(ctx, WindowsUserList.class);
                            SetLoginCasesFlow(windows_user_list_intent, 0);
                        }

                    }
                } else // User not logged in on remote
                {
                    // Without a saved m_WinName the user list opens, only when arg2 is non-zero,
                    // with the all-users filter; with one, switchUserConfirmation asks whether to
                    // log in as that user.
                    if (CCommonData.m_OlqManager.m_ProfRecd == null || CCommonData.m_OlqManager.m_ProfRecd.m_WinName == null || CCommonData.m_OlqManager.m_ProfRecd.m_WinName.equals("")) {
                        if (isAutomateWindowUser != 0) {
                            CCommonData.m_CInterface.closeConnectionProgressBar();
                            Intent windows_user_list_intent = new Intent(ctx, WindowsUserList.class);
                            SetLoginCasesFlow(windows_user_list_intent, 0);
                        }
                        break;
                    }
                    switchUserConfirmation();

                }

                break;
            case AA_MESSAGE_STATUS_SESSION_AUTHENTICATION:
                CCommonData.m_CInterface.closeConnectionProgressBar();
                break;
            case AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD:
                Log.d("PB", "PB - 3");
                // The wrong-password screen opens for the first entry with login status 2; if no
                // entry has it, or the details object is null, only the progress bar closes.
                CCommonData.m_CInterface.closeConnectionProgressBar();
                if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails != null) {
                    if (GetCurrentLoggedinPosition() != -1) {
                        Intent i = new Intent(ctx, WindowsUserLoginActivity.class);
                        i.putExtra("position", GetCurrentLoggedinPosition());
                        // invalidPass 1000 is the value the login screen receives here; it uses
                        // the same request code 150 as SetLoginCasesFlow.
                        i.putExtra("invalidPass", 1000);
                        ((Activity) ctx).startActivityForResult(i, 150);
                    }
                }
                break;
            case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
                CCommonData.m_CInterface.closeConnectionProgressBar();
                // Returns false although the message was acted on: the progress bar is closed and
                // the arrival is recorded before returning.
                CCommonData.m_OlqManager.m_IsFLQPktArrived = true;
                return false;

            case AA_MESSAGE_STATUS_HAP_VALIDATION_THROUGH_SOCKET:
                Log.d("ATD","Remote Machine: Dialog");
                // msg.obj has to hold an Integer, since the cast unboxes it; the code is read only
                // by status 71. iStat repeats arg2, the same value read as isAutomateWindowUser
                // above.
                int code = (int) msg.obj;
                iStat = msg.arg2;
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // in display mode the auto-connect flag is cleared first; only a success sets it again
                if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY) {
                    editor.putBoolean("autoConnectFlag", false);
                    editor.apply();
                    LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager.handleMessage()", "AA_MESSAGE_STATUS_HAP_VALIDATION_THROUGH_SOCKET::Status number (from Constants): " + iStat + ". For all errors setting flag autoConnectFlag = false and raData = \"\"");
                }
                switch (iStat) {
                    // Status 0 records the machine id under the key for the current functionality;
                    // only the display key also sets autoConnectFlag back to true.
                    case 0:
                        // remember the machine for future login
                        if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE) {
                            editor.putString("kbmData", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                        } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM) {
                            editor.putString("fmData", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                        } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP) {
                            editor.putString("bkpData", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                        } else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY) {
                            editor.putString("raData", CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                            editor.putBoolean("autoConnectFlag", true);
                            LoggingThread.getLogger().LogError("AUTOCONNECT LOGIC : ConnectionManager.handleMessage()", "AA_MESSAGE_STATUS_HAP_VALIDATION_THROUGH_SOCKET::OLQ_HOST_SUCCESS setting flag autoConnectFlag = true and raData = " + CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
                        }
                        editor.apply();
                        break;

                    case 69:

                        Log.d("ATD","Remote Machine: Dialog Show");
                        // Status 69 is a host request for a HAP; isLan true sends the answer back
                        // over the socket through notifyHAPDialog.
                        getInputDialogForHap(CCommonData.m_OlqManager.m_ProfRecd, true);
                        Log.d("ATD","Remote Machine: Notfiy Done");
                        break;

                    case 71:
                        // For status 71, m_hapReq follows whether code differs from
                        // EOL_HAP_CANCEL. After a manual entry the message is shown first, and its
                        // OK reopens input only if m_hapReq is set; e.g. code 0 leaves it false,
                        // so OK sends notifyHAPDialog(1, "") and closes the progress bar.
                        boolean isUsed = false;
                        if (code != EOL_HAP_CANCEL) {
                            isUsed = true;
                        }
                        m_hapReq = isUsed;

                        if (m_hapEnteredManually == true) {
                            String value = ctx.getResources().getString(R.string.ENTER_CORRECT_HOST_PASS);
                            putCorrectHapDialog(value, CCommonData.m_OlqManager.m_ProfRecd, true);
                        } else {

                            getInputDialogForHap(CCommonData.m_OlqManager.m_ProfRecd, true);
                        }
                        break;
                    case 3:
                        // Statuses 3, 2 and -1 only show their dialog; these cases leave the
                        // progress bar as it is.
                        showErrorStatusMessage(ctx.getResources().getString(R.string.FENVAFEN_DISABLED));
                        break;
                    case 2:
                        showErrorStatusMessageHostDisabled(CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);
                        break;
                    case -1:
                        showErrorStatusMessage(ctx.getResources().getString(R.string.UNKNOWN_ERROR));
                        break;
                    default:
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void showErrorStatusMessageHostDisabled(String machineName) {
        // The message is the first string, the machine name and the second string joined with no
        // separator added.
        String message = this.ctx.getResources().getString(R.string.CANNOT_CONNECT_DUETO_HOST_DIABLED_REMOTE_CONN1);
        message += machineName;
        message += this.ctx.getResources().getString(R.string.CANNOT_CONNECT_DUETO_HOST_DIABLED_REMOTE_CONN2);
        showErrorStatusMessage(message);
    }


    private void switchUserConfirmation() {
        // Closed here because the dialog waits for the user; Login sets the progress text again
        // before authenticating.
        CCommonData.m_CInterface.closeConnectionProgressBar();

        String[] finalwinname = CCommonData.m_OlqManager.m_ProfRecd.m_WinName.split("[@]");

        String title = "Login to " + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName + " as" + "\n '" + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName + "\\" + finalwinname[0] + "'?";

        Dialog d = new Dialog(ctx, R.style.CrownTheme_Dialog_Alert);
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);

        d.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) d.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) d.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("Login");
        button1.setText("Change User");
        TextView ttit = (TextView) d.findViewById(R.id.dlg_title);
        ttit.setText(title);
        TextView tmsg = (TextView) d.findViewById(R.id.dlg_message);
        tmsg.setVisibility(View.GONE);
        final Dialog dlg = d;
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (CCommonData.m_connection_type) {
                    case 1:
                        CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_LAN));
                        break;
                    case 2:
                        CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD));
                        break;
                    case 3:
                        CCommonData.m_CInterface.updateConnectionProgressBar(ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT));
                        break;
                    default:
                        break;
                }
                CCommonData.m_client.startAuthentication(CCommonData.m_OlqManager.m_ProfRecd.m_WinName, CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
                dlg.dismiss();

            }
        });
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, WindowsUserList.class);
                // Error flag 0 makes CommonCase keep the list intent and only choose its filter.
                SetLoginCasesFlow(i, 0);
                dlg.dismiss();

            }
        });
        // For app types 6 and 7 Login takes focus when the dialog shows.
        if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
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
        d.show();

    }

    /**
     * Starts the screen for result with request code 150, the same code the wrong-password screen
     * uses, so both results arrive under one code.
     */
    private void SetLoginCasesFlow(Intent i, int errorFlag) {
        Intent commoncase = CommonCase(i, errorFlag);
        ((Activity) ctx).startActivityForResult(commoncase, 150);

    }

    /**
     * Fills the extras for the user screens. A non-zero error replaces the given intent with the
     * login screen at the manager's current user position. Otherwise the list shows only logged-in
     * users when any entry has status 2, and all users when none does. Error 0 with nobody logged
     * in gives flagAllUsers 1, flagError 0 and flagOnlyLoggedinUsers 0.
     */
    private Intent CommonCase(Intent i, int error) {
        int flagAll = 0;
        int flagOnlyLogedinUsers = 0;

        if (error != 0) // Error value
        {
            flagAll = 0;
            flagOnlyLogedinUsers = 0;
            i = new Intent(ctx, WindowsUserLoginActivity.class);
            i.putExtra("position", CCommonData.m_OlqManager.getCurrentUserPosition());
        } else if (GetWinUserLoggedinStatus() == 2) // a user is logged in
        {
            flagOnlyLogedinUsers = 1;
            flagAll = 0;
        } else {
            flagAll = 1;
            flagOnlyLogedinUsers = 0;
        }

        i.putExtra("flagAllUsers", flagAll);
        i.putExtra("flagError", error);
        i.putExtra("flagOnlyLoggedinUsers", flagOnlyLogedinUsers);

        return i;
    }

    /**
     * Returns 2 as soon as any entry has login status 2; otherwise the status of the last entry,
     * or 0 for an empty list, e.g. statuses 1, 3 give 3 and 1, 2, 3 give 2. It reads
     * m_FinalObjWindowUserDetails without a null test.
     */
    private int GetWinUserLoggedinStatus() {
        int flag = 0;
        for (int i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
            flag = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_loginStatus;
            if (flag == 2)
                break;
        }
        return flag;
    }

    /**
     * Index of the first entry with login status 2, or -1 when there is none or the details object
     * is null.
     */
    private int GetCurrentLoggedinPosition() {
        Log.d("WIN", "GetCurrentLoggedinPosition() " + "getting value");
        if (CCommonData.m_OlqManager.m_FinalObjWindowUserDetails != null) {
            for (int i = 0; i < CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size(); i++) {
                int flag = CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.get(i).m_loginStatus;
                if (flag == 2)
                    return i;
            }
        }
        return -1;
    }

    private void connectViaOns(ProfileRecord profile) {
        // A cancel that is in progress (CANCELLING) is acknowledged as CANCEL_SUCCESS and nothing
        // is started; every other state goes ahead.
        if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING) {
            CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
            return;
        }
        ((CFileManager) CCommonData.m_FileManager).resetParamforCancelOpn();
        // m_ConnectionType is 1 for ONS here, 2 for cloud direct and 0 for a direct IP connection.
        profile.m_ConnectionType = 1;
        String statusText = this.ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD);
        CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
        // The route text is set again here because this method is also reached from
        // CON_OVERRIDE_ONS, which sets the same text just before.
        CCommonData.m_client.notifyOnsConnectionForToolsMode(profile, false);
    }

    /**
     * Looks up the host's external address off the main thread through GetExternalLink, then
     * connects to it by IP. The result list has to hold an Integer status, the local and external
     * IP strings and an Integer external port at positions 0 to 3, matching the casts in
     * onPostExecute.
     */
    class ConnectViaCloudDirect extends AsyncTask<Void, Void, ArrayList<Object>> {

        final ProfileRecord profile;

        ConnectViaCloudDirect(ProfileRecord profile) {
            this.profile = profile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress text is set only when the profile has an m_genId.
            if (profile.m_genId != null) {
                String statusText = ctx.getResources().getString(R.string.CONNECTING_HOST_VIA_CLOUD_DIRECT);
                CCommonData.m_CInterface.updateConnectionProgressBar(statusText);
            }
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... voids) {

            Log.d("MD", "Internet Direct connect .... 2");
            // A share-code profile is looked up by m_genId with mode 1; any other profile by
            // m_MachineId with mode 0.
            if (profile.m_ShareCode) {
                return CCommonData.m_client.GetExternalLink(1, profile.m_genId);
            } else {
                return CCommonData.m_client.GetExternalLink(0, profile.m_MachineId);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Object> obj) {
            Log.d("MD", "onPostExecute");
            // All four entries are read before the status is checked, so even an error result
            // needs all four with the right types.
            int status = (int) obj.get(0);
            String local_ip = (String) obj.get(1);
            String external_ip = (String) obj.get(2);
            int external_port = (int) obj.get(3);

            LoggingThread.getLogger().LogDebug("ConnectionManager.ConnectViaCloudDirect", "connect Via Cloud Direct Status = " + status);
            // 401 is the success status and keeps the progress bar open for the IP connection;
            // every other status closes it before its dialog.
            if (status != 401) {
                CCommonData.m_CInterface.closeConnectionProgressBar();
            }
            switch (status) {
                case 401:
                    Log.d("MD", "calling connectViaIpAndPort: external_ip: " + external_ip + " external_port: " + external_port);
                    LoggingThread.getLogger().LogInfo("ConnectionManager.validateHapViaONSUsingVolley", "onPostExecute Internet Direct Connection: external_ip: " + external_ip + " external_port: " + external_port);
                    // The port goes back to a string because connectViaIpAndPort parses it again.
                    connectViaIpAndPort(profile, external_ip, Integer.toString(external_port));
                    break;
                case 402:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_DBCONNECT");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_DBCONNECT));
                    break;
                case 403:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_INCORRECTPARAMS");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_INCORRECTPARAMS));
                    break;
                case 404:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_INVALID_MID");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_INVALID_MID));
                    break;
                case 405:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_INVALID_CID");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_INVALID_CID));
                    break;
                case 406:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_UAM_UPNP_DISABLE");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_UAM_UPNP_DISABLE));
                    break;
                case 407:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_HOST_UPNP_DISABLE");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_HOST_UPNP_DISABLE));
                    break;
                case 408:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_UAM_AND_HOST_UPNP_DISABLE");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_UAM_AND_HOST_UPNP_DISABLE));
                    break;
                case 409:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_UPNP_INVALID");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_UPNP_INVALID));
                    break;
                case 410:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_UPNP_FAILD");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_UPNP_FAILD));
                    break;
                case 411:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_CANCELLED");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_CANCELLED));
                    break;
                case 412:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_UNKNOWN_ERROR");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_UNKNOWN_ERROR));
                    break;
                case 413:
                    Log.d("MD", "UPNP_CODE_STATUS_ERROR_TIMEOUT");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UPNP_CODE_STATUS_ERROR_TIMEOUT));
                    break;
                case 331:
                    Log.d("MD", "OLQ_STATUS_NETWORK_ERROR");
                    showErrorStatusMessage(ctx.getResources().getString(R.string.OLQ_STATUS_NETWORK_ERROR));

                    break;
                default:
                    // Any status not listed gets the generic unknown-error text.
                    showErrorStatusMessage(ctx.getResources().getString(R.string.UNKNOWN_ERROR));
                    break;

            }

        }
    }

    private void connectViaCloudDirect(ProfileRecord profile) {

        // Same cancel test as connectViaOns: a CANCELLING state becomes CANCEL_SUCCESS and no
        // lookup is started.
        if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING) {
            CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
            return;
        }
        LoggingThread.getLogger().LogInfo("ConnectionManager.connectViaCloudDirect", "ConnectionManager: connect Via Cloud Direct to " + profile.m_MachineName);
        // Set before the task runs; connectViaIpAndPort keeps 2, so the later IP connection stays
        // marked as cloud direct.
        profile.m_ConnectionType = 2;

        Log.d("MD", "Cloud Direct connect .... 1");
        // AsyncTask.execute has to be called on the main thread; the task runs on the shared
        // serial executor, so it waits behind any other AsyncTask already queued there.
        new ConnectViaCloudDirect(profile).execute();

    }

    /**
     * Final step of every IP route: cancel test, reset of the file manager's cancel parameters,
     * connection-type mark, port parse, then the client call.
     */
    private void connectViaIpAndPort(ProfileRecord profile, String m_host_ip, String m_host_port) {
        if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING) {
            CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS);
            return;
        }
        ((CFileManager) CCommonData.m_FileManager).resetParamforCancelOpn();
        // A profile marked 2 by connectViaCloudDirect keeps that mark; any other value becomes 0.
        if (profile.m_ConnectionType != 2) {
            profile.m_ConnectionType = 0;
        }
        try {
            // A null or non-numeric port lands in the catch below. In that case nothing is sent,
            // the progress bar is closed and an error is shown. This covers an unset custom_port from
            // CON_OVERRIDE_ASK_IP_PORT.
            int m_port = Integer.parseInt(m_host_port);
            Log.d("MD", "connectViaIpAndPort:ip:port " + m_host_ip + ":" + m_port);
            // The profile's share-code flag is passed as the last argument; both branches differ
            // only in that value.
            if (profile.m_ShareCode) {
                CCommonData.m_client.notifyDirectConnectionForToolsMode(profile, m_host_ip, m_port, true);
            } else {
                CCommonData.m_client.notifyDirectConnectionForToolsMode(profile, m_host_ip, m_port, false);
            }
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            CCommonData.m_CInterface.closeConnectionProgressBar();
            showErrorStatusMessage(ctx.getResources().getString(R.string.UNKNOWN_ERROR));
        }

    }

    /**
     * Holds the HAP input dialog built most recently; its listeners dismiss through this field
     * rather than a local, so they act on whatever dialog the field refers to when they run.
     */
    private Dialog peer_notification_popup;

    /**
     * Shows the HAP input dialog. Save, Enter-like keys and IME send, next or done pass the
     * trimmed text to proceedAheadWithHap. Cancel, Back-like keys and IME previous close it,
     * closing the progress bar and, when isLan is set, answering the host with notifyHAPDialog(0,
     * "").
     */
    private void getInputDialogForHap(final ProfileRecord profile, final boolean isLan) {
        peer_notification_popup = new Dialog(this.ctx, R.style.CrownTheme_Dialog_Alert);
        peer_notification_popup.requestWindowFeature(peer_notification_popup.getWindow().FEATURE_NO_TITLE);
        peer_notification_popup.setCancelable(true);
        peer_notification_popup.setContentView(R.layout.hap_dialog);
        peer_notification_popup.setCanceledOnTouchOutside(false);
        Button btnSave = (Button) peer_notification_popup.findViewById(R.id.btnSave);
        Button btnCancel = (Button) peer_notification_popup.findViewById(R.id.btnCancel);
        final TextView input = (TextView) peer_notification_popup.findViewById(R.id.et_host_pass);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // This call replaces the input type set on the line before; masking comes from the
        // transformation method set next, since neither input type has a password variation.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    m_hapEnteredManually = true;
                    InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    peer_notification_popup.findViewById(R.id.btnSave).requestFocus();
                }

                return true;
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the user answered, so a later status 71 shows the retry message
                // before the input dialog.
                m_hapEnteredManually = true;
                peer_notification_popup.dismiss();
                InputMethodManager imm = (InputMethodManager) ctx
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getApplicationWindowToken(), 0);

                peer_notification_popup.dismiss();

                String miT = input.getText().toString().trim();
                // An all-blank entry is sent as one space, e.g. "  " trims to "" and is sent as "
                // ".
                if (!miT.equalsIgnoreCase("")) {
                    proceedAheadWithHap(profile, isLan, miT);
                } else {
                    proceedAheadWithHap(profile, isLan, " ");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_hapEnteredManually = true;
                // Only the socket route is waiting for an answer; the Volley route simply stops
                // here.
                if (isLan) {
                    CCommonData.m_client.notifyHAPDialog(0, "");
                }
                CCommonData.m_CInterface.closeConnectionProgressBar();
                peer_notification_popup.dismiss();
            }
        });
        // Back answers the waiting connection as Cancel does.
        peer_notification_popup.setOnCancelListener(dialog -> btnCancel.performClick());
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Accepts IME send, next or done, or a key-down of centre, Enter, select, A or
                // numpad Enter. && binds tighter than ||, so the event != null test guards only
                // the key-code part.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT
                        || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A
                        || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    m_hapEnteredManually = true;
                    peer_notification_popup.dismiss();
                    InputMethodManager imm = (InputMethodManager) ctx
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            input.getApplicationWindowToken(), 0);

                    String miT = input.getText().toString().trim();
                    if (!miT.equalsIgnoreCase("")) {
                        proceedAheadWithHap(profile, isLan, miT);
                    } else {
                        proceedAheadWithHap(profile, isLan, " ");
                    }
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B
                        || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
                    // IME previous or a key-down of Back, B or Escape cancels in the same way as
                    // the Cancel button.
                    if (isLan) {
                        CCommonData.m_client.notifyHAPDialog(0, "");
                    }
                    m_hapEnteredManually = true;
                    peer_notification_popup.dismiss();
                    InputMethodManager imm = (InputMethodManager) ctx
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            input.getApplicationWindowToken(), 0);
                    Log.d("PB", "PB - 4");
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                    return true;
                } else {
                    // Any other action is left to the view's default handling.
                    return false;
                }
            }
        });
        peer_notification_popup.show();
    }

    /**
     * isLan true answers the waiting socket with code 1 and the text; false validates through the
     * Volley request with the profile's m_genId, whose reply can open the input dialog again.
     */
    private void proceedAheadWithHap(ProfileRecord profile, boolean isLan, String miT) {
        if (isLan) {
            CCommonData.m_client.notifyHAPDialog(1, miT);
        } else {
            validateHapViaONSUsingVolley(profile, miT, profile.m_genId);
        }
    }

    /**
     * One-button message shown after a rejected HAP. On OK, a set m_hapReq reopens the input
     * dialog and is then cleared; otherwise the socket route is answered with notifyHAPDialog(1,
     * "") and the progress bar closes.
     */
    private void putCorrectHapDialog(String msgBoxTitle, final ProfileRecord profile, final boolean isLan) {
        Dialog d = new Dialog(ctx, R.style.CrownTheme_Dialog_Alert);
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) d.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) d.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");
        // The negative button and the view tied to it are hidden, leaving OK as the only button.
        button1.setVisibility(View.GONE);
        TextView hiddentext = (TextView) d.findViewById(R.id.hide_with_negative_btn);
        hiddentext.setVisibility(View.GONE);
        TextView ttit = (TextView) d.findViewById(R.id.dlg_title);
        ttit.setVisibility(View.GONE);
        TextView tmsg = (TextView) d.findViewById(R.id.dlg_message);
        tmsg.setText(msgBoxTitle);
        final Dialog dlg = d;
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (m_hapReq) {
                    try {
                        getInputDialogForHap(profile, isLan);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after reopening, so the next message only reopens input if m_hapReq
                    // is set again.
                    m_hapReq = false;
                } else {
                    if (isLan) {
                        CCommonData.m_client.notifyHAPDialog(1, "");

                    }
                    Log.d("PB", "PB - 2");
                    CCommonData.m_CInterface.closeConnectionProgressBar();
                }
            }
        });
        // Back acts as OK, so a waiting connection is not left without an answer.
        d.setOnCancelListener(dialog -> buttonPos.performClick());
        // For app types 6 and 7 OK takes focus when the message shows.
        if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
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
        d.show();
    }

    /**
     * Shows errCode as the message text of a one-button dialog whose OK only dismisses it; it
     * never touches the progress bar, so each caller closes that itself where needed.
     */
    private void showErrorStatusMessage(String errCode)
    {

        Dialog d = new Dialog(ctx, R.style.CrownTheme_Dialog_Alert);
        d.requestWindowFeature(d.getWindow().FEATURE_NO_TITLE);
        d.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        final Button buttonPos = (Button) d.findViewById(R.id.dlg_btnPositive);
        final Button button1 = (Button) d.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");
        // Hiding the negative button and its companion view leaves a single OK button.
        button1.setVisibility(View.GONE);
        TextView hiddentext = (TextView) d.findViewById(R.id.hide_with_negative_btn);
        hiddentext.setVisibility(View.GONE);
        TextView ttit = (TextView) d.findViewById(R.id.dlg_title);
        ttit.setVisibility(View.GONE);
        TextView tmsg = (TextView) d.findViewById(R.id.dlg_message);
        tmsg.setText(errCode);
        final Dialog dlg = d;
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // For app types 6 and 7 OK takes focus as soon as the dialog shows.
        if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
            d.setOnShowListener(new DialogInterface.OnShowListener() {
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
        d.show();
    }
}
