/*
 * Shows the details of one file passed in the launching intent and offers that file for transfer
 * over Android Beam. onCreate reads the path, name, size and type extras, fills the text views,
 * picks an icon, then calls sendFile. sendFile checks the NFC adapter and either shows a button
 * that opens the NFC or Beam settings screen, or registers the file URI for Beam together with a
 * completion callback. onActivityResult reruns sendFile on return from settings, so the screen
 * follows the new state. The callback later relabels the cancel button to Done.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class NfcActivity extends Activity {

	/*********** General variables ************/
	String m_filePath = null;
	
	/*********** XML UI Variables *************/
	private Button btn1;
	private Button btn2;
	private ImageView iv;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;

	/*********** Static variables *************/
	private static final String BUTTON1_TEXT1 = "Enable NFC";
	private static final String BUTTON1_TEXT2 = "Enable Android Beam";
	private static final String BUTTON2_TEXT1 = "Cancel Transfer";
	private static final String BUTTON2_TEXT2 = "Done";
	/**
	 * Both request codes lead to the same recheck, because onActivityResult ignores the code.
	 */
	private static final int REQ_NFC = 1;
	private static final int REQ_BEAM = 2;
	private static final String TEXTVIEW_1 = "Beam the following file using Android Beam to another Android";
	private static final String TEXTVIEW_4_FIRST = "Android Beam is supported and Enabled on this device";
	private static final String TEXTVIEW_4_SECOND = "Please Enable Android Beam";
	private static final String TEXTVIEW_4_THIRD = "Please Enable NFC";
	private static final String TEXTVIEW_5 = "To start the transfer enable NFC and Android Beam on the other device and then touch them together back to back. Follow the instructions to start the transfer.";
	private static final String TEXTVIEW_6_ONE = "Waiting for transfer to begin";
	private static final String TEXTVIEW_6_TWO = "Keep the devices close till the transfer is completed. Press done to return";
	
	/*********** NFC variables ***************/
	private NfcAdapter nfcAdapter;
	
	/*********** Button Handler ***************/
	private final View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				// The label that sendFile last set decides the target: "Enable NFC" means NFC is
				// off, and any other label opens the Beam settings screen.
				if (btn1.getText().equals(BUTTON1_TEXT1)) {
					startActivityForResult(new Intent(
							android.provider.Settings.ACTION_NFC_SETTINGS),
							REQ_NFC);
				} else {
					startActivityForResult(new Intent(
							android.provider.Settings.ACTION_NFCSHARING_SETTINGS),
							REQ_BEAM);
				}
				
				break;
			case R.id.button2:
				// Cancel Transfer and Done both simply close the activity.
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_layout);
		// Get Device Type
		if (CCommonData.isTablet(NfcActivity.this)) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		btn1 = (Button) findViewById(R.id.button1);
		btn1.setOnClickListener(click);
		// Both buttons start hidden until sendFile decides which one applies. When the device has
		// no NFC adapter they stay hidden.
		btn1.setVisibility(View.GONE);
		btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(click);
		btn2.setVisibility(View.GONE);
		iv = (ImageView) findViewById(R.id.imageView);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(TEXTVIEW_1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv5.setVisibility(View.GONE);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv6.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// FileType must be present, because setImageAccordingly calls equalsIgnoreCase on it.
		m_filePath = intent.getStringExtra("FilePath");
		String name = intent.getStringExtra("FileName");
		String size = intent.getStringExtra("FileSize");
		String type = intent.getStringExtra("FileType");
		tv2.setText(name);
		tv3.setText(size);
		setImageAccordingly(type);
		sendFile(m_filePath);
	}

	/**************************************** setImageAccordingly *****************************************
	 * @param fileType
	 * Function Description: Set Image according to file type
	 */
	private void setImageAccordingly(String fileType) {
		// Matching ignores case, so "pdf file" still gets the PDF icon. Any label not listed falls
		// through to the generic file icon.
		if (fileType.equalsIgnoreCase("Image File")) {
			iv.setImageResource(R.drawable.type_image);
		} else if (fileType.equalsIgnoreCase("PDF File")) {
			iv.setImageResource(R.drawable.type_pdf);
		} else if (fileType.equalsIgnoreCase("ZIP File")) {
			iv.setImageResource(R.drawable.type_zip);
		} else if (fileType.equalsIgnoreCase("Text File")) {
			iv.setImageResource(R.drawable.type_txt);
		} else if (fileType.equalsIgnoreCase("RTF File")) {
			iv.setImageResource(R.drawable.type_rtf);
		} else if (fileType.equalsIgnoreCase("Word File")) {
			iv.setImageResource(R.drawable.type_doc);
		} else if (fileType.equalsIgnoreCase("PowerPoint File")) {
			iv.setImageResource(R.drawable.type_ppt);
		} else if (fileType.equalsIgnoreCase("Excel File")) {
			iv.setImageResource(R.drawable.type_xls);
		} else {
			iv.setImageResource(R.drawable.type_file);
		}
	}

	/**************************************** onActivityResult *****************************************
	 * @param requestCode, resultCode, data
	 * Function Description: Called on return from the NFC or Beam settings; checks the state again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs regardless of resultCode, since the user may or may not have changed anything. For
		// example, enabling NFC but not Beam relabels button1 to "Enable Android Beam".
		sendFile(m_filePath);
	}
	
	/**************************************** sendFile *****************************************
	 * @param filePath
	 * Function Description: This function verifies whether NFC is enabled and Beam is enabled.
	 *                       Registers a call back for when the push is completed.
	 */
	public void sendFile(String filePath) {
		
		// Returns early without setting tv4 or showing any button, leaving only the file details
		// on screen.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			return;
		}
        // NFC is checked before Beam, so one button walks the user through both settings screens
        // in turn.
        if (!nfcAdapter.isEnabled()) {
        	tv4.setText(TEXTVIEW_4_THIRD);
        	btn1.setVisibility(View.VISIBLE);
    		btn1.setText(BUTTON1_TEXT1);
        } else if (!nfcAdapter.isNdefPushEnabled()) {
        	tv4.setText(TEXTVIEW_4_SECOND);
        	btn1.setVisibility(View.VISIBLE);
    		btn1.setText(BUTTON1_TEXT2);
        } else {
        	btn1.setVisibility(View.GONE);
        	btn2.setVisibility(View.VISIBLE);
    		btn2.setText(BUTTON2_TEXT1);
    		tv4.setText(TEXTVIEW_4_FIRST);
    		tv5.setVisibility(View.VISIBLE);
    		tv6.setVisibility(View.VISIBLE);
    		tv5.setText(TEXTVIEW_5);
    		tv6.setText(TEXTVIEW_6_ONE);
    		// Make a file readable
    		File file = new File(filePath);
    		// Passing false for ownerOnly grants read permission to everyone, not just the owner,
    		// so processes other than this app can read the file.
    		file.setReadable(true, false);
    		// Prepare to send the file using NFC
    		nfcAdapter.setOnNdefPushCompleteCallback(nfcCallback, this);
    		// Registers a single file URI with this activity. Beam offers it when the devices
    		// touch while this activity is in the foreground.
    		nfcAdapter.setBeamPushUris(new Uri[] {Uri.fromFile(file)}, this);
        }
	} 
	
	NfcAdapter.OnNdefPushCompleteCallback nfcCallback = new NfcAdapter.OnNdefPushCompleteCallback() {
		@Override
		public void onNdefPushComplete(final NfcEvent event) {
			// The completion callback is delivered off the UI thread, so view changes are posted
			// to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the label changes here. The button still just calls finish.
					btn2.setText(BUTTON2_TEXT2);
					tv6.setText(TEXTVIEW_6_TWO);
				}
			});
		}
	};
}
