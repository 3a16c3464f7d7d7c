/*
 * Collects a password for the email handed over by the previous screen and signs in by posting the
 * credentials, a persistent device ID and stored location fields to the gateway held in
 * CCommonData. performLoginAction checks Wi-Fi or mobile connectivity, loginProcess prepares the
 * local database row and rejects an empty password, and the Volley reply is parsed into a status
 * that workWithStatus acts on. On status 0 the credentials are saved, and CCommonData.m_OlqAppType
 * decides whether the screen finishes at once or first asks OlqMachineManager to refresh machines,
 * waits 4 seconds through mHandler and records a single found machine. One shared progress dialog
 * is opened before each network step and closed in each callback, and outcomes are reported
 * through dialogs built from one common layout.
 */
package com.fenvafen.filemanager;

import android.content.Context;
import OLQ.CCommonData;
import OLQ.CDBManager;
import OLQ.CallbackInterface;
import OLQ.LoggingThread;
import OLQ.MyVolleySingleton;
import OLQ.OLQDataHelper;
import OLQ.OLQExceptions;
import OLQ.OLQXmlParser;
import OLQ.OlqMachineManager;
import OLQ.ProfileRecord;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements CallbackInterface so OlqMachineManager can report back to it, but the machine check
 * reads the manager's counts from the delayed testForMachine runnable instead of these callbacks.
 */
