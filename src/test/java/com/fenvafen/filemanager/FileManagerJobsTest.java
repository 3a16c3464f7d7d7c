package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.host.HostStandIn;

/**
 * The remote file manager against the stand-in host, whose disks are a temporary folder
 * of this machine: each job goes from the app's start through the dashboard's Files, the host list,
 * the typed address and the Windows login to the host's listing, then works the FileManager screen
 * as a user does (rows, buttons, the action menu and its dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private HostStandIn host;
	private stubs.AccountService service;
	private static final String[] USUAL_FOLDERS = { "Alarms", "DCIM", "Download" };
	private File disks, profile, phone;
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private FileManager fm;

	@Before
	public void startHost() throws Exception {
		disks = temp.newFolder("disks");
		profile = new File(disks, "C/Users/alice");
		profile.mkdirs();
		new File(disks, "D").mkdirs();
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true).disks(disks);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = HostListTest.annsAccountService(host);
		// The phone plays the app's sounds (the ding after a transfer).
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
		// The phone's storage as a user has it, with its usual folders: Internal Storage opens on it.
		phone = Environment.getExternalStorageDirectory();
		for (String folder : USUAL_FOLDERS)
			new File(phone, folder).mkdirs();
	}

	@After
	public void stopHost() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		host.stop();
		service.stop();
	}

	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what + (fm == null ? "" : "; the screen shows " + path() + " " + rows()));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static ShadowActivity.IntentForResult started(Activity from, Class<?> type) {
		ShadowActivity.IntentForResult r;
		do {
			r = shadowOf(from).getNextStartedActivityForResult();
		} while (r != null && (r.intent.getComponent() == null || !r.intent.getComponent().getClassName().equals(type.getName())));
		return r;
	}

	/** From the app's start to the Files screen showing the host's listing of the user's profile. */
	private void openHostFiles() throws Exception {
		MainOptionScreen dashboard = RemoteDisplayTest.startToDashboard();
		dashboard.findViewById(R.id.btn_dashboard_files).performClick();
		fm = open(FileManager.class, started(dashboard, FileManager.class).intent);

		// Connect: the host list, the host's details and the typed address they offer, then the Windows login.
		fm.findViewById(R.id.connect).performClick();
		ShadowActivity.IntentForResult toList = started(fm, MachineListRecyclerView.class);
		MachineListRecyclerView list = open(MachineListRecyclerView.class, toList.intent);
		HostListTest.connectByTheDetailsRoute(list, host);
		ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
		waitFor("the Windows login", () -> (login[0] = started(list, WindowsUserLoginActivity.class)) != null);
		WindowsUserLoginActivity screen = open(WindowsUserLoginActivity.class, login[0].intent);
		((EditText) screen.findViewById(R.id.winpassword)).setText("wonderland");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the login to finish", screen::isFinishing);
		shadowOf(list).receiveResult(login[0].intent, shadowOf(screen).getResultCode(), null);
		shadowOf(fm).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
		waitFor("the host's listing", () -> "C:\\Users\\alice".equals(path()));
	}

	// ----- what the Files screen shows, and a user's touches -------------------------------------

	private String path() { return ((TextView) fm.findViewById(R.id.Result)).getText().toString(); }

	private List<String> rows() {
		ListView lv = fm.getListView();
		ListAdapter a = lv.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, lv).findViewById(R.id.rowTextViewOfMainUi)).getText().toString());
		return names;
	}

	private void tap(String name) {
		ListView lv = fm.getListView();
		int pos = rows().indexOf(name);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Long-presses a row (or, with null, taps the action button) and picks a menu item (R.array.menu index). */
	private void menu(String row, int itemId) {
		ListView lv = fm.getListView();
		if (row == null) {
			fm.findViewById(R.id.ActionMenu).performClick();
		} else {
			int pos = rows().indexOf(row);
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		}
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(itemId);
		assertNotNull("menu item " + itemId, item);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
	}

	/** The latest dialog: types into its text field (when text is given) and presses a button. */
	private static void answer(String text, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null)
			((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(button).performClick();
	}

	/** The message of the latest dialog once it is one of the expected kind. */
	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	/** The rows a folder shows: at the root of the phone's storage its usual folders come first. */
	private String[] rowsOf(File folder, String... rows) {
		if (!folder.equals(phone))
			return rows;
		List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList(USUAL_FOLDERS));
		all.addAll(java.util.Arrays.asList(rows));
		return all.toArray(new String[0]);
	}

	private void waitForRows(String what, String... expected) throws InterruptedException {
		List<String> want = java.util.Arrays.asList(expected);
		waitFor(what + " " + want, () -> rows().equals(want));
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	// ----- jobs ----------------------------------------------------------------------------------

	/** Browse the host's drives and folders: open, up, refresh, sort, search; the path bar. */
	@Test
	public void browseTheHostsDrivesAndFolders() throws Exception {
		write(new File(profile, "Documents/report.txt"), "quarterly figures");
		write(new File(profile, "zebra.txt"), "z");
		write(new File(profile, "apple.txt"), "a much longer file than the zebra");
		new File(profile, "Music").mkdirs();
		openHostFiles();
		waitForRows("the profile", "Documents", "Music", "apple.txt", "zebra.txt");

		tap("Documents");
		waitFor("Documents", () -> path().equals("C:\\Users\\alice\\Documents"));
		assertEquals(java.util.Arrays.asList("report.txt"), rows());
		fm.findViewById(R.id.Up).performClick();
		waitFor("back up", () -> path().equals("C:\\Users\\alice"));
		fm.findViewById(R.id.Up).performClick();
		waitFor("Users", () -> path().equals("C:\\Users"));
		fm.findViewById(R.id.Up).performClick();
		waitFor("the drive root", () -> path().equals("C:\\"));
		fm.findViewById(R.id.Up).performClick();
		waitForRows("the drive list", "C:\\", "D:\\");
		assertEquals("Drives", path());
		tap("C:\\");
		waitForRows("the drive", "Users");
		tap("Users");
		waitForRows("Users", "alice");
		tap("alice");
		waitForRows("the profile again", "Documents", "Music", "apple.txt", "zebra.txt");

		// Refresh shows what changed on the host; sort by size, twice for descending; search.
		write(new File(profile, "mango.txt"), "mango pulp");
		menu(null, 4);
		waitForRows("the refreshed folder", "Documents", "Music", "apple.txt", "mango.txt", "zebra.txt");
		fm.findViewById(R.id.Sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(java.util.Arrays.asList("Documents", "Music", "zebra.txt", "mango.txt", "apple.txt"), rows());
		fm.findViewById(R.id.Sort).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(java.util.Arrays.asList("Documents", "Music", "apple.txt", "mango.txt", "zebra.txt"), rows());
		menu(null, 17);
		assertEquals(android.view.View.VISIBLE, fm.findViewById(R.id.linearLayoutForSearchBar).getVisibility());
		((EditText) fm.findViewById(R.id.inputSearch)).setText("an");
		waitForRows("the search", "mango.txt");
		fm.findViewById(R.id.btn_Done).performClick();
		assertEquals(android.view.View.VISIBLE, fm.findViewById(R.id.linearLayoutForPathBar).getVisibility());
		assertEquals(5, rows().size());
	}

	/** What a listing can answer besides files: an empty folder, a folder gone, one not readable. */
	@Test
	public void listingErrorsAndAnEmptyFolder() throws Exception {
		new File(profile, "Empty").mkdirs();
		new File(profile, "Gone").mkdirs();
		File locked = new File(profile, "Locked");
		locked.mkdirs();
		openHostFiles();
		waitForRows("the profile", "Empty", "Gone", "Locked");
		tap("Empty");
		waitFor("the empty folder", () -> path().equals("C:\\Users\\alice\\Empty") && rows().isEmpty());
		fm.findViewById(R.id.Up).performClick();
		waitForRows("the profile", "Empty", "Gone", "Locked");

		new File(profile, "Gone").delete();
		tap("Gone");
		String missing = fm.getString(R.string.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE);
		waitFor("the missing-folder message", () -> dialogMessage().equals(missing));
		answer(null, AlertDialog.BUTTON_POSITIVE);

		Files.setPosixFilePermissions(locked.toPath(), java.util.EnumSet.noneOf(java.nio.file.attribute.PosixFilePermission.class));
		tap("Locked");
		String denied = fm.getString(R.string.OLQ_STATUS_FOLDER_NOT_READ_PERMISION);
		waitFor("the access-denied message", () -> dialogMessage().equals(denied));
		assertEquals("C:\\Users\\alice", path());
	}

	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new java.util.Random(seed).nextBytes(b);
		return b;
	}

	/** Opens the phone's storage on the local side, then switches to the host's side. */
	private void openPhoneFolderThenHost() throws Exception {
		fm.findViewById(R.id.mainandroid).performClick();
		// a phone without a card in it has only its own storage
		waitForRows("the phone's storages", OLQ.CFileManager.INTERNAL_STORAGE);
		tap(OLQ.CFileManager.INTERNAL_STORAGE);
		waitFor("the phone folder", () -> path().endsWith(OLQ.CFileManager.INTERNAL_STORAGE));
		fm.findViewById(R.id.connect).performClick();
		waitFor("the host side", () -> path().startsWith("C:\\"));
	}

	/** The transfer dialog while it shows, else null. */
	private static android.app.Dialog transferDialog() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.pb_cancel) != null)
				return d;
		return null;
	}

	private static boolean transferDialogShown() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.tv_dilog_title);
			if (title != null && title.getText().toString().equals("Transferring file..."))
				return true;
		}
		return false;
	}

	/** Download host files and folders to the phone (copy to, and copy then paste). */
	@Test
	public void downloadHostFilesAndFoldersToThePhone() throws Exception {
		byte[] photo = bytes(150_000, 1), small = bytes(7_000, 2), single = bytes(70_000, 3);
		new File(profile, "Photos/sub").mkdirs();
		Files.write(new File(profile, "Photos/a.jpg").toPath(), photo);
		Files.write(new File(profile, "Photos/sub/b.bin").toPath(), small);
		new File(profile, "Photos/empty.txt").createNewFile();
		Files.write(new File(profile, "single.bin").toPath(), single);
		openHostFiles();
		openPhoneFolderThenHost();

		menu("Photos", 7);
		waitFor("the folder on the phone", () -> new File(phone, "Photos/sub/b.bin").length() == small.length
				&& host.events().contains("sent 'C:\\Users\\alice\\Photos\\sub\\b.bin' (" + small.length + " bytes)"));
		assertTrue(transferDialogShown());
		waitFor("the transfer to end", () -> new File(phone, "Photos/a.jpg").length() == photo.length);
		assertTrue(java.util.Arrays.equals(photo, Files.readAllBytes(new File(phone, "Photos/a.jpg").toPath())));
		assertTrue(java.util.Arrays.equals(small, Files.readAllBytes(new File(phone, "Photos/sub/b.bin").toPath())));
		// A zero-byte file is skipped (no transfer is asked for), and the folder's copy still ends;
		// the app then lists the host's folder again (the screen shows it when the reply is in).
		waitFor("the copy to end", () -> transferDialog() == null);
		waitFor("the host's folder listed again", () -> host.events().stream().filter("listed 'C:\\Users\\alice'"::equals).count() >= 2);
		long end = System.currentTimeMillis() + 1000;
		waitFor("the listing to reach the screen", () -> System.currentTimeMillis() > end);
		assertTrue(!new File(phone, "Photos/empty.txt").exists() && host.events().stream().noneMatch(e -> e.contains("empty.txt")));

		// Copy on the host's side, paste on the phone's.
		menu("single.bin", 1);
		fm.findViewById(R.id.mainandroid).performClick();
		menu(null, 0);
		waitFor("the pasted file", () -> rows().contains("single.bin") && new File(phone, "single.bin").length() == single.length);
		assertTrue(java.util.Arrays.equals(single, Files.readAllBytes(new File(phone, "single.bin").toPath())));

		// A transfer the user cancels in the transfer dialog: the host stops, the part is deleted.
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(new File(profile, "huge.bin"), "rw")) {
			f.setLength(64L << 20);
		}
		fm.findViewById(R.id.connect).performClick();
		menu(null, 4);
		waitFor("the big file", () -> rows().contains("huge.bin"));
		menu("huge.bin", 7);
		File part = new File(phone, "huge.bin");
		waitFor("the transfer to begin", () -> part.length() > 0 && transferDialog() != null);
		transferDialog().findViewById(R.id.pb_cancel).performClick();
		waitFor("the host to stop sending", () -> host.events().stream().anyMatch(e -> e.startsWith("download of 'huge.bin' cancelled by the app")));
		String cancelled = fm.getString(R.string.OLQ_STATUS_DOWNLOAD_CANCELLED);
		waitFor("the cancelled message", () -> dialogMessage().equals(cancelled));
		assertTrue(!part.exists());
	}

	/** Upload phone files and folders to the host (copy to, and copy then paste). */
	@Test
	public void uploadPhoneFilesAndFoldersToTheHost() throws Exception {
		byte[] big = bytes(1_100_000, 4), note = bytes(300, 5), single = bytes(65_536, 6);
		new File(phone, "Trip/notes").mkdirs();
		Files.write(new File(phone, "Trip/big.jpg").toPath(), big);
		Files.write(new File(phone, "Trip/notes/n.txt").toPath(), note);
		new File(phone, "Trip/empty.txt").createNewFile();
		Files.write(new File(phone, "single.bin").toPath(), single);
		openHostFiles();
		openPhoneFolderThenHost();
		fm.findViewById(R.id.mainandroid).performClick();
		waitForRows("the phone folder", rowsOf(phone, "Trip", "single.bin"));

		menu("Trip", 7);
		waitFor("the folder on the host", () -> host.events().stream().filter(e -> e.endsWith(" complete")).count() == 2);
		assertTrue(transferDialogShown());
		assertTrue(java.util.Arrays.equals(big, Files.readAllBytes(new File(profile, "Trip/big.jpg").toPath())));
		assertTrue(java.util.Arrays.equals(note, Files.readAllBytes(new File(profile, "Trip/notes/n.txt").toPath())));
		waitFor("the copy to end", () -> transferDialog() == null);
		assertTrue(!new File(profile, "Trip/empty.txt").exists());

		menu("single.bin", 1);
		fm.findViewById(R.id.connect).performClick();
		menu(null, 0);
		waitFor("the pasted file", () -> rows().contains("single.bin"));
		assertTrue(java.util.Arrays.equals(single, Files.readAllBytes(new File(profile, "single.bin").toPath())));
	}

	/** New folder, rename and delete (a folder with contents) on the host, then on the phone. */
	@Test
	public void newFolderRenameAndDeleteOnTheHostAndOnThePhone() throws Exception {
		write(new File(profile, "keep.txt"), "kept");
		write(new File(phone, "keep.txt"), "kept");
		openHostFiles();
		openPhoneFolderThenHost();
		File[] sides = { profile, phone };
		for (File side : sides) {
			if (side == phone) {
				fm.findViewById(R.id.mainandroid).performClick();
				waitForRows("the phone folder", rowsOf(phone, "keep.txt"));
			}
			menu(null, 2);
			answer("Projects", AlertDialog.BUTTON_POSITIVE);
			waitForRows("the new folder", rowsOf(side, "Projects", "keep.txt"));
			assertTrue(new File(side, "Projects").isDirectory());
			menu("Projects", 6);
			answer("Plans", AlertDialog.BUTTON_POSITIVE);
			waitForRows("the renamed folder", rowsOf(side, "Plans", "keep.txt"));
			assertTrue(new File(side, "Plans").isDirectory() && !new File(side, "Projects").exists());
			write(new File(side, "Plans/sub/deep.txt"), "deep");
			write(new File(side, "Plans/top.txt"), "top");
			menu("Plans", 5);
			answer(null, AlertDialog.BUTTON_POSITIVE);
			waitForRows("the folder deleted", rowsOf(side, "keep.txt"));
			assertTrue(!new File(side, "Plans").exists() && new File(side, "keep.txt").exists());
		}
	}

	/** The file behind an intent the app fired: ACTION_VIEW's data, or the shared stream of a chooser. */
	private String firedFile() throws Exception {
		Intent[] fired = new Intent[1];
		waitFor("the intent", () -> {
			while ((fired[0] = shadowOf(fm).getNextStartedActivity()) != null)
				if (Intent.ACTION_VIEW.equals(fired[0].getAction()) || Intent.ACTION_CHOOSER.equals(fired[0].getAction()))
					return true;
			return false;
		});
		Intent i = fired[0];
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, i.getAction());
			// The shared file goes with its own type (the tests share a text file).
			assertEquals("text/plain", i.getType());
			return new String(Files.readAllBytes(new File(((android.net.Uri) i.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8");
		}
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), "UTF-8");
	}

	/** Open, open in and share a host file: each is downloaded first, then its intent fired. */
	@Test
	public void openOpenInAndShareAHostFile() throws Exception {
		File report = new File(profile, "report.txt");
		write(report, "first draft");
		// The phone has an app that views text.
		android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
		viewer.activityInfo = new android.content.pm.ActivityInfo();
		viewer.activityInfo.packageName = "com.example.viewer";
		viewer.activityInfo.name = "com.example.viewer.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("text/plain"), viewer);
		openHostFiles();
		tap("report.txt");
		assertEquals("first draft", firedFile());
		// Each later download of the same name is saved under a new name: the intent names that file.
		write(report, "second draft");
		menu("report.txt", 9);
		assertEquals("second draft", firedFile());
		write(report, "final text");
		menu("report.txt", 10);
		assertEquals("final text", firedFile());
	}

	/** A network drive asks for its map-drive credentials (again after a wrong password), then lists. */
	@Test
	public void mapDriveCredentialsThenTheDriveLists() throws Exception {
		write(new File(disks, "Z/Team/plan.txt"), "plan");
		host.mapDrive("Z", "bob", "pa55");
		openHostFiles();
		for (String up : new String[] { "C:\\Users", "C:\\", "Drives" }) {
			fm.findViewById(R.id.Up).performClick();
			waitFor(up, () -> path().equals(up));
		}
		waitForRows("the drive list", "C:\\", "D:\\", "Z:\\");
		tap("Z:\\");
		for (String password : new String[] { "wrong", "pa55" }) {
			waitFor("the user name question", () -> dialogMessage().equals("Please enter Mapdrive Username"));
			answer("bob", AlertDialog.BUTTON_POSITIVE);
			waitFor("the password question", () -> dialogMessage().equals("Please enter Mapdrive Password"));
			answer(password, AlertDialog.BUTTON_POSITIVE);
		}
		waitForRows("the mapped drive", "Team");
		assertEquals("Z:\\", path());
		assertTrue(host.events().contains("listing of 'Z:\\' refused with error 152"));
		tap("Team");
		waitForRows("a folder of the mapped drive", "plan.txt");
	}

	/** Files' disconnect button, confirmed, ends the session on the host. */
	@Test
	public void disconnectFromFiles() throws Exception {
		openHostFiles();
		assertTrue(fm.findViewById(R.id.Disconnect1).isEnabled());
		fm.findViewById(R.id.Disconnect1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Do you want to disconnect?", dialogMessage());
		answer(null, AlertDialog.BUTTON_POSITIVE);
		waitFor("the host to see the disconnect", () -> host.connectedClients() == 0);
		waitFor("the app to be disconnected", () -> !CCommonData.m_OlqManager.IsConnected());
		// The "Disconnecting..." dialog closes and the phone's side shows.
		waitFor("the phone's side", () -> rows().contains(OLQ.CFileManager.INTERNAL_STORAGE));
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && d instanceof android.app.ProgressDialog));
		assertTrue(!fm.findViewById(R.id.Disconnect1).isEnabled());
	}

	/** Bookmark a host folder, open it and a fixed shortcut from Bookmarks, delete it; history. */
	@Test
	public void bookmarksAndHistory() throws Exception {
		new File(profile, "Documents").mkdirs();
		new File(profile, "Music").mkdirs();
		openHostFiles();
		tap("Documents");
		waitFor("Documents", () -> path().equals("C:\\Users\\alice\\Documents"));
		menu(null, 11);
		answer(null, AlertDialog.BUTTON_POSITIVE);
		fm.findViewById(R.id.Up).performClick();
		waitForRows("the profile", "Documents", "Music");

		// The bookmark (after the six fixed shortcuts), then the fixed "Music".
		pick("bookmarks", 6);
		waitFor("the bookmarked folder", () -> path().equals("C:\\Users\\alice\\Documents"));
		pick("bookmarks", 4);
		waitFor("the Music shortcut", () -> path().equals("C:\\Users\\alice\\Music"));

		// Delete the bookmark: only the fixed rows stay.
		ListView rows = tab("bookmarks").getListView();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(6, null, rows), 6, 6);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		assertEquals(6, rows.getAdapter().getCount());

		// History: the folders shown, newest placement as the code keeps them; open one, then clear.
		ListView history = tab("history").getListView();
		List<String> visited = new ArrayList<>();
		for (int i = 0; i < history.getAdapter().getCount(); i++)
			visited.add(((TextView) history.getAdapter().getView(i, null, history).findViewById(R.id.bkmark_tv)).getText().toString());
		assertTrue(visited.toString(), visited.containsAll(java.util.Arrays.asList("C:\\Users\\alice",
				"C:\\Users\\alice\\Documents", "C:\\Users\\alice\\Music")));
		pick("history", visited.indexOf("C:\\Users\\alice"));
		waitFor("the folder from history", () -> path().equals("C:\\Users\\alice"));
		history = tab("history").getListView();
		history.getOnItemLongClickListener().onItemLongClick(history, history.getAdapter().getView(0, null, history), 0, 0);
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
		answer(null, AlertDialog.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, history.getAdapter().getCount());
	}

	private BookMarkHistory bookmarkScreen;
	private ShadowActivity.IntentForResult toBookmarks;

	/**
	 * Opens Bookmark/History from the Files screen and returns one tab's list screen, started with
	 * the intent its TabHost gives it (Robolectric's LocalActivityManager does not start tab
	 * content, so the tab is started here as the TabHost would, inside its parent).
	 */
	private android.app.ListActivity tab(String tag) {
		fm.findViewById(R.id.BkmHis).performClick();
		toBookmarks = started(fm, BookMarkHistory.class);
		bookmarkScreen = open(BookMarkHistory.class, toBookmarks.intent);
		Class<? extends android.app.ListActivity> type = tag.equals("bookmarks") ? BookMarks.class : History.class;
		Intent content = new Intent(bookmarkScreen, type).putExtra("MachineId", toBookmarks.intent.getStringExtra("MachineId"));
		ActivityController<? extends android.app.ListActivity> c = Robolectric.buildActivity(type, content);
		shadowOf(c.get()).setParent(bookmarkScreen);
		screens.add(c.setup());
		return c.get();
	}

	/** Taps a row of a Bookmark/History tab and hands the screen's result back to Files. */
	private void pick(String tag, int position) {
		android.app.ListActivity screen = tab(tag);
		ListView rows = screen.getListView();
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bookmarkScreen).getResultCode());
		shadowOf(fm).receiveResult(toBookmarks.intent, shadowOf(bookmarkScreen).getResultCode(), shadowOf(bookmarkScreen).getResultIntent());
	}

	/** The phone's clipboard text becomes a file on the host. */
	@Test
	public void pasteThePhonesClipboardTextAsAFileOnTheHost() throws Exception {
		openHostFiles();
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) fm.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(android.content.ClipData.newPlainText("note", "Buy milk and bread"));
		java.time.format.DateTimeFormatter stamp = java.time.format.DateTimeFormatter.ofPattern("yyMMdd-HHmm");
		String before = "Remote paste " + java.time.LocalDateTime.now().format(stamp) + ".txt";
		menu(null, 18);
		waitFor("the pasted text on the host", () -> rows().size() == 1 && rows().get(0).startsWith("Remote paste "));
		// Named by the date and time: year, month, day - hour (24 h), minute.
		String after = "Remote paste " + java.time.LocalDateTime.now().format(stamp) + ".txt";
		assertTrue(rows().get(0), rows().get(0).equals(before) || rows().get(0).equals(after));
		assertEquals("Buy milk and bread", new String(Files.readAllBytes(new File(profile, rows().get(0)).toPath()), "UTF-8"));
		// The upload's end is reported once: no error message follows the pasted file.
		String error = fm.getString(R.string.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE);
		assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog
				&& d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null && error.contentEquals(shadowOf((AlertDialog) d).getMessage())));
	}
}
