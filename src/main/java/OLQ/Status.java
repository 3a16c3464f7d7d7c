/*
 * Gathers shared int codes, bit masks, XML tag names and fixed message strings in one class that
 * has no methods and no state. Every member is a compile-time constant, so classes that read these
 * values embed a copy of each one and must be recompiled when a value changes. Numbers are unique
 * only within a group of related names, not across the class. For example, 2 is BLUE,
 * RETURN_PATH_AND_OPN_TYPE_LIST, OLQ_STATUS_DELETED and COPY_IS_COMPLETED, so the group a value
 * came from has to be known before the value can be read.
 */
package OLQ;

/**
 * Static Class. Holds all the Status codes.
 */
public class Status {

	/**
	 * Each MASK_SKU_ value is a single distinct bit, so flags combine with | and are tested with
	 * &. For example, MASK_SKU_EXPIRES | MASK_SKU_AUTORENEW gives 0x0C (12), and (12 &
	 * MASK_SKU_EXPIRES) != 0 is true.
	 */
	public static final int MASK_SKU_QUICKSCHEDULE = 0x01;
	public static final int MASK_SKU_OUTLOOKSCHEDULE = 0x02;
	public static final int MASK_SKU_EXPIRES = 0x04;
	public static final int MASK_SKU_AUTORENEW = 0x08;
	public static final int MASK_SKU_PREPAIDTIME = 0x10;

	/**
	 * These three bits complete the low byte: all eight masks OR-ed together give 0xFF (255), so
	 * any combination fits in one unsigned byte.
	 */
	public static final int MASK_SKU_FREETRIAL = 0x20;
	public static final int MASK_SKU_ASKCONNECTENS = 0x40;
	public static final int MASK_SKU_BETA = 0x80;

	/**
	 * 218 lies between MEETING_ATTENDEE_SKYPE_CHANGES (217) and MEETING_HANDOUTS_REFLECTING_CHANGE
	 * (219), so the 210–219 run has no gap even though this value is declared far from the rest.
	 */
	public static final int AA_MESSAGE_STATUS_HANDOUTS_UPDATE  =   218;


	/**
	 * The colours take 1 to 6, declared out of numeric order, and CAMERA_OR_SELECTED_PIC takes 7.
	 * These small numbers repeat in other groups: RED is 1, the same as OLQ_STATUS_CREATED and
	 * COPY_IS_IN_PROGRESS.
	 */
	public static final int BLUE = 2;
	public static final int CAMERA_OR_SELECTED_PIC = 7;
	public static final int GREEN = 3;
	public static final int GREY = 4;
	public static final int RED = 1;
	/**
	 * The refresh states run 70, 71, 72 (NONE, COMPLETED, PARTIALLY_COMPLETED). COMPLETED is
	 * declared above the group heading.
	 */
	public static final int REFRESH_STATE_COMPLETED = 71;

	// Refresh status
	public static final int REFRESH_STATE_NONE = 70;

	public static final int REFRESH_STATE_PARTIALLY_COMPLETED = 72;