public class LoginScreenPart2 extends AppCompatActivity implements CallbackInterface {
	private EditText m_password;
	private String m_email;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so testForMachine runs where it may close dialogs and start activities.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Operation codes passed to showDialog so that its OK button knows whether to retry the login
	 * or open ForgetPassword.
	 */
	private final int DO_LOGIN = 1, DO_FORGET_PASS = 2;
	/**
	 * Shared progress dialog: startProgressBar creates it on demand, and closeProgressBar
	 * dismisses it and clears the field so the next start builds a fresh one.
	 */
	private Dialog m_progressDialog = null;
	private final View.OnClickListener connectListener = new View.OnClickListener() {
		public void onClick(View v) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = null;
			if (connManager != null)
				mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only the forgot-password link gets this listener in onCreate; the email is passed
			// along so ForgetPassword receives the address typed on the earlier screen.
			if (v.getId() == R.id.tv_ForgetPassword) {
				Intent intent = new Intent(LoginScreenPart2.this, ForgetPassword.class);
				intent.putExtra("user_login_email", m_email);
				startActivity(intent);
			}
		}
	};
	/**
	 * Decides in goAheadWithoutHostAvailabilityCheck whether sign-in opens MainOptionScreen on a
	 * new task or only returns RESULT_OK to the caller.
	 */
	private boolean m_isFirstLogin = false;
	private Resources m_resource = null;
	/**
	 * Created in onCreate, shut down and set to null in onPause; getMachineList builds a new one
	 * when a login completes after a pause.
	 */
	private OlqMachineManager m_olqMachineManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_part2);
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("filehub.example");
		if (m_olqMachineManager == null)
			m_olqMachineManager = new OlqMachineManager(this);
		// Orientation is locked only for app type 4, landscape on tablets and portrait otherwise;
		// other types leave it untouched here.
		if (CCommonData.m_OlqAppType == 4) {
			if (CCommonData.isTablet(this))
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		m_resource = getResources();
		Intent intent = getIntent();
		// A missing extra counts as a first login, so a caller that omits it gets the new-task
		// navigation after sign-in.
		m_isFirstLogin = intent.getBooleanExtra("first_login", true);
		// Shown as received and later sent as the username field; it may be null when the extra is
		// absent.
		m_email = intent.getStringExtra("user_login_email");
		TextView tv = (TextView) findViewById(R.id.tv_show_user_email_id);
		tv.setText(m_email);
		m_password = (EditText) findViewById(R.id.et_password);
		tv = (TextView) findViewById(R.id.tv_ForgetPassword);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setOnClickListener(connectListener);
		tv = (TextView) findViewById(R.id.current_ons_server);
		SharedPreferences appPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		tv.setText(CCommonData.m_currentServer);
		m_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// True when the action is neither IME send nor a key-down of a confirm key (Enter,
				// numpad Enter, D-pad centre, gamepad A or Select). Example: Enter on a hardware
				// keyboard gives a KEYCODE_ENTER key-down, so the whole test is false and the else
				// branch signs in.
				if (actionId != EditorInfo.IME_ACTION_SEND && (event == null || event.getAction() != KeyEvent.ACTION_DOWN ||
						(	event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_A &&
							event.getKeyCode() != KeyEvent.KEYCODE_ENTER &&
							event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER &&
							event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_SELECT &&
							event.getKeyCode() != KeyEvent.KEYCODE_NUMPAD_ENTER))) {
					// Only IME previous or a key-down of Back, gamepad B or Escape hides the
					// keyboard and keeps focus on the field; any other action does nothing.
					if (actionId == EditorInfo.IME_ACTION_PREVIOUS || event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
							(event.getKeyCode() == KeyEvent.KEYCODE_BACK ||
									event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B ||
									event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						v.requestFocus();
					}
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					performLoginAction();
				}
				// Returning true marks every action as consumed, so the IME applies none of its
				// default handling, such as moving focus.
				return true;
			}
		});
		// Runs before any sign-in can start, because getParams reads unique_device_id from the
		// same preferences for the device_id field.
		generateAndSaveUUIDForRegisterDevice();
		m_password.requestFocus();
	}

	/**
	 * Creates a random UUID only when none is stored, so later launches reuse the same value, then
	 * copies the stored id into CCommonData.m_ClientUniqueId. The read right after apply() sees
	 * the new value because SharedPreferences updates its in-memory copy at once and writes to
	 * disk later.
	 */
	private void generateAndSaveUUIDForRegisterDevice() {
		SharedPreferences appPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		if (appPref.getString("unique_device_id", null) == null) {
			String deviceID = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = appPref.edit();
			editor.putString("unique_device_id", deviceID);
			editor.apply();
		}
		CCommonData.m_ClientUniqueId = appPref.getString("unique_device_id", null);
	}

	@Override
	protected void onPause() {
		// Stops the machine manager whenever the screen leaves the foreground, including when
		// ForgetPassword is opened; a later login recreates it in getMachineList.
		super.onPause();
		if (m_olqMachineManager != null) {
			m_olqMachineManager.shutDown();
			m_olqMachineManager = null;
		}
	}
	/**
	 * Creates the shared database helper on demand and adds the local machine row before the
	 * password is checked, so this happens even for an empty password. The text is trimmed, so a
	 * password of only spaces counts as empty: status 204 shows the password-required message and
	 * 205 sends the request.
	 */
	private void loginProcess() {
		if (CCommonData.m_database == null) CCommonData.m_database = new OLQDataHelper(this);
		if (!CCommonData.m_database.isLocalMachinePresent())
			CDBManager.InsertLocalMachine(CCommonData.m_database);
		int status = checkPasswordCorrect(m_password.getText().toString().trim());
		if (status == 205)
				authenticateUserUsingVolley(m_email, m_password.getText().toString().trim());
		else if (status == 204)
			msgDialog(m_resource.getString(R.string.STR_YOULINQ_PASSWORD_REQUIRED));
	}


	// 204: empty password, 205: password present
	private int checkPasswordCorrect(String pass) {
		if (pass.length() == 0)
			return 204;
		return 205;
	}

	private void authenticateUserUsingVolley(final String email, final String pass) {
		// Raised before every attempt, whatever its outcome.
		CCommonData.m_isBackupSettingModified = true;
		startProgressBar(getResources().getString(R.string.STR_SIGN_IN));
		String xServer = CCommonData.m_AppSetting.OLQSettingsConnGateway + ":";
		int xPort = CCommonData.m_AppSetting.OLQSettingsConnPort;
		int xType = CCommonData.m_AppSetting.OLQSettingsConnType;
		// Connection types other than 0 and 1 leave this null, and concatenation then puts the
		// literal text null at the start of the URL.
		String xNetworkType = null;
		if (xType == 0)
			xNetworkType = "http://";
		else if (xType == 1)
			xNetworkType = "https://";
		String uri = xNetworkType + xServer + xPort + "/uam/enm/gethosts.php";
		LoggingThread.getLogger().LogInfo("LoginScreenPart2.authenticateUserUsingVolley",	"authenticateUserUsingVolley Thread -  authenticateUserUsingVolley start");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Closed first so the dialog shown by any outcome below is not covered by the
				// progress view.
				closeProgressBar();
				try {
					if (CCommonData.m_XmlParser == null) CCommonData.m_XmlParser = new OLQXmlParser();
					InputStream inputStream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
					// The parser gets this activity and the credentials and returns a status and
					// user-name pair; an exception while parsing or while handling the status ends
					// in the generic network-error dialog.
					String[] uidAndStatus = CCommonData.m_XmlParser.xmlParseLoginCredentials(inputStream, email, pass, LoginScreenPart2.this);
					workWithStatus(uidAndStatus, email, pass);
				} catch (Exception e) {
					e.printStackTrace();
					msgDialog(m_resource.getString(R.string.STR_NETWORK_ERROR));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("URL", "Post Error: " + error);
				closeProgressBar();
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = null;
				if (connManager != null)
					mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Connectivity picks the message: with Wi-Fi or mobile data connected the host is
				// blamed and the gateway name appended, otherwise the unreachable-server text is
				// shown.
				if ((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected()))
					msgDialog(m_resource.getString(R.string.STR_HOST_INVALID) + " : " + CCommonData.m_AppSetting.OLQSettingsConnGateway);
				else
					msgDialog(m_resource.getString(R.string.STR_UNABLE_TO_REACH_SERVER));
				LoggingThread.getLogger().LogError("LoginScreenPart2.authenticateUserUsingVolley",	"authenticateUserUsingVolley Thread -  authenticateUserUsingVolley onErrorResponse");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				SharedPreferences appPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
				String longitude = appPref.getString("longitude", "");
				String latitude = appPref.getString("latitude", "");
				String city = appPref.getString("city", "");
				String country = appPref.getString("country", "");
				String state = appPref.getString("state", "");
				int acc = appPref.getInt("accuracy", -1);
				String uniqueId = appPref.getString("unique_device_id", null);
				String xLocationDesc = "";
				// The description is sent only when state and country are both set, e.g. state CA
				// and country US give CA,US; otherwise an empty string.
				if (!state.equals("") && !country.equals(""))
					xLocationDesc = state + "," + country;
				String xLocationCoord = "";
				// Coordinates need longitude, latitude and an accuracy other than the -1 default,
				// e.g. 10.5, 20.25 and accuracy 30 give 10.5,20.25,30; otherwise an empty string.
				if (!longitude.equals("") && !latitude.equals("") && acc != -1)
					xLocationCoord = longitude + "," + latitude + "," + acc;
				params.put("username", email);
				params.put("password", pass);
				params.put("device_id", uniqueId);
				params.put("app_id", Integer.toString(2));
				params.put("location_city", city);
				params.put("location_description", xLocationDesc);
				params.put("location_coordinate", xLocationCoord);
				return params;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Declares the form-encoded content type that matches how the params map above is
				// sent.
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		// Queued on the shared request queue; the reply arrives later in one of the two listeners,
		// which is where the progress dialog gets closed.
		MyVolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	/**
	 * Index 0 must hold the status and index 1 the user name; an array shorter than two throws
	 * here, which the caller's catch turns into the network-error dialog.
	 */
	private void workWithStatus(String[] uidAndStatus, String email, String pass) {
		int status = 0;
		try {
			status = Integer.parseInt(uidAndStatus[0]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// A non-numeric status becomes 331 so it reaches the branch that prefers the parser's
			// own exception message.
			status = 331;
		}
		LoggingThread.getLogger().LogDebug("LoginScreenPart2.workWithStatus",	"authenticateUserUsingVolley Login Status = " + status);
		String loggedUserName = uidAndStatus[1];
		switch (status) {
			case 0:
				// Saves email, password and user name, then reloads the three app settings from
				// preferences; the defaults passed as second arguments apply only if a key were
				// missing.
				SharedPreferences appPref = getSharedPreferences("Setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = appPref.edit();
				editor.putString("UserEmail", email);
				editor.putString("UserPass", pass);
				editor.putString("LoggedUserName", loggedUserName);
				editor.apply();
				CCommonData.m_AppSetting.OLQSettingsUserEmailId = appPref.getString("UserEmail", CCommonData.m_AppSetting.OLQSettingsUserEmailId);
				CCommonData.m_AppSetting.OLQSettingsUserPassword = appPref.getString("UserPass", CCommonData.m_AppSetting.OLQSettingsUserPassword);

				CCommonData.m_AppSetting.OLQSettingsLoggedUserName = appPref.getString("LoggedUserName", CCommonData.m_AppSetting.OLQSettingsLoggedUserName);

				// App types 1 and 4 look for machines before leaving; 2, 3, 5, 6 and 7 leave at
				// once; any other value matches no case, so the screen stays open with no message.
				switch (CCommonData.m_OlqAppType) {
					case 1:
					case 4:
						checkForMachineAvailabilityBeforeGoingAhead();
						break;
					case 2:
					case 3:
					case 5:
					case 6:
					case 7:
						goAheadWithoutHostAvailabilityCheck();
						break;
				}
				break;
			case -3:
			case -2:
				msgDialog(m_resource.getString(R.string.STR_INVALID_EMAIL_OR_PASSWORD));
				break;
			case 103:
				// Offers a Resend button that requests a new activation link for m_email.
				showDialog103(m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_NEEDED_103), m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_NEEDED_TITLE_103_104));
				break;
			case 104:
				showDialog104(m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_NEEDED_104), m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_NEEDED_TITLE_103_104));
				break;
			case 331:
				// Uses the parser's exception text when it has one, else the generic network
				// error.
				if (CCommonData.m_XmlParser.getExceptionMsg() != null)
					msgDialog(CCommonData.m_XmlParser.getExceptionMsg());
				else
					msgDialog(m_resource.getString(R.string.STR_NETWORK_ERROR));
				break;
			default:
				msgDialog(m_resource.getString(R.string.STR_NETWORK_ERROR));
				break;
		}
	}

	/**
	 * Posts the email as uname to the regenerate-activation path on the current server, always
	 * over HTTPS without the configured port. Example reply status=102; splits into status and
	 * 102, and 102 shows the activation-sent dialog with the email; -1, -2 and unparsable or too
	 * short replies show the update error.
	 */
	private void callToGetResendLinkStatusUsingVolley(final String email) {
		startProgressBar(getResources().getString(R.string.STR_PLZ_WAIT_WHILE_PROCESSING));
		String uri = "https://" + CCommonData.m_currentServer + "/uam/hl/regenerateactivationlink.php";
		Log.d("URL", "callToGetResendLinkStatusUsingVolley url: " + uri);
		LoggingThread.getLogger().LogInfo("LoginScreenPart2.callToGetResendLinkStatusUsingVolley",	"callToGetResendLinkStatusUsingVolley Thread - starting...");
		LoggingThread.getLogger().LogDebug("LoginScreenPart2.callToGetResendLinkStatusUsingVolley", uri);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("URL", "onResponse: " + response);
				closeProgressBar();
				// A null or empty reply, and any status not listed in the switch, close the
				// progress dialog and show nothing.
				if (response != null && !response.equals("")) {
					try {
						String[] value = response.split("[=;]");
						int status = Integer.parseInt(value[1]);
						LoggingThread.getLogger().LogDebug("LoginScreenPart2.callToGetResendLinkStatusUsingVolley", " callToGetResendLinkStatusUsingVolley onResponse: status = " + status);
						switch (status) {
							case -1:
								msgDialog(m_resource.getString(R.string.STR_ERROR_DURING_UPDATE));
								break;
							case 102:
								showDialogToUser(m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART1) + " " + email + " " + m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART2), m_resource.getString(R.string.STR_ACCOUNT_ACTIVATION_DIALOG_PART3));
								break;
							case -2:
								msgDialog(m_resource.getString(R.string.STR_ERROR_DURING_UPDATE));
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msgDialog(m_resource.getString(R.string.STR_ERROR_DURING_UPDATE));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("URL", "ErrorListener: " + error);
				closeProgressBar();
				msgDialog(m_resource.getString(R.string.STR_UNABLE_TO_REACH_SERVER));
				LoggingThread.getLogger().LogError("LoginScreenPart2.callToGetResendLinkStatusUsingVolley", " callToGetResendLinkStatusUsingVolley status = " + error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uname", email);
				return params;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		MyVolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Two-button dialog: Resend starts the activation-link request and then dismisses, Cancel only
	 * dismisses.
	 */
	private void showDialog103(String msg, String title) {
			final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);

			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(false);
			final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
			final Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
			buttonPos.setText("Resend");
			buttonNeg.setText("Cancel");
			TextView ttl = (TextView) dlg.findViewById(R.id.dlg_title);
			ttl.setText(title);
			ttl = (TextView) dlg.findViewById(R.id.dlg_message);
			ttl.setText(msg);
			buttonPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callToGetResendLinkStatusUsingVolley(m_email);
					dlg.dismiss();
				}
			});

			buttonNeg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			// For app types 6 and 7 the positive button is made focusable and given focus once the
			// dialog is shown, so key navigation starts on it; the same block recurs in every
			// dialog below.
			if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
			dlg.show();
	}

	/**
	 * One-button variant: the negative button and the view hide_with_negative_btn are hidden so
	 * only OK and the titled message remain.
	 */
	private void showDialog104(String msg, String title) {
			final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(false);
			final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
			Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
			buttonPos.setText("OK");
			buttonNeg.setVisibility(View.GONE);
			TextView ttl = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
			ttl.setVisibility(View.GONE);
			ttl = (TextView) dlg.findViewById(R.id.dlg_title);
			ttl.setText(title);
			ttl = (TextView) dlg.findViewById(R.id.dlg_message);
			ttl.setText(msg);
			buttonPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
			dlg.show();
	}

	/**
	 * Same one-button layout with a title, used to confirm that an activation link was sent.
	 */
	private void showDialogToUser(String msg, String title) {
			final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(false);
			final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
			Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
			buttonPos.setText("OK");
			buttonNeg.setVisibility(View.GONE);
			TextView ttl = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
			ttl.setVisibility(View.GONE);
			ttl = (TextView) dlg.findViewById(R.id.dlg_title);
			ttl.setText(title);
			ttl = (TextView) dlg.findViewById(R.id.dlg_message);
			ttl.setText(msg);
			buttonPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
			dlg.show();
	}


	/**
	 * On a first login MainOptionScreen starts with NEW_TASK and CLEAR_TASK, which empties the
	 * task's back stack so back cannot return to the sign-in screens; otherwise RESULT_OK is
	 * handed to the activity that started this one. The flag is cleared so a second call takes the
	 * result path.
	 */
	private void goAheadWithoutHostAvailabilityCheck() {
		if (m_isFirstLogin) {
			m_isFirstLogin = false;
			Intent loginIntent = new Intent(this, MainOptionScreen.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Hides the keyboard, shows progress, starts the machine refresh and schedules testForMachine
	 * 4 seconds later; the refresh is not awaited, and the delay alone decides when its results
	 * are read.
	 */
	private void checkForMachineAvailabilityBeforeGoingAhead() {
		View cView = getCurrentFocus();
		if (cView != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(cView.getWindowToken(), 0);
		}
		startProgressBar(getResources().getString(R.string.PROGRESS_CHECK_HOST_AVAILABILITY));
		try {
			getMachineList();
			startTimerToDelay();
		} catch (Exception e) {
			// OLQExceptions turns the exception into a message that is shown after the progress
			// dialog closes, whatever its error code.
			OLQExceptions olqExcept = new OLQExceptions();
			String errMsg = olqExcept.myOLQExceptions(e);
			if (olqExcept.getErrorCode() != 0) {
				closeProgressBar();
				showErrorMsg(errMsg);
			} else {
				closeProgressBar();
				showErrorMsg(errMsg);
			}
		}
	}

	private void getMachineList() {
		if (m_olqMachineManager == null)
			m_olqMachineManager = new OlqMachineManager(this);
		// Callbacks are pointed at this activity before the refresh starts so any notification
		// from it reaches this screen.
		m_olqMachineManager.setContextForCallback(this);
		m_olqMachineManager.refreshMachinesFromUamAndDiscovery(false);
	}

	// If exactly one machine was found, remember it as the backup machine
	private final Runnable testForMachine = () -> {
		Thread.currentThread().setName("LoginScreenPart2:testForMachine");
		closeProgressBar();
		// a user who left the screen during the check is not taken on
		if (isFinishing() || isDestroyed()) return;
		// Null when onPause ran during the 4-second wait; nothing is recorded then, but sign-in
		// still proceeds below.
		if (m_olqMachineManager != null) {
			int onsRecord = m_olqMachineManager.getPrSizeOns();
			int discoverRecord = m_olqMachineManager.getPrSizeDiscovery();
			SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Counts from both lists are added; exactly one in total is saved from whichever list
			// holds it, e.g. 0 + 1 stores discovery entry 0. Zero or several machines write
			// nothing and leave earlier bkp values in place.
			if ((onsRecord + discoverRecord) == 1) {
				if (onsRecord == 1) {
					ProfileRecord pr = m_olqMachineManager.getPrFromOns(0);
					editor.putString("bkpMachineName", pr.m_MachineName);
					editor.putString("bkpData", pr.m_MachineId);
				} else {
					ProfileRecord pr = m_olqMachineManager.getPrFromDiscovery(0);
					editor.putString("bkpMachineName", pr.m_MachineName);
					editor.putString("bkpData", pr.m_MachineId);
				}
				editor.apply();
			}
		}
		// Reached for every count, so the machine check never stops the sign-in from completing.
		goAheadWithoutHostAvailabilityCheck();
	};

	private void showErrorMsg(final String errMsg) {
		// Posts the dialog to the UI thread so callers on other threads can report errors too.
		runOnUiThread(new Runnable() {
			public void run() {
				MessageDialogIfExceptionInGettingMachine(errMsg);
			}
		});
	}

	/**
	 * One-button dialog with no title that shows only the error text.
	 */
	private void MessageDialogIfExceptionInGettingMachine(String bdyMessageStr) {
		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		buttonPos.setText("OK");
		buttonNeg.setVisibility(View.GONE);
		TextView ttl = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
		ttl.setVisibility(View.GONE);
		ttl = (TextView) dlg.findViewById(R.id.dlg_title);
		ttl.setVisibility(View.GONE);
		ttl = (TextView) dlg.findViewById(R.id.dlg_message);
		ttl.setText(bdyMessageStr);
		buttonPos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
		dlg.show();
	}

	private void startTimerToDelay() {
		// The 4000 ms delay is the only wait for the refresh; results arriving after it are not
		// read by testForMachine.
		mHandler.postDelayed(testForMachine, 4000);
	}

	/**
	 * Confirm dialog used when no network is found. OK dismisses and then either calls
	 * loginProcess for DO_LOGIN, which does not recheck connectivity so a failure comes through
	 * the request's error listener, or opens ForgetPassword with the email for DO_FORGET_PASS;
	 * Cancel only dismisses.
	 */
	private void showDialog(String bdyMessageStr, final int doOperation) {
		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		buttonPos.setText("OK");
		buttonNeg.setText("Cancel");
		TextView ttl = (TextView) dlg.findViewById(R.id.dlg_title);
		ttl.setVisibility(View.GONE);
		ttl = (TextView) dlg.findViewById(R.id.dlg_message);
		ttl.setText(bdyMessageStr);
		buttonPos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				switch(doOperation) {
					case DO_LOGIN:
						loginProcess();
						break;
					case DO_FORGET_PASS:
						Intent intent = new Intent(LoginScreenPart2.this, ForgetPassword.class);
						intent.putExtra("user_login_email", m_email);
						startActivity(intent);
						break;
				}
			}
		});

		buttonNeg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
		dlg.show();
	}

	/**
	 * Plain message dialog with OK only and no title, used for most status and error messages in
	 * this screen.
	 */
	private void msgDialog(String msg) {
			final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
			dlg.setCancelable(true);
			dlg.setCanceledOnTouchOutside(false);
			final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
			Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);
			buttonPos.setText("OK");
			buttonNeg.setVisibility(View.GONE);
			TextView ttl = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
			ttl.setVisibility(View.GONE);
			ttl = (TextView) dlg.findViewById(R.id.dlg_title);
			ttl.setVisibility(View.GONE);
			ttl = (TextView) dlg.findViewById(R.id.dlg_message);
			ttl.setText(msg);
			buttonPos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			if (CCommonData.m_OlqAppType == 7 || CCommonData.m_OlqAppType == 6)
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
			dlg.show();
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		finish();
	}

	/**
	 * When called again before closeProgressBar the open dialog is reused and only its text
	 * changes.
	 */
	private void startProgressBar(String msg) {
		String message;
		if (m_progressDialog == null) {
			m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setCanceledOnTouchOutside(false);
		}
		TextView m_progressTxtMsg = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
		message = msg;
		m_progressTxtMsg.setText(message);
		m_progressDialog.show();
	}

	private void closeProgressBar() {
		if (m_progressDialog != null)
			m_progressDialog.dismiss();
		// Clearing the field makes the next startProgressBar build a new dialog; a second call
		// just sets null again.
		m_progressDialog = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Logs a screen-view event each time the screen returns to the foreground, then puts focus
		// back on the password field.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginScreenPart2");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		if (m_password != null) m_password.requestFocus();
	}

	/**
	 * These three CallbackInterface methods are empty, so notifications from OlqMachineManager
	 * change nothing on this screen.
	 */
	@Override
	public void shareCodeMachineCallback(ProfileRecord pr, int numOfRetry, boolean doRetry) {

	}

	@Override
	public void updateMachineListUI() {

	}

	@Override
	public void updateMachineListUI(int displayStatus) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds an always-visible Sign In action; onOptionsItemSelected recognises it by its title,
		// not by its id 0.
		MenuItem item = menu.add(0, 0, 0, "Sign In");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the screen; Sign In goes through the same connectivity check as
		// the keyboard send action.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getTitle().toString().equalsIgnoreCase("Sign In")) {
			performLoginAction();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only Wi-Fi and mobile NetworkInfo are consulted; when neither reports connected, the
	 * no-network dialog appears, and its OK retries the login anyway.
	 */
	private void performLoginAction() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = null;
		if (connManager != null)
			mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mWifi == null || !mWifi.isConnected()) && (mMobile == null || !mMobile.isConnected())) {
			String str = m_resource.getString(R.string.STR_NO_WIFI_AND_MOB_DATA);
			showDialog(str, DO_LOGIN);
		} else {
			loginProcess();
		}
	}
}
