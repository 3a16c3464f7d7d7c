package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.dashboard;
import static com.fenvafen.filemanager.DashboardStart.message;
import static com.fenvafen.filemanager.DashboardStart.open;
import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The help pages: the dashboard's Help (DisplayHelpInfoLocal) and its licence
 * agreement (EULA_Screen), the support screen of the host list's drawer, and the backup help.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
	private ActivityController<MachineListRecyclerView> hostList;

	@After
	public void leaveHostList() {
		// Leaving the host list stops its LAN discovery.
		if (hostList != null)
			hostList.pause().stop().destroy();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static boolean shows(android.view.View view, String words) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(words))
			return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) view).getChildAt(i), words))
					return true;
		return false;
	}

	@Test
	public void helpLicenceAgreementSupportAndBackupHelpShowTheirPages() throws Exception {
		MainOptionScreen main = dashboard();
		main.findViewById(R.id.btn_dashboard_help).performClick();
		DisplayHelpInfoLocal help = open(opened(main, DisplayHelpInfoLocal.class));
		assertEquals("Help", help.getTitle().toString());
		assertEquals("YouLinQ Android TV Help coming soon...", text(help, R.id.tv_help_local));

		// The licence agreement: Disagree asks first, Cancel keeps it open, OK closes it.
		help.findViewById(R.id.tv_help_eula).performClick();
		Intent eulaIntent = opened(help, EULA_Screen.class);
		EULA_Screen eula = open(eulaIntent);
		assertEquals("file:///android_asset/eula_policy_olq.htm",
				shadowOf((WebView) eula.findViewById(R.id.olq_web_engine)).getLastLoadedUrl());
		eula.findViewById(R.id.olq_Disagree).performClick();
		Dialog disagree = message(eula.getString(R.string.STR_DISP_EULA_DISAGREE_MSG));
		disagree.findViewById(R.id.dlg_btnNegative).performClick();
		assertFalse(eula.isFinishing());
		eula.findViewById(R.id.olq_Disagree).performClick();
		message(eula.getString(R.string.STR_DISP_EULA_DISAGREE_MSG)).findViewById(R.id.dlg_btnPositive).performClick();
		assertTrue(eula.isFinishing());
		// Agree stores the acceptance and goes on to the login.
		eula = open(eulaIntent);
		eula.findViewById(R.id.olq_Agree).performClick();
		message(eula.getString(R.string.STR_ATV_EULA_AGREE_MSG)).findViewById(R.id.dlg_btnPositive).performClick();
		assertTrue(settings().getBoolean("TermsFlag", false));
		assertTrue(opened(eula, LoginScreenPart1.class).getBooleanExtra("first_login", false));
		assertTrue(eula.isFinishing());

		// Back (on key release) closes the help.
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(help.isFinishing());
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());

		// Support from the host list's drawer (the display opens the list when not connected).
		main.findViewById(R.id.btn_dashboard_display).performClick();
		RemoteDisplayActivity display = open(opened(main, RemoteDisplayActivity.class));
		hostList = Robolectric.buildActivity(MachineListRecyclerView.class, opened(display, MachineListRecyclerView.class)).setup();
		MachineListRecyclerView list = hostList.get();
		Menu drawer = ((NavigationView) list.findViewById(R.id.nav_view_remote_machine)).getMenu();
		assertFalse(drawer.findItem(R.id.machine_list_help).isVisible());
		list.onNavigationItemSelected(drawer.findItem(R.id.machine_list_support));
		SupportInfo support = open(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("Support", support.getTitle().toString());
		assertEquals("YouLinQ TV version 1.0 (build 517)", text(support, R.id.tv_support_info_app));
		assertEquals("Account: alice@example.com", text(support, R.id.tv_support_info_account));
		assertEquals("Device: " + Build.MODEL + ", Android " + Build.VERSION.RELEASE, text(support, R.id.tv_support_info_device));
		support.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(support.isFinishing());

		// The backup help (no screen of this app type opens it yet).
		BackupHelpInfoLocal backupHelp = Robolectric.buildActivity(BackupHelpInfoLocal.class).setup().get();
		assertEquals("Help", backupHelp.getTitle().toString());
		assertTrue(shows(backupHelp.findViewById(android.R.id.content), backupHelp.getString(R.string.STR_BKP_HELP_STEP1)));
		backupHelp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(backupHelp.isFinishing());
	}
}