	/**
	 * Pairs with RETURN_STRING_LIST (1) as a two-way choice. The two values differ only from each
	 * other, not from the colour codes.
	 */
	public static final int RETURN_PATH_AND_OPN_TYPE_LIST = 2;
	/**
	 * 103 and 104 are also MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK and
	 * MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR. A switch statement cannot list both groups as case
	 * labels, because Java rejects duplicate case constants at compile time.
	 */
	public static final int ERROR_UAM_RESP_ACCOUNT_NOT_ACTIVATED_RESEND_LINK_ALLOWED = 103;
	public static final int ERROR_UAM_RESP_ACCOUNT_NOT_ACTIVATED_RESEND_LINK_NOT_ALLOWED = 104;
	/**
	 * The negative UAM response codes run -1 to -5 without gaps. -1 is also
	 * OLQ_STATUS_INITIAL_STATUS, so an == test alone cannot tell those two apart.
	 */
	public static final int ERROR_UAM_RESP_DBCONNECT = -1;
	public static final int ERROR_UAM_RESP_INCORRECTPARAMS = -2;
	public static final int ERROR_UAM_RESP_INCORRECTLOGIN = -3;
	public static final int ERROR_UAM_RESP_NOALTERNATEEMAILID = -4;
	public static final int ERROR_UAM_RESP_MISSINGPARAM = -5;
	public static final String UAM_XML_PROT_E_UAM = "uam";
	public static final int WHITE = 5;
	public static final int YELLOW = 6;
	/** The Constant RETURN_STRING_LIST. */
	final public static int RETURN_STRING_LIST = 1;
	/**
	 * -1 lies below both the success codes (0–3) and the failure span (4–40), so it cannot be
	 * mistaken for the result of a completed operation within those ranges.
	 */
	public static final int OLQ_STATUS_INITIAL_STATUS = -1;
	/**
	 * OLQ_STATUS_OK and OLQ_STATUS_CONNECT_SUCCESS are both 0. They compare equal, and only one of
	 * them can appear as a case label in a given switch.
	 */
	public static final int OLQ_STATUS_OK = 0;
	//0--- For the Cases Where Operation went Successful Return the Following: 
	public static final int OLQ_STATUS_CONNECT_SUCCESS = 0;
	public static final int OLQ_STATUS_CREATED = 1;
	public static final int OLQ_STATUS_DELETED = 2;
	public static final int OLQ_STATUS_RENAMED = 3;

	//4--40---For the Cases Where Operation went None OK Return the Following:-
	public static final int OLQ_STATUS_UNABLE_TO_CREATE = 4;
	public static final int OLQ_STATUS_UNABLE_TO_DELETE = 5;
	public static final int OLQ_STATUS_UNABLE_TO_RENAME = 6;
	public static final int OLQ_STATUS_INVALID_DISK = 7;
	public static final int OLQ_STATUS_INVALID_NETWORK_DRIVE = 8;
	public static final int OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE = 9;
	public static final int OLQ_STATUS_INVALID_FLOPPY_DRIVE = 10;
	public static final int OLQ_STATUS_INVALID_FOLDER_OR_FILE = 11;
	public static final int OLQ_STATUS_FOLDER_NOT_WRITE_PERMISION = 12;
	public static final int OLQ_STATUS_FOLDER_NOT_READ_PERMISION = 13;
	public static final int OLQ_STATUS_INVALID_PATH = 14;
	public static final int OLQ_STATUS_INVALID_REMOVABLE_DRIVE = 15;
	public static final int OLQ_STATUS_DRIVE_NOT_WRITE_PERMISION = 16;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_LISTING = 17;
	/**
	 * Values 18, 19, 26 and 27 sit inside the 4–40 span, so a test such as code >= 4 && code <= 40
	 * also matches these codes. Code that sorts results by range has to check them individually.
	 */
	public static final int OLQ_STATUS_RENAMED_AND_TOUCHED = 18;
	public static final int OLQ_STATUS_TOUCHED = 19;
	public static final int OLQ_STATUS_UNABLE_TO_RENAME_AND_TOUCH = 20;
	public static final int OLQ_STATUS_UNABLE_TO_TOUCH = 21;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_RENAME_AND_TOUCH = 22;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_TOUCH = 23;
	public static final int OLQ_STATUS_TRANSFER_CANCEL_ERROR = 24;
	public static final int OLQ_STATUS_ACCESS_ERROR = 25;
	public static final int OLQ_STATUS_UPLOADED = 26;
	public static final int OLQ_STATUS_DOWNLOADED = 27;
	public static final int OLQ_STATUS_FILE_NOT_FOUND_TO_UPLOAD = 28;
	public static final int OLQ_STATUS_UNABLE_TO_UPLOAD = 29;
	public static final int OLQ_STATUS_UNABLE_TO_DOWNLOAD = 30;
	public static final int OLQ_STATUS_TRANSFER_ERROR = 31;
	public static final int OLQ_STATUS_UPLOAD_CANCELLED_BY_USER = 32;
	public static final int OLQ_STATUS_DOWNLOAD_CANCELLED = 33;
	public static final int OLQ_STATUS_UNABLE_TO_OPEN = 34;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_CREATION = 35;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_RENAME = 36;
	public static final int OLQ_STATUS_OTHER_ERROR_IN_DELETION = 37;
	public static final int OLQ_STATUS_FILE_ALREADY_EXIST = 38;
	public static final int OLQ_STATUS_UPLOAD_FAILED_DUE_TO_EXCEPTION = 39;
	public static final int OLQ_STATUS_CANT_OVERWRITE = 40;

