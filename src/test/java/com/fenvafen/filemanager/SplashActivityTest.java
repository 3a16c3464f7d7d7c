package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start: terms, usage-data question, permissions, then the login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

	private SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	private SplashActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Answers the latest permission request of the activity as the user would. */
	private void answerPermissions(Activity activity, int result) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertNotNull("permissions were asked for", request);
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, result);
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** The next screen the activity opened, passing over the system's permission dialog. */
	private Intent nextScreen(Activity activity) {
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchShowsTermsThenAsksUsageDataAndPermissionsThenOpensLogin() {
		SplashActivity splash = launch();
		assertNotNull(splash.findViewById(R.id.btn_continue));
		assertEquals("Privacy Policy", ((TextView) splash.findViewById(R.id.tv_splash_tc_string2)).getText().toString());
		assertFalse(settings().getBoolean("TermsFlag", false));

		splash.findViewById(R.id.btn_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings().getBoolean("TermsFlag", false));

		Dialog usageData = ShadowDialog.getLatestDialog();
		assertTrue(usageData.isShowing());
		String question = ((TextView) usageData.findViewById(R.id.dlg_message)).getText().toString();
		assertTrue(question, question.contains("usage and crash data"));
		click(usageData, R.id.dlg_btnNegative);
		assertFalse(settings().getBoolean("settingSendUsageAndCrashData", true));

		answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
		Intent next = nextScreen(splash);
		assertEquals(LoginScreenPart1.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_login", false));

		// The login takes the e-mail and hands it to the password step.
		LoginScreenPart1 login = Robolectric.buildActivity(LoginScreenPart1.class, next).setup().get();
		EditText email = (EditText) login.findViewById(R.id.et_email);
		email.setText(" ann@example.com ");
		email.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent part2 = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("com.fenvafen.filemanager.LoginScreenPart2", part2.getComponent().getClassName());
		assertEquals("ann@example.com", part2.getStringExtra("user_login_email"));
		assertTrue(part2.getBooleanExtra("first_login", false));
	}

	@Test
	public void laterLaunchWithoutLoginGoesToLoginWithoutTerms() throws Exception {
		settings().edit().putBoolean("TermsFlag", true).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		SplashActivity splash = launch();
		assertNull("no terms screen", splash.findViewById(R.id.btn_continue));
		assertNotNull(splash.findViewById(R.id.splash_logo_phone));

		// The splash waits 3 s on a timer before it goes on.
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = nextScreen(splash);
		}
		assertNotNull("login started after the splash delay", next);
		assertEquals(LoginScreenPart1.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void deniedPermissionShowsRelaunchMessageAndOkCloses() {
		SplashActivity splash = launch();
		splash.findViewById(R.id.btn_continue).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(ShadowDialog.getLatestDialog(), R.id.dlg_btnPositive);
		assertTrue(settings().getBoolean("settingSendUsageAndCrashData", false));

		answerPermissions(splash, PackageManager.PERMISSION_DENIED);
		Dialog message = ShadowDialog.getLatestDialog();
		String text = ((TextView) message.findViewById(R.id.dlg_message)).getText().toString();
		assertTrue(text, text.contains("re-launch the App"));
		assertEquals(View.GONE, message.findViewById(R.id.dlg_btnNegative).getVisibility());
		assertNull(nextScreen(splash));

		click(message, R.id.dlg_btnPositive);
		assertTrue(splash.isFinishing());
	}
}
