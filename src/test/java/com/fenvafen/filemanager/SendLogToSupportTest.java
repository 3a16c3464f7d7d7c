package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.dashboard;
import static com.fenvafen.filemanager.DashboardStart.open;
import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.settings;
import static com.fenvafen.filemanager.DashboardStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import stubs.AccountService;

/**
 * The support screen's "send the log file" (TroubleshootingHelp and its
 * attachment screen) zips the app's log with the picked photos and documents and posts it as
 * multipart to the account service's email_log_file.php. The app posts to https://gateway/...
 * without a port, so the stand-in account service listens on 443 (waiting while another test has it).
 */
@RunWith(RobolectricTestRunner.class)
public class SendLogToSupportTest {
	private AccountService service;

	@Before
	public void startAccountServiceOn443() throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (service == null) {
			try {
				service = new AccountService(new File("stubs/account-service/accounts.properties"),
						Files.createTempDirectory("spool").toFile()).start(443, new File("target/stubs/account-service.p12"));
			} catch (BindException busy) {
				assertTrue("port 443 stayed busy", System.currentTimeMillis() < end);
				Thread.sleep(500);
			}
		}
	}

	@After
	public void stopAccountService() {
		service.stop();
	}

	private static File picked(String name) {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
		dir.mkdirs();
		return new File(dir, name);
	}

	/** The picker started by the attachment screen returns these files. */
	private static Intent pick(TroubleshootingHelpAttachment screen, String expectedType, File... files) {
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		Intent picker = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals(expectedType, picker.getType());
		Intent data = new Intent();
		data.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
		for (int i = 1; i < files.length; i++)
			data.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, data);
		return picker;
	}

	private static void menu(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(id);
	}

	private static AlertDialog answer() {
		waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void logFileWithPhotosAndDocumentsReachesSupport() throws Exception {
		settings().edit().putString("ConGateway", "localhost").putInt("ConType", 1).commit();
		MainOptionScreen main = dashboard();
		main.findViewById(R.id.btn_dashboard_display).performClick();
		RemoteDisplayActivity display = open(opened(main, RemoteDisplayActivity.class));
		MenuItem support = ((NavigationView) display.findViewById(R.id.nav_view_display)).getMenu().findItem(R.id.display_support);
		display.onNavigationItemSelected(support);
		SupportInfo supportInfo = open(opened(display, SupportInfo.class));
		assertTrue(((TextView) supportInfo.findViewById(R.id.tv_support_info_account)).getText().toString().contains("alice@example.com"));
		supportInfo.findViewById(R.id.btn_support_send_log).performClick();
		TroubleshootingHelp help = open(shadowOf(supportInfo).getNextStartedActivityForResult().intent);
		assertEquals("alice@example.com", ((TextView) help.findViewById(R.id.from_email)).getText().toString());
		((TextView) help.findViewById(R.id.mail_content)).setText("  The picture freezes after a minute.  ");

		// Add Photo(s): the attachment screen opens the image picker.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picked("screen.png"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menu(help, TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_IMAGE);
		ShadowActivity.IntentForResult attach = shadowOf(help).getNextStartedActivityForResult();
		assertEquals(181, attach.requestCode);
		assertEquals("The picture freezes after a minute.", attach.intent.getStringExtra("emailContent"));
		TroubleshootingHelpAttachment attachments = open(attach.intent);
		pick(attachments, "image/*", picked("screen.png"));
		ListView list = (ListView) attachments.findViewById(R.id.my_listview);
		waitFor("the photo in the list", () -> list.getAdapter().getCount() == 1);

		// Add Document(s): a document over the 20 MB limit is refused by the code's own check.
		try (RandomAccessFile big = new RandomAccessFile(picked("capture.bin"), "rw")) {
			byte[] noise = new byte[1 << 20];
			java.util.Random random = new java.util.Random(9);
			for (int i = 0; i < 21; i++) {
				random.nextBytes(noise);
				big.write(noise);
			}
		}
		Files.write(picked("settings.txt").toPath(), "resolution=1920x1080\n".getBytes("UTF-8"));
		menu(attachments, 1);
		pick(attachments, "*/*", picked("capture.bin"), picked("settings.txt"));
		waitFor("three attachments", () -> list.getAdapter().getCount() == 3);
		menu(attachments, 3);
		AlertDialog tooLarge = answer();
		assertEquals(attachments.getString(R.string.STR_TROUBLESHOOT_ERROR_MSG_EXCEEDING_SIZE) + " 20MB", text(tooLarge));
		assertEquals(0, service.uploads().size());
		tooLarge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the message to close", () -> !tooLarge.isShowing());

		// The big one is taken out again (select mode, delete).
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		menu(attachments, 4);
		waitFor("two attachments", () -> list.getAdapter().getCount() == 2);

		// Back to the request, whose Add Document(s) opens the screen again on the same list; a
		// note added there and taken out again leaves the others. Then the request is sent.
		attachments.onBackPressed();
		shadowOf(help).receiveResult(attach.intent, Activity.RESULT_CANCELED, null);
		Files.write(picked("note.txt").toPath(), "later".getBytes("UTF-8"));
		menu(help, TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_DOCUMENT);
		attach = shadowOf(help).getNextStartedActivityForResult();
		TroubleshootingHelpAttachment again = open(attach.intent);
		pick(again, "*/*", picked("note.txt"));
		ListView rows = (ListView) again.findViewById(R.id.my_listview);
		waitFor("three attachments again", () -> rows.getAdapter().getCount() == 3);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
		menu(again, 4);
		waitFor("two attachments again", () -> rows.getAdapter().getCount() == 2);
		menu(again, 3);
		AlertDialog sent = answer();
		assertEquals(again.getString(R.string.STR_TROUBLESHOOT_ERROR_MSG2), text(sent));
		sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the attachment screen to close", again::isFinishing);
		assertEquals(182, shadowOf(again).getResultCode());

		// What the support service received.
		assertEquals(1, service.uploads().size());
		AccountService.Upload upload = service.uploads().get(0);
		assertEquals("alice@example.com", upload.fields.get("from"));
		assertEquals("4", upload.fields.get("toid"));
		assertEquals("Troubleshoot YouLinQ TV", upload.fields.get("subject"));
		assertEquals("1", upload.fields.get("flag"));
		assertEquals("The picture freezes after a minute.", upload.fields.get("info"));
		assertTrue(upload.fields.get("info2"), upload.fields.get("info2").contains("Account ID: alice@example.com\n"));
		assertTrue(upload.fields.get("info2").contains("YouLinQ TV Version: 1.0\nBuild#: 517\n"));
		assertEquals("Android YouLinQ TV Client 1.0", upload.userAgent);
		assertEquals("olq_debug_logs.zip", upload.file.getName());
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(upload.file)) {
			for (ZipEntry e : java.util.Collections.list(zip.entries()))
				names.add(e.getName());
		}
		assertTrue(names.toString(), names.contains("screen.png") && names.contains("settings.txt")
				&& names.contains("olq_debug_log.txt") && names.size() == 3);

		// The sent request's attachments are cleared; the help screen closes with it.
		shadowOf(help).receiveResult(attach.intent, 182, null);
		assertTrue(help.isFinishing());
	}
}
