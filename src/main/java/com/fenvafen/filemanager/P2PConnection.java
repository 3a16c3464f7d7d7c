/*
 * Sets up Wi-Fi Direct so the device can act as a Wi-Fi Display sink and reports any setup failure
 * back to the activity. initialize gets the WifiP2pManager and a channel, adds the P2P broadcast
 * actions to the activity's shared intent filter, sets the display info and device name through
 * reflection, then starts peer discovery. register builds a WifiBroadcastReceiver over the same
 * manager and channel and registers it with that filter, and unregister removes it. initialize
 * must run before register, and stopRestartP2P calls the whole sequence again in that order.
 * Failures go to mainActivity.reportWifiDiscoveryFailure.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;
import OLQ.OLQUIInterface;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

// Class P2PConnection handles P2P connection management
public class P2PConnection {

    public static final String TAG = "OLQMiraCast" ;

    /**
     * Supplies the system service, looper, application context and shared intent filter, and
     * receives failure reports and receiver registration calls.
     */
    MiracastInterface mainActivity;

    WifiP2pManager manager;
    /**
     * Null until register runs; unregister does not reset it, so the discovery callback checks for
     * null before using it.
     */
    WifiBroadcastReceiver receiver;
    WifiP2pManager.Channel channel;

    /**
     * Set only by the two-argument constructor, so log does nothing for instances made with the
     * one-argument constructor.
     */
    FileWriter fileWriter; File file;
    // Flag that tracks whether or not the WifiBroadcastReceiver in the P2PConnection class is currently registered or not
    private volatile boolean receiverRegistered = false;
    /**
     * Snapshot of CCommonData.m_currentUI, refreshed in each discovery callback; it stays null
     * after the two-argument constructor until a callback runs.
     */
    OLQUIInterface topActivity;

    public P2PConnection(MiracastInterface mainActivity) {
        this.mainActivity = mainActivity;
        this.topActivity = CCommonData.m_currentUI;
        	LoggingThread.getLogger().LogInfo("P2PConnection", "P2PConnection(MiracastInterface) constructor called");
    }

    // Constructor that also appends log output to PeerConnection.txt in the public documents folder
    public P2PConnection(MiracastInterface mainActivity, boolean writeToFile){
        this.mainActivity = mainActivity;

       	LoggingThread.getLogger().LogInfo("P2PConnection", "P2PConnection(MiracastInterface, boolean) constructor called");

        file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "PeerConnection.txt");
        try{
            // mkdir creates only the final directory; if that fails, createNewFile throws, the
            // catch swallows it, and fileWriter stays null so log writes nothing.
            file.getParentFile().mkdir();
            file.createNewFile();
            // Opened in append mode, so text from earlier instances stays in the file.
            fileWriter = new FileWriter(file, true);
        } catch (IOException e) {e.printStackTrace();}
    }
    
	public void initialize()
	{
		String strReportReason = "NULL";
		mainActivity.setPreventp2pRestart(true);

		manager = (WifiP2pManager) mainActivity.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel listener is null, so a lost framework connection is not reported by this
		// class.
		channel = manager.initialize(mainActivity.getApplicationContext(), mainActivity.getMainLooper(), null);
		
		LoggingThread.getLogger().LogInfo("P2PConnection.initialize", " Initializing P2P Connection");
		Log.d(TAG,"Status: Initializing P2P Connection");

		mainActivity.resetAddMonitorMenu();
		
		Log.d(TAG,"Status: Initializing P2P Connection" + new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date()));

		// These actions must be on the filter before register passes it to registerReceiver.
		mainActivity.getIntentFilter().addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		mainActivity.getIntentFilter().addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		mainActivity.getIntentFilter().addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		mainActivity.getIntentFilter().addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		mainActivity.getIntentFilter().addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
		
		try
		{
			// Hidden API, reached through reflection: enable Wi-Fi Display info on this device
			Class<?> cWfdInfo = super.getClass().getClassLoader().loadClass(
					"android.net.wifi.p2p.WifiP2pWfdInfo");

			// getMethod throws NoSuchMethodException when the platform lacks this method, which
			// the generic catch below turns into a failure report.
			final Method setWFDInfo = manager.getClass().getMethod("setWFDInfo", channel.getClass(),
					cWfdInfo,
					WifiP2pManager.ActionListener.class);
			
			Constructor<?> cInfo = cWfdInfo.getConstructor(int.class, int.class, int.class);
			Object wfdInfo = cInfo.newInstance(17, 0, 50);
			Method setWfdEnabled = cWfdInfo.getMethod("setWfdEnabled", boolean.class);
			// Display info is enabled on the object before it is handed to the manager, so the
			// manager receives an enabled instance.
			setWfdEnabled.invoke(wfdInfo, true);
			
			WifiP2pManager.ActionListener listener  = new WifiP2pManager.ActionListener() 
			{
				@Override
				public void onSuccess() 
				{
					Log.d(TAG,"Setting WFDInfo to 17, 0, 50 succeeded");
					LoggingThread.getLogger().LogDebug("P2PConnection.initialize", " P2PConnection: Initialize() Set WFDInfo to 17, 0, 50 success");	
				}

				@Override
				public void onFailure(int reason) 
				{
					Log.d(TAG,"Setting WFDInfo to 17, 0, 50 failed");	
					LoggingThread.getLogger().LogError("P2PConnection.initialize", " P2PConnection: Initialize() Set WFDInfo to 17, 0, 50 failed.");
					LoggingThread.getLogger().LogInfo("P2PConnection.initialize","Setting Add Monitor Status to Not Supported");	
					mainActivity.reportWifiDiscoveryFailure("Setting WFDInfo to 17, 0, 50 failed");
				}
			};
			// The call is asynchronous; a rejection arrives later through the listener rather than
			// as an exception, so execution continues to setDeviceName and discovery anyway.
			setWFDInfo.invoke(manager, channel, wfdInfo, listener);
			
			Class<?>[] paramTypes_setDeviceName = new Class[3];
			paramTypes_setDeviceName[0] = WifiP2pManager.Channel.class ;
			paramTypes_setDeviceName[1] = String.class ;
			paramTypes_setDeviceName[2] = WifiP2pManager.ActionListener.class ;

			final Method method_setDeviceName = manager.getClass().getMethod("setDeviceName", paramTypes_setDeviceName);
			method_setDeviceName.setAccessible(true);

			// The cast requires mainActivity to be a Context; otherwise the ClassCastException
			// lands in the generic catch and discovery is never started.
			String deviceName = CCommonData.getSettingsWirelessDisplayName((Context) mainActivity);
			Object argList_WifiP2pDeviceName[] = new Object[3];
			argList_WifiP2pDeviceName[0] = channel ;
			argList_WifiP2pDeviceName[1] = deviceName ;
                                        
            argList_WifiP2pDeviceName[2] = new WifiP2pManager.ActionListener()
            {
				@Override
            	public void onSuccess()
				{
            		LoggingThread.getLogger().LogInfo("P2PConnection.initialize", "P2PConnection: Initialize() setDeviceName success");
            	}

				@Override
            	public void onFailure(int reason)
				{
					LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: Initialize() setDeviceName failed");
            	}
            };
                               										
			Log.d(TAG,"setting Display DeviceName = " + deviceName);
			LoggingThread.getLogger().LogInfo("P2PConnection.Initialize", "P2PConnection: Initialize() setting Display DeviceName = " + deviceName);			
			method_setDeviceName.invoke(manager, argList_WifiP2pDeviceName);
		} catch (InvocationTargetException it)
		{
			String strException = "NULL" ;			
			if(it.getCause() != null) strException = it.getCause().getMessage();
  			LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: Setting Add Monitor Status to Not Supported. InvocationTargetException: "+it.toString()+" Caused By " + strException);	

			String strStackError = formatStackTrace(it.getStackTrace());
			LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: Initialize() InvocationTargetException :  "+ strStackError);
			strReportReason = "InvocationTargetException::"+strException ;
			mainActivity.reportWifiDiscoveryFailure(strReportReason); 
			return ;
		} catch (Exception e)
		{
			e.printStackTrace();
			String strException = "NULL" ;			
			if(e.getCause() != null) strException = e.getCause().getMessage();
			LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: Initialize() Exception: "+e.toString()+" Caused By " + strException);

			String strStackError = formatStackTrace(e.getStackTrace());
			LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: Initialize() Exception :  "+ strStackError);

			strReportReason = "Exception :: "+strException ;				
			mainActivity.reportWifiDiscoveryFailure(strReportReason);
			return ;
		}		
            	
		// Reached only when both reflective calls were dispatched without throwing.
		manager.discoverPeers(channel, new WifiP2pManager.ActionListener()
		{
			@Override
			public void onSuccess() 
			{
				LoggingThread.getLogger().LogInfo("P2PConnection.initialize", "discoverPeers: onSuccess(): Broadcasting to peers");
				try
				{
					topActivity = CCommonData.m_currentUI;
				
					LoggingThread.getLogger().LogInfo("P2PConnection.initialize", "Ready to Connect. Started search for peers. Broadcasting to peers");
					Log.d(TAG,"Ready to Connect. Started search for peers. Broadcasting to peers.");
					
					// receiver is null when discovery succeeds before register has run.
					if(receiver!=null)
					{
						receiver.setPreviousStateDisabled(false);	
					}
					
                 }
				catch (Exception e)
				{
					LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: discoverPeers onSuccess() Exception: "+e.toString());
				}				
			}

			@Override
			public void onFailure(int reason) 
			{
				LoggingThread.getLogger().LogError("P2PConnection.initialize", "discoverPeers: onFailure(): Broadcasting to peers failed");
				try
				{
					topActivity = CCommonData.m_currentUI;
					Log.d(TAG,"Failed to start discovering peers");
				}
				catch (Exception e)
				{
					LoggingThread.getLogger().LogError("P2PConnection.initialize", "P2PConnection: discoverPeers onFailure() Exception: "+e.toString());
				}
				finally
				{
					LoggingThread.getLogger().LogInfo("P2PConnection.initialize", "Setting Add Monitor Status to Not Supported");	
					mainActivity.reportWifiDiscoveryFailure("discoverPeers: onFailure(): Broadcasting to peers failed");  
				}
			}				
		});
		return;
	}

	/**
	 * Puts each frame on its own line after a newline, so two frames A and B give "\nA\nB"; the
	 * "Stack Trace : " text is returned only for a null array, and an empty array gives an empty
	 * string.
	 */
	private String formatStackTrace(StackTraceElement[] stackTrace) 
	{
		String strStackTrace = "Stack Trace : " ;
			
		if(stackTrace != null)
		{
				StringBuilder sb = new StringBuilder();
				for(StackTraceElement element :stackTrace)
				{
					sb.append("\n");
					sb.append(element.toString());							
				}
				strStackTrace = sb.toString();
		}
						
		return strStackTrace;
	}
    
    
    /**
     * Needs initialize first so manager and channel are set. Each call builds a fresh receiver, so
     * unregister should run before calling it again.
     */
    public void register() {
    	
        receiver = new WifiBroadcastReceiver(manager, channel, mainActivity,this);
        mainActivity.registerReceiver(receiver, mainActivity.getIntentFilter());
        
        // Volatile so unregister, possibly on another thread, sees the current registration state.
        receiverRegistered = true;
        
        LoggingThread.getLogger().LogInfo("P2PConnection.register", "register(): Registering P2PConnection");	
    }
      
    public void unregister() 
    {
        // The flag avoids unregistering twice. If the system still rejects the receiver, the catch
        // logs it and the flag stays true.
        if (receiver != null && receiverRegistered)
        { 
        	try
        	{
        		LoggingThread.getLogger().LogInfo("P2PConnection.unregister", "unregister(): Unregistering P2PConnection");	
        		mainActivity.unregisterReceiver(receiver);
        		receiverRegistered = false;
        		Log.d(TAG,"receiver unregistered");
        	} catch (IllegalArgumentException e) 
        	{
        		e.printStackTrace();
        		LoggingThread.getLogger().LogError("P2PConnection.unregister", "unregister(): Unregistering P2PConnection. Exception: "+e.toString());	
        	}      
        }  
    }

   
    /**
     * Stops discovery on the old channel before releasing it, then rebuilds manager, channel and
     * receiver.
     */
    public void stopRestartP2P()   //restart procedure of p2p
    {
        LoggingThread.getLogger().LogInfo("P2PConnection.stopRestartP2P", "stopRestartP2P()");	
        
        // A null manager means initialize has never run, so there is no discovery to stop or
        // channel to replace.
        if (manager == null) 
        {
        	 return; 
        }
        
        // Asynchronous; the restart continues without waiting for this result.
        manager.stopPeerDiscovery(channel, new WifiP2pManager.ActionListener() 
       {
       	@Override
       	public void onSuccess() 
       	{
       		Log.d(TAG,"Stopped Peer Discovery");
       		LoggingThread.getLogger().LogInfo("P2PConnection.stopRestartP2P", "stopRestartP2P(): stopPeerDiscovery(): onSuccess()");	
       	}
       	@Override
       	public void onFailure(int reason) 
       	{
       		Log.d(TAG,"FAILED to stop peer discovery");
       		LoggingThread.getLogger().LogError("P2PConnection.stopRestartP2P", "stopRestartP2P(): stopPeerDiscovery(): onFailure(()");	
       	}
      });
        LoggingThread.getLogger().LogInfo("P2PConnection.stopRestartP2P", "stopRestartP2P(): ungregistering...");	
       // Removes the old receiver before its channel is closed and a new one created.
       unregister();
       // the receiver that held the old channel is gone, so the channel is freed before a new one is made
       if (channel != null && Build.VERSION.SDK_INT >= 27)
       {
           // Channel.close exists only from API level 27; on older levels the old channel is
           // simply dropped.
           channel.close();
       }
       
       Log.d(TAG,"Restarting P2P");
       LoggingThread.getLogger().LogInfo("P2PConnection.stopRestartP2P", "stopRestartP2P(): Restarting P2P...");	
       // initialize replaces manager and channel, and register then builds the receiver over the
       // new ones.
       initialize();
       register();
   }
    
    /**
     * Writes msg as given, adding no newline, and flushes after each call so the text reaches the
     * file even though the writer is never closed here.
     */
    public void log(String msg){
        if (fileWriter != null && file != null){
            try {
                fileWriter.write(msg);
                fileWriter.flush();
            }catch (IOException e){e.printStackTrace();}
        }
    }
    
   
}