	/**
	 * 41 to 49 continue the numbering past OLQ_STATUS_CANT_OVERWRITE (40), outside the span that
	 * the 4–40 heading describes.
	 */
	public static final int OLQ_STATUS_HCODE_RECIEVD = 41;
	public static final int OLQ_STATUS_COPYL_TO_L_SUCCESS = 42;
	// for Copy Inside Local Machine
	public static final int OLQ_STATUS_UNABLE_TO_COPY_L_TO_L = 43;
	public static final int OLQ_STATUS_FILE_NOT_EXIST_ERROR = 44;
	public static final int OLQ_STATUS_KEEP_ALIVE_ERROR = 45;
	public static final int OLQ_STATUS_DISK_INFO_RECIEVD = 46;
	public static final int OLQ_STATUS_SPECIAL_CASE = 47;
	public static final int OLQ_STATUS_LOCAL_DEL_FAILED = 48;
	public static final int OLQ_STATUS_HOST_SIDE_DEL_FAILED = 49;

	/**
	 * Adding OLQ_STATUS_BASE at compile time places the values below it at a fixed offset. With
	 * BASE at 0, OLQ_STATUS_ENS_AUTHENTICATION_FAILURE is 0 + 302 = 302. Changing BASE moves only
	 * the members built from it; 307, 317 and the later literals stay where they are.
	 */
	public static final int OLQ_STATUS_BASE = 0;
	//For ENS Cases:This can be any Failed Status:
	public static final int OLQ_STATUS_ENS_AUTHENTICATION_FAILURE = OLQ_STATUS_BASE + 302;
	public static final int OLQ_STATUS_DIRECT_REQD_HOST_PWD = OLQ_STATUS_BASE + 303;
	public static final int OLQ_STATUS_ENS_REQD_HOST_PWD = OLQ_STATUS_BASE + 304;
	public static final int OLQ_STATUS_ENS_NO_MACHINE = OLQ_STATUS_BASE + 305;
	public static final int OLQ_STATUS_DIRECT_RA_DISABLED = OLQ_STATUS_BASE + 306;
	public static final int OLQ_STATUS_INACTIVATED = OLQ_STATUS_BASE + 308;
	/**
	 * 307 is missing from this sequence because OLQ_STATUS_ENS_OTHER_ERROR is declared elsewhere
	 * as the literal 307.
	 */
	public static final int OLQ_STATUS_DIRECT_OTHER_ERROR = OLQ_STATUS_BASE + 309;

	/**
	 * 310 to 316 are declared in the order 315, 316, 311, 310, 312, 313, 314. Together they cover
	 * every number from 310 to 316 once.
	 */
	public static final int OLQ_STATUS_ENS_RA_DISABLED = OLQ_STATUS_BASE + 315;
	public static final int OLQ_STATUS_PARSE_EXCEPTION = OLQ_STATUS_BASE + 316;
	public static final int OLQ_STATUS_NO_SUCH_METHOD_ERROR = OLQ_STATUS_BASE + 311;
	public static final int OLQ_STATUS_SSL_EXCEPTION = OLQ_STATUS_BASE + 310;
	public static final int OLQ_STATUS_NULLPOINTER_EXCEPTION = OLQ_STATUS_BASE + 312;

