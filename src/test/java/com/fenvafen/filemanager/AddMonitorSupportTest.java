package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.AccountService;

/**
 * The add-monitor support test from the host details: the developer settings
 * show the add-monitor rows; "Test add monitor support" opens AddMonitorSupport, which asks for
 * Wi-Fi P2P with its start broadcast. The display, paused under the host list and the details,
 * takes it and sets up P2P (Robolectric's Wi-Fi P2P); on this phone (Android 15) that ends the
 * check as the code sets out for a phone without the Wi-Fi Display call (see notSupported).
 */
@RunWith(RobolectricTestRunner.class)
public class AddMonitorSupportTest {
	private AccountService service;
	private ActivityController<RemoteDisplayActivity> display;
	/** The screens opened, newest last, and those now paused under a newer one. */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final Set<ActivityController<?>> paused = new HashSet<>();
	private ActivityController<MachineListRecyclerView> list;
	private ActivityController<RemoteMachineInfo> infoScreen;
	private ShadowActivity.IntentForResult details;

	@After
	public void stop() {
		for (int i = screens.size() - 1; i >= 0; i--)
			(paused.contains(screens.get(i)) ? screens.get(i) : screens.get(i).pause()).stop().destroy();
		if (service != null)
			service.stop();
	}

	private <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
		if (!screens.isEmpty()) {
			screens.get(screens.size() - 1).pause();
			paused.add(screens.get(screens.size() - 1));
		}
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c;
	}

	/** Like DashboardStart.waitFor, for up to the given seconds. */
	private static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Settings → General → five taps on the version → developer settings → the two switches. */
	private void turnOnAddMonitorSupport(MainOptionScreen main) {
		main.findViewById(R.id.btn_dashboard_settings).performClick();
		ActivityController<SettingsDisplay> settingsScreen = Robolectric.buildActivity(SettingsDisplay.class, opened(main, SettingsDisplay.class)).setup();
		settingsScreen.get().findViewById(R.id.setting_rl_general).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View general = SettingsDisplayGeneral.getInstance().getView();
		for (int i = 0; i < 5; i++)
			general.findViewById(R.id.rl_display_tv_about_version_value).performClick();
		general.findViewById(R.id.gen_setting_rl_dev_only).performClick();
		ActivityController<SettingsDisplayDevOnly> dev = Robolectric.buildActivity(SettingsDisplayDevOnly.class,
				opened(settingsScreen.get(), SettingsDisplayDevOnly.class)).setup();
		dev.get().findViewById(R.id.display_dev_only_setting_switch_for_enable_exp_features).performClick();
		dev.get().findViewById(R.id.display_dev_only_setting_switch_for_enable_add_monitor).performClick();
		dev.get().onBackPressed();
		dev.pause().stop().destroy();
		settingsScreen.pause().stop().destroy();
	}

	/**
	 * From the start, with the developer settings' add-monitor support turned on: Display → its
	 * host list (the display is paused under it, as Android does) → the host's details.
	 */
	private RemoteMachineInfo hostDetails() throws Exception {
		// Ann's account lists her PC (the details need no connection).
		Properties data = new Properties();
		data.setProperty("account.1.email", "ann@example.com");
		data.setProperty("account.1.password", "secret1");
		data.setProperty("account.1.host.1.mid", "STANDIN-0001");
		data.setProperty("account.1.host.1.mname", "STANDIN-PC");
		data.setProperty("account.1.host.1.mode", "0");
		data.setProperty("account.1.host.1.ip.1", "127.0.0.1|5901|00-16-3E-00-00-01");
		service = new AccountService(data, Files.createTempDirectory("spool").toFile()).start(0, new File("target/stubs/account-service.p12"));
		settings().edit().putString("unique_device_id", "device-ann").putString("ConGateway", "localhost").putInt("ConType", 1)
				.putInt("ConPort", service.port()).commit();
		MainOptionScreen main = RemoteDisplayTest.startToDashboard();
		turnOnAddMonitorSupport(main);

		// Display → its host list (the display is paused under it, as Android does) → the host's details.
		main.findViewById(R.id.btn_dashboard_display).performClick();
		display = show(RemoteDisplayActivity.class, opened(main, RemoteDisplayActivity.class));
		ShadowActivity.IntentForResult toList = shadowOf(display.get()).getNextStartedActivityForResult();
		list = show(MachineListRecyclerView.class, toList.intent);
		View[] row = new View[1];
		waitFor("the host's row", 15, () -> {
			RecyclerView rv = list.get().findViewById(R.id.rv_hostMachine);
			for (int i = 0; rv != null && i < rv.getChildCount(); i++) {
				TextView name = rv.getChildAt(i).findViewById(R.id.machine_list_tv_machine_name);
				if (name != null && "STANDIN-PC".contentEquals(name.getText()))
					row[0] = rv.getChildAt(i);
			}
			return row[0] != null;
		});
		row[0].findViewById(R.id.rl_machine_list_row1_right).performClick();
		ShadowActivity.IntentForResult details;
		while ((details = shadowOf(list.get()).getNextStartedActivityForResult()) != null
				&& !RemoteMachineInfo.class.getName().equals(details.intent.getComponent().getClassName()))
			;
		assertNotNull("the host's details", details);
		this.details = details;
		infoScreen = show(RemoteMachineInfo.class, details.intent);
		return infoScreen.get();
	}

	/**
	 * The check's end on this phone: the display sets up Wi-Fi P2P, whose first step is the hidden
	 * Wi-Fi Display call WifiP2pWfdInfo.setWfdEnabled; Android 15 (Robolectric's framework) has no
	 * such method, so P2PConnection reports the failure and the check ends at once.
	 */
	private static android.app.AlertDialog notSupported() throws InterruptedException {
		android.app.AlertDialog[] found = new android.app.AlertDialog[1];
		waitFor("the check's end", 15, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && !(d instanceof ProgressDialog) && d instanceof android.app.AlertDialog)
					found[0] = (android.app.AlertDialog) d;
			return found[0] != null;
		});
		assertEquals("Unable to Add Monitor", shadowOf(found[0]).getTitle().toString());
		assertEquals("Your device does not support this feature.", shadowOf(found[0]).getMessage().toString());
		return found[0];
	}

	@Test
	public void hostDetailsTestAddMonitorSupportReachesWifiP2p() throws Exception {
		RemoteMachineInfo info = hostDetails();
		TextView status = info.findViewById(R.id.test_add_monitor_support_status);
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_test_add_monitor_support).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_change_add_monitor_support_status).getVisibility());
		assertEquals("Unknown", status.getText().toString());

		// Test add monitor support: searching, and the start broadcast that the paused display takes.
		info.findViewById(R.id.rl_test_add_monitor_support).performClick();
		ShadowActivity.IntentForResult test = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(178, test.requestCode);
		assertEquals("STANDIN-0001", test.intent.getStringExtra("machineId"));
		ActivityController<AddMonitorSupport> screen = show(AddMonitorSupport.class, test.intent);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.fenvafen.filemanager.BC_START_P2P_CONNECTION".equals(i.getAction())));
		android.app.AlertDialog error = notSupported();
		assertNotNull(display.get().p2pconnection.channel);
		assertEquals(AddMonitorSupport.STATUS_NOT_SUPPORTED, CCommonData.getAddMonitorStatus("STANDIN-0001"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.fenvafen.filemanager.BC_STOP_P2P_CONNECTION".equals(i.getAction())));

		// Ok: back to the details (180), whose rows show the saved status.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertEquals(180, shadowOf(screen.get()).getResultCode());
		screen.pause().stop().destroy();
		screens.remove(screen);
		shadowOf(info).receiveResult(test.intent, 180, null);
		infoScreen.resume();
		paused.remove(infoScreen);
		assertEquals("Not Supported", status.getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.rl_add_monitor_to_host).getVisibility());
	}

	/**
	 * From the machine list (175): a host whose status the user set to supported, with "add monitor
	 * on connect" on, goes through AddMonitorSupport before it connects; its check ends on this
	 * phone as not supported, Ok there (177) returns to the list, which makes no connection.
	 */
	@Test
	public void hostSetToAddAMonitorGoesThroughAddMonitorSupportBeforeConnecting() throws Exception {
		RemoteMachineInfo info = hostDetails();
		info.findViewById(R.id.rl_change_add_monitor_support_status).performClick();
		Dialog change = ShadowDialog.getLatestDialog();
		((Spinner) change.findViewById(R.id.select_add_monitor_status)).setSelection(AddMonitorSupport.STATUS_SUPPPORT_AVAILABLE);
		change.findViewById(R.id.btnSave).performClick();
		assertEquals("Supported", ((TextView) info.findViewById(R.id.test_add_monitor_support_status)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.rl_add_monitor_to_host).getVisibility());
		info.findViewById(R.id.rl_add_monitor_to_host).performClick();
		assertTrue(CCommonData.getAddMonitorDefaultConnect("STANDIN-0001"));

		// The typed-address route's Connect (result 1): the list opens AddMonitorSupport first.
		info.findViewById(R.id.rl_custom_ip).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.connect).performClick();
		assertEquals(1, shadowOf(info).getResultCode());
		infoScreen.pause().stop().destroy();
		screens.remove(infoScreen);
		list.resume();
		paused.remove(list);
		shadowOf(list.get()).receiveResult(details.intent, 1, null);
		ShadowActivity.IntentForResult test = shadowOf(list.get()).getNextStartedActivityForResult();
		assertEquals(175, test.requestCode);
		assertEquals(175, test.intent.getIntExtra("addMonitorAction", 0));
		ActivityController<AddMonitorSupport> screen = show(AddMonitorSupport.class, test.intent);
		notSupported().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertEquals(177, shadowOf(screen.get()).getResultCode());
		assertEquals(AddMonitorSupport.STATUS_NOT_SUPPORTED, CCommonData.getAddMonitorStatus("STANDIN-0001"));
		shadowOf(list.get()).receiveResult(test.intent, 177, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CCommonData.m_OlqManager.IsConnected());
		assertFalse(list.get().isFinishing());
	}
}
