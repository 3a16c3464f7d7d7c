package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;
import OLQ.OLQBroadcastRequestForIp;
import OLQ.OlqMachineCallbackInterface;
import OLQ.ProfileRecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AccountService;
import stubs.host.HostStandIn;

/**
 * The LAN features: discovery (the app's own OLQBroadcastRequestForIp broadcasts on
 * UDP 50620 and finds the stand-in host), connecting with a visitor's share code and
 * forgetting a host found on the LAN. The app binds UDP 50620 itself without address reuse, so the
 * stand-in can't share its network namespace: the test puts the stand-in (its main(), as a
 * process) in a network namespace of its own, linked to this one by a veth pair (10.231.0.1 here,
 * 10.231.0.2 there), and gives the device that Wi-Fi link through Robolectric's shadows. Needs
 * root and iproute2 (as .ci/run has).
 */
@RunWith(RobolectricTestRunner.class)
public class LanDiscoveryTest {
	private static final String NS = "ylqhost" + ProcessHandle.current().pid();
	private static final String VETH = "ylqv" + (ProcessHandle.current().pid() % 10000);
	private Process standIn;
	private AccountService service;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<RemoteDisplayActivity> displayController;
	private Intent toList;

	private static int run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		return p.waitFor();
	}

	/** An IPv4 address as Android's WifiInfo/DhcpInfo ints hold it (first byte lowest). */
	private static int androidInt(String address) throws Exception {
		byte[] b = InetAddress.getByName(address).getAddress();
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
	}

	@After
	public void tearDown() throws Exception {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		if (listController != null)
			listController.pause().stop().destroy();
		if (displayController != null)
			displayController.pause().stop().destroy();
		if (service != null)
			service.stop();
		if (standIn != null)
			standIn.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
		run("ip", "link", "del", VETH + "a");
		run("ip", "netns", "del", NS);
	}

	private final List<String> hostLog = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The stand-in host, started as a user would start it, in a network namespace of its own. */
	private void startStandInOnTheLan(String... options) throws Exception {
		// .ci/run installs iproute2; the tests run as root, which a network namespace needs.
		assertEquals("ip netns works", 0, run("ip", "netns", "list"));
		assertEquals(0, run("ip", "netns", "add", NS));
		assertEquals(0, run("ip", "link", "add", VETH + "a", "type", "veth", "peer", "name", VETH + "b"));
		assertEquals(0, run("ip", "link", "set", VETH + "b", "netns", NS));
		assertEquals(0, run("ip", "addr", "add", "10.231.0.1/24", "dev", VETH + "a"));
		assertEquals(0, run("ip", "link", "set", VETH + "a", "up"));
		assertEquals(0, run("ip", "netns", "exec", NS, "ip", "addr", "add", "10.231.0.2/24", "dev", VETH + "b"));
		assertEquals(0, run("ip", "netns", "exec", NS, "ip", "link", "set", VETH + "b", "up"));

		// The folder holding stubs/host/HostStandIn.class (Robolectric's class loader has no code source).
		File classFile = new File(HostStandIn.class.getResource("HostStandIn.class").toURI());
		String classes = classFile.getParentFile().getParentFile().getParentFile().getPath();
		List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", NS,
				System.getProperty("java.home") + "/bin/java", "-cp", classes, HostStandIn.class.getName(),
				"--bind", "10.231.0.2", "--port", "5901", "--udp", "50620", "--name", "STANDIN-PC", "--id", "STANDIN-0001"));
		cmd.addAll(Arrays.asList(options));
		standIn = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
		BlockingQueue<String> ready = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					hostLog.add(line);
					if (line.startsWith("stand-in host ready")) ready.add(line);
				}
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		assertNotNull("stand-in started: " + hostLog, ready.poll(20, TimeUnit.SECONDS));
	}

	/** The device: on Wi-Fi at 10.231.0.1/24. */
	private static void onTheLansWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("10.231.0.1"));
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = androidInt("10.231.0.1");
		dhcp.netmask = androidInt("255.255.255.0");
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	/** Waits (up to 5 s: the stand-in's output is read by another thread) for a line of its log. */
	private void waitForHostLog(String line) throws InterruptedException {
		for (int i = 0; i < 50 && !hostLog.toString().contains(line); i++)
			Thread.sleep(100);
		assertTrue(hostLog.toString(), hostLog.toString().contains(line));
	}

	@Test
	public void broadcastFindsTheStandInHostOnTheLan() throws Exception {
		startStandInOnTheLan();
		onTheLansWifi();
		Context app = RuntimeEnvironment.getApplication();

		// The app's discovery, as OlqMachineManager runs it, until the host answers.
		BlockingQueue<ProfileRecord> found = new LinkedBlockingQueue<>();
		OLQBroadcastRequestForIp discovery = new OLQBroadcastRequestForIp(app);
		OlqMachineCallbackInterface callback = found::add;
		Thread t = new Thread(() -> discovery.RABroadcast_FetchAllViaCallback("ann@example.com", callback));
		t.start();
		ProfileRecord pc = found.poll(20, TimeUnit.SECONDS);
		discovery.CleanupSocket();
		t.join(5000);

		assertNotNull("a host answered; host log: " + hostLog, pc);
		assertEquals("10.231.0.2", pc.m_HostName);
		assertEquals(5901, pc.m_HostPort);
		assertEquals("STANDIN-PC", pc.m_MachineName);
		assertEquals("STANDIN-0001", pc.m_MachineId);
		assertTrue(ProfileRecord.isStatusConnectedLAN(pc.m_Mode));
		waitForHostLog("discovery request (RA) for 'ann@example.com'");
	}

	/** The account service on a free port, and the user's settings pointing the app at it. */
	private void startAccountService(Properties data) throws Exception {
		service = new AccountService(data, Files.createTempDirectory("spool").toFile())
				.start(0, new File("target/stubs/account-service.p12"));
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("ConGateway", "localhost").putInt("ConType", 1).putInt("ConPort", service.port()).commit();
	}

	/** Dashboard, Display, and the host list the display opens (167). */
	private MachineListRecyclerView displaysHostList(MainOptionScreen dashboard) {
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		displayController = Robolectric.buildActivity(RemoteDisplayActivity.class, intent).setup();
		toList = shadowOf(displayController.get()).getNextStartedActivityForResult().intent;
		listController = Robolectric.buildActivity(MachineListRecyclerView.class, toList).setup();
		return listController.get();
	}

	/**
	 * Runs the main looper one message at a time (the clock moving on while it is idle) until the
	 * list closes, which it does when the host has authenticated the session.
	 */
	private void waitForTheSession(MachineListRecyclerView list) throws InterruptedException {
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 6000 && !list.isFinishing(); i++) {
			if (looper.isIdle()) {
				org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue("the list closed; host log: " + hostLog, list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(CCommonData.m_OlqManager.IsConnected());
	}

	/** The list's row of the named host, once it is drawn. */
	private static View row(MachineListRecyclerView list, String name) throws InterruptedException {
		View[] found = new View[1];
		RemoteDisplayTest.waitFor("the row of " + name, () -> {
			androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rv_hostMachine);
			for (int i = 0; i < rv.getChildCount(); i++) {
				TextView t = rv.getChildAt(i).findViewById(R.id.machine_list_tv_machine_name);
				if (t != null && name.contentEquals(t.getText()))
					found[0] = rv.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The showing dialog of the share code, once its input is labelled with this text. */
	private static Dialog shareCodeDialog(String label) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && d.findViewById(R.id.et_share_code) != null
					&& label.contentEquals(((TextView) d.findViewById(R.id.lab_input_name)).getText()))
				return d;
		}
		return null;
	}

	private static void enter(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.et_share_code)).setText(text);
		dialog.findViewById(R.id.btnConnect).performClick();
	}

	/**
	 * Connecting with a visitor's share code: the host list's Visitor Access asks
	 * for the code, the account service validates it (sharecode_connect.php) and asks for its
	 * password, the app finds the host on the LAN by share-code discovery (flags 105/106) and
	 * connects with the code, up to an authenticated session.
	 */
	@Test
	public void shareCodeConnectsToTheHostOnTheLan() throws Exception {
		startStandInOnTheLan("--share-code", "k7m2q9:visit0r", "--users", "stubs/host/users.txt");
		Properties data = new Properties();
		data.setProperty("account.1.email", "ann@example.com");
		data.setProperty("account.1.password", "secret1");
		data.setProperty("account.2.email", "carl@example.com");
		data.setProperty("account.2.password", "carlpass1");
		data.setProperty("account.2.host.1.mid", "STANDIN-0001");
		data.setProperty("account.2.host.1.mname", "STANDIN-PC");
		data.setProperty("account.2.host.1.cid", "cid-standin");
		data.setProperty("account.2.host.1.enshostname", "localhost");
		data.setProperty("account.2.host.1.sharecode", "k7m2q9");
		data.setProperty("account.2.host.1.sharecode_password", "visit0r");
		startAccountService(data);
		MainOptionScreen dashboard = RemoteDisplayTest.startToDashboard();
		onTheLansWifi();

		// Dashboard, Display, its host list; Ann has no host of her own.
		MachineListRecyclerView list = displaysHostList(dashboard);
		android.view.Menu menu = shadowOf(list).getOptionsMenu();
		android.view.MenuItem visitor = null;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(list.getString(R.string.STR_VISITOR_ACCESS)))
				visitor = menu.getItem(i);
		list.onOptionsItemSelected(visitor);

		// The code (typed in capitals: the app sends it in lower case), then the password it asks for.
		enter(shareCodeDialog(list.getString(R.string.STR_VISITOR_PASS_CODE)), "K7M2Q9");
		String askPassword = list.getString(R.string.STR_VISITOR_PASSWORD);
		RemoteDisplayTest.waitFor("the share code's password input", () -> shareCodeDialog(askPassword) != null);
		enter(shareCodeDialog(askPassword), "visit0r");

		waitForTheSession(list);
		List<AccountService.Call> calls = service.calls("/uam/hl/sharecode_connect.php");
		assertEquals(2, calls.size());
		assertEquals("k7m2q9", calls.get(0).get("sharecode"));
		assertEquals("Status=-6;", calls.get(0).reply);
		assertEquals("visit0r", calls.get(1).get("sharecode_password"));
		assertTrue(calls.get(1).reply, calls.get(1).reply.startsWith("Status=0,Cid=cid-standin,"));
		waitForHostLog("discovery request (share code) matches");
		waitForHostLog("share code 'k7m2q9' accepted");
	}

	/**
	 * Forgetting a host found on the LAN: a connection keeps the host's data;
	 * after a disconnect, the host's details offer "Remove this PC from Host list"
	 * (result 6), which deletes that data.
	 */
	@Test
	public void removingAHostFoundOnTheLanForgetsItsData() throws Exception {
		startStandInOnTheLan("--users", "stubs/host/users.txt");
		Properties data = new Properties();
		data.setProperty("account.1.email", "ann@example.com");
		data.setProperty("account.1.password", "secret1");
		startAccountService(data);
		MainOptionScreen dashboard = RemoteDisplayTest.startToDashboard();
		onTheLansWifi();

		MachineListRecyclerView list = displaysHostList(dashboard);
		row(list, "STANDIN-PC").findViewById(R.id.rl_machine_list_row1_left).performClick();
		waitForTheSession(list);
		assertEquals("STANDIN-PC", CCommonData.m_DBMgr.fillSelectedMachineConnDetails("STANDIN-0001").m_MachineName);
		RemoteDisplayActivity display = displayController.get();
		shadowOf(display).receiveResult(toList, Activity.RESULT_OK, null);
		// The user sees the desktop (the session's start handled) before tapping Disconnect.
		RemoteDisplayTest.waitFor("the desktop", () -> CCommonData.m_OlqManager.GetIntermediateState()
				== OLQ.COlqManager.ConnectionIntermediateStates.INTERMEDIATE_STATE_CONNECTING_B
				&& display.findViewById(R.id.live_status_text).getVisibility() == View.INVISIBLE);
		com.google.android.material.navigation.NavigationView menu = display.findViewById(R.id.nav_view_display);
		display.onNavigationItemSelected(menu.getMenu().findItem(R.id.display_conn_status));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDisconnect).performClick();
		RemoteDisplayTest.waitFor("the disconnect", () -> !CCommonData.m_OlqManager.IsConnected());
		listController.pause().stop().destroy();
		displayController.pause().stop().destroy();

		list = displaysHostList(dashboard);
		row(list, "STANDIN-PC").findViewById(R.id.rl_machine_list_row1_right).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult details = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(161, details.requestCode);
		RemoteMachineInfo info = Robolectric.buildActivity(RemoteMachineInfo.class, details.intent).setup().get();
		TextView remove = info.findViewById(R.id.clear_cached_data);
		assertEquals("Remove this PC from Host list", remove.getText().toString());
		remove.performClick();
		assertEquals(6, shadowOf(info).getResultCode());
		shadowOf(list).receiveResult(details.intent, 6, null);
		assertNull(CCommonData.m_DBMgr.fillSelectedMachineConnDetails("STANDIN-0001"));
	}
}
