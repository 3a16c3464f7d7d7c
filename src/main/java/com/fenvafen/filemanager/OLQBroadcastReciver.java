package com.fenvafen.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @brief Application specific Broadcast receiver.
 * 
 */

class OLQBroadcastReciver extends BroadcastReceiver {

	public static final String TAG = "OLQBroadcastReceiver";
	MiracastInterface mainActivity;

	/**************************************** OLQBroadcastReciver *****************************************
	 * 
	 * @param mainActivity
	 *            Reference to the activity handling the broadcasts
	 * 
	 *            Function Description: Constructor setting up the reference to
	 *            the activity that handles received broadcasts.
	 */
	public OLQBroadcastReciver(MiracastInterface mainActivity) {
		// Keeps the handler reference for as long as this receiver lives.
		this.mainActivity = mainActivity;
	}

	/**************************************** onReceive *****************************************
	 * @param context
	 *            Context of the application and received message
	 * @param intent
	 *            Message intent
	 * 
	 *            Function Description: Forwards the received broadcast intent
	 *            to the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Every received intent is passed on unfiltered. Which actions arrive depends on the
		// IntentFilter used when registering, and telling them apart is left to the handler.
		mainActivity.handleOLQBroadcastMessages(intent);

	}

}