	public static final int OLQ_STATUS_IO_EXCEPTION = OLQ_STATUS_BASE + 313;
	public static final int OLQ_STATUS_MAIN_EXCEPTION = OLQ_STATUS_BASE + 314;

	/**
	 * UPNP codes take each number from 401 to 413 once, with 401 as success.
	 * CLIENTINDEX_CODE_STATUS_SUCCESS and CLIENTINDEX_CODE_STATUS_FAILED continue the run at 414
	 * and 415.
	 */
	public static final int UPNP_CODE_STATUS_ERROR_CANCELLED = 411;
	public static final int UPNP_CODE_STATUS_ERROR_DBCONNECT = 402;
	public static final int UPNP_CODE_STATUS_ERROR_HOST_UPNP_DISABLE = 407;
	public static final int UPNP_CODE_STATUS_ERROR_INCORRECTPARAMS = 403;
	public static final int UPNP_CODE_STATUS_ERROR_INVALID_CID = 405;
	public static final int UPNP_CODE_STATUS_ERROR_INVALID_MID = 404;
	public static final int UPNP_CODE_STATUS_ERROR_TIMEOUT = 413;
	public static final int UPNP_CODE_STATUS_ERROR_UAM_AND_HOST_UPNP_DISABLE = 408;
	public static final int UPNP_CODE_STATUS_ERROR_UAM_UPNP_DISABLE = 406;

	public static final int UPNP_CODE_STATUS_ERROR_UNKNOWN_ERROR = 412;
	public static final int UPNP_CODE_STATUS_ERROR_UPNP_FAILD = 410;
	public static final int UPNP_CODE_STATUS_ERROR_UPNP_INVALID = 409;

	public static final int UPNP_CODE_STATUS_SUCCESS = 401;

	/**
	 * The connection targets take 200 to 203. The values that follow continue without a gap
	 * through 237.
	 */
	public static final int ConnectionTargetFM = 200;
	public static final int ConnectionTargetKM = 201;
	public static final int ConnectionTargetRA = 202;
	public static final int ConnectionTargetBKP = 203;

	/**
	 * 204 to 208 come in empty, non-empty and valid pairs for the same input. The password and
	 * name checks continue from 220.
	 */
	public static final int EMPTY_PASSWORD = 204;
	public static final int NON_EMPTY_PASSWORD = 205;
	public static final int EMPTY_EMAILID = 206;
	public static final int VALID_EMAILID = 207;
	public static final int EMAILID_INVALID_LENGTH = 208;
	public static final int MULTI_MONITOR_OFF = 209;

	/**
	 * Meeting events take 210 to 217, then 218 (declared at the top of the class) and 219.
	 */
	public static final int MEETING_ATTENDEE_JOIN = 210;
	public static final int MEETING_ATTENDEE_LEFT = 211;
	public static final int MEETING_ATTENDEE_GOT_INPUT_CONTROL = 212;
	public static final int MEETING_ATTENDEE_LOST_INPUT_CONTROL = 213;
	public static final int MEETING_INFO_REFLECTING_CHANGE = 214;
	public static final int MEETING_SKYPE_STATUS_CHANGED = 215;
	public static final int MEETING_ATTENDEE_REPLACED = 216;
	public static final int MEETING_ATTENDEE_SKYPE_CHANGES = 217;

	public static final int MEETING_HANDOUTS_REFLECTING_CHANGE = 219;
	//Update User Registration
	public static final int INCORRECT_LENGTH_PASSWORD = 220;
	public static final int DIGIT_LETTER_INCORRECT_PASSWORD = 221;
	public static final int VALID_PASSWORD = 222;
	public static final int EMPTY_RETYPE_PASSWORD = 223;
	public static final int PASSWORD_MATCHED = 224;
	public static final int PASSWORD_DONOT_MATCHED = 225;
	public static final int EMPTY_FIRST_NAME = 226;
	public static final int VALID_NAME = 228;
	public static final int EMPTY_LAST_NAME = 227;
	public static final int EMPTY_PHONE_NUMBER = 229;
	public static final int INVALID_PHONE_NUMBER = 230;
	public static final int VALID_PHONE_NUMBER = 231;
	public static final int INVALID_CHAR_IN_FIRST_NAME = 232;
	public static final int INVALID_CHAR_IN_LAST_NAME = 233;
	public static final int INCORRECT_FNAME_LENGTH = 234;
	public static final int INCORRECT_LNAME_LENGTH = 235;
	public static final int INVALID_EMAILID = 236;
	/**
	 * 237 is the counterpart of MULTI_MONITOR_OFF (209), even though the two are declared apart.
	 */
	public static final int MULTI_MONITOR_ON = 237;

