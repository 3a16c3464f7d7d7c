package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.settings;
import static com.fenvafen.filemanager.DashboardStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.Menu;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.List;

import stubs.host.HostStandIn;
import stubs.rtsp.RtspSource;

/**
 * Adding a Miracast display: the display's drawer, the resolution dialog,
 * P2PConnection on Robolectric's Wi-Fi P2P, the P2P broadcasts through WifiBroadcastReceiver, and
 * MiracastProtocol's RTSP exchange with the stand-in WFD source (stubs/rtsp) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MiracastDisplayTest {
	private RtspSource source;
	private HostStandIn host;
	private stubs.AccountService service;
	private ActivityController<MachineListRecyclerView> hostList;
	private ActivityController<RemoteDisplayActivity> displayScreen;

	@After
	public void stopSource() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		if (hostList != null)
			hostList.pause().stop().destroy();
		if (displayScreen != null)
			displayScreen.pause().stop().destroy();
		if (source != null)
			source.stop();
		if (host != null)
			host.stop();
		if (service != null)
			service.stop();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * From the start to the host's desktop on the display (dashboard → Display → host list → the
	 * host's details and typed address, as RemoteDisplayTest), with add-monitor support on (set in the
	 * developer settings before).
	 */
	private RemoteDisplayActivity display() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true).screen(1440, 900);
		host.start("127.0.0.1", 0, -1);
		service = HostListTest.annsAccountService(host);
		settings().edit().putBoolean("enableAddMonitorSupportDisplay", true).commit();
		MainOptionScreen main = RemoteDisplayTest.startToDashboard();
		main.findViewById(R.id.btn_dashboard_display).performClick();
		displayScreen = Robolectric.buildActivity(RemoteDisplayActivity.class, opened(main, RemoteDisplayActivity.class)).setup();
		RemoteDisplayActivity display = displayScreen.get();
		Intent toList = shadowOf(display).getNextStartedActivityForResult().intent;
		hostList = RemoteDisplayTest.connectFromHostList(toList, host);
		shadowOf(display).receiveResult(toList, Activity.RESULT_OK, null);
		waitFor("the host's desktop", () -> host.screen.log().stream().anyMatch(s -> s.startsWith("full screen")));
		return display;
	}

	private static void drawer(RemoteDisplayActivity display, int item) {
		Menu menu = ((NavigationView) display.findViewById(R.id.nav_view_display)).getMenu();
		assertTrue(menu.findItem(item).isVisible());
		assertTrue(menu.findItem(item).isEnabled());
		display.onNavigationItemSelected(menu.findItem(item));
	}

	/**
	 * The drawer's "Add Miracast display": the resolution dialog offers the host's desktop size
	 * (from its UserSettings) and OK sets up Wi-Fi P2P.
	 */
	private static void addMiracastDisplay(RemoteDisplayActivity display) {
		drawer(display, R.id.add_miracast_display);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("1440x900", ((Spinner) dialog.findViewById(R.id.Spinner01)).getSelectedItem());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** What Android broadcasts when the PC, as group owner, has formed the P2P group with the TV. */
	private static void groupFormedWith(RemoteDisplayActivity display, String owner) throws Exception {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.groupOwnerAddress = InetAddress.getByName(owner);
		WifiP2pManager manager = (WifiP2pManager) app().getSystemService(Context.WIFI_P2P_SERVICE);
		shadowOf(manager).setConnectionInfo(display.p2pconnection.channel, info);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
	}

	private static RtspSource.Message sentByApp(RtspSource source, String startLine) {
		for (RtspSource.Message m : source.received())
			if (m.startLine.startsWith(startLine))
				return m;
		throw new AssertionError("the app sent no " + startLine + ": " + source.received());
	}

	/** From the start to a playing Miracast session; the source's SETUP answer may carry a timeout. */
	private RemoteDisplayActivity playing(int sessionTimeout) throws Exception {
		RemoteDisplayActivity display = display();
		source = new RtspSource("127.0.0.1");
		source.sessionTimeout = sessionTimeout;
		addMiracastDisplay(display);
		WifiP2pDevice tv = new WifiP2pDevice();
		tv.deviceName = "Living Room TV";
		app().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, tv));
		app().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED));
		waitFor("the P2P name", () -> "Living Room TV".equals(display.GetVirtualMonitorName()));
		groupFormedWith(display, "127.0.0.1");
		waitFor("the Miracast session to play", source::playing);
		assertTrue(display.isMiracastSessionAlive());
		return display;
	}

	@Test
	public void addMiracastDisplayNegotiatesWithTheSourceKeepsAliveAndStops() throws Exception {
		RemoteDisplayActivity display = playing(0);
		// What the app (the sink) said in M1 to M7, as the source read it.
		List<RtspSource.Message> got = source.received();
		assertEquals("org.wfa.wfd1.0, GET_PARAMETER, SET_PARAMETER", got.get(0).header("Public"));
		assertEquals("RTP/AVP/UDP;unicast 1028 0 mode=play", got.get(2).parameters().get("wfd_client_rtp_ports"));
		assertEquals("LPCM 00000003 00", got.get(2).parameters().get("wfd_audio_codecs"));
		assertEquals("RTP/AVP/UDP;unicast;client_port=1028", sentByApp(source, "SETUP rtsp://127.0.0.1/wfd1.0/streamid=0 ").header("Transport"));
		assertEquals(source.sessionId(), sentByApp(source, "PLAY rtsp://127.0.0.1/wfd1.0/streamid=0 ").header("Session"));

		source.keepAlive();
		waitFor("the keep-alive answer", () -> source.events().contains("keep-alive answered"));
		assertTrue(display.isMiracastSessionAlive());

		drawer(display, R.id.stop_miracast_session);
		waitFor("the source to close the session", source::closed);
		assertEquals(source.sessionId(), sentByApp(source, "TEARDOWN rtsp://127.0.0.1/wfd1.0/streamid=0 ").header("Session"));
		assertTrue(source.events().toString(), source.events().contains("M8 TEARDOWN answered, closing"));
		waitFor("the app to end the session", () -> !display.isMiracastSessionAlive());
	}

	/** The SETUP answer's "Session: id;timeout=30": the app plays the session by its id alone. */
	@Test
	public void sessionTimeoutInTheSetupAnswerIsParsedOff() throws Exception {
		RemoteDisplayActivity display = playing(30);
		assertEquals(source.sessionId(), sentByApp(source, "PLAY ").header("Session"));
		source.keepAlive();
		waitFor("the keep-alive answer", () -> source.events().contains("keep-alive answered"));
		assertTrue(display.isMiracastSessionAlive());
	}

	/** The source tears the session down (M5 trigger): the app closes the connection, the session ends. */
	@Test
	public void teardownFromTheSourceMidSessionEndsIt() throws Exception {
		RemoteDisplayActivity display = playing(0);
		source.teardown();
		waitFor("the app to end the session", () -> !display.isMiracastSessionAlive());
		waitFor("the connection to close", source::closed);
		assertFalse(display.isPreventp2pRestart());
		// The app drops the connection without its own TEARDOWN; stopping afterwards sends nothing.
		drawer(display, R.id.stop_miracast_session);
		for (RtspSource.Message m : source.received())
			assertFalse(m.startLine, m.startLine.startsWith("TEARDOWN"));
	}

	/**
	 * Requests out of step: the app answers a keep-alive with its own count of the source's
	 * requests (RFC 2326 has the source number them one by one), not the request's CSeq; a
	 * Content-Length that is not a number ends the session.
	 */
	@Test
	public void outOfStepCSeqAndMalformedLength() throws Exception {
		RemoteDisplayActivity display = playing(0);
		source.sendRaw("GET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0\r\nCSeq: 9\r\nSession: " + source.sessionId() + "\r\n\r\n");
		waitFor("the app's answer", () -> source.received().get(source.received().size() - 1).startLine.startsWith("RTSP/1.0 200 OK"));
		// M1, M3, M4 and M5 were requests 1 to 4; the app counts this one as the 5th.
		assertEquals(5, source.received().get(source.received().size() - 1).cseq());
		assertTrue(display.isMiracastSessionAlive());

		source.sendRaw("SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0\r\nCSeq: 10\r\nContent-Type: text/parameters\r\n"
				+ "Content-Length: 2O\r\n\r\nwfd_standby\r\n");
		waitFor("the app to end the session", () -> !display.isMiracastSessionAlive());
		waitFor("the connection to close", source::closed);
	}
}
