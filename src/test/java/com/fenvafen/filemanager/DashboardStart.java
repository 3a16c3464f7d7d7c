package com.fenvafen.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The app's start for a user who logged in earlier (stored login, terms accepted, permissions
 * granted): the splash, then the dashboard it opens; and the waits the screens need.
 */
final class DashboardStart {
	private DashboardStart() {
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	/** Splash → dashboard, as the app starts for a user who logged in before. */
	static MainOptionScreen dashboard() throws Exception {
		settings().edit().putBoolean("TermsFlag", true).putString("UserEmail", "alice@example.com")
				.putString("UserPass", "Secret123").putString("LoggedUserName", "Alice Archer").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		return open(opened(splash, MainOptionScreen.class));
	}

	static void waitFor(String what, BooleanSupplier condition) {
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

	/** Waits until the app opens the given screen from this one; returns its intent. */
	static Intent opened(Activity activity, Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		waitFor(screen.getSimpleName() + " to open", () -> {
			Intent intent;
			while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = intent;
					return true;
				}
			return false;
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the app's dialog (custom layout) whose message contains the words. */
	static Dialog message(String words) {
		Dialog[] found = new Dialog[1];
		waitFor("a message with \"" + words + "\"", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView m = d.isShowing() ? (TextView) d.findViewById(R.id.dlg_message) : null;
				if (m != null && m.getText().toString().contains(words)) {
					found[0] = d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
