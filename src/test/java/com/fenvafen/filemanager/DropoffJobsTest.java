package com.fenvafen.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AccountService;
import stubs.host.HostStandIn;

/**
 * Drop-off (issue 8): items shared into the app or added with "+", and their drop-off into the
 * stand-in host's drop-off folder, from the app's start through the real screens. The host is one
 * of the user's PCs in the stand-in account service; the user connects to it by its address.
 */
@RunWith(RobolectricTestRunner.class)
public class DropoffJobsTest {
	private static final String AUTHORITY = "com.youlinq.atv.provider";

	private HostStandIn host;
	private File disks;
	private AccountService service;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		// FileProvider keeps its roots per authority for the process; each test has its own data dir.
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		disks = Files.createTempDirectory("disks").toFile();
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "", true).disks(disks);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = new AccountService(new File("stubs/account-service/accounts.properties"),
				Files.createTempDirectory("spool").toFile()).start(0, new File("target/stubs/account-service.p12"));
		AccountService.Host pc = new AccountService.Host();
		pc.mid = "STANDIN-0001";
		pc.mname = "STANDIN-PC";
		pc.mode = "1";
		pc.ips.add(new String[] { "127.0.0.1", String.valueOf(host.tcpPort()), "00-11-22-33-44-66" });
		service.account("alice@example.com").hosts.add(pc);
		service.account("alice@example.com").devices.put("5d1c6a8e-device", new java.util.LinkedHashMap<>());
	}

	@After
	public void stopStandIns() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		host.stop();
		service.stop();
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static Intent nextScreen(Activity activity, Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		return null;
	}

	/** The file of the stand-in host's disks folder that stands for a Windows path ("C:\\a" is disks/C/a). */
	private File hostFile(String windowsPath) {
		return new File(disks, windowsPath.charAt(0) + windowsPath.substring(2).replace('\\', '/'));
	}

	/** An item of another app (here: a file the provider serves), with the given bytes. */
	private static Uri item(String name, byte[] bytes) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared");
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, f);
	}

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	/**
	 * What the user's earlier use left: login, terms, permissions, the gateway on this machine,
	 * the drop-off host chosen (bkpMachineName/bkpData) and the connection path set to manual
	 * (SettingsBackupHostConnection); the device is on Wi-Fi.
	 */
	private void earlierUse() {
		Context app = RuntimeEnvironment.getApplication();
		settings().edit().putBoolean("TermsFlag", true).putString("UserEmail", "alice@example.com")
				.putString("UserPass", "Secret123").putString("LoggedUserName", "Alice Archer")
				.putString("unique_device_id", "5d1c6a8e-device")
				.putString("ConGateway", "localhost").putInt("ConType", 1).putInt("ConPort", service.port())
				.putString("bkpMachineName", "STANDIN-PC").putString("bkpData", "STANDIN-0001")
				.putBoolean("isConPathAuto", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The app's start with the given intent, up to the dashboard it opens. */
	private MainOptionScreen startApp(Intent launch) throws Exception {
		SplashActivity splash = open(SplashActivity.class, launch);
		Intent[] next = new Intent[1];
		waitFor("the dashboard", () -> (next[0] = nextScreen(splash, MainOptionScreen.class)) != null);
		return open(MainOptionScreen.class, next[0]);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** START DROPOFF with the manual path: the host's connect options, then its address typed. */
	private void connectByAddress(DropoffService doff) throws Exception {
		// The host is found in the account's host list once the list has come in.
		Intent[] options = new Intent[1];
		waitFor("the host's connect options", () -> {
			doff.findViewById(R.id.start_doff).performClick();
			options[0] = nextScreen(doff, RemoteMachineInfo.class);
			return options[0] != null;
		});
		// RemoteMachineInfo was started for result 161.
		RemoteMachineInfo info = open(RemoteMachineInfo.class, options[0]);
		info.findViewById(R.id.rl_custom_ip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ip_address_edit_text)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.port_edit_text)).setText(String.valueOf(host.tcpPort()));
		dialog.findViewById(R.id.connect).performClick();
		assertTrue(info.isFinishing());
		assertEquals(1, shadowOf(info).getResultCode());
		shadowOf(doff).receiveResult(options[0], 1, null);
	}

	/** A share into the app from another app, as the launcher starts it, up to the drop-off screen. */
	private DropoffService share(Uri... items) throws Exception {
		Intent send;
		if (items.length == 1) {
			send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, items[0]);
		} else {
			ArrayList<Uri> list = new ArrayList<>(java.util.Arrays.asList(items));
			send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		}
		MainOptionScreen dashboard = startApp(send);
		ShadowActivity.IntentForResult doff = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(DropoffService.class.getName(), doff.intent.getComponent().getClassName());
		return open(DropoffService.class, doff.intent);
	}

	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/**
	 * Job 1: one item shared, then several while the first is unsent (append), then one more
	 * (replace), then the list deleted. No host is chosen yet, so nothing is sent.
	 */
	@Test
	public void sharedItemsAreCollectedAppendedReplacedAndDeleted() throws Exception {
		earlierUse();
		settings().edit().remove("bkpMachineName").remove("bkpData").commit();
		Uri a = item("a.jpg", bytes(1000, 3)), b = item("b.jpg", bytes(2000, 4)), c = item("c.jpg", bytes(3000, 5)),
				d = item("d.jpg", bytes(4000, 6));

		// With no host chosen the shared item is only kept.
		DropoffService doff = share(a);
		assertEquals(java.util.Arrays.asList(a.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));

		doff = share(b, c);
		Dialog ask = shownDialog();
		assertEquals("There are 1 unsent dropoff items already present. You are sending 2 more item. "
				+ "Do you wish to replace the previous items or append to it.", ((TextView) ask.findViewById(R.id.dlg_message)).getText().toString());
		ask.findViewById(R.id.dlg_btnPositive).performClick(); // Append
		assertEquals(java.util.Arrays.asList(b.toString(), c.toString(), a.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("3 (" + CCommonData.formattedSizeString(6000) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));

		doff = share(d);
		shownDialog().findViewById(R.id.dlg_btnNegative).performClick(); // Replace
		assertEquals(java.util.Arrays.asList(d.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("1 (" + CCommonData.formattedSizeString(4000) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));

		// Menu Delete, confirmed.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(doff);
		doff.onCreateOptionsMenu(menu);
		assertEquals("Delete", menu.getItem(0).getTitle().toString());
		doff.onOptionsItemSelected(menu.getItem(0));
		shownDialog().findViewById(R.id.dlg_btnPositive).performClick();
		assertEquals(null, CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("0 (" + CCommonData.formattedSizeString(0) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));
		assertEquals(0, host.connectedClients());
	}

	/** Job 2: two items added with "+" arrive in the host's drop-off folder with the same bytes. */
	@Test
	public void dropOffSendsTheItemsToTheHostsDropoffFolder() throws Exception {
		earlierUse();
		byte[] photo = bytes(150_000, 1), note = bytes(1234, 2);
		Uri[] items = { item("photo.jpg", photo), item("note.txt", note) };
		MainOptionScreen dashboard = startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

		dashboard.findViewById(R.id.btn_dashboard_dropoff).performClick();
		DropoffService doff = open(DropoffService.class, shadowOf(dashboard).getNextStartedActivityForResult().intent);
		for (Uri uri : items) {
			doff.findViewById(R.id.doff_iv_to_add_uris).performClick();
			ShadowActivity.IntentForResult chooser = shadowOf(doff).getNextStartedActivityForResult();
			assertEquals(184, chooser.requestCode);
			shadowOf(doff).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
		}
		assertEquals("2 (" + CCommonData.formattedSizeString(photo.length + note.length) + ")",
				text(doff, R.id.doff_tv_files_to_be_dropped_value));

		connectByAddress(doff);
		waitFor("the summary card", () -> doff.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);

		String folder = settings().getString("fixedDoffPath", null);
		assertNotNull(folder);
		assertTrue(folder, folder.startsWith("C:\\Users\\alice\\ShareHub\\Dropoff\\From Alice Archer ("));
		assertArrayEquals(photo, Files.readAllBytes(hostFile(folder + "\\photo.jpg").toPath()));
		assertArrayEquals(note, Files.readAllBytes(hostFile(folder + "\\note.txt").toPath()));
		assertEquals("2 items Dropped off at following location", text(doff, R.id.doff_tv_doff_path_summary));
		assertEquals("STANDIN-PC", text(doff, R.id.doff_tv_doff_target_name));
		assertEquals(folder, text(doff, R.id.doff_tv_doff_path));
		assertEquals("100%", text(doff, R.id.doff_tv_total_file_progress_value));
		// Both went, so nothing is left to send.
		assertEquals(0, CCommonData.getArrayList(settings(), "dropoffUriList").size());
	}
}
