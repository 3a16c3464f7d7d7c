package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The dashboard that follows the login (or a share, with "launchDropoff"). Each tool's entry is
 * joined here as that tool's screen comes into the build.
 */
public class MainOptionScreen extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_option_screen);
		TextView userName = (TextView) findViewById(R.id.tv_logged_user_name);
		userName.setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
		LoggingThread.getLogger().LogInfo("MainOptionScreen.onCreate",
				"Dashboard, launchDropoff = " + getIntent().getBooleanExtra("launchDropoff", false));
	}
}
