package OLQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvafen.filemanager.LoginScreenPart1;
import com.fenvafen.filemanager.TroubleshootingHelpAttachment;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import RenleZa.CEZCmdBase;
import RenleZa.CEZCmdMultiMonInfo;
import RenleZa.CEZCmdSystemInfo;
import RenleZa.CEZSetting;
import RenleZa.DisplayScreenUpdatePass;

/**
 * The app's shared state: the objects that the screens create at start and hand to each other,
 * the app's identity, and the small helpers that many screens call.
 *
 * Start-up contract: the first call that passes a Context (SplashActivity calls
 * createFileToWriteDebugLogs in onCreate) keeps the application context. From then on the
 * helpers without a Context parameter (getSettingsInt, saveSettingsInt, getSettingsBoolean,
 * saveSettingsBoolean, the add-monitor helpers) work on the "Setting" preferences, and
 * m_rootForWriteFiles, m_backupOperation and m_remoteAlbumMethods exist.
 */
public class CCommonData {

	/** Connection mode of the session. This app only opens tools sessions. */
	public enum OLQModeEnumType { OLQ_MODE_TOOLS, OLQ_MODE_MEETING, OLQ_MODE_RA }

	/** The feature that asked for the connection: file manager, backup, display, keyboard and mouse. */
	public enum m_OLQFunctionalityEnum { OLQ_FUNC_FM, OLQ_FUNC_BKP, OLQ_FUNC_DISPLAY, OLQ_FUNC_KEYBOARD_MOUSE }

	/** How ConnectionManager.startConnection reaches the host. */
	public enum m_ConnectionOptions {
		CON_DEFAULT, CON_SMART, CON_OVERRIDE_IP_PORT, CON_OVERRIDE_ASK_IP_PORT, CON_OVERRIDE_UPNP,
		CON_OVERRIDE_SHARE_CODE_UPNP, CON_OVERRIDE_ONS, CON_OVERRIDE_SHARE_CODE_ONS, CON_OVERRIDE_LAN,
		CON_OVERRIDE_SHARE_CODE_LAN
	}

	private static final String TAG = "CCommonData";
	/** The preferences file every screen uses. */
	private static final String SETTINGS_PREFS = "Setting";
	/** Authority of the FileProvider declared in the manifest (see also BackupLogHistory). */
	private static final String FILE_PROVIDER_AUTHORITY = "com.youlinq.atv.provider";

	// ----------------------------------------------------------------------------------------
	// Core objects, created by SplashActivity (or again by a screen that finds them missing)
	// ----------------------------------------------------------------------------------------
	public static CAppSettings m_AppSetting = new CAppSettings();
	public static OLQDataHelper m_database;
	public static CDBManager m_DBMgr;
	public static OLQXmlParser m_XmlParser;
	public static File m_cacheFolder;

	/** Set through SetOlqManager by the CEZClient constructor. */
	public static COlqManager m_OlqManager;
	public static CEZClient m_client;
	/** Set through setCUIClientInterface by CEZClient. */
	public static CUIClientInterface m_CInterface;
	/** Holds a CFileManager; every reader casts it. */
	public static Object m_FileManager;
	public static OffScreenBuffer m_offScreenBuffer;
	/** Created with the application context when the first Context reaches this class. */
	public static BackupOperation m_backupOperation;
	public static DropoffOperation m_dropoffOperation;
	/** Created with the application context when the first Context reaches this class. */
	public static RemoteAlbumMethods m_remoteAlbumMethods;
	public static DisplayScreenUpdatePass m_displayScreenUpdateCurrentPass;
	/** The host's system info packet; only its width and height are read. */
	public static CEZCmdSystemInfo m_ServerSetting;
	public static CEZSetting m_sessionUserSettings;
	public static CEZSetting m_lastUserSettings;

	// ----------------------------------------------------------------------------------------
	// Current UI and connection target
	// ----------------------------------------------------------------------------------------
	/** The screen that receives the connection's messages. */
	public static OLQUIInterface m_currentUI;
	/** The screen that asked for the connection. */
	public static OLQUIInterface m_ConnectionTarget;

	/** Connection target ids passed to setConnectionTarget. */
	private static final int TARGET_FILE_MANAGER = 200;
	private static final int TARGET_KEYBOARD_MOUSE = 201;
	private static final int TARGET_DISPLAY = 202;
	private static final int TARGET_BACKUP = 203;

	// ----------------------------------------------------------------------------------------
	// App identity and account state
	// ----------------------------------------------------------------------------------------
	/** 6 = TV app; set by SplashActivity.setFlags. */
	public static int m_OlqAppType;
	public static String m_OlqClientType;
	public static String m_appVersion;
	/** Accepted terms, mirrored from the "TermsFlag" preference. */
	public static boolean EulaFlagValue;
	/** Host name of the account server that the account screens call (set by loadCurrentServer). */
	public static String m_currentServer = CAppSettings.CONNECTION_DEFAULT_ONS;

	/**
	 * The account server: the one preserved by the developer settings, else the gateway. Called
	 * at the start (SplashActivity, after the settings are loaded) and by the login.
	 */
	public static void loadCurrentServer(SharedPreferences settings) {
		String preservedKey = (m_OlqAppType == 4) ? "bkp_preserved_ons" : "ra_preserved_ons";
		m_currentServer = settings.getString(preservedKey, m_AppSetting.OLQSettingsConnGateway);
	}
	public static String m_ClientUniqueId;

	// ----------------------------------------------------------------------------------------
	// Mode and connection state
	// ----------------------------------------------------------------------------------------
	/** Nothing in the app opens meetings or remote assistance, so every session is a tools session. */
	public static OLQModeEnumType m_OLQMode = OLQModeEnumType.OLQ_MODE_TOOLS;
	/** Set by setConnectionTarget; display until a screen says otherwise (the TV app's main use). */
	public static m_OLQFunctionalityEnum m_OLQFunctionality = m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY;
	public static m_ConnectionOptions m_Current_ConnectionOption = m_ConnectionOptions.CON_DEFAULT;
	/** 1 = LAN, 2 = cloud, 3 = WAN direct; 0 until a connection is chosen. */
	public static int m_connection_type;
	public static boolean m_reconnect;
	public static boolean m_ens;
	public static String m_genid;
	/** Client id from the host's connect response; 0 = none yet (tested with > 0). */
	public static int m_clientID = 0;
	public static int m_userIdForReconnect;
	public static boolean m_keepalivePcktAfter3Minutes;
	public static boolean m_firstAttempt;

