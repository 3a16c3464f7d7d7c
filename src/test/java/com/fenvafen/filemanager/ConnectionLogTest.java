package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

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
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.AccountService;
import stubs.host.HostStandIn;

/**
 * The connection log (issue 4, job 6): connecting to a host from the Display tool posts the
 * connect to the account service's log_connection.php, and the display's Disconnect posts the
 * disconnect with the row the service gave. ConnectDisconnectLogAPI calls https://gateway/ with
 * no port, so the account service must be on 443; other tests (in other worktrees too) use it,
 * so the service waits for the port.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLogTest {
	private static final String EMAIL = "ann@example.com", PASSWORD = "secret1";

	private HostStandIn host;
	private AccountService service;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<RemoteDisplayActivity> displayController;

	@Before
	public void startStandIns() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true);
		host.start("127.0.0.1", 0, -1);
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
		for (int tries = 0; service == null; tries++) {
			try {
				service = new AccountService(data, Files.createTempDirectory("spool").toFile())
						.start(443, new File("target/stubs/account-service.p12"));
			} catch (BindException busy) {
				if (tries > 120)
					throw busy;
				Thread.sleep(1000);
			}
		}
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
		host.stop();
	}

	private static <T> T await(String what, Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T t = value.get();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		await(what, () -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	private static ShadowActivity.IntentForResult opened(Activity from, Class<?> screen) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(screen.getName()))
				return r;
		return null;
	}

	@Test
	public void connectAndDisconnectAreLoggedWithTheAccountService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putBoolean("TermsFlag", true).putString("UserEmail", EMAIL).putString("UserPass", PASSWORD)
				.putString("LoggedUserName", "Ann Lee").putString("unique_device_id", "device-ann-1")
				.putString("ConGateway", "localhost").putInt("ConType", 1).putInt("ConPort", 443).commit();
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

		// Start, dashboard, Display: the display opens the host list to pick a host (167).
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = await("the dashboard", () -> {
			Intent i;
			while ((i = shadowOf(splash).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(MainOptionScreen.class.getName()))
					return i;
			return null;
		});
		MainOptionScreen dashboard = Robolectric.buildActivity(MainOptionScreen.class, next).setup().get();
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		ShadowActivity.IntentForResult display = opened(dashboard, RemoteDisplayActivity.class);
		displayController = Robolectric.buildActivity(RemoteDisplayActivity.class, display.intent).setup();
		RemoteDisplayActivity screen = displayController.get();
		ShadowActivity.IntentForResult pick = await("the host list", () -> opened(screen, MachineListRecyclerView.class));
		listController = Robolectric.buildActivity(MachineListRecyclerView.class, pick.intent).setup();
		MachineListRecyclerView list = listController.get();

		// The host's details, and its address from the account's list.
		View row = await("the host's row", () -> {
			RecyclerView rv = list.findViewById(R.id.rv_hostMachine);
			for (int i = 0; i < rv.getChildCount(); i++) {
				TextView t = rv.getChildAt(i).findViewById(R.id.machine_list_tv_machine_name);
				if (t != null && "STANDIN-PC".contentEquals(t.getText()))
					return rv.getChildAt(i);
			}
			return null;
		});
		row.findViewById(R.id.rl_machine_list_row1_right).performClick();
		ShadowActivity.IntentForResult details = opened(list, RemoteMachineInfo.class);
		RemoteMachineInfo info = Robolectric.buildActivity(RemoteMachineInfo.class, details.intent).setup().get();
		info.findViewById(R.id.rl_custom_ip).performClick();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		shown.get(shown.size() - 1).findViewById(R.id.connect).performClick();
		shadowOf(list).receiveResult(details.intent, shadowOf(info).getResultCode(), null);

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
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitFor("the connect log", () -> service.connectionRows().size() == 1);
		AccountService.ConnectionRow logged = service.connectionRows().get(0);
		assertEquals("STANDIN-0001", logged.mid);
		assertEquals("LAN", logged.connect.get("connection_path"));
		assertEquals("127.0.0.1", logged.connect.get("client_ip"));
		assertEquals("device-ann-1", logged.connect.get("device_id"));
		assertNotNull(logged.connect.get("connect_time"));

		// Disconnect from the display's connection status.
		NavigationView menu = screen.findViewById(R.id.nav_view_display);
		screen.onNavigationItemSelected(menu.getMenu().findItem(R.id.display_conn_status));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDisconnect).performClick();
		waitFor("the disconnect log", () -> logged.disconnectTime != null);
		waitFor("the host to see the disconnect", () -> host.connectedClients() == 0);
	}
}