	public static final int CLIENTINDEX_CODE_STATUS_SUCCESS = 414;
	public static final int CLIENTINDEX_CODE_STATUS_FAILED = 415;
	/**
	 * 100 to 112 are each used once here. The 100–104 messages-only codes and the 105–109
	 * credential codes each end on a LAST_ERROR entry (104 and 109).
	 */
	public static final int MAP_DRV_ERR_SHOW_MSGONLY_FOR_UNMAPPED_ERRORS = 100;
	public static final int MAP_DRV_ERR_SHOW_MSGONLY_ERROR_SESSION_CREDENTIAL_CONFLICT = 101;
	public static final int MAP_DRV_ERR_SHOW_MSGONLY_ERROR_INVALID_PARAMETER = 102;
	public static final int MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK = 103;
	public static final int MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR = 104;
	public static final int MAP_DRV_ERR_ASKFOR_CREDS_ERROR_ACCESS_DENIED = 105;
	public static final int MAP_DRV_ERR_ASKFOR_CREDS_ERROR_INVALID_PASSWORD = 106;
	public static final int MAP_DRV_ERR_ASKFOR_CREDS_ERROR_BAD_USERNAME = 107;
	public static final int MAP_DRV_ERR_ASKFOR_CREDS_ERROR_LOGON_FAILURE = 108;
	public static final int MAP_DRV_ERR_ASKFOR_CREDS_LAST_ERROR = 109;
	public static final int FILE_MANAGER_NOT_AVAILABLE = 110;
	public static final int FILE_NOT_EXIST = 111;
	public static final int NON_EMPTY_DIR_UNABLE_TO_DELETE = 112;

	/**
	 * Fills the gap at 307 in the ENS block between OLQ_STATUS_DIRECT_RA_DISABLED (306) and
	 * OLQ_STATUS_INACTIVATED (308).
	 */
	public static final int OLQ_STATUS_ENS_OTHER_ERROR = 307;
	public static final String UAM_XML_PROT_A_PORT = "port";
	/**
	 * REQUEST_CODE_ and RESULT_CODE_ values together use each number from 150 to 184 exactly once,
	 * declared interleaved and out of order. A new code must take a number outside that range to
	 * stay unique.
	 */
	public static final int REQUEST_CODE_REMOTE_MACHINE = 151;
	public static final int REQUEST_CODE_WIN_USER_LIST = 150;
	public static final int REQUEST_CODE_FILE_MANAGER = 154;
	public static final int REQUEST_CODE_BACKUP_DASHBOARD = 158;
	public static final int REQUEST_CODE_CLIENT_BUFFER_INPUT = 155;
	public static final int REQUEST_CODE_SETTINGS = 157;
	public static final int REQUEST_CODE_BACKUP = 153;
	public static final int REQUEST_CODE_REMOVE_LOCAL_FILES = 152;
	public static final int REQUEST_CODE_REMOTE_MACHINE_INFO = 161;
	public static final int REQUEST_CODE_LOGIN_PART2 = 162;
	public static final int REQUEST_CODE_REMOTE_MACHINE_INFO_CUSTOM_IP_PORT = 163;
	public static final int REQUEST_CODE_MEETING_LOGIN_WIZARD = 165;
	public static final int RESULT_CODE_MEETING_CLOSED_GOTO_MAIN_SCREEN = 159;
	public static final int RESULT_CODE_ONLY_SELECT_HOST = 156;
	public static final int RESULT_CODE_BACK_TO_WINLIST = 160;
	public static final int RESULT_CODE_EXIT_APP = 164;
	public static final int RESULT_CODE_CONNECT_ADD_MONITOR_FAILURE = 177;

