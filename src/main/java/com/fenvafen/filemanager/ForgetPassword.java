/*
 * Shows a screen where the user enters a login email, chooses whether the forgot-password mail
 * goes to that id or to an alternate one, and posts the request to the current server. Sending
 * starts from the action-bar Send item or from an editor action on the email field. Both go
 * through performSendAction, which checks the text with checkEmailCorrect before
 * getForgotPasswordUsingVolley queues a form POST on the shared Volley queue. A progress dialog
 * stays up while the request runs and is closed in both the success and the error callback. The
 * numeric status in the reply picks the message MsgDialog1 shows, and a status of 0 closes the
 * screen once OK is pressed.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;
import OLQ.MyVolleySingleton;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends AppCompatActivity {

	public EditText emailEditText;

	private RadioButton aboveId = null;
	private RadioButton alterId = null;
	private Dialog m_progressDialog = null;
	/**
	 * Set only by radio_listener and read in getParams when Volley builds the request body: false
	 * sends destEmailId 1, true sends 2.
	 */
	private boolean m_SendToAlternateId = false;

	private final View.OnClickListener radio_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After these two lines the alternate button is always the opposite of the above
			// button. The flag below follows the id of the clicked view, not these checked states.
			aboveId.setChecked(!alterId.isChecked());
			alterId.setChecked(!aboveId.isChecked());

			int id = v.getId();
			if (id == R.id.aboveid) {
				m_SendToAlternateId = false;
			} else if (id == R.id.alternateid) {
				m_SendToAlternateId = true;
			}
		}
	};

	private Resources m_resource = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgetpass);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Forgot Password?");
		// Only app type 4 locks orientation, landscape on tablets and portrait otherwise; other
		// types keep the default behaviour.
		if (CCommonData.m_OlqAppType == 4) {
			if (CCommonData.isTablet(this))
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		m_resource = getResources();
		emailEditText = (EditText) findViewById(R.id.EMailIdforgetPass);

		// Prefills the field from the caller; without this extra the field starts empty.
		String email = getIntent().getStringExtra("user_login_email");
		emailEditText.setText(email);

		aboveId = (RadioButton) findViewById(R.id.aboveid);
		aboveId.setOnClickListener(radio_listener);

		alterId = (RadioButton) findViewById(R.id.alternateid);
		alterId.setOnClickListener(radio_listener);

		// Starts on the above id, which matches the false starting value of m_SendToAlternateId.
		aboveId.setChecked(true);

		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send or Next, or a confirm key (Enter, D-pad centre, gamepad A or select, numpad
				// Enter), hides the keyboard and submits. Testing ACTION_DOWN keeps one key press,
				// which sends both down and up events, from submitting twice.
				if ((actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT)
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event
                    .getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT || event
                    .getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event
                    .getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					performSendAction();
				}

				else if ((actionId == EditorInfo.IME_ACTION_PREVIOUS || (event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event
                    .getKeyCode() == KeyEvent.KEYCODE_ESCAPE)))) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					v.requestFocus();
				}

				// Returning true consumes every editor action, including those neither branch
				// matched.
				return true;
			}

		});
	}

	// 206: empty, 208: too long, 207: valid, 236: invalid format
	private  int checkEmailCorrect(String  email)
	{
		// The checks run in this order, so a 300-character string returns 208 without being
		// matched against the email pattern.
		if(email.length() == 0)
		{
			return 206;
		}

		else if(email.length() > 255)
		{
			return 208;
		}

		else if(Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			return 207;
		}
		return 236;
	}

	private void getForgotPasswordUsingVolley(  final String email) {

		// Shown before the request is queued; each callback path below closes it.
		startProgressBar(getResources().getString(R.string.STR_FORGET_PASSWORD_API));

		// Uses the server chosen in CCommonData at the moment of the call.
		String url = "https://" + CCommonData.m_currentServer + "/uam/login/forget_password.php";

		LoggingThread.getLogger().LogInfo("ForgetPassword.getForgotPasswordUsingVolley",
                "getForgotPasswordUsingVolley Thread -  getForgotPasswordUsingVolley start");

		LoggingThread.getLogger().LogDebug("ForgetPassword.getForgotPasswordUsingVolley", url);

		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("URL", "onResponse: " + response);

				closeProgressBar();

				// A null or empty reply closes the progress dialog and shows nothing.
				if (response != null && !response.equals("")) {
					// The reply is split on '=' and ';' and the second piece is the status: a
					// reply shaped like "key=0;rest" gives split[1] "0", so status 0.
					String split[] = response.split("[=;]");
					int status;
					try {
						status = Integer.parseInt(split[1]);
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						MsgDialog1(null, m_resource.getString(R.string.STR_FORGET_PASS_SENDING_FAILED), -1);
						return;
					}

					LoggingThread.getLogger().LogDebug("ForgetPassword.getForgotPasswordUsingVolley",
                            "onResponse getForgotPasswordUsingVolley status = " + status);

					String msg = null;

					switch (status) {

					case -4:
                        msg = m_resource.getString(R.string.STR_FORGET_PASS_GIVEN_ALTEREMAIL_INVALID);
                        break;

                    case -3:
                        msg = m_resource.getString(R.string.STR_FORGET_PASS_GIVEN_EMAIL_INVALID);
                        break;

					case 0:
						msg = m_resource.getString(R.string.STR_FORGET_PASS_SENT_SUCCESS);
						break;

					// Statuses 103 and 104 leave msg null, and a dialog is still opened with that
					// null message.
					case 103:
					case 104:
						break;

					default:
						msg = m_resource.getString(R.string.STR_FORGET_PASS_SENDING_FAILED);
				}

					// The status is passed on so the dialog can close this screen on success (0).
					MsgDialog1(null, msg, status);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("URL", "Post Error: " + error);

				// On a network or server error the progress dialog closes and the user stays on
				// the screen with no message, free to send again.
				closeProgressBar();

				LoggingThread.getLogger().LogDebug("ForgetPassword.getForgotPasswordUsingVolley",
                        "onErrorResponse getForgotPasswordUsingVolley error = " + error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// Form fields for the POST body; uname is the trimmed email from
				// performSendAction.
				params.put("noui", "1");
				params.put("uname", email);

				if (m_SendToAlternateId)
					params.put("destEmailId", "2");
				else
					params.put("destEmailId", "1");

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Declares the body as URL-encoded form data, the format Volley uses for
				// getParams.
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};

		MyVolleySingleton.getInstance(this).addToRequestQueue(postRequest);
	}

	private void MsgDialog1(String title, String msg, final int status)
	{
		// a reply that comes after the user left the screen shows nothing
		if (isFinishing() || isDestroyed()) return;
		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		// Back can dismiss the dialog but a touch outside it cannot, so a success dialog closed
		// with Back leaves the screen open.
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		final Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button negative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		positiveButton.setText("OK");
		negative.setVisibility(View.GONE);
		TextView hide = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
		hide.setVisibility(View.GONE);
		TextView dlg_title = (TextView) dlg.findViewById(R.id.dlg_title);
		TextView dlg_msg = (TextView) dlg.findViewById(R.id.dlg_message);

		if (title != null)
			dlg_title.setText(title);

		dlg_msg.setText(msg);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				// Only a success status closes the activity after OK.
				if (status == 0) {
                    finish();
                }
			}
		});

		// Give the OK button focus on these app types
		if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					try
					{
						positiveButton.setFocusable(true);
						positiveButton.setFocusableInTouchMode(true);
						positiveButton.requestFocus();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			});
		}

		dlg.show();
	}

	/**
	 * Same dialog as MsgDialog1, but OK only dismisses it; used for local validation messages,
	 * where the screen should stay open.
	 */
	private void MsgDialog(String title, String msg)
	{
		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);
		final Button positiveButton = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		Button negative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		positiveButton.setText("OK");
		negative.setVisibility(View.GONE);
		TextView hide = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
		hide.setVisibility(View.GONE);
		TextView dlg_title = (TextView) dlg.findViewById(R.id.dlg_title);
		TextView dlg_msg = (TextView) dlg.findViewById(R.id.dlg_message);

		if (title != null)
			dlg_title.setText(title);

		dlg_msg.setText(msg);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Give the OK button focus on these app types
		if (CCommonData.m_OlqAppType == 7
                || CCommonData.m_OlqAppType == 6) {
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					try
					{
						positiveButton.setFocusable(true);
						positiveButton.setFocusableInTouchMode(true);
						positiveButton.requestFocus();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			});
		}

		dlg.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		int MS_RIGHT = MenuItem.SHOW_AS_ACTION_ALWAYS;

		// Item id 0, always shown in the action bar.
		menu.add(0, 0, 0, "Send").setShowAsAction(MS_RIGHT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
            finish();
        }

		else if (item.getTitle().toString().equalsIgnoreCase("Send")) {
            performSendAction();
        }

		return super.onOptionsItemSelected(item);
	}

	private void performSendAction()
	{
		// The text is trimmed before checking, and any result other than 207 (empty, too long or
		// bad format) shows the same required-id message.
		String email = emailEditText.getText().toString().trim();

		int status = checkEmailCorrect(email);

		if (status == 207) {
            getForgotPasswordUsingVolley(email);
        }

		else {
            MsgDialog(null, m_resource.getString(R.string.STR_YOULINQ_ID_REQUIRED));
        }
	}

	private void startProgressBar(String msg) {
		// Reuses the dialog when one is still open; otherwise builds a new one with its cancel
		// button and title hidden.
		if (m_progressDialog == null) {
			m_progressDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
			m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setCanceledOnTouchOutside(false);
		}

		Button cancel = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
		cancel.setVisibility(View.GONE);
		TextView title = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
		title.setVisibility(View.GONE);
		TextView text = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
		text.setText(msg);

		m_progressDialog.show();
	}

	private void closeProgressBar() {
		if (m_progressDialog != null)
			m_progressDialog.dismiss();

		// Clearing the field makes the next startProgressBar build a fresh dialog.
		m_progressDialog = null;
	}
}
