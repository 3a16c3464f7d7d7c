/*
 * Receives Wi-Fi Direct system broadcasts and turns them into calls on the shared P2PConnection
 * and the MiracastInterface object. onReceive picks a branch by intent action. A state change
 * re-runs p2pconnection.initialize() only after a disabled state has been seen. A connection
 * change either requests connection info or restarts P2P. A this-device change pushes the device
 * name, and a discovery change updates a started flag. The two setters let other code reset
 * previousStateDisabled and discoveryStarted between broadcasts.
 */
package com.fenvafen.filemanager;

import OLQ.LoggingThread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    MiracastInterface mainActivity;
    P2PConnection p2pconnection;
    public static final String TAG = "OLQMiracast";
    /**
     * Starts false, so an enabled broadcast that arrives before any disabled one does not
     * re-initialize. Nothing in this class sets it back to false, so every later enabled broadcast
     * re-initializes until setPreviousStateDisabled clears it.
     */
    boolean previousStateDisabled = false;
    /**
     * Only -1 (no started broadcast seen) and 1 (started) are written here; the constructor sets
     * -1.
     */
    int discoveryStarted;
    WifiP2pManager.PeerListListener myPeerListListener;

    public WifiBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, MiracastInterface mainActivity, P2PConnection p2pconnection) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.mainActivity = mainActivity;
        this.p2pconnection = p2pconnection;
        discoveryStarted = -1;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // The custom test action is only logged. It then falls through to the checks below, none
        // of which match it.
        if ("com.fenvafen.filemanager.MY_TEST_MESSAGE1".equals(action)) {
            String message = intent.getStringExtra("com.fenvafen.filemanager.MY_TEST_MESSAGE1");
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "onReceive: com.fenvafen.filemanager.MY_TEST_MESSAGE1: " + message);
        }

        // Every action except peers-changed is also written to logcat under TAG, which keeps
        // frequent peer updates out of the log.
        if (!WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "!WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION");
            Log.d(TAG, action);
        }

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check whether Wi-Fi P2P is enabled
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION");
            // The -1 default means a missing extra matches neither the enabled nor the disabled
            // branch, so nothing happens.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) { //WifiP2pManager is enabled
                LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WifiP2pManager.WIFI_P2P_STATE_ENABLED");
                Log.d(TAG, "WIFI P2P STATE ENABLED");

                if (previousStateDisabled) {

                LoggingThread.getLogger().LogInfo("WifiBroadcastReceiver.onReceive", "Initializing p2pconnection.initialize");
                p2pconnection.initialize();
            }
            }else if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {   //WifiP2pManager is disabled
                previousStateDisabled = true;
                LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", " Network Type: WifiP2pManager.WIFI_P2P_STATE_DISABLED");
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION");
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION");

            // Without a manager there is no way to request connection info, so the broadcast is
            // dropped before its extras are read.
            if (manager == null) {
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "EXTRA_NETWORK_INFO Network State: " + networkInfo.getState().toString());

            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "EXTRA_NETWORK_INFO Network Detailed State: " + networkInfo.getDetailedState().toString());

            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "EXTRA_NETWORK_INFO Network Extra Info: " + networkInfo.getExtraInfo());

            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "EXTRA_NETWORK_INFO Network Type: " + networkInfo.getType());

            WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "EXTRA_WIFI_P2P_INFO Wifi P2P Info: " + wifiP2pInfo.toString());

            if (networkInfo.isConnected()) {
                Log.d(TAG, "P2P Session Connected");
                LoggingThread.getLogger().LogInfo("WifiBroadcastReceiver.onReceive", "networkInfo.isConnected() success");

                // The cast requires mainActivity to also implement ConnectionInfoListener, or it
                // throws ClassCastException. The result arrives later through that listener's
                // callback.
                manager.requestConnectionInfo(channel, (WifiP2pManager.ConnectionInfoListener) mainActivity);

            } else {

                Log.d(TAG, "P2P Session Disconnected");
                LoggingThread.getLogger().LogError("WifiBroadcastReceiver.onReceive", "networkInfo.isConnected() failed: Session Disconnected");
                // P2P is restarted only when no Miracast session is alive and restarts are not
                // prevented. If either returns true, the disconnect is only logged.
                if (!(mainActivity.isMiracastSessionAlive()||mainActivity.isPreventp2pRestart())) {
                    p2pconnection.stopRestartP2P();
                }
            }
            // Respond to this device's wifi state changing
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            Log.d(TAG, "Device status -" + device.status);
            // The device name is forwarded on every this-device-changed broadcast, not only when
            // it differs.
            mainActivity.SetVirtualMonitorName(device.deviceName);
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", " WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: Device status -" + device.status);
        } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
            LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION");
            
            int discoveryState = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1);
            // A stopped broadcast is acted on only after a started one. For example, stopped while
            // discoveryStarted is -1 is ignored, and started then stopped logs the stop once and
            // resets the flag to -1.
            if ((discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) && (discoveryStarted == 1)) {
                LoggingThread.getLogger().LogInfo("WifiBroadcastReceiver.onReceive", " Discovery Stopped and Not Visible");
                discoveryStarted = -1;
            }
            else if (discoveryState == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {//discovery started and is visible to host
           
                LoggingThread.getLogger().LogDebug("WifiBroadcastReceiver.onReceive", "WIFI_P2P_DISCOVERY_STARTED m_DeviceNameSentToHost"+ RemoteDisplayActivity.m_DeviceNameSentToHost);
                // Called on every started broadcast, even when discoveryStarted is already 1.
                mainActivity.wifi_p2p_discovery_statred();
                discoveryStarted = 1;
                LoggingThread.getLogger().LogInfo("WifiBroadcastReceiver.onReceive", " Discovery Started");
                Log.d(TAG, "Discovery Started");
        }
    }
    }

    public void setPreviousStateDisabled(boolean previousStateDisabled) {
        this.previousStateDisabled = previousStateDisabled;
    }

    public void setDiscoveryStarted(int discoveryStarted) {
        this.discoveryStarted = discoveryStarted;
    }
}
