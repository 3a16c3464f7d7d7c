/*
 * Presents an on-screen keyboard, trackpad and mouse buttons, and forwards what the user does to a
 * remote host through the keyboard/mouse manager reached via the shared CCommonData state. On
 * creation it builds the shared off-screen buffer and the key table, attaches touch, long-click
 * and gesture listeners, and starts the machine list activity to pick a host. A key press is
 * resolved, through the key table and the per-group keyboard state, to a send string.
 * ProcessAction parses that string into keystrokes, modifier changes or shortcuts, and
 * redrawKeyboard then repaints labels and modifier backgrounds. Connection events arrive in
 * handleMessage, which drives progress dialogs, the password prompt and disconnects, while
 * m_appMode and m_isCombo decide which rows, click buttons and gestures are active.
 */
package com.fenvafen.filemanager;

import RenleZa.CEZCmdGenericPacket;

import OLQ.OffScreenBuffer;
import OLQ.CCommonData;
import OLQ.Status;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.KeyBoardMouseManager;
import OLQ.KeyMap;
import OLQ.OLQKeyboardStruct;
import OLQ.OLQUIInterface;
import OLQ.ProfileRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * DrawCursor and whoAmI are overrides from OLQUIInterface, since Activity has neither; the
 * activity is also the click listener for its own popup menus.
 */
public class Keyboard_tool extends Activity implements OLQUIInterface,OnMenuItemClickListener{

