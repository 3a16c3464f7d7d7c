/*
 * Turns events from the connection, file-transfer, backup, meeting and input code into
 * android.os.Message objects and posts them to one Handler supplied at construction, so a single
 * receiver, usually on the UI thread, can react to them. Every sender method follows the same
 * pattern: it takes a pooled Message, stores a MessageList code in arg1, puts any integer detail
 * in arg2 and any object payload in obj, then enqueues it. The receiver turns arg1 back into a
 * constant with MessageList.lookup. No method reads a reply, and the only shared state is the
 * Handler and the static add-monitor flag.
 */
package OLQ;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.TreeMap;

/**
 * Each instance wraps exactly one Handler, and every sender method dereferences it without a null
 * check, so a null handler makes the first send throw a NullPointerException.
 */
public class CUIClientInterface {
	
	/**
	 * Static, so one value is shared by every instance and every thread; each new
	 * CUIClientInterface resets it to false, even while another instance is still in use.
	 */
	public static boolean m_AddMonitorTriggered = false;
	
	/**
	 * Message codes travel as plain ints in Message.arg1, and this enum maps between those ints
	 * and named events.
	 */
	public enum MessageList {
		AA_MESSAGE_FOLDER_LISTING,
		AA_MESSAGE_FLQ_STATUS_MESSAGE,
		AA_MESSAGE_STATUS_OLQ_CONNECTED,
		AA_MESSAGE_STATUS_CONNECTION_ERROR,
		AA_MESSAGE_STATUS_OLQ_ENS_MACHINE_LIST,
		AA_MESSAGE_STATUS_OLQ_ENS_CONNECT_MACHINE_LIST,
		AA_MESSAGE_STATUS_WIN_USER_DETAILS,
		AA_MESSAGE_STATUS_HOST_ACCESS_PASSWORD,
		AA_MESSAGE_STATUS_DELETE,
		AA_MESSAGE_STATUS_RENAME,
		AA_MESSAGE_STATUS_CREATEFOLDER,
		AA_MESSAGE_STATUS_OLQ_CONNECTION_TYPE_ENS,
		AA_MESSAGE_NOW_RECONNECT,
		AA_MESSAGE_OPERATION_TOSHOW_UI,
		AA_MESSAGE_REDRAW_OPTION_MENUS,
		AA_MESSAGE_ATTENDEE_STATUS,
		AA_MESSAGE_STATUS_SESSION_AUTHENTICATION,
		AA_MESSAGE_STATUS_OLQ_AUTHENTICATED,
		AA_MESSAGE_STATUS_SCREEN_SCALE_CHANGE,
		AA_MESSAGE_STATUS_PB_COPY_START_STOP, AA_MESSAGE_STATUS_UPDATE_PB,
		AA_MESSAGE_STATUS_UPDATE_KEY_MODIFIERS_UI,
		AA_MESSAGE_STATUS_UPDATE_PB_NAME,
		AA_MESSAGE_STATUS_UPDATE_PB_FILE_NUMBER,
		AA_MESSAGE_CLOSE_PROGRESS_BAR_COMMON,
		AA_MESSAGE_STATUS_OPN_REMOTE_FILE,
		AA_MESSAGE_STATUS_FILE_PKT_ARRIVED,
		AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER,
		AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD,
		AA_MESSAGE_STATUS_SESSION_STARTED,
		AA_MESSAGE_STATUS_FILE_PKT_GONE,
		AA_MESSAGE_STATUS_SETTINGS_UPDATED,
		AA_MESSAGE_START_REMOTE_MEETING,
		AA_MESSAGE_REMOTE_MEETING_APPLIST_INFO,
		AA_MESSAGE_DATA_THROUGH_BROADCAST_REQUEST,
		AA_MESSAGE_STATUS_FIRST_DISP_PKT_ARRIVED,
		AA_MESSAGE_FINE_MOVE_EVENT,
		AA_MESSAGE_MEETING_INPUT_CONTROL_GRANTED,
		AA_MESSAGE_MEETING_NO_INPUT_CONTROL_PROVIDED,
		AA_MESSAGE_MULTI_MONITOR_ENABLE, AA_MESSAGE_MULTI_MONITOR_DISABLE,
		AA_MESSAGE_MULTI_MONITOR_PKT_RECEIVED, AA_MESSAGE_MEETING_INFO_CHANGED,
		AA_MESSAGE_STATUS_HANDOUTS_UPDATE, AA_MESSAGE_SEND_MOUSE_TAP,
		AA_MESSAGE_MOUSE_TAP_EVENT, AA_MESSAGE_MOUSE_TAP_TWO_FINGER,
		AA_MESSAGE_STATUS_CON_EXPN_NETWORK_INIT,
		AA_MESSAGE_STATUS_CON_EXPN_FIRST, AA_MESSAGE_STATUS_CON_EXPN_SECOND,
		AA_MESSAGE_STATUS_DISCON_BY_USER, AA_MESSAGE_STATUS_DISCON_BY_SYSTEM,
		AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT,
		AA_MESSAGE_UPDATE_SBAR, AA_MESSAGE_CLOSE_BACKUP_OPN,
		AA_MESSAGE_STATUS_CURRENT_BKP_FILES_DETAILS,
		AA_MESSAGE_STATUS_CURRENT_BKP_FILES_SKIP_DETAILS,
		AA_MESSAGE_STATUS_BKP_FILES_FAILED_DETAILS,
		AA_MESSAGE_STATUS_BACKUP_STATS_REFRESH,
		AA_MESSAGE_STATUS_BKP_DISK_SPACE_MSG,
		AA_MESSAGE_BACKUP_STATUS_FILE_UPLOADED,
		AA_MESSAGE_BACKUP_STATUS_FILE_UPLOAD_STARTED,
		AA_MESSAGE_STATUS_HAP_VALIDATION_THROUGH_SOCKET,
		AA_MESSAGE_FILE_ENUMERATION_MESSAGE,
		AA_MESSAGE_BACKUP_PREPARING_PB,
		AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR,
		AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR,
		AA_MESSAGE_PREPARING_NEXT_FILE_FOR_BACKUP,
		AA_MESSAGE_BACK_BUTTON_TAPPED,
		AA_MESSAGE_REDRAW_HOST_MOUSE_CURSOR,
		AA_MESSAGE_ADD_MONITOR_FAILED_NO_WIFI_DISCOVERY,
		AA_MESSAGE_ADD_MONITOR_FAILED_HOST_NOT_RESPONDED,
		AA_MESSAGE_ADD_MONITOR_FAILED_MIRACAST_SESSION_FAILED,
		AA_MESSAGE_ADD_MONITOR_INSRUCTIONS,
		AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION,
		AA_MESSAGE_ADD_MONITOR_SUCCESS,
		// Test Msg
		AA_MESSAGE_TEST_MANOJ,
		// keyboard related msgs
		AA_MESSAGE_ON_MENU_KEY_EVENT, AA_MESSAGE_ON_SELECTION_KEY_EVENT,
		AA_MESSAGE_ON_NAVIGATION_KEY_EVENT,
		// miscellaneous
		AA_MESSAGE_ON_CANVAS_SCALE_CHANGE_EVENT,
		AA_MESSAGE_NAVIGATIONBAR_OVERLAP_SETTING_CHANGED,
		AA_MESSAGE_STATUS_CURRENT_DOFF_FILES_DETAILS,
		AA_MESSAGE_DOFF_FILE_ENUMERATION_MESSAGE,
		AA_MESSAGE_RECONNECT_ON_HAP_FAILURE,
		AA_MESSAGE_HOST_OS_VERSION_RECIEVED, AA_MESSAGE_ALBUM_UPDATE_VIEW,
		AA_MESSAGE_SPECIAL_DELETE, AA_MESSAGE_NO_FILE_FOUND;

