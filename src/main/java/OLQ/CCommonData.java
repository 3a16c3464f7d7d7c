package OLQ;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared state: the objects that the screens create at start and hand to each other,
 * the app's identity, and the small helpers that many screens call.
 */
public class CCommonData {

	// ----------------------------------------------------------------------------------------
	// Core objects, created by SplashActivity (or again by a screen that finds them missing)
	// ----------------------------------------------------------------------------------------
	public static CAppSettings m_AppSetting = new CAppSettings();
	public static OLQDataHelper m_database;
	public static CDBManager m_DBMgr;
	public static OLQXmlParser m_XmlParser;
	public static File m_cacheFolder;

	// ----------------------------------------------------------------------------------------
	// App identity and account state
	// ----------------------------------------------------------------------------------------
	/** 6 = TV app; set by SplashActivity.setFlags. */
	public static int m_OlqAppType;
	public static String m_OlqClientType;
	public static String m_appVersion;
	/** Accepted terms, mirrored from the "TermsFlag" preference. */
	public static boolean EulaFlagValue;
	/** Host name of the account server that the account screens call (set by LoginScreenPart1). */
	public static String m_currentServer = CAppSettings.CONNECTION_DEFAULT_ONS;
	public static String m_ClientUniqueId;

	// ----------------------------------------------------------------------------------------
	// Debug log
	// ----------------------------------------------------------------------------------------
	public static final String APP_DEBUG_LOG_NAME = "olq_debug_log.txt";
	public static final String APP_DEBUG_LOG_NAME_BKP = "olq_debug_log_bkp.txt";
	private static File s_logFile;

	/**
	 * Creates the folder and the file that LoggingThread appends to: "logs" in the app's files
	 * folder.
	 */
	public static void createFileToWriteDebugLogs(Context c) {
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
		int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The device name used when the user has set none: maker and model. */
	public static String getDefaultDeviceNameForSettings(Context c) {
		String model = Build.MODEL;
		String maker = Build.MANUFACTURER;
		if (model == null || model.length() == 0)
			return "Android";
		if (maker != null && maker.length() > 0 && !model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US)))
			return maker + " " + model;
		return model;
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
}
