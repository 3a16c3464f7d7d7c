package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
 * The remote display against the stand-in host on 127.0.0.1: from the app's start, the
 * dashboard's Display button, the host list the display opens (request 167) with the account's
 * host, its details and their typed address, to the host's desktop on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteDisplayTest {
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

	HostStandIn host;
	private stubs.AccountService service;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<RemoteDisplayActivity> displayController;
	RemoteDisplayActivity display;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = HostListTest.annsAccountService(host);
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
		service.stop();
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
	 * The host list a tool opened (its intent): the account's host, its details and their
	 * typed-address route; the app connects and the list finishes when the session is authenticated.
	 */
	static ActivityController<MachineListRecyclerView> connectFromHostList(Intent toList, HostStandIn host) throws Exception {
		ActivityController<MachineListRecyclerView> controller = Robolectric.buildActivity(MachineListRecyclerView.class, toList).setup();
		MachineListRecyclerView list = controller.get();
		HostListTest.connectByTheDetailsRoute(list, host);
		waitFor("the authenticated session", list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		return controller;
	}

	/** Dashboard → Display → host list (167) → connected; returns when the first full screen is drawn. */
	void openDisplay() throws Exception {
		connectDisplay();
		waitFor("the host's desktop", () -> host.screen.log().stream().anyMatch(s -> s.startsWith("full screen"))
				&& matchesHost(CCommonData.m_offScreenBuffer.readBitmapData()));
	}

	/** Dashboard → Display → host list (167) → connected. */
	void connectDisplay() throws Exception {
		MainOptionScreen dashboard = startToDashboard();
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(RemoteDisplayActivity.class.getName(), intent.getComponent().getClassName());
		displayController = Robolectric.buildActivity(RemoteDisplayActivity.class, intent).setup();
		display = displayController.get();
		Intent toList = shadowOf(display).getNextStartedActivityForResult().intent;
		assertEquals(MachineListRecyclerView.class.getName(), toList.getComponent().getClassName());
		listController = connectFromHostList(toList, host);
		shadowOf(display).receiveResult(toList, Activity.RESULT_OK, null);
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
		float scale = CCommonData.m_offScreenBuffer.m_scale;
		int hostX = 40, hostY = 40;
		int px = shot.getPixel(at[0] + CCommonData.m_offScreenBuffer.m_left + (int) (hostX * scale),
				at[1] + CCommonData.m_offScreenBuffer.m_top + (int) (hostY * scale));
		assertEquals(Integer.toHexString(host.screen.picture().getRGB(hostX, hostY) & 0xFFFFFF), Integer.toHexString(px & 0xFFFFFF));
	}

	/** The toolbar button with this title (the display's menu entries are action-view buttons). */
	android.view.MenuItem toolbar(String title) {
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
		waitFor("the resumed screen", () -> hostLog("full screen (resume)") >= 2 && matchesHost(CCommonData.m_offScreenBuffer.readBitmapData()));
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
				&& matchesHost(CCommonData.m_offScreenBuffer.readBitmapData()));
		assertEquals(2, CCommonData.getCurrentMonitorNo());
		assertEquals(host.screen.shownMonitor().desktop.getRGB() & 0xFFFFFF, CCommonData.m_offScreenBuffer.readBitmapData().getPixel(40, 40) & 0xFFFFFF);
	}


	/** What the canvas draws now. */
	Bitmap drawnCanvas() {
		View canvas = display.findViewById(R.id.display_view);
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The canvas shows the host's picture at the off-screen buffer's scale and offset: each screen pixel
	 * (x, y) is the host's pixel ((x - m_left) / m_scale, (y - m_top) / m_scale). Checked on a
	 * grid, where the host's picture is one colour around that pixel.
	 */
	private void assertShowsHostAtScaleAndOffset(Bitmap drawn) {
		BufferedImage host = this.host.screen.picture();
		OLQ.OffScreenBuffer a = CCommonData.m_offScreenBuffer;
		int checked = 0;
		for (int y = 2; y < drawn.getHeight(); y += 23)
			for (int x = 2; x < drawn.getWidth(); x += 19) {
				int hx = (int) ((x + 0.5f - a.m_left) / a.m_scale), hy = (int) ((y + 0.5f - a.m_top) / a.m_scale);
				if (hx < 2 || hy < 2 || hx >= host.getWidth() - 2 || hy >= host.getHeight() - 2)
					continue;
				int rgb = host.getRGB(hx, hy) & 0xFFFFFF;
				boolean plain = true;
				for (int j = -2; j <= 2; j++)
					for (int i = -2; i <= 2; i++)
						plain &= (host.getRGB(hx + i, hy + j) & 0xFFFFFF) == rgb;
				if (!plain)
					continue;
				assertEquals("screen " + x + "," + y + " = host " + hx + "," + hy, Integer.toHexString(rgb),
						Integer.toHexString(drawn.getPixel(x, y) & 0xFFFFFF));
				checked++;
			}
		assertTrue("pixels checked: " + checked, checked > 100);
	}

	/** A touch event on the canvas, in the window's coordinates. */
	void touchCanvas(long down, long time, int action, float[][] fingers) {
		View canvas = display.findViewById(R.id.display_view);
		int[] at = new int[2];
		canvas.getLocationInWindow(at);
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + fingers[i][0];
			coords[i].y = at[1] + fingers[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(down, time, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		display.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One finger drags across the canvas in steps and rests before it lifts (no fling). */
	private void drag(float x, float y, float dx, float dy, int steps) {
		long down = SystemClock.uptimeMillis(), t = down;
		touchCanvas(down, t, MotionEvent.ACTION_DOWN, new float[][] { { x, y } });
		for (int i = 1; i <= steps; i++)
			touchCanvas(down, t += 20, MotionEvent.ACTION_MOVE, new float[][] { { x + dx * i / steps, y + dy * i / steps } });
		touchCanvas(down, t += 200, MotionEvent.ACTION_MOVE, new float[][] { { x + dx, y + dy } });
		touchCanvas(down, t += 200, MotionEvent.ACTION_UP, new float[][] { { x + dx, y + dy } });
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two fingers, one above the other at x, move from y1/y2 to y1+d/y2-d (d > 0 pinches in). */
	private void pinch(float x, float y1, float y2, float d, int steps) {
		long down = SystemClock.uptimeMillis(), t = down;
		touchCanvas(down, t, MotionEvent.ACTION_DOWN, new float[][] { { x, y1 } });
		touchCanvas(down, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { x, y1 }, { x, y2 } });
		for (int i = 1; i <= steps; i++)
			touchCanvas(down, t += 20, MotionEvent.ACTION_MOVE, new float[][] { { x, y1 + d * i / steps }, { x, y2 - d * i / steps } });
		touchCanvas(down, t += 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { x, y1 + d }, { x, y2 - d } });
		touchCanvas(down, t += 10, MotionEvent.ACTION_UP, new float[][] { { x, y1 + d } });
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scalePanAndPinchTheView() throws Exception {
		openDisplay();
		OLQ.OffScreenBuffer a = CCommonData.m_offScreenBuffer;
		View canvas = display.findViewById(R.id.display_view);
		int w = canvas.getWidth(), h = canvas.getHeight();
		// The display opens fitted: the whole host width on the screen, centred up and down.
		float fit = Math.min((float) w / 1024, (float) h / 768);
		assertEquals(fit, a.m_scale, 0);
		assertShowsHostAtScaleAndOffset(drawnCanvas());
		assertEquals(0, a.m_left);
		assertEquals((h - (int) (768 * fit)) / 2, a.m_top);
		assertTrue(toolbar("Scale 1:1").isEnabled());
		assertTrue(!toolbar("Full Screen").isEnabled());

		// Scale 1:1: host pixels one to one, from the top left corner.
		tap("Scale 1:1");
		assertEquals(1f, a.m_scale, 0);
		assertEquals(0, a.m_left);
		assertEquals(0, a.m_top);
		assertTrue(!toolbar("Scale 1:1").isEnabled());
		assertTrue(toolbar("Full Screen").isEnabled());
		assertShowsHostAtScaleAndOffset(drawnCanvas());

		// A finger drags the picture left and up: the view pans over the host's desktop.
		drag(250, 300, -200, -150, 10);
		assertEquals(-200, a.m_left);
		assertEquals(-150, a.m_top);
		assertShowsHostAtScaleAndOffset(drawnCanvas());
		// It stops at the host's far edges.
		drag(310, 400, -600, -300, 10);
		assertEquals(w - 1024, a.m_left);
		assertEquals(h - 768, a.m_top);
		assertShowsHostAtScaleAndOffset(drawnCanvas());
		assertEquals(1f, a.m_scale, 0);

		// Two fingers pinch in: the picture shrinks, by at most the ratio of the fingers' distances
		// (the detector starts scaling after a few pixels).
		pinch(w / 2f, 40, h - 40, 60, 6);
		assertTrue("scale " + a.m_scale, a.m_scale < 0.8f && a.m_scale >= (float) (h - 200) / (h - 80));
		assertTrue(toolbar("Scale 1:1").isEnabled());
		assertTrue(toolbar("Full Screen").isEnabled());
		assertShowsHostAtScaleAndOffset(screenshotCanvas("remote-display-pinched"));
		// The scale is kept for the host's monitor.
		assertEquals(a.m_scale, CCommonData.m_OlqManager.m_ProfRecd.m_scaling_monitor1, 0);

		// Full Screen: fitted again.
		tap("Full Screen");
		assertEquals(fit, a.m_scale, 0);
		assertEquals(0, a.m_left);
		assertShowsHostAtScaleAndOffset(drawnCanvas());
	}

	private Bitmap screenshotCanvas(String name) throws Exception {
		screenshot(name);
		return drawnCanvas();
	}
}
