/*
 * Implements a screen that gathers content URIs the user wants to send to a chosen host PC,
 * connects to that host and shows live transfer progress. The pending items live in shared
 * preferences under "dropoffUriList", and each change to them recomputes the item count and total
 * byte size for the screen and for the "doffCountSize" summary. A tap on the main button is
 * dispatched by its current text: the start text connects through ConnectionManager, the stop text
 * cancels the running operation, and the final text closes the screen. Status messages arrive
 * through handleMessage, which moves the state from IDLE to RUNNING and then to COMPLETED or
 * STOPPED, updating counters and dialogs along the way. Location updates are geocoded and sent to
 * the host as a packet until one lookup succeeds.
 */
package com.fenvafen.filemanager;

import RenleZa.CEZCmdGenericPacket;

import OLQ.CCommonData;
import OLQ.Status;
import OLQ.CFileFolderEnvelop;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.CallbackInterface;
import OLQ.ConnectDisconnectLogAPI;
import OLQ.ConnectionManager;
import OLQ.DropoffOperation;
import OLQ.LoggingThread;
import OLQ.OLQDataHelper;
import OLQ.OLQUIInterface;
import OLQ.OlqMachineManager;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives status messages from the shared manager through handleMessage,
 * location updates as a LocationListener, and machine-list callbacks. Its state is spread over
 * fields that handleMessage writes and the click listener reads, so the order in which status
 * messages arrive decides what the screen shows.
 */
