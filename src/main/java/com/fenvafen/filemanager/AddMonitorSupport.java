/*
 * Runs a check of whether a machine can add this device as a wireless monitor, and saves the
 * answer under the machine id. onCreate reads the machine id and a request code from the start
 * intent, then calls InitP2PConnection. That shows a searching dialog, arms a one-minute timeout
 * and broadcasts a start request. handleMessage then moves the screen on: an instructions message
 * swaps the searching dialog for an instructions dialog under a ten-minute timeout, a
 * host-connection message records support, and a failure message records no support. Both timeouts
 * share the one m_timer field, and each end path sets a result code chosen by addMonitorAction and
 * finishes.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CUIClientInterface;
import OLQ.ConnectionManager;
import OLQ.LoggingThread;
import OLQ.OLQUIInterface;
import OLQ.Status;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class AddMonitorSupport extends AppCompatActivity implements OLQUIInterface {
	
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute, allowed for the searching phase before
     * OnAddWiFiDiscoveryTimeout fires.
     */
    private final long WIFI_DISCOVERY_TIMEOUT = (1 * 60 * 1000);
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes, allowed while the instructions dialog is shown
     * before OnAddWFDTimeout fires.
     */
    private final long ADD_WFD_TIMEOUT = (10 * 60 * 1000);
	
	// add monitor status values
	public static final int  STATUS_UNKNOWN 			= 0;
	/**
	 * Saved through CCommonData.saveAddMonitorStatus when the host connection starts;
	 * STATUS_UNKNOWN is never written by this class.
	 */
	public static final int  STATUS_SUPPPORT_AVAILABLE 	= 1;
	/**
	 * Saved on the failure message, on the Fail button and on either timeout; the Cancel paths do
	 * not save a status.
	 */
	public static final int  STATUS_NOT_SUPPORTED 		= 2;
	
	/**
	 * Key under which the add monitor status is saved; taken from the "machineId" intent extra, so
	 * it is null if the extra is absent.
	 */
	private String machineId;
	/**
	 * Request code of the caller; defaults to REQUEST_CODE_TEST_ADD_MONITOR. Each end path
	 * compares it with the TEST and CONNECT codes to pick a result code, so any other value
	 * finishes with no result set.
	 */
	private int addMonitorAction;
		
	/**
	 * Only nulls fields; the connection manager and dialogs are created later, from onCreate
	 * onward.
	 */
	public AddMonitorSupport() {
		
		m_connectionManager = null;
		m_timer = null;
		dlgShowAddMonitorSearching = null;
		dlgaddShowAddMonitorInstructions = null;
	}

	@Override
	public String whoAmI()
	{
		// Fixed label this screen reports through the OLQUIInterface.
		return "Add Monitor Support UI";
	}

    @Override 
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        machineId = startIntent.getStringExtra("machineId");
        // 178: started from the profile screen, 175: started from the adding multiple connection screen
        addMonitorAction = startIntent.getIntExtra("addMonitorAction", Status.REQUEST_CODE_TEST_ADD_MONITOR);
        
        
        // Only app type 4 locks orientation: landscape on tablets, portrait on other devices.
        // Other app types keep the default orientation.
        if(CCommonData.m_OlqAppType == 4){
    		if(CCommonData.isTablet(this)){
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		}else{
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    	}
        
        // Created before any message can arrive, so handleMessage can hand every message to it
        // first.
        m_connectionManager = new ConnectionManager(this);
        
		// Set before InitP2PConnection sends its start broadcast, so this activity is the shared
		// current UI before the connection attempt begins.
		CCommonData.m_currentUI = this;
		InitP2PConnection();					
    }
    
    

	/**
	 * No-op: this screen draws no cursor.
	 */
	@Override public void DrawCursor(Bitmap cursor, int x, int y) {}
	
	 @Override
	 protected void onResume() {
	        super.onResume();
	        
	        // Obtain the FirebaseAnalytics instance.
	        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	        
	        // Logs a screen-view event named "AddMonitorSupport" on each resume, not only on first
	        // creation.
	        Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddMonitorSupport");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	       
	 	}

	 /**
	  * Success path. It stops whichever timeout is running and saves STATUS_SUPPPORT_AVAILABLE.
	  * For the TEST code it broadcasts a stop and shows the success dialog, and the activity stays
	  * open until OK is pressed. For the CONNECT code it closes the instructions and finishes with
	  * the success result, without sending the stop broadcast.
	  */
	 public void InitHostConnection(){
			LoggingThread.getLogger().LogInfo("AddMonitorSupport. InitHostConnection", "AddMonitorSupport: InitHostConnection()");
			stopTimer();
			LoggingThread.getLogger().LogInfo("AddMonitorSupport. InitHostConnection", "AddMonitorSupport: stopTimer() for OnAddWFDTimeoutTask, ADD_WFD_TIMEOUT: " + ADD_WFD_TIMEOUT );			
			
			//update add monitor status now that we know that machine supports add monitor:
			CCommonData.saveAddMonitorStatus(machineId ,STATUS_SUPPPORT_AVAILABLE);
			
			if ( addMonitorAction == Status.REQUEST_CODE_TEST_ADD_MONITOR ) {
				sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
				//show add monitor success dialog
				showAddMonitorSuccessDialog();
			}
			else if ( addMonitorAction == Status.REQUEST_CODE_CONNECT_ADD_MONITOR ) {			
				DismissAddMonitorInstructions();
				setResult(Status.RESULT_CODE_CONNECT_ADD_MONITOR_SUCCESS);
				finish();
			}
	 }
	
	@Override
	public void handleMessage(Message msg) 
	{
		if (m_connectionManager != null) 
		{
			// The connection manager gets the first chance; a message it reports as handled never
			// reaches the switch below.
			boolean bHandled = m_connectionManager.handleMessage( msg );
			if ( bHandled )
				return;
		}
		
		int MsgInfo = msg.arg1;

		CUIClientInterface.MessageList info = CUIClientInterface.MessageList.lookup(MsgInfo);
		
		Log.d("RM", "handleMessage info: = " + info);
		
		String strTmp;
		switch(info){
		case AA_MESSAGE_ADD_MONITOR_INSRUCTIONS:
			LoggingThread.getLogger().LogDebug( "AddMonitorSupport.handleMessage", "AddMonitorSupport: handleMessage: AA_MESSAGE_ADD_MONITOR_INSRUCTIONS");
			// The message object carries the profile name text shown in the instructions; a null
			// object becomes an empty string.
			strTmp = (msg.obj != null) ? msg.obj.toString() : "";
			ShowAddmonitorInstructions(strTmp);			
			break;
		case AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION:
			LoggingThread.getLogger().LogDebug( "AddMonitorSupport.handleMessage", "AddMonitorSupport: handleMessage: AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION");
			InitHostConnection();				
			break;
		// The machine reported that discovery failed: end the searching phase, record no support,
		// stop the P2P attempt, and show reason 2, "Your device does not support this feature."
		case AA_MESSAGE_ADD_MONITOR_FAILED_NO_WIFI_DISCOVERY:	
			strTmp = (msg.obj != null) ? msg.obj.toString() : "";
			LoggingThread.getLogger().LogDebug( "AddMonitorSupport.handleMessage", "AddMonitorSupport: handleMessage: AA_MESSAGE_ADD_MONITOR_FAILED_NO_WIFI_DISCOVERY; Cause:" + strTmp);
			DismissAddMonitorSearching();
			stopTimer();
			//update add monitor status now that we know that machine does not support add monitor:
			CCommonData.saveAddMonitorStatus(machineId, STATUS_NOT_SUPPORTED);
			
			sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
			ShowAddMonitorErrorDialog(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an implicit broadcast carrying the text in a "data" extra; used here only for the
	 * start and stop P2P connection actions.
	 */
	public void sendBroadcastMsg(String action, String data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data", data);
        LoggingThread.getLogger().LogDebug("AddMonitorSupport.sendBroadcastMsg", "AddMonitorSupport: sendBroadcast: " + action + "Data: " + data);
        this.sendBroadcast(intent);
    }
	
	/**
	 * Not cancelable by back or an outside touch, so its Cancel button is the only way out. Cancel
	 * stops the timer and P2P attempt, sets the failure result for the caller's code and finishes,
	 * without saving any status.
	 */
	public void ShowAddMonitorSearchingDialog(String msg)
	{
		LoggingThread.getLogger().LogInfo("AddMonitorSupport.ShowAddMonitorSearchingDialog", "AddMonitorSupport: ShowAddMonitorSearchingDialog()");

		dlgShowAddMonitorSearching = new ProgressDialog(this);
		dlgShowAddMonitorSearching.setCancelable(false);
		dlgShowAddMonitorSearching.setCanceledOnTouchOutside(false);
		
		dlgShowAddMonitorSearching.setMessage(msg);
		dlgShowAddMonitorSearching.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				DismissAddMonitorSearching();
				stopTimer();
				
				sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
				
				if ( addMonitorAction == Status.REQUEST_CODE_TEST_ADD_MONITOR ) {			
					//post add monitor cancelled result with no data to profile screen
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_TEST_ADD_MONITOR_FAILURE);
				}
				else if ( addMonitorAction == Status.REQUEST_CODE_CONNECT_ADD_MONITOR ) {
					//post add monitor cancelled result with no data to adding multiple screen					
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE);
				}				
				AddMonitorSupport.this.finish();
			}

		});

		dlgShowAddMonitorSearching.show();
	}
	
	/**
	 * Safe to call repeatedly: the outer check makes a second call a no-op after the field is
	 * nulled. Exceptions from cancel are swallowed, so a dialog whose window is already gone does
	 * not crash the caller.
	 */
	public void DismissAddMonitorSearching()
	{
		if(dlgShowAddMonitorSearching != null)
		{
			LoggingThread.getLogger().LogDebug("AddMonitorSupport.DismissAddMonitorSearching", "AddMonitorSupport: DismissAddMonitorSearching()");
			
			if(dlgShowAddMonitorSearching != null) {				
				try {
					dlgShowAddMonitorSearching.cancel();
				} catch (Exception e) {
				}
				dlgShowAddMonitorSearching = null;
			}
		}
	}
	
	
	/**
	 * Same pattern as DismissAddMonitorSearching. It logs even when no dialog is open, and it is
	 * called on success, on failure and on timeout alike.
	 */
	public void DismissAddMonitorInstructions(){
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.dlgaddShowAddMonitorInstructions", "AddMonitorSupport: DismissAddMonitorInstructions()");
		if (dlgaddShowAddMonitorInstructions != null)
		{
			try {				
				dlgaddShowAddMonitorInstructions.dismiss();				
			} catch (Exception e) {				
			}					
			dlgaddShowAddMonitorInstructions = null;			
		}
	}
	/**
	 * Null means no instructions dialog is showing; ShowAddmonitorInstructionsDialog uses this to
	 * refuse to open a second one.
	 */
	protected Dialog dlgaddShowAddMonitorInstructions = null;
	
	/**
	 * Builds and shows the instructions dialog once; a repeat call while it is open returns at
	 * once.
	 */
	public void ShowAddmonitorInstructionsDialog(String profileName){		
		//if it's already created		
		if(dlgaddShowAddMonitorInstructions != null)
		{
			LoggingThread.getLogger().LogDebug("AddMonitorSupport.ShowAddmonitorInstructionsDialog", "AddMonitorSupport: ShowAddmonitorInstructionsDialog(): Dialog is already open");
			return;
		}
		
		
		// Marked cancelable, but the key listener below consumes back, escape and gamepad B, so
		// those keys run the cancel handler rather than just closing the dialog.
		dlgaddShowAddMonitorInstructions = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlgaddShowAddMonitorInstructions.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgaddShowAddMonitorInstructions.setCancelable(true);
		dlgaddShowAddMonitorInstructions.setContentView(R.layout.add_wireless_monitor_instruction_dialog);
		
		// The machine name from the received profile fills the second title, while the profileName
		// argument fills the second hint line.
		String nameFromProfileReceived = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
		
		Resources res = getResources();
		
		// content
		TextView textTitle = (TextView)dlgaddShowAddMonitorInstructions.findViewById(R.id.textTitle);
		TextView textTitle2 = (TextView)dlgaddShowAddMonitorInstructions.findViewById(R.id.textTitle2);
		TextView textMessage = (TextView)dlgaddShowAddMonitorInstructions.findViewById(R.id.textMessage);
	
		TextView textHintLine1 = (TextView)dlgaddShowAddMonitorInstructions.findViewById(R.id.textHintLine1);
		TextView textHintLine2 = (TextView)dlgaddShowAddMonitorInstructions.findViewById(R.id.textHintLine2);
		
	
		textTitle.setText(res.getString(R.string.add_monitor_title));
		textTitle2.setText(res.getString(R.string.add_monitor_title2, nameFromProfileReceived));
		textMessage.setText(res.getString(R.string.add_monitor_message));
		
		textHintLine1.setText(res.getString(R.string.add_monitor_hint_line1));
		textHintLine2.setText(res.getString(R.string.add_monitor_hint_line2, profileName));		
			
		// CANCEL
		Button btnCancel = (Button) dlgaddShowAddMonitorInstructions.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				cancelAddmonitorInstructionsDialog();
			}
		});
		
		// Only the ACTION_DOWN of back, gamepad B or escape is handled: it runs the cancel handler
		// and returns true. The matching key-up and all other keys return false and go on as
		// normal.
		dlgaddShowAddMonitorInstructions.setOnKeyListener(new Dialog.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode,
		            KeyEvent event) {
		    	   //if you cancel on the back or cancel key while dialog is open
		    	if (((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) ||
		    		((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BUTTON_B)) ||
		    		((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ESCAPE))	) {
		    	cancelAddmonitorInstructionsDialog();	
		        return true;
		    	}
		        return false; // pass on to be processed as normal
		    }
		});
		
		// FAIL
		Button btnFail = (Button) dlgaddShowAddMonitorInstructions.findViewById(R.id.btnFail);
		// The user reports that adding failed. This is treated like a timeout: save
		// STATUS_NOT_SUPPORTED, stop the timer and P2P attempt, then finish with the failure
		// result for the caller's code.
		btnFail.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				DismissAddMonitorInstructions();
				stopTimer();
				
				//update add monitor status now that we know that machine does not support add monitor:
				CCommonData.saveAddMonitorStatus(machineId, STATUS_NOT_SUPPORTED);
				LoggingThread.getLogger().LogDebug("AddMonitorSupport.ShowAddmonitorInstructionsDialog", "AddMonitorSupport: user clicked on Fail button. Setting Add Monitor Status to Not Supported.");
				sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
				
				if ( addMonitorAction == Status.REQUEST_CODE_TEST_ADD_MONITOR ) {	
					//post add monitor cancelled result with no data to profile screen
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_TEST_ADD_MONITOR_FAILURE);
					finish();					
					
				}
				else if ( addMonitorAction == Status.REQUEST_CODE_CONNECT_ADD_MONITOR ) {
					//post add monitor cancelled result with no data to adding multiple screen					
					setResult(Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE);
			        finish();					
			       
				}
				

			}
		});
		
		
		dlgaddShowAddMonitorInstructions.show();
		// Gives focus to Cancel so key or gamepad navigation starts on it.
		btnCancel.requestFocus();
		
	}  //end ShowAddmonitorInstructionsDialog
	
	
	/**
	 * Stops the timeout before finishing so it cannot fire on a finishing activity. Only the TEST
	 * path broadcasts the P2P stop; the CONNECT path just returns failure. Neither path saves a
	 * status.
	 */
	private void cancelAddmonitorInstructionsDialog(){
		
		stopTimer();
		
		if ( addMonitorAction == Status.REQUEST_CODE_TEST_ADD_MONITOR ) {				
			//post add monitor cancelled result with no data to profile screen				
			sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
			AddMonitorSupport.this.setResult(Status.RESULT_CODE_TEST_ADD_MONITOR_FAILURE);
			AddMonitorSupport.this.finish();	
			
		}
		else if ( addMonitorAction == Status.REQUEST_CODE_CONNECT_ADD_MONITOR ) {				
			//post add monitor cancelled result with no data to adding multiple screen				
			AddMonitorSupport.this.setResult(Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE);		        
			AddMonitorSupport.this.finish();
			
		}
		
	}
	
	
	
	/**
	 * reasonId chooses the message. 1 gives proximity instructions naming the machine, and 2 says
	 * the feature is unsupported. Any other value, such as the 0 from the discovery timeout, keeps
	 * the WiFi and network-permission text. The dialog is not cancelable, so Ok is the only way
	 * out; Ok sets the failure result and finishes.
	 */
	public void ShowAddMonitorErrorDialog(final int reasonId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String profileName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
		builder.setTitle("Unable to Add Monitor");
        
        String msg = "Please ensure that WiFi is enabled and that our app has been granted \"Full Network Access\" permission.";
        switch(reasonId){
        case 1:
        	msg = "To add this device as a wireless display please make sure that your device is close to " + profileName + " and then follow instructions shown to add device screen.";
        	break;
        case 2:
        	msg = "Your device does not support this feature.";
        	break;
        }
        
        
        builder.setMessage(msg);
        
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int sumthin) {
				
				if ( addMonitorAction == Status.REQUEST_CODE_TEST_ADD_MONITOR ) {			
					//post add monitor cancelled result with no data to profile screen
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_TEST_ADD_MONITOR_FAILURE);
				}
				else if ( addMonitorAction == Status.REQUEST_CODE_CONNECT_ADD_MONITOR ) {
					//post add monitor cancelled result with no data to adding multiple screen					
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE);
				}  
				AddMonitorSupport.this.finish();
				
			}
		});
		builder.setCancelable(false);
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.ShowAddMonitorErrorDialog", "AddMonitorSupport: ShowAddMonitorErrorDialog(), reasonId: " + reasonId);
		
		builder.create().show();
	}
	
	
	/**
	 * Handles the messages in handleMessage before the switch sees them.
	 */
	private ConnectionManager m_connectionManager;
	/**
	 * One timer is shared by both phases; starting either timeout first cancels the other, and
	 * null means none is pending.
	 */
	private Timer m_timer;
	private ProgressDialog dlgShowAddMonitorSearching;
	/**
	 * Built on first use and reused after that.
	 */
	private Dialog m_successAddMonitorTestDialog;
	/**
	 * Only ever read and cleared by closeProgressBar.
	 */
	private ProgressDialog m_progressDialog;
	
	
	/**
	 * The instructions phase ran out its ten minutes. It runs on the UI thread, posted by the
	 * timer task, so touching dialogs here is allowed.
	 */
	private void OnAddWFDTimeout(){
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.OnAddWFDTimeout", "AddMonitorSupport: OnAddWFDTimeout(");
		
		//FAIL
		DismissAddMonitorInstructions();
		sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
		
		//update add monitor status now that we know that machine does not support add monitor:
		CCommonData.saveAddMonitorStatus(machineId, STATUS_NOT_SUPPORTED);
		LoggingThread.getLogger().LogInfo("AddMonitorSupport.OnAddWFDTimeout", "AddMonitorSupport: OnAddWFDTimeout() : Setting Add Monitor Status to Not Supported.");
		
		ShowAddMonitorErrorDialog(1);
	}
		
	/**
	 * java.util.Timer runs its task on a background thread, so the task posts OnAddWFDTimeout to
	 * the UI thread. A cancelled Timer cannot be rescheduled, so a new one is created each time.
	 */
	private void startTimerAddWFDTimeout() 
	{
		if (m_timer != null)
			stopTimer();
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.startTimerAddWFDTimeout", "AddMonitorSupport: startTimerAddWFDTimeout(), ADD_WFD_TIMEOUT: " + ADD_WFD_TIMEOUT);
		m_timer = new Timer();		
		m_timer.schedule(new TimerTask() { 
			@Override
			public void run() {
	    		runOnUiThread(new Runnable() {
	          			@Override
	          			public void run() {
	          				OnAddWFDTimeout();
	          			}
	    		});
			}
		}, ADD_WFD_TIMEOUT);
	}
	
	/**
	 * Cancels any pending timeout so it cannot try to show dialogs after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}
	
	/**
	 * Can be called any number of times: the null check makes later calls no-ops. Nulling the
	 * field marks that no timeout is pending.
	 */
	private void stopTimer() { 
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	/**
	 * No instructions message arrived within one minute of searching. Reason 0 shows the default
	 * WiFi and "Full Network Access" message.
	 */
	private void OnAddWiFiDiscoveryTimeout(){
		
		LoggingThread.getLogger().LogInfo("AddMonitorSupport.OnAddWiFiDiscoveryTimeout", "AddMonitorSupport: OnAddWiFiDiscoveryTimeout()");
		DismissAddMonitorSearching();
		sendBroadcastMsg("com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION", "STOP_P2PCONNECTION");
		
		//update add monitor status now that we know that machine does not support add monitor:
		CCommonData.saveAddMonitorStatus(machineId, STATUS_NOT_SUPPORTED);
		LoggingThread.getLogger().LogInfo("AddMonitorSupport.OnAddWiFiDiscoveryTimeout", "AddMonitorSupport: OnAddWiFiDiscoveryTimeout() : Setting Add Monitor Status to Not Supported.");
		
		ShowAddMonitorErrorDialog(0);
	}
	
	/**
	 * Same pattern as startTimerAddWFDTimeout, with the one-minute limit and
	 * OnAddWiFiDiscoveryTimeout as the action.
	 */
	private void startTimerAddWiFiDiscoveryTimeout() 
	{
		if (m_timer != null)
			stopTimer();
        LoggingThread.getLogger().LogInfo("AddMonitorSupport.startTimerAddWiFiDiscoveryTimeout", "AddMonitorSupport: startTimerAddWiFiDiscoveryTimeout(), WIFI_DISCOVERY_TIMEOUT: " + WIFI_DISCOVERY_TIMEOUT);
		m_timer = new Timer();		
		m_timer.schedule(new TimerTask() { 
			@Override
			public void run() {
	    		runOnUiThread(new Runnable() {
	          			@Override
	          			public void run() {
	          				OnAddWiFiDiscoveryTimeout();
	          			}
	    		});
			}
		}, WIFI_DISCOVERY_TIMEOUT);
	}
	
	/**
	 * The timeout is armed before the start broadcast goes out, so the one-minute limit covers the
	 * whole attempt. If either step throws, the error is only logged and the searching dialog
	 * stays up.
	 */
	public void InitP2PConnection() {
		
		LoggingThread.getLogger().LogInfo("AddMonitorSupport.InitP2PConnection", "AddMonitorSupport: InitP2PConnection()");
		ShowAddMonitorSearchingDialog("Please wait...");
		try{
			startTimerAddWiFiDiscoveryTimeout();
			sendBroadcastMsg("com.fenvafen.filemanager.BC_START_P2P_CONNECTION", "START_P2PCONNECTION");
		}
		catch (Exception e)
		{
			LoggingThread.getLogger().LogError("AddMonitorSupport.InitP2PConnection", "InitP2PConnection(): catch: " + e.toString() );
		}
	}


	/**
	 * OK closes any open instructions dialog, returns the TEST success result and finishes; the
	 * success dialog itself is left for the finishing activity.
	 */
	private void showAddMonitorSuccessDialog()
	{
	
		if (m_successAddMonitorTestDialog == null)
		{
			m_successAddMonitorTestDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			m_successAddMonitorTestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_successAddMonitorTestDialog.setContentView(R.layout.add_monitor_status_test_success_dialog);

			Button btnOk = (Button) m_successAddMonitorTestDialog.findViewById(R.id.btnOk);
			btnOk.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{			
					DismissAddMonitorInstructions();
					//post monitors changed to profile screen
					AddMonitorSupport.this.setResult(Status.RESULT_CODE_TEST_ADD_MONITOR_SUCCESS);
					AddMonitorSupport.this.finish();
				}
			});

		}
		m_successAddMonitorTestDialog.show();
	}

	/**
	 * Order matters: the discovery timeout is stopped and the searching dialog closed before the
	 * instructions appear. Only then is the ten-minute timeout armed in the shared m_timer, so the
	 * one-minute timer cannot fail a phase that has already moved on.
	 */
	public void ShowAddmonitorInstructions(String profileName){ 
		
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.ShowAddmonitorInstructions", "AddMonitorSupport: ShowAddmonitorInstructions()");
		stopTimer();
		LoggingThread.getLogger().LogDebug("AddMonitorSupport.ShowAddmonitorInstructions", "AddMonitorSupport: stopTimer() for OnAddWiFiDiscoveryTimeoutTask, WIFI_DISCOVERY_TIMEOUT: " + WIFI_DISCOVERY_TIMEOUT );
		DismissAddMonitorSearching();
		ShowAddmonitorInstructionsDialog(profileName);
		startTimerAddWFDTimeout();
		
	}
	
	/**
	 * Cancels and clears m_progressDialog if one is set; a null field makes it a no-op.
	 */
	private void closeProgressBar()
	{
		if(m_progressDialog != null)
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
	}

	
}