	/**
	 * 317 follows the 310–316 block and comes just before OLQ_MEETING_STATUS_MEETING_NOT_FOUND
	 * (318).
	 */
	public static final int OLQ_STATUS_SESSION_AUTHENTICATION = 317;

	/**
	 * SHARE_CODE_STATUS_ values take each number from 250 to 266 once, mostly declared in
	 * descending order.
	 */
	public static final int SHARE_CODE_STATUS_UNKNOWN_ERROR = 265;
	public static final int REQUEST_CODE_RA = 167;
	public static final int SHARE_CODE_STATUS_USER_CANCELLED = 266;
	public static final int REQUEST_CODE_KEYBOARD_MOUSE = 168;
	public static final int RESULT_CODE_GO_TO_ROOT = 166;
	public static final int SHARE_CODE_STATUS_EXCEPTION = 264;
	public static final int SHARE_CODE_STATUS_APP_NOT_ALLOWED = 263;
	public static final int SHARE_CODE_STATUS_NOT_YET_VALID = 262;
	public static final int SHARE_CODE_STATUS_EXPIRED = 261;
	public static final int SHARE_CODE_STATUS_HOST_NOT_CONNECTED = 260;
	public static final int SHARE_CODE_STATUS_MEETING_RUNNING = 259;
	public static final int RESULT_CODE_CONNECT_ADD_MONITOR_SUCCESS = 176;
	public static final int SHARE_CODE_STATUS_RA_DISABLED = 258;

	public static final int REQUEST_CODE_SPEECH = 173;
	public static final int REQUEST_CODE_MOUSEPAD_OPTION = 174;
	public static final int SHARE_CODE_STATUS_DISABLED = 257;
	public static final int SHARE_CODE_STATUS_INVALID_OR_NOT_FOUND = 256;
	public static final int SHARE_CODE_STATUS_PASSWORD_INCORRECT = 255;
	public static final int SHARE_CODE_STATUS_HOST_NOT_AVAILABLE = 254;
	public static final int SHARE_CODE_STATUS_UAM_AUTH_FAILED = 253;
	public static final int SHARE_CODE_STATUS_INCORRECT_PARAMETERS = 252;
	public static final int SHARE_CODE_STATUS_DB_CONNECTION_PROBLEM = 251;
	public static final int SHARE_CODE_STATUS_SUCCESS = 250;
	public static final int REQUEST_CODE_CONNECT_ADD_MONITOR = 175;

	/*
	Meeting Status Constants
	*/

	public static final int OLQ_MEETING_STATUS_ENS_INPUT_ERROR = 320;
	/**
	 * The meeting codes take 318 to 323 and 329. 318 and 319 are declared below this block, so a
	 * search by value has to cover the whole class.
	 */
	public static final int OLQ_MEETING_STATUS_ENS_OTHER_ERROR = 321;
	public static final int OLQ_MEETING_STATUS_DIRECT_INPUT_ERROR = 322;
	public static final int OLQ_MEETING_STATUS_DIRECT_OTHER_ERROR = 323;
	/**
	 * 330 and 331 are interleaved with the meeting codes but carry the OLQ_STATUS_ prefix.
	 */
	public static final int OLQ_STATUS_SSL_CERTIFICATE_ERROR = 330;
	public static final int OLQ_STATUS_NETWORK_ERROR = 331;
	public static final int OLQ_MEETING_STATUS_FILE_WITH_UNSUPPORTED_FORMAT_ERROR = 329;

	public static final int OLQ_MEETING_STATUS_AUTHENTICATION_ERROR = 319;