	/*
	 * Public Members
	 */
	public void handleMessage(Message m) {
		// Dispatches on the message kind carried in arg1, mapped through MessageList.lookup; kinds
		// not listed below fall through with no action.
		switch (CUIClientInterface.MessageList.lookup(m.arg1)){
		case AA_MESSAGE_UPDATE_SBAR:
			// Switches the text bar back to character mode only if it was in text mode, calling
			// resetImm on the shared canvas before relabelling SBar, the same pairing the SBar
			// button uses.
			if( CCommonData.m_showAutoCorrect == false )
			{
				CCommonData.m_showAutoCorrect = true;
				CCommonData.m_offScreenBuffer.m_canvas.resetImm();
				SBar.setText("Char");	
			}
			break;
		case AA_MESSAGE_STATUS_OLQ_CONNECTED:
		{
			// Keeps the connected profile so reconnectKBM can restore it later; this is the only
			// place m_tempPr is set, so reconnectKBM needs this message to have arrived first.
			m_tempPr = CCommonData.m_OlqManager.m_ProfRecd;
			closeProgressBar();
			// Saves the just-connected profile's inputs through the database manager before the UI
			// is updated.
			CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
			
			findViewById(R.id.button_cloud_or_lan).setVisibility(View.VISIBLE);
			// Connection type 1 selects the status_cloud image; any other value selects
			// status_lan.
			if( CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 1 )
				((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_cloud);
			else
				((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_lan);

			if( CCommonData.m_showAutoCorrect == false )
			{
				CCommonData.m_showAutoCorrect = true;
				CCommonData.m_offScreenBuffer.m_canvas.resetImm();
				SBar.setText("Char");	
			}
		}
		break;
		case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
		{
			// The prompt appears only when obj carries the user name; a null obj leaves the
			// message without effect.
			if( m.obj != null )
			{
				final EditText input = new EditText(this); 
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				// The second setInputType replaces the first and adds the no-suggestions flag, and
				// the password transformation masks the typed characters.
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				final String currentUser = m.obj.toString();
				alert.setTitle(currentUser);
				alert.setMessage(R.string.STR_ENTER_NEW_PASSWORD);
				alert.setCancelable(true);
				alert.setView(input);

				// OK stores the user name and the trimmed password on the shared profile, then
				// starts the file manager with them; an empty field passes an empty password.
				alert.setPositiveButton( "OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString().trim(); 
						CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
						CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = value;
						CCommonData.m_OlqManager.StartFileManager(
								CCommonData.m_OlqManager.m_ProfRecd.m_WinName , 
								CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
					} 
				}); 

				// Cancel disconnects only while a connection is up, and the disconnecting message
				// arms the timer in startProgressBar that finishes this activity after
				// TIME_OUT_DICONNECT_PROGRESS.
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) {
						if (CCommonData.m_OlqManager != null &&
								CCommonData.m_OlqManager.IsConnected())
						{
							startProgressBar(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
							CCommonData.m_client.disconnect();
						}
					}
				});
				final AlertDialog dlg = alert.create();
				// Touches outside cannot close the prompt; Enter and Back on the field are handled
				// by the key listener below.
				dlg.setCanceledOnTouchOutside(false);
				// Enter on key-down acts like OK, dismissing the dialog first; Back on key-up, and
				// only if not cancelled, acts like Cancel. Both return true to consume the key,
				// and every other key returns false so the field handles it normally.
				input.setOnKeyListener(new OnKeyListener()
				{
					public boolean onKey(View v, int keyCode, KeyEvent event)
					{
						// If the event is a key-down event on the "enter" button
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
								(keyCode == KeyEvent.KEYCODE_ENTER)) 
						{
							// Remove the keyboard
							dlg.dismiss();
							String value = input.getText().toString().trim(); 
							CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
							CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = value;
							CCommonData.m_OlqManager.StartFileManager(
									CCommonData.m_OlqManager.m_ProfRecd.m_WinName , 
									CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
							return true; 
						}
						else if(event.getAction() == KeyEvent.ACTION_UP &&
								keyCode == KeyEvent.KEYCODE_BACK) {			    	
							if(!event.isCanceled()) {
								dlg.dismiss();
								if (CCommonData.m_OlqManager != null &&
										CCommonData.m_OlqManager.IsConnected())
								{
									startProgressBar(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
									CCommonData.m_client.disconnect();
								}
								return true;
							}
						}
						return false;
					}
				});

				dlg.show();
			}
		}
		break;
		// Session authentication only closes any open progress dialog.
		case AA_MESSAGE_STATUS_SESSION_AUTHENTICATION:
		{
			closeProgressBar();
		}
		break;

		// Host authentication likewise only closes the progress dialog.
		case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED:
		{
			closeProgressBar();
		}
		break;
		// When the keep-alive path reports the connection gone while the manager still says
		// connected, a disconnect is started with the timed progress dialog.
		case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
		{
			if (CCommonData.m_OlqManager.IsConnected())
			{
				startProgressBar(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
				CCommonData.m_client.disconnect();
			}
		}
		break;
		case AA_MESSAGE_STATUS_CONNECTION_ERROR:
		{
			Log.d("KBM_REC", "AA_MESSAGE_STATUS_CONNECTION_ERROR");
			// The packet-arrived flag is cleared before reporting, and arg2 carries the error id.
			// ConnectionErrorInfo shows an error only if no disconnect behaviour has been recorded
			// yet.
			closeProgressBar();
			CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
			ConnectionErrorInfo(m.arg2);
		}
		break;

		// Resets the state slots of toggle key groups to match the manager's modifier state and
		// repaints.
		case AA_MESSAGE_STATUS_UPDATE_KEY_MODIFIERS_UI:
			updateToggleKeys();
			break;
		}
	}

	/*
	 * Activity Lifecycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// Decodes the four bitmaps the shared OffScreenBuffer is built from. The buffer must exist
		// before SBar handling or handleMessage calls resetImm on its canvas.
		Bitmap procIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.hostnotshare);
		Bitmap procHiddenIconBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_window_invisible);
		
		Bitmap imageinfoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.repeat);
		Bitmap imageinfoPortBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.meeting_background_repeat);

		CCommonData.m_offScreenBuffer = new OffScreenBuffer(imageinfoBitmap,
				procIconBitmap,procHiddenIconBitmap,imageinfoPortBitmap);
		
		setContentView(R.layout.keyboard_tool_layout);

		// Stores this activity as the shared current UI, next to the connection target set a few
		// lines below.
		CCommonData.m_currentUI = this;///KeyBoardMouse UI
		
		m_Root = (FrameLayout) this.findViewById(R.id.keyboardMouseToolsRoot);
		Fn = (Button) findViewById(R.id.button_Fn);
		Fn.setOnTouchListener(touchListener);
		Sys = (Button) findViewById(R.id.button_Sys);
		Sys.setOnTouchListener(touchListener);
		mSetting = (ImageButton) findViewById(R.id.button_mouse_setting);
		mSetting.setOnTouchListener(touchListener);
		// SBar starts hidden; only the switch into keyboard mode (m_appMode 2) makes it visible.
		SBar = (Button) findViewById(R.id.button_SBar);
		SBar.setOnTouchListener(touchListener);
		SBar.setVisibility(View.GONE);
		// button_t1_13 toggles m_isCombo; its first label matches m_isCombo's initial value of
		// true.
		mouseStateChanger = (Button) findViewById(R.id.button_t1_13);
		mouseStateChanger.setOnTouchListener(touchListener);
		mouseStateChanger.setText("Mouse On");
		m_switchMode = (ImageButton) findViewById(R.id.button_Switch_Mode);
		m_switchMode.setOnTouchListener(touchListener);
		m_switchMode.setImageResource(R.drawable.km_combo);		
		Disconnect = (ImageButton) findViewById(R.id.discon_kb_screen);
		Disconnect.setOnTouchListener(touchListener);
		m_trackpad_Image = (ImageView)findViewById(R.id.imageanim);
		
		///get Resources for getting the display string
		m_resource = this.getResources();
									
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

		CCommonData.m_ConnectionTarget = this;
		CCommonData.setConnectionTarget(Status.ConnectionTargetKM);
		
		// The key table is sized by whether the device is a tablet. Every later key lookup indexes
		// into it, so it must exist before the state reset and the listener wiring below.
		m_kbstruct = new OLQKeyboardStruct(CCommonData.isTablet(Keyboard_tool.this));

		// Sets the keyboard layout and each direct child to colour 0 so their own backgrounds are
		// cleared.
		LinearLayout ll = (LinearLayout)findViewById(R.id.KeyBoardMouseLayout);
		for(int i=0;i<ll.getChildCount();i++)
			ll.getChildAt(i).setBackgroundColor(0);
		ll.setBackgroundColor(0);
		
		findViewById(R.id.button_leftClick).setOnTouchListener(touchListenerLMB);
		findViewById(R.id.button_rightClick).setOnTouchListener(touchListenerRMB);

		// The base detector receives the activity's unconsumed touches through onTouchEvent; the
		// LMB and RMB detectors are fed by their buttons' touch listeners.
		mGestureDetectorBaseView = new GestureDetector(this,new GestureListenerBase());
		mGestureDetectorLMB = new GestureDetector(this,new GestureListenerLMB());
		mGestureDetectorRMB = new GestureDetector(this,new GestureListenerRMB());

		// Sends every host modifier off and clears the key state first, then attaches listeners
		// per key, then paints labels for the cleared state.
		resetKeyboardStateToDefault();
		UpdateClickAndTouchListener();
		redrawKeyboard();

		changeTrackpadImage();
		// Passes the autoConnectKbm extra, default true, to the machine list. Its result comes
		// back in onActivityResult under REQUEST_CODE_REMOTE_MACHINE.
		boolean autoConnectKbm = getIntent().getBooleanExtra("autoConnectKbm", true);
		Intent intent = new Intent(this, MachineListRecyclerView.class);
		intent.putExtra("KBM_UI", true);
		intent.putExtra("autoConnectKbm", autoConnectKbm);
		startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO){
		}
	}

	@Override	
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden on resume, except in keyboard mode (2), where it was
		// forced open on purpose.
		if(m_appMode != 2)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Puts back the profile saved when the connection came up and marks the shared state as
	 * reconnecting. It then connects either through the connection-type-1 path or directly to the
	 * address in m_IpList; m_tempPr must be non-null.
	 */
	private void reconnectKBM()
	{
		Log.d("KBM_REC", "reconnectKBM() called");
		CCommonData.m_OlqManager
				.SetConnectionState(COlqManager.ConnectionStates.CONNECTION_STATE_CONNECTION_STARTED);

		startReconnectProgressBar("Communication with Host is interrupted. Trying to Reconnect, Please wait...");
		CCommonData.m_OlqManager.m_ProfRecd = m_tempPr;
		CCommonData.m_reconnect = true;		
		if (m_tempPr.m_ConnectionType == 1) {
		
			CCommonData.m_client
					.notifyOnsConnectionForToolsMode(
							CCommonData.m_OlqManager.m_ProfRecd, false);

		} else { // connect with ip Address directly
		
			// m_IpList is read as host:port; for example "host:4000" gives server_ip "host" and
			// port 4000. Without a colon, details[1] throws, and a non-numeric port throws
			// NumberFormatException.
			String[] details = CCommonData.m_OlqManager.m_ProfRecd.m_IpList
					.split("[:]");
			String server_ip = details[0];
			int server_port = Integer.parseInt(details[1]);
			CCommonData.m_client.notifyDirectConnectionForToolsMode(
					CCommonData.m_OlqManager.m_ProfRecd, server_ip, server_port,
					false);

		}
	}
	
	/**
	 * Opens a file by name from the app's private file area and decodes it. Any failure, including
	 * a missing file, is logged and returns null, which changeTrackpadImage treats as no custom
	 * image.
	 */
	public Bitmap getThumbnail(String filename) {
	    Bitmap thumb  = null;

	    try {
	      File filePath = getApplicationContext().getFileStreamPath(filename);
	      FileInputStream fi = new FileInputStream(filePath);
	      thumb = BitmapFactory.decodeStream(fi);
	      fi.close();
	    } 
	    catch (Exception ex) {
	      Log.e("TT", "getThumbnail() on internal storage: " + ex.getMessage());
	    }
	    return thumb;
	  }
	
    @Override
    protected  void onActivityResult (int requestCode, int resultCode, Intent data)
    {
    	Log.d("KBM_REC", "Keyboard_tool: onActivityResult");
    	super.onActivityResult(requestCode, resultCode, data);
    	// For the machine list result, RESULT_OK closes the progress dialog once the
    	// packet-arrived flag is set. Any other result, in keyboard/mouse functionality, passes
    	// RESULT_CODE_GO_TO_ROOT to the caller and finishes. The dialog is closed after either
    	// branch.
    	if ( requestCode == Status.REQUEST_CODE_REMOTE_MACHINE)
    	{
    		if( resultCode == Activity.RESULT_OK ) 
    		{
    			if( CCommonData.m_OlqManager.m_IsFLQPktArrived == true )
    				closeProgressBar();
    		}
    		else if( CCommonData.m_OLQFunctionality ==
                    CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE )
    		{
    			if( resultCode == Activity.RESULT_OK )
    			{
    				if( CCommonData.m_OlqManager.m_IsFLQPktArrived == true )
    					closeProgressBar();
    			}
    			else
    			{
    				setResult(Status.RESULT_CODE_GO_TO_ROOT);
    				this.finish();
    			}
    		}
    		closeProgressBar();
    	} 	
    	else if (resultCode == Status.RESULT_CODE_GO_TO_ROOT)
    	{
    		// Any other request that returns RESULT_CODE_GO_TO_ROOT is handed on to this
    		// activity's caller, and this activity finishes.
    		setResult(Status.RESULT_CODE_GO_TO_ROOT);
    		this.finish();
    	}
    	else if(requestCode == MOUSE_SETTING)
    	{
    		// After the mouse settings screen, reapplies the trackpad image unless in keyboard
    		// mode, where the white keyboard background stays.
    		if( m_appMode != 2 )
        		changeTrackpadImage();
    	}
    }
    
  //Override Back press
  	@Override
  	public void onBackPressed()
  	{
		// Back asks before ending a live session; with no connection it returns
		// RESULT_CODE_GO_TO_ROOT at once.
		if( CCommonData.m_OlqManager.IsConnected() )
		{
			AskConfirmationtoDisconnect(true);
		}
		else
		{
			setResult(Status.RESULT_CODE_GO_TO_ROOT);
			this.finish();
		}
  	}

	// Popup Menu Section
	private void ToOpenPopupMenu(View v) {
		// Menu item ids set in preparePopupMenu are the ones onMenuItemClick switches on.
		PopupMenu popup = new PopupMenu(this, v);
		popup.setOnMenuItemClickListener(this);
		preparePopupMenu(popup, v); }
	
	private void preparePopupMenu(PopupMenu popup, View v) {
		// Ids 0 to 11 become F1 to F12 in onMenuItemClick.
		if(v.getId() == R.id.button_Fn){
			popup.getMenu().add(0,0,0, "F1");
			popup.getMenu().add(0,1,0, "F2");
			popup.getMenu().add(0,2,0, "F3");
			popup.getMenu().add(0,3,0, "F4");
			popup.getMenu().add(0,4,0, "F5");
			popup.getMenu().add(0,5,0,"F6");
			popup.getMenu().add(0,6,0, "F7");
			popup.getMenu().add(0,7,0, "F8");
			popup.getMenu().add(0,8,0, "F9");
			popup.getMenu().add(0,9,0, "F10");
			popup.getMenu().add(0,10,0, "F11");
			popup.getMenu().add(0,11,0, "F12");
		}
	
		if(v.getId() == R.id.button_Sys){
			// Uses the content clipboard API from Honeycomb on and the older text clipboard before
			// it. Only the first clip item's text is taken.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = clipboard.getPrimaryClip();
				if(clip != null && clip.getItemAt(0).getText() != null)
					m_textToPaste = clip.getItemAt(0).getText().toString();
			}
			else{
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if(clipboard != null)
					m_textToPaste = clipboard.getText().toString();
			}
			Log.d("PPP","KBM:String to text is: "+m_textToPaste);
			// The send-clipboard item (id 50) is added only when text was captured and is not a
			// single space. m_textToPaste keeps its previous value when the clipboard offers no
			// text.
			if( m_textToPaste != null && !m_textToPaste.equals(" "))
				popup.getMenu().add(0,50,0,"Send Clipboard Text to PC");
			
			popup.getMenu().add(0,51,0,"Show Media Toolbar");
			popup.getMenu().add(0,12,0, "Start Explorer");
			popup.getMenu().add(0,13,0, "Start Task Manager");
			popup.getMenu().add(0,14,0, "Show Desktop");
			popup.getMenu().add(0,15,0, "Switch Window");
			popup.getMenu().add(0,16,0, "Close Current Window");
			popup.getMenu().add(0,17,0, "Undo");
			popup.getMenu().add(0,18,0, "Cut");
			popup.getMenu().add(0,19,0, "Copy");
			popup.getMenu().add(0,20,0, "Paste");
			popup.getMenu().add(0,21,0, "Control-Alt-Del");
			popup.getMenu().add(0,22,0, "Reboot Host");
		}
		popup.show(); }
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Ids from preparePopupMenu: 0 to 11 send function keys through KeyMap, 12 to 22 run
		// manager shortcuts, numbered combos or the reboot prompt, 50 sends the captured clipboard
		// text and 51 opens the media toolbar. Unknown ids do nothing, and every path reports the
		// click as handled.
		switch(item.getItemId()){
			case 0: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F1]); break;
			case 1: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F2]); break;
			case 2: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F3]); break;
			case 3: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F4]); break;
			case 4: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F5]); break;
			case 5: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F6]); break;
			case 6: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F7]); break;
			case 7: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F8]); break;
			case 8: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F9]); break;
			case 9: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F10]); break;
			case 10: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F11]); break;
			case 11: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F12]); break;
			case 12: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setOpenExplorerKey(); break;
			case 13: sendStuffKeyCombo(5); break;
			case 14: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setShowDesktopKey(); break;
			case 15: sendStuffKeyCombo(6); break;
			case 16: sendStuffKeyCombo(3); break;
			case 17: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setUndoKey(); break;
			case 18: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCutKey(); break;
			case 19: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCopyKey(); break;
			case 20: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setPasteKey(); break;
			case 21: sendStuffKeyCombo(4);break;
			case 22: AskConfirmationtoRebootHost();break;
			case 50: CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(m_textToPaste);break;
			case 51: popupKeyboard();break;
			default: break; }
		
		return true; }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Uses the same id-to-action mapping as onMenuItemClick and also reports every item as
		// handled.
		switch(item.getItemId()){
			case 0: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F1]); break;
			case 1: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F2]); break;
			case 2: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F3]); break;
			case 3: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F4]); break;
			case 4: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F5]); break;
			case 5: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F6]); break;
			case 6: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F7]); break;
			case 7: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F8]); break;
			case 8: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F9]); break;
			case 9: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F10]); break;
			case 10: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F11]); break;
			case 11: sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F12]); break;
			case 12: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setOpenExplorerKey(); break;
			case 13: sendStuffKeyCombo(5); break;
			case 14: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setShowDesktopKey(); break;
			case 15: sendStuffKeyCombo(6); break;
			case 16: sendStuffKeyCombo(3); break;
			case 17: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setUndoKey(); break;
			case 18: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCutKey(); break;
			case 19: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCopyKey(); break;
			case 20: CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setPasteKey(); break;
			case 21: sendStuffKeyCombo(4);break;
			case 22: AskConfirmationtoRebootHost();break;
			case 50: CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText(m_textToPaste);break;
			case 51: popupKeyboard();break;
			default: break; }
		
		return true; }
	
	/**
	 * Builds a title-less dialog holding the media buttons, each routed to popupClickListener;
	 * touching outside closes it.
	 */
	public void popupKeyboard()
	{
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.keyboard_popup);
		dialog.setCanceledOnTouchOutside(true);
		dialog.findViewById(R.id.kb_popup_media_prev).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_next).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_play_pause).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_vol_up).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_vol_down).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_stop).setOnClickListener(popupClickListener);
		dialog.findViewById(R.id.kb_popup_media_mute).setOnClickListener(popupClickListener);
		dialog.show();
	}

	// Sends the host's media key codes for the media toolbar buttons
	private final OnClickListener popupClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.kb_popup_media_prev:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(177);
					break;
				case R.id.kb_popup_media_next:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(176);
					break;
				case R.id.kb_popup_media_play_pause:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(179);
					break;
				case R.id.kb_popup_media_vol_up:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(175);
					break;
				case R.id.kb_popup_media_vol_down:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(174);
					break;
				case R.id.kb_popup_media_stop:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(178);
					break;
				case R.id.kb_popup_media_mute:
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.SendSpecialKeys(173);
					break;
			}
		}
	};
	
	/**
	 * Used when entering mouse mode (m_appMode 1), leaving the trackpad and click buttons.
	 */
	private void hideAllRows() {        		
		findViewById(R.id.kb_button_row1).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row2).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row3).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row4).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row5).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row6).setVisibility(View.GONE);
		findViewById(R.id.kb_button_row7).setVisibility(View.GONE);
	}
	
	/**
	 * Used when entering combo or keyboard layouts so all seven key rows are shown again.
	 */
	private void showAllRows() {        		
		findViewById(R.id.kb_button_row1).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row2).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row3).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row4).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row5).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row6).setVisibility(View.VISIBLE);
		findViewById(R.id.kb_button_row7).setVisibility(View.VISIBLE);
	}
	
	/*
	 * Private Members
	 */
	private static final int MOUSE_SETTING = 45;
	private ImageView m_trackpad_Image;
	private FrameLayout m_Root;
	private Button SBar;
	private Button Fn;
	private Button Sys;
	private ImageButton mSetting;
	private Button mouseStateChanger;
	private ImageButton Disconnect;
	private ImageButton m_switchMode;
	private final String PROGRESS_TYPE_RECONNECTING_MSG = "Communication with Host is interrupted. Trying to Reconnect, Please wait...";
	/**
	 * Milliseconds the disconnecting dialog waits before startProgressBar's timer closes it and
	 * finishes the activity.
	 */
	private final int TIME_OUT_DICONNECT_PROGRESS = 7000;

	/**
	 * Sends caps, shift, ctrl, win and alt off to the host, clears the local key-group state and
	 * repaints. Any mouse button held by a long press is ended and both click buttons are greyed.
	 * Every mode switch calls this first, so nothing stays held across modes.
	 */
	private void resetKeyboardStateToDefault() {

		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
				.sendHostStickyEventCaps(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
				.sendHostStickyEventShift(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
				.sendHostStickyEventCtrl(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
				.sendHostStickyEventWin(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
				.sendHostStickyEventAlt(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);

		m_kbstruct.resetState();
		redrawKeyboard();

		// A left hold begun by a long press is ended with code 2, the same code that finishes a
		// left click; code 8 does the same for the right button.
		if (m_StickyLeft) {
			m_StickyLeft = false;
			CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(2,
					0, 0, 0);
		}

		if (m_StickyRight) {
			m_StickyRight = false;
			CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(8,
					0, 0, 0);
		}

		findViewById(R.id.button_leftClick).setBackgroundResource(
				R.drawable.grey_button_for_kbm_left_right_click);
		findViewById(R.id.button_rightClick).setBackgroundResource(
				R.drawable.grey_button_for_kbm_left_right_click);
	}

	/**
	 * For each key, the low byte of m_group selects a slot in m_keyboardState, and that slot's
	 * value picks the label from m_display. The high byte marks modifier keys, whose background
	 * follows the manager's current state. Example: group 0x0203 masks to 0x0200 = 512, so it is a
	 * CTRL key, and its label comes from state slot 3.
	 */
	private void redrawKeyboard() {

		Boolean isHidden = false;
		for (int i = 0; i < m_kbstruct.m_keys.length; i++) {
			// A null label for the current state hides the key as INVISIBLE, so it keeps its space
			// in the row.
			isHidden = (m_kbstruct.m_keys[i].m_display[m_kbstruct.m_keyboardState[(m_kbstruct.m_keys[i].m_group) & 0x00FF]] == null);
		
			try {
					// Non-modifier keys keep EZKE_None, which matches no case below, so their
					// background is left unchanged.
					KeyBoardMouseManager.ezKeyEnum keyState = KeyBoardMouseManager.ezKeyEnum.EZKE_None;

					int SpecialButtonEnum = m_kbstruct.m_keys[i].m_group & 0xFF00;
					if (SpecialButtonEnum > 0) {
						// Modifier Key Found.
						// Need to get actual KEY state to set background.
						if (SpecialButtonEnum == SHIFT) {
							keyState = CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
									.getM_shift();
						} else if (SpecialButtonEnum == CTRL) {
							keyState = CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
									.getM_ctrl();
						} else if (SpecialButtonEnum == WIN) {
							keyState = CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
									.getM_win();
						} else if (SpecialButtonEnum == ALT) {
							keyState = CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
									.getM_alt();
						} else if (SpecialButtonEnum == CAPS) {
							keyState = CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
									.getM_caps();
						}
					}

					// Character 0 of m_touch_or_click selects the view type: 'b' is a Button given
					// a text label, 'i' an ImageButton given an image.
					if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'b') {
						Button temp = (Button) findViewById(m_kbstruct.m_keys[i].m_button_id);
						
						if(isHidden) {
							temp.setVisibility(View.INVISIBLE);
						}
						else temp.setVisibility(View.VISIBLE);						
						
						temp.setText(m_kbstruct.m_keys[i].m_display[m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF]]);
						switch (keyState) {
						case EZKE_OFF:
							temp.setBackgroundResource(R.drawable.black_button_for_kbm);
							break;
						case EZKE_ON:
							temp.setBackgroundResource(R.drawable.purple_background_for_kbm);
							break;
						case EZKE_StickyON:
							temp.setBackgroundResource(R.drawable.sticky_background_for_kbm);
							break;
						}
	
					} else if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'i') {
						ImageButton temp = (ImageButton) findViewById(m_kbstruct.m_keys[i].m_button_id);
						if(isHidden) {
							temp.setVisibility(View.INVISIBLE);
						}
						else {
							temp.setVisibility(View.VISIBLE);						
						}

						// For image keys, the label is an index into m_resources. A non-numeric
						// label or an out-of-range index leaves resId at 0, so the current image
						// is kept.
						String disp = m_kbstruct.m_keys[i].m_display[m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF]];
						int resId = 0;
						try {
							resId = m_kbstruct.m_keys[i].m_resources[Integer.parseInt(disp)];
						} catch (Exception e) {
						}
						if (resId > 0)
							temp.setImageResource(resId);
						
						switch (keyState) {
						case EZKE_OFF:
							temp.setBackgroundResource(R.drawable.black_button_for_kbm);
							break;
						case EZKE_ON:
							temp.setBackgroundResource(R.drawable.purple_background_for_kbm);
							break;
						case EZKE_StickyON:
							temp.setBackgroundResource(R.drawable.sticky_background_for_kbm);
							break;
						}

					}
				}
				catch(Exception e) {
	            	// A failure on one key, such as a missing view or a bad index, is logged with
	            	// its index and the loop moves on to the next key.
	            	e.printStackTrace();
	            	Log.d("AB", "Exception Index: "+ i);
	            }
		}
	}

	/**
	 * Reads m_touch_or_click by position: character 1 't' attaches touchListener and character 2
	 * 'l' attaches longClickListener, for 'b' or 'i' keys only. A string shorter than three
	 * characters throws at the first missing position. That key keeps whatever was attached before
	 * the throw, and the exception is logged.
	 */
	private void UpdateClickAndTouchListener() {
		for (int i = 0; i < m_kbstruct.m_keys.length; i++)
		{
			try {
				if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(1) == 't')
				{
					if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'b')
					{
						findViewById(m_kbstruct.m_keys[i].m_button_id)
								.setOnTouchListener(touchListener);
					}
					else if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'i')
					{
						findViewById(m_kbstruct.m_keys[i].m_button_id)
								.setOnTouchListener(touchListener);
					}
				}
					
				// long-click listener
				if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(2) == 'l')
				{
					if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'b') 
					{
						Log.d("AB2", "SetDoubletap bd");
						findViewById(m_kbstruct.m_keys[i].m_button_id)
								.setOnLongClickListener(longClickListener);
					}
					else if (m_kbstruct.m_keys[i].m_touch_or_click.charAt(0) == 'i') 
					{
						Log.d("AB2", "SetDoubletap bd");								
						findViewById(m_kbstruct.m_keys[i].m_button_id)
								.setOnLongClickListener(longClickListener);
					}
				}
			}
        
            catch(Exception e) {
                e.printStackTrace();
            	Log.d("AB", "Exception Index: "+ i);
            }
		}		
	}

	/**
	 * For a modifier key whose manager getter reports true, calls the matching setter, repaints,
	 * and sets m_longClick so the following ACTION_UP and the repeat runnable do not send the key
	 * again. A non-modifier key sends its current string at once. Returns false, so the long click
	 * is not reported as consumed.
	 */
	private final OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int keyIndex = 0;
			// The key index and send string are resolved for the current state of the key's group,
			// the same way touchListener does.
			keyIndex = m_kbstruct.getKeyForId(v.getId());
        	String tosend = m_kbstruct.m_keys[keyIndex].m_send[m_kbstruct.m_keyboardState[(m_kbstruct.m_keys[keyIndex].m_group) & 0x00FF]];
			Log.d("ABA", "longClickListener::m_longClick:"+"ENTERED");
			int SpecialButtonEnum = m_kbstruct.m_keys[keyIndex].m_group & 0xFF00;
			if (SpecialButtonEnum > 0) {
				
				if (SpecialButtonEnum == SHIFT && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.getShiftKeyEx()) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setShiftKeyEx();
					Log.d("ABA", "Shift Sticky");
				} else if (SpecialButtonEnum == CTRL && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.getCtrlKeyEx()) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCtrlKeyEx();
					Log.d("ABA", "Control Sticky");
				} else if (SpecialButtonEnum == WIN && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.getWinKeyEx()) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setWinKeyEx();
					Log.d("ABA", "Win Sticky");
				} else if (SpecialButtonEnum == ALT && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.getAltKeyEx()) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setAltKeyEx();
					Log.d("ABA", "Alt Sticky");
				} else if (SpecialButtonEnum == CAPS && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.getCapsKeyEx()) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCapsKeyEx();
					Log.d("ABA", "Caps Sticky");
				} 
				
				redrawKeyboard();
				m_longClick = true;
				Log.d("ABA", "longClickListener::m_longClick:"+m_longClick);
			}
			else {
				ProcessAction(keyIndex, tosend);
			}
			return false;
		}
	};
	
	/**
	 * Gestures on the activity's own unconsumed touches. They act only in combo mode (m_appMode 0
	 * with m_isCombo) or mouse mode (1); by Java precedence the test reads (mode 0 and combo) or
	 * mode 1.
	 */
	class GestureListenerBase extends SimpleOnGestureListener {

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e2) {
	    	// While either mouse button is held, a tap releases everything through
	    	// resetKeyboardStateToDefault instead of clicking.
	    	if(!m_StickyLeft && !m_StickyRight){    	
	        if(m_appMode == 0 && m_isCombo == true || m_appMode == 1){
				MouseClickLeft();
	        }
	    	}
	    	else{
	    		resetKeyboardStateToDefault();
	    	}
	        return true;
	    }
	    @Override
	    public boolean onDoubleTap(MotionEvent e2) {
	        // A double tap sends two complete left clicks, four events in all.
	        if(m_appMode == 0 && m_isCombo == true || m_appMode == 1){
				MouseClickLeft();
				MouseClickLeft();
	        }
	        return true;
	    }
	    @Override
	    public void onLongPress(MotionEvent e2) {
	        if(m_appMode == 0 && m_isCombo == true || m_appMode == 1){
				MouseClickRight();
	        }
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// One finger moves the pointer through MouseMove_v2. With two fingers, vertical wins
			// when |distanceY| exceeds |distanceX|: event 1024 is sent with 1 for negative
			// distanceY and 0 otherwise. A horizontal move sends a generic packet whose amount is
			// (int)|distanceX| times 40, so 2.7 gives 80, signed by which side of its start the
			// finger is; equal x sends nothing.
			if (e2.getPointerCount() == 1) {   	
				if(m_appMode == 0 && m_isCombo == true || m_appMode == 1){
	        		MouseMove_v2(e1, e2, distanceX, distanceY);
	        	}
			}
			else if(e2.getPointerCount() == 2){
				if(!(m_appMode == 0 && m_isCombo || m_appMode == 1))
					return true;
				// Ties between the two axes go to the horizontal branch.
				if(Math.abs(distanceX) < Math.abs(distanceY)){
					if(distanceY < 0) {
						CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(1024, 1,0, 0);
					}
					else{
						CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(1024, 0,0, 0);
					}
				}
				else{
					// The cast binds before the multiply, so the fractional part is dropped before
					// scaling by 40.
					CEZCmdGenericPacket packet = new CEZCmdGenericPacket();
					if(e1.getX() < e2.getX()) {
						packet.SetHorizontalScrollData((int) Math.abs(distanceX) * 40,0,0);
						CCommonData.sendData(packet,true);
					}
					if(e1.getX() > e2.getX()) {
						packet.SetHorizontalScrollData(- (int) Math.abs(distanceX) * 40,0,0);
						CCommonData.sendData(packet,true);
					}
				}
			}
	        return true;
	    }
	}
	
	/**
	 * High-byte markers compared with m_group & 0xFF00 to find modifier keys: 256 to 1280 are
	 * 0x100 to 0x500.
	 */
	private final int CAPS						=	1280;
	private final int ALT						=	1024;
	private final int WIN						=	768;
	private final int CTRL						=	512;
	private final int SHIFT						=	256;
	
	/**
	 * Non-null while a key press is in progress. It also lets touchListener ignore a second
	 * ACTION_DOWN and an ACTION_UP that had no down.
	 */
	private Handler mHandler;
	private final boolean m_dontDisconnect=false;
	private final boolean m_isDisconnectInProg= false;
	private OLQKeyboardStruct m_kbstruct;
	private final GestureDetector mGestureDetector = null;
	/**
	 * Touch start and last positions, used by touchListener to detect a drag and to measure each
	 * step of movement.
	 */
	float m_startX=0;
	float m_startY=0;
	float m_lastX=0;
	float m_lastY=0;
	/**
	 * Fractional movement carried between MouseMove_v2 calls, so slow drags still add up to whole
	 * steps.
	 */
	float m_LastDistance_X = 0;
	float m_LastDistance_Y = 0;
	private Resources m_resource = null;
	private ProgressDialog m_progressDialog = null;
	private String m_ConnectionError = null;
	private int m_appMode = 0;//0-combo, 1-mouse, 2-keyboard
	private boolean m_autoConnect=false;
	private ProfileRecord m_tempPr = null;
	private int m_ParamDisconnectBehaviour = 0;
	/**
	 * False while the trackpad is switched off by button_t1_13; touchListener then ignores moves.
	 */
	private boolean m_isCombo = true;
	private String m_textToPaste=null;
	/**
	 * Set while a button is held by a long press on its click button, and cleared by the next tap
	 * on it or by a state reset.
	 */
	private Boolean m_StickyRight = false;
	private Boolean m_StickyLeft = false;
	/**
	 * Set after a modifier long click, so the touch that follows does not also send the key.
	 */
	private Boolean m_longClick = false;

	private Boolean m_moveAction = false;
	private boolean m_moveEnabled=false;


	/**
	 * Handles every table key and toolbar button. A touch that stays within 20 px sends the key on
	 * ACTION_UP, and after 500 ms the repeat runnable sends it again every 500 ms until up or
	 * cancel. Moving more than 20 px on either axis stops the repeat and, in combo mode, turns the
	 * touch into pointer movement. Toolbar buttons, absent from the key table, act on ACTION_UP.
	 */
	private final OnTouchListener touchListener = new OnTouchListener() {
		int keyIndex = 0;
		String tosend = null;
		
		final Runnable mAction = new Runnable() {
			public void run() {
				Log.d("ABA","OnTouchListener - Performing action...");
				// Skips sending while a long click is marked or the view is not a table key, but
				// keeps rescheduling itself until removed.
				if(!m_longClick && keyIndex != -1){
					ProcessAction(keyIndex, tosend);
				}
					mHandler.postDelayed(this, 500);
				}
			};
		// Each event first maps the view to a key index, -1 for toolbar buttons, and for keys to
		// the send string of the current state; for -1, tosend keeps its previous value.
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			//findkeyForId
			if((keyIndex = m_kbstruct.getKeyForId(v.getId())) != -1)
				tosend = m_kbstruct.m_keys[keyIndex].m_send[m_kbstruct.m_keyboardState[(m_kbstruct.m_keys[keyIndex].m_group) & 0x00FF]];

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("ABA", "OnTouchListener - action Down...");
				// Sound and vibration feedback are given for keys only, not for the listed toolbar
				// buttons, and only when enabled in the shared settings.
				if (!(v.getId() == R.id.button_Fn
						|| v.getId() == R.id.button_Sys
						|| v.getId() == R.id.button_SBar
						|| v.getId() == R.id.button_t1_13
						|| v.getId() == R.id.button_Switch_Mode
						|| v.getId() == R.id.discon_kb_screen || v.getId() == R.id.button_mouse_setting)) {
					if (CCommonData.m_soundOnTouch) {
						playSound();
					}
					if (CCommonData.m_vibrateOnTouch) {
						vibrateDevice();
					}
				}

				// Start and last positions both begin at the down point, and a new press begins as
				// not yet a drag.
				m_startX = event.getX();
				m_startY = event.getY();
				m_lastX = m_startX;
				m_lastY = m_startY;
				m_moveEnabled = false;
				
				// A second down during an active press is consumed without restarting the repeat
				// timer.
				if (mHandler != null)
					return true;
				mHandler = new Handler();
				mHandler.postDelayed(mAction, 500);
				break;
			case MotionEvent.ACTION_MOVE:
				// With the trackpad off, moves return false and are left to the view.
				if(!m_isCombo) 
					return false;
	    	   	Log.d("ABA","OnTouchListener - action Move...");
	    	   	
	    	   	// delta is measured from the touch start and only decides whether the touch is a
	    	   	// drag. magnification is the step since the last event and is what moves the
	    	   	// pointer; it is negated here and again in MouseMove_v2, so a rightward step
	    	   	// yields a positive dx. Example: x from 100 to 125 gives deltaX 25, past the 20 px
	    	   	// threshold.
	    	   	float deltaX= event.getX()-m_startX;
	    	   	float deltaY= event.getY()-m_startY;
	    	    
	    	    float magnificationX= event.getX()-m_lastX;
	    	    float magnificationY= event.getY()-m_lastY;
	    	    
	    	    m_lastX = event.getX();
				m_lastY = event.getY();
	    	    
	    	    if(Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
	    			m_moveEnabled = true;
	    			mHandler.removeCallbacks(mAction);
	    		}
	    	    
	    	    if(m_moveEnabled) {
	        	Log.d("ABA", "OnTouchListener - Delta X and Delta Y are..." + deltaX + " " + deltaY);
	    	   	m_moveAction = true;
	    	   		MouseMove_v2(null, null, -magnificationX,-magnificationY);	
	    	    }
				break;
			// Cancel clears the drag, long-click and repeat state without sending anything.
			case MotionEvent.ACTION_CANCEL:
				m_moveEnabled = false;
				m_moveAction = false;
				m_longClick = false;
				if (mHandler != null) {
					mHandler.removeCallbacks(mAction);
					mHandler = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("ABA","OnTouchListener - action Up...");
				m_moveEnabled = false;
				// An up without an active press is consumed and nothing is sent.
				if (mHandler == null)
					return true;
				// A touch that became a drag ends without sending its key.
				if(m_moveAction) {
					m_moveAction = false;
				}
				else {
					Log.d("ABA", "onTouch: Key has sent-- "+tosend);

					if (keyIndex != -1) {
						// The up after a modifier long click only clears the flag, so the key is
						// not sent a second time.
						if(m_longClick){
							m_longClick = false;
							Log.d("ABA", "OnTouchListener - action Up...m_longClick:: "+m_longClick);
						}
						else{
							ProcessAction(keyIndex, tosend);
						}
					} 
					else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						switch (v.getId()) {
						// Close button pressed
						case R.id.discon_kb_screen:
							if (CCommonData.m_OlqManager.IsConnected()) {
								AskConfirmationtoDisconnect(true);
							} else {
								setResult(Status.RESULT_CODE_GO_TO_ROOT);
								finish();
							}
							break;
						// Mouse settings button clicked.
						case R.id.button_mouse_setting:

							Intent intent = new Intent(Keyboard_tool.this, KeyBoardMouseSetting.class);
							startActivityForResult(intent, MOUSE_SETTING);
							break;

						// Combo/Mouse button clicked.
						case R.id.button_t1_13:
							// Turning the trackpad off shows the white keyboard background and
							// hides the click buttons. Turning it on returns to combo mode 0 with
							// the stored trackpad image and all controls.
							if (m_isCombo) {
								resetKeyboardStateToDefault();
								m_isCombo = false;
								mouseStateChanger.setText("Mouse Off");
								m_switchMode.setImageResource(R.drawable.km_kbd);
								showAllRows();

								// Below Jelly Bean MR1 the older setBackgroundDrawable call is
								// used; from then on setBackground.
								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									m_trackpad_Image.setBackgroundDrawable(null);
								} else {
									m_trackpad_Image.setBackground(null);
								}
								m_trackpad_Image.setScaleType(ScaleType.FIT_XY);
								m_trackpad_Image.setImageResource(R.drawable.kb_only_white_background);
						
								findViewById(R.id.button_rightClick).setVisibility(View.GONE);
								findViewById(R.id.button_leftClick).setVisibility(View.GONE);
							} else {
								resetKeyboardStateToDefault();
								m_isCombo = true;
								mouseStateChanger.setText("Mouse On");
								m_switchMode.setImageResource(R.drawable.km_combo);
								m_appMode = 0;
								showAllRows(); 
								changeTrackpadImage();
								redrawKeyboard();
								findViewById(R.id.button_rightClick).setVisibility(View.VISIBLE);
								findViewById(R.id.button_leftClick).setVisibility(View.VISIBLE);
								Fn.setVisibility(View.VISIBLE);
								Sys.setVisibility(View.VISIBLE);	
							}

							break;

						case R.id.button_Fn:
							ToOpenPopupMenu(Fn);
							break;

						case R.id.button_Sys:
							ToOpenPopupMenu(Sys);
							break;

						case R.id.button_SBar:
							// Flips between Text and Char labels; resetImm runs on the shared
							// canvas on each switch.
							if (CCommonData.m_showAutoCorrect == true) {
								CCommonData.m_showAutoCorrect = false;
								CCommonData.m_offScreenBuffer.m_canvas.resetImm();
								SBar.setText("Text");
							} else {
								CCommonData.m_showAutoCorrect = true;
								CCommonData.m_offScreenBuffer.m_canvas.resetImm();
								SBar.setText("Char");
							}
							break;
						// Cycles 0 combo, then 1 mouse (rows, Fn, Sys and SBar hidden), then 2
						// keyboard (soft keyboard forced open, click buttons hidden, SBar shown),
						// then back to 0. Each step resets held keys and mouse buttons first.
						case R.id.button_Switch_Mode:
							if (m_appMode == 0) {
								resetKeyboardStateToDefault();
								changeTrackpadImage();
								m_switchMode.setImageResource(R.drawable.km_mouse);
								m_appMode = 1;
								hideAllRows();
								findViewById(R.id.button_rightClick)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.button_leftClick)
										.setVisibility(View.VISIBLE);
								Fn.setVisibility(View.GONE);
								Sys.setVisibility(View.GONE);
								SBar.setVisibility(View.GONE);

							} else if (m_appMode == 1) {
								resetKeyboardStateToDefault();
								m_switchMode.setImageResource(R.drawable.km_kbd);
								m_appMode = 2;

								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									m_trackpad_Image.setBackgroundDrawable(null);
								} else {
									m_trackpad_Image.setBackground(null);
								}
								m_trackpad_Image.setScaleType(ScaleType.FIT_XY);
								m_trackpad_Image.setImageResource(R.drawable.kb_only_white_background);
								// Forces the soft keyboard open and asks for it to stay visible.
								// onResume and onTouchEvent check for mode 2 and leave it open.
								imm.toggleSoftInput(
										InputMethodManager.SHOW_FORCED, 0);
								Keyboard_tool.this
										.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								// Keyboard
								findViewById(R.id.button_rightClick)
										.setVisibility(View.GONE);
								findViewById(R.id.button_leftClick)
										.setVisibility(View.GONE);
								Fn.setVisibility(View.VISIBLE);
								Sys.setVisibility(View.VISIBLE);
								SBar.setVisibility(View.VISIBLE);

							} else if (m_appMode == 2) {
								resetKeyboardStateToDefault();
								// Leaving keyboard mode hides the soft keyboard, provided some
								// view has focus.
								hideSoftKeyboard();
								m_switchMode.setImageResource(R.drawable.km_combo);
								m_appMode = 0;

								showAllRows();
								changeTrackpadImage();
								

								findViewById(R.id.button_rightClick)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.button_leftClick)
										.setVisibility(View.VISIBLE);
								Fn.setVisibility(View.VISIBLE);
								Sys.setVisibility(View.VISIBLE);
								SBar.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
				// Every up that gets this far stops the repeat and clears mHandler, ready for the
				// next down.
				mHandler.removeCallbacks(mAction);
				mHandler = null;
				break;
			}
			return false;
			}
		};
		
		// Gesture Detection for Left Mouse Button
		private GestureDetector mGestureDetectorLMB = null;
		/**
		 * Passes the left button's touches to its detector; returning false leaves the event to
		 * the view as well.
		 */
		private final OnTouchListener touchListenerLMB = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetectorLMB.onTouchEvent(event);
				return false;
			}
		};
		
		// Gesture Detection for Right Mouse Button
		private GestureDetector mGestureDetectorRMB = null;
		private final OnTouchListener touchListenerRMB = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetectorRMB.onTouchEvent(event);
				return false;
			}
		};

		// Gesture Detection for Base View
		private GestureDetector mGestureDetectorBaseView = null;
		
		/**
		 * After 300 ms on a new Timer thread, sends the same vertical event as a two-finger drag
		 * when |y| exceeds |x|. Otherwise nothing is sent.
		 */
		private void startTimer(final float x, final float y){
			TimerTask action = new TimerTask(){
				@Override
				public void run(){
					if(Math.abs(y) > Math.abs(x)) {
						if(y < 0) {
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(1024, 1,0, 0);
						}
						else{
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(1024, 0,0, 0);
						}
					}
				}
			};
			new Timer().schedule(action, 300);
		}

		
		/**
		 * Parses a key's send string token by token, each acted on by its first character. '!'
		 * plus a digit sets the key's state slot, e.g. "!1" sets m_keyboardState[group] to 1. '#'
		 * sends the next character as a key; '@', '%' and '$' set a modifier on, sticky or off by
		 * letter; '*' runs shortcuts or sends text.
		 */
		private void ProcessAction(int keyIndex, String tosend)
		{
			// An empty string sends nothing but the keyboard is still repainted below.
			if (tosend.length() > 0)
			{
				String[] newvals;
				// Only strings longer than two characters are split on commas. A two-character
				// token such as "#," stays whole and sends the comma itself.
				if (tosend.length() > 2)
					newvals = tosend.split(",");
				else {
					newvals = new String[1]; 
					newvals[0] = tosend;
				}
		
				for(int i=0; i<newvals.length;i++) 
				{
					tosend = newvals[i];
					char SpecialAst;
					int keyId=0;
					
					// The slot index comes from the key's group low byte. If the digit cannot be
					// parsed, keyId keeps the current state and the slot is left unchanged.
					if(tosend.charAt(0) == '!'){
						int m_group = m_kbstruct.m_keys[keyIndex].m_group&0x00FF;
						keyId = m_kbstruct.m_keyboardState[m_group];
			        	try{
			        		keyId = Integer.parseInt(tosend.substring(1,2));
			        	}catch(Exception ex){
			        		Log.d("AB2","EXCEPTION Parseint");
			        	}
			        	m_kbstruct.m_keyboardState[m_group] = keyId;
						Log.d("AB2","State Change to (Idx): "+keyId+" - "+m_group);
					}
					else if(tosend.charAt(0) == '#') {
		                Log.d("AB2", "Sending Key: "+ tosend);
		                // For a bare "#", reading the second character throws and is caught, so
		                // key stays 0 and 0 is sent.
		                char key = 0; 
		                try{
		                    key=tosend.charAt(1);
		                    Log.d("AB2", "MyButtonClick-key to send: "+(int)key);
		                }
		                catch(Exception pasege){
		                    pasege.printStackTrace();
		                }
		                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(key);
		            }
					else if (tosend.charAt(0) == '@')
					{
						// Letters: S shift, A alt, C ctrl, W win and P caps through the
						// sticky-event calls; E and N call setExtEx and setNumEx. With '@', P sets
						// caps sticky rather than on. Unknown letters do nothing.
						SpecialAst=tosend.charAt(1);
						switch (SpecialAst)
						{
						case 'S':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventShift(KeyBoardMouseManager.ezKeyEnum.EZKE_ON);
							break;
						case 'E':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setExtEx(true);
							break;
						case 'A':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventAlt(KeyBoardMouseManager.ezKeyEnum.EZKE_ON);
							break;
						case 'C':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCtrl(KeyBoardMouseManager.ezKeyEnum.EZKE_ON);
							break;
						case 'W':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventWin(KeyBoardMouseManager.ezKeyEnum.EZKE_ON);
							break;
						case 'P':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCaps(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'N':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setNumEx(true);
							break;
						}
					}
					else if(tosend.charAt(0) == '*'){
						// d, e, y and r send a currency symbol as text; c, p, x and u call the
						// copy, paste, cut and undo setters. 1 and 2 call the show-desktop and
						// open-explorer setters, 3, 4 and 6 send numbered combos, and 5 sends F5.
						SpecialAst=tosend.charAt(1);
						switch (SpecialAst){
							case 'd':
								CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText("£");break;
							case 'e':
								CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText("€");break;
							case 'y':
								CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText("¥");break;
							case 'c':
								CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCopyKey();break;
						    case 'p':
						    	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setPasteKey();break;
						    case 'x':
						    	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCutKey();break;
						    case 'u':
						    	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setUndoKey();break;
						    case 'r':
						    	CCommonData.m_OlqManager.m_da_meeting_kbmMgr.SendText("₹");break;
						    case '1':
						    	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setShowDesktopKey();break;
						    case '2':
						    	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setOpenExplorerKey();break;
						    case '3':
						    	sendStuffKeyCombo(3);break;
						    case '4':
						    	sendStuffKeyCombo(5);break;
						    case '5':
						    	sendKey(KeyMap.serverKeyMapping[KeyMap.KEY_F5]);break;
						    case '6':
						    	sendStuffKeyCombo(4);break;
						}
					}
					else if (tosend.charAt(0) == '%')
					{
						// Same letters as '@', but each modifier is set to EZKE_StickyON.
						SpecialAst=tosend.charAt(1);
						switch (SpecialAst)
						{
						case 'S':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventShift(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'E':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setExtEx(true);
							break;
						case 'A':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventAlt(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'C':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCtrl(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'W':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventWin(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'P':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCaps(KeyBoardMouseManager.ezKeyEnum.EZKE_StickyON);
							break;
						case 'N':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setNumEx(true);
							break;
						}
					}
					else if (tosend.charAt(0) == '$')
					{
						// Same letters again, setting each modifier to EZKE_OFF and clearing the E
						// and N flags.
						SpecialAst=tosend.charAt(1);
						switch (SpecialAst)
						{
						case 'S':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventShift(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
							break;
						case 'E':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setExtEx(false);
							break;
						case 'A':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventAlt(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
							break;
						case 'C':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCtrl(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
							break;
						case 'W':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventWin(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
							break;
						case 'P':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostStickyEventCaps(KeyBoardMouseManager.ezKeyEnum.EZKE_OFF);
							break;
						case 'N':
							CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setNumEx(false);
							break;
						}
					}
				} // Next i
			} // if (tosend.length()>0)
			// Repaints after every call so labels follow any state slot changed by '!' tokens.
			redrawKeyboard();
		} // End ProcessAction

		
		/**
		 * Background type 7 shows trackpad_image.jpg from private storage over a fixed colour, or
		 * falls back to the red resource when it cannot be read. Other types pick one of six
		 * coloured resources for both the root and the trackpad view from the
		 * TrackpadImageColorNum preference, default 1. A value outside 1 to 6 leaves both as they
		 * were.
		 */
		private void changeTrackpadImage() {

			if (CCommonData.m_background_image_type == 7) {
				String wallname = "trackpad_image.jpg";
				Bitmap bmap = getThumbnail(wallname);			
				if(bmap!=null){
					Drawable  dr = new BitmapDrawable(getResources(), bmap);
					Drawable  backgroundDrawable = new ColorDrawable(0xFFFEF7E4);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						m_Root.setBackgroundDrawable(backgroundDrawable);
					} else {
						m_Root.setBackground(backgroundDrawable); 
					}
	
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						m_trackpad_Image.setBackgroundDrawable(null);
					} else {
						m_trackpad_Image.setBackground(null);
					}
					
					// Display mode 0 fits the image centred and 1 stretches it; any other value
					// keeps the scale type already set.
					if( CCommonData.m_AppSetting.
							OLQSettingsTrackpadImageDisplayMode == 0 )
						
						m_trackpad_Image.setScaleType(ScaleType.FIT_CENTER);
					else if( CCommonData.m_AppSetting.
							OLQSettingsTrackpadImageDisplayMode == 1 )
						
						m_trackpad_Image.setScaleType(ScaleType.FIT_XY);
	
					m_trackpad_Image.setImageDrawable(dr);
				}
				else{
					// With no readable image, the root and the trackpad view both get the red
					// resource, stretched.
					m_Root.setBackgroundResource(R.drawable.kbm_background_red);
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						m_trackpad_Image.setBackgroundDrawable(null);
					} else {
						m_trackpad_Image.setBackground(null);
					}
					m_trackpad_Image.setScaleType(ScaleType.FIT_XY);
					m_trackpad_Image.setImageResource(R.drawable.kbm_background_red);
				}
			} 
			else {
			
				SharedPreferences oPrefs = this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
				int imagePos = oPrefs.getInt("TrackpadImageColorNum", 1);
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					m_trackpad_Image.setBackgroundDrawable(null);
					} else {
						m_trackpad_Image.setBackground(null);
					}
						m_trackpad_Image.setScaleType(ScaleType.FIT_XY);
	
						switch (imagePos) {
		
						case 1:
							m_Root.setBackgroundResource(R.drawable.kbm_background_red);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_red);
							break;
						case 2: 
							m_Root.setBackgroundResource(R.drawable.kbm_background_blue);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_blue);
							break;
						case 3: 
							m_Root.setBackgroundResource(R.drawable.kbm_background_green);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_green);
							break;
						case 4: 
							m_Root.setBackgroundResource(R.drawable.kbm_background_grey);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_grey);
							break;
						case 5: 
							m_Root.setBackgroundResource(R.drawable.kbm_background_white);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_white);
							break;
						case 6: 
							m_Root.setBackgroundResource(R.drawable.kbm_background_yellow);
							m_trackpad_Image.setImageResource(R.drawable.kbm_background_yellow);
							break;
						default: break;
					}
				}
		}

	/**
	 * Plays tap.wav from assets on a new MediaPlayer for each touch. The player releases itself
	 * when playback completes and is released at once if opening or preparing fails.
	 */
	private void playSound() {
		MediaPlayer player = new MediaPlayer();
		AssetFileDescriptor descriptor;
		try {
			player.reset();
			descriptor = getAssets().openFd("tap.wav");
			try {
				player.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
			} finally {
				// The asset descriptor is closed in finally once the player has been given it,
				// whether or not that step succeeded.
				descriptor.close();
			}
			player.prepare();
			player.start();
			player.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
			player.release();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
		}
	}

	/**
	 * Gives a 30 ms vibration as touch feedback.
	 */
	private void vibrateDevice() {

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(30);
	}

	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}

	public void sendKey(int key) {
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendHostKeyboardEventEx(key);
	}

	/**
	 * Combo numbers are passed unchanged to the manager's stuffKeyCombo.
	 */
	public void sendStuffKeyCombo(int combo) {

		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.stuffKeyCombo(combo);
	}

	/**
	 * For modifier keys whose manager getter reports true, puts their state slot back: a shift
	 * slot above 1 becomes 2, otherwise 0, and ctrl, win, caps and alt slots become 0. Then
	 * repaints. Example: a shift slot at 3 becomes 2, and one at 1 becomes 0.
	 */
	public void updateToggleKeys() {

		for (int i = 0; i < m_kbstruct.m_keys.length; i++) {
			int SpecialButtonEnum = m_kbstruct.m_keys[i].m_group & 0xFF00;
			if (SpecialButtonEnum > 0) {

				if (SpecialButtonEnum == SHIFT
						&& CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
								.getShiftKeyEx()) {
					if (m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF] > 1) {
						m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF] = 2;
					} else {
						m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF] = 0;
					}

				} else if ((SpecialButtonEnum == CTRL && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
						.getCtrlKeyEx())
						|| (SpecialButtonEnum == WIN && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
								.getWinKeyEx())
						|| (SpecialButtonEnum == CAPS && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
								.getCapsKeyEx())
						|| (SpecialButtonEnum == ALT && CCommonData.m_OlqManager.m_Kb_Mouse_Mgr
								.getAltKeyEx())) {

					m_kbstruct.m_keyboardState[m_kbstruct.m_keys[i].m_group & 0x00FF] = 0;
				}
			}
		}
		redrawKeyboard();
	}

	// Disconnect button is clicked ask confirmation to the user.
	public void AskConfirmationtoDisconnect(boolean askFirst) {
		// With askFirst, Yes hides the soft keyboard, records behaviour 1 and starts a timed
		// disconnect, so later error reports are suppressed. Without askFirst, the error path, the
		// manager's HTTPS connections are cleaned up. Unless behaviour 1 to 3 is already recorded,
		// behaviour becomes 3 and the stored connection error is shown once.
		if (askFirst) {
			new AlertDialog.Builder(this)
					.setTitle(
							m_resource.getString(R.string.STR_ASK_CONFIRMATION_TO_DISCONNECT_KB_MOUSE))

					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Hide KeyBoard
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

									imm.hideSoftInputFromWindow(
											findViewById(R.id.keyboardMouseToolsRoot).getWindowToken(), 0);
									m_ParamDisconnectBehaviour = 1; // Set
																	// Disconnect
																	// Behavior
																	// 1.

									startProgressBar(m_resource
											.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
									CCommonData.m_client.disconnect();
									m_autoConnect = false;
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create().show();
		} else { // No need to ask Confirmation
			CCommonData.m_OlqManager.m_httpscon.cleanupall();

			if (m_ParamDisconnectBehaviour == 2
					|| m_ParamDisconnectBehaviour == 3
					|| m_ParamDisconnectBehaviour == 1) {
				// They all are Unrecoverable Behaviors
			} else { // RECOVERABLE Error
				m_ParamDisconnectBehaviour = 3;
				ErrorMsg(m_ConnectionError);
			}
		}
	}

	// show the confirmation popup to reboot the Host
		public void AskConfirmationtoRebootHost()
		{
			// Reboot sends combo 9; Cancel only closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle(m_resource.getString(R.string.STR_ASK_CONFIRMATION_TO_REBOOT))
			.setPositiveButton("Reboot",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendStuffKeyCombo(9);					
				}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create().show();			
		}

	// Give error message box and closing the keyboard tool.
	public void ErrorMsg(String errString) {
		// Non-cancelable error dialog. OK disconnects if still connected, and the disconnecting
		// message makes startProgressBar finish the activity after its timeout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errString)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								if (CCommonData.m_OlqManager.IsConnected()) {
									startProgressBar(m_resource
											.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG));
									CCommonData.m_client.disconnect();
								}
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// Check the connection failure case.
	public void networkConnectionCaseHandling(int errId) {
		// Maps error ids 302 to 315 to string resources and any other id to the communication
		// error. The error is shown only when no behaviour 1 to 3 is recorded; the field then
		// becomes 2, so only the first error reaches the user.
		int m_ParamDisconnectBehaviour;
		String errString;
		switch (errId) {
		case 302:
			errString = m_resource
					.getString(R.string.STR_AUTHENTICATION_FAILURE);
			break;
		case 303:
			errString = m_resource
					.getString(R.string.STR_REQUIRED_HOST_PASSWORD);
			break;
		case 304:
			errString = m_resource
					.getString(R.string.STR_REQUIRED_HOST_PASSWORD);
			break;
		case 305:
			errString = m_resource
					.getString(R.string.STR_MACHINE_NOT_AVAILABLE);
			break;
		case 306:
			errString = m_resource.getString(R.string.STR_RA_DISABLED);
			break;
		case 307:
			errString = m_resource.getString(R.string.STR_COMMUNICATION_ERROR);
			break;
		case 308:
			errString = m_resource.getString(R.string.STR_OLQ_INACTIVE);
			break;
		case 309:
			errString = m_resource.getString(R.string.STR_COMMUNICATION_ERROR);
			break;
		case 310:
			errString = m_resource.getString(R.string.STR_SSL_EXCEPTION);
			break;
		case 311:
			errString = m_resource
					.getString(R.string.STR_NO_SUCH_METHOD_ERROR);
			break;
		case 312:
			errString = m_resource
					.getString(R.string.STR_NULL_POINTER_EXCEPTION);
			break;
		case 313:
			errString = m_resource
					.getString(R.string.STR_IO_EXCEPTION_TIME_OUT);
			break;
		case 314:
			errString = m_resource.getString(R.string.STR_MAIN_EXCEPTION);
			break;
		case 315:
			errString = m_resource.getString(R.string.STR_RA_DISABLED);
			break;
		default:
			errString = m_resource.getString(R.string.STR_COMMUNICATION_ERROR);
			break;
		}

		// Action Based on the Condition
		m_ParamDisconnectBehaviour = this.m_ParamDisconnectBehaviour;
		if (m_ParamDisconnectBehaviour == 3
				|| m_ParamDisconnectBehaviour == 2
				|| m_ParamDisconnectBehaviour == 1) {
			// They all are Unrecoverable Errors
		} else {
			// Records behaviour 2 before showing the message, so repeated failures do not stack
			// dialogs.
			this.m_ParamDisconnectBehaviour = 2;
			// Client is terminated due to unrecoverable error
			ErrorMsg(errString);
		}
	}

	// To print connection errors
	public void ConnectionErrorInfo(int errId) {
		// Stores the text for errId so the non-asking branch of AskConfirmationtoDisconnect can
		// show it.
		m_ConnectionError = CCommonData
				.connectionErrorInfo(Keyboard_tool.this, errId);
		AskConfirmationtoDisconnect(false);
	}

	/**
	 * Reuses a single ProgressDialog and only changes its message. For the disconnecting message,
	 * a timer fires after TIME_OUT_DICONNECT_PROGRESS (7000 ms), closes the dialog, sets RESULT_OK
	 * and finishes, whether or not the disconnect has completed.
	 */
	private void startProgressBar(String msg) {

		
		if (m_progressDialog == null) {
			m_progressDialog = new ProgressDialog(Keyboard_tool.this);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setCanceledOnTouchOutside(false);
		}
		m_progressDialog.setMessage(msg);
		m_progressDialog.show();
		
		if(msg.equalsIgnoreCase(m_resource.getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG))){
		 final Timer timer = new Timer();
			 timer.schedule(new TimerTask() {
			     public void run() {
			     closeProgressBar();
			     timer.cancel();
			     setResult(Activity.RESULT_OK);
			     finish();
			     }
		
			   }, TIME_OUT_DICONNECT_PROGRESS);
		}
	}
	
	
	/**
	 * Creates the dialog, with its Cancel button, only when none exists; a dialog still open from
	 * startProgressBar is reused without that button.
	 */
	private void startReconnectProgressBar(String msg)
	{		
		if (m_progressDialog == null) {
			m_progressDialog = new ProgressDialog(Keyboard_tool.this);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setCanceledOnTouchOutside(false);	
			// Cancel disconnects a live session and records behaviour 1; with no connection it
			// simply finishes.
			m_progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (CCommonData.m_OlqManager.IsConnected())
							{
								m_ParamDisconnectBehaviour = 1; // Set Disconnect Behavior 1.
								CCommonData.m_client.disconnect();
								m_autoConnect = false;
							}
							else
								finish();
						}
			});
		}
		m_progressDialog.setMessage(msg);
		m_progressDialog.show();
	}
	
	/**
	 * Clearing the field makes the next start build a fresh dialog.
	 */
	private void closeProgressBar() {
		
		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}
	
	// For Mouse Move
	public void MouseMove(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Sensitivity is the setting divided by 10, or 2.5 without settings. Deltas are negated
		// and truncated, so steps under one unit are dropped; MouseMove_v2 carries them instead.
		float x = 2.5f; // sensitivity
		if (CCommonData.m_AppSetting != null)
			x = CCommonData.m_AppSetting.OLQSettingsMouseSensitivity / 10.0f;

		float ddX = -1 * distanceX * x;
		float ddY = -1 * distanceY * x;

		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(0, 0,
				(int) ddX, (int) ddY);
	}
	
	// For Mouse Move with rounding up for values <1
	public void MouseMove_v2(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		// Adds the remainder from the last call, truncates to whole units and keeps the unsent
		// part. With x = 2.5, distanceX 0.3 gives ddX 0 and carries 0.3; a second 0.3 totals 0.6,
		// gives ddX 1 and carries 0.6 - 1/2.5 = 0.2. The negated deltas are sent only when either
		// is non-zero.
		float x = 2.5f; // sensitivity
		if (CCommonData.m_AppSetting != null)
			x = CCommonData.m_AppSetting.OLQSettingsMouseSensitivity / 10.0f;
	
		distanceX = distanceX+m_LastDistance_X;
		int ddX = (int)(distanceX * x);
		
		if(Math.abs(ddX)>0){
			if(distanceX>0){
				m_LastDistance_X = distanceX - Math.abs(ddX/x);
			}
			else{
				m_LastDistance_X = distanceX + Math.abs(ddX/x);
			}
		}
		else
			m_LastDistance_X = distanceX;
		
		distanceY = distanceY+m_LastDistance_Y;
		int ddY = (int)(distanceY * x);
		
		if(Math.abs(ddY)>0){
			if(distanceY>0){
				m_LastDistance_Y = distanceY - Math.abs(ddY/x);
			}
			else{
				m_LastDistance_Y = distanceY + Math.abs(ddY/x);
			}
		}
		else
			m_LastDistance_Y = distanceY;
		
		if(ddX!=0||ddY!=0)
			CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(0, 0,-ddX, -ddY);
	}
	
	// For Mouse Left Click
	public void MouseClickLeft() {
		// A left click is code 1 followed by code 2. The long-press and tap handlers of the left
		// button send these two codes separately to hold and release.
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(1,
				0, 0, 0);

		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(2,
				0, 0, 0);
	}

	// For Mouse Right Click
	public void MouseClickRight() {

		// A right click is code 4 followed by code 8, split the same way by the right button's
		// long press and tap.
		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(4,
				0, 0, 0);

		CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(8,
				0, 0, 0);
	}
	
	/**
	 * Touches not consumed by child views reach the base detector. In keyboard mode each one also
	 * toggles the soft keyboard and asks for it to stay visible.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetectorBaseView.onTouchEvent(event);
		if (m_appMode == 2) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			Keyboard_tool.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		return false;
	}
	
	/**
	 * Draws nothing in this UI.
	 */
	@Override
	public void DrawCursor(Bitmap Cursor, int iCusrW, int iCusrH) {

	}
	
	@Override
	public String whoAmI() {
		return "KeyBoard Mouse UI";
	}

	// Gesture Detection for Right Mouse Button
	class GestureListenerRMB extends SimpleOnGestureListener {

		/**
		 * A tap ends a hold begun by onLongPress, sending 8 and greying the button; without a hold
		 * it sends one right click. Either way it acts only in combo or mouse mode.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e2) {
			if (m_StickyRight) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					m_StickyRight = false;
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							8, 0, 0, 0);

					findViewById(R.id.button_rightClick).setBackgroundResource(
							R.drawable.grey_button_for_kbm_left_right_click);
				}
			} else {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					MouseClickRight();
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e2) {
			if (m_StickyRight) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					m_StickyRight = false;
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							8, 0, 0, 0);

					findViewById(R.id.button_rightClick).setBackgroundResource(
							R.drawable.grey_button_for_kbm_left_right_click);
				}
			} else {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					MouseClickRight();
					MouseClickRight();
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e2) {

			// Starts a hold only when none is active, so repeated long presses send code 4 once
			// and turn the button purple.
			if (!m_StickyRight) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							4, 0, 0, 0);

					m_StickyRight = true;
					findViewById(R.id.button_rightClick).setBackgroundResource(
							R.drawable.purple_background_for_kbm);
				}
			}
		}
	}

	// Gesture Detection for Left Mouse Button
	class GestureListenerLMB extends SimpleOnGestureListener {

		/**
		 * A tap ends a left hold begun by onLongPress by sending 2 and greying the button; without
		 * a hold it sends one left click.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e2) {
			if (m_StickyLeft) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					m_StickyLeft = false;
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							2, 0, 0, 0);

					findViewById(R.id.button_leftClick).setBackgroundResource(
							R.drawable.grey_button_for_kbm_left_right_click);
				}
			} else {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					MouseClickLeft();
				}
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e2) {
			if (m_StickyLeft) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					m_StickyLeft = false;
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							2, 0, 0, 0);

					findViewById(R.id.button_leftClick).setBackgroundResource(
							R.drawable.grey_button_for_kbm_left_right_click);
				}
			} else {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					MouseClickLeft();
					MouseClickLeft();
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e2) {
			// Sends code 1 and marks the left button held, only when not already held and only in
			// combo or mouse mode.
			if (!m_StickyLeft) {
				if ((m_appMode == 0 && m_isCombo == true) || m_appMode == 1) {
					CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendMouseEvent(
							1, 0, 0, 0);

					m_StickyLeft = true;
					findViewById(R.id.button_leftClick).setBackgroundResource(
							R.drawable.purple_background_for_kbm);
				}
			}
		}
	}
}
