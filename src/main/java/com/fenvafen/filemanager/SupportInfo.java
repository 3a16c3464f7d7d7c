package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The support screen (drawer "Support" of the machine list and of the remote display): how to get
 * help, the details support asks for (app version and build, account, device), and the way to
 * send the log file, which is TroubleshootingHelp.
 * 
 * When TroubleshootingHelp reports the log as sent (result 182) this screen closes too and passes
 * 182 on as its own result.
 */
public class SupportInfo extends AppCompatActivity {

	/** Request code for TroubleshootingHelp. */
	private static final int REQUEST_CODE_TROUBLESHOOTING_HELP = 180;
	/** TroubleshootingHelp's result once the log has been sent. */
	private static final int RESULT_CODE_LOG_SENT = 182;

	private Button m_sendLogButton = null;

	private final View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_support_send_log) {
				Intent intent = new Intent(SupportInfo.this, TroubleshootingHelp.class);
				startActivityForResult(intent, REQUEST_CODE_TROUBLESHOOTING_HELP);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_info);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.support_info_title);

		// The same build number TroubleshootingHelp reports ("517" when none is stored)
		SharedPreferences prefs = getSharedPreferences("Setting", MODE_PRIVATE);
		String appBuildNum = prefs.getString("Build", "517");
		String appVersion = (CCommonData.m_appVersion != null) ? CCommonData.m_appVersion : "";

		TextView appText = (TextView) findViewById(R.id.tv_support_info_app);
		appText.setText(getString(R.string.support_info_app, getAppName(), appVersion, appBuildNum));

		// Only a signed-in user has an account to quote
		TextView accountText = (TextView) findViewById(R.id.tv_support_info_account);
		String account = (CCommonData.m_AppSetting != null) ? CCommonData.m_AppSetting.OLQSettingsUserEmailId : null;
		if (account != null && !account.isEmpty())
			accountText.setText(getString(R.string.support_info_account, account));
		else
			accountText.setVisibility(View.GONE);

		TextView deviceText = (TextView) findViewById(R.id.tv_support_info_device);
		deviceText.setText(getString(R.string.support_info_device, Build.MODEL, Build.VERSION.RELEASE));

		m_sendLogButton = (Button) findViewById(R.id.btn_support_send_log);
		m_sendLogButton.setOnClickListener(m_listener);

		// TV app types: the remote starts on the only button
		if (CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7) {
			m_sendLogButton.setFocusable(true);
			m_sendLogButton.requestFocus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SupportInfo");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sent: the request is done, go back to where support was opened from. Any other result
		// (back from TroubleshootingHelp) stays here.
		if (requestCode == REQUEST_CODE_TROUBLESHOOTING_HELP && resultCode == RESULT_CODE_LOG_SENT) {
			setResult(RESULT_CODE_LOG_SENT);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The product name per app type, as TroubleshootingHelp names it in its report.
	 */
	private String getAppName() {
		if (CCommonData.m_OlqAppType == 4)
			return "YouLinQ EZ";
		else if (CCommonData.m_OlqAppType == 3)
			return "YouLinQ Display";
		else if (CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7)
			return "YouLinQ TV";
		return getString(R.string.app_name);
	}
}