	// ----------------------------------------------------------------------------------------
	// Host PC information
	// ----------------------------------------------------------------------------------------
	/** Windows major version of the host; 0 = not known yet. */
	public static int m_versionOS;
	public static int minor_versionOS;
	public static int m_OSArchType;
	public static String m_hostSoftwareVersionNo = "";
	public static int m_hostSoftwareBuildNo;
	/** Profile folder of the user logged on at the host, e.g. "C:\Users\Ann"; null until known. */
	public static String m_loggedonPathRaw;

	// ----------------------------------------------------------------------------------------
	// Device identity
	// ----------------------------------------------------------------------------------------
	public static String m_androidDeviceName;
	/** Diagonal in inches, e.g. "5.5"; filled by getDeviceScreenSize. */
	public static String m_deviceScreenSize;
	/** Filled by getNavigationButtonsType. */
	public static String m_navigationButtonsType;
	/** Last location reported while connected; written into saved screenshots. */
	public static Location deviceLocation;
	/** The user confirmed overwriting in the file manager. */
	public static boolean isOverWrite;

	// ----------------------------------------------------------------------------------------
	// Remote display, canvas and input
	// ----------------------------------------------------------------------------------------
	public static boolean m_reCalculateScaling;
	/** Mirrors the stored "overlap navigation buttons" choice; see loadAllowNavigationButtonsToOverlapDisplay. */
	public static boolean m_isNavButtonOverlapAllowed;
	public static int m_DragLayoutWidth;
	public static int m_DragLayoutHeight;
	public static int m_virtualMonWidth;
	public static int m_virtualMonHeight;
	public static int m_virtualMonDepth;
	public static boolean m_showAutoCorrect;
	public static boolean m_soundOnTouch;
	public static boolean m_vibrateOnTouch;
	/** Trackpad background 1..7 (7 = the user's own image), as in "TrackpadImageColorNum". */
	public static int m_background_image_type = 1;
	/** The file manager shows the host side. */
	public static boolean m_remoteSideTab;

	// ----------------------------------------------------------------------------------------
	// Backup
	// ----------------------------------------------------------------------------------------
	public static boolean m_isBackupSettingModified;
	public static int m_currentBkpPass;
	/** The current backup log, relative to m_rootForWriteFiles; set by initiateWritingBackupFile. */
	public static String m_currentLogFilePathBkp;
	public static final String BKP_ERR_LOG_FILE_NAME = "BackupLog";
	/** Folder of the backup logs below m_rootForWriteFiles. */
	public static final String BKP_LOG_FILE_PATH = "Logs/Backup";
	private static final String BKP_LOG_FILE_EXT = ".csv";
	/** Default percent of free host space below which a backup stops. */
	public static final int STOP_BACKUP_LIMIT = 5;
	/** Default percent of free host space below which the user is asked before each file. */
	public static final int WARNING_BACKUP_LIMIT = 10;

	// ----------------------------------------------------------------------------------------
	// Files
	// ----------------------------------------------------------------------------------------
	/** Root of the files the app writes for the user: the app's external files folder. */
	public static File m_rootForWriteFiles;
	public static List<TroubleshootingHelpAttachment.FileListItem> currentAttachmentFileList;

	private static Context s_appContext;

	/**
	 * Keeps the application context for the helpers without a Context parameter and creates the
	 * objects that need one. Every method that is given a Context calls this, so the latest
	 * application wins.
	 */
	private static void keepAppContext(Context c) {
		if (c == null)
			return;
		Context app = c.getApplicationContext();
		s_appContext = (app != null) ? app : c;
		if (m_rootForWriteFiles == null)
			m_rootForWriteFiles = defaultRootForWriteFiles(s_appContext);
		if (m_backupOperation == null)
			m_backupOperation = new BackupOperation(s_appContext);
		if (m_remoteAlbumMethods == null)
			m_remoteAlbumMethods = new RemoteAlbumMethods(s_appContext);
		// Read once for the troubleshooting report; the caller's context is usually an activity,
		// whose window manager knows the display.
		if (m_deviceScreenSize == null)
			m_deviceScreenSize = screenSizeInInches(c);
		if (m_navigationButtonsType == null)
			m_navigationButtonsType = navigationButtonsDescription(c);
	}

	private static File defaultRootForWriteFiles(Context c) {
		File root = null;
		try {
			root = c.getExternalFilesDir(null);
		} catch (Exception e) {
			Log.d(TAG, "no external files folder: " + e);
		}
		if (root == null)
			root = c.getFilesDir();
		return root;
	}

	/** m_rootForWriteFiles, or the temporary folder before any Context arrived. */
	private static File rootForWriteFiles() {
		if (m_rootForWriteFiles == null && s_appContext != null)
			m_rootForWriteFiles = defaultRootForWriteFiles(s_appContext);
		if (m_rootForWriteFiles == null)
			return new File(System.getProperty("java.io.tmpdir"));
		return m_rootForWriteFiles;
	}

	/** The "Setting" preferences, or null before any Context arrived. */
	private static SharedPreferences settings() {
		if (s_appContext == null)
			return null;
		return s_appContext.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
	}

	// ----------------------------------------------------------------------------------------
	// Shared objects and packets
	// ----------------------------------------------------------------------------------------
	public static void SetOlqManager(COlqManager m) {
		m_OlqManager = m;
	}

	public static void setCUIClientInterface(CUIClientInterface c) {
		m_CInterface = c;
	}

	/** The profile being connected becomes the manager's current profile. */
	public static void SetConnectedPR(ProfileRecord p) {
		if (m_OlqManager != null)
			m_OlqManager.m_ProfRecd = p;
	}

