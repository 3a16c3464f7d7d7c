package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.AccountService;
import stubs.host.HostRelay;
import stubs.host.HostStandIn;

/**
 * The user's host list from the account service, the host details screen and the route it picks,
 * the host password, the internet (UPnP) route, a domain user's login, and the connection log of
 * the display's connect and disconnect. The account
 * stand-in lists the stand-in host with its loopback address and port; the user's settings point
 * the app at the account service on a free port and switch the developer's internet routes on.
 */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {
	private static final String EMAIL = "ann@example.com", PASSWORD = "secret1";

	private HostStandIn host;
	private HostRelay relay;
	private AccountService service;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<RemoteDisplayActivity> displayController;
	private MachineListRecyclerView list;
	private final Properties data = new Properties();

	@Before
	public void startStandIns() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001")
				.user("alice", "Alice Liddell", "wonderland", true)
				.user("bob", "Bob Builder", "canwefixit", false);
		host.start("127.0.0.1", 0, -1);
		// Ann's account: the stand-in host at its address, and a PC of hers that is switched off
		// for remote access.
		data.putAll(annsAccount(host));
		data.setProperty("account.1.host.2.mid", "OFFICE-0002");
		data.setProperty("account.1.host.2.mname", "OFFICE-PC");
		data.setProperty("account.1.host.2.mode", "2");
		// Dan has no host yet; the service mails this download link.
		data.setProperty("account.2.email", "dan@example.com");
		data.setProperty("account.2.password", "secret2");
		data.setProperty("host_software_link", "https://downloads.example/host-setup.exe");
		service = new AccountService(data, Files.createTempDirectory("spool").toFile())
				.start(0, new java.io.File("target/stubs/account-service.p12"));
	}

	@After
	public void stopStandIns() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		if (listController != null)
			listController.pause().stop().destroy();
		if (displayController != null)
			displayController.pause().stop().destroy();
		service.stop();
		if (relay != null)
			relay.stop();
		host.stop();
	}

	/** Ann's account on the account stand-in: the stand-in host at its loopback address and port. */
	static Properties annsAccount(HostStandIn host) {
		Properties data = new Properties();
		data.setProperty("account.1.email", EMAIL);
		data.setProperty("account.1.password", PASSWORD);
		data.setProperty("account.1.fname", "Ann");
		data.setProperty("account.1.lname", "Lee");
		data.setProperty("account.1.host.1.mid", "STANDIN-0001");
		data.setProperty("account.1.host.1.mname", "STANDIN-PC");
		data.setProperty("account.1.host.1.cid", "cid-standin");
		data.setProperty("account.1.host.1.enshostname", "localhost");
		data.setProperty("account.1.host.1.mode", "0");
		data.setProperty("account.1.host.1.ip.1", "127.0.0.1|" + host.tcpPort() + "|00-16-3E-00-00-01");
		return data;
	}

	/**
	 * The account stand-in (a free port) with Ann's account listing the host; Ann's earlier use
	 * left the gateway settings pointing the app at it, and her device id.
	 */
	static AccountService annsAccountService(HostStandIn host) throws Exception {
		AccountService service = new AccountService(annsAccount(host), Files.createTempDirectory("spool").toFile())
				.start(0, new java.io.File("target/stubs/account-service.p12"));
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("unique_device_id", java.util.UUID.randomUUID().toString()).putString("ConGateway", "localhost")
				.putInt("ConType", 1).putInt("ConPort", service.port()).commit();
		return service;
	}

	/** Idles the main looper (its clock too: the code posts delayed work) until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static <T> T await(String what, Supplier<T> value) throws InterruptedException {
		Object[] found = new Object[1];
		waitFor(what, () -> (found[0] = value.get()) != null);
		@SuppressWarnings("unchecked")
		T t = (T) found[0];
		return t;
	}

	/** The screen of the given kind that the activity opened for a result, or null. */
	private static ShadowActivity.IntentForResult opened(Activity from, Class<?> screen) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(screen.getName()))
				return r;
		return null;
	}

	/** The showing dialog that has the given view, newest first, or null. */
	private static Dialog dialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	private static Dialog messageDialog(String text) {
		Dialog d = dialogWith(R.id.dlg_message);
		return d != null && ((TextView) d.findViewById(R.id.dlg_message)).getText().toString().equals(text) ? d : null;
	}

	/**
	 * From the app's start (Ann logged in earlier, which stored her login and device id; on Wi-Fi;
	 * with or without the developer settings' internet routes) to the host list of the Files tool.
	 */
	private void openHostList(boolean internetRoutes) throws Exception {
		openFilesHostList(startToDashboard(internetRoutes));
	}

	/** The app's start as Ann left it (see openHostList), up to the dashboard it opens. */
	private Intent startToDashboard(boolean internetRoutes) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putBoolean("TermsFlag", true).putString("UserEmail", EMAIL).putString("UserPass", PASSWORD)
				.putString("LoggedUserName", "Ann Lee")
				.putString("unique_device_id", java.util.UUID.randomUUID().toString()).putString("ConGateway", "localhost").putInt("ConType", 1)
				.putInt("ConPort", service.port()).putBoolean("isDeveloperMode", internetRoutes)
				.putBoolean("enableExpFeaturesDisplay", internetRoutes).putBoolean("isDisplayOverInternet", internetRoutes)
				.putBoolean("isDisplayOverInternetDirect", internetRoutes).commit();
		onWifi();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		return await("the dashboard", () -> started(splash, MainOptionScreen.class));
	}

	/** Permissions granted earlier; on Wi-Fi. */
	private static void onWifi() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The screen of the given kind that the activity started (not for a result), or null. */
	private static Intent started(Activity from, Class<?> screen) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
				return i;
		return null;
	}

	/** The dashboard's Files tool, and the host list it picks its host in. */
	private void openFilesHostList(Intent toDashboard) {
		MainOptionScreen dashboard = Robolectric.buildActivity(MainOptionScreen.class, toDashboard).setup().get();
		dashboard.findViewById(R.id.btn_dashboard_files).performClick();
		assertNotNull(opened(dashboard, FileManager.class));
		// FileManager picks its host in the host list (request 151).
		listController = Robolectric.buildActivity(MachineListRecyclerView.class).setup();
		list = listController.get();
	}

	/** The list's row of the named host, once it is drawn. */
	private static View row(MachineListRecyclerView list, String name) throws InterruptedException {
		return await("the row of " + name, () -> {
			RecyclerView rv = list.findViewById(R.id.rv_hostMachine);
			for (int i = 0; i < rv.getChildCount(); i++) {
				TextView t = rv.getChildAt(i).findViewById(R.id.machine_list_tv_machine_name);
				if (t != null && name.contentEquals(t.getText()))
					return rv.getChildAt(i);
			}
			return null;
		});
	}

	private static int icon(View row, int id) {
		ImageView v = row.findViewById(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Waits until the row shows these host, LAN and cloud icons (0 = none). */
	private void waitForIcons(String name, int hostIcon, int lanIcon, int cloudIcon) throws InterruptedException {
		waitFor(name + "'s status icons", () -> {
			try {
				View r = row(list, name);
				return icon(r, R.id.host_pc_icon) == hostIcon && icon(r, R.id.iv_lan_status) == lanIcon
						&& icon(r, R.id.iv_cloud_status) == cloudIcon;
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The host's details from its row's info button: the screen opened for request 161. */
	private static ShadowActivity.IntentForResult openDetails(MachineListRecyclerView list, String name) throws Exception {
		row(list, name).findViewById(R.id.rl_machine_list_row1_right).performClick();
		ShadowActivity.IntentForResult details = opened(list, RemoteMachineInfo.class);
		assertNotNull("host details opened", details);
		assertEquals(161, details.requestCode);
		return details;
	}

	/**
	 * In the host list: the host's row, its details and their typed-address route, with the
	 * address the dialog offers (the account's), and Connect.
	 */
	static void connectByTheDetailsRoute(MachineListRecyclerView list, HostStandIn host) throws Exception {
		ShadowActivity.IntentForResult details = openDetails(list, "STANDIN-PC");
		RemoteMachineInfo info = Robolectric.buildActivity(RemoteMachineInfo.class, details.intent).setup().get();
		info.findViewById(R.id.rl_custom_ip).performClick();
		Dialog ask = dialogWith(R.id.ip_address_edit_text);
		assertEquals("127.0.0.1", ((TextView) ask.findViewById(R.id.ip_address_edit_text)).getText().toString());
		assertEquals(String.valueOf(host.tcpPort()), ((TextView) ask.findViewById(R.id.port_edit_text)).getText().toString());
		ask.findViewById(R.id.connect).performClick();
		assertTrue(info.isFinishing());
		assertEquals(1, shadowOf(info).getResultCode());
		shadowOf(list).receiveResult(details.intent, 1, null);
	}

	@Test
	public void hostListShowsTheAccountsHostsWithTheirStatusAndKeepsThemInTheCache() throws Exception {
		openHostList(true);
		// Online in the cloud: host lit, cloud lit, LAN dark. Disabled: both greyed.
		waitForIcons("STANDIN-PC", R.drawable.host_connected, R.drawable.lan_disabled, R.drawable.clouds);
		waitForIcons("OFFICE-PC", R.drawable.host_connected_disabled, R.drawable.lan_disabled, R.drawable.clouds_disabled);
		AccountService.Call call = service.calls("/uam/enm/gethosts.php").get(0);
		assertEquals("1", call.get("all"));
		assertEquals(EMAIL, call.get("username"));
		listController.pause().stop().destroy();
		listController = null;

		// Again, with the account service out of reach: the hosts come from the cache, with the
		// time they were last seen (seconds ago, so still online).
		service.stop();
		listController = Robolectric.buildActivity(MachineListRecyclerView.class).setup();
		list = listController.get();
		waitForIcons("STANDIN-PC", R.drawable.host_connected, R.drawable.lan_disabled, R.drawable.clouds);
		waitForIcons("OFFICE-PC", R.drawable.host_connected_disabled, R.drawable.lan_disabled, R.drawable.clouds_disabled);
	}

	/**
	 * Host details: the host's name and routes; the typed-address route, offered with the address
	 * from the account's list, reaches a host that has a host password (a wrong one gives the
	 * code's message); then clearing the cache forgets the saved password.
	 */
	@Test
	public void hostDetailsPickTheRouteAndClearTheCache() throws Exception {
		host.hostPassword("letmein");
		openHostList(false);
		ShadowActivity.IntentForResult details = openDetails(list, "STANDIN-PC");
		RemoteMachineInfo info = Robolectric.buildActivity(RemoteMachineInfo.class, details.intent).setup().get();
		assertEquals("STANDIN-PC", info.getTitle().toString());
		assertEquals("Not Available", ((TextView) info.findViewById(R.id.connect_via_lan_ip)).getText().toString());
		assertEquals("Disabled", ((TextView) info.findViewById(R.id.connect_via_cloud)).getText().toString());
		assertEquals("Clear all cached Host PC data", ((TextView) info.findViewById(R.id.clear_cached_data)).getText().toString());
		info.finish();
		shadowOf(list).receiveResult(details.intent, -1, null);

		connectByTheDetailsRoute(list, host);
		Dialog hap = await("the host password input", () -> dialogWith(R.id.et_host_pass));
		((TextView) hap.findViewById(R.id.et_host_pass)).setText("opensesame");
		hap.findViewById(R.id.btnSave).performClick();
		String again = list.getString(R.string.ENTER_CORRECT_HOST_PASS);
		waitFor("the wrong-password message", () -> messageDialog(again) != null);
		messageDialog(again).findViewById(R.id.dlg_btnPositive).performClick();
		hap = await("the host password input again", () -> dialogWith(R.id.et_host_pass));
		// Back on the input cancels the connection as Cancel does; the next connect asks again.
		hap.onBackPressed();
		waitFor("the cancelled connection", () -> host.connectedClients() == 0 && !CCommonData.m_OlqManager.IsConnected());
		connectByTheDetailsRoute(list, host);
		waitFor("the wrong-password message once more", () -> messageDialog(again) != null);
		messageDialog(again).findViewById(R.id.dlg_btnPositive).performClick();
		hap = await("the host password input once more", () -> dialogWith(R.id.et_host_pass));
		((TextView) hap.findViewById(R.id.et_host_pass)).setText("letmein");
		hap.findViewById(R.id.btnSave).performClick();
		ShadowActivity.IntentForResult login = await("the Windows login", () -> opened(list, WindowsUserLoginActivity.class));
		assertTrue(host.events().toString(), host.events().contains("host password refused"));
		assertTrue(host.events().contains("host password accepted"));
		assertEquals("letmein", CCommonData.m_DBMgr.fillSelectedMachineConnDetails("STANDIN-0001").m_HostPassword);

		// The user leaves the login (disconnect), then clears the host's cached data.
		shadowOf(list).receiveResult(login.intent, 160, null);
		waitFor("the disconnect", () -> host.connectedClients() == 0 && !CCommonData.m_OlqManager.IsConnected());
		details = openDetails(list, "STANDIN-PC");
		info = Robolectric.buildActivity(RemoteMachineInfo.class, details.intent).setup().get();
		info.findViewById(R.id.rl_clear_cached_data).performClick();
		assertEquals(5, shadowOf(info).getResultCode());
		shadowOf(list).receiveResult(details.intent, 5, null);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProfileRecord stored = CCommonData.m_DBMgr.fillSelectedMachineConnDetails("STANDIN-0001");
		assertTrue("host password forgotten: " + stored.m_HostPassword,
				stored.m_HostPassword == null || stored.m_HostPassword.trim().isEmpty());
	}

	/** A host on a domain with nobody logged on: the user list's "Other Users" and the domain login. */
	@Test
	public void domainUserLogsInWithDomainAndName() throws Exception {
		host.domain("CORP");
		for (HostStandIn.WindowsUser u : host.users())
			u.loggedOn = false;
		openHostList(false);
		connectByTheDetailsRoute(list, host);
		ShadowActivity.IntentForResult users = await("the Windows user list", () -> opened(list, WindowsUserList.class));
		WindowsUserList userList = Robolectric.buildActivity(WindowsUserList.class, users.intent).setup().get();
		ListView rows = userList.findViewById(android.R.id.list);
		assertEquals(3, rows.getAdapter().getCount());
		View other = rows.getAdapter().getView(2, null, rows);
		assertEquals("Other Users", ((TextView) other.findViewById(R.id.rowTextOfWinList)).getText().toString());
		rows.performItemClick(other, 2, 2);
		ShadowActivity.IntentForResult domain = opened(userList, WindowsUserDomainLogin.class);
		assertNotNull("domain login opened", domain);

		WindowsUserDomainLogin login = Robolectric.buildActivity(WindowsUserDomainLogin.class, domain.intent).setup().get();
		((EditText) login.findViewById(R.id.et_domain_name)).setText("bob");
		((EditText) login.findViewById(R.id.et_domain_password)).setText("canwefixit");
		login.findViewById(R.id.domain_login).performClick();
		assertNotNull(messageDialog("Username format is incorrect, Please enter correct Username."));
		messageDialog("Username format is incorrect, Please enter correct Username.").dismiss();
		((EditText) login.findViewById(R.id.et_domain_name)).setText("CORP\\");
		login.findViewById(R.id.domain_login).performClick();
		messageDialog("Username format is incorrect, Please enter correct Username.").dismiss();

		((EditText) login.findViewById(R.id.et_domain_name)).setText("CORP\\bob");
		login.findViewById(R.id.domain_login).performClick();
		waitFor("the authenticated session", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("bob", host.authenticatedUser());
		assertEquals("bob@CORP", CCommonData.m_DBMgr.fillSelectedMachineConnDetails("STANDIN-0001").m_WinName);
		assertNull(messageDialog("Please enter correct Username/Password."));
	}

	/**
	 * A user without hosts who logged in earlier: the start (stored login) opens the dashboard, the
	 * list offers the host software, and "E-mail me" has the account service mail its download
	 * link. The start chooses the account server for this call as the login does (the gateway),
	 * which names no port, so the service runs on 443 (waiting while another test has it).
	 */
	@Test
	public void emptyHostListEmailsTheHostSoftwareLink() throws Exception {
		restartService(443);
		// A new process of the app: no account server chosen by an earlier login.
		CCommonData.m_currentServer = OLQ.CAppSettings.CONNECTION_DEFAULT_ONS;
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putBoolean("TermsFlag", true).putString("UserEmail", "dan@example.com").putString("UserPass", "secret2")
				.putString("LoggedUserName", "Dan").putString("ConGateway", "localhost").putInt("ConType", 1)
				.putInt("ConPort", 443).commit();
		onWifi();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		openFilesHostList(await("the dashboard", () -> started(splash, MainOptionScreen.class)));

		Dialog offer = await("the host software offer", () -> dialogWith(R.id.btn_email_me));
		offer.findViewById(R.id.btn_email_me).performClick();
		String sent = list.getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SENT_PART1) + "dan@example.com"
				+ list.getString(R.string.INSTALL_HOST_SOFTWARE_LINK_SENT_PART2);
		await("the link-sent message", () -> messageDialog(sent));
		assertEquals(1, service.mails().size());
		assertEquals("dan@example.com", service.mails().get(0).to);
		assertEquals("https://downloads.example/host-setup.exe", service.mails().get(0).link);
	}

	/** The account service again with the data as it is now, on the port (443: waiting while another test has it). */
	private void restartService(int port) throws Exception {
		service.stop();
		service = null;
		for (long end = System.currentTimeMillis() + 120_000; service == null; ) {
			try {
				service = new AccountService(data, Files.createTempDirectory("spool").toFile())
						.start(port, new java.io.File("target/stubs/account-service.p12"));
			} catch (java.net.BindException busy) {
				assertTrue("port 443 stayed busy", System.currentTimeMillis() < end);
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * The connection log: connecting from the Display tool posts the connect to the
	 * account service's log_connection.php, and the display's Disconnect posts the
	 * disconnect with the row the service gave. ConnectDisconnectLogAPI names no port: the service
	 * is on 443.
	 */
	@Test
	public void displaysConnectAndDisconnectAreLoggedWithTheAccountService() throws Exception {
		restartService(443);
		MainOptionScreen dashboard = Robolectric.buildActivity(MainOptionScreen.class, startToDashboard(false)).setup().get();
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		displayController = Robolectric.buildActivity(RemoteDisplayActivity.class,
				opened(dashboard, RemoteDisplayActivity.class).intent).setup();
		RemoteDisplayActivity display = displayController.get();
		ShadowActivity.IntentForResult pick = await("the host list", () -> opened(display, MachineListRecyclerView.class));
		listController = Robolectric.buildActivity(MachineListRecyclerView.class, pick.intent).setup();
		list = listController.get();
		connectByTheDetailsRoute(list, host);

		// The list closes when the host has authenticated the logged-on user, and the display
		// takes the messages from then on (its result arrives before the next message).
		org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 3000 && !list.isFinishing(); i++) {
			if (looper.isIdle())
				Thread.sleep(10);
			else
				looper.runOneTask();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(display).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitFor("the connect log", () -> service.connectionRows().size() == 1);
		AccountService.ConnectionRow logged = service.connectionRows().get(0);
		assertEquals("STANDIN-0001", logged.mid);
		assertEquals("LAN", logged.connect.get("connection_path"));
		assertEquals("127.0.0.1", logged.connect.get("client_ip"));
		android.content.SharedPreferences settings = list.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		assertEquals(settings.getString("unique_device_id", null), logged.connect.get("device_id"));
		assertNotNull(logged.connect.get("connect_time"));
		// The app keeps the row the reply names for the disconnect (the reply reaches the main
		// looper after the service has recorded the row).
		waitFor("the app to keep the log's row", () -> String.valueOf(logged.id).equals(settings.getString("rowId", null)));

		// Disconnect from the display's connection status.
		com.google.android.material.navigation.NavigationView menu = display.findViewById(R.id.nav_view_display);
		display.onNavigationItemSelected(menu.getMenu().findItem(R.id.display_conn_status));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDisconnect).performClick();
		waitFor("the disconnect log", () -> logged.disconnectTime != null);
		waitFor("the host to see the disconnect", () -> host.connectedClients() == 0);
	}

	/**
	 * Connecting over the internet with the developer settings' internet routes on: the
	 * host is not on the LAN and the account lists no address of it, but it has UPnP; a tap on its
	 * row asks the account service for the address its router maps to it (check_external_link.php)
	 * and connects there as a UPnP guest, to an authenticated session.
	 */
	@Test
	public void internetDirectRouteConnectsThroughTheHostsExternalLink() throws Exception {
		data.remove("account.1.host.1.ip.1");
		data.setProperty("account.1.host.1.upnp", "1");
		data.setProperty("account.1.host.1.external_link", "127.0.0.1:" + host.tcpPort());
		restartService(0);
		openHostList(true);
		row(list, "STANDIN-PC").findViewById(R.id.rl_machine_list_row1_left).performClick();
		ShadowActivity.IntentForResult login = await("the Windows login", () -> opened(list, WindowsUserLoginActivity.class));
		WindowsUserLoginActivity screen = Robolectric.buildActivity(WindowsUserLoginActivity.class, login.intent).setup().get();
		((EditText) screen.findViewById(R.id.winpassword)).setText("wonderland");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the authenticated session", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("alice", host.authenticatedUser());

		AccountService.Call lookup = service.calls("/uam/hl/check_external_link.php").get(0);
		assertEquals("0", lookup.get("mode"));
		assertEquals("STANDIN-0001", lookup.get("cid"));
		assertEquals("status=0;external_link=127.0.0.1:" + host.tcpPort() + ";", lookup.reply);
		// Both channels came as UPnP guests (GuestType 0x100000).
		long upnpChannels = host.events().stream().filter(e -> e.contains(" connected, guest type 0x"))
				.filter(e -> (Integer.parseInt(e.substring(e.indexOf(" 0x") + 3), 16) & 0x100000) != 0).count();
		assertEquals(host.events().toString(), 2, upnpChannels);
	}

	/**
	 * The cloud route with the developer settings' internet routes on: the host is neither
	 * on the LAN nor reachable by UPnP, but signed in to the cloud relay that the account names
	 * (enshostname, a loopback address of its own; the app's code uses port 443). A tap on its row
	 * gets a client index from the account service (get_client_index.php) and opens both channels
	 * through the relay, which hands them to the host, to an authenticated session.
	 */
	@Test
	public void cloudRouteConnectsThroughTheRelayTheAccountNames() throws Exception {
		data.remove("account.1.host.1.ip.1");
		data.setProperty("account.1.host.1.enshostname", "127.0.0.2");
		restartService(0);
		relay = new HostRelay().register("cid-standin", host).start("127.0.0.2", 443);
		openHostList(true);
		row(list, "STANDIN-PC").findViewById(R.id.rl_machine_list_row1_left).performClick();
		ShadowActivity.IntentForResult login = await("the Windows login", () -> opened(list, WindowsUserLoginActivity.class));
		WindowsUserLoginActivity screen = Robolectric.buildActivity(WindowsUserLoginActivity.class, login.intent).setup().get();
		((EditText) screen.findViewById(R.id.winpassword)).setText("wonderland");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the authenticated session", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("alice", host.authenticatedUser());

		AccountService.Call index = service.calls("/uam/hl/get_client_index.php").get(0);
		assertEquals("cid-standin", index.get("cid"));
		assertEquals(EMAIL, index.get("username"));
		String given = index.reply.replaceAll(".*ClientIndex=(\\d+);.*", "$1");
		assertEquals(java.util.Arrays.asList("cid cid-standin channel 1 client index " + given,
				"cid cid-standin channel 0 client index " + given), relay.events());
		// Both channels came as cloud (ENS) guests: GuestType 2, not direct (1).
		long cloudChannels = host.events().stream().filter(e -> e.contains(" connected, guest type 0x"))
				.filter(e -> (Integer.parseInt(e.substring(e.indexOf(" 0x") + 3), 16) & 3) == 2).count();
		assertEquals(host.events().toString(), 2, cloudChannels);
	}
}
