/*
 * Holds shared constants: server path fragments, protocol prefixes, display titles, key strings,
 * legal page addresses and small integer codes. Every member is a public static final field set to
 * a literal, so Java inlines these values into the classes that use them, and a changed value only
 * takes effect after those classes are recompiled.
 */
package OLQ;

public class OLQConstants {


	public static final String PROTOCOL_HTTP = "http://";
	public static final String PROTOCOL_HTTPS = "https://";
	/**
	 * This path ends in "?", so the first query parameter is appended directly with no leading
	 * "&".
	 */
	public static final String URL_SHARE_CODE_CONNECT = "/uam/hl/sharecode_connect.php?";
	public static final String URL_GET_HOST = "/uam/enm/gethosts.php";
	/**
	 * These two fragments end in "id=", so an identifier is appended directly: URL_FRAGMENT_DIRECT
	 * + "42" gives "/hl/meetauth.php?id=42". Only URL_FRAGMENT_UAM sits under "/uam".
	 */
	public static final String URL_FRAGMENT_UAM = "/uam/hl/meetauthuam.php?id=";
	public static final String URL_FRAGMENT_DIRECT = "/hl/meetauth.php?id=";
	public static final String URL_GET_ENS_IP_TO_CONNECT_MEETING = "/uam/get_ens_publicip.php";
	/**
	 * The query already carries "noui=1", so any further parameter must start with "&".
	 */
	public static final String URL_JOIN_MEETING = "/uam/meeting/join.php?noui=1";
	public static final String URL_UAM_FORGET_PASS_API = "/uam/login/forget_password.php";
	public static final String URL_UAM_CHANGE_PASS_API = "/uam/login/changepassword.php";
	public static final String URL_UAM_CONNECTION_LOG_API = "/uam/hl/log_connection.php";
	public static final String URL_SEND_DOWNLOAD_HOST_LINK = "/uam/hl/send_host_software_link.php";
	public static final String URL_VALIDATE_HAP = "/uam/filemanagerclient/fmvalidatehap.php";
	public static final String URL_GET_PRIMARY_DATA_API = "/uam/hl/GetRegistrationData.php"; // uam/hl
	public static final String URL_GET_CLIENT_INDEX_API = "/uam/hl/get_client_index.php"; // uam/hl
	public static final String URL_TROUBLESHOOT_EMAIL = "/uam/hl/email_log_file.php";
	public static final String URL_REGISTER_USER_API = "/uam/hl/createaccount.php";
    public static final String URL_REGISTER_ANDROID_DEVICE_API = "/uam/hl/register_device.php"; // uam/hl
	public static final String URL_UPNP_EXTERNAL_LINK = "/uam/hl/check_external_link.php";
	public static final String URL_REGENERATE_LINK_API = "/uam/hl/regenerateactivationlink.php";
	public static final String STR_YOULINQ_TITLE1 = "Desktop";
	public static final String STR_YOULINQ_TITLE2 = "Photos";
	public static final String STR_YOULINQ_EZ = "Nimbus EZ";
    public static final String STR_YOULINQ_DISPLAY = "Nimbus Display";
    /**
     * The Android TV and Fire TV titles hold identical text, so comparing against a title string
     * cannot tell these two apart.
     */
    public static final String STR_YOULINQ_ANDROID_TV = "Nimbus TV";
	public static final String STR_YOULINQ_FIRE_TV="Nimbus TV";

    /**
     * These are key names, not flag values; each string is the key itself.
     */
    public static final String ENABLE_ADD_MONITOR_DISPLAY="enableAddMonitorSupportDisplay";
    public static final String ENABLE_WIN7_SUPPORT_DISPLAY="enableWin7SupportDisplay";
	public static final String ENABLE_EXP_FEATURES_DISPLAY = "enableExpFeaturesDisplay";
	public static final String ENABLE_EXP_FEATURES_BACKUP = "enableExpFeaturesBackup";
	// Legal
	public static final String PRIVACY_POLICY = "https://www.vendor.example/legal/app_privacy_policy";
	/**
	 * These are absolute HTTPS addresses, one per product variant, and do not depend on the host
	 * used by the URL_ paths.
	 */
	public static final String TOS_BACKUP = "https://www.vendor.example/legal/Backup_terms_of_service";
	public static final String TOS_DISPLAY = "https://www.vendor.example/legal/Display_terms_of_service";
	public static final String TOS_ATV = "https://www.vendor.example/legal/ATv_terms_of_service";
	public static final String TOS_FTV = "https://www.vendor.example/legal/FTv_terms_of_service";
	public static final String EULA_BACKUP = "https://www.vendor.example/legal/Backup_EULA";
	public static final String EULA_DISPLAY = "https://www.vendor.example/legal/Display_EULA";
	public static final String EULA_ATV = "https://www.vendor.example/legal/ATv_EULA";
	public static final String EULA_FTV = "https://www.vendor.example/legal/FTv_EULA";

	/**
	 * Connection types are 1 to 3, and none of them is 0.
	 */
	public static final int CONNECTION_TYPE_LAN = 1;
	public static final int CONNECTION_TYPE_CLOUD = 2;
	public static final int CONNECTION_TYPE_CLOUD_DIRECT = 3;

	public static final String IS_TIME_TRACK_MODE="isTimeTrackMode";
    public static final String IS_MOVE_VIEWED_MODE="isMoveViewedMode";

    /**
     * Call-origin codes run 10 to 14 and do not overlap the connection types 1 to 3, so the two
     * sets cannot be confused if they share an int.
     */
    public static final int CALL_FROM_INIT = 10;
    public static final int CALL_FROM_NEXT = 11;
    public static final int CALL_FROM_PREV = 12;
    public static final int CALL_FROM_DROPOFFSELECT = 13;
    public static final int CALL_FROM_SELECTSOURCE = 14;

}