	/**
	 * 332 to 341 form one consecutive run, each number used once.
	 */
	public static final int OLQ_STATUS_ERROR_INCORRECT_EMAIL_ID = 332;
	public static final int OLQ_STATUS_ERROR_MEETING_NOT_FOUND = 333;
	public static final int OLQ_STATUS_ENTER_MEETING_ID = 334;
	public static final int OLQ_STATUS_ENTER_MEETING_PW = 335;
	public static final int OLQ_STATUS_CANCEL_OPERATION = 336;
	public static final int OLQ_STATUS_COPY_CANCELLED = 337;
	public static final int OLQ_STATUS_LAN_NEW_PROTOCOL = 338;
	public static final int OLQ_STATUS_MAX_PATH_EXCEEDS = 339;
	public static final int OLQ_STATUS_HELP = 340;
	public static final int OLQ_STATUS_SUPPORT = 341;

	public static final int REQUEST_CODE_ADD_FILES_FOR_DROPOFF = 184;
	public static final int RESULT_CODE_TEST_ADD_MONITOR_SUCCESS = 179;
	public static final int OLQ_MEETING_STATUS_MEETING_NOT_FOUND = 318;

	/**
	 * These are fixed English texts. Any String.equals comparison against them depends on the
	 * exact wording and punctuation, including the trailing period in COPY_STATUS_DETAILS_SKIPPED.
	 */
	public static final String COPY_STATUS_DETAILS_COPY_FAILED = "Copy failed during transfer";
	public static final String COPY_STATUS_DETAILS_FILE_COPIED_AND_DELETED = "File is copied and deleted from local device";
	public static final String COPY_STATUS_DETAILS_COPIED_BUT_NOT_DELETED = "File got copied but error while deleting from local device";
	public static final int REQUEST_CODE_LOGIN_SCREEN = 170;
	public static final int REQUEST_CODE_BOOKMARK_HISTORY = 171;
	public static final int REQUEST_CODE_RA_MIDDLE = 169;
	/**
	 * The copy states are 1, 2 and 3, declared out of order (1, 3, 2). They overlap the colour and
	 * OLQ_STATUS_ success values.
	 */
	public static final int COPY_IS_IN_PROGRESS = 1;
	public static final int RESULT_CODE_FM_TO_DA = 172;
	public static final int COPY_IS_COMPLETED_AND_FILE_DELETED = 3;
	public static final int COPY_IS_COMPLETED = 2;
	public static final int RESULT_CODE_TEST_ADD_MONITOR_FAILURE = 180;
	//Request Code for attachment view 
	public static final int REQUEST_CODE_ATTACHMENT_VIEW = 181;
	public static final String COPY_STATUS_DETAILS_SKIPPED_AS_MAX_PATH_ERROR = "Copy skipped as max path error";
	public static final int REQUEST_CODE_TEST_ADD_MONITOR = 178;
	public static final int RESULT_CODE_ATTACHMENT_VIEW_SUCCESS = 182;
	public static final int REQUEST_CODE_DOFF_DASHBOARD = 183;
	public static final String COPY_STATUS_DETAILS_SKIPPED_AS_ZERO_SIZE_FILE = "Copy skipped as file length is zero";


