package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.AccountService;

/**
 * The account jobs, from the app's start through the real screens, against the stand-in account
 * service on this machine (the user's connection settings point the app at it).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String ALICE = "alice@example.com";
	private static final String ALICE_PASSWORD = "Secret123";

	private AccountService service;
	private ActivityController<SettingsDisplay> settingsScreen;

	@Before
	public void startAccountService() throws Exception {
		service = new AccountService(new File("stubs/account-service/accounts.properties"),
				Files.createTempDirectory("spool").toFile()).start(443, new File("target/stubs/account-service.p12"));
	}

	@After
	public void stopAccountService() {
		service.stop();
		// The user leaves the settings screen (its account page is one shared fragment).
		if (settingsScreen != null)
			settingsScreen.pause().stop().destroy();
	}

	private SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	/** The terms accepted earlier, the permissions granted, and the gateway set to this machine. */
	private void userSettings(int port) {
		settings().edit().putBoolean("TermsFlag", true).putString("ConGateway", "localhost")
				.putInt("ConType", 1).putInt("ConPort", port).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app opens the given screen (other screens it opened before are passed over). */
	private static Intent opened(Activity activity, Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName() + " to open", () -> {
			Intent intent;
			while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void send(Activity activity, int id) {
		((EditText) activity.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/** The service answers the path with the reply only once the returned latch is released. */
	private CountDownLatch replyOnRelease(String path, AccountService.Reply reply) {
		CountDownLatch release = new CountDownLatch(1);
		service.handle(path, call -> {
			try { release.await(); } catch (InterruptedException e) { }
			return reply;
		});
		return release;
	}

	/** Waits for the app's message dialog with a text that contains the given words. */
	private static Dialog waitForMessage(String words) {
		Dialog[] found = new Dialog[1];
		waitFor("a message with \"" + words + "\"", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dlg_message) == null)
				return false;
			found[0] = dialog;
			return ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString().contains(words);
		});
		return found[0];
	}

	/** The start with no login stored: the splash goes on to the e-mail step. */
	private LoginScreenPart1 startWithoutLogin(int port) throws Exception {
		userSettings(port);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		return open(opened(splash, LoginScreenPart1.class));
	}

	private LoginScreenPart2 enterEmail(LoginScreenPart1 part1, String email) throws Exception {
		type(part1, R.id.et_email, email);
		send(part1, R.id.et_email);
		return open(shadowOf(part1).getNextStartedActivityForResult().intent);
	}

	private MainOptionScreen logIn(String email, String password) throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(443), email);
		type(part2, R.id.et_password, password);
		send(part2, R.id.et_password);
		return open(opened(part2, MainOptionScreen.class));
	}

	@Test
	public void logInStoresTheLoginRegistersTheDeviceAndOpensTheDashboard() throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(443), ALICE);
		assertEquals("localhost", CCommonData.m_currentServer);
		assertEquals("localhost", ((TextView) part2.findViewById(R.id.current_ons_server)).getText().toString());
		type(part2, R.id.et_password, ALICE_PASSWORD);
		send(part2, R.id.et_password);

		Intent dashboard = opened(part2, MainOptionScreen.class);
		assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(ALICE, settings().getString("UserEmail", null));
		assertEquals(ALICE_PASSWORD, settings().getString("UserPass", null));
		assertEquals("Alice Archer", settings().getString("LoggedUserName", null));
		// The service had not seen this device: the app registered it.
		waitFor("device registration", () -> service.calls("/uam/hl/register_device.php").size() == 1);
		assertEquals(settings().getString("unique_device_id", null),
				service.calls("/uam/hl/register_device.php").get(0).get("device_id"));

		MainOptionScreen main = open(dashboard);
		assertEquals("Alice Archer", ((TextView) main.findViewById(R.id.tv_logged_user_name)).getText().toString());
		assertNotNull("the dashboard creates the connection client", CCommonData.m_client);
	}

	@Test
	public void wrongPasswordShowsInvalidLogin() throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(443), ALICE);
		type(part2, R.id.et_password, "Wrong999");
		send(part2, R.id.et_password);
		waitForMessage("Invalid e-mail or password");
		assertNull(settings().getString("UserEmail", null));
	}

	@Test
	public void accountNotActivatedOffersResendOfTheActivationLink() throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(443), "bob@example.com");
		type(part2, R.id.et_password, "Bobpass99");
		send(part2, R.id.et_password);
		Dialog notActivated = waitForMessage("not activated");
		assertEquals("Resend", ((TextView) notActivated.findViewById(R.id.dlg_btnPositive)).getText().toString());

		notActivated.findViewById(R.id.dlg_btnPositive).performClick();
		waitForMessage("activation link has been sent to bob@example.com");
		assertEquals("bob@example.com", service.calls("/uam/hl/regenerateactivationlink.php").get(0).get("uname"));
		assertEquals(2, service.account("bob@example.com").activationMails);
	}

	@Test
	public void unreachableGatewayShowsTheNetworkError() throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(1), ALICE);
		type(part2, R.id.et_password, ALICE_PASSWORD);
		send(part2, R.id.et_password);
		waitForMessage("Server not found : localhost");
	}

	@Test
	public void registerANewAccountThenItLogsInOnceActivated() throws Exception {
		LoginScreenPart1 part1 = startWithoutLogin(443);
		part1.findViewById(R.id.tv_create_account).performClick();
		Registration_Screen registration = open(opened(part1, Registration_Screen.class));
		Spinner countries = (Spinner) registration.findViewById(R.id.spinner_register_country);
		waitFor("the country list", () -> countries.getCount() == 4);

		type(registration, R.id.edit_register_email, "carol@example.com");
		type(registration, R.id.edit_register_password, "Carol2024");
		type(registration, R.id.edit_retype_password, "Carol2024");
		type(registration, R.id.edit_register_fname, "Carol");
		type(registration, R.id.edit_register_lname, "Cole");
		type(registration, R.id.edit_mobile_number, "5550199");
		registration.findViewById(R.id.btn_create_olq_account).performClick();
		waitForMessage("activation link has been sent to carol@example.com");
		AccountService.Account carol = service.account("carol@example.com");
		assertEquals("Cole", carol.lname);
		assertFalse(carol.activated);

		// The same e-mail again is refused.
		registration.findViewById(R.id.btn_create_olq_account).performClick();
		waitForMessage("already exists");

		// The lists load slowly and the service then fails them, after the user has left the form:
		// no message is shown on the closed form.
		CountDownLatch left = replyOnRelease("/uam/hl/GetRegistrationData.php", new AccountService.Reply(503, "text/plain; charset=UTF-8", ""));
		part1.findViewById(R.id.tv_create_account).performClick();
		Registration_Screen leaving = open(opened(part1, Registration_Screen.class));
		Dialog loading = ShadowDialog.getLatestDialog();
		leaving.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		left.countDown();
		waitFor("the lists to fail", () -> !loading.isShowing());
		assertSame(loading, ShadowDialog.getLatestDialog());

		// The user opens the activation link of the mail; then the new account logs in.
		assertTrue(service.activate("carol@example.com"));
		assertEquals(MainOptionScreen.class, logIn("carol@example.com", "Carol2024").getClass());
	}

	@Test
	public void forgottenPasswordMailsAKnownAddressAndRefusesAnUnknownOne() throws Exception {
		LoginScreenPart2 part2 = enterEmail(startWithoutLogin(443), ALICE);
		part2.findViewById(R.id.tv_ForgetPassword).performClick();
		ForgetPassword forget = open(opened(part2, ForgetPassword.class));
		assertEquals(ALICE, ((EditText) forget.findViewById(R.id.EMailIdforgetPass)).getText().toString());
		send(forget, R.id.EMailIdforgetPass);
		waitForMessage("password reset link has been sent");
		assertEquals(ALICE, service.mails().get(0).to);

		type(forget, R.id.EMailIdforgetPass, "nobody@example.com");
		send(forget, R.id.EMailIdforgetPass);
		waitForMessage("not registered");

		// The user leaves while a request is out: its reply shows nothing on the closed screen.
		CountDownLatch left = replyOnRelease("/uam/login/forget_password.php", AccountService.Reply.text("status=0;"));
		type(forget, R.id.EMailIdforgetPass, ALICE);
		send(forget, R.id.EMailIdforgetPass);
		Dialog sending = ShadowDialog.getLatestDialog();
		forget.onBackPressed();
		assertTrue(forget.isFinishing());
		left.countDown();
		waitFor("the reply", () -> !sending.isShowing());
		assertSame(sending, ShadowDialog.getLatestDialog());
	}

	/** Settings, then the account page of the display settings. */
	private SettingsDisplayAccount accountSettings(MainOptionScreen main) throws Exception {
		main.findViewById(R.id.btn_dashboard_settings).performClick();
		settingsScreen = Robolectric.buildActivity(SettingsDisplay.class, opened(main, SettingsDisplay.class)).setup();
		settingsScreen.get().findViewById(R.id.setting_rl_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SettingsDisplayAccount account = SettingsDisplayAccount.getInstance();
		assertTrue(account.isAdded());
		return account;
	}

	@Test
	public void changePasswordRefusesAWrongCurrentOneAndTheNewOneLogsIn() throws Exception {
		SettingsDisplayAccount account = accountSettings(logIn(ALICE, ALICE_PASSWORD));
		account.getView().findViewById(R.id.acc_setting_rl_change_pass).performClick();
		ChangePassword change = open(opened(account.getActivity(), ChangePassword.class));

		type(change, R.id.etcp, "NotMine1");
		type(change, R.id.etnp, "Newpass77");
		type(change, R.id.etrtnp, "Newpass77");
		change.findViewById(R.id.btnchange).performClick();
		waitForMessage("current password is incorrect");

		type(change, R.id.etcp, ALICE_PASSWORD);
		change.findViewById(R.id.btnchange).performClick();
		waitForMessage("password has been changed");
		assertEquals(0, service.login(ALICE, "Newpass77"));
	}

	@Test
	public void signOutClearsTheLoginAndTheNextStartAsksForIt() throws Exception {
		SettingsDisplayAccount account = accountSettings(logIn(ALICE, ALICE_PASSWORD));
		account.getView().findViewById(R.id.acc_setting_rl_sign_out).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dlg_btnPositive).performClick();

		Intent login = opened(account.getActivity(), LoginScreenPart1.class);
		assertTrue(login.getBooleanExtra("first_login", false));
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(settings().getString("UserEmail", null));
		assertNull(settings().getString("UserPass", null));
		LoginScreenPart1 next = Robolectric.buildActivity(LoginScreenPart1.class, login).setup().get();
		assertEquals("", ((EditText) next.findViewById(R.id.et_email)).getText().toString());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		opened(splash, LoginScreenPart1.class);
	}

	@Test
	public void dashboardSetsTheModeOfEachToolBeforeOpeningIt() throws Exception {
		MainOptionScreen main = logIn(ALICE, ALICE_PASSWORD);
		main.findViewById(R.id.btn_dashboard_display).performClick();
		opened(main, RemoteDisplayActivity.class);
		assertEquals(CCommonData.OLQModeEnumType.OLQ_MODE_RA, CCommonData.m_OLQMode);
		assertEquals(CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY, CCommonData.m_OLQFunctionality);

		main.findViewById(R.id.btn_dashboard_files).performClick();
		opened(main, FileManager.class);
		assertEquals(CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS, CCommonData.m_OLQMode);
		assertEquals(CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM, CCommonData.m_OLQFunctionality);

		main.findViewById(R.id.btn_dashboard_keyboard_mouse).performClick();
		opened(main, Keyboard_tool.class);
		assertEquals(CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE, CCommonData.m_OLQFunctionality);

		main.findViewById(R.id.btn_dashboard_backup).performClick();
		opened(main, BackupFiles.class);
		assertEquals(CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP, CCommonData.m_OLQFunctionality);

		main.findViewById(R.id.btn_dashboard_help).performClick();
		opened(main, DisplayHelpInfoLocal.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_dashboard_dropoff).getVisibility());
	}
}
