/*
 * Declares what an implementing object must provide for Wi-Fi peer-to-peer casting sessions:
 * status callbacks, session-alive and restart-prevention flags, and methods with the same
 * signatures as Android Context ones, which let a Context subclass satisfy them unchanged.
 */
package com.fenvafen.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

interface MiracastInterface {
    public void wifi_p2p_discovery_statred();

    public void MiraCastSessionStarted();

    public void reportWifiDiscoveryFailure(String str);

    public void resetAddMonitorMenu();

    boolean isFileStoragePermitted();

    void SendAndroidDeviceNameToHostForMircastConn();

    void handleOLQBroadcastMessages(Intent intent);

    void SetVirtualMonitorName(String str);

    String getHostMachineId();

    Object getSystemService(String str);

    void unregisterReceiver(BroadcastReceiver broadcastReceiver);

    /**
     * Paired with isMiracastSessionAlive as a setter and getter for one flag kept by the
     * implementer.
     */
    void setmiracastsessionAlive(boolean z);

    boolean isMiracastSessionAlive();

    android.content.Intent registerReceiver(BroadcastReceiver br, IntentFilter f);

    IntentFilter getIntentFilter();

    /**
     * Paired with isPreventp2pRestart as a setter and getter for one flag kept by the implementer.
     */
    void setPreventp2pRestart(boolean preventp2pRestart);

    boolean isPreventp2pRestart();

    Looper getMainLooper();

    android.content.Context getApplicationContext();
}