	public static final String COPY_STATUS_DETAILS_RENAME_FILE_FAILED = "Failed to Rename file";
	public static final String COPY_STATUS_DETAILS_RENAME_SUCCESSFUL = "Rename successful";
	public static final String COPY_STATUS_DETAILS_RENAME_TOUCH_FILE_FAILED = "Failed to Rename and Touch file";
	public static final String COPY_STATUS_DETAILS_RENAME_TOUCH_SUCCESSFUL = "Rename and Touch successful";
	public static final String COPY_STATUS_DETAILS_SKIPPED = "File present at Host, Hence skipped.";
	/**
	 * Tag-name strings are compared character by character, so the value written here has to match
	 * the tag text exactly, including underscores.
	 */
	public static final String UAM_XML_PROT_E_SCHEDULER_OPTION = "scheduler_option";
	public static final String UAM_XML_PROT_E_SKU_INFO = "skuinfo";
	public static final String UAM_XML_PROT_E_MAX_HANDOUT_NO = "max_handout_no";
	public static final String UAM_XML_PROT_E_MAX_HANDOUT_SIZE = "max_handout_size";
	public static final String UAM_XML_PROT_E_IP_LIST = "ip_list";
	/**
	 * LOCAL_MACHINE_NAME and LOCAL_MACHINE_ID hold the same text, so a comparison against the
	 * string cannot tell which of the two constants produced it.
	 */
	public static final String LOCAL_MACHINE_NAME = "Local";
	public static final String LOCAL_MACHINE_ID = "Local";
	public static final String UAM_XML_PROT_E_IP = "ip";
	/**
	 * The UAM_XML_PROT_A_ values are short lowercase keys. Their text, such as "mid" or "cid",
	 * does not repeat the constant name, so a search has to use the value itself.
	 */
	public final static String UAM_XML_PROT_A_VERSION = "version";
	public final static String UAM_XML_PROT_A_MACHINE_ID = "mid";
	public final static String UAM_XML_PROT_A_MODE = "mode";
	public final static String UAM_XML_PROT_A_CODE = "code";
	public final static String UAM_XML_PROT_A_HOST_NAME = "enshostname";
	public final static String UAM_XML_PROT_A_MACHINE_NAME = "mname";
	public final static String UAM_XML_PROT_A_UPNP_HOST_AVAILABLE = "upnp_host_available";
	public final static String UAM_XML_PROT_A_CONNECTION_ID = "cid";
	public final static String UAM_XML_PROT_A_ADDRESS = "address";
	public final static String UAM_XML_PROT_A_MAC_ADDRESS = "mac";
	public final static String UAM_XML_PROT_A_FIRST_NAME = "fname";
	public final static String UAM_XML_PROT_A_LAST_NAME = "lname";

	/**
	 * all tags used by UAM Protocol(UAM tag Constants)
	 */
	//uam tags
	public static final String UAM_XML_PROT_E_STATUS = "status";
	public static final String UAM_XML_PROT_E_DESCRIPTION = "description";
	public static final String UAM_XML_PROT_E_PREPAID_BALANCE_MINS = "prepaid_bal_mins";
	public static final String UAM_XML_PROT_E_PREPAID_VALIDITY_DATE = "prepaid_validity_date";

	public static final String UAM_XML_PROT_E_LAN_EXPIRY_STATUS = "lan_expiry_status";
	/**
	 * The capital E is part of the value, so a case-sensitive match needs
	 * "days_remaining_to_Expire" exactly as written.
	 */
	public static final String UAM_XML_PROT_E_DAYS_TO_EXPIRE = "days_remaining_to_Expire";
	public static final String UAM_XML_PROT_E_WEB_EXPIRY_DAYS = "web_expiry_days";
	public static final String UAM_XML_PROT_E_WEB_EXPIRY_UNIT = "web_expiry_unit";
	public static final String UAM_XML_PROT_E_FORGOT_PASS_LINK = "fpw_link";
	public static final String UAM_XML_PROT_E_CHANGE_PASS_LINK = "cpw_link";
	public static final String UAM_XML_PROT_E_ENS_LINK = "ens_link";
	public static final String UAM_XML_PROT_E_OLQ_HOSTS = "fenvafen_hosts";
	public static final String UAM_XML_PROT_E_MAX_GUEST = "max_guest";
	public static final String UAM_XML_PROT_E_MAX_ENS_GUEST = "max_ens_guest";
	public static final String UAM_XML_PROT_E_MAX_LAN_GUEST = "max_lan_guest";
	public static final String UAM_XML_PROT_E_HOST = "host";
	public static final String UAM_XML_PROT_E_USER_NAME = "username";
	public static final String UAM_XML_PROT_E_ENS = "ens";
	public static final String UAM_XML_PROT_E_UPNP = "upnp";

}
