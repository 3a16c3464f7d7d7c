package com.fenvafen.filemanager;

import static com.fenvafen.filemanager.DashboardStart.dashboard;
import static com.fenvafen.filemanager.DashboardStart.opened;
import static com.fenvafen.filemanager.DashboardStart.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Beaming a file: Files' local listing, the file's long-press menu "Android
 * Beam", and NfcActivity following the NFC and Beam settings on a phone with NFC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeamFileTest.BeamSetting.class)
public class BeamFileTest {
	/**
	 * The phone's Android Beam switch. Android 14 dropped Beam (isNdefPushEnabled is always false
	 * on the SDK the tests run on), so this stands in for a phone that still has it.
	 */
	@Implements(NfcAdapter.class)
	public static class BeamSetting extends ShadowNfcAdapter {
		static boolean on;
		static Uri[] pushed;

		@Implementation
		protected boolean isNdefPushEnabled() {
			return on;
		}

		@Implementation
		protected void setBeamPushUris(Uri[] uris, Activity activity) {
			pushed = uris;
		}
	}

	private static ListView list(FileManager files) {
		return (ListView) files.findViewById(android.R.id.list);
	}

	/** The row's position in the listing shown, once the listing shows it. */
	private static int row(FileManager files, String name) {
		int[] found = { -1 };
		waitFor(name + " in the listing", () -> {
			ListView list = list(files);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (v.findViewById(R.id.rowTextViewOfMainUi) != null && name.equals(((TextView) v.findViewById(R.id.rowTextViewOfMainUi)).getText().toString()))
					found[0] = i;
			}
			return found[0] >= 0;
		});
		return found[0];
	}

	private static void pressButton(Activity nfc, int button, String label) {
		TextView b = nfc.findViewById(button);
		assertEquals(View.VISIBLE, b.getVisibility());
		assertEquals(label, b.getText().toString());
		b.performClick();
	}

	@Test
	public void beamAFileFromFilesFollowsTheNfcAndBeamSettings() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// A photo in the Download folder of the phone's storage, beside its other folders.
		File photo = new File(Environment.getExternalStorageDirectory(), "Download/Holiday.jpg");
		photo.getParentFile().mkdirs();
		new File(Environment.getExternalStorageDirectory(), "Alarms").mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[1536]);
		}

		MainOptionScreen main = dashboard();
		main.findViewById(R.id.btn_dashboard_files).performClick();
		FileManager files = Robolectric.buildActivity(FileManager.class, opened(main, FileManager.class)).setup().get();
		int storage = row(files, "Internal Storage");
		list(files).performItemClick(list(files).getAdapter().getView(storage, null, list(files)), storage, storage);
		int download = row(files, "Download");
		list(files).performItemClick(list(files).getAdapter().getView(download, null, list(files)), download, download);
		int file = row(files, "Holiday.jpg");
		View fileRow = list(files).getChildAt(file - list(files).getFirstVisiblePosition());
		list(files).getOnItemLongClickListener().onItemLongClick(list(files), fileRow, file, file);
		MenuItem beam = null;
		for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++)
			if ("Android Beam".equals(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i).getTitle().toString()))
				beam = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i);
		files.onMenuItemClick(beam);

		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(files);
		shadowOf(nfc).setEnabled(false);
		Intent toBeam = opened(files, NfcActivity.class);
		assertEquals(photo.getPath(), toBeam.getStringExtra("FilePath"));
		NfcActivity screen = Robolectric.buildActivity(NfcActivity.class, toBeam).setup().get();
		assertEquals("Holiday.jpg", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		assertEquals("1.5 KB", ((TextView) screen.findViewById(R.id.textView3)).getText().toString());

		// NFC off: the button opens the NFC settings; the user turns NFC on and comes back.
		assertEquals("Please Enable NFC", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
		pressButton(screen, R.id.button1, "Enable NFC");
		Intent settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_NFC_SETTINGS, settings.getAction());
		shadowOf(nfc).setEnabled(true);
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

		// Beam off: the button opens the Beam settings; the user turns Beam on and comes back.
		assertEquals("Please Enable Android Beam", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
		pressButton(screen, R.id.button1, "Enable Android Beam");
		settings = shadowOf(screen).getNextStartedActivity();
		assertEquals(Settings.ACTION_NFCSHARING_SETTINGS, settings.getAction());
		BeamSetting.on = true;
		shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

		// Both on: the file is offered to Beam, readable by the Beam service; the push completes.
		assertEquals("Android Beam is supported and Enabled on this device", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.button1).getVisibility());
		assertArrayEquals(new Uri[] { Uri.fromFile(photo) }, BeamSetting.pushed);
		assertTrue(photo.canRead());
		assertEquals("Cancel Transfer", ((TextView) screen.findViewById(R.id.button2)).getText().toString());
		assertEquals("Waiting for transfer to begin", ((TextView) screen.findViewById(R.id.textView6)).getText().toString());
		shadowOf(nfc).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
		waitFor("the transfer's end", () -> ((TextView) screen.findViewById(R.id.textView6)).getText().toString().startsWith("Keep the devices close"));
		pressButton(screen, R.id.button2, "Done");
		assertTrue(screen.isFinishing());
	}
}
