package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.host.HostStandIn;

/**
 * The remote display (issue 6) against the stand-in host on 127.0.0.1: from the app's start, the
 * dashboard's Display button, the host list the display opens (request 167) and the typed address
 * of the host, to the host's desktop on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteDisplayTest {
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

	private HostStandIn host;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<RemoteDisplayActivity> displayController;
	private RemoteDisplayActivity display;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
	}

	@After
	public void stopHost() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		if (listController != null)
			listController.pause().stop().destroy();
		if (displayController != null)
			displayController.pause().stop().destroy();
		host.stop();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static Intent nextScreen(Activity activity) {
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** The app's start up to the dashboard, with a stored login, on Wi-Fi. */
	static MainOptionScreen startToDashboard() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putBoolean("TermsFlag", true).putString("UserEmail", "ann@example.com")
				.putString("UserPass", "secret1").putString("LoggedUserName", "Ann").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = nextScreen(splash);
		}
		assertNotNull("dashboard opened", next);
		return Robolectric.buildActivity(MainOptionScreen.class, next).setup().get();
	}

	/**
	 * The host list a tool opened: the host's row and its typed address; the app connects and
	 * the list finishes when the session is authenticated.
	 */
	static ActivityController<MachineListRecyclerView> connectFromHostList(HostStandIn host) throws Exception {
		ActivityController<MachineListRecyclerView> controller = Robolectric.buildActivity(MachineListRecyclerView.class).setup();
		MachineListRecyclerView list = controller.get();
		ProfileRecord pc = new ProfileRecord();
		pc.m_MachineName = "STANDIN-PC";
		pc.m_MachineId = "STANDIN-0001";
		pc.m_Mode = ProfileRecord.MODE_HOST_LAN;
		CCommonData.m_OlqManager.m_ProfRecd = pc;
		Intent ask = new Intent(list, RemoteMachineInfoWithUserGivenIpAndPort.class);
		list.startActivityForResult(ask, 161);
		RemoteMachineInfoWithUserGivenIpAndPort typed = Robolectric.buildActivity(RemoteMachineInfoWithUserGivenIpAndPort.class, ask).setup().get();
		((EditText) typed.findViewById(R.id.ip_address_edit_text)).setText("127.0.0.1");
		((EditText) typed.findViewById(R.id.port_edit_text)).setText(String.valueOf(host.tcpPort()));
		typed.findViewById(R.id.connect_with_custom_ip).performClick();
		shadowOf(list).receiveResult(ask, 1, null);
		waitFor("the authenticated session", list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return controller;
	}

	/** Dashboard → Display → host list (167) → connected; returns when the first full screen is drawn. */
	private void openDisplay() throws Exception {
		MainOptionScreen dashboard = startToDashboard();
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(RemoteDisplayActivity.class.getName(), intent.getComponent().getClassName());
		displayController = Robolectric.buildActivity(RemoteDisplayActivity.class, intent).setup();
		display = displayController.get();
		Intent toList = shadowOf(display).getNextStartedActivityForResult().intent;
		assertEquals(MachineListRecyclerView.class.getName(), toList.getComponent().getClassName());
		listController = connectFromHostList(host);
		shadowOf(display).receiveResult(toList, Activity.RESULT_OK, null);
		waitFor("the host's desktop", () -> host.screen.log().stream().anyMatch(s -> s.startsWith("full screen"))
				&& matchesHost(CCommonData.m_atelier.readBitmapData()));
	}

	/** The app's copy of the host's desktop holds the host's picture (checked on a grid of pixels). */
	private boolean matchesHost(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		BufferedImage expected = host.screen.picture();
		if (bitmap.getWidth() != expected.getWidth() || bitmap.getHeight() != expected.getHeight())
			return false;
		for (int y = 5; y < expected.getHeight(); y += 37)
			for (int x = 3; x < expected.getWidth(); x += 41)
				if ((bitmap.getPixel(x, y) & 0xFFFFFF) != (expected.getRGB(x, y) & 0xFFFFFF))
					return false;
		return true;
	}

	private Bitmap screenshot(String name) throws Exception {
		View root = display.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return bitmap;
	}

	@Test
	public void displayShowsTheHostsDesktop() throws Exception {
		openDisplay();
		assertTrue(CCommonData.m_OlqManager.IsConnected());
		assertEquals("alice", host.authenticatedUser());
		Bitmap shot = screenshot("remote-display");
		// The canvas on the screen shows the host's desktop colour and its window.
		View canvas = display.findViewById(R.id.display_view);
		int[] at = new int[2];
		canvas.getLocationInWindow(at);
		float scale = CCommonData.m_atelier.m_scale;
		int hostX = 40, hostY = 40;
		int px = shot.getPixel(at[0] + CCommonData.m_atelier.m_left + (int) (hostX * scale),
				at[1] + CCommonData.m_atelier.m_top + (int) (hostY * scale));
		assertEquals(Integer.toHexString(host.screen.picture().getRGB(hostX, hostY) & 0xFFFFFF), Integer.toHexString(px & 0xFFFFFF));
	}

	/** The toolbar button with this title (the display's menu entries are action-view buttons). */
	private android.view.MenuItem toolbar(String title) {
		shadowOf(Looper.getMainLooper()).idle();
		android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) display.findViewById(R.id.toolbar_display)).getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				return menu.getItem(i);
		return null;
	}

	private void tap(String title) {
		android.view.MenuItem item = toolbar(title);
		assertNotNull("toolbar button " + title, item);
		item.getActionView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long hostLog(String prefix) {
		return host.screen.log().stream().filter(s -> s.startsWith(prefix)).count();
	}

	@Test
	public void refreshPauseAndResumeTheDisplay() throws Exception {
		openDisplay();
		long full = hostLog("full screen");
		tap("Refresh");
		waitFor("the refreshed screen", () -> hostLog("full screen (refresh)") > 0 && hostLog("full screen") > full);

		// Pause: the host stops sending, the screen says so, and the button offers Play.
		tap("Pause");
		waitFor("the host to pause", () -> hostLog("client") > 0 && host.screen.log().get(host.screen.log().size() - 1).endsWith("paused"));
		assertEquals("Host Session Paused", ((android.widget.TextView) display.findViewById(R.id.live_status_text)).getText().toString());
		assertNotNull(toolbar("Play"));
		long sent = hostLog("full screen");
		tap("Refresh");
		waitFor("the refresh while paused", () -> hostLog("refresh ignored") == 1);
		assertEquals(sent, hostLog("full screen"));

		// Play: the host resumes with a full screen, which the canvas shows.
		tap("Play");
		waitFor("the resumed screen", () -> hostLog("full screen (resume)") >= 2 && matchesHost(CCommonData.m_atelier.readBitmapData()));
		assertNotNull(toolbar("Pause"));
		assertEquals(View.INVISIBLE, display.findViewById(R.id.live_status_text).getVisibility());
	}

	@Test
	public void monitorButtonsListAndSwitchTheHostsMonitors() throws Exception {
		openDisplay();
		// The host has two monitors; the toolbar shows one button for each.
		waitFor("the monitor buttons", () -> toolbar("M1") != null && toolbar("M2") != null);
		assertEquals(1, CCommonData.getCurrentMonitorNo());
		tap("M2");
		waitFor("monitor 2 on the canvas", () -> hostLog("monitor 2 shown") == 1 && host.screen.shownMonitor().number == 2
				&& matchesHost(CCommonData.m_atelier.readBitmapData()));
		assertEquals(2, CCommonData.getCurrentMonitorNo());
		assertEquals(host.screen.shownMonitor().desktop.getRGB() & 0xFFFFFF, CCommonData.m_atelier.readBitmapData().getPixel(40, 40) & 0xFFFFFF);
	}
}