	/**
	 * Records which screen asked for the connection and sets the functionality from it: 200 file
	 * manager, 201 keyboard and mouse, 202 display, 203 backup (and drop-off).
	 */
	public static void setConnectionTarget(int target) {
		switch (target) {
			case TARGET_FILE_MANAGER:
				m_OLQFunctionality = m_OLQFunctionalityEnum.OLQ_FUNC_FM;
				break;
			case TARGET_KEYBOARD_MOUSE:
				m_OLQFunctionality = m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE;
				break;
			case TARGET_DISPLAY:
				m_OLQFunctionality = m_OLQFunctionalityEnum.OLQ_FUNC_DISPLAY;
				break;
			case TARGET_BACKUP:
				m_OLQFunctionality = m_OLQFunctionalityEnum.OLQ_FUNC_BKP;
				break;
			default:
				Log.d(TAG, "setConnectionTarget: unknown target " + target);
				return;
		}
		// The display keeps the remote-assistance mode the dashboard set; the other targets are tools.
		if (target != TARGET_DISPLAY)
			m_OLQMode = OLQModeEnumType.OLQ_MODE_TOOLS;
	}

	/** Sends a command on the command channel; dropped when there is no manager. */
	public static void sendCommand(CEZCmdBase cmd, boolean force) {
		COlqManager manager = m_OlqManager;
		if (manager != null)
			manager.sendCommand(cmd, force);
		else
			Log.d(TAG, "sendCommand: no connection manager, command dropped");
	}

	/** Sends a packet on the data channel; dropped when there is no manager. */
	public static void sendData(CEZCmdBase cmd, boolean force) {
		COlqManager manager = m_OlqManager;
		if (manager != null)
			manager.sendData(cmd, force);
		else
			Log.d(TAG, "sendData: no connection manager, packet dropped");
	}

	/**
	 * The profile folder of the host user from a host path: "C:\Users\Ann\Pictures" gives
	 * "C:\Users\Ann", an XP path "C:\Documents and Settings\Ann\..." gives the same form. Paths
	 * outside a user's profile folder (or in Public/Default) give null.
	 */
	public static String loggedonRawPath(String listingPath) {
		if (listingPath == null)
			return null;
		String[] parts = listingPath.replace('/', '\\').split("\\\\");
		if (parts.length < 3 || !parts[0].endsWith(":"))
			return null;
		String profiles = parts[1];
		if (!profiles.equalsIgnoreCase("Users") && !profiles.equalsIgnoreCase("Documents and Settings"))
			return null;
		String user = parts[2].trim();
		if (user.length() == 0 || user.equalsIgnoreCase("Public") || user.equalsIgnoreCase("Default")
				|| user.equalsIgnoreCase("Default User") || user.equalsIgnoreCase("All Users"))
			return null;
		return parts[0] + "\\" + parts[1] + "\\" + parts[2];
	}

