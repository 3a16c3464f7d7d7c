package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.host.HostStandIn;
import stubs.host.Packets;

/**
 * Connecting to a host by a typed IP and port, against the stand-in host
 * (stubs/host) on 127.0.0.1 and a free port, which the account's host list names: the app's start,
 * the dashboard's Files tool and its Connect, the host list, the host's details and their
 * typed-address route, ConnectionManager, CEZClient and COlqManager, the Windows user login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HostConnectionTest {
	private HostStandIn host;
	private MachineListRecyclerView list;
	private org.robolectric.android.controller.ActivityController<MachineListRecyclerView> listController;
	private org.robolectric.android.controller.ActivityController<FileManager> fmController;
	private stubs.AccountService service;
	private Intent toList;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001")
				.user("alice", "Alice Liddell", "wonderland", true)
				.user("bob", "Bob Builder", "canwefixit", false);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = HostListTest.annsAccountService(host);
		// The phone's storage as a phone has it (its folders).
		new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
	}

	@After
	public void stopHost() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		// Leaving the host list stops its LAN discovery, which holds UDP 50620.
		if (listController != null)
			listController.pause().stop().destroy();
		if (fmController != null)
			fmController.pause().stop().destroy();
		host.stop();
		service.stop();
	}

	/** Idles the main looper until the condition holds (connection messages arrive through it). */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * From the app's start to the host list of the Files tool, then the typed address of the host
	 * from its details: returns when the app has asked the stand-in for its Windows users and the
	 * login screen for the logged-on user has been opened by the code (its saved password, none,
	 * was refused).
	 */
	private void typeHostAddress() throws Exception {
		MainOptionScreen dashboard = RemoteDisplayTest.startToDashboard();
		// Files tool: the file manager shows the phone's storage; its Connect opens the host list
		// (request 151) to pick a host.
		dashboard.findViewById(R.id.btn_dashboard_files).performClick();
		Intent files = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(FileManager.class.getName(), files.getComponent().getClassName());
		fmController = Robolectric.buildActivity(FileManager.class, files).setup();
		waitFor("the phone's storage listed", () -> fmController.get().getListAdapter() != null);
		fmController.get().findViewById(R.id.connect).performClick();
		toList = shadowOf(fmController.get()).getNextStartedActivityForResult().intent;
		assertEquals(MachineListRecyclerView.class.getName(), toList.getComponent().getClassName());
		listController = Robolectric.buildActivity(MachineListRecyclerView.class, toList).setup();
		list = listController.get();
		// The account's host in the list, its details and the typed address they offer.
		HostListTest.connectByTheDetailsRoute(list, host);
	}

	private ShadowActivity.IntentForResult connectByTypedAddress() throws Exception {
		typeHostAddress();

		// The app connects, lists the host's users and tries the logged-on user with the saved
		// password (none): the host refuses it and the code opens the login for that user.
		ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
		waitFor("the Windows login screen", () -> {
			ShadowActivity.IntentForResult r = shadowOf(list).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent() != null
					&& r.intent.getComponent().getClassName().equals(WindowsUserLoginActivity.class.getName()))
				login[0] = r;
			return login[0] != null;
		});
		assertEquals(150, login[0].requestCode);
		assertEquals(1, host.received(Packets.REQ_WIN_USER_DETAILS).size());
		assertTrue(host.events().toString(), host.events().contains("Windows password refused for 'alice'"));
		return login[0];
	}

	@Test
	public void typedAddressConnectsToTheHostAndListsItsWindowsUsers() throws Exception {
		connectByTypedAddress();
		// Both channels went through the handshake and the session, and the users arrived.
		assertEquals(2, host.received(Packets.CONNECT).size());
		assertEquals(1, host.connectedClients());
		assertTrue(CCommonData.m_OlqManager.IsConnected());
		assertEquals("alice,bob", CCommonData.m_OlqManager.m_ProfRecd.m_WinUserList);
		assertEquals(2, CCommonData.m_OlqManager.m_FinalObjWindowUserDetails.m_WinUsersArrayList.size());
	}

	@Test
	public void windowsUserLogsInAfterAWrongPassword() throws Exception {
		ShadowActivity.IntentForResult login = connectByTypedAddress();
		WindowsUserLoginActivity screen = Robolectric.buildActivity(WindowsUserLoginActivity.class, login.intent).setup().get();
		EditText password = (EditText) screen.findViewById(R.id.winpassword);

		password.setText("rabbit");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the wrong-password message", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dlg_message) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_message)).getText().toString()
						.equals(screen.getString(R.string.STR_ENTER_CORRECT_WIN_PASSWORD)));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(null, host.authenticatedUser());

		password.setText("wonderland");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the authenticated session", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("alice", host.authenticatedUser());
		assertEquals("alice@STANDIN-PC", CCommonData.m_OlqManager.m_ProfRecd.m_WinName);
		// The login's result closes the host list, whose result goes back to the file manager.
		shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, null);
		shadowOf(fmController.get()).receiveResult(toList, shadowOf(list).getResultCode(), null);
		waitFor("session start", () -> host.events().contains("file manager started for 'alice'"));
	}

	@Test
	public void disconnectFromTheLoginScreenEndsTheSessionOnTheHost() throws Exception {
		ShadowActivity.IntentForResult login = connectByTypedAddress();
		// The login screen's disconnect answers 160; the host list then disconnects.
		shadowOf(list).receiveResult(login.intent, 160, null);
		waitFor("the host to see the disconnect", () -> host.connectedClients() == 0);
		waitFor("the app to be disconnected", () -> !CCommonData.m_OlqManager.IsConnected());
	}

	/** The host's answers to the status check: each gives the message the code has for it. */
	@Test
	public void hostStatusOtherThanReadyGivesTheCodesMessages() throws Exception {
		int[] statuses = { HostStandIn.STATUS_EXTERNAL_DISABLED, HostStandIn.STATUS_NOT_ACTIVATED, HostStandIn.STATUS_EXPIRED };
		for (int status : statuses) {
			host.status(status);
			if (list == null) {
				typeHostAddress();
			} else {
				HostListTest.connectByTheDetailsRoute(list, host);
			}
			String expected = status == HostStandIn.STATUS_EXTERNAL_DISABLED
					? list.getString(R.string.CANNOT_CONNECT_DUETO_HOST_DIABLED_REMOTE_CONN1) + "STANDIN-PC"
							+ list.getString(R.string.CANNOT_CONNECT_DUETO_HOST_DIABLED_REMOTE_CONN2)
					: status == HostStandIn.STATUS_NOT_ACTIVATED ? list.getString(R.string.FENVAFEN_DISABLED)
							: list.getString(R.string.UNKNOWN_ERROR);
			waitFor("message for status " + status, () -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					TextView m = d.isShowing() ? (TextView) d.findViewById(R.id.dlg_message) : null;
					if (m != null && m.getText().toString().equals(expected))
						return true;
				}
				return false;
			});
			for (Dialog d : ShadowDialog.getShownDialogs())
				d.dismiss();
			assertTrue(host.events().contains("status " + status + " sent, closing"));
			assertEquals(0, host.received(Packets.CONNECT).size());
		}
	}
}
