package com.fenvafen.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.AccountService;
import stubs.host.HostStandIn;

import static com.fenvafen.filemanager.DashboardStart.settings;
import static com.fenvafen.filemanager.DashboardStart.waitFor;

/**
 * Drop-off: items shared into the app or added with "+", and their drop-off into the
 * stand-in host's drop-off folder, from the app's start through the real screens; the dropped-off
 * albums and the locally saved items in the media viewer ("Photos" of the remote display). The
 * host is one of the user's PCs in the stand-in account service; the user connects to it by its
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class DropoffJobsTest {
	private static final String AUTHORITY = "com.youlinq.atv.provider";

	private HostStandIn host;
	private File disks;
	private AccountService service;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startStandIns() throws Exception {
		// A new process of the app: nothing of earlier tests' runs (their data folders).
		CCommonData.m_remoteAlbumMethods = null;
		CCommonData.m_rootForWriteFiles = null;
		// FileProvider keeps its roots per authority for the process; each test has its own data dir.
		java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		disks = Files.createTempDirectory("disks").toFile();
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "", true).disks(disks);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = new AccountService(new File("stubs/account-service/accounts.properties"),
				Files.createTempDirectory("spool").toFile()).start(0, new File("target/stubs/account-service.p12"));
		AccountService.Host pc = new AccountService.Host();
		pc.mid = "STANDIN-0001";
		pc.mname = "STANDIN-PC";
		pc.mode = "1";
		pc.ips.add(new String[] { "127.0.0.1", String.valueOf(host.tcpPort()), "00-11-22-33-44-66" });
		service.account("alice@example.com").hosts.add(pc);
		service.account("alice@example.com").devices.put("5d1c6a8e-device", new java.util.LinkedHashMap<>());
	}

	@After
	public void stopStandIns() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		host.stop();
		service.stop();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** The file of the stand-in host's disks folder that stands for a Windows path ("C:\\a" is disks/C/a). */
	private File hostFile(String windowsPath) {
		return new File(disks, windowsPath.charAt(0) + windowsPath.substring(2).replace('\\', '/'));
	}

	/** An item of another app (here: a file the provider serves), with the given bytes. */
	private static Uri item(String name, byte[] bytes) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared");
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), AUTHORITY, f);
	}

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	/**
	 * What the user's earlier use left: login, terms, permissions, the gateway on this machine,
	 * the drop-off host chosen (bkpMachineName/bkpData) and the connection path set to manual
	 * (SettingsBackupHostConnection); the device is on Wi-Fi.
	 */
	private void earlierUse() {
		Context app = RuntimeEnvironment.getApplication();
		settings().edit().putBoolean("TermsFlag", true).putString("UserEmail", "alice@example.com")
				.putString("UserPass", "Secret123").putString("LoggedUserName", "Alice Archer")
				.putString("unique_device_id", "5d1c6a8e-device")
				.putString("ConGateway", "localhost").putInt("ConType", 1).putInt("ConPort", service.port())
				.putString("bkpMachineName", "STANDIN-PC").putString("bkpData", "STANDIN-0001")
				.putBoolean("isConPathAuto", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The app's start with the given intent, up to the dashboard it opens. */
	private MainOptionScreen startApp(Intent launch) throws Exception {
		SplashActivity splash = open(SplashActivity.class, launch);
		return open(MainOptionScreen.class, DashboardStart.opened(splash, MainOptionScreen.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** START DROPOFF with the manual path: the host's connect options, then its address typed. */
	private void connectByAddress(DropoffService doff) throws Exception {
		// The host is found in the account's host list once the list has come in.
		Intent[] options = new Intent[1];
		waitFor("the host's connect options", () -> {
			doff.findViewById(R.id.start_doff).performClick();
			options[0] = shadowOf(doff).getNextStartedActivity();
			return options[0] != null && options[0].getComponent() != null && RemoteMachineInfo.class.getName().equals(options[0].getComponent().getClassName());
		});
		// RemoteMachineInfo was started for result 161.
		RemoteMachineInfo info = open(RemoteMachineInfo.class, options[0]);
		info.findViewById(R.id.rl_custom_ip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ip_address_edit_text)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.port_edit_text)).setText(String.valueOf(host.tcpPort()));
		dialog.findViewById(R.id.connect).performClick();
		assertTrue(info.isFinishing());
		assertEquals(1, shadowOf(info).getResultCode());
		shadowOf(doff).receiveResult(options[0], 1, null);
	}

	/** A share into the app from another app, as the launcher starts it, up to the drop-off screen. */
	private DropoffService share(Uri... items) throws Exception {
		Intent send;
		if (items.length == 1) {
			send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, items[0]);
		} else {
			ArrayList<Uri> list = new ArrayList<>(java.util.Arrays.asList(items));
			send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
		}
		MainOptionScreen dashboard = startApp(send);
		ShadowActivity.IntentForResult doff = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(DropoffService.class.getName(), doff.intent.getComponent().getClassName());
		return open(DropoffService.class, doff.intent);
	}

	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		return d;
	}

	/**
	 * One item shared, then several while the first is unsent (append), then one more
	 * (replace), then the list deleted. No host is chosen yet, so nothing is sent.
	 */
	@Test
	public void sharedItemsAreCollectedAppendedReplacedAndDeleted() throws Exception {
		earlierUse();
		settings().edit().remove("bkpMachineName").remove("bkpData").commit();
		Uri a = item("a.jpg", bytes(1000, 3)), b = item("b.jpg", bytes(2000, 4)), c = item("c.jpg", bytes(3000, 5)),
				d = item("d.jpg", bytes(4000, 6));

		// With no host chosen the shared item is only kept.
		DropoffService doff = share(a);
		assertEquals(java.util.Arrays.asList(a.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));

		doff = share(b, c);
		Dialog ask = shownDialog();
		assertEquals("There are 1 unsent dropoff items already present. You are sending 2 more item. "
				+ "Do you wish to replace the previous items or append to it.", ((TextView) ask.findViewById(R.id.dlg_message)).getText().toString());
		ask.findViewById(R.id.dlg_btnPositive).performClick(); // Append
		assertEquals(java.util.Arrays.asList(b.toString(), c.toString(), a.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("3 (" + CCommonData.formattedSizeString(6000) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));

		doff = share(d);
		shownDialog().findViewById(R.id.dlg_btnNegative).performClick(); // Replace
		assertEquals(java.util.Arrays.asList(d.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("1 (" + CCommonData.formattedSizeString(4000) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));

		// Menu Delete, confirmed.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(doff);
		doff.onCreateOptionsMenu(menu);
		assertEquals("Delete", menu.getItem(0).getTitle().toString());
		doff.onOptionsItemSelected(menu.getItem(0));
		shownDialog().findViewById(R.id.dlg_btnPositive).performClick();
		assertEquals(null, CCommonData.getArrayList(settings(), "dropoffUriList"));
		assertEquals("0 (" + CCommonData.formattedSizeString(0) + ")", text(doff, R.id.doff_tv_files_to_be_dropped_value));
		assertEquals(0, host.connectedClients());

		// Several plain texts shared: none is an item to drop off. Then a text file: it is kept.
		startApp(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putCharSequenceArrayListExtra(Intent.EXTRA_TEXT,
				new ArrayList<CharSequence>(java.util.Arrays.asList("one note", "another note"))));
		assertEquals(0, CCommonData.getArrayList(settings(), "dropoffUriList").size());
		Uri notes = item("notes.txt", bytes(500, 7));
		startApp(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, notes));
		assertEquals(java.util.Arrays.asList(notes.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
	}

	/**
	 * Dashboard → Drop-off, the items picked at once with "+" (one comes back as the pick's data,
	 * several as its clip data), START DROPOFF to the host by its address, up to the summary card.
	 */
	private DropoffService dropOff(MainOptionScreen dashboard, Uri... items) throws Exception {
		dashboard.findViewById(R.id.btn_dashboard_dropoff).performClick();
		DropoffService doff = open(DropoffService.class, shadowOf(dashboard).getNextStartedActivityForResult().intent);
		doff.findViewById(R.id.doff_iv_to_add_uris).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(doff).getNextStartedActivityForResult();
		assertEquals(184, chooser.requestCode);
		Intent picked = new Intent().setData(items[0]);
		if (items.length > 1) {
			ClipData clip = ClipData.newRawUri("", items[0]);
			for (int i = 1; i < items.length; i++)
				clip.addItem(new ClipData.Item(items[i]));
			picked = new Intent();
			picked.setClipData(clip);
		}
		shadowOf(doff).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
		connectByAddress(doff);
		waitFor("the summary card", () -> doff.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);
		return doff;
	}

	/** Two items picked together with "+" arrive in the host's drop-off folder with the same bytes. */
	@Test
	public void dropOffSendsTheItemsToTheHostsDropoffFolder() throws Exception {
		earlierUse();
		byte[] photo = bytes(150_000, 1), note = bytes(1234, 2);
		MainOptionScreen dashboard = startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		DropoffService doff = dropOff(dashboard, item("photo.jpg", photo), item("note.txt", note));

		String folder = settings().getString("fixedDoffPath", null);
		assertNotNull(folder);
		assertTrue(folder, folder.startsWith("C:\\Users\\alice\\YouLinQ\\Dropoff\\From Alice Archer ("));
		assertArrayEquals(photo, Files.readAllBytes(hostFile(folder + "\\photo.jpg").toPath()));
		assertArrayEquals(note, Files.readAllBytes(hostFile(folder + "\\note.txt").toPath()));
		assertEquals("2 items Dropped off at following location", text(doff, R.id.doff_tv_doff_path_summary));
		assertEquals("STANDIN-PC", text(doff, R.id.doff_tv_doff_target_name));
		assertEquals(folder, text(doff, R.id.doff_tv_doff_path));
		assertEquals("100%", text(doff, R.id.doff_tv_total_file_progress_value));
		// Both went, so nothing is left to send.
		assertEquals(0, CCommonData.getArrayList(settings(), "dropoffUriList").size());
	}

	/**
	 * Too little free space: the host's disk of 10,000 bytes has 1,000 free, which the item would
	 * fill; the drop-off says it ended for low disk space and sends nothing.
	 */
	@Test
	public void dropOffStopsWhenTheHostIsLowOnFreeSpace() throws Exception {
		earlierUse();
		host.diskCapacity(10_000);
		File filler = hostFile("C:\\filler.bin");
		filler.getParentFile().mkdirs();
		Files.write(filler.toPath(), new byte[9000]);
		Uri photo = item("photo.jpg", bytes(1000, 1));
		DropoffService doff = dropOff(startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)), photo);

		List<String> notices = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.dlg_message) != null)
				notices.add(((TextView) d.findViewById(R.id.dlg_message)).getText().toString());
		assertEquals(java.util.Arrays.asList("Dropoff has ended due to low disk space on Host."), notices);
		String folder = settings().getString("fixedDoffPath", null);
		assertTrue(!hostFile(folder + "\\photo.jpg").exists());
		assertEquals(java.util.Arrays.asList(photo.toString()), CCommonData.getArrayList(settings(), "dropoffUriList"));
	}

	/** A JPEG picture of one colour. */
	private static byte[] jpeg(int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Dashboard → Display → the host list it opens (167): the host's row, its details (161), its
	 * typed address and Connect; then the drawer's Photos, which opens the media viewer.
	 */
	private MediaDisplayActivity openPhotos(MainOptionScreen dashboard) throws Exception {
		dashboard.findViewById(R.id.btn_dashboard_display).performClick();
		RemoteDisplayActivity display = open(RemoteDisplayActivity.class, DashboardStart.opened(dashboard, RemoteDisplayActivity.class));
		ShadowActivity.IntentForResult toList = shadowOf(display).getNextStartedActivityForResult();
		assertEquals(167, toList.requestCode);
		MachineListRecyclerView list = open(MachineListRecyclerView.class, toList.intent);
		View[] row = new View[1];
		waitFor("the host's row", () -> {
			androidx.recyclerview.widget.RecyclerView rv = list.findViewById(R.id.rv_hostMachine);
			for (int j = 0; j < rv.getChildCount(); j++) {
				TextView t = rv.getChildAt(j).findViewById(R.id.machine_list_tv_machine_name);
				if (t != null && "STANDIN-PC".contentEquals(t.getText()))
					row[0] = rv.getChildAt(j);
			}
			return row[0] != null;
		});
		row[0].findViewById(R.id.rl_machine_list_row1_right).performClick();
		Intent details = DashboardStart.opened(list, RemoteMachineInfo.class);
		RemoteMachineInfo info = open(RemoteMachineInfo.class, details);
		info.findViewById(R.id.rl_custom_ip).performClick();
		Dialog typed = ShadowDialog.getLatestDialog();
		((EditText) typed.findViewById(R.id.ip_address_edit_text)).setText("127.0.0.1");
		((EditText) typed.findViewById(R.id.port_edit_text)).setText(String.valueOf(host.tcpPort()));
		typed.findViewById(R.id.connect).performClick();
		shadowOf(list).receiveResult(details, shadowOf(info).getResultCode(), null);
		waitFor("the connected session", list::isFinishing);
		shadowOf(display).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
		waitFor("the host's file side", () -> CCommonData.m_OlqManager.m_IsFLQPktArrived);

		com.google.android.material.navigation.NavigationView drawer = display.findViewById(R.id.nav_view_display);
		display.onNavigationItemSelected(drawer.getMenu().findItem(R.id.display_switch_to_photos));
		return open(MediaDisplayActivity.class, DashboardStart.opened(display, MediaDisplayActivity.class));
	}

	/** The viewer's message, or null while it shows an item. */
	private static String message(MediaDisplayActivity viewer) {
		TextView m = viewer.findViewById(R.id.displayMessage);
		return (m != null && m.isShown()) ? m.getText().toString() : null;
	}

	/** The item the viewer shows, as its file details tell it ("name, i of n"); null while it shows none. */
	private static String item(MediaDisplayActivity viewer) {
		View details = viewer.findViewById(R.id.media_item_details);
		if (details == null || !details.isAttachedToWindow())
			return null;
		details.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = ((TextView) d.findViewById(R.id.file_name)).getText() + ", " + ((TextView) d.findViewById(R.id.file_details_title)).getText();
		d.findViewById(R.id.btnDone).performClick();
		return shown;
	}

	private static void waitForItem(MediaDisplayActivity viewer, String expected) {
		String[] last = new String[1];
		try {
			waitFor(expected, () -> expected.equals(last[0] = item(viewer)));
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; shows " + last[0] + " / " + message(viewer), e);
		}
	}

	/** Taps the row with this text in the list of the dialog on top (albums or sources). */
	private static void pick(String rowText) {
		View[] row = new View[1];
		waitFor("the row " + rowText, () -> {
			View list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
			if (list == null)
				list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_source);
			androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) list;
			for (int j = 0; j < rv.getChildCount(); j++) {
				ArrayList<View> found = new ArrayList<>();
				rv.getChildAt(j).findViewsWithText(found, rowText, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty())
					row[0] = rv.getChildAt(j);
			}
			return row[0] != null;
		});
		row[0].performClick();
	}

	/**
	 * A photo dropped off to the host shows in the media viewer ("Photos" of the remote
	 * display) under its album; saved locally, it shows again under the locally saved source.
	 * The drop-off folder itself holds no items, only the album: "My Items" is empty.
	 */
	@Test
	public void droppedOffAlbumAndLocallySavedItemsShowInTheMediaViewer() throws Exception {
		earlierUse();
		byte[] photo = jpeg(0x3366cc);
		MainOptionScreen dashboard = startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		dropOff(dashboard, item("photo.jpg", photo));
		String album = settings().getString("fixedDoffPath", null);
		waitFor("the drop-off's disconnect", () -> !CCommonData.m_OlqManager.IsConnected());

		MediaDisplayActivity viewer = openPhotos(dashboard);
		waitFor("the empty root", () -> "There are no photos or videos here.".equals(message(viewer)));
		viewer.findViewById(R.id.btn_media_album).performClick();
		pick(album.substring(album.lastIndexOf('\\') + 1));
		waitForItem(viewer, "photo.jpg, 1 of 1");

		viewer.findViewById(R.id.btn_media_save).performClick();
		assertEquals("Saved on this device.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		viewer.findViewById(R.id.btn_media_source).performClick();
		pick("Locally Saved Files");
		waitForItem(viewer, "photo.jpg, 1 of 1");
		assertArrayEquals(photo, Files.readAllBytes(new File(CCommonData.getFolderPathToSaveAlbumFiles(viewer), "photo.jpg").toPath()));
	}

	/** A file in the host's drop-off folder (C:\Users\alice\YouLinQ\Dropoff), hours old. */
	private void onHost(String name, byte[] bytes, int hoursOld) throws Exception {
		File f = hostFile("C:\\Users\\alice\\YouLinQ\\Dropoff\\" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		f.setLastModified(System.currentTimeMillis() - hoursOld * 3600_000L);
	}

	/** Picks an entry of the jump dialog the control opened. */
	private static void jump(MediaDisplayActivity viewer, int control, String entry) {
		viewer.findViewById(control).performClick();
		android.widget.ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_next_prev_options);
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (entry.equals(options.getAdapter().getItem(i)))
				options.performItemClick(null, i, i);
	}

	/**
	 * The photos in the host's drop-off folder, viewed one by one: next, previous, jumps to
	 * the end and the start, the file details, share, save on this device, delete on the host.
	 */
	@Test
	public void mediaViewerMovesThroughTheAlbumAndSharesSavesAndDeletesItems() throws Exception {
		earlierUse();
		byte[] a = jpeg(0xff0000), b = jpeg(0x00ff00), c = jpeg(0x0000ff);
		onHost("a.jpg", a, 3);
		onHost("b.jpg", b, 2);
		onHost("c.jpg", c, 1);
		MediaDisplayActivity viewer = openPhotos(startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
		waitForItem(viewer, "a.jpg, 1 of 3");
		viewer.findViewById(R.id.media_item_next).performClick();
		waitForItem(viewer, "b.jpg, 2 of 3");
		viewer.findViewById(R.id.media_item_previous).performClick();
		waitForItem(viewer, "a.jpg, 1 of 3");
		jump(viewer, R.id.media_item_jump_next, "Jump to End");
		waitForItem(viewer, "c.jpg, 3 of 3");

		viewer.findViewById(R.id.media_item_details).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals(CCommonData.formattedSizeString(c.length), ((TextView) details.findViewById(R.id.file_size)).getText().toString());
		assertEquals("C:\\Users\\alice\\YouLinQ\\Dropoff", ((TextView) details.findViewById(R.id.folder_path)).getText().toString());
		assertEquals("Host PC STANDIN-PC", ((TextView) details.findViewById(R.id.file_location)).getText().toString());
		details.findViewById(R.id.btnDone).performClick();

		// Share: a chooser for the picture's bytes, without this app.
		viewer.findViewById(R.id.media_item_share).performClick();
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		try (java.io.InputStream in = viewer.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
			assertArrayEquals(c, in.readAllBytes());
		}

		viewer.findViewById(R.id.btn_media_save).performClick();
		assertArrayEquals(c, Files.readAllBytes(new File(CCommonData.getFolderPathToSaveAlbumFiles(viewer), "c.jpg").toPath()));

		// Delete on the host, confirmed: the album is listed again without it.
		viewer.findViewById(R.id.btn_media_delete).performClick();
		androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete c.jpg from the host PC?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForItem(viewer, "b.jpg, 2 of 2");
		assertTrue(!hostFile("C:\\Users\\alice\\YouLinQ\\Dropoff\\c.jpg").exists());
		jump(viewer, R.id.media_item_jump_previous, "Jump to Start");
		waitForItem(viewer, "a.jpg, 1 of 2");

		// Autoplay on: after the slideshow interval the viewer moves on by itself; at the last
		// item (no repeat) autoplay ends.
		viewer.findViewById(R.id.media_item_autoplay_off).performClick();
		waitFor("autoplay to move on", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return "b.jpg, 2 of 2".equals(item(viewer));
		});
		waitFor("autoplay to end", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			return !viewer.isAutoPlayOn();
		});
	}

	/**
	 * The viewer's branches: no drop-off folder on the host yet (nothing dropped off) is an empty
	 * album; a picture that cannot be read is said so; with nothing saved on this device, the
	 * locally saved source is empty too.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void mediaViewerShowsAMissingAlbumAnUnreadablePictureAndNoSavedItems() throws Exception {
		earlierUse();
		MediaDisplayActivity viewer = openPhotos(startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
		waitFor("the empty album", () -> "There are no photos or videos here.".equals(message(viewer)));

		onHost("broken.jpg", bytes(500, 7), 1);
		viewer.findViewById(R.id.btn_media_album).performClick();
		pick("My Items");
		waitForItem(viewer, "broken.jpg, 1 of 1");
		assertEquals("This file cannot be opened.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		viewer.findViewById(R.id.btn_media_source).performClick();
		pick("Locally Saved Files");
		waitFor("no saved items", () -> "There are no photos or videos here.".equals(message(viewer)));
	}

	/** A Matroska element: its id, an 8-byte size and its content. */
	private static byte[] ebml(int id, byte[]... content) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int shift = 24; shift >= 0; shift -= 8)
			if ((id >>> shift) != 0)
				out.write(id >>> shift);
		long size = 0;
		for (byte[] c : content)
			size += c.length;
		out.write(1);
		for (int shift = 48; shift >= 0; shift -= 8)
			out.write((int) (size >>> shift));
		for (byte[] c : content)
			out.write(c, 0, c.length);
		return out.toByteArray();
	}

	/** A WebM clip: one 16x16 VP8 track, one second long, one frame of n bytes (not a real picture). */
	private static byte[] webm(int n) {
		byte[] frame = bytes(n + 4, 5);
		frame[0] = (byte) 0x81; // track 1, time 0, key frame
		frame[1] = frame[2] = 0;
		frame[3] = (byte) 0x80;
		byte[] header = ebml(0x1A45DFA3, ebml(0x4282, "webm".getBytes()), ebml(0x4285, new byte[] { 2 }));
		byte[] segment = ebml(0x18538067,
				ebml(0x1549A966, ebml(0x2AD7B1, new byte[] { 0x0F, 0x42, 0x40 }), ebml(0x4489, java.nio.ByteBuffer.allocate(4).putFloat(1000f).array())),
				ebml(0x1654AE6B, ebml(0xAE, ebml(0xD7, new byte[] { 1 }), ebml(0x73C5, new byte[] { 1 }), ebml(0x83, new byte[] { 1 }),
						ebml(0x86, "V_VP8".getBytes()), ebml(0xE0, ebml(0xB0, new byte[] { 16 }), ebml(0xBA, new byte[] { 16 })))),
				ebml(0x1F43B675, ebml(0xE7, new byte[] { 0 }), ebml(0xA3, frame)));
		byte[] clip = java.util.Arrays.copyOf(header, header.length + segment.length);
		System.arraycopy(segment, 0, clip, header.length, segment.length);
		return clip;
	}

	/** The viewer's player, while its item fragment plays a video (the fragment's own). */
	private static com.google.android.exoplayer2.ExoPlayer player(MediaDisplayActivity viewer) throws Exception {
		androidx.fragment.app.Fragment f = viewer.getSupportFragmentManager().findFragmentById(R.id.media_display_fragment_container);
		if (!(f instanceof MediaDisplayActivity.MediaItemFragment))
			return null;
		java.lang.reflect.Field player = MediaDisplayActivity.MediaItemFragment.class.getDeclaredField("m_player");
		player.setAccessible(true);
		return (com.google.android.exoplayer2.ExoPlayer) player.get(f);
	}

	/** Waits for the player's state, letting the clock of the app (and the player's threads) run on. */
	private static void waitForPlayer(String what, MediaDisplayActivity viewer, int state) {
		waitFor(what, () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			try {
				return player(viewer) != null && player(viewer).getPlaybackState() == state;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/**
	 * A video in the media viewer: it plays while it downloads. The host sends it slowly; the player reads it
	 * through OLQPlayerDataSource and is ready and playing before the host has sent the last byte,
	 * then plays to its end. Robolectric has no media codecs: the player renders no frames (its
	 * VP8 track is not selected), it plays the clip's second on its own clock.
	 */
	@Test
	public void aVideoPlaysWhileItDownloads() throws Exception {
		earlierUse();
		host.chunkPause(500);
		byte[] clip = webm(600_000);
		onHost("clip.webm", clip, 1);
		MediaDisplayActivity viewer = openPhotos(startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
		waitForPlayer("the player ready", viewer, com.google.android.exoplayer2.Player.STATE_READY);
		assertTrue(player(viewer).isPlaying());
		assertTrue(host.events().toString(), host.events().stream().noneMatch(e -> e.startsWith("sent ") && e.contains("clip.webm")));

		waitFor("the whole clip", () -> host.events().stream().anyMatch(e -> e.startsWith("sent ") && e.contains("clip.webm")));
		waitForPlayer("the clip played", viewer, com.google.android.exoplayer2.Player.STATE_ENDED);
		waitForItem(viewer, "clip.webm, 1 of 1");
	}
}