public class DropoffService extends AppCompatActivity implements OLQUIInterface,
		LocationListener, CallbackInterface
{
	private final String STR_DROPOFF_SERVICE = "Dropoff Service";
	private final String SELECT_HOST_STR     = "Click here to select the Host PC to use for Dropoff";
	private final String STR_DOFF_PROGRESS = "Dropoff in progress";
	private final String STR_DOFF_COMPLETE = "Dropoff complete";
	private final String STR_DOFF_STOPPED  = "Dropoff stopped";
	private TextView m_selectHostToConnect = null;
	private LinearLayout m_rl_doff_buttons = null;
	/**
	 * Host name loaded from the "bkpMachineName" preference. An empty string means no host has
	 * been chosen, which hides the LAN and cloud status icons.
	 */
	private String m_doffMachineName = "";
	private Button m_btnStartDoff;
	private OlqMachineManager m_olqMachineManager = null;
	private ConnectionManager m_connectionManager = null;
	private Dialog m_progressDialog = null;
	/**
	 * Button captions double as state. The click listener compares the button text against
	 * START_DOFF, STOP_DOFF and DONE, so changing one of these strings changes which branch a tap
	 * takes.
	 */
	private static final String START_DOFF = "START DROPOFF";
	private static final String STOP_DOFF = "STOP DROPOFF";
	/**
	 * Id of the chosen host from the "bkpData" preference. Null means none was chosen, and then
	 * both the start button and actualOperationStart decline to connect.
	 */
	private String m_machineIdForDoff = null;
	/**
	 * Moves from IDLE to RUNNING on the first file packet, then to COMPLETED or STOPPED when the
	 * connection ends. calculateAndSetUI adds uploads to the totals only while RUNNING.
	 */
	private DOFF_CURRENT_STATE m_doffState = DOFF_CURRENT_STATE.IDLE;
	private RelativeLayout m_doff_host_PC_section;
	private LinearLayout m_doff_in_progress;
	private static final String DONE = "GO TO HOME";
	private ImageView m_delUriImgButton;
	
	/**
	 * Builds the screen, registers this instance as the current UI and connection target in
	 * CCommonData so status messages reach handleMessage, restores the chosen host and then
	 * decides whether to start at once. The views are bound before the size and host labels are
	 * set, and the dropoff operation object exists before any connection can deliver packets to
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.droppoff_service);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(STR_DROPOFF_SERVICE);
		if (CCommonData.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
		}
		// Status messages are routed through these globals; onActivityResult sets m_currentUI
		// again after child screens return.
		CCommonData.m_currentUI = this;
		CCommonData.m_ConnectionTarget = this;
		CCommonData.setConnectionTarget(Status.ConnectionTargetBKP);
		m_selectHostToConnect = (TextView) findViewById(R.id.doff_tv_select_host_to_doff);
		m_selectHostToConnect.setMovementMethod(LinkMovementMethod.getInstance());
		m_selectHostToConnect.setOnClickListener(listener);
		Spannable hostClick = new SpannableString(m_selectHostToConnect.getText().toString());
		m_selectHostToConnect.setText(hostClick);
		m_rl_doff_buttons = (LinearLayout) findViewById(R.id.rl_doff_buttons);
		m_doff_host_PC_section = (RelativeLayout) findViewById(R.id.doff_host_pc_details);
		m_doff_in_progress = (LinearLayout) findViewById(R.id.doff_in_progress);
		
		// A fresh DropoffOperation per screen instance; handleMessage forwards folder listings and
		// status codes to it.
		CCommonData.m_dropoffOperation = new DropoffOperation(this);
		
		// The database helper is shared and created only once, by whichever screen gets here
		// first.
		if(CCommonData.m_database == null)
		{
			CCommonData.m_database = new OLQDataHelper(this);
		}
		
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		m_doffMachineName = settings.getString("bkpMachineName", "");
		m_machineIdForDoff = settings.getString("bkpData", null);
		// With a saved host, its name replaces the hint text and the status icons are shown;
		// setStatusRelatedChanges later picks their images.
		if (!m_doffMachineName.equals(""))
		{
			m_selectHostToConnect.setText(m_doffMachineName);
			((ImageView) (findViewById(R.id.doff_iv_lan_status))).setVisibility(View.VISIBLE);
			((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setVisibility(View.VISIBLE);
		} else
		{
			m_selectHostToConnect.setText(SELECT_HOST_STR);
			((ImageView) (findViewById(R.id.doff_iv_lan_status))).setVisibility(View.GONE);
			((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setVisibility(View.GONE);
		}
		
		m_btnStartDoff = (Button) findViewById(R.id.start_doff);
		m_btnStartDoff.setBackgroundColor(getResources().getColor(R.color.navy_blue));
		m_btnStartDoff.setOnClickListener(listener);
		
		m_delUriImgButton = (ImageView) findViewById(R.id.doff_iv_to_add_uris);
		m_delUriImgButton.setOnClickListener(listener);
		// Location is requested only when the device location setting is on and at least one of
		// the two location permissions is granted. Any exception here is printed and ignored, so
		// the screen still opens.
		try
		{
			if(isLocationEnabled(DropoffService.this))
			{
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(DropoffService.this,"First enable LOCATION ACCESS in settings.",Toast.LENGTH_LONG).show();
					// Without permission only the location updates are skipped; UUID creation and
					// the pending-item handling below still run.
				}
				else
				{
					locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
					if(locationManager != null)
					{
						// Both providers are registered with zero interval and zero distance, so
						// updates may arrive often; onLocationChanged filters them with
						// m_locSentOnce.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
					}
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

		generateAndSaveUUID();
		// Three entry paths: from the dashboard only the counts are shown; otherwise unsent items
		// from an earlier session bring up the append-or-replace dialog; otherwise, with a host
		// chosen, the dropoff connection starts right away.
		boolean fromDashboard = getIntent().getBooleanExtra("fromDashboard", false);
		ArrayList<String> origUris = CCommonData.getArrayList(settings, "dropoffUriList");
		if(fromDashboard)
		{
			// Shows the count and size of the current list without connecting.
			setOldSizeCount(origUris);
		}
		else
		{
			ArrayList<String> oldUris = CCommonData.getArrayList(settings, "dropoffUriListOld");
			final ArrayList<String> newUris = CCommonData.getArrayList(settings, "dropoffUriList");
			if (oldUris != null && oldUris.size() > 0)
			{
				// The label first shows the old items; the dialog then saves the merged or
				// replaced list and calls actualOperationStart.
				setOldSizeCount(oldUris);
				addUriWarning(oldUris, newUris);
			}
			else if(!m_doffMachineName.equals(""))
			{
				actualOperationStart();
			}
		}
	}

	/**
	 * Creates a random id once and keeps it in the "uuid" preference; later calls find it and
	 * change nothing. Removing the dashes from the 36-character UUID text leaves 32 hex
	 * characters.
	 */
	private void generateAndSaveUUID()
	{
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		String uuid = settings.getString("uuid", null);
		if(uuid == null)
		{
			uuid = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("uuid", uuid);
			editor.apply();
		}
	}

	/**
	 * Location state: the last geocoded coordinates, the accuracy of the update in metres cut to
	 * an int, and a flag that blocks new lookups while one is running or after one succeeded.
	 */
	private LocationManager locationManager;
	private double m_latitude, m_longitude;
	private boolean m_locSentOnce = false;
	private int m_accuracy = 0;

	@Override
	public void onLocationChanged(Location location) {
		// Location is only resolved while connected, with no lookup running and before one send
		// has succeeded. Fixes that arrive earlier are dropped, not queued.
		if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected() && !m_locSentOnce)
		{
			try
			{
				// The flag is set before the task starts, so later updates are ignored while the
				// geocoder runs; GetLocation clears it again on failure.
				m_accuracy = (int) location.getAccuracy();
				m_locSentOnce = true;
				new GetLocation().execute(location.getLatitude(), location.getLongitude());
			}catch (Exception ex)
			{
				// If starting the task throws, the flag is cleared so the next update can try
				// again.
				m_locSentOnce = false;
			}
		}
	}


	/**
	 * Reports whether device location is switched on. From KitKat the LOCATION_MODE setting is
	 * read and an absent setting counts as off; on older releases any non-empty allowed-providers
	 * string counts as on.
	 */
	public boolean isLocationEnabled(Context context){
		int locationMode=0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			try {
				locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}else{
			String locationprovider=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationprovider);
		}

	}

	/**
	 * Sums the SIZE column of each URI through the content resolver and shows "count (size)" on
	 * this screen and in the "doffCountSize" preference. For two items of 1000 and 500 bytes the
	 * text is "2 (" plus formattedSizeString(1500) plus ")". A null list gives a count of 0 and a
	 * size of 0.
	 */
	private void setOldSizeCount(ArrayList<String> origUris) {
		String updateString;
		long totalSize = 0;
		if(origUris != null)
		{
			Cursor returnCursor;
			for(String origUriString : origUris)
			{
				returnCursor = getContentResolver().query(Uri.parse(origUriString),
						null, null, null, null);
				// Each query reads only the first row, which for a single document holds its size.
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				returnCursor.moveToFirst();
				Long size = returnCursor.getLong(sizeIndex);
				returnCursor.close();
				totalSize += size;
			}
			updateString = origUris.size() + " (" +  CCommonData.formattedSizeString(totalSize) + ")";
		}
		else
		{
			updateString = 0 + " (" +  CCommonData.formattedSizeString(0) + ")";
		}
		saveStringToShowOnDashboardScreen(updateString);
		((TextView) findViewById(R.id.doff_tv_files_to_be_dropped_value)).setText(updateString);
	}

	/**
	 * Same summation as setOldSizeCount, but the totals go into fields instead of the screen.
	 * m_totalDataToDoff is the denominator of the overall percentage in currentDoffDetails and
	 * m_totalCountToDoff is the total shown there, so call this whenever the list changes or the
	 * progress figures refer to the previous list.
	 */
	private void saveTotalDoffSizeCount(ArrayList<String> origUris)
	{
		long totalSize = 0;
		if(origUris != null)
		{
			Cursor returnCursor;
			for(String origUriString : origUris)
			{
				returnCursor = getContentResolver().query(Uri.parse(origUriString),
						null, null, null, null);
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				returnCursor.moveToFirst();
				Long size = returnCursor.getLong(sizeIndex);
				returnCursor.close();
				totalSize += size;
			}
		}
		m_totalDataToDoff = totalSize;
		m_totalCountToDoff = origUris != null ? origUris.size() : 0;
	}
	
	/**
	 * Same text and preference as setOldSizeCount, used after the list itself has changed.
	 */
	private void setUpdatedSizeCount(ArrayList<String> origUris) {
		long totalSize = 0;
		String updateString;
		if(origUris != null)
		{
			Cursor returnCursor;
			for(String origUriString : origUris)
			{
				returnCursor = getContentResolver().query(Uri.parse(origUriString),
						null, null, null, null);
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				returnCursor.moveToFirst();
				Long size = returnCursor.getLong(sizeIndex);
				returnCursor.close();
				totalSize += size;
			}
			updateString = origUris.size() + " (" +  CCommonData.formattedSizeString(totalSize) + ")";
		}
		else
		{
			updateString = 0 + " (" +  CCommonData.formattedSizeString(0) + ")";
		}
		saveStringToShowOnDashboardScreen(updateString);
		((TextView) findViewById(R.id.doff_tv_files_to_be_dropped_value)).setText(updateString);
	}
	
	/**
	 * Stores the summary under "doffCountSize", so it outlives this screen.
	 */
	private void saveStringToShowOnDashboardScreen(String updateString)
	{
		SharedPreferences bkpSettings = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = bkpSettings.edit();
		editor.putString("doffCountSize", updateString);
		editor.apply();
	}
	
	/**
	 * Reloads the saved list, refreshes the label and the totals, then connects. The totals are
	 * saved before connecting, since progress messages divide by m_totalDataToDoff.
	 */
	private void actualOperationStart() {
		SharedPreferences bkpSettings = getSharedPreferences("Setting", MODE_PRIVATE);
		ArrayList<String> updatedSet = CCommonData.getArrayList(bkpSettings, "dropoffUriList");
		setUpdatedSizeCount(updatedSet);
		saveTotalDoffSizeCount(updatedSet);
		if (m_machineIdForDoff != null) connectForDropoff(); // with no host chosen the items are only kept
	}
	
	/**
	 * Looks the host up first among LAN machines and then among ONS machines; if neither has it,
	 * or no machine manager exists, nothing happens. A found profile becomes the shared current
	 * profile before one of the two option screens opens.
	 */
	private void showConnectOptions(String backUpMachineId)
	{
		ProfileRecord prBkp = null;
		boolean ons = false;
		if (m_olqMachineManager != null)
		{
			// searching in LAN
			prBkp = m_olqMachineManager.getPrByMachineIdLan(backUpMachineId);
			if (prBkp == null)
			{
				// searching in ONS
				prBkp = m_olqMachineManager.getPrByMachineIdOns(backUpMachineId);
				if (prBkp == null)
				{
					return;
				}
				ons = true;
			}
			CCommonData.m_OlqManager.m_ProfRecd = prBkp;
			if (ons)
			{
				ShowConnectOptionONSNew();
			}
			else
			{
				if (CCommonData.m_OlqManager == null || CCommonData.m_OlqManager.m_ProfRecd == null)
				{
					return;
				}
				ShowConnectOptionLanNew(prBkp.m_MachineId);
			}
		}
	}
	
	/**
	 * Prepares host details for an ONS machine and opens RemoteMachineInfo, whose result code
	 * onActivityResult maps to a way of connecting. If the profile lacks a host name or port, the
	 * first address and port are taken from its IP list.
	 */
	private void ShowConnectOptionONSNew()
	{
		String[] tempIp = null;
		if (m_olqMachineManager == null || m_olqMachineManager.getPrSizeOns() == 0 || CCommonData.m_OlqManager == null
				|| CCommonData.m_OlqManager.m_ProfRecd.m_IpList == null)
		{
		}
		else
		{
			// The list is split on commas and colons into one flat array of fields.
			tempIp = CCommonData.m_OlqManager.m_ProfRecd.m_IpList.split("[\\,\\:]");
		}
		// Leaves without opening the options screen when there is no machine manager, no ONS
		// machine, no shared manager or no IP list.
		if (m_olqMachineManager == null || m_olqMachineManager.getPrSizeOns() == 0 || CCommonData.m_OlqManager == null
				|| CCommonData.m_OlqManager.m_ProfRecd.m_IpList == null)
		{
			return;
		}
		String tempIpGroup = null;
		// Rebuilds the flat fields into one colon-joined string, three fields per entry when there
		// are at least three fields, else two. For "a:1:x,b:2:y" the fields are a,1,x,b,2,y and
		// the group string becomes "a:1:x:b:2:y".
		if (tempIp != null)
		{
			for (int i = 0; i < tempIp.length; i = i + 3)
			{
				if (tempIp.length >= 3)
				{
					if (tempIpGroup != null)
					{
						tempIpGroup = tempIpGroup + ":" + tempIp[i] + ":" + tempIp[i + 1] + ":" + tempIp[i + 2];
					}
					else
					{
						tempIpGroup = tempIp[i] + ":" + tempIp[i + 1] + ":" + tempIp[i + 2];
					}
				}
				else
				{
					if (tempIpGroup != null)
					{
						tempIpGroup = tempIpGroup + ":" + tempIp[i] + ":" + tempIp[i + 1];
					}
					else
					{
						tempIpGroup = tempIp[i] + ":" + tempIp[i + 1];
					}
				}
			}
		}
		String ipAdd = null;
		String strPort = null;
		int i;
		boolean isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
		boolean isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
		boolean isUPNPAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;
		// Host and port are filled in only when one of them is absent; a profile that already has
		// both keeps them.
		if ((CCommonData.m_OlqManager.m_ProfRecd.m_HostName == null || CCommonData.m_OlqManager.m_ProfRecd.m_HostPort == -1)
				&& tempIpGroup != null)
		{
			String ipPort[] = tempIpGroup.split("[:]");
			// A two-field pair, or the first address of a group string in threes, sets ipAdd and
			// strPort; the i++ inside consumes that one group. Integer.parseInt below needs
			// strPort to be non-null.
			for (i = 0; i < ipPort.length; i++)
			{
				if (ipPort.length == 2)
				{
					ipAdd = ipPort[i++];
					strPort = ipPort[i++];
				}
				else if (ipPort.length >= 3 && strPort == null)
				{
					ipAdd = ipPort[i++];
					strPort = ipPort[i++];
					String strExt1 = ipPort[i++];
				}
			}
			// For "a:1:x:b:2:y" the first pass takes a, 1 and x, leaving i at 3 before the loop's
			// own increment; strPort is then set, so later passes skip and the host becomes a with
			// port 1.
			CCommonData.m_OlqManager.m_ProfRecd.m_HostName = ipAdd;
			CCommonData.m_OlqManager.m_ProfRecd.m_HostPort = Integer.parseInt(strPort);
		}		
		// hostIp and hostPort are read back by onActivityResult for result 2. isOtherComputer is
		// false for ONS hosts, and lanMachineId is not written here, so a later result 6 uses
		// whatever id is already stored.
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hostPcName", getMachineName());
		editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
		editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
		editor.putString("ipGroup", tempIpGroup);
		editor.putBoolean("isOtherComputer", false);
		editor.putBoolean("isLanAvailable", isLanAvailable);
		editor.putBoolean("isONSAvailable", isONSAvailable);
		editor.putBoolean("isUPNPAvailable", isUPNPAvailable);
		editor.apply();
		Intent intent = new Intent(this, RemoteMachineInfo.class);
		startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
	}
	
	/**
	 * LAN counterpart of ShowConnectOptionONSNew. The profile already carries its host and port,
	 * so the stored group string is just "host:port", for example "h:5000". It also stores the
	 * machine id under lanMachineId, which result 6 in onActivityResult uses to delete the
	 * machine.
	 */
	private void ShowConnectOptionLanNew(String machineId)
	{
		boolean isLanAvailable = ProfileRecord.isStatusConnectedLAN(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
		boolean isONSAvailable = ProfileRecord.isStatusConnectedONS(CCommonData.m_OlqManager.m_ProfRecd.m_Mode);
		boolean isUPNPAvailable = CCommonData.m_OlqManager.m_ProfRecd.m_isUpnpAvailable;
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("hostPcName", getMachineName());
		editor.putString("hostIp", CCommonData.m_OlqManager.m_ProfRecd.m_HostName);
		editor.putInt("hostPort", CCommonData.m_OlqManager.m_ProfRecd.m_HostPort);
		String tempIpGroup = CCommonData.m_OlqManager.m_ProfRecd.m_HostName + ":" + CCommonData.m_OlqManager.m_ProfRecd.m_HostPort;
		editor.putString("ipGroup", tempIpGroup);
		editor.putBoolean("isOtherComputer", true);
		editor.putString("lanMachineId", machineId);
		editor.putBoolean("isLanAvailable", isLanAvailable);
		editor.putBoolean("isONSAvailable", isONSAvailable);
		editor.putBoolean("isUPNPAvailable", isUPNPAvailable);
		editor.apply();
		Intent intent = new Intent(this, RemoteMachineInfo.class);
		startActivityForResult(intent, Status.REQUEST_CODE_REMOTE_MACHINE_INFO);
	}
	
	/**
	 * Deletes the machine from the database and, only if that succeeds, blanks the saved host id
	 * key of the current feature. The display feature has no key, so for it nothing in preferences
	 * changes.
	 */
	private void deleteMachine(String machineId)
	{
		if (CCommonData.m_DBMgr.deleteMachine(machineId))
		{
			SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
			{
				editor.putString("kbmData", "");
			}
			else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM)
			{
				editor.putString("fmData", "");
			}
			else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP)
			{
				editor.putString("bkpData", "");
			}
			else if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY)
			{}
			editor.apply();
		}
	}
	
	/**************************************************************************/
	/**
	 * Call back function for ALL STATUS messages from OLQ manager
	 */
	@Override
	public void handleMessage(final Message msg)
	{
		// The connection manager gets each message first, and anything it handles never reaches
		// the switch below. The status comes from looking up arg1, and arg2 is an extra code for
		// some statuses.
		boolean hadled = false;
		if (m_connectionManager != null)
		{
			hadled = m_connectionManager.handleMessage(msg);
		}

		if (hadled)
		{
			return;
		}
		int extra = msg.arg2;
		CUIClientInterface.MessageList info = CUIClientInterface.MessageList.lookup(msg.arg1);
		Log.d("CM", "DropoffService:- handleMessage info: = " + info);
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		switch (info)
		{
			case AA_MESSAGE_STATUS_OLQ_CONNECTED:
				String connectionType = null;
				// Connection type 1 is logged as ONS, any other value except -1 as LAN, and -1
				// leaves the type null.
				if(getConnectionType() != -1)
				{
					if(getConnectionType() == 1)
					{
						connectionType = "ONS";
					}
					else
					{
						connectionType = "LAN";
					}
				}
				String longitude = settings.getString("longitude", "");
				String latitude = settings.getString("latitude", "");
				String city = settings.getString("city", "");
				String country = settings.getString("country", "");
				String state = settings.getString("state", "");
				int accuracy = settings.getInt("accuracy", -1);
				String uniqueDeviceId = settings.getString("unique_device_id", null);
				// The fields come from preferences saved by GetLocation. location becomes
				// "state_country" only when both parts are set, and coordinates become
				// "longitude,latitude,accuracy" only when all three were stored; otherwise each
				// stays empty.
				String location = "";
				if(!state.equals("") && !country.equals(""))
				{
					location = state + "_" + country;
				}
				String loc_coordinates= "";
				if(!longitude.equals("") && !latitude.equals("") && accuracy != -1)
				{
					loc_coordinates = longitude + "," + latitude + "," + accuracy;
				}
				ConnectDisconnectLogAPI logAPI = new ConnectDisconnectLogAPI(DropoffService.this);
				logAPI.connectionLogUsingVolley(connectionType, city, location, loc_coordinates,
						uniqueDeviceId, Integer.toString(2), "YouLinQ EZ");
				m_selectHostToConnect.setText(getMachineName());
				break;

			case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
				// The first file packet switches the screen to its running layout and keeps the
				// display awake for the rest of the transfer. It also stores the host's OS and
				// software version strings in preferences.
				keepScreenOn();
				disableButtonsWhileDoffRunning();
				m_doffState = DOFF_CURRENT_STATE.RUNNING;
				goForDoff();
				SharedPreferences.Editor editor = settings.edit();
				String os = "Windows " + CCommonData.m_versionOS + " " + CCommonData.m_OSArchType + " bit";
				String ver = "V " + CCommonData.m_hostSoftwareVersionNo + " Build "
						+  CCommonData.m_hostSoftwareBuildNo;
				editor.putString("hostOSVersion", os);
				editor.putString("YouLinQVersionBuildStr", ver);
				editor.apply();
				break;
			case AA_MESSAGE_FOLDER_LISTING:
				CFileFolderEnvelop folderList = (CFileFolderEnvelop) msg.obj;
				CCommonData.m_dropoffOperation.doffGetFolderListingUI(folderList);
				break;


			case AA_MESSAGE_FLQ_STATUS_MESSAGE:
				CCommonData.m_dropoffOperation.ProcessStatusBackup(extra, (String) (msg.obj));
				break;

			// When the operation closes while still connected, the host is asked to open the
			// result, then the link is dropped with disconnect(true) and the disconnection is
			// logged. The open request is sent before disconnecting, while IsConnected still
			// holds.
			case AA_MESSAGE_CLOSE_BACKUP_OPN:
				closeProgressBar();
				if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
				{
					runOnUiThread(updateProgress(getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
					openFileOrExplorerAtHost(settings);
					CCommonData.m_client.disconnect(true);
					ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(DropoffService.this);
					disconnectLogAPI.disconnectionLogUsingVolley();
				}
				break;

			// A connection error, a user disconnect and a system disconnect all end the same way:
			// the finished layout is shown with COMPLETED or STOPPED.
			case AA_MESSAGE_STATUS_CONNECTION_ERROR:
				doWhenDoffEndedIntermediateState();
				break;

			case AA_MESSAGE_STATUS_DISCON_BY_USER:
			case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
				doWhenDoffEndedIntermediateState();
				break;

			// A keep-alive failure while the manager still reports connected is handled like a
			// closed operation, but status 45 is first passed to the dropoff operation and
			// disconnect(false) is used. If it already reports disconnected, only the finished
			// layout is shown.
			case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
				if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
				{
					LoggingThread.getLogger().LogInfo("DropoffService.handleMessage", "AA_MESSAGE_STATUS_CONNECT_EXCEPTION_USING_KEEP_ALIVE_PCKT");
					runOnUiThread(updateProgress(getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
					CCommonData.m_dropoffOperation.ProcessStatusBackup(45, "");
					openFileOrExplorerAtHost(settings);
					CCommonData.m_client.disconnect(false);
					ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(DropoffService.this);
					disconnectLogAPI.disconnectionLogUsingVolley();
				}
				else
				{
					LoggingThread.getLogger().LogInfo("BackupFiles.handleMessage", "AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT: DISCONNECTED CASE");
					doWhenDoffEndedIntermediateState();
				}
				break;
				
			case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
			{
				// Asks for the password of the user named in msg.obj; a message with no name is
				// ignored.
				if(msg.obj != null)
				{
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_TEXT);
					// Masking comes from the transformation method below.
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					final String currentUser = msg.obj.toString();
					alertDialog.setTitle(currentUser);
					alertDialog.setMessage(R.string.STR_ENTER_NEW_PASSWORD);
					alertDialog.setCancelable(true);
					// OK copies the user and trimmed password into the shared profile and starts
					// the file manager with them; Cancel disconnects if the link is still up.
					final AlertDialog dlg = alertDialog.setView(input).setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
															int whichButton)
										{
											// The OK button and the Enter key both trim the password.
											String password = input.getText().toString().trim();
											// the entered credentials are used to start the file manager
											CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
											CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
											CCommonData.m_OlqManager.StartFileManager(
													CCommonData.m_OlqManager.m_ProfRecd.m_WinName,
													CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
										}
									}).setNegativeButton("Cancel",
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog,
															int whichButton)
										{
											// Canceled.
											if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
											{
												runOnUiThread(updateProgress(getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
												CCommonData.m_client.disconnect(true);
												ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(DropoffService.this);
												disconnectLogAPI.disconnectionLogUsingVolley();
											}
										}
									}).create();
					// Touches outside are ignored, so the dialog ends only through its buttons,
					// the Enter key or the Back key.
					dlg.setCanceledOnTouchOutside(false);
					
					// Enter is taken on key down and does what OK does; Back is taken on key up,
					// unless canceled, and does what Cancel does. Returning true keeps the
					// EditText from handling these keys itself.
					input.setOnKeyListener(new View.OnKeyListener()
					{
						public boolean onKey(View v, int keyCode, KeyEvent event)
						{
							if (event.getAction() == KeyEvent.ACTION_DOWN)
							{
								switch (keyCode)
								{
									case KeyEvent.KEYCODE_ENTER:
										dlg.dismiss();
										String password = input.getText().toString().trim();
										// the entered credentials are used to start the file manager
										CCommonData.m_OlqManager.m_ProfRecd.m_WinName = currentUser;
										CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword = password;
										CCommonData.m_OlqManager.StartFileManager(
												CCommonData.m_OlqManager.m_ProfRecd.m_WinName,
												CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
										return true;
									default:
										break;
								}
							}
							else if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getAction() == KeyEvent.ACTION_UP
									&& !event.isCanceled())
							{
								dlg.dismiss();
								if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
								{
									runOnUiThread(updateProgress(getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
									CCommonData.m_client.disconnect(true);
									ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(DropoffService.this);
									disconnectLogAPI.disconnectionLogUsingVolley();
								}
								return true;
							}
							return false;
						}
					});

					dlg.show();
				}
			}
			break;
			
			// Marks the start of the transfer: the wall-clock start time in "h:mm a" form, for
			// example 3:07 PM, and a chronometer whose base is now. msg.obj is kept and later
			// saved as "lastDoffTime".
			case AA_MESSAGE_DOFF_FILE_ENUMERATION_MESSAGE:
			{
				closeProgressBar();
				SimpleDateFormat timeFormat =  new SimpleDateFormat("h:mm a");
				Date time = new Date();
				TextView doffStartTime = ((TextView) findViewById(R.id.doff_start_time_value));
				doffStartTime.setText(timeFormat.format(time));
				Chronometer chronometer = (Chronometer) findViewById(R.id.doff_duration_value);
				chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Elapsed time is measured from the base set below, so with a base of now
						// the first tick reads about zero.
						long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
						String text = CCommonData.getDurationForChronometer(timeElapsed);
						chronometer.setText(text);
					}
				});
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				mDoffStartTime = msg.obj.toString();
			}
			break;
			
			case AA_MESSAGE_STATUS_CURRENT_DOFF_FILES_DETAILS:
			{
				// The payload is a "$"-separated string; currentDoffDetails describes its fields.
				currentDoffDetails(msg.obj.toString());
			}
			break;
			
			// Each uploaded-file message adds one file and its size to the finished totals.
			case AA_MESSAGE_BACKUP_STATUS_FILE_UPLOADED:
			{
				calculateAndSetUI(msg.obj.toString());
			}
			break;
			
			// Skip details are fed through the same counters and progress display as uploads.
			case AA_MESSAGE_STATUS_CURRENT_BKP_FILES_SKIP_DETAILS:
			{
				closeProgressBar();
				skipFileWhichAreAlreadyBackedUp(msg.obj.toString());
			}
			break;
			case AA_MESSAGE_STATUS_BKP_FILES_FAILED_DETAILS:
			{
				failedFileDetails(msg.obj.toString());
			}
			break;
			
			// arg2 picks the dialog: 0 and 2 show an error with only an OK button, 1 asks whether
			// to continue, and any other value shows nothing.
			case AA_MESSAGE_STATUS_BKP_DISK_SPACE_MSG:
			{
				if(extra == 0)
				{
					showBackupErrorMessage(extra);
				}
				else if (extra == 1)
				{
					showBackupLowMemoryMessage();
				}
				else if (extra == 2)
				{
					showBackupErrorMessage(extra);
				}
			}
			break;
			
			case AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR:
			{
				// Dialog work is posted with runOnUiThread, which runs it at once when already on
				// the UI thread and queues it otherwise.
				runOnUiThread(updateProgress(msg.obj.toString()));
			}
			break;
			case AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR:
				closeProgressBar();
				break;
			default:
				break;
		}
	}
	
	private long m_totalDataToDoff = 0;
	private long m_totalDataDoff = 0;
	private int m_totalCountToDoff = 0;
	private int m_totalCountDoff = 0;
	/**
	 * Reads the size from field 1 of a "$"-separated string and, only while RUNNING, adds one file
	 * and that size to the finished totals. For "3$2048$7" the count rises by one and the size by
	 * 2048. A null string still counts one file with size 0; a non-null string needs at least two
	 * fields.
	 */
	private void calculateAndSetUI(String statusCounts)
	{
		long size = 0;
		if(statusCounts != null)
		{
			String[] statusString = statusCounts.split("[$]");
			size = Long.parseLong(statusString[1]);
		}
		switch (m_doffState)
		{
			case RUNNING:
				m_totalCountDoff++;
				m_totalDataDoff += size;
				break;
			
			default:
				break;
		}
	}
	/**
	 * Start time taken from the enumeration message and saved by saveThisDoffSessionInfoReq.
	 */
	private String mDoffStartTime = null;
	
	/**
	 * Expects at least five "$" fields: 0 and 1 are passed on as text, 2 is a byte size, and 3 and
	 * 4 must parse as ints. For "f$p$100$3$7" it calls calculateAndSetUI("3$100$7"), adding 100
	 * bytes while RUNNING, then builds the text for currentDoffDetails from the same fields. Any
	 * parse or index error is swallowed, and nothing after it runs.
	 */
	private void skipFileWhichAreAlreadyBackedUp(String trunkToBeBackedUp)
	{
		try
		{
			String[] statusString = trunkToBeBackedUp.split("[$]");
			String progress = statusString[1];
			long totalSize = Long.parseLong(statusString[2]);
			calculateAndSetUI(Integer.parseInt(statusString[3]) + "$" + totalSize + "$" + Integer.parseInt(statusString[4]));
			currentDoffDetails(progress + "$" + statusString[0] + "$" + " " + "$" + totalSize + "$" + totalSize);
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * Last failed-file figures from the host; currentDoffDetails shows them again on each progress
	 * update.
	 */
	private int m_failedFileCount = 0;
	private long m_failedFileSize = 0;
	
	/**
	 * Parses "count$size"; for "2$4096" it shows two failed files totalling 4096 bytes. On a
	 * number format error the previous values stay, and the row is shown only when the count is
	 * above zero.
	 */
	private void failedFileDetails(String trunkString)
	{
		try
		{
			String[] statusString = trunkString.split("[$]");
			
			m_failedFileCount = Integer.parseInt(statusString[0]);
			m_failedFileSize = Long.parseLong(statusString[1]);
		}catch (NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
		if(m_failedFileCount > 0)
		{
			((TextView) findViewById(R.id.doff_tv_failed_file)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.doff_tv_failed_file_details)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.doff_tv_failed_file_details)).setText(m_failedFileCount + " (" + CCommonData.formattedSizeString(m_failedFileSize) + ")");
		}
		else
		{
			((TextView) findViewById(R.id.doff_tv_failed_file)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.doff_tv_failed_file_details)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Updates the progress panel from "file$percent$doneInCurrent$currentSize". The overall
	 * percentage adds the bytes finished in earlier files to those done in the current one: with
	 * 300 finished, 200 done now and 1000 in total, p = 500 / 1000 * 100 = 50. The current file
	 * number is the finished count plus one, so after two files it shows 3.
	 */
	private void currentDoffDetails(String backupDetails)
	{
		// Any parse or index error is swallowed, which can leave part of the panel updated and the
		// rest as it was.
		try
		{
			if (backupDetails != null)
			{
				String[] statusString = backupDetails.split("[$]");
				
				String file = statusString[0];
				String progress = statusString[1];
				String totalSizeDone = statusString[2];
				String currentFileSize = statusString[3];
				long temp = Long.parseLong(totalSizeDone);
				long currentFile = Long.parseLong(currentFileSize);
				// The float division keeps the fraction before scaling. With a total of 0, a zero
				// numerator gives NaN, which casts to 0, while a positive one gives Infinity,
				// which casts to Integer.MAX_VALUE and shows as 100%.
				int p = (int) ((float) (m_totalDataDoff + temp) / m_totalDataToDoff * 100.0F);
				
				((TextView) findViewById(R.id.doff_tv_final_value)).setText(CCommonData.formattedSizeString(m_totalDataToDoff));
			
				((TextView) findViewById(R.id.doff_tv_total_files_count)).setText(m_totalCountToDoff + " ");
				
				((TextView) findViewById(R.id.doff_tv_current_file_details)).setText((m_totalCountDoff + 1) + " (" + CCommonData.formattedSizeString(currentFile) + ")");
				
				// failed file Uris
				if(m_failedFileCount > 0)
				{
					((TextView) findViewById(R.id.doff_tv_failed_file)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.doff_tv_failed_file_details)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.doff_tv_failed_file_details)).setText(m_failedFileCount + " (" + CCommonData.formattedSizeString(m_failedFileSize) + ")");
				}
				else
				{
					((TextView) findViewById(R.id.doff_tv_failed_file)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.doff_tv_failed_file_details)).setVisibility(View.GONE);
				}
				
				// A single space in the percent field means no per-file percentage, so the
				// previous text stays.
				if(!progress.equalsIgnoreCase(" "))
				{
					((TextView) findViewById(R.id.doff_tv_current_file_Progress)).setText(progress + "%");
				}
				
				((ProgressBar) findViewById(R.id.doff_progress_bar)).setProgress(p);
				// A p of 0 or less leaves the total label unchanged, and any value at or above 100
				// is shown as 100%.
				if(p > 0)
				{
					if(p >= 100)
					{
						((TextView) findViewById(R.id.doff_tv_total_file_progress_value)).setText("100%");
					}
					else
					{
						((TextView) findViewById(R.id.doff_tv_total_file_progress_value)).setText(p + "%");
					}
				}
			}
		}catch (Exception e)
		{
		
		}
	}
	
	/**
	 * One-button dialog for arg2 codes 0 and 2. Pressing OK reports status 47 with the same code
	 * as text to the backup operation object and closes; any other code leaves the message empty
	 * and sends nothing.
	 */
	private void showBackupErrorMessage(final int status)
	{
		final Dialog dlg = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		Button b1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button b2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		b1.setText("OK");
		b2.setVisibility(View.GONE);
		((TextView) dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
		((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
		TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
		if(status == 0)
		{
			msg.setText("Cannot start dropoff as Host is out of free space.");
		}
		else if (status == 2)
		{
			msg.setText("Dropoff has ended due to low disk space on Host.");
		}
		
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(status == 0)
				{
					CCommonData.m_backupOperation.ProcessStatusBackup(47, "0");
				}
				else if (status == 2)
				{
					CCommonData.m_backupOperation.ProcessStatusBackup(47, "2");
				}
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Asks whether to go on despite low space. Yes stores "userChoice" as true and reports status
	 * 47 with "1"; No reports 47 with "0". Both reports go to the backup operation object.
	 */
	private void showBackupLowMemoryMessage()
	{
		final Dialog dlg = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		Button b1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button b2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		b1.setText("Yes");
		b2.setText("No");
		((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
		TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
		msg.setText("Host is low on free space. Do you wish to continue with dropoff?");
		
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("userChoice", true);
				editor.apply();
				CCommonData.m_backupOperation.ProcessStatusBackup(47, "1");
				dlg.dismiss();
			}
		});
		b2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CCommonData.m_backupOperation.ProcessStatusBackup(47, "0");
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Offers to combine the pending items from an earlier session with the new ones. Append adds
	 * the old items after the new ones, so with 2 old and 3 new the list holds 5 items with the
	 * new first; Replace keeps only the new ones. Both save the result as "dropoffUriList" and
	 * call actualOperationStart, which connects if a host is chosen.
	 */
	private void addUriWarning(final ArrayList<String> oldUris, final ArrayList<String> newUris)
	{
		final Dialog dlg = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		Button b1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button b2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		b1.setText("Append");
		b2.setText("Replace");
		((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
		TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
		msg.setText("There are " + oldUris.size() + " unsent dropoff items already present. You are sending " +
				newUris.size() + " more item. " + "Do you wish to replace the previous items or append to it.");

		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newUris.addAll(oldUris);
				SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
				CCommonData.saveArrayList(settings, newUris, "dropoffUriList");
				actualOperationStart();
				dlg.dismiss();
			}
		});
		
		b2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
				CCommonData.saveArrayList(settings, newUris, "dropoffUriList");
				actualOperationStart();
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Confirms clearing the whole pending list. On Yes the key is removed, since the preferences
	 * API treats a null set as a removal; the list is then read back and both the label and the
	 * totals are recomputed, so an empty or absent list shows 0.
	 */
	private void deleteUriWarning()
	{
		final Dialog dlg = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		Button b1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button b2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		b1.setText("Yes");
		b2.setText("No");
		((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
		TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
		msg.setText("Do you want to delete the previously selected items?");
		
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putStringSet("dropoffUriList", null);
				editor.apply();
				ArrayList<String> updatedSet = CCommonData.getArrayList(settings, "dropoffUriList");
				setUpdatedSizeCount(updatedSet);
				saveTotalDoffSizeCount(updatedSet);
				dlg.dismiss();
			}
		});
		b2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Handles the results of the host list, user list, connection options and document picker
	 * screens. m_currentUI is set back here because a child screen may have replaced it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		CCommonData.m_currentUI = DropoffService.this;
		
		if (requestCode == Status.REQUEST_CODE_REMOTE_MACHINE)
		{
			// Go-to-root results are passed on to the caller and this screen closes, unwinding the
			// stack.
			if (resultCode == Status.RESULT_CODE_GO_TO_ROOT)
			{
				setResult(Status.RESULT_CODE_GO_TO_ROOT);
				finish();
			}
			else if (resultCode == Status.RESULT_CODE_ONLY_SELECT_HOST)
			{
				// With a host picked, the screen is restarted with the same intent, so onCreate
				// runs again and reads the new host id and name from preferences.
				SharedPreferences bkpSettings = getSharedPreferences("Setting", MODE_PRIVATE);
				String name = bkpSettings.getString("bkpMachineName", "");
				m_machineIdForDoff = bkpSettings.getString("bkpData", null);
				if (!name.equalsIgnoreCase(""))
				{
					setStatusRelatedChanges();
					m_selectHostToConnect.setText(name);
				}
				else
				{
					m_selectHostToConnect.setText(SELECT_HOST_STR);
				}
				finish();
				startActivity(getIntent());
				CCommonData.m_currentUI = DropoffService.this;
			}
		} else if (requestCode == Status.REQUEST_CODE_WIN_USER_LIST) {
			if (resultCode == Status.RESULT_CODE_GO_TO_ROOT)
			{
				setResult(Status.RESULT_CODE_GO_TO_ROOT);
				finish();
			}
			else if (resultCode != Activity.RESULT_OK && CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			{
				runOnUiThread(updateProgress(getResources().getString(R.string.PROGRESS_TYPE_DISCONNECTING_MSG)));
				CCommonData.m_client.disconnect(true);
				ConnectDisconnectLogAPI disconnectLogAPI = new ConnectDisconnectLogAPI(DropoffService.this);
				disconnectLogAPI.disconnectionLogUsingVolley();
			}
		} else if (requestCode == Status.REQUEST_CODE_REMOTE_MACHINE_INFO) {
			// The device name is refreshed, and a machine manager is created if onPause removed
			// it, before the chosen option is acted on.
			setAndroidDeviceNameDoff();
			if (m_olqMachineManager == null)
			{
				m_olqMachineManager = new OlqMachineManager(this);
			}
			// The result code picks the way to connect: 0 forces ONS, 1 asks for an IP and port, 2
			// uses the stored hostIp and hostPort, and 7 uses UPnP; 5 resets data and 6 deletes
			// the LAN machine; other codes do nothing.
			switch (resultCode) {
				case 0:
				{
					m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ONS, null);
				}
				break;
				case 1:
				{
					m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_ASK_IP_PORT, null);
				}
				break;
				case 2:
				{
					SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
					String hostIp = settings.getString("hostIp", null);
					int port = settings.getInt("hostPort", -1);
					m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_IP_PORT, hostIp + ":" + port);
				}
				break;
				case 5:
				{
					CCommonData.confirmAndResetData(this, m_olqMachineManager);
				}
				break;
				case 6: // Delete Machine
				{
					SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
					String lanMachineId = settings.getString("lanMachineId", null);
					if (lanMachineId != null)
					{
						deleteMachine(lanMachineId);
					}
				}
				break;
				case 7:
				{
					// UPnP
					m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_OVERRIDE_UPNP, null);
				}
				break;
			}
		}
		else if(requestCode == Status.REQUEST_CODE_ADD_FILES_FOR_DROPOFF)
		{
			// Only a successful pick that carries data changes the list; a canceled picker leaves
			// it as it was.
			if(resultCode == RESULT_OK)
			{
				if(data != null)
				{
					Uri uri = data.getData();
					// The newly picked items go first, followed by any items selected earlier.
					ArrayList<String> uris = new ArrayList<String>();
					// Multiple selections arrive as clip data; a single pick arrives as the
					// intent's data URI.
					if (data.getClipData() != null)
					{
						for (int i = 0; i < data.getClipData().getItemCount(); i++)
						{
							uris.add(data.getClipData().getItemAt(i).getUri().toString());
						}
					}
					else
					{
						uris.add(uri.toString());
					}
					SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
					ArrayList<String> prevUris = CCommonData.getArrayList(settings, "dropoffUriList");
					if(prevUris != null)
					{
						uris.addAll(prevUris);
					}
					// The merged list is saved first so later reads see it, then the label and the
					// totals follow.
					CCommonData.saveArrayList(settings, uris, "dropoffUriList");
					setUpdatedSizeCount(uris);
					saveTotalDoffSizeCount(uris);
				}
			}
		}
	}
	
	/**
	 * Switches the screen to its running layout. When the operation's thread is new it is started
	 * here; otherwise the existing one is kept and only m_onlyRefresh is cleared. Both paths hide
	 * the host section and add button, turn the main button into the stop button and hide the up
	 * arrow.
	 */
	private void goForDoff()
	{
		if ( CCommonData.m_dropoffOperation.isNewThreadState())
		{
			m_btnStartDoff.setText(STOP_DOFF);
			m_btnStartDoff.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
			setTitle(STR_DOFF_PROGRESS);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navy_blue)));
			CCommonData.m_dropoffOperation.startOperation();
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			m_rl_doff_buttons.setBackgroundColor(getResources().getColor(R.color.olq_very_light_grey));
			
			m_doff_host_PC_section.setVisibility(View.GONE);
			m_delUriImgButton.setVisibility(View.GONE);
			findViewById(R.id.doff_sep_before_pc_details).setVisibility(View.GONE);
			
			m_doff_in_progress.setVisibility(View.VISIBLE);
			closeProgressBar();
		}
		else
		{
			CCommonData.m_dropoffOperation.m_onlyRefresh = false;
			closeProgressBar();
			m_btnStartDoff.setText(STOP_DOFF);
			m_btnStartDoff.setBackgroundColor(getResources().getColor(R.color.olq_dark_red));
			setTitle(STR_DOFF_PROGRESS);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.navy_blue)));
			if(getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			m_rl_doff_buttons.setBackgroundColor(getResources().getColor(R.color.olq_very_light_grey));
			
			m_doff_host_PC_section.setVisibility(View.GONE);
			m_delUriImgButton.setVisibility(View.GONE);
			findViewById(R.id.doff_sep_before_pc_details).setVisibility(View.GONE);
			
			m_doff_in_progress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * invalidateOptionsMenu has the menu rebuilt, and the host label stops responding to taps
	 * while the transfer runs.
	 */
	private void disableButtonsWhileDoffRunning() {
		invalidateOptionsMenu();

		m_selectHostToConnect.setEnabled(false);
	}

	private void enableButtonsWhenDoffDone() {
		invalidateOptionsMenu();

		m_selectHostToConnect.setEnabled(true);
	}
	
	/**
	 * Puts the screen back to its idle layout and IDLE state, then closes it with finish().
	 */
	private void doWhenDoffEndedAndDoneBtnTapped()
	{
		SharedPreferences bkpSettings = getSharedPreferences("Setting", MODE_PRIVATE);
		ArrayList<String> updatedSet = CCommonData.getArrayList(bkpSettings, "dropoffUriList");
		setUpdatedSizeCount(updatedSet);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		m_rl_doff_buttons.setBackgroundColor(Color.parseColor("#CCFFFF"));
		
		m_doff_host_PC_section.setVisibility(View.VISIBLE);
		m_delUriImgButton.setVisibility(View.VISIBLE);
		
		findViewById(R.id.doff_sep_before_pc_details).setVisibility(View.VISIBLE);
		
		m_doff_in_progress.setVisibility(View.GONE);
		m_doffState = DOFF_CURRENT_STATE.IDLE;
		enableButtonsWhenDoffDone();
		
		findViewById(R.id.view_bw_set_and_st_doff).setVisibility(View.VISIBLE);
		m_btnStartDoff.setVisibility(View.VISIBLE);
		m_btnStartDoff.setText(START_DOFF);
		m_btnStartDoff.setBackgroundColor(getResources().getColor(R.color.navy_blue));
		
		finish();
	}
	
	/**
	 * Ends the running view after any disconnect: it stops the chronometer, compares the
	 * dropoffOrigUriList and uploadedUriList lists, then turns the main button into the full-width
	 * DONE button, so the next tap goes to doWhenDoffEndedAndDoneBtnTapped. It also saves the
	 * session start time and shows the summary card.
	 */
	private void doWhenDoffEndedIntermediateState()
	{
		SharedPreferences bkpSettings = getSharedPreferences("Setting", MODE_PRIVATE);
		ArrayList<String> updatedSet = CCommonData.getArrayList(bkpSettings, "dropoffUriList");
		setUpdatedSizeCount(updatedSet);
		
		Chronometer chronometer = (Chronometer) findViewById(R.id.doff_duration_value);
		chronometer.stop();
		
		ArrayList<String> origUris = CCommonData.getArrayList(bkpSettings, "dropoffOrigUriList");
		ArrayList<String> uploadedUris = CCommonData.getArrayList(bkpSettings, "uploadedUriList");
		findViewById(R.id.doff_tv_current_file_Progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.doff_tv_current_file)).setText("Total items dropped off");
		// Equal sizes of the original and uploaded lists mean every item went through, so the
		// state becomes COMPLETED; any shortfall or a missing list becomes STOPPED.
		if(origUris != null && uploadedUris != null && origUris.size() == uploadedUris.size())
		{
			m_doffState = DOFF_CURRENT_STATE.COMPLETED;
			setTitle(STR_DOFF_COMPLETE);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.olq_green)));
		}
		else
		{
			m_doffState = DOFF_CURRENT_STATE.STOPPED;
			setTitle(STR_DOFF_STOPPED);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.olq_dark_red)));
		}
		findViewById(R.id.view_bw_set_and_st_doff).setVisibility(View.GONE);
		LinearLayout.LayoutParams bottomMargin = (LinearLayout.LayoutParams) m_btnStartDoff.getLayoutParams();
		bottomMargin.width = ViewGroup.LayoutParams.MATCH_PARENT;
		m_btnStartDoff.setLayoutParams(bottomMargin);
		m_btnStartDoff.setText(DONE);
		m_btnStartDoff.setBackgroundColor(getResources().getColor(R.color.heading_gray));

		closeProgressBar();
		CCommonData.m_loggedonPathRaw = null;
		saveThisDoffSessionInfoReq();
		showCardView(bkpSettings);
	}

	/**
	 * Asks the host to open what was dropped: one uploaded item opens the file at
	 * "dropoffLocation\fileName", more than one opens the folder itself, and none sends nothing.
	 * For location "D" and name "x.txt" the path is "D\x.txt".
	 */
	private void openFileOrExplorerAtHost(SharedPreferences bkpSettings)
	{
		ArrayList<String> uploadedUris = CCommonData.getArrayList(bkpSettings, "uploadedUriList");
		String documentPath = bkpSettings.getString("dropoffLocation", null);
		if(uploadedUris != null && uploadedUris.size() == 1)
		{
			// single file only one selected
			String fileName = bkpSettings.getString("fileName", null);
			CEZCmdGenericPacket oEZGenericPacket = new CEZCmdGenericPacket();
			oEZGenericPacket.setURLInfo(8, 0, documentPath + "\\" + fileName, "");
			CCommonData.sendData(oEZGenericPacket, true);
		}
		else if(uploadedUris != null && uploadedUris.size() > 1)
		{
			CEZCmdGenericPacket oEZGenericPacket = new CEZCmdGenericPacket();
			oEZGenericPacket.setURLInfo(8, 0, documentPath, "");
			CCommonData.sendData(oEZGenericPacket, true);
		}
	}

	/**
	 * Shows the summary with the finished count, the host name and, only when "fixedDoffPath" is
	 * stored, the target path.
	 */
	private void showCardView(SharedPreferences bkpSettings) {
		findViewById(R.id.doff_sep_before_summary_view).setVisibility(View.VISIBLE);
		findViewById(R.id.doff_tv_doff_path_summary).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.doff_tv_doff_path_summary)).setText(m_totalCountDoff + " items Dropped off at following location");
		findViewById(R.id.card_view).setVisibility(View.VISIBLE);
		findViewById(R.id.doff_tv_doff_target_name).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.doff_tv_doff_target_name)).setText(getMachineName());
		String fixedPath = bkpSettings.getString("fixedDoffPath", null);
		if(fixedPath != null)
		{
			findViewById(R.id.doff_tv_doff_path).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.doff_tv_doff_path)).setText(fixedPath);
		}
	}

	/**
	 * Stores the start time from the enumeration message; if that message never came, the stored
	 * value is null.
	 */
	private void saveThisDoffSessionInfoReq()
	{
		SharedPreferences doffSettings = getSharedPreferences("Setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = doffSettings.edit();
		editor.putString("lastDoffTime", mDoffStartTime);
		editor.apply();
	}
	
	private void keepScreenOn()
	{
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Reads the type from the shared profile, so both the manager and its profile must be set.
	 */
	public int getConnectionType()
	{
		return CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType;
	}
	
	/**
	 * Resolves the profile for m_machineIdForDoff, first from the live machine lists and, when
	 * that gives none, from the database. An existing machine manager overwrites the current
	 * profile even when its lookup returns null, which then brings in the database fallback. The
	 * cancel state is set to not-cancelled before each attempt, the same state updateProgress sets
	 * when it opens the dialog.
	 */
	private void connectForDropoff()
	{
		if(m_olqMachineManager != null)
		{
			CCommonData.m_OlqManager.m_ProfRecd = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForDoff);
		}
		if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd == null)
		{
			CCommonData.m_OlqManager.m_ProfRecd = CCommonData.m_DBMgr.fillSelectedMachineConnDetails(m_machineIdForDoff);
		}
		if(m_connectionManager == null)
		{
			m_connectionManager = new ConnectionManager(DropoffService.this);
		}
		CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
		CCommonData.m_isBackupSettingModified = true;
		resetInstanceVariables();
		m_connectionManager.startConnection(CCommonData.m_OlqManager.m_ProfRecd, CCommonData.m_ConnectionOptions.CON_DEFAULT, null);
	}
	
	/**
	 * Uses the "deviceName" preference only when "isCustomDeviceName" is set, falling back to the
	 * default device name if that key is absent.
	 */
	private void setAndroidDeviceNameDoff()
	{
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		boolean isCustomDeviceName;
		isCustomDeviceName = settings.getBoolean("isCustomDeviceName", false);
		String androidName = CCommonData.getDefaultDeviceNameForSettings(this);
		if (isCustomDeviceName)
		{
			CCommonData.m_androidDeviceName = settings.getString("deviceName", androidName);
		}
		else
		{
			CCommonData.m_androidDeviceName = androidName;
		}
	}
	
	/**
	 * One listener serves the add button, the host label and the main button, told apart by view
	 * id.
	 */
	private final View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Opens the document picker for any type with multiple selection; onActivityResult
			// merges the result into the list.
			if (id == R.id.doff_iv_to_add_uris)
			{
				Intent intent = new Intent();
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				startActivityForResult(Intent.createChooser(intent,"Choose Picture"), Status.REQUEST_CODE_ADD_FILES_FOR_DROPOFF);
			}
			else if (id == R.id.doff_tv_select_host_to_doff)
			{
				selectHost();
			}
			else if (id == R.id.start_doff)
			{
				if (m_machineIdForDoff == null)
				{
					showMessageToUser(getResources().getString(R.string.STR_SELECT_MACHINE_TO_START_BACKUP));
				}
				else
				{
					// The button's text is the state: DONE closes, START connects and STOP cancels
					// the running operation.
					if (m_btnStartDoff.getText().equals(DONE))
					{
						doWhenDoffEndedAndDoneBtnTapped();
					}
					else if (m_btnStartDoff.getText().equals(START_DOFF))
					{
						setAndroidDeviceNameDoff();
						SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
						// With manual connection paths the options screen is shown and its result
						// starts the connection; otherwise the connection starts directly.
						boolean isConPathAuto = settings.getBoolean("isConPathAuto", true);
						if (!isConPathAuto)
						{
							if (m_machineIdForDoff != null)
							{
								if (m_connectionManager == null)
								{
									m_connectionManager = new ConnectionManager(DropoffService.this);
								}
								resetInstanceVariables();
								showConnectOptions(m_machineIdForDoff);
							}
						}
						else
						{
							if (m_olqMachineManager == null)
							{
								m_olqMachineManager = new OlqMachineManager(DropoffService.this);
								getMachineList();
							}
							// When no profile is loaded yet, connectForDropoff is posted to the
							// main looper with no delay, so it runs after this click handler
							// returns rather than inside it.
							if ((CCommonData.m_OlqManager != null) && (CCommonData.m_OlqManager.m_ProfRecd == null))
							{
								Handler handler = new Handler();
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										connectForDropoff();
									}
								}, 0);
							}
							else
							{
								connectForDropoff();
							}
						}
					}
					else if (m_btnStartDoff.getText().equals(STOP_DOFF))
					{
						CCommonData.m_dropoffOperation.cancelDoffOperation();
					}
				}
			}
		}
	};

	/**
	 * Adds one "Delete" item; onOptionsItemSelected matches it by title because it has no id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen; Delete asks before clearing the pending list.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else if (item.getTitle().toString().equalsIgnoreCase("Delete"))
		{
			deleteUriWarning();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the host list; RESULT_CODE_ONLY_SELECT_HOST from it restarts this screen with the new
	 * host.
	 */
	private void selectHost()
	{
		Intent myIntent = new Intent(DropoffService.this, MachineListRecyclerView.class);
		myIntent.putExtra("BACKUP_UI", true);
		startActivityForResult(myIntent, Status.REQUEST_CODE_REMOTE_MACHINE);
	}
	
	/**
	 * Stops the location updates registered in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * The machine manager lives only while the screen is in front: it is shut down here and
	 * rebuilt in onResume, in onActivityResult or when the start button needs it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (m_olqMachineManager != null)
		{
			m_olqMachineManager.shutDown();
			m_olqMachineManager = null;
		}
	}
	
	/**
	 * When not connected, rebuilds the machine manager, refreshes the machine list and updates the
	 * status icons; while connected, it leaves them as they are.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (CCommonData.m_OlqManager != null)
		{
			if (!CCommonData.m_OlqManager.IsConnected())
			{
				if (m_olqMachineManager == null)
				{
					m_olqMachineManager = new OlqMachineManager(this);
				}
				getMachineList();
				setStatusRelatedChanges();
			}
		}
	}
	
	/* ************************************************************* */
	/**
	 * Refreshes the machine list from UAM and discovery.
	 */
	private void getMachineList()
	{
		// The callback context is set before the refresh so results reach this screen's
		// machine-list methods.
		if (m_olqMachineManager != null)
		{
			m_olqMachineManager.setContextForCallback(this);
			m_olqMachineManager.refreshMachinesFromUamAndDiscovery(false);
		}
	}
	
	/**
	 * Sets the LAN and cloud icons from the host's mode: each shows its active image when its flag
	 * is set and its disabled image otherwise. With no host id or no manager, the icons keep their
	 * current images.
	 */
	private void setStatusRelatedChanges()
	{
		ProfileRecord prBkp = null;
		if (m_machineIdForDoff != null && m_olqMachineManager != null)
		{
			prBkp = m_olqMachineManager.getPrByMachineIdFromLanOrOns(m_machineIdForDoff);
		}
		if (prBkp != null)
		{
			boolean b1 = ProfileRecord.isStatusConnectedLAN(prBkp.m_Mode);
			boolean b2 = ProfileRecord.isStatusConnectedONS(prBkp.m_Mode);
			if (b1 && b2)
			{
				((ImageView) (findViewById(R.id.doff_iv_lan_status))).setImageResource(R.drawable.lan);
				((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setImageResource(R.drawable.clouds);
			}
			else if (b1)
			{
				((ImageView) (findViewById(R.id.doff_iv_lan_status))).setImageResource(R.drawable.lan);
				((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setImageResource(R.drawable.clouds_disabled);
			}
			else if (b2)
			{
				((ImageView) (findViewById(R.id.doff_iv_lan_status))).setImageResource(R.drawable.lan_disabled);
				((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setImageResource(R.drawable.clouds);
			}
			else
			{
				((ImageView) (findViewById(R.id.doff_iv_lan_status))).setImageResource(R.drawable.lan_disabled);
				((ImageView) (findViewById(R.id.doff_iv_cloud_status))).setImageResource(R.drawable.clouds_disabled);
			}
		}
	}
	
	/**
	 * Returns "" when no manager or profile is loaded.
	 */
	public String getMachineName()
	{
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.m_ProfRecd != null)
		{
			return CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
		}
		return "";
	}
	
	@Override
	public void shareCodeMachineCallback(ProfileRecord ar_prBkp, int status, boolean isLanBkp)
	{
	}
	
	@Override
	public void updateMachineListUI(int msg)
	{}
	
	@Override
	public void updateMachineListUI()
	{}
	
	@Override
	public void DrawCursor(Bitmap cursorBmp, int x, int y)
	{}
	
	private void resetInstanceVariables()
	{}
	
	@Override
	public String whoAmI()
	{
		return null;
	}
	
	/**
	 * Does nothing when no dialog is open; clearing the field lets updateProgress create a new one
	 * next time.
	 */
	private void closeProgressBar()
	{
		if (m_progressDialog != null)
		{
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
	}
	
	/**
	 * Returns a task for runOnUiThread: the first call opens the dialog and resets the cancel
	 * state, and later calls only replace its message.
	 */
	private Runnable updateProgress(final String text)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				if (m_progressDialog == null)
				{
					CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_NOT_CANCELLED);
					startProgress(text);
				}
				else
				{
					TextView tv = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
					tv.setText(text);
				}
			}
		};
	}
	
	/**
	 * Builds the progress dialog with the machine name as its title. Its cancel button shuts down
	 * the machine manager and asks the shared manager to cancel; the dialog closes at once only if
	 * the state reads CANCEL_SUCCESS right afterwards, otherwise it stays until closeProgressBar
	 * runs for a later message.
	 */
	private void startProgress(String text)
	{
		m_progressDialog = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
		m_progressDialog.setCancelable(true);
		m_progressDialog.setCanceledOnTouchOutside(false);
		
		Button btn = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
		TextView header = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
		TextView message = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
		header.setText(DropoffService.this.getMachineName());
		message.setText(text);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_olqMachineManager != null)
				{
					m_olqMachineManager.shutDown();
				}
				CCommonData.m_OlqManager.SetCancelledState(COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCELLING);
				if (CCommonData.m_OlqManager.GetCancelledState() == COlqManager.ConnectionCancelStates.INTERMEDIATE_STATE_CANCEL_SUCCESS)
				{
					closeProgressBar();
				}
			}
		});
		m_progressDialog.show();
	}
	
	/**
	 * Single-button message dialog that only closes itself.
	 */
	private void showMessageToUser(String text)
	{
		final Dialog dlg = new Dialog(DropoffService.this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		Button b1 = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button b2 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		b1.setText("OK");
		b2.setVisibility(View.GONE);
		((TextView) dlg.findViewById(R.id.hide_with_negative_btn)).setVisibility(View.GONE);
		((TextView) dlg.findViewById(R.id.dlg_title)).setVisibility(View.GONE);
		TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
		msg.setText(text);
		
		b1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}
	
	/**
	 * Provider callbacks have empty bodies; only onLocationChanged acts on location.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Turns one location update into an address off the main thread, then sends a location packet
	 * to the host from onPostExecute on the main thread. The coordinates are kept in fields so the
	 * fallback paths can still send them.
	 */
	private class GetLocation extends AsyncTask<Double, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(Double... params) {
			List<Address> addresses;
			Geocoder coder;
			try {
				m_latitude = params[0];
				m_longitude = params[1];
				coder = new Geocoder(DropoffService.this, Locale.getDefault());
				// Asks for at most one address; an IOException clears the flag and returns null.
				addresses = coder.getFromLocation(m_latitude, m_longitude, 1);
				return addresses;
			} catch (IOException exception) {
				m_locSentOnce = false;
				return null;
			}
		}
		@Override
		protected void onPostExecute(List<Address> addresses) {
			// Three outcomes: null sends the last saved address with the saved or current
			// coordinates, a non-empty list saves the new address and sends it, and an empty list
			// is handled like null. The last argument of sendLocationPacket is 1 for a fresh
			// address and 2 for the fallbacks.
			JSONObject jsonObject=new JSONObject();
			if (addresses == null) {
				m_locSentOnce = false;
				SharedPreferences settings = getSharedPreferences("Setting",
						MODE_PRIVATE);

				String latitude = settings.getString("latitude", null);
				String longitude = settings.getString("longitude", null);
				String city = settings.getString("city", null);
				String country = settings.getString("country", null);
				String state = settings.getString("state", null);
				int accuracy = settings.getInt("accuracy", -1);
				String country_code = settings.getString("country_code", null);
				String postal_code = settings.getString("postal_code", null);
				String premises = settings.getString("premises", null);
				String sub_locality = settings.getString("sub_locality", null);
				String sub_admin_area = settings.getString("sub_admin_area", null);
				String feature_name = settings.getString("feature_name", null);
				String throughFare = settings.getString("throughFare", null);
				String sub_throughFare = settings.getString("sub_throughFare", null);

				try {
					jsonObject.put("country",country);
					jsonObject.put("country_code",country_code);
					jsonObject.put("state",state);
					jsonObject.put("city",city);
					jsonObject.put("postal_code",postal_code);
					jsonObject.put("sub_locality",sub_locality);
					jsonObject.put("sub_admin_area",sub_admin_area);
					jsonObject.put("premises",premises);
					jsonObject.put("feature_name",feature_name);
					jsonObject.put("throughFare",throughFare);
					jsonObject.put("sub_throughFare",sub_throughFare);
				}catch (JSONException ex){
				}

				// Saved coordinates are sent when present; otherwise the coordinates of this
				// update go out with the saved address fields, which may all be null.
				if(latitude != null)
				{
					CEZCmdGenericPacket genericPacket = new CEZCmdGenericPacket();
					genericPacket.sendLocationPacket(latitude,
							longitude, jsonObject.toString(), state, accuracy, 2);
					CCommonData.sendData(genericPacket, true);
				}
				else
				{
					CEZCmdGenericPacket genericPacket = new CEZCmdGenericPacket();
					genericPacket.sendLocationPacket(String.valueOf(m_latitude),
							String.valueOf(m_longitude), jsonObject.toString(), state,
							accuracy, 2);
					CCommonData.sendData(genericPacket, true);
				}
			} else {
				if (addresses.size() > 0) {
					// m_locSentOnce stays true once the geocoder resolves an address. Every
					// other path resets it to false, so the next location fix tries again.
					m_locSentOnce = true;
					Address address = addresses.get(0);
					String city = address.getLocality();
					String state = address.getCountryName();
					String country = address.getPostalCode();
					String premissis= address.getPremises();
					String country_code = address.getCountryCode();
					String state2 = address.getAdminArea();
					String sub_admin_area = address.getSubAdminArea();
					String feature_name = address.getFeatureName();
					String sub_locality = address.getSubLocality();
					String throughFare = address.getThoroughfare();
					String sub_throughFare = address.getSubThoroughfare();

					String latitude = String.valueOf(m_latitude);
					String longitude = String.valueOf(m_longitude);
					// The new values are stored so a later failed lookup can fall back to them,
					// and the same values go into the packet.
					SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("latitude", latitude);
					editor.putString("longitude", longitude);
					editor.putString("city", city);
					editor.putString("country", state);
					editor.putString("state", state2);
					editor.putString("country_code", country_code);
					editor.putInt("accuracy", m_accuracy);
					editor.putString("postal_code", country);
					editor.putString("premises", premissis);
					editor.putString("sub_locality", sub_locality);
					editor.putString("sub_admin_area", sub_admin_area);
					editor.putString("feature_name", feature_name);
					editor.putString("throughFare", throughFare);
					editor.putString("sub_throughFare", sub_throughFare);
					editor.apply();

					try {
						jsonObject.put("country",state);
						jsonObject.put("country_code",country_code);
						jsonObject.put("state",state2);
						jsonObject.put("city",city);
						jsonObject.put("postal_code",country);
						jsonObject.put("sub_locality",sub_locality);
						jsonObject.put("sub_admin_area",sub_admin_area);
						jsonObject.put("feature_name",feature_name);
						jsonObject.put("throughFare",throughFare);
						jsonObject.put("sub_throughFare",sub_throughFare);
					}catch (JSONException ex){
						m_locSentOnce = true;
					}

					CEZCmdGenericPacket genericPacket = new CEZCmdGenericPacket();
					genericPacket.sendLocationPacket(latitude,
							longitude, jsonObject.toString(), state2 + "," + state,
							m_accuracy,1);
					CCommonData.sendData(genericPacket, true);
				}
				else
				{
					// An empty result is handled like a failed lookup, so the flag is cleared and
					// the next update tries again.
					m_locSentOnce = false;
					SharedPreferences settings = getSharedPreferences("Setting",
							MODE_PRIVATE);

					String latitude = settings.getString("latitude", null);
					String longitude = settings.getString("longitude", null);
					String city = settings.getString("city", null);
					String country = settings.getString("country", null);
					String state = settings.getString("state", null);
					int accuracy = settings.getInt("accuracy", -1);
					String country_code = settings.getString("country_code", null);
					String postal_code = settings.getString("postal_code", null);
					String premises = settings.getString("premises", null);
					String sub_locality = settings.getString("sub_locality", null);
					String sub_admin_area = settings.getString("sub_admin_area", null);
					String feature_name = settings.getString("feature_name", null);
					String throughFare = settings.getString("throughFare", null);
					String sub_throughFare = settings.getString("sub_throughFare", null);

					try {
						jsonObject.put("country",country);
						jsonObject.put("country_code",country_code);
						jsonObject.put("state",state);
						jsonObject.put("city",city);
						jsonObject.put("postal_code",postal_code);
						jsonObject.put("sub_locality",sub_locality);
						jsonObject.put("sub_admin_area",sub_admin_area);
						jsonObject.put("premises",premises);
						jsonObject.put("feature_name",feature_name);
						jsonObject.put("throughFare",throughFare);
						jsonObject.put("sub_throughFare",sub_throughFare);
					}catch (JSONException ex){
					}

					if(latitude != null)
					{
						CEZCmdGenericPacket genericPacket = new CEZCmdGenericPacket();
						genericPacket.sendLocationPacket(latitude,
								longitude, jsonObject.toString(), state, accuracy, 2);
						CCommonData.sendData(genericPacket, true);
					}
					else
					{
						CEZCmdGenericPacket genericPacket = new CEZCmdGenericPacket();
						genericPacket.sendLocationPacket(String.valueOf(m_latitude),
								String.valueOf(m_longitude), jsonObject.toString(), state,
								accuracy, 2);
						CCommonData.sendData(genericPacket, true);
					}
				}
			}
		}
	}

	/**
	 * Screen state: IDLE before the start and after DONE, RUNNING from the first file packet, then
	 * COMPLETED or STOPPED depending on whether every item was uploaded.
	 */
	private enum DOFF_CURRENT_STATE {
		IDLE,
		RUNNING,
		STOPPED,
		COMPLETED;
	}
}
