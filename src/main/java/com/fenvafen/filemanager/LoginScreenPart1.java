package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First login step: takes the account e-mail and hands it to LoginScreenPart2, which asks for the
 * password, or opens the registration of a new account. It also chooses the account server (CCommonData.m_currentServer) that the account
 * screens call. Started with "first_login" = true by the start and every sign-out; started for a
 * result (without extras) by the machine list, which gets RESULT_OK after a login and 166 when the
 * user backs out.
 */
public class LoginScreenPart1 extends AppCompatActivity {
	private static final int REQUEST_CODE_LOGIN_PART2 = 162;
	private static final int RESULT_CODE_GO_TO_ROOT = 166;
	private static final int MENU_NEXT = 1;

	private EditText m_email;
	private boolean m_isFirstLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_part1);
		m_isFirstLogin = getIntent().getBooleanExtra("first_login", false);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(!m_isFirstLogin);
		if (CCommonData.m_OlqAppType == 4) {
			if (CCommonData.isTablet(this))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		CCommonData.loadCurrentServer(getSharedPreferences("Setting", MODE_PRIVATE));
		((TextView) findViewById(R.id.current_ons_server)).setText(CCommonData.m_currentServer);

		m_email = (EditText) findViewById(R.id.et_email);
		if (CCommonData.m_AppSetting.OLQSettingsUserEmailId != null)
			m_email.setText(CCommonData.m_AppSetting.OLQSettingsUserEmailId);
		m_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))) {
					goToPassword();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_create_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginScreenPart1.this, Registration_Screen.class));
			}
		});
		m_email.requestFocus();
		LoggingThread.getLogger().LogInfo("LoginScreenPart1.onCreate", "Login screen, first login = " + m_isFirstLogin);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, MENU_NEXT, 0, getString(R.string.STR_NEXT));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == MENU_NEXT) {
			goToPassword();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Leaving the login that the machine list asked for sends its caller back to the root.
		if (!m_isFirstLogin)
			setResult(RESULT_CODE_GO_TO_ROOT);
		super.onBackPressed();
	}

	private void goToPassword() {
		String email = m_email.getText().toString().trim();
		if (email.length() == 0) {
			msgDialog(getString(R.string.STR_YOULINQ_ID_REQUIRED));
			return;
		}
		Intent intent = new Intent(this, LoginScreenPart2.class);
		intent.putExtra("first_login", m_isFirstLogin);
		intent.putExtra("user_login_email", email);
		startActivityForResult(intent, REQUEST_CODE_LOGIN_PART2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginScreenPart2 answers RESULT_OK after a login that was not the first one.
		if (requestCode == REQUEST_CODE_LOGIN_PART2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void msgDialog(String message) {
		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		dlg.findViewById(R.id.dlg_btnNegative).setVisibility(View.GONE);
		dlg.findViewById(R.id.hide_with_negative_btn).setVisibility(View.GONE);
		dlg.findViewById(R.id.dlg_title).setVisibility(View.GONE);
		((TextView) dlg.findViewById(R.id.dlg_message)).setText(message);
		buttonPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}
}
