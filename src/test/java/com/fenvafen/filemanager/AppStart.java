package com.fenvafen.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.AccountService;
import stubs.host.HostStandIn;

/**
 * The start: brings up the stand-ins (the account service on this machine's port 443, the host
 * program on loopback), points the app's own connection settings at the account service as a user
 * would, then launches the manifest's LAUNCHER activity in Robolectric as the launcher does, prints
 * what the screen shows and writes a screenshot to target/screenshots/start.png.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AccountService accounts = new AccountService(new File("stubs/account-service/accounts.properties"),
				new File("target/stubs/account-service-spool")).start(443, new File("target/stubs/account-service.p12"));
		HostStandIn host = new HostStandIn("STANDIN-PC", "STANDIN-0001")
				.user("alice", "Alice Liddell", "wonderland", true)
				.disks(new File("target/stubs/host-disks")).start("127.0.0.1", 0, -1);
		System.out.println("=== stand-ins: account service https://localhost:443, host 127.0.0.1:" + host.tcpPort());
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("ConGateway", "localhost").putInt("ConType", 1).putInt("ConPort", 443).commit();
		try {
			launch();
		} finally {
			host.stop();
			accounts.stop();
		}
	}

	private void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		String className = found.get(0).activityInfo.name;
		launcher.setClassName(RuntimeEnvironment.getApplication(), className);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + className + " shows:");
		print(root);

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("=== screenshot: " + out.getAbsolutePath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof Button)
			System.out.println("[" + ((Button) view).getText() + "]");
		else if (view instanceof EditText)
			System.out.println("<" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + ">");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