		private int _value;

		MessageList() {
			// The code is the declaration position, so FOLDER_LISTING is 0, FLQ_STATUS_MESSAGE is
			// 1 and STATUS_OLQ_CONNECTED is 2. Inserting, removing or reordering a constant shifts
			// every later code, and both sides must then be rebuilt together.
			_value = ordinal();
		}

		MessageList(int Value) {
			_value = Value;
		}

		public int value() {
			return _value;
		}

		/**
		 * Reverse index from code to constant, filled once when the enum class is initialised; a
		 * TreeMap keeps the keys sorted, though lookup only needs the key match.
		 */
		private static TreeMap<Integer, MessageList> _map = new TreeMap<Integer, CUIClientInterface.MessageList>();

		static {
			// values() returns constants in declaration order, so with ordinal codes each key is
			// unique and no put overwrites an earlier one.
			for (MessageList messageList : MessageList.values()) {
				_map.put(new Integer(messageList.value()), messageList);
			}
		}

		/**
		 * Returns null for a code that no constant carries, for example a negative arg1 or a
		 * Message whose arg1 was never set and still holds 0 from another source, so a receiver
		 * that switches on the result must handle null first.
		 */
		public static MessageList lookup(int value) {
			return _map.get(new Integer(value));
		}
	}

	/**
	 * Target of every message; messages are handled on the thread of the Looper this Handler was
	 * created with, not on the thread that calls the sender methods.
	 */
	private Handler m_handler = null;

