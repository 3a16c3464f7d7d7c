package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CEZClient;
import OLQ.CUIClientInterface;
import OLQ.LoggingThread;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The dashboard that follows the login (or a share, with "launchDropoff"). It creates the session
 * plumbing once (CCommonData.m_client with a main-thread Handler that hands every message of the
 * connection to the screen in front, CCommonData.m_currentUI), sets the mode and function that
 * each tool connects with, and opens the tools.
 */
public class MainOptionScreen extends AppCompatActivity {
	private static final int REQUEST_CODE_TOOL = 190;
	private static final int REQUEST_CODE_DISPLAY = 191;
	/** FileManager opened from the display returns to the display, still connected. */
	private static final int RESULT_CODE_BACK_TO_DISPLAY = 172;

	private static final Handler s_uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (CCommonData.m_currentUI != null)
				CCommonData.m_currentUI.handleMessage(msg);
		}
	};

	private final View.OnClickListener m_toolListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_dashboard_display) {
				openDisplay();
			} else if (id == R.id.btn_dashboard_files) {
				openFiles();
			} else if (id == R.id.btn_dashboard_keyboard_mouse) {
				setMode(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE);
				startActivityForResult(new Intent(MainOptionScreen.this, Keyboard_tool.class), REQUEST_CODE_TOOL);
			} else if (id == R.id.btn_dashboard_backup) {
				setMode(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP);
				startActivityForResult(new Intent(MainOptionScreen.this, BackupFiles.class), REQUEST_CODE_TOOL);
			} else if (id == R.id.btn_dashboard_backup_settings) {
				startActivity(new Intent(MainOptionScreen.this, SettingsBackup.class));
			} else if (id == R.id.btn_dashboard_backup_history) {
				startActivity(new Intent(MainOptionScreen.this, BackupLogHistory.class));
			} else if (id == R.id.btn_dashboard_backed_up_files) {
				startActivity(new Intent(MainOptionScreen.this, BackupRestore.class));
			} else if (id == R.id.btn_dashboard_backup_help) {
				startActivity(new Intent(MainOptionScreen.this, BackupHelpInfoLocal.class));
			} else if (id == R.id.btn_dashboard_backup_about) {
				startActivity(new Intent(MainOptionScreen.this, SettingsBackupAbout.class));
			} else if (id == R.id.btn_dashboard_free_up_space) {
				setMode(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP);
				startActivityForResult(new Intent(MainOptionScreen.this, RemoveLocalFiles.class), REQUEST_CODE_TOOL);
			} else if (id == R.id.btn_dashboard_dropoff) {
				openDropoff(true);
			} else if (id == R.id.btn_dashboard_settings) {
				startActivity(new Intent(MainOptionScreen.this, SettingsDisplay.class));
			} else if (id == R.id.btn_dashboard_help) {
				startActivity(new Intent(MainOptionScreen.this, DisplayHelpInfoLocal.class));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_option_screen);
		if (CCommonData.m_client == null)
			CCommonData.m_client = new CEZClient(new CUIClientInterface(s_uiHandler));
		// The first local scan of the phone's media: Backup and Free up space open on its indexes.
		if (savedInstanceState == null && CCommonData.m_backupOperation.m_bkpData.alIndexImage == null)
			CCommonData.m_backupOperation.startOperation(true, true);

		int[] tools = { R.id.btn_dashboard_display, R.id.btn_dashboard_files, R.id.btn_dashboard_keyboard_mouse,
				R.id.btn_dashboard_backup, R.id.btn_dashboard_backup_settings, R.id.btn_dashboard_backup_history,
				R.id.btn_dashboard_backed_up_files, R.id.btn_dashboard_backup_help, R.id.btn_dashboard_backup_about,
				R.id.btn_dashboard_free_up_space, R.id.btn_dashboard_dropoff,
				R.id.btn_dashboard_settings, R.id.btn_dashboard_help };
		for (int id : tools)
			findViewById(id).setOnClickListener(m_toolListener);

		LoggingThread.getLogger().LogInfo("MainOptionScreen.onCreate", "Dashboard");
		// A share into the app goes straight on to the drop-off.
		if (savedInstanceState == null && getIntent().getBooleanExtra("launchDropoff", false))
			openDropoff(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
		((TextView) findViewById(R.id.tv_logged_user_name)).setText(CCommonData.m_AppSetting.OLQSettingsLoggedUserName);
		showLast(R.id.tv_dashboard_last_backup, R.string.STR_DASHBOARD_LAST_BACKUP, settings.getString("lastBackupTime", null));
		showLast(R.id.tv_dashboard_last_dropoff, R.string.STR_DASHBOARD_LAST_DROPOFF, settings.getString("lastDoffTime", null));
	}

	private void showLast(int viewId, int formatId, String time) {
		TextView view = (TextView) findViewById(viewId);
		view.setVisibility(time == null ? View.GONE : View.VISIBLE);
		if (time != null)
			view.setText(getString(formatId, time));
	}

	private void setMode(CCommonData.OLQModeEnumType mode, CCommonData.m_OLQFunctionalityEnum functionality) {
		CCommonData.m_OLQMode = mode;
		CCommonData.m_OLQFunctionality = functionality;
	}

	private void openDisplay() {
		setMode(CCommonData.OLQModeEnumType.OLQ_MODE_RA, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY);
		startActivityForResult(new Intent(this, RemoteDisplayActivity.class), REQUEST_CODE_DISPLAY);
	}

	private void openFiles() {
		Intent intent = new Intent(this, FileManager.class);
		// With the display connected, Files browses that host and comes back to the display.
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()
				&& CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA) {
			intent.putExtra("FROM_DA_DURING_SWITCHING", true);
		} else {
			setMode(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM);
		}
		startActivityForResult(intent, REQUEST_CODE_TOOL);
	}

	private void openDropoff(boolean fromDashboard) {
		setMode(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP);
		Intent intent = new Intent(this, DropoffService.class);
		intent.putExtra("fromDashboard", fromDashboard);
		startActivityForResult(intent, REQUEST_CODE_TOOL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LoggingThread.getLogger().LogDebug("MainOptionScreen.onActivityResult", "request " + requestCode + ", result " + resultCode);
		if (resultCode == RESULT_CODE_BACK_TO_DISPLAY) {
			// FileManager left in display mode: the display opens again on the same connection.
			startActivityForResult(new Intent(this, RemoteDisplayActivity.class), REQUEST_CODE_DISPLAY);
		}
		// Any other result (166 tool closed, 164 display left unconnected, OK, CANCELED) comes
		// back to the dashboard.
	}
}
