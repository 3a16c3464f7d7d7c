package com.fenvafen.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AccountService;
import stubs.host.HostStandIn;

/**
 * Backup and free-up space, from the app's start through the real screens, against the
 * stand-in host (stubs/host, its disks a folder of this machine) and the stand-in account service
 * (its host list names the stand-in on 127.0.0.1). The phone's media are files on the phone's
 * storage recorded in the media store (PhoneMedia).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
	private static final String EMAIL = "ann@example.com", PASSWORD = "Secret123";

	private HostStandIn host;
	private AccountService service;
	private File hostDisk;
	private PhoneMedia media;
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A new process of the app: no operation objects or connection of earlier tests' runs.
		CCommonData.m_backupOperation = null;
		CCommonData.m_client = null;
		CCommonData.m_rootForWriteFiles = null;
		hostDisk = Files.createTempDirectory("host-disk").toFile();
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true).disks(hostDisk);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);

		// The user's account and its host list: the stand-in host on this machine.
		File accounts = File.createTempFile("accounts", ".properties");
		Files.write(accounts.toPath(), String.join("\n",
				"account.1.email=" + EMAIL, "account.1.password=" + PASSWORD, "account.1.fname=Ann", "account.1.lname=Lee",
				"account.1.host.1.mid=STANDIN-0001", "account.1.host.1.mname=STANDIN-PC", "account.1.host.1.version=3.1.0.517",
				"account.1.host.1.cid=cid-standin", "account.1.host.1.enshostname=localhost", "account.1.host.1.mode=1",
				"account.1.host.1.ip.1=127.0.0.1|" + host.tcpPort() + "|00-11-22-33-44-55", "").getBytes(StandardCharsets.UTF_8));
		service = new AccountService(accounts, Files.createTempDirectory("spool").toFile()).start(0, new File("target/stubs/account-service.p12"));

		// What the user's earlier use left: terms, login, gateway, the manual connection path.
		settings().edit().putBoolean("TermsFlag", true).putString("UserEmail", EMAIL).putString("UserPass", PASSWORD)
				.putString("LoggedUserName", "Ann").putString("unique_device_id", "0f8e3c2a-5b7d-4e61-9a2c-3d4e5f607182").putString("ConGateway", "localhost").putInt("ConType", 1)
				.putInt("ConPort", service.port()).putBoolean("isConPathAuto", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// As on a phone, the public folders (DCIM, Download, ...) are on the phone's storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		media = PhoneMedia.register();
	}

	@After
	public void tearDown() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		for (ActivityController<?> c : screens)
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		host.stop();
		service.stop();
		// The app's process ends: its operation objects go with it.
		CCommonData.m_backupOperation = null;
		CCommonData.m_rootForWriteFiles = null;
	}

	// ----- helpers ---------------------------------------------------------------------------------

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}

	private static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// The clock moves on too, so that the screens draw (lists lay out their rows in a frame).
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app handle what has arrived (about half a second of its time). */
	private static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor("a moment", () -> System.currentTimeMillis() > end);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** The next screen the activity started for a result (others it started are passed over). */
	private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor(screen.getSimpleName() + " to open", () -> {
			ShadowActivity.IntentForResult r;
			while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
				if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = r;
					return true;
				}
			return false;
		});
		return found[0];
	}

	private static View viewWithText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	private File phoneFile(String relative) {
		return new File(Environment.getExternalStorageDirectory(), relative);
	}

	/** Splash, then the dashboard; returns when the dashboard's first scan of the phone is done. */
	private MainOptionScreen startApp() {
		Activity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Intent[] next = new Intent[1];
		waitFor("the dashboard", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(MainOptionScreen.class.getName()));
		MainOptionScreen dashboard = open(MainOptionScreen.class, next[0]);
		waitFor("the first scan", () -> CCommonData.m_backupOperation.isNewThreadState()
				&& CCommonData.m_backupOperation.m_bkpData.alIndexImage != null);
		return dashboard;
	}

	/** A dashboard button that opens one of the backup screens; returns that screen. */
	private <T extends Activity> T fromDashboard(MainOptionScreen dashboard, int button, Class<T> screen) {
		dashboard.findViewById(button).performClick();
		return open(screen, DashboardStart.opened(dashboard, screen));
	}

	/** Dashboard's Backup: the backup screen. */
	private BackupFiles openBackup(MainOptionScreen dashboard) {
		dashboard.findViewById(R.id.btn_dashboard_backup).performClick();
		return open(BackupFiles.class, started(dashboard, BackupFiles.class).intent);
	}

	/** The host list as host picker; the backup screen opens again with the chosen host. */
	private BackupFiles chooseHost(BackupFiles backup) {
		// The backup screen has fetched the account's host list (the host list shows the hosts
		// known so far, then adds the ones it fetches itself).
		waitFor("the host list fetch", () -> !service.calls("/uam/enm/gethosts.php").isEmpty());
		settle();
		backup.findViewById(R.id.bkp_tv_select_host_to_backup).performClick();
		ShadowActivity.IntentForResult pick = started(backup, MachineListRecyclerView.class);
		assertEquals(151, pick.requestCode);
		MachineListRecyclerView list = open(MachineListRecyclerView.class, pick.intent);
		View[] row = new View[1];
		waitFor("the host in the list", () -> (row[0] = viewWithText(list.getWindow().getDecorView(), "STANDIN-PC")) != null);
		View tap = row[0];
		while (!tap.hasOnClickListeners())
			tap = (View) tap.getParent();
		tap.performClick();
		assertTrue(list.isFinishing());
		assertEquals(156, shadowOf(list).getResultCode());
		shadowOf(backup).receiveResult(pick.intent, 156, null);
		Intent again = shadowOf(backup).getNextStartedActivity();
		assertEquals(BackupFiles.class.getName(), again.getComponent().getClassName());
		return open(BackupFiles.class, again);
	}

	/** START BACKUP with the manual connection path: the typed address of the host, then Windows login. */
	private void startBackup(BackupFiles backup) {
		backup.findViewById(R.id.start_bkp).performClick();
		typedRoute(backup);
	}

	/** The connection options the tool opened: the typed address of the host. */
	private void typedRoute(Activity tool) {
		ShadowActivity.IntentForResult options = started(tool, RemoteMachineInfo.class);
		RemoteMachineInfo info = open(RemoteMachineInfo.class, options.intent);
		info.findViewById(R.id.rl_custom_ip).performClick();
		Dialog typed = ShadowDialog.getLatestDialog();
		((EditText) typed.findViewById(R.id.ip_address_edit_text)).setText("127.0.0.1");
		((EditText) typed.findViewById(R.id.port_edit_text)).setText(String.valueOf(host.tcpPort()));
		typed.findViewById(R.id.connect).performClick();
		assertTrue(info.isFinishing());
		shadowOf(tool).receiveResult(options.intent, shadowOf(info).getResultCode(), null);
	}

	private void windowsLogin(BackupFiles backup) {
		ShadowActivity.IntentForResult login = started(backup, WindowsUserLoginActivity.class);
		WindowsUserLoginActivity screen = open(WindowsUserLoginActivity.class, login.intent);
		((EditText) screen.findViewById(R.id.winpassword)).setText("wonderland");
		screen.findViewById(R.id.winlogin).performClick();
		waitFor("the Windows login", screen::isFinishing);
		shadowOf(backup).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
	}

	private File hostFile(String windowsPath) {
		File f = new File(hostDisk, "C");
		for (String part : windowsPath.substring(3).split("\\\\"))
			f = new File(f, part);
		return f;
	}

	private String photoFolderOnHost(Context c) {
		return "C:\\Users\\alice\\Pictures\\" + CCommonData.getDefaultDeviceNameForSettings(c) + "\\Internal Storage\\DCIM\\Camera";
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A backup run; the Windows password is asked for on the first connection only. */
	private void backupRun(BackupFiles backup, boolean firstConnection) {
		startBackup(backup);
		if (firstConnection)
			windowsLogin(backup);
		waitFor("the backup to end", () -> text(backup, R.id.start_bkp).equals("GO TO HOME"));
	}

	/** The app's process ends and the user starts it again. */
	private void restartApp() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		screens.clear();
		CCommonData.m_backupOperation = null;
	}

	/** The on/off switch of a row (a folder or an app) in BackupFileSelect's list. */
	private static android.widget.CompoundButton rowSwitch(BackupFileSelect select, String name) {
		View[] row = new View[1];
		waitFor("the row " + name, () -> (row[0] = viewWithText(select.findViewById(android.R.id.list), name)) != null);
		View r = row[0];
		while (r.findViewById(R.id.bkp_file_switch) == null)
			r = (View) r.getParent();
		return (android.widget.CompoundButton) r.findViewById(R.id.bkp_file_switch);
	}

	/** Taps the item of the activity's options menu (as the framework builds it) with this title. */
	private static void menu(Activity a, String title) {
		android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title)) {
				a.onOptionsItemSelected(m.getItem(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	// ----- jobs --------------------------------------------------------------------------------------

	@Test
	public void hostListPicksTheBackupHost() {
		BackupFiles backup = openBackup(startApp());
		assertEquals("Click here to select the Host PC to use for Backup", text(backup, R.id.bkp_tv_select_host_to_backup));
		backup = chooseHost(backup);
		assertEquals("STANDIN-PC", settings().getString("bkpMachineName", null));
		assertEquals("STANDIN-0001", settings().getString("bkpData", null));
		assertEquals("STANDIN-PC", text(backup, R.id.bkp_tv_select_host_to_backup));
	}

	@Test
	public void scanShowsWhatIsStillToBackUp() throws Exception {
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[1000]);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0002.jpg"), new byte[2000]);
		// Not backed up: a folder the user did not choose, the folder kept out of backup, videos (off).
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("Pictures/Screenshots/S1.png"), new byte[500]);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("BackupHub/skipBackupPic/P.jpg"), new byte[700]);
		media.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/VID_0001.mp4"), new byte[3000]);

		BackupFiles backup = openBackup(startApp());
		assertEquals("2 (" + CCommonData.formattedSizeString(3000) + ")", text(backup, R.id.bkp_tv_count_photos));
		String details = text(backup, R.id.bkp_tv_text_photos_details);
		assertTrue(details, details.contains("Camera"));
		assertFalse(details, details.contains("Screenshots") && details.contains("skipBackupPic"));
		assertEquals(View.GONE, backup.findViewById(R.id.bkp_rl_details_videos).getVisibility());
	}

	@Test
	public void backupCopiesThePhotosToTheHostAndSendsNothingTwice() throws Exception {
		byte[] one = "first photo".getBytes(StandardCharsets.UTF_8), two = new byte[200_000];
		for (int i = 0; i < two.length; i++)
			two[i] = (byte) (i * 31);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), one);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0002.jpg"), two);
		// One on a removable SD card, a volume outside the phone's storage, in a folder the user
		// turns on in the gear's Photos.
		File sdPhoto = media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new File(Files.createTempDirectory("sd").toFile(), "Pictures/Trip/IMG_SD01.jpg"), "sd card photo".getBytes(StandardCharsets.UTF_8));

		BackupFiles backup = chooseHost(openBackup(startApp()));
		gear(backup, R.id.bkp_rl_item_select_setting_photos, "Trip");
		backupRun(backup, true);
		String folder = photoFolderOnHost(backup);
		String sdFolder = "C:\\Users\\alice\\Pictures\\" + CCommonData.getDefaultDeviceNameForSettings(backup) + "\\External Storage"
				+ sdPhoto.getParent().replace('/', '\\');
		assertArrayEquals(Files.readAllBytes(sdPhoto.toPath()), Files.readAllBytes(hostFile(sdFolder + "\\IMG_SD01.jpg").toPath()));
		assertArrayEquals(one, Files.readAllBytes(hostFile(folder + "\\IMG_0001.jpg").toPath()));
		assertArrayEquals(two, Files.readAllBytes(hostFile(folder + "\\IMG_0002.jpg").toPath()));
		assertEquals(phoneFile("DCIM/Camera/IMG_0001.jpg").lastModified(), hostFile(folder + "\\IMG_0001.jpg").lastModified());
		assertEquals("Backup complete", backup.getTitle().toString());
		assertEquals(2, hostFile(folder).list().length);

		// Later, with one new photo: only that one goes to the host.
		restartApp();
		byte[] three = "third photo".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0003.jpg"), three);
		int uploadsBefore = host.events().size();
		backup = openBackup(startApp());
		assertEquals("1 (" + CCommonData.formattedSizeString(three.length) + ")", text(backup, R.id.bkp_tv_count_photos));
		backupRun(backup, false);
		assertArrayEquals(three, Files.readAllBytes(hostFile(folder + "\\IMG_0003.jpg").toPath()));
		assertEquals(3, hostFile(folder).list().length);
		long started = host.events().subList(uploadsBefore, host.events().size()).stream().filter(e -> e.startsWith("upload ") && e.endsWith(" started")).count();
		assertEquals(1, started);
	}

	/** A backup stopped part-way; GO TO HOME, then Backup again in the same session sends the rest. */
	@Test
	public void stoppingABackupPartWayLeavesTheRestForTheNextBackup() throws Exception {
		byte[] big = new byte[20_000_000], last = "last photo".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[100]);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0002.jpg"), big);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0003.jpg"), last);
		MainOptionScreen dashboard = startApp();
		BackupFiles backup = chooseHost(openBackup(dashboard));
		startBackup(backup);
		windowsLogin(backup);
		// While the second photo is on its way, the user stops the backup.
		waitFor("the second upload", () -> host.events().stream().filter(e -> e.startsWith("upload ") && e.endsWith(" started")).count() == 2);
		assertEquals("STOP BACKUP", text(backup, R.id.start_bkp));
		backup.findViewById(R.id.start_bkp).performClick();
		waitFor("the backup to end", () -> text(backup, R.id.start_bkp).equals("GO TO HOME"));
		assertEquals("Backup stopped", backup.getTitle().toString());
		File folder = hostFile(photoFolderOnHost(backup));
		assertTrue(new File(folder, "IMG_0001.jpg").isFile());
		assertFalse(new File(folder, "IMG_0003.jpg").exists());
		// No partial upload is left on the host under its temporary name.
		for (String name : folder.list())
			assertFalse(name, name.startsWith("0OLQTMP_"));

		backup.findViewById(R.id.start_bkp).performClick();
		assertTrue(backup.isFinishing());
		BackupFiles again = openBackup(dashboard);
		assertTrue(again.findViewById(R.id.start_bkp).isClickable());
		backupRun(again, false);
		assertEquals("Backup complete", again.getTitle().toString());
		assertArrayEquals(big, Files.readAllBytes(new File(folder, "IMG_0002.jpg").toPath()));
		assertArrayEquals(last, Files.readAllBytes(new File(folder, "IMG_0003.jpg").toPath()));
	}

	@Test
	public void freeUpDeletesFromThePhoneOnlyWhatTheHostHas() throws Exception {
		for (String name : new String[] { "IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg" })
			media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/" + name), name.getBytes(StandardCharsets.UTF_8));
		BackupFiles backup = chooseHost(openBackup(startApp()));
		backupRun(backup, true);
		// Since then, the user deleted one copy on the PC and took a new photo.
		assertTrue(hostFile(photoFolderOnHost(backup) + "\\IMG_0002.jpg").delete());
		restartApp();
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0004.jpg"), new byte[10]);

		MainOptionScreen dashboard = startApp();
		int fetches = service.calls("/uam/enm/gethosts.php").size();
		dashboard.findViewById(R.id.btn_dashboard_free_up_space).performClick();
		RemoveLocalFiles freeUp = open(RemoveLocalFiles.class, started(dashboard, RemoveLocalFiles.class).intent);
		// Camera is marked for free-up from the first start: its three backed-up photos.
		assertEquals("3 (" + CCommonData.formattedSizeString(36) + ")", text(freeUp, R.id.del_tv_count_delete_photos));
		assertEquals("STANDIN-PC", text(freeUp, R.id.del_tv_delete_select_host_to_del));
		waitFor("the host list fetch", () -> service.calls("/uam/enm/gethosts.php").size() > fetches);
		settle();
		freeUp.findViewById(R.id.btn_delete).performClick();
		typedRoute(freeUp);
		waitFor("the free-up to end", () -> text(freeUp, R.id.btn_delete).equals("DONE"));
		assertEquals("Free up complete", freeUp.getTitle().toString());
		assertFalse(phoneFile("DCIM/Camera/IMG_0001.jpg").exists());
		assertFalse(phoneFile("DCIM/Camera/IMG_0003.jpg").exists());
		// Not on the host: the one deleted there and the new one.
		assertTrue(phoneFile("DCIM/Camera/IMG_0002.jpg").exists());
		assertTrue(phoneFile("DCIM/Camera/IMG_0004.jpg").exists());
		assertEquals(2, media.count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
	}

	@Test
	public void chosenFoldersAreStoredAndTheScanFollowsThem() throws Exception {
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[1000]);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("Pictures/Screenshots/S1.png"), new byte[500]);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("Pictures/Screenshots/S2.png"), new byte[700]);
		BackupFiles backup = openBackup(startApp());

		// Backup's gear: the items to back up; Photos: the folders, Camera on (from the first start).
		backup.findViewById(R.id.btn_to_go_to_backup_setting).performClick();
		Intent items = shadowOf(backup).getNextStartedActivity();
		assertEquals(SettingsBackupSelectItems.class.getName(), items.getComponent().getClassName());
		SettingsBackupSelectItems settingsScreen = open(SettingsBackupSelectItems.class, items);
		settingsScreen.findViewById(R.id.bkp_rl_item_select_setting_photos).performClick();
		ShadowActivity.IntentForResult folders = started(settingsScreen, BackupFileSelect.class);
		BackupFileSelect select = open(BackupFileSelect.class, folders.intent);
		assertTrue(rowSwitch(select, "Camera").isChecked());
		assertFalse(rowSwitch(select, "Screenshots").isChecked());
		rowSwitch(select, "Screenshots").setChecked(true);
		rowSwitch(select, "Camera").setChecked(false);
		select.onBackPressed();
		shadowOf(settingsScreen).receiveResult(folders.intent, shadowOf(select).getResultCode(), null);
		assertEquals("On", text(settingsScreen, R.id.bkp_tv_item_select_setting_photos_from_value));
		settingsScreen.onBackPressed();

		// The choice is in the app's database: after a new start the scan follows it.
		restartApp();
		backup = openBackup(startApp());
		assertEquals("2 (" + CCommonData.formattedSizeString(1200) + ")", text(backup, R.id.bkp_tv_count_photos));
		String details = text(backup, R.id.bkp_tv_text_photos_details);
		assertTrue(details, details.contains("Screenshots"));
		assertFalse(details, details.contains("Camera"));
	}

	@Test
	public void backupHistoryListsOpensSharesAndDeletesTheLog() throws Exception {
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[1000]);
		MainOptionScreen dashboard = startApp();
		BackupFiles backup = chooseHost(openBackup(dashboard));
		backupRun(backup, true);

		BackupLogHistory history = fromDashboard(dashboard, R.id.btn_dashboard_backup_history, BackupLogHistory.class);
		android.widget.ListView list = history.findViewById(android.R.id.list);
		waitFor("the log in the list", () -> list.getChildCount() == 1);
		assertEquals("1 items (" + CCommonData.formattedSizeString(1000) + ") backed up", text(list.getChildAt(0), R.id.tv_log_filename));
		assertEquals("Complete", text(list.getChildAt(0), R.id.tv_bkp_status));

		// A tap opens the log (CSV) through the app's file provider: it names the photo.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/csv", view.getType());
		byte[] csv;
		try (java.io.InputStream in = history.getContentResolver().openInputStream(view.getData())) {
			csv = in.readAllBytes();
		}
		assertTrue(new String(csv, StandardCharsets.UTF_8).contains("IMG_0001.jpg"));

		// Select, the log, Share: the chooser offers the same file.
		menu(history, "Select");
		list.performItemClick(list.getChildAt(0), 0, 0);
		menu(history, "Share");
		Intent chooser = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Select, the log, Delete, confirm: the list is empty and the log file is gone.
		File log = new File(CCommonData.m_database.readLogFiles().get(0).m_bkpFilePath);
		assertTrue(log.isFile());
		menu(history, "Select");
		list.performItemClick(list.getChildAt(0), 0, 0);
		menu(history, "Delete");
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btnPositive).performClick();
		waitFor("the empty list", () -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
		assertTrue(CCommonData.m_database.readLogFiles().isEmpty());
		assertFalse(log.exists());
	}

	@Test
	public void backupSettingsTakeEffect() throws Exception {
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[1000]);
		// The host's disk: 10,000 bytes, 7,000 in use (30 % free; 20 % after the photo).
		host.diskCapacity(10_000);
		File filler = new File(hostDisk, "C/filler.bin");
		filler.getParentFile().mkdirs();
		Files.write(filler.toPath(), new byte[7000]);
		MainOptionScreen dashboard = startApp();

		// Backup settings: the device name.
		SettingsBackup settingsScreen = fromDashboard(dashboard, R.id.btn_dashboard_backup_settings, SettingsBackup.class);
		settingsScreen.findViewById(R.id.bkp_setting_rl_device_name).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.device_name_text)).setText("Ann Phone");
		name.findViewById(R.id.btnSave).performClick();
		assertEquals("Ann Phone", text(settingsScreen, R.id.bkp_setting_tv_device_name_value));
		// General: five taps on the version open the developer options, there the disk-space levels.
		settingsScreen.findViewById(R.id.bkp_setting_rl_general).performClick();
		SettingsBackupGeneral general = open(SettingsBackupGeneral.class, started(settingsScreen, SettingsBackupGeneral.class).intent);
		for (int i = 0; i < 5; i++)
			general.findViewById(R.id.bkp_tv_about_version_value).performClick();
		general.findViewById(R.id.gen_setting_rl_dev_only).performClick();
		SettingsBackupDevOnly dev = open(SettingsBackupDevOnly.class, shadowOf(general).getNextStartedActivity());
		assertEquals("5", ((EditText) dev.findViewById(R.id.edit_lower)).getText().toString());
		((EditText) dev.findViewById(R.id.edit_lower)).setText("50");
		((EditText) dev.findViewById(R.id.edit_higher)).setText("60");
		dev.onBackPressed();
		general.onBackPressed();
		settingsScreen.onBackPressed();
		// About: the app's version, and the developer row now that the mode is on; then the backup help.
		SettingsBackupAbout about = fromDashboard(dashboard, R.id.btn_dashboard_backup_about, SettingsBackupAbout.class);
		assertEquals(CCommonData.m_appVersion, text(about, R.id.bkp_tv_about_version_value));
		assertEquals(View.VISIBLE, about.findViewById(R.id.rl_about_developer_mode).getVisibility());
		assertEquals("Help", fromDashboard(dashboard, R.id.btn_dashboard_backup_help, BackupHelpInfoLocal.class).getTitle().toString());

		// The backup goes to the folder of the new name, and stops there: with 20 % left the host is
		// now too low on free space.
		BackupFiles backup = chooseHost(openBackup(dashboard));
		startBackup(backup);
		windowsLogin(backup);
		Dialog[] notice = new Dialog[1];
		waitFor("the low-space notice", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.dlg_message) != null
						&& text(d.findViewById(R.id.dlg_message), R.id.dlg_message).equals("Backup has ended due to low disk space on Host."))
					notice[0] = d;
			return notice[0] != null;
		});
		notice[0].findViewById(R.id.dlg_btnPositive).performClick();
		waitFor("the backup to end", () -> text(backup, R.id.start_bkp).equals("GO TO HOME"));
		File folder = hostFile("C:\\Users\\alice\\Pictures\\Ann Phone\\Internal Storage\\DCIM\\Camera");
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.list().length);
	}

	/** Backup settings, Host connection: the connection path switch (the earlier use left it manual). */
	private void switchConnectionPath(MainOptionScreen dashboard) {
		SettingsBackup settingsScreen = fromDashboard(dashboard, R.id.btn_dashboard_backup_settings, SettingsBackup.class);
		settingsScreen.findViewById(R.id.bkp_setting_rl_host_connection).performClick();
		SettingsBackupHostConnection connection = open(SettingsBackupHostConnection.class,
				started(settingsScreen, SettingsBackupHostConnection.class).intent);
		connection.findViewById(R.id.bkp_switch_con_path_auto_select).performClick();
		connection.onBackPressed();
		settingsScreen.onBackPressed();
	}

	@Test
	public void connectionPathAndCustomDestinationTakeEffect() throws Exception {
		byte[] photo = "a photo".getBytes(StandardCharsets.UTF_8), song = "a song".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), photo);
		media.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, phoneFile("Music/Band/SONG_0001.mp3"), song);
		MainOptionScreen dashboard = startApp();
		BackupFiles backup = chooseHost(openBackup(dashboard));

		// Automatic connection path: START BACKUP asks for no connection options; the app picks the
		// path itself, and the host, known only through the cloud (not found on the LAN), is not
		// reached, as connecting over the internet is off.
		switchConnectionPath(dashboard);
		backup.findViewById(R.id.start_bkp).performClick();
		Dialog[] error = new Dialog[1];
		waitFor("the connection error", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.dlg_message) != null
						&& text(d.findViewById(R.id.dlg_message), R.id.dlg_message).contains("STANDIN-PC"))
					error[0] = d;
			return error[0] != null;
		});
		error[0].findViewById(R.id.dlg_btnPositive).performClick();
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(backup).getNextStartedActivityForResult()) != null)
			assertFalse(r.intent.getComponent().getClassName().equals(RemoteMachineInfo.class.getName()));

		// Manual path again, and a custom folder on the host with a subfolder per type.
		switchConnectionPath(dashboard);
		SettingsBackupDestinationSelection destination = destinationSettings(dashboard);
		destination.findViewById(R.id.radio_custom_destination).performClick();
		destination.findViewById(R.id.bkp_tv_edit_custom_folder).performClick();
		Dialog folder = ShadowDialog.getLatestDialog();
		((EditText) folder.findViewById(R.id.custom_folder_text)).setText("C:\\Phone Backup");
		folder.findViewById(R.id.btnSave).performClick();
		assertEquals("C:\\Phone Backup\\Pictures", text(destination, R.id.bkp_setting_tv_destination_image));
		assertEquals("C:\\Phone Backup\\Music", text(destination, R.id.bkp_setting_tv_destination_audio));
		destination.onBackPressed();
		gear(backup, R.id.bkp_rl_item_select_setting_audio, "Band");

		// The connection options open again, and the photo and the song go to the custom folder.
		backupRun(backup, true);
		assertArrayEquals(photo, Files.readAllBytes(hostFile("C:\\Phone Backup\\Pictures\\Internal Storage\\DCIM\\Camera\\IMG_0001.jpg").toPath()));
		assertArrayEquals(song, Files.readAllBytes(hostFile("C:\\Phone Backup\\Music\\Internal Storage\\Music\\Band\\SONG_0001.mp3").toPath()));
		assertFalse(hostFile(photoFolderOnHost(backup)).exists());

		// Later, with a new photo: the same custom folder without subfolders (the dialog's switch
		// off); the photo goes to the folder itself.
		restartApp();
		byte[] second = "second photo".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0002.jpg"), second);
		dashboard = startApp();
		destination = destinationSettings(dashboard);
		destination.findViewById(R.id.bkp_tv_edit_custom_folder).performClick();
		folder = ShadowDialog.getLatestDialog();
		((android.widget.CompoundButton) folder.findViewById(R.id.bkp_setting_switch_for_do_not_organize_into_sub_folders)).setChecked(false);
		folder.findViewById(R.id.btnSave).performClick();
		assertEquals("C:\\Phone Backup\\", text(destination, R.id.bkp_setting_tv_destination_image));
		destination.onBackPressed();
		backupRun(openBackup(dashboard), false);
		assertArrayEquals(second, Files.readAllBytes(hostFile("C:\\Phone Backup\\Internal Storage\\DCIM\\Camera\\IMG_0002.jpg").toPath()));

		// Later again: the drop-off folder the screen names (the one drop-off itself uses).
		restartApp();
		byte[] third = "third photo".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0003.jpg"), third);
		dashboard = startApp();
		destination = destinationSettings(dashboard);
		destination.findViewById(R.id.radio_dropoff_destination).performClick();
		assertTrue(text(destination, R.id.bkp_setting_tv_dropoff_location_image).startsWith("%userprofile%\\YouLinQ\\Dropoff\\From "));
		destination.onBackPressed();
		backupRun(openBackup(dashboard), false);
		String dropoff = "C:\\Users\\alice\\YouLinQ\\Dropoff\\From " + CCommonData.m_AppSetting.OLQSettingsLoggedUserName
				+ " (" + CCommonData.getDefaultDeviceNameForSettings(dashboard) + ")\\Photos";
		assertArrayEquals(third, Files.readAllBytes(hostFile(dropoff + "\\Internal Storage\\DCIM\\Camera\\IMG_0003.jpg").toPath()));
	}

	/** Backup settings, Destination on host. */
	private SettingsBackupDestinationSelection destinationSettings(MainOptionScreen dashboard) {
		SettingsBackup settingsScreen = fromDashboard(dashboard, R.id.btn_dashboard_backup_settings, SettingsBackup.class);
		settingsScreen.findViewById(R.id.bkp_setting_rl_destination_on_host_screen).performClick();
		return open(SettingsBackupDestinationSelection.class, started(settingsScreen, SettingsBackupDestinationSelection.class).intent);
	}

	@Test
	public void myBackedUpFilesShowWhereTheyAreOnTheHost() throws Exception {
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), new byte[100]);
		MainOptionScreen dashboard = startApp();
		BackupFiles backup = chooseHost(openBackup(dashboard));
		backupRun(backup, true);

		BackupRestore mine = fromDashboard(dashboard, R.id.btn_dashboard_backed_up_files, BackupRestore.class);
		assertEquals("STANDIN-PC", text(mine, R.id.tv_bkp_pc_name));
		// The photos folder it names (in the user's profile) holds the photo.
		String pictures = text(mine, R.id.tv_picture);
		assertTrue(hostFile("C:\\Users\\alice\\" + pictures + "\\Internal Storage\\DCIM\\Camera\\IMG_0001.jpg").isFile());
		assertTrue(text(mine, R.id.tv_video).startsWith("Videos\\"));
		assertTrue(text(mine, R.id.tv_music).startsWith("Music\\"));
	}

	/** Backup's gear (request 152): a type (its row) and one folder of it on; the phone is scanned again. */
	private void gear(BackupFiles backup, int item, String folder) {
		backup.findViewById(R.id.btn_to_go_to_backup_setting).performClick();
		ShadowActivity.IntentForResult items = started(backup, SettingsBackupSelectItems.class);
		assertEquals(152, items.requestCode);
		SettingsBackupSelectItems settingsScreen = open(SettingsBackupSelectItems.class, items.intent);
		settingsScreen.findViewById(item).performClick();
		ShadowActivity.IntentForResult folders = started(settingsScreen, BackupFileSelect.class);
		BackupFileSelect select = open(BackupFileSelect.class, folders.intent);
		// The user's tap on the type's switch ("Backup Videos", ...; the screen acts on a pressed switch
		// only), when the type is off.
		android.widget.CompoundButton typeSwitch = select.findViewById(R.id.bkp_switch_item_select_setting);
		if (!typeSwitch.isChecked()) {
			typeSwitch.setPressed(true);
			typeSwitch.performClick();
			typeSwitch.setPressed(false);
		}
		rowSwitch(select, folder).setChecked(true);
		select.onBackPressed();
		shadowOf(settingsScreen).receiveResult(folders.intent, shadowOf(select).getResultCode(), null);
		settingsScreen.onBackPressed();
		shadowOf(backup).receiveResult(items.intent, shadowOf(settingsScreen).getResultCode(), null);
		waitFor("the new scan", () -> CCommonData.m_backupOperation.isNewThreadState());
	}

	/**
	 * The gear: Videos on for the camera folder. Back on the backup screen the phone is scanned
	 * again and the screen shows it; the photo and the video of that one folder go to their own
	 * folders on the host, and the end screen's totals are those of the run.
	 */
	@Test
	public void videosTurnedOnByTheGearAreScannedAndGoToTheVideosFolder() throws Exception {
		byte[] photo = "a photo".getBytes(StandardCharsets.UTF_8), video = "a video clip".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), photo);
		media.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/VID_0001.mp4"), video);
		BackupFiles backup = chooseHost(openBackup(startApp()));
		assertEquals(View.GONE, backup.findViewById(R.id.bkp_rl_details_videos).getVisibility());

		gear(backup, R.id.bkp_rl_item_select_setting_videos, "Camera");
		String both = CCommonData.formattedSizeString(photo.length + video.length);
		assertEquals(View.VISIBLE, backup.findViewById(R.id.bkp_rl_details_videos).getVisibility());
		assertEquals("1 (" + CCommonData.formattedSizeString(video.length) + ")", text(backup, R.id.bkp_tv_count_videos));
		assertEquals("2 (" + both + ")", text(backup, R.id.bkp_tv_files_to_be_backed_up_value));

		backupRun(backup, true);
		assertEquals("Backup complete", backup.getTitle().toString());
		assertEquals("2", text(backup, R.id.bkp_tv_total_files_count).trim());
		assertEquals(both, text(backup, R.id.bkp_tv_final_value));
		assertArrayEquals(photo, Files.readAllBytes(hostFile(photoFolderOnHost(backup) + "\\IMG_0001.jpg").toPath()));
		String videoFolder = "C:\\Users\\alice\\Videos\\" + CCommonData.getDefaultDeviceNameForSettings(backup) + "\\Internal Storage\\DCIM\\Camera";
		assertArrayEquals(video, Files.readAllBytes(hostFile(videoFolder + "\\VID_0001.mp4").toPath()));
		assertEquals(1, hostFile(photoFolderOnHost(backup)).list().length);
	}

	@Test
	public void nameClashesAndEmptyFiles() throws Exception {
		byte[] same = "same photo".getBytes(StandardCharsets.UTF_8), mine = "my  photo".getBytes(StandardCharsets.UTF_8);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0001.jpg"), same);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/IMG_0002.jpg"), mine);
		media.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phoneFile("DCIM/Camera/EMPTY.jpg"), new byte[0]);
		MainOptionScreen dashboard = startApp();
		// The host's folder already holds a photo with these bytes and another one of the same
		// name and size but other bytes.
		File folder = hostFile(photoFolderOnHost(dashboard));
		folder.mkdirs();
		Files.write(new File(folder, "IMG_0001.jpg").toPath(), same);
		byte[] theirs = "its photo".getBytes(StandardCharsets.UTF_8);
		assertEquals(mine.length, theirs.length);
		Files.write(new File(folder, "IMG_0002.jpg").toPath(), theirs);

		BackupFiles backup = chooseHost(openBackup(dashboard));
		backupRun(backup, true);
		// Equal hash: not sent again; other bytes: sent under a new name; empty: not sent.
		assertEquals(1, host.events().stream().filter(e -> e.startsWith("upload ") && e.endsWith(" started")).count());
		assertArrayEquals(theirs, Files.readAllBytes(new File(folder, "IMG_0002.jpg").toPath()));
		assertArrayEquals(mine, Files.readAllBytes(new File(folder, "IMG_0002(1).jpg").toPath()));
		assertEquals(3, folder.list().length);
	}
}