	public CUIClientInterface(Handler handler) {
		m_handler = handler;
		// Resetting the shared static here means creating a second instance clears a flag another
		// instance may have set.
		m_AddMonitorTriggered = false;
	}

	public void FenvaFenConnected() {
		// obtainMessage takes a Message from the global pool with its target set to this handler,
		// so no allocation happens per event. Once sent, the Message belongs to the queue and must
		// not be touched again by the caller.
		Message msg = m_handler.obtainMessage();
		// Only arg1 carries the event code; the what field is left at its pooled default and is
		// not used by this class.
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_OLQ_CONNECTED.value();
		m_handler.sendMessage(msg);
	}

	public void FenvaFenAuthenticated() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_OLQ_AUTHENTICATED.value();
		m_handler.sendMessage(msg);
	}

	/**
	 * The envelope object is passed by reference, so the receiver sees any later changes the
	 * sender makes to it before the message is handled.
	 */
	public void ListingEnvelop(CFileFolderEnvelop aFileFolderEnvelop) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_FOLDER_LISTING.value();
		msg.obj = aFileFolderEnvelop;
		m_handler.sendMessage(msg);
	}

	/**
	 * arg2 carries a caller-defined type number and obj an arbitrary payload; this method passes
	 * both through without checking them.
	 */
	public void ProcessToGetOLQFileStatusMessage(int type, Object obj) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_FLQ_STATUS_MESSAGE.value();
		msg.arg2 = type;
		msg.obj = obj;
		m_handler.sendMessage(msg);
	}

	public void ConnectionErrorMessage(int err) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CONNECTION_ERROR.value();
		// The error number is passed as is in arg2; this class does not interpret it.
		msg.arg2 = err;
		m_handler.sendMessage(msg);

	}

	public void WinLoginDetailsArrived(int aErrorCode) {

		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_WIN_USER_DETAILS.value();
		// A zero or any other code is forwarded unchanged; what counts as success is decided by
		// the receiver.
		msg.arg2 = aErrorCode;
		m_handler.sendMessage(msg);

	}

	public void RedrawOptionMenusHandler() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_REDRAW_OPTION_MENUS.value();
		m_handler.sendMessage(msg);
	}

	public void MeetingAttendeeStatusHandler(int aStatus, String aName) { // aName holds the user name
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ATTENDEE_STATUS.value();
		// arg2 holds the status and obj the name; the receiver must cast obj back to String.
		msg.arg2 = aStatus;
		msg.obj = aName;
		m_handler.sendMessage(msg);
	}

	public void StatusSessionAuthenticationHandler(int aMessage) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_SESSION_AUTHENTICATION
				.value();
		// Despite the name, aMessage is an int status and rides in arg2, not obj.
		msg.arg2 = aMessage;
		m_handler.sendMessage(msg);
	}

	public void conExpnNetworkInit() {		
		// The three CON_EXPN methods and the two DISCON methods carry no payload, so the receiver
		// has only the event code to go on.
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CON_EXPN_NETWORK_INIT.value();
		m_handler.sendMessage(msg);
	}

	public void conExpnFirst() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CON_EXPN_FIRST.value();
		m_handler.sendMessage(msg);
	}

	public void conExpnSecond() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CON_EXPN_SECOND.value();
		m_handler.sendMessage(msg);
	}

	public void disconByUser() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_DISCON_BY_USER.value();
		m_handler.sendMessage(msg);
	}

	public void disconBySystem() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_DISCON_BY_SYSTEM.value();
		m_handler.sendMessage(msg);
	}

	public void ConnectExceptionUsingKeepAlivePkt() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT
				.value();
		m_handler.sendMessage(msg);
	}

	public void UpdateKeyModifiers(int mod) {
		Message msg = m_handler.obtainMessage();
		// The modifier bit set is forwarded as one int in arg2; how bits map to keys is left to
		// the receiver.
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_UPDATE_KEY_MODIFIERS_UI
				.value();
		msg.arg2 = mod;
		m_handler.sendMessage(msg);
	}

	public void StartStopUploadDownload(int rcpp) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_PB_COPY_START_STOP.value();
		// The start/stop value goes in arg2 unchanged, so whether it means start or stop is
		// defined by the receiver.
		msg.arg2 = rcpp;
		m_handler.sendMessage(msg);
	}

	public void UpdateNameInProgress(String aname) {
		Message msg = m_handler.obtainMessage();
		// The name and file-number updates both carry Strings in obj; the file number is text
		// here, not an int.
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_UPDATE_PB_NAME.value();
		msg.obj = aname;
		m_handler.sendMessage(msg);
	}

	public void UpdateFileNumber(String aname) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_UPDATE_PB_FILE_NUMBER.value();
		msg.obj = aname;
		m_handler.sendMessage(msg);
	}

	public void UpdateProgress(int completed) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_UPDATE_PB.value();
		// The completed amount goes in arg2 as a raw int; no range such as 0 to 100 is enforced
		// here.
		msg.arg2 = completed;
		m_handler.sendMessage(msg);
	}

	public void FileListPktArrived() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_FILE_PKT_ARRIVED.value();
		m_handler.sendMessage(msg);
	}

	public void FileListPktGone() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_FILE_PKT_GONE.value();
		m_handler.sendMessage(msg);
	}

	public void NowOpenRemoteFile(String fname) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_OPN_REMOTE_FILE.value();
		msg.obj = fname;
		m_handler.sendMessage(msg);
	}

	public void AskPasswordforCurrentLogin(String aDisplayUserName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER
				.value();
		// Only the display name travels; the password itself is collected by the receiver.
		msg.obj = aDisplayUserName;
		m_handler.sendMessage(msg);
	}

	public void RequiredCorrectWindowsPassword() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_REQD_CORRECT_WIN_PASSWORD
				.value();
		m_handler.sendMessage(msg);
	}

	public void seesionstarted() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_SESSION_STARTED.value();
		m_handler.sendMessage(msg);

	}

	public void settingsUpdated() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_SETTINGS_UPDATED.value();
		m_handler.sendMessage(msg);
	}

	public void rmhMeetingAppListInfoHandler() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_REMOTE_MEETING_APPLIST_INFO.value();
		m_handler.sendMessage(msg);

	}

	public void SendMouseTapEvent(Object aMotionEvent) {
		Message msg = m_handler.obtainMessage();
		// Typed as Object so the caller may pass a MotionEvent or anything else; the receiver must
		// cast obj back.
		msg.arg1 = MessageList.AA_MESSAGE_MOUSE_TAP_EVENT.value();
		msg.obj = aMotionEvent;
		m_handler.sendMessage(msg);

	}

	public void SendFineMoveEvent(int aMousePointerDelta, int aTouchPoints) {

		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_FINE_MOVE_EVENT.value();
		// Autoboxing wraps the int touch count in an Integer for obj, while the pointer delta
		// stays a primitive in arg2, so the receiver reads the two values in different ways.
		msg.obj = aTouchPoints;
		msg.arg2 = aMousePointerDelta;
		m_handler.sendMessage(msg);

	}

	public void sendOnCanvasScaleChangeEvent() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ON_CANVAS_SCALE_CHANGE_EVENT.value();
		m_handler.sendMessage(msg);
	}

	public void sendNavigationbarOverlapSettingChanged() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_NAVIGATIONBAR_OVERLAP_SETTING_CHANGED
				.value();
		m_handler.sendMessage(msg);
	}

	// /////////////////////
	// KEY EVENT SENDERS ///
	//////////////////////

	public void sendMenuKeyEvent(Object obj) {
		// The three key senders differ only in the code they set; each passes its key object
		// untouched in obj.
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ON_MENU_KEY_EVENT.value();
		msg.obj = obj;
		m_handler.sendMessage(msg);
	}

	public void sendSelectionKeyEvent(Object obj) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ON_SELECTION_KEY_EVENT.value();
		msg.obj = obj;
		m_handler.sendMessage(msg);
	}

	public void sendNavigationKeyEvent(Object obj) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ON_NAVIGATION_KEY_EVENT.value();
		msg.obj = obj;
		m_handler.sendMessage(msg);
	}

	public void FirstDispalyPktArrived() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_FIRST_DISP_PKT_ARRIVED
				.value();
		m_handler.sendMessage(msg);
	}

	public void inputControlGranted(String participantName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MEETING_INPUT_CONTROL_GRANTED
				.value();
		// The participant name in obj is the only detail; granted and not-provided are told apart
		// by the arg1 code alone.
		msg.obj = participantName;
		m_handler.sendMessage(msg);
	}

	public void noInputControlProvided(String participantName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MEETING_NO_INPUT_CONTROL_PROVIDED
				.value();
		msg.obj = participantName;
		m_handler.sendMessage(msg);
	}

	public void multiMonitorModeOn(int monitorSelected) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MULTI_MONITOR_ENABLE.value();
		// The selected monitor index rides in arg2 for both enable and disable.
		msg.arg2 = monitorSelected;
		m_handler.sendMessage(msg);
	}

	public void multiMonitorModeOff(int monitorSelected) {

		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MULTI_MONITOR_DISABLE.value();
		msg.arg2 = monitorSelected;
		m_handler.sendMessage(msg);
	}

	public void multiMonitorPktReceived() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MULTI_MONITOR_PKT_RECEIVED.value();
		m_handler.sendMessage(msg);
	}

	public void meetingInfoReflectingChange() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_MEETING_INFO_CHANGED.value();
		m_handler.sendMessage(msg);
	}

	public void HandoutsListChanged(String list) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_HANDOUTS_UPDATE.value();
		msg.obj = list;
		m_handler.sendMessage(msg);

	}

	public void SendMouseTap() {
		Message msg = m_handler.obtainMessage();
		// Carries no coordinates, unlike SendMouseTapEvent, which uses a different code and
		// attaches the event in obj.
		msg.arg1 = MessageList.AA_MESSAGE_SEND_MOUSE_TAP.value();
		m_handler.sendMessage(msg);
	}

	// TODO TWO FINGER TAP
	public void SendMouseTapWithTwoFinger(MotionEvent e) {
		Message msg = m_handler.obtainMessage();
		// The MotionEvent argument is not attached; only the two-finger code reaches the handler.
		msg.arg1 = MessageList.AA_MESSAGE_MOUSE_TAP_TWO_FINGER.value();
		m_handler.sendMessage(msg);
	}

	public void RedrawHostMouseCursor() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_REDRAW_HOST_MOUSE_CURSOR.value();
		m_handler.sendMessage(msg);
	}

	public void updateSBar() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_UPDATE_SBAR.value();
		m_handler.sendMessage(msg);
	}

	public void backButtonTappedInDisplayApp() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_BACK_BUTTON_TAPPED.value();
		m_handler.sendMessage(msg);
	}

	public void updateSBar(int message) {
		Message msg = m_handler.obtainMessage();
		// Both updateSBar overloads use the same code: the no-argument form leaves obj null, while
		// this one boxes the int into an Integer, so the receiver can tell them apart only by
		// checking obj for null.
		msg.arg1 = MessageList.AA_MESSAGE_UPDATE_SBAR.value();
		msg.obj = message;
		m_handler.sendMessage(msg);
	}

	public void closeBackupOperation() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_CLOSE_BACKUP_OPN.value();
		m_handler.sendMessage(msg);

	}

	public void closeDoffOperation() {
		Message msg = m_handler.obtainMessage();
		// Sends the same code as closeBackupOperation, so the receiver gets identical messages
		// from both.
		msg.arg1 = MessageList.AA_MESSAGE_CLOSE_BACKUP_OPN.value();
		m_handler.sendMessage(msg);

	}

	public void SendFileEnumerationStatusMessage(String aMessage) {
		Message msg = m_handler.obtainMessage();
		// The status text goes in obj; DOFF enumeration status uses its own code in
		// sendDoffStatusMessage.
		msg.arg1 = MessageList.AA_MESSAGE_FILE_ENUMERATION_MESSAGE.value();
		msg.obj = aMessage;
		m_handler.sendMessage(msg);
	}

	public void bkpFileUploadStarted(String fileName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_BACKUP_STATUS_FILE_UPLOAD_STARTED
				.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}

	public void bkpFileUploaded(String fileName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_BACKUP_STATUS_FILE_UPLOADED.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}

	public void currentBkpFileDetails(String fileName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CURRENT_BKP_FILES_DETAILS
				.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}
	
    public void currentDoffFileDetails(String fileName) {
		Message msg = m_handler.obtainMessage();
		// Same shape as currentBkpFileDetails but under the DOFF details code.
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CURRENT_DOFF_FILES_DETAILS
				.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}

	public void currentBkpSkippedFileDetails(String fileName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_CURRENT_BKP_FILES_SKIP_DETAILS
				.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}

	public void bkpFailedFileDetails(String fileName) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_BKP_FILES_FAILED_DETAILS
				.value();
		msg.obj = fileName;
		m_handler.sendMessage(msg);

	}

	public void refreshBackupStatUI() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_BACKUP_STATS_REFRESH.value();
		m_handler.sendMessage(msg);

	}

	public void backupDiskSpaceMessage(int message) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_BKP_DISK_SPACE_MSG.value();
		// The disk-space message is an int in arg2, not text.
		msg.arg2 = message;
		m_handler.sendMessage(msg);

	}

	public void hapValidationThroughSocket(int message, int payloadSize) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_STATUS_HAP_VALIDATION_THROUGH_SOCKET
				.value();
		// Reversed from most senders: the int message is boxed into obj as an Integer and the
		// payload size goes in arg2.
		msg.obj = message;
		msg.arg2 = payloadSize;
		m_handler.sendMessage(msg);
	}

	public void startProgressBeforeActualBackupStarts(
			String aMessageToShowInPbDialog) {
		Message msg = m_handler.obtainMessage();
		// Posted before the actual backup begins so a dialog can show the given text; the
		// next-file variant uses a separate code.
		msg.arg1 = MessageList.AA_MESSAGE_BACKUP_PREPARING_PB.value();
		msg.obj = aMessageToShowInPbDialog;
		m_handler.sendMessage(msg);
	}

	public void startProgressBeforeNextFileBackupStarts(
			String aMessageToShowInPbDialog) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_PREPARING_NEXT_FILE_FOR_BACKUP
				.value();
		msg.obj = aMessageToShowInPbDialog;
		m_handler.sendMessage(msg);
	}

	public void startProgressBeforeNextFileDoffStarts(
			String aMessageToShowInPbDialog) {
		Message msg = m_handler.obtainMessage();
		// Shares the backup next-file code, so the receiver handles both the DOFF and the backup
		// next-file message in the same way.
		msg.arg1 = MessageList.AA_MESSAGE_PREPARING_NEXT_FILE_FOR_BACKUP
				.value();
		msg.obj = aMessageToShowInPbDialog;
		m_handler.sendMessage(msg);
	}

	public void updateConnectionProgressBar(String aMessageToShow) {
		Message msg = m_handler.obtainMessage();
		// Update and close use separate codes, and update carries the text to show in obj;
		// messages posted from one thread are queued in call order, so an update sent before close
		// is handled first.
		msg.arg1 = MessageList.AA_MESSAGE_UPDATE_CONNECTION_PROGRESS_BAR
				.value();
		msg.obj = aMessageToShow;
		m_handler.sendMessage(msg);
	}

	public void closeConnectionProgressBar() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_CLOSE_CONNECTION_PROGRESS_BAR
				.value();
		m_handler.sendMessage(msg);
	}

	// / TEST METHODS
	public void Test_Manoj() {
		Message msg = m_handler.obtainMessage();
		// Sends the test constant with no payload.
		msg.arg1 = MessageList.AA_MESSAGE_TEST_MANOJ.value();
		m_handler.sendMessage(msg);
	}


	public void sendWFDDiscoverableMessage(String myDeviceName) {
		// Logs the device name before posting, so the log entry exists even if the receiver never
		// handles the message.
		LoggingThread
		.getLogger()
		.LogDebug(
				"CUIClientInterface.sendWFDDiscoverableMessage",
				"CUIClientInterface: sendWFDDiscoverableMessage: AA_MESSAGE_ADD_MONITOR_INSRUCTIONS, myDeviceName: "
						+ myDeviceName);

		
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ADD_MONITOR_INSRUCTIONS.value();
		// The device name is the only detail passed for the add-monitor instructions.
		msg.obj = myDeviceName;
		m_handler.sendMessage(msg);
	}


	public void sendInitiateHostConnectionMessage() {
		Message msg = m_handler.obtainMessage();
		// No payload; the receiver starts the host connection on its own thread.
		msg.arg1 = MessageList.AA_MESSAGE_ADD_MONITOR_INIT_HOST_CONNECTION
				.value();
		m_handler.sendMessage(msg);
	}


	public void sendAddMonitorFailedNoWIfiDiscovery(String message) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ADD_MONITOR_FAILED_NO_WIFI_DISCOVERY.value();
		// The failure text goes in obj; the other add-monitor failure codes in the enum have no
		// sender method in this class.
		msg.obj=message;
		m_handler.sendMessage(msg);
		
	}

	public void sendDoffStatusMessage(String value) {
		
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_DOFF_FILE_ENUMERATION_MESSAGE.value();
		msg.obj = value;
		m_handler.sendMessage(msg);

	}

	public void triggerReconnectAfterHAPError() {
	
		Message msg = m_handler.obtainMessage();
		// Carries no error detail; the receiver only learns that a reconnect is wanted.
		msg.arg1 = MessageList.AA_MESSAGE_RECONNECT_ON_HAP_FAILURE.value();
		m_handler.sendMessage(msg);
		
	}

	
	
	public void sendHostOSVersionReceived() {
		Message msg = m_handler.obtainMessage();
		// Signals arrival only; the version value itself is not part of the message.
		msg.arg1 = MessageList.AA_MESSAGE_HOST_OS_VERSION_RECIEVED.value();
		m_handler.sendMessage(msg);
	}

	public void updateAlbumView() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_ALBUM_UPDATE_VIEW.value();
		m_handler.sendMessage(msg);
	}

	
	public void sendMessageNoFileFound() {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_NO_FILE_FOUND.value();
		m_handler.sendMessage(msg);
	}

	public void specialCaseOfDelete(int message) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = MessageList.AA_MESSAGE_SPECIAL_DELETE.value();
		// The int detail rides in arg2, so the receiver must read arg2 rather than obj for this
		// code.
		msg.arg2 = message;
		m_handler.sendMessage(msg);
	}

}
