package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.OLQBroadcastRequestForIp;
import OLQ.OlqMachineCallbackInterface;
import OLQ.ProfileRecord;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.host.HostStandIn;

/**
 * LAN discovery (issue 4, job 2): the app's own OLQBroadcastRequestForIp broadcasts on UDP 50620
 * and finds the stand-in host. The app binds UDP 50620 itself without address reuse, so the
 * stand-in can't share its network namespace: the test puts the stand-in (its main(), as a
 * process) in a network namespace of its own, linked to this one by a veth pair (10.231.0.1 here,
 * 10.231.0.2 there), and gives the device that Wi-Fi link through Robolectric's shadows. Needs
 * root and iproute2 (as .ci/run has); skipped otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class LanDiscoveryTest {
	private static final String NS = "ylqhost" + ProcessHandle.current().pid();
	private static final String VETH = "ylqv" + (ProcessHandle.current().pid() % 10000);
	private Process standIn;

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
		if (standIn != null)
			standIn.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
		run("ip", "link", "del", VETH + "a");
		run("ip", "netns", "del", NS);
	}

	@Test
	public void broadcastFindsTheStandInHostOnTheLan() throws Exception {
		// .ci/run installs iproute2; the tests run as root, which a network namespace needs.
		assertEquals("ip netns works", 0, run("ip", "netns", "list"));
		assertEquals(0, run("ip", "netns", "add", NS));
		assertEquals(0, run("ip", "link", "add", VETH + "a", "type", "veth", "peer", "name", VETH + "b"));
		assertEquals(0, run("ip", "link", "set", VETH + "b", "netns", NS));
		assertEquals(0, run("ip", "addr", "add", "10.231.0.1/24", "dev", VETH + "a"));
		assertEquals(0, run("ip", "link", "set", VETH + "a", "up"));
		assertEquals(0, run("ip", "netns", "exec", NS, "ip", "addr", "add", "10.231.0.2/24", "dev", VETH + "b"));
		assertEquals(0, run("ip", "netns", "exec", NS, "ip", "link", "set", VETH + "b", "up"));

		// The stand-in host, started as a user would start it, inside the namespace.
		// The folder holding stubs/host/HostStandIn.class (Robolectric's class loader has no code source).
		File classFile = new File(HostStandIn.class.getResource("HostStandIn.class").toURI());
		String classes = classFile.getParentFile().getParentFile().getParentFile().getPath();
		List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", NS,
				System.getProperty("java.home") + "/bin/java", "-cp", classes, HostStandIn.class.getName(),
				"--bind", "10.231.0.2", "--port", "5901", "--udp", "50620", "--name", "STANDIN-PC", "--id", "STANDIN-0001"));
		standIn = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
		List<String> hostLog = new java.util.concurrent.CopyOnWriteArrayList<>();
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

		// The device: on Wi-Fi at 10.231.0.1/24.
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
		// The stand-in's output is read by another thread: its line may come after the answer.
		for (int i = 0; i < 50 && !hostLog.toString().contains("discovery request (RA) for 'ann@example.com'"); i++)
			Thread.sleep(100);
		assertTrue(hostLog.toString(), hostLog.toString().contains("discovery request (RA) for 'ann@example.com'"));
	}
}
