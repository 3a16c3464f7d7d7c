package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.dashboard;
import static com.fenvafen.filemanager.DashboardStart.message;
import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CAppSettings;
import OLQ.CCommonData;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Display settings: from the dashboard's Settings through each page of
 * SettingsDisplay, the five taps that open the developer-only screen and its switches.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {
	private ActivityController<SettingsDisplay> settingsScreen;

	@After
	public void leaveSettings() {
		if (settingsScreen != null)
			settingsScreen.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(SettingsFragment page, int id) {
		return page.getView().findViewById(id);
	}

	@Test
	public void eachPageChangesTheStoredSettingsAndTheDeveloperScreenOpensAfterFiveTaps() throws Exception {
		MainOptionScreen main = dashboard();
		main.findViewById(R.id.btn_dashboard_settings).performClick();
		settingsScreen = Robolectric.buildActivity(SettingsDisplay.class, opened(main, SettingsDisplay.class)).setup();
		// The device is turned: the system builds the screen and its settings menu again.
		settingsScreen.recreate();
		SettingsDisplay screen = settingsScreen.get();
		idle();
		// No experimental features yet: no host-connection page beyond the resolution-less one.
		assertEquals(View.GONE, screen.findViewById(R.id.bkp_setting_rl_host_connection).getVisibility());

		// Device: the wireless display name; an empty one is refused.
		screen.findViewById(R.id.setting_rl_display).performClick();
		idle();
		SettingsDisplayView device = SettingsDisplayView.getInstance();
		row(device, R.id.rl_setting_display_monitor_name).performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((TextView) nameDialog.findViewById(R.id.device_name_text)).setText("");
		nameDialog.findViewById(R.id.btnSave).performClick();
		assertEquals(screen.getString(R.string.STR_ENTER_WIRELESS_DISPLAY_NAME),
				((TextView) nameDialog.findViewById(R.id.device_name_error_text)).getText().toString());
		((TextView) nameDialog.findViewById(R.id.device_name_text)).setText("Living Room TV");
		nameDialog.findViewById(R.id.btnSave).performClick();
		assertFalse(nameDialog.isShowing());
		assertEquals("Living Room TV", CCommonData.getSettingsWirelessDisplayName(screen));
		assertEquals("Living Room TV", ((TextView) row(device, R.id.setting_display_monitor_name_value)).getText().toString());

		// General: usage data switch, then five quick taps on the version enable developer mode.
		screen.findViewById(R.id.setting_rl_general).performClick();
		idle();
		SettingsDisplayGeneral general = SettingsDisplayGeneral.getInstance();
		row(general, R.id.gen_setting_switch_for_usage_layout).performClick();
		assertFalse(settings().getBoolean("settingSendUsageAndCrashData", true));
		assertEquals(View.GONE, row(general, R.id.gen_setting_rl_dev_only).getVisibility());
		for (int i = 0; i < 5; i++)
			row(general, R.id.rl_display_tv_about_version_value).performClick();
		assertTrue(settings().getBoolean("isDeveloperMode", false));
		assertEquals(View.VISIBLE, row(general, R.id.gen_setting_rl_dev_only).getVisibility());
		row(general, R.id.gen_setting_rl_dev_only).performClick();

		// Developer-only screen (TV: the switches themselves, not their rows, take the click).
		Intent devIntent = opened(screen, SettingsDisplayDevOnly.class);
		ActivityController<SettingsDisplayDevOnly> devScreen = Robolectric.buildActivity(SettingsDisplayDevOnly.class, devIntent).setup();
		SettingsDisplayDevOnly dev = devScreen.get();
		assertTrue(((Switch) dev.findViewById(R.id.display_dev_only_setting_switch_for_on_off)).isChecked());
		dev.findViewById(R.id.display_dev_only_setting_switch_for_enable_exp_features).performClick();
		dev.findViewById(R.id.display_dev_only_setting_switch_for_enable_add_monitor).performClick();
		dev.findViewById(R.id.display_dev_only_setting_switch_for_enable_win7_support).performClick();
		boolean logDebug = CAppSettings.m_LogDebugOn;
		dev.findViewById(R.id.display_dev_only_setting_switch_for_enable_log_debug).performClick();
		dev.findViewById(R.id.display_dev_only_setting_radio_for_time_track_mode).performClick();
		((TextView) dev.findViewById(R.id.setting_slideshow_interval_value)).setText("7");
		dev.findViewById(R.id.rl_dev_only_reset_log_file).performClick();
		message("Log File has been reset").findViewById(R.id.dlg_btnPositive).performClick();
		assertTrue(settings().getBoolean("enableExpFeaturesDisplay", false));
		assertTrue(settings().getBoolean("enableAddMonitorSupportDisplay", false));
		assertEquals(!CAppSettings.m_win7SupportOnDefault, settings().getBoolean("enableWin7SupportDisplay", CAppSettings.m_win7SupportOnDefault));
		assertEquals(!logDebug, CAppSettings.m_LogDebugOn);
		assertEquals(!logDebug, settings().getBoolean("isLogDebugOn", logDebug));
		assertTrue(settings().getBoolean("isTimeTrackMode", false));
		assertFalse(settings().getBoolean("isMoveViewedMode", true));
		dev.onBackPressed();
		assertEquals(7, settings().getInt("slideshowInterval", 0));
		devScreen.pause().stop().destroy();

		// Back in settings: experimental features and add-monitor show the host-connection page.
		settingsScreen.pause().resume();
		idle();
		screen.findViewById(R.id.bkp_setting_rl_host_connection).performClick();
		idle();
		SettingsDisplayHostConnection host = SettingsDisplayHostConnection.getInstance();
		row(host, R.id.display_switch_con_setting_over_internet).performClick();
		assertTrue(settings().getBoolean("isDisplayOverInternet", false));
		assertFalse(settings().getBoolean("isDisplayOverInternetDirect", true));
		row(host, R.id.rl_setting_display_monitor_resolution).performClick();
		AlertDialog resolutions = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getResources().getStringArray(R.array.MiracastSupportedResolutions).length,
				resolutions.getListView().getAdapter().getCount());
		int pick = java.util.Arrays.asList(screen.getResources().getStringArray(R.array.MiracastSupportedResolutions)).indexOf("1280x720");
		resolutions.getListView().performItemClick(null, pick, pick);
		assertEquals(1280, settings().getInt("AddMonitorResolutionWidth", 0));
		assertEquals(720, settings().getInt("AddMonitorResolutionHeight", 0));
		assertEquals("1280x720", ((TextView) row(host, R.id.setting_display_monitor_resolution_value)).getText().toString());
		// The device page shows the resolution the added monitor gets.
		screen.findViewById(R.id.setting_rl_display).performClick();
		idle();
		assertEquals("1280x720", ((TextView) row(SettingsDisplayView.getInstance(), R.id.display_setting_screen_resolution_value)).getText().toString());

		// Developer option off: confirmed, it is cleared and the user signs in again.
		devScreen = Robolectric.buildActivity(SettingsDisplayDevOnly.class, devIntent).setup();
		dev = devScreen.get();
		dev.findViewById(R.id.display_dev_only_setting_switch_for_on_off).performClick();
		message("disable developer option").findViewById(R.id.dlg_btnPositive).performClick();
		assertFalse(settings().getBoolean("isDeveloperMode", true));
		assertNull(settings().getString("UserEmail", null));
		Intent login = opened(dev, LoginScreenPart1.class);
		assertTrue(login.getBooleanExtra("first_login", false));
		devScreen.pause().stop().destroy();
	}
}