	/** The monitor number of the host monitor being shown; 1 when the host reported none. */
	public static int getCurrentMonitorNo() {
		int slots = Math.min(CEZCmdMultiMonInfo.m_iSharedMonitors.length, CEZCmdMultiMonInfo.m_iIsAttachedToDesktop.length);
		for (int i = 0; i < slots; i++) {
			if (CEZCmdMultiMonInfo.m_iSharedMonitors[i] == 1 && CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] >= 1)
				return CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i];
		}
		return 1;
	}

	// ----------------------------------------------------------------------------------------
	// Debug log
	// ----------------------------------------------------------------------------------------
	public static final String APP_DEBUG_LOG_NAME = "olq_debug_log.txt";
	public static final String APP_DEBUG_LOG_NAME_BKP = "olq_debug_log_bkp.txt";
	/** Name of the troubleshooting zip, without ".zip". */
	public static final String APP_DEBUG_ZIP_FILE_NAME = "olq_debug_logs";
	/** Folder of the troubleshooting zip below m_rootForWriteFiles. */
	public static final String ATV_LOG_FILE_PATH = "Logs";
	private static File s_logFile;

	/**
	 * Creates the folder and the file that LoggingThread appends to: "logs" in the app's files
	 * folder. It also keeps the application context (see the class comment).
	 */
	public static void createFileToWriteDebugLogs(Context c) {
		keepAppContext(c);
		File folder = new File(c.getFilesDir(), "logs");
		folder.mkdirs();
		File logFile = new File(folder, APP_DEBUG_LOG_NAME);
		try {
			logFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		s_logFile = logFile;
	}

	/** The debug log file; before createFileToWriteDebugLogs, a file in the temporary folder. */
	public static File getLogFileLocation() {
		if (s_logFile == null)
			return new File(System.getProperty("java.io.tmpdir"), APP_DEBUG_LOG_NAME);
		return s_logFile;
	}

	/** The debug log and its rolled-over copy, those that exist. */
	public static ArrayList<File> getLogFilesToSendAsAttachments() {
		ArrayList<File> files = new ArrayList<File>();
		File logFile = getLogFileLocation();
		if (logFile.exists())
			files.add(logFile);
		File backup = new File(logFile.getParentFile(), APP_DEBUG_LOG_NAME_BKP);
		if (backup.exists())
			files.add(backup);
		return files;
	}

	/**
	 * Starts an empty debug log. With keepBackup the current log becomes the rolled-over copy;
	 * without it the log and every rolled-over copy are deleted.
	 */
	public static void resetLogFile(boolean keepBackup, Context c) {
		keepAppContext(c);
		File logFile = getLogFileLocation();
		File folder = logFile.getParentFile();
		if (keepBackup) {
			File backup = new File(folder, APP_DEBUG_LOG_NAME_BKP);
			backup.delete();
			if (!logFile.renameTo(backup))
				logFile.delete();
		} else {
			File[] files = (folder != null) ? folder.listFiles() : null;
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith(APP_DEBUG_LOG_NAME_BKP))
						f.delete();
				}
			}
			logFile.delete();
		}
		createFileToWriteDebugLogs(c);
	}

	/** Date part of a log line. */
	public static String cd4Logger() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** Time part of a log line, to the millisecond. */
	public static String ct4Logger() {
		return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	// ----------------------------------------------------------------------------------------
	// Device helpers
	// ----------------------------------------------------------------------------------------
	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTablet(Context c) {
		keepAppContext(c);
		int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The device name used when the user has set none: maker and model. */
	public static String getDefaultDeviceNameForSettings(Context c) {
		return makerAndModel();
	}

	private static String makerAndModel() {
		String model = Build.MODEL;
		String maker = Build.MANUFACTURER;
		if (model == null || model.length() == 0)
			return "Android";
		if (maker != null && maker.length() > 0 && !model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US)))
			return maker + " " + model;
		return model;
	}

	/** The device's model name, e.g. "Pixel 7"; "Android" when the device reports none. */
	public static String localDeviceModelName() {
		String model = Build.MODEL;
		if (model == null || model.trim().length() == 0)
			return "Android";
		return model.trim();
	}

	/** Wi-Fi Direct device names hold at most 32 characters. */
	private static final int WFD_NAME_MAX_LENGTH = 32;

	/** The wireless display name used when the user has set none: maker and model, at most 32 characters. */
	public static String getDefaultDeviceNameForWFD() {
		String name = makerAndModel();
		if (name.length() > WFD_NAME_MAX_LENGTH)
			name = name.substring(0, WFD_NAME_MAX_LENGTH).trim();
		return name;
	}

	private static final String PREF_WIRELESS_DISPLAY_NAME = "WirelessDisplayName";

	/** The stored wireless display name, or the default one. */
	public static String getSettingsWirelessDisplayName(Context c) {
		keepAppContext(c);
		String name = c.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).getString(PREF_WIRELESS_DISPLAY_NAME, null);
		if (name == null || name.trim().length() == 0)
			return getDefaultDeviceNameForWFD();
		return name;
	}

	public static void saveSettingsWirelessDisplayName(Context c, String name) {
		keepAppContext(c);
		SharedPreferences.Editor editor = c.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_WIRELESS_DISPLAY_NAME, name);
		editor.apply();
	}

	/** The screen diagonal in inches with one decimal, e.g. "10.1", also kept in m_deviceScreenSize; null if unknown. */
	public static String getDeviceScreenSize(Context c) {
		keepAppContext(c);
		String size = screenSizeInInches(c);
		if (size != null)
			m_deviceScreenSize = size;
		return size;
	}

	private static String screenSizeInInches(Context c) {
		DisplayMetrics metrics = realMetrics(c);
		if (metrics == null || metrics.xdpi <= 0 || metrics.ydpi <= 0)
			return null;
		double w = metrics.widthPixels / (double) metrics.xdpi;
		double h = metrics.heightPixels / (double) metrics.ydpi;
		return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
	}

	/** Fills m_navigationButtonsType: hardware keys or an on-screen navigation bar. */
	public static void getNavigationButtonsType(Context c) {
		keepAppContext(c);
		String type = navigationButtonsDescription(c);
		if (type != null)
			m_navigationButtonsType = type;
	}

	private static String navigationButtonsDescription(Context c) {
		Display display = defaultDisplay(c);
		if (display == null)
			return null;
		return hasSoftNavigationBar(display) ? "On-screen navigation bar" : "Permanent keys";
	}

	/** True when the device has no on-screen navigation bar, so its navigation keys are permanent. */
	public static boolean hasPermanentKeys(Activity a) {
		keepAppContext(a);
		return !hasSoftNavigationBar(a.getWindowManager().getDefaultDisplay());
	}

	/** A navigation bar takes part of the real display away from the apps. */
	private static boolean hasSoftNavigationBar(Display display) {
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		display.getRealMetrics(real);
		display.getMetrics(usable);
		return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
	}

	/** The display the context shows on; null when it cannot be read. */
	private static Display defaultDisplay(Context c) {
		try {
			if (c instanceof Activity)
				return ((Activity) c).getWindowManager().getDefaultDisplay();
			WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			return (wm != null) ? wm.getDefaultDisplay() : null;
		} catch (RuntimeException e) {
			Log.d(TAG, "no display: " + e);
			return null;
		}
	}

	private static DisplayMetrics realMetrics(Context c) {
		Display display = defaultDisplay(c);
		if (display == null)
			return null;
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		return metrics;
	}

	/** Writes deviceLocation into the image's EXIF GPS tags; nothing when no location is known. */
	public static void setGeoLocationToFile(String filePath) {
		Location location = deviceLocation;
		if (location == null || filePath == null)
			return;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifDegrees(lat));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifDegrees(lon));
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
			if (location.hasAltitude()) {
				double alt = location.getAltitude();
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, Math.round(Math.abs(alt) * 100) + "/100");
				exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, alt >= 0 ? "0" : "1");
			}
			exif.saveAttributes();
		} catch (IOException | RuntimeException e) {
			Log.d(TAG, "setGeoLocationToFile: " + e);
			LoggingThread.getLogger().LogError("CCommonData.setGeoLocationToFile", "Could not write the location into " + filePath + ": " + e);
		}
	}

	/** Degrees as the EXIF rational triple "d/1,m/1,s/1000". */
	private static String toExifDegrees(double value) {
		double v = Math.abs(value);
		int degrees = (int) v;
		v = (v - degrees) * 60;
		int minutes = (int) v;
		long secondsTimes1000 = Math.round((v - minutes) * 60 * 1000);
		return degrees + "/1," + minutes + "/1," + secondsTimes1000 + "/1000";
	}

	// ----------------------------------------------------------------------------------------
	// Preference helpers
	// ----------------------------------------------------------------------------------------
	/** Stores a list of strings under key as a JSON array; a null list removes the key. */
	public static void saveArrayList(SharedPreferences prefs, ArrayList<String> list, String key) {
		SharedPreferences.Editor editor = prefs.edit();
		if (list == null)
			editor.remove(key);
		else
			editor.putString(key, new JSONArray(list).toString());
		editor.apply();
	}

	/** The list stored by saveArrayList, or null when there is none. */
	public static ArrayList<String> getArrayList(SharedPreferences prefs, String key) {
		String json = prefs.getString(key, null);
		if (json == null)
			return null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (JSONException e) {
			return null;
		}
		return list;
	}

	/** An int of the "Setting" preferences; defaultValue before the app context is known. */
	public static int getSettingsInt(String key, int defaultValue) {
		SharedPreferences prefs = settings();
		if (prefs == null)
			return defaultValue;
		try {
			return prefs.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	public static void saveSettingsInt(String key, int value) {
		SharedPreferences prefs = settings();
		if (prefs == null) {
			Log.d(TAG, "saveSettingsInt: no context yet, " + key + " not saved");
			return;
		}
		prefs.edit().putInt(key, value).apply();
	}

	/** A boolean of the "Setting" preferences; defaultValue before the app context is known. */
	public static boolean getSettingsBoolean(String key, boolean defaultValue) {
		SharedPreferences prefs = settings();
		if (prefs == null)
			return defaultValue;
		try {
			return prefs.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	public static void saveSettingsBoolean(String key, boolean value) {
		SharedPreferences prefs = settings();
		if (prefs == null) {
			Log.d(TAG, "saveSettingsBoolean: no context yet, " + key + " not saved");
			return;
		}
		prefs.edit().putBoolean(key, value).apply();
	}

	private static final String PREF_ALLOW_NAV_BUTTONS_OVERLAP = "allowNavigationButtonsToOverlapDisplay";

	/** The stored choice whether the navigation buttons may cover the display; also sets m_isNavButtonOverlapAllowed. */
	public static boolean loadAllowNavigationButtonsToOverlapDisplay(Context c, boolean defaultValue) {
		keepAppContext(c);
		boolean allow = c.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ALLOW_NAV_BUTTONS_OVERLAP, defaultValue);
		m_isNavButtonOverlapAllowed = allow;
		return allow;
	}

	public static void saveAllowNavigationButtonsToOverlapDisplay(Context c, boolean allow) {
		keepAppContext(c);
		SharedPreferences.Editor editor = c.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREF_ALLOW_NAV_BUTTONS_OVERLAP, allow);
		editor.apply();
		m_isNavButtonOverlapAllowed = allow;
	}

	private static final String PREF_ADD_MONITOR_STATUS = "AddMonitorStatus_";
	private static final String PREF_ADD_MONITOR_DEFAULT_CONNECT = "AddMonitorDefaultConnect_";

	/** Add-monitor support of a host: 0 unknown, 1 available, 2 not supported. */
	public static int getAddMonitorStatus(String machineId) {
		SharedPreferences prefs = settings();
		if (prefs == null || machineId == null)
			return 0;
		return prefs.getInt(PREF_ADD_MONITOR_STATUS + machineId, 0);
	}

	public static void saveAddMonitorStatus(String machineId, int status) {
		SharedPreferences prefs = settings();
		if (prefs == null || machineId == null) {
			Log.d(TAG, "saveAddMonitorStatus: no context or machine id, not saved");
			return;
		}
		prefs.edit().putInt(PREF_ADD_MONITOR_STATUS + machineId, status).apply();
	}

	/** Whether a host is connected as an added monitor by default. */
	public static boolean getAddMonitorDefaultConnect(String machineId) {
		SharedPreferences prefs = settings();
		if (prefs == null || machineId == null)
			return false;
		return prefs.getBoolean(PREF_ADD_MONITOR_DEFAULT_CONNECT + machineId, false);
	}

	public static void saveAddMonitorDefaultConnect(String machineId, boolean connect) {
		SharedPreferences prefs = settings();
		if (prefs == null || machineId == null) {
			Log.d(TAG, "saveAddMonitorDefaultConnect: no context or machine id, not saved");
			return;
		}
		prefs.edit().putBoolean(PREF_ADD_MONITOR_DEFAULT_CONNECT + machineId, connect).apply();
	}

	// ----------------------------------------------------------------------------------------
	// Backup support
	// ----------------------------------------------------------------------------------------
	/**
	 * Starts a new backup log "<fileName>_<date>_<time>.csv" in folderPath below
	 * m_rootForWriteFiles and remembers it in m_currentLogFilePathBkp.
	 */
	public static void initiateWritingBackupFile(String fileName, String folderPath) {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String relativePath = folderPath + "/" + fileName + "_" + stamp + BKP_LOG_FILE_EXT;
		File logFile = new File(rootForWriteFiles(), relativePath);
		File folder = logFile.getParentFile();
		if (folder != null)
			folder.mkdirs();
		try {
			logFile.createNewFile();
		} catch (IOException e) {
			LoggingThread.getLogger().LogError("CCommonData.initiateWritingBackupFile", "Could not create " + logFile + ": " + e);
		}
		m_currentLogFilePathBkp = relativePath;
	}

	/**
	 * Writes one line (ended by CR LF) to the current backup log, or, when none was started, to
	 * "<fileName>.csv" in folderPath below m_rootForWriteFiles. Without append the file starts anew.
	 */
	public static void writeToLogFile(boolean append, String fileName, String text, String folderPath) {
		File logFile;
		if (m_currentLogFilePathBkp != null)
			logFile = new File(rootForWriteFiles(), m_currentLogFilePathBkp);
		else
			logFile = new File(new File(rootForWriteFiles(), folderPath), fileName + BKP_LOG_FILE_EXT);
		File folder = logFile.getParentFile();
		if (folder != null)
			folder.mkdirs();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(logFile, append));
			writer.write(text);
			writer.write("\r\n");
		} catch (IOException e) {
			LoggingThread.getLogger().LogError("CCommonData.writeToLogFile", "Could not write " + logFile + ": " + e);
		} finally {
			closeQuietly(writer);
		}
	}

	/** The device's photos, sorted by path so that each folder's files are adjacent. */
	public static ArrayList<BackupOperationType> getImagePathsNew(Context c) {
		keepAppContext(c);
		return getMediaFiles(c, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/** The device's videos, sorted by path. */
	public static ArrayList<BackupOperationType> getVideoPathsNew(Context c) {
		keepAppContext(c);
		return getMediaFiles(c, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
	}

	/** The device's audio files, sorted by path. */
	public static ArrayList<BackupOperationType> getAudioPathsNew(Context c) {
		keepAppContext(c);
		return getMediaFiles(c, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
	}

	/** Files of one media collection that exist on disk; empty when the query fails. */
	@SuppressWarnings("deprecation")
	private static ArrayList<BackupOperationType> getMediaFiles(Context c, Uri collection) {
		ArrayList<BackupOperationType> list = new ArrayList<BackupOperationType>();
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE };
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(collection, projection, null, null, MediaStore.MediaColumns.DATA + " ASC");
			if (cursor == null)
				return list;
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			while (cursor.moveToNext()) {
				String path = cursor.getString(dataColumn);
				if (path == null)
					continue;
				File file = new File(path);
				if (!file.isFile())
					continue;
				long size = cursor.getLong(sizeColumn);
				if (size <= 0)
					size = file.length();
				BackupOperationType item = new BackupOperationType();
				item.sourceFilePath = path;
				item.sourceFileSize = size;
				item.sourceFolderPath = file.getParent();
				item.sourceFileName = file.getName();
				list.add(item);
			}
		} catch (RuntimeException e) {
			LoggingThread.getLogger().LogError("CCommonData.getMediaFiles", "Media query of " + collection + " failed: " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/** Free space of the volume holding path, formatted; "Unavailable" when it cannot be read. */
	public static String getAvailableMemorySize(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return formattedSizeString(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
		} catch (RuntimeException e) {
			return "Unavailable";
		}
	}

	/** Total size of the volume holding path, formatted; "Unavailable" when it cannot be read. */
	public static String getTotalMemorySize(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return formattedSizeString(stat.getBlockCountLong() * stat.getBlockSizeLong());
		} catch (RuntimeException e) {
			return "Unavailable";
		}
	}

	/** True when a removable storage (SD card) is mounted besides the primary storage. */
	public static boolean isSdCardAvailable(Context c) {
		keepAppContext(c);
		File[] dirs = c.getExternalFilesDirs(null);
		if (dirs == null)
			return false;
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i])))
				return true;
		}
		return false;
	}

	private static final String[] SIZE_UNITS = { "KB", "MB", "GB", "TB" };

	/** A size for people, in steps of 1024: "512 B", "1.50 MB". */
	public static String formattedSizeString(long bytes) {
		String sign = (bytes < 0) ? "-" : "";
		double value = Math.abs((double) bytes);
		if (value < 1024)
			return sign + (long) value + " B";
		int unit = -1;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return sign + String.format(Locale.US, "%.2f %s", value, SIZE_UNITS[unit]);
	}

	/** A duration for the log, e.g. "1 h 2 min 3 s 40 ms"; leading zero units are left out. */
	public static String getDurationBreakdown(long millis) {
		if (millis < 0)
			millis = 0;
		long hours = millis / 3600000;
		long minutes = (millis / 60000) % 60;
		long seconds = (millis / 1000) % 60;
		long ms = millis % 1000;
		StringBuilder sb = new StringBuilder();
		if (hours > 0)
			sb.append(hours).append(" h ");
		if (hours > 0 || minutes > 0)
			sb.append(minutes).append(" min ");
		if (hours > 0 || minutes > 0 || seconds > 0)
			sb.append(seconds).append(" s ");
		sb.append(ms).append(" ms");
		return sb.toString();
	}

	/** Elapsed time as "HH:MM:SS" for the progress chronometers. */
	public static String getDurationForChronometer(long millis) {
		if (millis < 0)
			millis = 0;
		long totalSeconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
	}

	private static final int FOLDER_NAME_MAX_LENGTH = 20;

	/** A folder or app name cut to 20 characters for the summary lists ("Long folder name..."). */
	public static String shortenFolderName(String name) {
		if (name == null)
			return "";
		if (name.length() <= FOLDER_NAME_MAX_LENGTH)
			return name;
		return name.substring(0, FOLDER_NAME_MAX_LENGTH - 3) + "...";
	}

	// ----------------------------------------------------------------------------------------
	// Files, storage and sharing
	// ----------------------------------------------------------------------------------------
	/** The folder that database exports go to: "Database" below m_rootForWriteFiles. */
	public static String getDbLocationOnlyPath() {
		File folder = new File(rootForWriteFiles(), "Database");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/** The folder of album files kept on the device: "Album" below m_rootForWriteFiles. */
	public static String getFolderPathToSaveAlbumFiles(Context c) {
		keepAppContext(c);
		File folder = new File(rootForWriteFiles(), "Album");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/** The folder that host album files are downloaded to for viewing: "AlbumTemp" in the cache. */
	public static String getTempFolderPathToDownloadAlbumFiles(Context c) {
		keepAppContext(c);
		File folder = new File(c.getCacheDir(), "AlbumTemp");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/** Copies src to dst (replacing it) and keeps the modification time. */
	public static void CopyLocalFile(File src, File dst) throws IOException {
		File folder = dst.getParentFile();
		if (folder != null)
			folder.mkdirs();
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			copyStream(in, out);
			out.flush();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		dst.setLastModified(src.lastModified());
	}

	/** Copies everything from in to out and closes in; out stays open for the caller. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		if (in == null)
			throw new IOException("No input stream");
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			closeQuietly(in);
		}
	}

	/** Packs the files behind the file URIs into one zip; missing files are skipped. */
	public static void zip(List<Uri> files, String zipFilePath) throws IOException {
		File zipFile = new File(zipFilePath);
		File folder = zipFile.getParentFile();
		if (folder != null)
			folder.mkdirs();
		Set<String> names = new HashSet<String>();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			if (files != null) {
				for (Uri uri : files) {
					if (uri == null || uri.getPath() == null)
						continue;
					File file = new File(uri.getPath());
					if (!file.isFile())
						continue;
					String name = file.getName();
					for (int n = 1; !names.add(name); n++)
						name = n + "_" + file.getName();
					zos.putNextEntry(new ZipEntry(name));
					copyStream(new FileInputStream(file), zos);
					zos.closeEntry();
				}
			}
		} finally {
			zos.close();
		}
	}

	/** The display name of a picked file (content URI) or the last path segment; never null. */
	public static String getFileName(Context c, Uri uri) {
		String name = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = c.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.moveToFirst())
					name = cursor.getString(0);
			} catch (RuntimeException e) {
				Log.d(TAG, "getFileName: " + e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		if (name == null) {
			String path = uri.getPath();
			if (path != null)
				name = path.substring(path.lastIndexOf('/') + 1);
		}
		return (name != null) ? name : "";
	}

	private static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));
	private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"mp4", "3gp", "3g2", "mkv", "webm", "avi", "mov", "m4v", "wmv", "ts"));

	private static String extensionOf(String path) {
		if (path == null)
			return "";
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	private static String mimeTypeOf(String path) {
		String ext = extensionOf(path);
		if (ext.length() == 0)
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	public static boolean isImageFile(String path) {
		if (IMAGE_EXTENSIONS.contains(extensionOf(path)))
			return true;
		String mime = mimeTypeOf(path);
		return mime != null && mime.startsWith("image/");
	}

	public static boolean isVideoFile(String path) {
		if (VIDEO_EXTENSIONS.contains(extensionOf(path)))
			return true;
		String mime = mimeTypeOf(path);
		return mime != null && mime.startsWith("video/");
	}

	/** The icon of the app that opens this kind of file, or the system's default app icon. */
	public static Bitmap getDisplayIconForFile(Context c, Uri uri) {
		PackageManager pm = c.getPackageManager();
		String mime = mimeTypeOf(uri.getPath());
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setType((mime != null) ? mime : "*/*");
		List<ResolveInfo> apps = pm.queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY);
		Drawable icon = (apps != null && !apps.isEmpty()) ? apps.get(0).loadIcon(pm) : pm.getDefaultActivityIcon();
		return drawableToBitmap(icon);
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Opens a text file (the debug log) in an app that views text. */
	public static void openTextFileUsingDefaultEditor(Context c, File file) {
		keepAppContext(c);
		try {
			Uri uri = FileProvider.getUriForFile(c, FILE_PROVIDER_AUTHORITY, file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/plain");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (!(c instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(c, "No app found to open text files.", Toast.LENGTH_LONG).show();
		} catch (IllegalArgumentException e) {
			Toast.makeText(c, "The file cannot be opened.", Toast.LENGTH_LONG).show();
			LoggingThread.getLogger().LogError("CCommonData.openTextFileUsingDefaultEditor", "No provider path for " + file + ": " + e);
		}
	}

	/** Offers the file to other apps through the share chooser, leaving out packageToExclude's activities. */
	public static void shareExcludingApp(Context c, String packageToExclude, File file) {
		keepAppContext(c);
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(c, FILE_PROVIDER_AUTHORITY, file);
		} catch (IllegalArgumentException e) {
			Toast.makeText(c, "The file cannot be shared.", Toast.LENGTH_LONG).show();
			LoggingThread.getLogger().LogError("CCommonData.shareExcludingApp", "No provider path for " + file + ": " + e);
			return;
		}
		String mime = mimeTypeOf(file.getName());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType((mime != null) ? mime : "*/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		PackageManager pm = c.getPackageManager();
		List<ResolveInfo> targets = pm.queryIntentActivities(share, 0);
		Intent chooser;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ArrayList<ComponentName> excluded = new ArrayList<ComponentName>();
			for (ResolveInfo info : targets) {
				if (info.activityInfo != null && info.activityInfo.packageName.equals(packageToExclude))
					excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			}
			chooser = Intent.createChooser(share, "Share");
			if (!excluded.isEmpty())
				chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new Parcelable[0]));
		} else {
			// Older chooser: the first other app is the base intent, the rest are extra choices.
			ArrayList<Intent> others = new ArrayList<Intent>();
			for (ResolveInfo info : targets) {
				if (info.activityInfo == null || info.activityInfo.packageName.equals(packageToExclude))
					continue;
				Intent target = new Intent(share);
				target.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				others.add(target);
			}
			if (others.isEmpty()) {
				Toast.makeText(c, "No app found to share with.", Toast.LENGTH_LONG).show();
				return;
			}
			chooser = Intent.createChooser(others.remove(0), "Share");
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, others.toArray(new Parcelable[0]));
		}
		if (!(c instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			c.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(c, "No app found to share with.", Toast.LENGTH_LONG).show();
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			Log.d(TAG, "close: " + e);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Dialogs and account helpers
	// ----------------------------------------------------------------------------------------
	/** Error numbers that CEZCmdErrorInfo reports through CUIClientInterface.ConnectionErrorMessage. */
	private static final int ERR_SINGLE_CLIENT_MODE = 50;
	private static final int ERR_MEETING_CAPACITY_MAX = 21;
	private static final int ERR_MEETING_CAPACITY_LAN = 22;
	private static final int ERR_MEETING_CAPACITY_ENS = 23;
	private static final int ERR_USER_DISCONNECTED_BY_SERVER = 40;
	private static final int ERR_HOST_REFUSED_CONNECTION = 54;
	private static final int ERR_DISCONNECTED = 57;
	private static final int ERR_HOST_EJECT_ATTENDEE = 98;
	private static final int ERR_RDA_WITH_SELF = 99;
	private static final int ERR_RDA_UNLOCKED_BY_HOST = 101;
	private static final int ERR_MAX_SHARECODE_CONNECTIONS = 135;
	private static final int ERR_FILE_SEND = 12345;
	private static final int ERR_HOST_NOT_READY = 0x10000000;
	private static final int ERR_FLAG_MIRROR_DRIVER = 0x8000000;

	/** The text shown for a connection error number (msg.arg2 of AA_MESSAGE_STATUS_CONNECTION_ERROR). */
	public static String connectionErrorInfo(Context c, int errorCode) {
		keepAppContext(c);
		switch (errorCode) {
			case ERR_FILE_SEND:
				return "The file could not be sent to the host PC.";
			case ERR_HOST_REFUSED_CONNECTION:
				return "The host PC refused the connection.";
			case ERR_MAX_SHARECODE_CONNECTIONS:
				return "The maximum number of connections for this share code has been reached. Please try again later.";
			case ERR_HOST_EJECT_ATTENDEE:
				return "The host PC has removed you from the session.";
			case ERR_RDA_UNLOCKED_BY_HOST:
				return "The host PC was unlocked at the PC, so the remote session has ended.";
			case ERR_USER_DISCONNECTED_BY_SERVER:
				return "You have been disconnected by the server.";
			case ERR_RDA_WITH_SELF:
				return "This device cannot connect to itself.";
			case ERR_MEETING_CAPACITY_MAX:
				return "The host PC has reached its maximum number of connections.";
			case ERR_MEETING_CAPACITY_LAN:
				return "The host PC has reached its maximum number of local network connections.";
			case ERR_MEETING_CAPACITY_ENS:
				return "The host PC has reached its maximum number of cloud connections.";
			case ERR_HOST_NOT_READY:
				return "The host PC is not ready to accept a connection. Please try again in a moment.";
			case ERR_DISCONNECTED:
				return "The connection to the host PC was lost.";
			case ERR_SINGLE_CLIENT_MODE:
				return "The host PC accepts only one connection at a time and is already in use.";
			default:
				if ((errorCode & ERR_FLAG_MIRROR_DRIVER) == ERR_FLAG_MIRROR_DRIVER)
					return "The host PC could not start its display driver. Please restart the host software.";
				return "The connection to the host PC failed (error " + errorCode + ").";
		}
	}

	/** A message with an OK button; a Toast when the context is no activity. */
	public static void showASimpleMessage(Context c, String message) {
		keepAppContext(c);
		if (!(c instanceof Activity) || ((Activity) c).isFinishing()) {
			Toast.makeText(c, message, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(c)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Asks to sign out. Yes clears the stored account (OLQ.Signout) and starts the login screen with
	 * first_login set in a new task, so back cannot return to the signed-in screens.
	 */
	public static void signOutDialog(final Activity a) {
		keepAppContext(a);
		new AlertDialog.Builder(a)
				.setTitle("Sign Out")
				.setMessage("Do you want to sign out?")
				.setCancelable(true)
				.setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Signout signout = new Signout(a);
						signout.nowSignoutFromDisplay();
						LoggingThread.getLogger().LogInfo("CCommonData.signOutDialog", "User signed out");

						Intent intent = new Intent(a, LoginScreenPart1.class);
						intent.putExtra("first_login", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						a.startActivity(intent);
						a.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Asks whether to clear what the app keeps for the current host (m_OlqManager.m_ProfRecd): the
	 * Windows login, the passwords, the monitor positions and the add-monitor status.
	 */
	public static void confirmAndResetData(final Activity a, final OlqMachineManager m) {
		keepAppContext(a);
		final ProfileRecord pr = (m_OlqManager != null) ? m_OlqManager.m_ProfRecd : null;
		if (pr == null || pr.m_MachineId == null || m == null) {
			showASimpleMessage(a, "No computer is selected.");
			return;
		}
		String machineName = (pr.m_MachineName != null) ? pr.m_MachineName : "this computer";
		new AlertDialog.Builder(a)
				.setTitle("Clear Cached Data")
				.setMessage("Clear the saved Windows login, passwords and display settings of " + machineName + "?")
				.setCancelable(true)
				.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						resetMachineData(pr, m);
						Toast.makeText(a, "Cached data cleared.", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private static void resetMachineData(ProfileRecord pr, OlqMachineManager m) {
		ProfileRecord empty = m.resetMachineData(pr);
		if (m_DBMgr != null)
			m_DBMgr.saveUserInputstoDB(empty);
		else if (m_database != null)
			m_database.updateMachines(empty, false);

		// The profile in use gets the same blank values as the stored one.
		pr.m_WinName = empty.m_WinName;
		pr.m_WinPassword = empty.m_WinPassword;
		pr.m_HostPassword = empty.m_HostPassword;
		pr.m_WinUserList = empty.m_WinUserList;
		pr.m_isUpnpAvailable = empty.m_isUpnpAvailable;
		pr.m_add_monitor_support_status = empty.m_add_monitor_support_status;
		pr.m_connect_as_separate_monitor = empty.m_connect_as_separate_monitor;
		pr.m_last_used_monitor_no = empty.m_last_used_monitor_no;
		pr.m_scaling_monitor1 = empty.m_scaling_monitor1;
		pr.m_offset_top_monitor1 = empty.m_offset_top_monitor1;
		pr.m_offset_left_monitor1 = empty.m_offset_left_monitor1;
		pr.m_resolution_w_monitor1 = empty.m_resolution_w_monitor1;
		pr.m_resolution_h_monitor1 = empty.m_resolution_h_monitor1;
		pr.m_scaling_monitor2 = empty.m_scaling_monitor2;
		pr.m_offset_top_monitor2 = empty.m_offset_top_monitor2;
		pr.m_offset_left_monitor2 = empty.m_offset_left_monitor2;
		pr.m_resolution_w_monitor2 = empty.m_resolution_w_monitor2;
		pr.m_resolution_h_monitor2 = empty.m_resolution_h_monitor2;
		pr.m_scaling_monitor3 = empty.m_scaling_monitor3;
		pr.m_offset_top_monitor3 = empty.m_offset_top_monitor3;
		pr.m_offset_left_monitor3 = empty.m_offset_left_monitor3;
		pr.m_resolution_w_monitor3 = empty.m_resolution_w_monitor3;
		pr.m_resolution_h_monitor3 = empty.m_resolution_h_monitor3;
		pr.m_scaling_monitor4 = empty.m_scaling_monitor4;
		pr.m_offset_top_monitor4 = empty.m_offset_top_monitor4;
		pr.m_offset_left_monitor4 = empty.m_offset_left_monitor4;
		pr.m_resolution_w_monitor4 = empty.m_resolution_w_monitor4;
		pr.m_resolution_h_monitor4 = empty.m_resolution_h_monitor4;

		saveAddMonitorStatus(pr.m_MachineId, 0);
		saveAddMonitorDefaultConnect(pr.m_MachineId, false);

		// User pictures fetched from this host (see COlqManager) are cached per machine name.
		if (m_cacheFolder != null && pr.m_MachineName != null)
			deleteRecursively(new File(new File(m_cacheFolder, "OLQUserProfile"), pr.m_MachineName));
		LoggingThread.getLogger().LogInfo("CCommonData.confirmAndResetData", "Cached data cleared for machine " + pr.m_MachineId);
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				deleteRecursively(child);
		}
		file.delete();
	}
}
