/*
 * Lists either local storage or a connected remote host in one list, swapping between two
 * FileListAdapter instances, and runs copy, paste, delete, rename, zip, share, beam, bookmark and
 * search from a popup menu. Requests go out through CCommonData.m_client or the Operations helper;
 * replies come back asynchronously through handleMessage, which turns each message id into
 * progress updates, a new adapter, a status dialog or the follow-up for a downloaded file. Shared
 * fields link the steps: m_multiSelect routes replies to Operations, the m_clipBoardItem fields
 * hold the copy source, and the TO_* flags choose what a finished download does. Local zip and
 * unzip work runs on zipProcess.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.Status;
import OLQ.CFileFolder;
import OLQ.CFileFolder.FileFolderEnum;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.CFileManager;
import OLQ.COlqManager;
import OLQ.CUIClientInterface;
import OLQ.OLQUIInterface;
import OLQ.ProfileRecord;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * List screen that browses either local storage or the remote host, switching between them through
 * the radio buttons. It also serves as the popup menu click handler.
 * <p>
 * This class is responsible for the file operations like Copy, Paste, Delete, Rename, Zip etc.
 * It also shows the progress bar and the message dialogs for these operations.
 * <p>
 * The side shown is chosen by the adapter's m_env.m_location: the adapter in use holds the current
 * location and path, and remote (FFEET_FENVAFEN) paths are joined with "\\" while local ones use
 * "/". Client events arrive through handleMessage. Result code 166 is passed up so that callers
 * close as well.
 * <p>
 * It also holds the reconnection logic and the background zip/unzip task (zipProcess).
 */
@SuppressWarnings({"deprecation", "ALL"})
public class FileManager extends ListActivity implements OLQUIInterface
								, PopupMenu.OnMenuItemClickListener {
	
	// Tab types for FileListAdapter. Both places that build an adapter in this class pass
	// TAB_TYPE_FOLDER_LISTING, and getView fills a row's texts and icon only for that type, so an
	// adapter built with any other type shows rows with nothing filled in.
	private final int TAB_TYPE_SETTINGS_ROOT	= 0;
	private final int TAB_TYPE_SETTINGS_MANAGE_MACHINES = 1;  
	private final int TAB_TYPE_FOLDER_LISTING = 2;
	private final int TAB_TYPE_MACHINE_CLICK = 3;
	
	//Constants
	private final int OLQ_ENTER_MAPDRV_USERNAME = 11;
	// Query codes for GetValueDialog. The user-name step (11) chains to the password step (12),
	// and confirming the password step is what issues the listing with both values, so the two
	// must be asked in this order.
	private final int OLQ_ENTER_MAPDRV_PASS = 12;

	// Toolbar buttons. Each of them, like the select-all button, is wired to connectListener,
	// which dispatches on the view id; m_disconnect is also enabled and disabled as sessions start
	// and end.
	private ImageButton m_disconnect;
	private ImageButton m_select_App;
	private ImageButton m_bookMarkHistory;
	private ImageButton m_upFolder;
	private ImageButton m_sortList;
	private ImageButton m_action;

	// Holds msg.arg2 of the latest client message. handleMessage reads it as a start/stop flag, a
	// progress value or a result code, depending on the message id.
	private int m_status;
	
	// target name for a file downloaded to be opened
	private CFileFolder m_cff;
		
	// Menu ids double as indexes into R.array.menu and into the visibility array built in
	// prepareMenuItems, and onMenuItemClick switches on the same ids, so each value must equal the
	// position of its label in that resource array.
	private final int MENU_PASTE_FROM_CLIPBOARD	= 0;
	private final int MENU_COPY_TO_CLIPBOARD	= 1;
	private final int MENU_NEW_FOLDER	= 2;
	
	
	private final int MENU_SELECT_FILES	= 3;
	private final int MENU_REFRESH	= 4;
	private final int MENU_DELETE = 5;
	private final int MENU_RENAME = 6;
	
	private final int MENU_COPY_TO	= 7;
	private final int MENU_OPEN = 8;
	private final int MENU_OPEN_IN = 9;
	private final int MENU_SHARE = 10;
	private final int MENU_ADD_BOOKMARK = 11;
	
	// For a single local item MENU_ZIP_FILE and MENU_UNZIP_FILE exclude each other, chosen by
	// whether the name ends in .zip; MENU_ZIP_FILES is offered only for several selections on the
	// local side.
	private final int MENU_ZIP_FILE = 12;
	private final int MENU_UNZIP_FILE = 13;
	private final int MENU_ZIP_FILES = 14;
	private final int MENU_CANCEL = 15;
	private final int MENU_ANDROID_BEAM = 16;
	private final int MENU_SEARCH_ITEM = 17;
	private final int MENU_CLIPBOARD_COPY = 18;
	
	
	// Keys for startProgressBar, which maps each one to the text of the shared progress dialog;
	// any other value leaves the message null.
	private final int PROGRESS_TYPE_CONNECTING = 1;
	private final int PROGRESS_TYPE_DISCONNECTING = 2;
	private final int PROGRESS_TYPE_LISTING = 3;
	private final int PROGRESS_TYPE_DELETING = 4;
	private final int PROGRESS_TYPE_REFRESHING = 5;
	private final int PROGRESS_TYPE_ZIP = 6;
	private final int PROGRESS_TYPE_UNZIP = 7;
	
	// Criteria and orders are kept in m_sortType and m_sortOrder and read by the comparator inside
	// FileListAdapter.sortListing; the two ranges (21 to 24 and 25 to 26) do not overlap, so a
	// stored value shows which role it plays.
	private final int SORT_BY_NAME = 21;
	private final int SORT_BY_DATE = 22;
	private final int SORT_BY_SIZE = 23;
	private final int SORT_BY_TYPE = 24;

	private final int SORT_ORDER_ASCENDING = 25;
	private final int SORT_ORDER_DESCENDING = 26;


	private final String PROGRESS_TYPE_RECONNECTING_MSG =
			"Communication with Host is interrupted. Trying to Reconnect, Please wait...";
	private final String PROGRESS_TYPE_RECONNECTING_FAIL_MSG =
			"Unable to communicate with Host. Please check network connectivity and try again.";

	private static final String PROGRESS_TYPE_LISTING_MSG = "Listing...";
	private static final String PROGRESS_TYPE_DISCONNECTING_MSG = "Disconnecting...";
	private static final String PROGRESS_TYPE_CONNECTING_MSG = "Connecting";
	private static final String PROGRESS_TYPE_REFRESHING_MSG = "Refreshing...";
	private static final String TRANSFERING_FILE_TEXT = "Transferring file...";
	private static final String PROGRESS_TYPE_UNZIPPING_MSG = "Wait while UnZipping...";
	private static final String PROGRESS_TYPE_ZIPPING_MSG = "Wait while Zipping...";
	private final String ERROR_ZIP_UNZIP = "ZIP-UNZIP failed, Please try again.";

	private static final String ASK_CONFIRMATION_TO_DISCONNECT_FM_DISCON_BUTTON = "Do you want to disconnect?";
	private static final String ASK_CONFIRMATION_TO_DISCONNECT_FM_DOUBLERING_BUTTON = "Do you want to exit Files?";
	private static final String TYPE_DRIVE = "Drives";

	private static final String RENAME = "Rename Folder";
	private static final String CREATE_FOLDER_ERROR = "Please enter a valid name.";
	private static final String BIGGER_SIZE_NEED_PERMISSION_FOR_DOWNLOAD_TITLE = "File size is greater than 1 MB";
	private static final String BIGGER_SIZE_NEED_PERMISSION_FOR_DOWNLOAD = "File size is greater than 1 MB. Do you want to continue?";
	private static final String ENTER_MAPDRIVE_USERNAME = "Please enter Mapdrive Username";
	private static final String ENTER_MAPDRIVE_PASSWORD = "Please enter Mapdrive Password";
	
	private final int m_FileSizeLimit = 1048576;
	private static final String NAME_OF_DOWNLOAD_FOLDER = "/download";
	private static final String UNABLE_TO_OPEN_OR_CREATE_FOLDER = "Unable to open or create download folder.";
	private static final String NO_APP_TO_OPEN_FILE = "No Application available to open this file. Use 'Open In' to manually select application.";
	private static final String CANNOT_COPY = "The destination folder is the subfolder of the source folder";
	private static final String OPERATION_NOT_SUPPORTED = "Copy between remote source and remote destination is not supported.";
	
	private static final String BOOKMARK_MSG = "Add Folder as bookmark?";
	
	private static final String OVERWRITE_ZIP_CASE_MSG1 = "This operation will overwrite";
	private static final String OVERWRITE_ZIP_CASE_MSG2 = "Do you wish to continue?";

	private static final String IMAGE_OR_PNG = "image/png";
	private static final String TEXT_OR_PLANE = "text/plain";

	private static final String WANT_TO_DELETE = "Are you sure you want to delete";
	private static final String CANT_BE_OPENED = "This file type is not supported.";
	
	private static final String SORT_BY = "Sort Items By";
	private static final String WANT_TO_OVERWRITE = "There is already a file with the same name in the location. Do you want to continue?";
	private static final String SHARE_VIA = "Share Via";
	private static final String CREATE_FOLDER = "Enter new folder name";
	private static final String DATE_TIME_FORMATE = "dd.MM.yyyy hh:mm aa";
	// Chunk size in bytes for the buffered streams and the read/write loops in unZipAll, zipFile,
	// zipMultipleFiles and addFileToZip.
	private static final int BUFFER = 1024;
	
	private final float sizeKb = 1024.0f;
	private final float sizeMb = sizeKb * sizeKb;
	private final float sizeGb = sizeMb * sizeKb;
	/**
	 * Profile of the current connection, saved when the host's file list packet arrives
	 * (AA_MESSAGE_STATUS_FILE_PKT_ARRIVED). reconnectFM puts it back into
	 * CCommonData.m_OlqManager.m_ProfRecd before reconnecting.
	 */
	private ProfileRecord m_tempPr = null;
	private final boolean m_dontDisconnect = false;
	
	// Fetched again from getListView after every adapter swap in Switch2Local and Switch2Remote.
	private ListView m_ListView;
	// Written on the UI thread just before each zipProcess.execute and read by doInBackground, so
	// the task branch follows whichever value was set last; a value outside the handled set falls
	// through to the failure result 1.
	private int m_ZipType = 0;
	/**
	 * -1 means no sort has been chosen yet, so the first pick of any criterion sorts ascending.
	 * These belong to the activity, not to one adapter, so every new FileListAdapter starts with
	 * the last sort that was chosen.
	 */
	private int m_sortType = -1;
	private int m_sortOrder = -1;
	// binary options  to indicate the kind of opening of a filebased on remote
	/**
	 * Chooses what happens to a remote file once it is ready: open, share, beam, or open in a
	 * chosen application.
	 * These flags are set before a remote item is fetched, to mark what is done with the fetched
	 * file.
	 * TO_OPEN is set when a remote file is downloaded in order to be opened.
	 */
	private boolean TO_OPEN = false, TO_OPEN_IN = false;
	// Cleared together by ResetRemoteFileOpn once AA_MESSAGE_STATUS_OPN_REMOTE_FILE has been
	// handled. When more than one is set, handleMessage gives TO_OPEN precedence, then TO_OPEN_IN,
	// TO_SHARE and TO_BEAM.
	private boolean TO_SHARE = false;
	private boolean TO_BEAM = false;
	// Copy source: location, folder path and items. Copy, Copy To and the remote open, share and
	// beam paths fill these (the last three only for a single selection); Paste and Copy To read
	// them when they build the OT_COPY call.
	private CFileFolderEnvelop.FileFolderLocationEnum m_clipBoardItem_Location = CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE;
	private String m_clipBoardItem_Folder = null;
	private CFileFolder[] m_clipBoardItem = null;  //All items on clipboard.
	// Bar inside the transfer dialog built by startProgressForLongOpn. It stays null until that
	// dialog is first built, which is why the update helpers check it before use.
	private ProgressBar m_pb = null;
	// Raised when a name on the clipboard matches a name in the target listing, ignoring case. It
	// makes Paste and Copy To ask for confirmation first and makes FileStatusMsg hide the
	// unable-to-create message.
	private boolean m_overWrite = false;
	private boolean m_autoConnect = false;
	private boolean m_firstException = true;
	// Decides whether AskConfirmationtoDisconnect(false, ...) shows the connection error. Only
	// while it is still 0 is ErrorMsg shown, after which it becomes ERROR so later errors stay
	// quiet; a user-confirmed disconnect sets ABORTED, which silences them as well.
	private int m_ParamDisconnectBehaviour = 0;
	private final static int PARAM_DISCONNECTBEHAVIOUR_ABORTED = 1;
	private final static int PARAM_DISCONNECTBEHAVIOUR_PASSIVE = 2;
	private final static int PARAM_DISCONNECTBEHAVIOUR_ERROR = 3;
	// Set by the Copy menu item and not cleared anywhere in this class, so once something has been
	// copied the Paste item is offered in every real folder of either side.
	private boolean m_copyEnable = false;
	/**************************** multiline selection************************************************/
	private boolean m_multiMode = false;
	// True while the popup was opened by a long press. prepareMenuItems then keeps the single
	// long-pressed item instead of rebuilding the selection from the checked rows; the Action
	// button and Copy clear it.
	private boolean m_longPress = false;
	// Items the popup acts on: one item from a tap or long press, or the checked rows from
	// GetSelectItems. It is null when nothing is checked, which prepareMenuItems treats as the
	// folder-level menu.
	private CFileFolder[] m_currentSelections = null;
	// The first non-multi-select listing after creation leaves the progress dialog open and clears
	// this flag; every later such listing closes the dialog.
	private boolean m_first_connection = true;
	// Text built by CCommonData.connectionErrorInfo from the error code; ErrorMsg shows it.
	private String m_ConnectionError = null;
	// Search text saved for a side when the user switches away while its search is open; it is put
	// back into the search box when that side is shown again, and resetSerachAndPathBar sets it
	// back to null.
	private String m_localSearchEditTextValue ;
	private String m_remoteSearchEditTextValue ;
	/**************************** multiline selection color (Blue) *********************************/
	private static final int COLOUR_SELECTION = Color.argb(255, 2, 109, 236);
	// Remote-side background for the list and the search bar; COLOUR_LOCAL_BG marks the local
	// side, so the colour tells the user which side is shown.
	private static final int COLOUR_CONNECTED_BG = Color.argb(255, 254, 247, 228);
	private static final int COLOUR_LOCAL_BG = Color.argb(255, 255, 255, 255);

	// Side last chosen by RootListing, the Up button or a new connection. The Up handler copies it
	// from the shown adapter before deciding how to find the parent.
	private CFileFolderEnvelop.FileFolderLocationEnum m_Remote = CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE;
	// Latest adapter of each side, replaced on every listing for that side. Switching with the
	// radio buttons shows the kept adapter again without asking the client for a new listing.
	private FileListAdapter m_adapter_local = null;
	private FileListAdapter m_adapter_remote = null;
	// One shared progress dialog. closeProgressBar cancels it and sets it to null, so the next
	// startProgressBar builds a new one; startReconnectProgressBar adds its Cancel button only
	// when it builds the dialog itself.
	private ProgressDialog m_progressDialog = null;
	private Resources m_resource = null;
	// Helper that runs multi-item and transfer operations; its replies come back through
	// handleMessage while m_multiSelect is set.
	private Operations m_operation = null;
	// While true, folder listings and status messages from the client go to Operations
	// (proceessMultiGetFolderListingUI, ProcessStatus) instead of this activity's own handling. It
	// is set before each Operations call and cleared by ResetMultiSelect or the Cancel buttons of
	// the dialogs.
	private boolean m_multiSelect = false;
	private TextView m_pathNameOnTop;
	// Credentials gathered by the two-step GetValueDialog prompt and passed to getFileList when
	// the password step is confirmed.
	private String m_MapDrvUserName = "";
	private String m_MapDrvPassword = "";
	private boolean from_select_app = false;
	// Set when the transfer dialog is closed. The next MessageDialog OK press runs Refresh and
	// clears it, so the listing reloads after the user acknowledges a transfer's status message.
	private boolean m_needOfRefresh = false;
	/******************* Get current location i.e. Local or fenvafen *****************************/
	private boolean m_current_loc_local = true;
	// full paths of the files to put into one zip
	private String[] m_alToarray=null;
	// Transfer dialog from startProgressForLongOpn; closeProgressLongOpnUpDown cancels it and sets
	// it back to null.
	private AlertDialog m_alert;
	// Views inside the transfer dialog. updateFileNumber and updateName write into them when the
	// matching client messages arrive, and skip the write while they are still null.
	private TextView m_alertTitle, m_fileIndex;
	private TextView m_filename;
	private Button m_select;
	// Set by onStop when another package's activity is on top, so onResume refreshes the listing
	// once when the user comes back.
	private boolean m_homePressed = false;
	// Path bar and search bar share one slot: each place that shows one of them hides the other in
	// the same step.
	private LinearLayout m_filePathDisp, m_searchBarDisp;
	private Button m_btnSearchBarDone;
	// m_localSearch and m_remoteSearch mark an open search bar per side. The two m_close flags ask
	// a side to close its search bar the next time it is shown; Copy To sets them for the side
	// that received the items.
	private boolean m_localSearch = false, m_remoteSearch = false, m_closeRemoteSearchBar = false, m_closeLocalSearchBar = false;
	private RadioGroup m_radioGroup;
	private RadioButton m_radio1, m_radio2;
	
	// The remote radio button shows the kept remote adapter while connected. Otherwise it makes
	// this activity CCommonData's connection target and opens the machine list, whose result comes
	// back in onActivityResult under REQUEST_CODE_REMOTE_MACHINE.
	private final View.OnClickListener radio_listener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.connect:
				if (CCommonData.m_OlqManager.IsConnected()){
					Switch2Remote();
				}else{
					CCommonData.m_ConnectionTarget = FileManager.this;
					CCommonData.setConnectionTarget(Status.ConnectionTargetFM);
					Intent intent = new Intent(FileManager.this,MachineListRecyclerView.class);
					startActivityForResult(intent,Status.REQUEST_CODE_REMOTE_MACHINE);
					break;
				}

				break;
				
			case R.id.mainandroid:
				
				Switch2Local();
				break;
			}
			
		}
		
	};
	// When true, getFileList leaves an open search bar alone. It is set from m_localSearch when
	// the host's file packet arrives, so an open local search survives the automatic remote
	// listing that follows.
	private boolean m_dontResetSpclCase = false;

	/**
	 * Connect and disconnect and file browser
	 */
	private final View.OnClickListener connectListener = new View.OnClickListener() {
		
		// Toggle shared by all four criteria. Picking the current criterion while this is false
		// sorts descending and sets it; any other pick sorts ascending and clears it. Example: on
		// a listing sorted by name with this false, Name gives descending, Name again gives
		// ascending, and Date then gives ascending date order because the criterion changed.
		boolean temp = false;
		// State of the select-all button, kept in this listener between presses.
		boolean selectedAll=false;
		@Override
		public void onClick(View v) {
			System.gc();
			switch (v.getId()) {
				case R.id.btn_Done:
					resetSerachAndPathBar();
					break;
				
				// Marks or clears every row that is visible after filtering: getCount returns the
				// filtered row count, and m_SortArrayFiltered maps each visible position to the
				// item's index in m_checked.
				case R.id.selection:
					if(m_multiMode){
						FileListAdapter fa = (FileListAdapter) getListAdapter();
						if (selectedAll) {
							m_select.setBackgroundResource(R.drawable.selection_state_empty);
							for(int x=0;x<getListAdapter().getCount();x++)
								fa.m_checked[fa.m_SortArrayFiltered[x]]=false;
							selectedAll=false;
							((FileListAdapter)getListAdapter()).notifyDataSetChanged();
						} else {
							m_select.setBackgroundResource(R.drawable.selection_state_full);
							for(int x=0;x<getListAdapter().getCount();x++)
								fa.m_checked[fa.m_SortArrayFiltered[x]]=true;
							selectedAll=true;
							((FileListAdapter)getListAdapter()).notifyDataSetChanged();
						}
						
					}
					break;
				// Finds the parent with pathforprevious, then takes the side from the shown
				// adapter. Locally, a parent that maps to no mounted storage shows the storage
				// roots; remotely, a parent of 'Drives', 'nullParent' or '' asks for the drive
				// level as 'nullParent'.
				case R.id.Up:
					String parentPath = pathforprevious();

					if (((FileListAdapter) getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN) {
						m_Remote = FileFolderLocationEnum.FFEET_FENVAFEN;
					}
					if (((FileListAdapter) getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL) {
						m_Remote = FileFolderLocationEnum.FFEET_LOCAL;
					}
					if (m_Remote == FileFolderLocationEnum.FFEET_LOCAL) {
						ArrayList<String> MountedStorage = ((CFileManager) CCommonData.m_FileManager).m_storageName;
						ArrayList<String> MountedStoragePath = ((CFileManager) CCommonData.m_FileManager).m_storagePath;
						// Example: a parent such as '/' contains none of the storage paths, so
						// getActualToVirtual returns '' and the storage roots are listed instead
						// of '/'.
						if((getActualToVirtual(parentPath, MountedStorage, MountedStoragePath)).equalsIgnoreCase("")){
							RootListing();
						}else
							getFileList(m_Remote,parentPath,"","");
					}

					if (m_Remote == FileFolderLocationEnum.FFEET_FENVAFEN) {
						// At the drive list itself no progress dialog is started, unlike the other
						// remote branches.
						if (parentPath.equalsIgnoreCase(TYPE_DRIVE)){
							getFileList(m_Remote, "nullParent", "", "");
						}
						else if (parentPath.equalsIgnoreCase("nullParent")) {
							startProgressBar(PROGRESS_TYPE_LISTING);
							getFileList(m_Remote, "nullParent", "", "");
						}
						else if (parentPath.equalsIgnoreCase("")){
							startProgressBar(PROGRESS_TYPE_LISTING);
							getFileList(m_Remote, "nullParent", "", "");
						}
						else {
							startProgressBar(PROGRESS_TYPE_LISTING);
							getFileList(m_Remote,parentPath,"","");
						}
					}
					break;
				case R.id.Disconnect1:
					AskConfirmationtoDisconnect(true,
							ASK_CONFIRMATION_TO_DISCONNECT_FM_DISCON_BUTTON);
					break;
					
				// Clearing m_longPress makes prepareMenuItems rebuild the selection from the
				// checked rows rather than reuse an item chosen by an earlier long press.
				case R.id.ActionMenu:
					m_longPress=false;
					ToOpenPopupMenu(m_action);
					break;
					
				// Sorting reorders only the shown adapter, but the chosen criterion stays in the
				// activity fields, so the next adapter built for either side starts in the same
				// order.
				case R.id.Sort:
					final String[] itemsSort = { "Name", "Date", "Size", "Type" };
					AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
					builder.setTitle(SORT_BY);
					builder.setItems(itemsSort, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0:
									if (m_sortType == SORT_BY_NAME && !temp){
										m_sortType = SORT_BY_NAME;
										m_sortOrder = SORT_ORDER_DESCENDING;
										temp = true;
									} else {
										m_sortType = SORT_BY_NAME;
										m_sortOrder = SORT_ORDER_ASCENDING;
										temp = false;
									}
									((FileListAdapter) getListAdapter()).sortListing(m_sortType, m_sortOrder);
									break;
								case 1:
									if (m_sortType == SORT_BY_DATE && !temp){
										m_sortType = SORT_BY_DATE;
										m_sortOrder = SORT_ORDER_DESCENDING;
										temp = true;
									}else{
										m_sortType = SORT_BY_DATE;
										m_sortOrder = SORT_ORDER_ASCENDING;
										temp = false;
									}
									((FileListAdapter) getListAdapter()).sortListing(m_sortType, m_sortOrder);
									break;
								case 2:
									if (m_sortType == SORT_BY_SIZE && !temp){
										m_sortType = SORT_BY_SIZE;
										m_sortOrder = SORT_ORDER_DESCENDING;
										temp = true;
									}else{
										m_sortType = SORT_BY_SIZE;
										m_sortOrder = SORT_ORDER_ASCENDING;
										temp = false;
									}
									((FileListAdapter) getListAdapter()).sortListing(m_sortType, m_sortOrder);

									break;

								case 3:
									if (m_sortType == SORT_BY_TYPE && !temp) {
										m_sortType = SORT_BY_TYPE;
										m_sortOrder = SORT_ORDER_DESCENDING;
										temp = true;
									}else {
										m_sortType = SORT_BY_TYPE;
										m_sortOrder = SORT_ORDER_ASCENDING;
										temp = false;
									}
									((FileListAdapter) getListAdapter()).sortListing(m_sortType, m_sortOrder);
									break;
							}
						}
					});
					builder.show();
					break;

				// The bookmark and history screen is keyed by 'Local' or the connected machine id;
				// the chosen path comes back in onActivityResult as BMP_HIS_PATH.
				case R.id.BkmHis:
					Intent intent = new Intent(FileManager.this,BookMarkHistory.class);
					
					if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL){
						intent.putExtra("MachineId", "Local");
					}
					
					if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN){
						intent.putExtra("MachineId",CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
					}
					startActivityForResult(intent,Status.REQUEST_CODE_BOOKMARK_HISTORY);
					
					break;
				// Connected in OLQ_MODE_RA, this screen closes with RESULT_CODE_FM_TO_DA;
				// connected in another mode, the user is asked to disconnect first; not connected,
				// it closes with RESULT_CODE_GO_TO_ROOT.
				case R.id.button_start_select_app:
					if(CCommonData.m_OlqManager.IsConnected()) {
						if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA){
							CCommonData.m_firstAttempt = false;
							setResult(Status.RESULT_CODE_FM_TO_DA);
							finish();
						}else{
							from_select_app = true;
							AskConfirmationtoDisconnect(true,
									ASK_CONFIRMATION_TO_DISCONNECT_FM_DOUBLERING_BUTTON);
						}
					}
					else
					{
						setResult(Status.RESULT_CODE_GO_TO_ROOT);
						finish();
					}
					break;
				
					default:
					break;
			}
		}
	};

    // Extracts every entry of zipFile into destNEW, creating folders as needed. Each entry is
    // resolved canonically and skipped unless it lies inside destNEW. An extracted entry whose
    // name ends in .zip is expanded into its own parent folder and then deleted, so nested
    // archives unpack in turn. Example: 'a.zip' holding 'docs/b.zip' writes docs/b.zip, unpacks it
    // into docs, then deletes docs/b.zip.
    private static void unZipAll(File zipFile, File destNEW) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
        // Only the parent of the target is created here; the folders of each entry come from the
        // mkdirs call on the entry's parent below.
        destNEW.getParentFile().mkdirs();
        Enumeration<? extends ZipEntry> zipFileEnum = zip.entries();
        while (zipFileEnum.hasMoreElements()) {
            ZipEntry entry = zipFileEnum.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(destNEW, currentEntry);
            // The separator is appended so a sibling such as '/data/out2' does not pass as being
            // inside '/data/out'; an entry that resolves to destNEW itself is skipped too.
            if (!destFile.getCanonicalPath().startsWith(destNEW.getCanonicalPath() + File.separator)) {
                // skip entries that would land outside the target folder
                continue;
            }
            File destinationParent = destFile.getParentFile();
            destinationParent.mkdirs();
            // Directory entries only get a folder. File entries are copied in BUFFER-sized chunks,
            // and the nested finally blocks close the output streams first and the entry's input
            // stream last.
            if (!entry.isDirectory()){
                BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                try {
                int currentByte;               
                byte data[] = new byte[BUFFER];
                // write the current file to disk
                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                try {
                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                } finally {
                dest.close();
                fos.close();
                }
                } finally {
                is.close();
                }
            }else{
                destFile.mkdirs();
            }
            // The nested archive is opened from its extracted copy and expanded next to it, and
            // that copy is removed once its contents are written.
            if (currentEntry.endsWith(".zip")) {
                // found a zip file, try to open
                unZipAll(destFile, destinationParent);
                destFile.delete();
            }          
        }
        } finally {
        zip.close();
        }
    }

    /** Called when the activity is first created. */
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views and listeners, shows the local storage roots, and when the launching
        // intent carries FROM_DA_DURING_SWITCHING also asks for the remote logged-on folder.
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.filemanager_screen);

        // This activity becomes CCommonData.m_currentUI before any listing is requested;
        // onActivityResult sets it again whenever this screen returns to the front.
        CCommonData.m_currentUI=this;
        /*
         * Set file Manager's screen orientation landscape on tablet.
         */
		if (CCommonData.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_ListView = (ListView)findViewById(android.R.id.list);
        m_resource=getResources();
        CCommonData.m_cacheFolder=getCacheDir();
        
        m_radioGroup=(RadioGroup)findViewById(R.id.group1); 
        m_radio1=(RadioButton)findViewById(R.id.mainandroid);
        m_radio2=(RadioButton)findViewById(R.id.connect);
        m_radio1.setOnClickListener(radio_listener);
        m_radio2.setOnClickListener(radio_listener);   
        
        m_select_App=(ImageButton)findViewById(R.id.button_start_select_app);
        m_select_App.setOnClickListener(connectListener);
      
        m_pathNameOnTop=(TextView)findViewById(R.id.Result);
        // Long paths are shortened in the middle, so the start and the current folder name both
        // stay visible.
        m_pathNameOnTop.setEllipsize(TruncateAt.MIDDLE);
        
        // With FROM_DA_DURING_SWITCHING set, the profile's machine name labels the remote radio
        // button and the '##loggedon##' folder is requested at once, without going through the
        // machine list.
        boolean isFMLaunchedFromDA = getIntent().getBooleanExtra("FROM_DA_DURING_SWITCHING", false);
        if (isFMLaunchedFromDA){
            m_select_App.setImageResource(R.drawable.daforfm);
            
            if ( CCommonData.m_OlqManager.m_ProfRecd.m_MachineName != null )
                m_radio2.setText(CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);
            
            // getFileList touches the search views only when a search flag is set, and none is set
            // this early, so this request can run before the toolbar and search views below are
            // looked up.
            getFileList(CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##", "", "");
        }
       
        m_upFolder=(ImageButton)findViewById(R.id.Up); 
        m_upFolder.setOnClickListener(connectListener);     
        
        m_bookMarkHistory=(ImageButton)findViewById(R.id.BkmHis);
        m_bookMarkHistory.setOnClickListener(connectListener);

        m_action=(ImageButton)findViewById(R.id.ActionMenu);
        m_action.setOnClickListener(connectListener);
        
        m_disconnect=(ImageButton)findViewById(R.id.Disconnect1);
        m_disconnect.setOnClickListener(connectListener);
                
        m_sortList=(ImageButton)findViewById(R.id.Sort); 
        m_sortList.setOnClickListener(connectListener);
        
        m_select=(Button)findViewById(R.id.selection); 
        m_select.setOnClickListener(connectListener);
        
        m_operation=new Operations(this);
       
        m_filePathDisp = (LinearLayout) findViewById(R.id.linearLayoutForPathBar);
        m_searchBarDisp = (LinearLayout) findViewById(R.id.linearLayoutForSearchBar);
        
        m_btnSearchBarDone=(Button)findViewById(R.id.btn_Done);  
        m_btnSearchBarDone.setOnClickListener(connectListener);
        
        /*
         * Setting the bitmap for top bar of FM
         */
        setTopBar();
        // The select-all button is shown only in multi-select mode.
        m_select.setVisibility(View.INVISIBLE);

        m_radio1.setText(CCommonData.localDeviceModelName());

        // Every start lists the local storage roots first.
        RootListing();

        /*
         * Add flag to not turn off display when in FM.
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        m_ListView.setLongClickable(true);

        // A long press targets only the pressed row, mapping its visible position through
        // m_SortArrayFiltered. m_longPress is set first so prepareMenuItems keeps this one-item
        // selection instead of reading the checked rows.
        m_ListView.setOnItemLongClickListener(new OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {            
                m_longPress=true;
                if(position!=-1) { 
                    m_currentSelections=new CFileFolder[1];
                    m_currentSelections[0]=((FileListAdapter)getListAdapter()).m_env.m_fs.get(
                        ((FileListAdapter)getListAdapter()).m_SortArrayFiltered[position]);
                    ToOpenPopupMenu(view);
                }
                return true;                
            }
        
        });


        final EditText edittext = (EditText) findViewById(R.id.inputSearch);
        // Typing filters the shown adapter by name only while the search bar is visible. The
        // filter runs on every change, including one that empties the box, and an empty query
        // matches every name, so all rows come back.
        edittext.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
        
                if (m_searchBarDisp.getVisibility() == View.VISIBLE) {
                    if (s != null && s != "") {
                        ((FileListAdapter) getListAdapter()).getFilter().filter(
                                s.toString());
                    }
                }
            }
        });

    }

    // Returns true when the top activity of the most recent running task belongs to another
    // package, which onStop treats as the app having gone to the background; returns false when
    // the task list is empty.
    private boolean isApplicationSentToBackground(final Context context) {
         ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         List<RunningTaskInfo> tasks = am.getRunningTasks(1);
         if (!tasks.isEmpty()) {
             ComponentName topActivity = tasks.get(0).topActivity;
             if (!topActivity.getPackageName().equals(context.getPackageName())) {
                 return true;
             }
        }
         return false;
    }

    @Override
    protected void onStop() {
    	if(isApplicationSentToBackground(this)) 
    		m_homePressed = true;
    	super.onStop();
    }
    // Refresh runs before super.onResume and only once per return from the background, because the
    // flag is cleared right after.
    @Override
    protected void onResume() {
    	if(m_homePressed){
    		Refresh();
        	m_homePressed = false;
    	}
    	super.onResume();
    }
    /*
     * Setting bitmap set on top bar of file manager
     */
    private void setTopBar() {
		
	// Builds a bitmap 28 pixels high and as wide as the display. The start piece fills x 0 to 31,
	// the middle piece is drawn one pixel wide per column from x 31 on, and the end piece is drawn
	// last over the final 11 pixels. Example: width 480 puts the end piece at x 469 to 480, on top
	// of the middle columns there.
	int width = getWindowManager().getDefaultDisplay().getWidth();
	Bitmap bmOverlay = Bitmap.createBitmap(width , 28, Bitmap.Config.ARGB_8888);
	
	//canvas overlays
	Canvas canvas = new Canvas(bmOverlay);
	Bitmap sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_s);
	canvas.drawBitmap(sb, null, new Rect(0, 0, 31, 28),null);
	
	sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_r);
	for (int i = 0; i < (width - 11); i++)
		canvas.drawBitmap(sb, null, new Rect(i + 31, 0, i + 31 + 1, 28),null);
	
	sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_e);
    canvas.drawBitmap(sb, null, new Rect((width - 11), 0, width , 28),null);

    //Setting the bitmap to path bar.
    m_filePathDisp.setBackgroundDrawable(new BitmapDrawable(bmOverlay));

	}
    /*
	 * Function to call popup menu.
	 */
   
    private void ToOpenPopupMenu(View view) {
        
        // The popup is anchored to the pressed view; prepareMenuItems fills and shows it, and
        // onMenuItemClick in this activity handles the clicks.
        PopupMenu popup = new PopupMenu(this, view);

        popup.setOnMenuItemClickListener(this);
        prepareMenuItems(popup);
        
    }
    
    // Decides which R.array.menu entries to show from the side shown, whether the folder is a real
    // one (a local path that maps to storage, or a remote path other than 'Drives'), the size and
    // type of the selection, the connection and the clipboard. Each rule sets a flag in
    // menuItemVisibility, whose indexes equal the MENU_* ids, and the flagged entries are added
    // with their index as both id and order.
    private void prepareMenuItems(PopupMenu popup)
    {
        ArrayList<String> storageNames=((CFileManager)CCommonData.m_FileManager).m_storageName;
        ArrayList<String>storagePath=((CFileManager)CCommonData.m_FileManager).m_storagePath;
        // The local adapter's path is converted even when the remote side is shown, so the local
        // checks below and the connected Copy To check all read the local side's folder.
        String virtualPath=getActualToVirtual(m_adapter_local.m_env.m_path,storageNames,storagePath);

        // Without a long press the selection is rebuilt from the checked rows; outside
        // multi-select mode SelectedCount is 0, so this yields null and the folder-level items
        // apply.
        if (!m_longPress) {
            m_currentSelections = GetSelectItems();
        }

        // create items
        popup.getMenu().clear();
        String[] menuItems = getResources().getStringArray(R.array.menu);

        // one flag per menu item; set true for those menu items that need to be added
        boolean[] menuItemVisibility = new boolean[menuItems.length];
        for (int j = 0; j < menuItems.length; j++) {
            menuItemVisibility[j] = false;
        }
        if(m_currentSelections!=null) {
            if((m_currentSelections[0].m_type!=FileFolderEnum.FFE_FOLDER)&&(m_currentSelections[0].m_type != FileFolderEnum.FFE_FILE)) {
                
            }
        }else {
            // With no selection, Bookmark and Search are offered only inside a real folder, and
            // Refresh is offered always.
            if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                    if(!virtualPath.equals("")) {
                        menuItemVisibility[MENU_ADD_BOOKMARK]=true;
                        menuItemVisibility[MENU_SEARCH_ITEM]=true;
                    }
                }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                        menuItemVisibility[MENU_ADD_BOOKMARK]=true;
                        menuItemVisibility[MENU_SEARCH_ITEM]=true;
                    }
                }
            }
            menuItemVisibility[MENU_REFRESH] = true;
        }
        
        // Without a long press, multi-select mode offers Cancel here; otherwise a real folder
        // offers New Folder and Select.
        if(!m_longPress)  {                 
        if(m_multiMode) {
            menuItemVisibility[MENU_CANCEL]=true; 
        } else {
            if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                    if(!virtualPath.equals("")) {
                        menuItemVisibility[MENU_NEW_FOLDER]=true;
                        menuItemVisibility[MENU_SELECT_FILES]=true;
                    }
                }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {                    
                        menuItemVisibility[MENU_NEW_FOLDER]=true;
                        menuItemVisibility[MENU_SELECT_FILES]=true;                    
                    }
                }
                                            
            }
        }
    }
        if(m_currentSelections!=null)
        {
            // One item: inside a real folder it can be copied, deleted and renamed; local items
            // get Zip, or Unzip when the name ends in .zip, and files get Open In, Share and, from
            // API 17 on a device with NFC, Beam. Open is offered for a single item in any folder.
            if(m_currentSelections.length==1) {
                if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                    if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                        
                        if(!virtualPath.equals("")) {
                            menuItemVisibility[MENU_COPY_TO_CLIPBOARD]=true;
                            menuItemVisibility[MENU_DELETE]=true;
                            menuItemVisibility[MENU_RENAME]=true;
                            File temp =
                                    new File(((FileListAdapter)getListAdapter()).m_env.m_path +'/' + m_currentSelections[0].m_name);
                            String tempExtn = temp.getName();
                            // The extension is the text after the last dot, lower-cased; a name
                            // without a dot yields the whole name. Example: 'Report.ZIP' gives
                            // 'zip' and offers Unzip, while a folder named 'photos' gives 'photos'
                            // and offers Zip.
                            tempExtn = tempExtn.substring(tempExtn.lastIndexOf(".") + 1).toLowerCase();
                            if (tempExtn.equals("zip"))
                                menuItemVisibility[MENU_UNZIP_FILE] = true;
                            else
                                menuItemVisibility[MENU_ZIP_FILE] = true;
                            if(m_currentSelections[0].m_type==FileFolderEnum.FFE_FILE) {
                                menuItemVisibility[MENU_OPEN_IN] = true;
                                menuItemVisibility[MENU_SHARE]=true;
                                PackageManager pm = getPackageManager();
                                if (Build.VERSION.SDK_INT > 16
										&& pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                                    menuItemVisibility[MENU_ANDROID_BEAM]=true;
                                }
                            }
                        }
                    }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                        
                        if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                            menuItemVisibility[MENU_COPY_TO_CLIPBOARD]=true;
                            menuItemVisibility[MENU_DELETE]=true;
                            menuItemVisibility[MENU_RENAME]=true;    
                            if(m_currentSelections[0].m_type==FileFolderEnum.FFE_FILE) {
                                menuItemVisibility[MENU_OPEN_IN] = true;
                                menuItemVisibility[MENU_SHARE] = true;
                                PackageManager pm = getPackageManager();
                                if (Build.VERSION.SDK_INT > 16
                						&& pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                                    menuItemVisibility[MENU_ANDROID_BEAM]=true;
                                }
                            }
                        }               
                    }
                }
                menuItemVisibility[MENU_OPEN] = true;           
            } else if(m_currentSelections.length>1){
                if (((FileListAdapter)getListAdapter()).m_env.m_path != null) {
                    if (!(((FileListAdapter)getListAdapter()).m_env.m_path.equalsIgnoreCase("Drives"))) {
                        menuItemVisibility[MENU_COPY_TO_CLIPBOARD]=true;
                        menuItemVisibility[MENU_DELETE]=true;
                    }
                }
                if (((FileListAdapter)getListAdapter()).m_env.m_path != null) {
                    if (((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL) {
                        menuItemVisibility[MENU_ZIP_FILES] = true;
                    }
                }
            }
        }
        // Copy To needs a connection, a selection, a local folder that maps to storage and a
        // remote path other than 'Drives'. Its label at index 7, which is MENU_COPY_TO, gets the
        // other side's name appended: the connected machine's name on the local side, the device
        // model name on the remote side.
        if(CCommonData.m_OlqManager.IsConnected()) {
            if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                if(!virtualPath.equals("")) {        
                    if(!(m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives"))) {    //Dont show on root of OLQ   
                        if (m_currentSelections != null && m_currentSelections.length > 0) {
                            if (((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL) {
                                String ss = menuItems[7];
                                String machineName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                                ss += " " + machineName;
                                menuItems[7] = ss;
                                menuItemVisibility[MENU_COPY_TO] = true;                        
                             } else if (((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN) {
                                    String ss = menuItems[7];
                                    ss += " " + CCommonData.localDeviceModelName();
                                    menuItems[7] = ss;
                                    menuItemVisibility[MENU_COPY_TO] = true;
                                }                   
                            }
                        }
                    }
                }
        }
        // Paste is offered once anything has been copied, in any real folder on either side.
        if(m_copyEnable) {
            if((((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL)) {
                if(!virtualPath.equals("")) {
                    menuItemVisibility[MENU_PASTE_FROM_CLIPBOARD]=true; 
                }
            }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                    menuItemVisibility[MENU_PASTE_FROM_CLIPBOARD]=true;
                }   
            }    
        }
        // The clipboard-text item appears on the remote side in a real folder whenever the system
        // clipboard holds a primary clip.
        if(isDataCopiedOnClipboard()) {
            if ((((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN)) {
                if( !m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                    menuItemVisibility[MENU_CLIPBOARD_COPY]=true; 
                }
            }
        }

        //rebuild the menu from the visible items only
        popup.getMenu().clear();

        for (int j = 0; j < menuItems.length; j++) {
            if (menuItemVisibility[j]) {
                popup.getMenu().add(Menu.NONE, j, j, menuItems[j]);
            }
        }
        popup.show();
    }
    
	/**
	 * From API 23 both read and write storage must be granted. Otherwise both are requested
	 * together under code 100 and false is returned. Below 23 this always returns true.
	 */
	public boolean isStoragePermissionGranted() {
	    if (Build.VERSION.SDK_INT >= 23) {
	        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                == PackageManager.PERMISSION_GRANTED) {
	            Log.d("SDC","Permission is granted");
	            return true;
	        } else {

	            Log.d("SDC","Permission is revoked");
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
	            return false;
	        }
	    }
	    else { //permission is automatically granted on sdk<23 upon installation
	        Log.d("SDC","Permission is granted");
	        return true;
	    }
	}
	// Only logs the outcome of request 100; the Paste that triggered the request is not run again,
	// so the user picks Paste once more after granting.
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	    case 100: {
	        // result arrays are empty when the request was cancelled
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            Log.d("SDC","Permission: "+permissions[0]+ "was "+grantResults[0]);
	        }
	    }
	    }
	}

    // Runs the action for the chosen MENU_* id on m_currentSelections and the shown folder. Most
    // actions either call Operations.MultiSelect after setting m_multiSelect, so the reply goes to
    // Operations, or open a dialog whose positive button does so. Returns true for every id except
    // a folder pasted into its own subfolder, which returns false.
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_COPY_TO_CLIPBOARD: // copy
                if (m_longPress) m_longPress = false;
                // Copy only records the source; nothing is transferred until Paste.
                m_copyEnable = true;
                if (m_currentSelections.length > 0) {
                    m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                    m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                    m_clipBoardItem = m_currentSelections;
                }

                // The checked rows are cleared once the source has been recorded.
                if (m_multiMode) SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                break;

            case MENU_CANCEL: // leave multi-selection mode
                if (m_multiMode) SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                ((FileListAdapter) getListAdapter()).notifyDataSetChanged();
                break;

            case MENU_CLIPBOARD_COPY: // paste clipboard text into a file
                // Reads the first item of the primary clip as text and hands it to
                // WriteClipboardItemToFile, which stores it in a temporary file and sends that to
                // the current folder; m_multiSelect routes the reply to Operations.
                m_multiSelect = true;
                String clipText = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        android.content.ClipData.Item item_dt = clip.getItemAt(0);
                        clipText = item_dt.coerceToText(this).toString();
                    }
                } else {
                    android.text.ClipboardManager clipboard =
                            (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipText = clipboard.getText().toString();
                    }
                }
                WriteClipboardItemToFile(clipText, ((FileListAdapter) getListAdapter()).m_env.m_path);
                break;

            // Entering multi-select mode shows the select-all button and redraws the rows with
            // check boxes.
            case MENU_SELECT_FILES: // enter multi-selection mode
                m_multiMode = true;
                m_select.setVisibility(View.VISIBLE);
                ((FileListAdapter) this.getListAdapter()).notifyDataSetChanged();
                break;

            // Suggests a free name from CreateFolderAutoFillTextUpdate. OK refuses a name already
            // in the listing, re-prompts on an empty one through createFolderWithBlankNameCase,
            // and otherwise sends OT_MKDIR for the current folder.
            case MENU_NEW_FOLDER: // new folder
                m_multiSelect = true;
                AlertDialog.Builder dialogBoxNewFolder = new AlertDialog.Builder(this);
                dialogBoxNewFolder.setMessage("Enter new folder name");
                final EditText input = new EditText(this);
                String newFolderSuggestion;
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL)
                    newFolderSuggestion = CreateFolderAutoFillTextUpdate(m_adapter_local.m_env.m_path);
                else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
                    newFolderSuggestion = CreateFolderAutoFillTextUpdate(m_adapter_remote.m_env.m_path);
                else newFolderSuggestion = CreateFolderAutoFillTextUpdate(null);

                input.setText(newFolderSuggestion);
                dialogBoxNewFolder.setView(input);
                dialogBoxNewFolder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newFolderName = input.getText().toString().trim();
                        // The duplicate check runs over the whole listing, not only the filtered
                        // rows, and ignores case. Example: 'folder' is refused when 'Folder' is
                        // listed.
                        for (int i = 0; i < ((FileListAdapter) getListAdapter()).m_env.m_count; i++) {
                            String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(i).m_name;
                            if (newFolderName.equalsIgnoreCase(ItemName)) {
                                MessageDialog("Cannot create Folder '" + newFolderName + "'. File or Folder with the same name already exist.");
                                return;
                            }
                        }

                        // A blank name dismisses this dialog and opens
                        // createFolderWithBlankNameCase, which keeps asking until a name is given
                        // or Cancel is pressed.
                        if (newFolderName == null || newFolderName.length() <= 0) {
                            dialog.dismiss();
                            createFolderWithBlankNameCase();
                        } else {
                            m_operation.MultiSelect(Operations.OperationType.OT_MKDIR, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, null, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, newFolderName);
                            if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                        }
                    }
                });

                // Cancel clears m_multiSelect because no operation was sent.
                dialogBoxNewFolder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_multiSelect = false;
                        dialog.cancel();
                    }
                });
                dialogBoxNewFolder.show();
                break;

            // Storage permission comes first; without it the permission request starts and this
            // press does nothing more.
            case MENU_PASTE_FROM_CLIPBOARD: // paste the clipboard items into the current folder
                if (!isStoragePermissionGranted()) break;

                String destinationPath = ((FileListAdapter) getListAdapter()).m_env.m_path;
                String sourcePath = m_clipBoardItem_Folder;
                boolean IsFolderWithinClipboard = false;
                String folderName = null;

                // Only the first folder on the clipboard is checked. Example: a folder 'b' copied
                // from '/sd/a' and pasted into '/sd/a/b/c' is refused, because the destination
                // contains '/sd/a/b'.
                for (CFileFolder temp : m_clipBoardItem) {
                    if (temp.m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER)) {
                        IsFolderWithinClipboard = true;
                        folderName = temp.m_name;
                        break;
                    }
                }
                if ((IsFolderWithinClipboard) && (!destinationPath.equalsIgnoreCase(sourcePath)) && (destinationPath.contains(sourcePath + "/" + folderName))) {
                    MessageDialog("The destination folder is the subfolder of the source folder");
                    return false;
                }


                // Any clipboard name equal, ignoring case, to a name in the destination listing
                // raises m_overWrite and the shared CCommonData.isOverWrite flag.
                int listAdapterCount = ((FileListAdapter) getListAdapter()).m_env.m_count;
                for (int index = 0; index < listAdapterCount; index++) {
                    String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(index).m_name;
                    for (CFileFolder temp : m_clipBoardItem) {
                        if (temp.m_name.equalsIgnoreCase(ItemName)) {
                            m_overWrite = true;
                            CCommonData.isOverWrite = true;
                        }
                    }
                }

                // Paste from the remote side into the remote side stops here with a message.
                if (m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                        MessageDialog("Copy between remote source and remote destination is not supported.");
                        m_overWrite = false;
                        break;
                    }
                }

                // Apart from the refused paste above, m_overWrite is cleared only by the dialog
                // buttons, so the flag stays raised until the user answers.
                if (m_overWrite) {
                    new AlertDialog.Builder(this)
                            .setMessage("There is already a file with the same name in the location. Do you want to continue?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_multiSelect = true;
                                    m_operation.MultiSelect(Operations.OperationType.OT_COPY, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, null, null);
                                    if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                                    m_overWrite = false;
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_overWrite = false;
                                }
                            }).create().show();
                } else {
                    // No clash: the copy starts at once, and an open search bar on the shown side
                    // is closed and its text cleared.
                    m_multiSelect = true;
                    m_operation.MultiSelect(Operations.OperationType.OT_COPY, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, null, null);
                    if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                }
                break;

            // The message names the single item or counts several. Delete shows the deleting
            // dialog, sets m_multiSelect and hands the selection to Operations as OT_DELETE.
            case MENU_DELETE: // delete
                AlertDialog.Builder dialogBoxDelete = new AlertDialog.Builder(this);
                if (m_currentSelections.length == 1)
                    dialogBoxDelete.setMessage("Are you sure you want to delete' " + m_currentSelections[0].m_name + " '?");
                else if (m_currentSelections.length > 1) {
                    dialogBoxDelete.setMessage("Are you sure you want to delete these " + m_currentSelections.length + " items?");
                }

                dialogBoxDelete.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startProgressBar(PROGRESS_TYPE_DELETING);
                        m_multiSelect = true;
                        if (m_currentSelections.length > 0) {
                            m_operation.MultiSelect(Operations.OperationType.OT_DELETE, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, m_currentSelections, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, null);
                            if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                        }
                    }
                });

                dialogBoxDelete.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_multiSelect = false;
                        dialog.cancel();
                    }
                });
                dialogBoxDelete.create().show();
                break;

            // The field starts with the current name; the trimmed text is sent as OT_RENAME, and
            // this dialog itself does not check it for duplicates or emptiness.
            case MENU_RENAME: // rename
                m_multiSelect = true;
                AlertDialog.Builder dialogBoxRename = new AlertDialog.Builder(this);
                dialogBoxRename.setMessage("Rename Folder");
                final EditText input1 = new EditText(this);
                input1.setText(m_currentSelections[0].m_name);
                dialogBoxRename.setView(input1);
                dialogBoxRename.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String rename = input1.getText().toString().trim();
                        m_operation.MultiSelect(Operations.OperationType.OT_RENAME, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, m_currentSelections, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, rename);
                        if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                    }
                });

                dialogBoxRename.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_multiSelect = false;
                        dialog.cancel();
                    }
                });
                dialogBoxRename.show();
                break;

            case MENU_REFRESH: // refresh
                Refresh();
                break;

            // Copies the selection into the folder the other side's adapter currently shows.
            // Example: from the local side with the remote adapter at 'C:\Docs', the target is
            // FFEET_FENVAFEN and 'C:\Docs'. The clash check runs against that adapter's listing.
            case MENU_COPY_TO: // copy to the other (local/remote) side
                if (m_currentSelections.length > 0) {
                    m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                    m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                    m_clipBoardItem = m_currentSelections;
                }

                CFileFolderEnvelop.FileFolderLocationEnum set2LocationPath;
                set2LocationPath = m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL ? CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN : CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL;
                FileListAdapter set2FileAdapter = m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL ? m_adapter_remote : m_adapter_local;
                int remoteListAdapterCount = set2FileAdapter.m_env.m_count;

                for (int index = 0; index < remoteListAdapterCount; index++) {
                    String ItemName = set2FileAdapter.m_env.m_fs.get(index).m_name;
                    Log.d(index + ": ", ItemName);

                    for (CFileFolder temp : m_clipBoardItem) {
                        if (temp.m_name.equalsIgnoreCase(ItemName)) {
                            m_overWrite = true;
                            CCommonData.isOverWrite = true;
                        }
                    }
                }

                if (m_overWrite) {
                    final CFileFolderEnvelop.FileFolderLocationEnum setLocationPath = set2LocationPath;
                    final FileListAdapter setFileAdapter = set2FileAdapter;

                    new AlertDialog.Builder(this)
                            .setMessage("There is already a file with the same name in the location. Do you want to continue?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_multiSelect = true;
                                    m_operation.MultiSelect(Operations.OperationType.OT_COPY, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, setLocationPath, setFileAdapter.m_env.m_path, null, null);
                                    // The receiving side's search bar is marked to close the next
                                    // time that side is shown; Switch2Local and Switch2Remote read
                                    // and clear these flags.
                                    if (m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                                        if (m_remoteSearch) m_closeRemoteSearchBar = true;
                                    } else if (m_localSearch) m_closeLocalSearchBar = true;
                                    m_overWrite = false;
                                    if (m_multiMode)
                                        SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    m_overWrite = false;
                                }
                            }).create().show();
                } else {
                    m_multiSelect = true;
                    m_operation.MultiSelect(Operations.OperationType.OT_COPY, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, set2LocationPath, set2FileAdapter.m_env.m_path, null, null);
                    if (m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                        if (m_remoteSearch) m_closeRemoteSearchBar = true;
                    } else if (m_localSearch) m_closeLocalSearchBar = true;
                    if (m_multiMode) SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                }
                break;

            // The archive takes the item's full path with its last extension replaced by .zip, and
            // the bare name becomes the root folder inside it. Example: '/sd/docs/a.txt' gives
            // '/sd/docs/a.zip' with the entry 'a/a.txt'.
            case MENU_ZIP_FILE: // zip a single file or folder
                String fileNameToZip = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                final File file = new File(((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name);
                String ZippedFolderName = FileNameWithoutExtn(m_currentSelections[0].m_name);
                String ZippedName = ZippedFolderName + ".zip";
                String fileNameToStoreZippedFile = FileNameWithoutExtn(fileNameToZip) + ".zip";
                boolean status = false;


                // An item with the archive's name in the listing, compared ignoring case, makes
                // the same work wait for OK.
                for (int i = 0; i < ((FileListAdapter) getListAdapter()).m_env.m_count; i++) {
                    String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(i).m_name;
                    if (ZippedName.equalsIgnoreCase(ItemName)) {
                        status = true;
                        break;
                    }
                }
                if (status) {
                    AlertDialog.Builder dialogZip = new AlertDialog.Builder(this);
                    dialogZip.setMessage("This operation will overwrite '" + ZippedFolderName + ".zip'. Do you wish to continue?");
                    dialogZip.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            startProgressBar(PROGRESS_TYPE_ZIP);
                            // Folders take type 2 and go through zipFolder, which walks them
                            // recursively; files take type 1 and go through zipFile.
                            if (file.isDirectory()) {

                                try {
                                    m_ZipType = 2;
                                    new zipProcess().execute(fileNameToZip, fileNameToStoreZippedFile, ZippedFolderName);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    m_ZipType = 1;
                                    new zipProcess().execute(fileNameToZip, fileNameToStoreZippedFile, ZippedFolderName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialogZip.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialogZip.create().show();
                    break;
                }


                // No clash: the progress dialog opens and the task starts at once.
                startProgressBar(PROGRESS_TYPE_ZIP);
                if (file.isDirectory()) {
                    try {
                        m_ZipType = 2;
                        new zipProcess().execute(fileNameToZip, fileNameToStoreZippedFile, ZippedFolderName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        m_ZipType = 1;
                        new zipProcess().execute(fileNameToZip, fileNameToStoreZippedFile, ZippedFolderName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // The archive is extracted into the current folder, not into a folder named after it.
            // The overwrite prompt appears when an item named like the archive without its
            // extension is listed. Example: unzipping 'pics.zip' prompts when 'pics' exists.
            case MENU_UNZIP_FILE: // unzip

                boolean status2 = false;
                String ZippedFileName = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                String UnZippedFolderName = FileNameWithoutExtn(m_currentSelections[0].m_name);

                for (int i = 0; i < ((FileListAdapter) getListAdapter()).m_env.m_count; i++) {
                    String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(i).m_name;
                    if (UnZippedFolderName.equalsIgnoreCase(ItemName)) {
                        status2 = true;
                        break;
                    }
                }

                if (status2) {
                    AlertDialog.Builder dialogUnZip = new AlertDialog.Builder(this);
                    dialogUnZip.setMessage("This operation will overwrite '" + UnZippedFolderName + "'. Do you wish to continue?");
                    dialogUnZip.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startProgressBar(PROGRESS_TYPE_UNZIP);
                            try {
                                m_ZipType = 4;
                                new zipProcess().execute(ZippedFileName, ((FileListAdapter) getListAdapter()).m_env.m_path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogUnZip.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    dialogUnZip.create().show();
                    break;
                }

                startProgressBar(PROGRESS_TYPE_UNZIP);
                try {
                    m_ZipType = 4;
                    new zipProcess().execute(ZippedFileName, ((FileListAdapter) getListAdapter()).m_env.m_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Only files can be combined: a folder in the selection shows a message and refreshes.
            // The archive is named after the first selected item and written next to it. Example:
            // selecting 'a.txt' and 'b.jpg' in '/sd' writes '/sd/a.zip' with entries 'a/a.txt' and
            // 'a/b.jpg'.
            case MENU_ZIP_FILES: // zip several selected files into one archive
                if (m_currentSelections.length > 1) {
                    boolean folderCount = false;
                    for (CFileFolder temp : m_currentSelections) {
                        if (temp.m_type == CFileFolder.FileFolderEnum.FFE_FOLDER) {
                            folderCount = true;
                            break;
                        }
                    }
                    if (folderCount) {
                        MessageDialog1("Zipping of folder in multi-selection is not supported.");
                        Refresh();
                    } else {
                        List<String> temporary_multilist = new ArrayList<>();
                        for (int i = 0; i < m_currentSelections.length; i++) {
                            temporary_multilist.add(i, ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[i].m_name);
                        }

                        // The full paths go into m_alToarray because this branch passes zipProcess
                        // only the archive path and root name; zipMultipleFiles reads the field.
                        m_alToarray = temporary_multilist.toArray(new String[temporary_multilist.size()]);
                        final String ZippedFolderName2 = FileNameWithoutExtn(m_currentSelections[0].m_name);
                        final String ZippedName2 = ZippedFolderName2 + ".zip";
                        String directoryName = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                        final String fileNameToStoreZippedFile2 = FileNameWithoutExtn(directoryName) + ".zip";

                        boolean status3 = false;
                        for (int i = 0; i < ((FileListAdapter) getListAdapter()).m_env.m_count; i++) {
                            String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(i).m_name;
                            if (ZippedName2.equalsIgnoreCase(ItemName)) {
                                status3 = true;
                                break;
                            }
                        }
                        if (status3) {
                            AlertDialog.Builder dialogZip2 = new AlertDialog.Builder(this);
                            dialogZip2.setMessage("This operation will overwrite '" + ZippedFolderName2 + ".zip'. Do you wish to continue?");
                            dialogZip2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startProgressBar(PROGRESS_TYPE_ZIP);
                                    try {
                                        m_ZipType = 3;
                                        new zipProcess().execute(fileNameToStoreZippedFile2, ZippedFolderName2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialogZip2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            dialogZip2.create().show();
                        } else {
                            startProgressBar(PROGRESS_TYPE_ZIP);
                            try {
                                m_ZipType = 3;
                                new zipProcess().execute(fileNameToStoreZippedFile2, ZippedFolderName2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case MENU_OPEN: // open
                OpenItem(m_currentSelections[0]);
                break;

            // Opens the search bar for the shown side in place of the path bar, with an empty
            // query, and sets that side's flag so switching sides can save and restore the text.
            case MENU_SEARCH_ITEM: // search
                findViewById(R.id.inputSearch).requestFocus();
                m_filePathDisp.setVisibility(View.GONE);
                m_searchBarDisp.setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.inputSearch)).getText().clear();
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    m_localSearch = true;
                    m_searchBarDisp.setBackgroundColor(COLOUR_LOCAL_BG);
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    m_remoteSearch = true;
                    m_searchBarDisp.setBackgroundColor(COLOUR_CONNECTED_BG);
                }
                break;


            // Local files go straight to the NFC screen. Remote files are downloaded first into
            // the download folder under a name that does not clash, with TO_BEAM telling
            // handleMessage to beam the copy; files over 1 MB ask first.
            case MENU_ANDROID_BEAM: // beam
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    useBeam();
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if (m_currentSelections.length == 1) {
                        m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                        m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                        m_clipBoardItem = m_currentSelections;
                    }
                    m_multiSelect = true;
                    TO_BEAM = true;
                    String temp;
                    // A download folder that is missing and cannot be created stops here with a
                    // message.
                    if ((temp = AutoDownloadFolder()) != null) {
                        NewNameToDownloadToDoOpn(temp);
                    } else {
                        new AlertDialog.Builder(FileManager.this)
                                .setMessage("Unable to open or create download folder.")
                                .setPositiveButton("OK", null)
                                .create().show();
                        break;
                    }
                    // Example: a file of 2,000,000 bytes is over 1,048,576 and asks before
                    // downloading, while exactly 1,048,576 bytes downloads at once.
                    if (m_clipBoardItem[0].m_Size > (1024 * 1024)) {
                        new AlertDialog.Builder(this)
                                .setMessage("File size is greater than 1 MB. Do you want to continue?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The Yes handler looks the download folder up again
                                        // rather than reusing the earlier result.
                                        String stringDir = AutoDownloadFolder();
                                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, stringDir, m_cff, null);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        m_multiSelect = false;
                                        dialog.cancel();
                                    }
                                }).create().show();
                    } else
                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, temp, m_cff, null);
                }
                break;

            case MENU_OPEN_IN: // open in another app
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    if (m_currentSelections[0].m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                        try {
                            File InputFile_Path = new File(((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name);

                            Intent intentFile = new Intent();
                            intentFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intentFile.setAction(Intent.ACTION_VIEW);
                            intentFile.setDataAndType(Uri.fromFile(InputFile_Path), "*/*");
                            startActivity(intentFile);
                        } catch (Exception e) {
                            Log.d("FileManager", "Exception in OPEN_IN" + e);
                        }
                        break;
                    }
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if (m_currentSelections.length == 1) {
                        m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                        m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                        m_clipBoardItem = m_currentSelections;
                    }
                    m_multiSelect = true;
                    TO_OPEN_IN = true;
                    String tempt1;
                    if ((tempt1 = AutoDownloadFolder()) != null) {
                        NewNameToDownloadToDoOpn(tempt1);
                    } else {
                        new AlertDialog.Builder(FileManager.this)
                                .setMessage("Unable to open or create download folder.")
                                .setPositiveButton("OK", null)
                                .create().show();
                        break;
                    }
                    if (m_clipBoardItem[0].m_Size > (1024 * 1024)) {
                        new AlertDialog.Builder(this)
                                .setMessage("File size is greater than 1 MB. Do you want to continue?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String stringDir = AutoDownloadFolder();
                                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, stringDir, m_cff, null);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        m_multiSelect = false;
                                        dialog.cancel();
                                    }
                                }).create().show();
                    } else
                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, tempt1, m_cff, null);
                }
                break;

            // Local files are shared directly from their path; remote files are downloaded first
            // with TO_SHARE set, as for Beam.
            case MENU_SHARE: // share
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    String SharedPath = null;
                    if (m_currentSelections[0].m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE))
                        SharedPath = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                    share(SharedPath);
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if (m_currentSelections.length == 1) {
                        m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                        m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                        m_clipBoardItem = m_currentSelections;
                    }
                    m_multiSelect = true;
                    TO_SHARE = true;
                    String str3;
                    if ((str3 = AutoDownloadFolder()) != null) {
                        NewNameToDownloadToDoOpn(str3);
                    } else {
                        new AlertDialog.Builder(FileManager.this)
                                .setMessage("Unable to open or create download folder.")
                                .setPositiveButton("OK", null)
                                .create().show();
                        break;
                    }
                    if (m_clipBoardItem[0].m_Size > (1024 * 1024)) {
                        new AlertDialog.Builder(this)
                                .setMessage("File size is greater than 1 MB. Do you want to continue?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String stringDir = AutoDownloadFolder();
                                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, stringDir, m_cff, null);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        m_multiSelect = false;
                                        dialog.cancel();
                                    }
                                }).create().show();
                    } else
                        m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, str3, m_cff, null);
                }
                break;

            // Local folders are stored by their virtual path, with the storage name in place of
            // the mount path, under 'Local'; remote folders are stored by their raw path under the
            // connected machine id. AddItemToBookmark skips a path that is already stored.
            case MENU_ADD_BOOKMARK: // bookmark the current folder
                AlertDialog.Builder FolderBookmark = new AlertDialog.Builder(this);
                FolderBookmark.setMessage("Add Folder as bookmark?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String bookmarkPath = null;
                                String machineId = null;
                                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {

                                    ArrayList<String> getLocalStorageNames = ((CFileManager) CCommonData.m_FileManager).m_storageName;
                                    ArrayList<String> getLocalStoragePaths = ((CFileManager) CCommonData.m_FileManager).m_storagePath;
                                    bookmarkPath = getActualToVirtual(((FileListAdapter) getListAdapter()).m_env.m_path, getLocalStorageNames, getLocalStoragePaths);
                                    machineId = "Local";
                                }
                                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                                    machineId = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId;
                                    bookmarkPath = ((FileListAdapter) getListAdapter()).m_env.m_path;
                                }

                                if ((bookmarkPath != null) && (machineId != null))
                                    AddItemToBookmark(bookmarkPath, machineId);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create().show();
                break;
            default:
                break;
        }
        Log.d("MENU", "id = " + item.getItemId());
        return true;
    }

	// Back while connected asks to disconnect instead of leaving; otherwise the screen closes with
	// RESULT_CODE_GO_TO_ROOT.
	@Override
	public void onBackPressed() {
		if(CCommonData.m_OlqManager.IsConnected()){
			AskConfirmationtoDisconnect(true, "Do you want to disconnect?");
		}else{
			setResult(Status.RESULT_CODE_GO_TO_ROOT);
			finish();
		}
	}
	// Handles three returns: the machine list, where OK shows the connecting dialog and
	// RESULT_CODE_GO_TO_ROOT closes this screen too; REQUEST_CODE_WIN_USER_LIST, where OK
	// connects, RESULT_CODE_GO_TO_ROOT closes, and any other result disconnects an open session;
	// and the bookmark and history screen, whose chosen path is listed on the shown side.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		CCommonData.m_currentUI = FileManager.this;
		if(requestCode == Status.REQUEST_CODE_REMOTE_MACHINE)
		{
			// The local button is checked again because the remote button is checked only by
			// Switch2Remote, once a remote listing has arrived.
			m_radio1.setChecked(true);
			m_radioGroup.invalidate();
			if(resultCode == RESULT_OK)
			{
				startProgressBar(PROGRESS_TYPE_CONNECTING);
			}
			else if(resultCode == Status.RESULT_CODE_GO_TO_ROOT)
			{
				setResult(Status.RESULT_CODE_GO_TO_ROOT);
				finish();
			}
		}
		
		else if(requestCode == Status.REQUEST_CODE_WIN_USER_LIST)
        {
			if(resultCode == Status.RESULT_CODE_GO_TO_ROOT)
			{				
				setResult(Status.RESULT_CODE_GO_TO_ROOT);
				finish();
			}
			else if(resultCode == RESULT_OK)
			{
				startProgressBar(PROGRESS_TYPE_CONNECTING);
			}
			else
			{
				if(CCommonData.m_OlqManager.IsConnected()){
					startProgressBar(PROGRESS_TYPE_DISCONNECTING);
					CCommonData.m_client.disconnect();
					m_disconnect.setEnabled(false);
				}
				
			}
        }
		// Local bookmark paths are virtual and are mapped back to the mount path before listing;
		// with no data the current folder is listed again. Example: with storage 'Internal' at
		// '/mnt/int', 'Internal/Music' becomes '/mnt/int/Music'.
		if((requestCode == Status.REQUEST_CODE_BOOKMARK_HISTORY) && (resultCode == RESULT_OK))
		{
			if(data!=null)
			{
				final String bmpPathhistory = data.getStringExtra("BMP_HIS_PATH");
				if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL)
				{
					final String path = getVirtualToActual(bmpPathhistory,((CFileManager)CCommonData.m_FileManager).m_storageName,((CFileManager)CCommonData.m_FileManager).m_storagePath);
					getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,path,"","");
				}
				else
				{
					getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,bmpPathhistory,"","");
				}
			}
			else
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,((FileListAdapter)getListAdapter()).m_env.m_path,"","");
		}
	}
	// Closes the search bar of the shown side: clears the query, shows the path bar again, resets
	// that side's search flag and saved text, and hides the keyboard. The other side's search
	// state is left untouched.
	private void resetSerachAndPathBar()
	{
		((EditText)findViewById(R.id.inputSearch)).getText().clear();
		findViewById(R.id.inputSearch).clearFocus();
		m_filePathDisp.setVisibility(LinearLayout.VISIBLE);
		m_searchBarDisp.setVisibility(LinearLayout.GONE);
		
		if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL)
		{
			m_localSearch=false;
			m_localSearchEditTextValue=null;
		}
		else if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN)
		{
			m_remoteSearch = false;
			m_remoteSearchEditTextValue = null;
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(findViewById(R.id.inputSearch).getApplicationWindowToken(), 0);
	}
	// Every listing request goes through the client, and the reply arrives later in handleMessage
	// as AA_MESSAGE_FOLDER_LISTING. An open search bar is closed unless m_dontResetSpclCase is
	// set.
	private void getFileList(FileFolderLocationEnum loc,String path, String userName, String secret)
	{
		CCommonData.m_client.Listing(loc, path, userName, secret);
		if((m_localSearch || m_remoteSearch) && !m_dontResetSpclCase)
			resetSerachAndPathBar();
	}
	
	// Lists the shown folder again. Locally, a folder that no longer exists or maps to no storage
	// falls back to the storage roots. Remotely, 'Drives', 'nullParent' and an empty path all ask
	// for the drive level as 'nullParent'.
	private void Refresh(){
		startProgressBar(PROGRESS_TYPE_REFRESHING);
		if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL){
			File file = new File(((FileListAdapter)getListAdapter()).m_env.m_path);
			ArrayList<String> storageName = ((CFileManager)CCommonData.m_FileManager).m_storageName;
			ArrayList<String> storagePath = ((CFileManager)CCommonData.m_FileManager).m_storagePath;
			String pathvir = getActualToVirtual(((FileListAdapter)getListAdapter()).m_env.m_path,storageName, storagePath);

			if(!file.exists())
				RootListing();
			else if(pathvir.equals(""))
				RootListing();
			else
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,((FileListAdapter)getListAdapter()).m_env.m_path,"","");
		}else{
			if(((FileListAdapter)getListAdapter()).m_env.m_path.equalsIgnoreCase("Drives"))
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,"nullParent","","");
			else if(((FileListAdapter)getListAdapter()).m_env.m_path.equalsIgnoreCase("nullParent"))
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,"nullParent","","");
			else if(((FileListAdapter)getListAdapter()).m_env.m_path.equalsIgnoreCase(""))
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,"nullParent","","");
			else
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location,((FileListAdapter)getListAdapter()).m_env.m_path,"","");
		}
	}
	
	// Lists the roots of the local storage.
	private void RootListing()
	{
		// The root listing takes this activity as a parameter; nothing is requested when the
		// client has not been created yet.
		m_Remote = FileFolderLocationEnum.FFEET_LOCAL;
		if(CCommonData.m_client!=null)
			CCommonData.m_client.RootListing(m_Remote,this);
		if(m_localSearch || m_remoteSearch)
			resetSerachAndPathBar();
	}
	
	
	// Entry point for client events: arg1 is looked up as a CUIClientInterface.MessageList id,
	// arg2 is kept in m_status, and obj carries a name, a line of text, an envelope, a user name
	// or a path, depending on the id. Ids without a case here are ignored.
	@Override
	public void handleMessage(Message msg)
	{
		
		m_status = msg.arg2;
		CUIClientInterface.MessageList messId = CUIClientInterface.MessageList.lookup(msg.arg1);
		Log.d("RECON","FM::handleMessage sequence "+messId);
		String Str = null;
		switch(messId)
		{
		// arg2 1 opens the transfer dialog; 0 closes it, plays the completion sound and refreshes
		// the listing.
		case AA_MESSAGE_STATUS_PB_COPY_START_STOP:
					if( m_status== 1)
					{
						startProgressForLongOpn();
					}	
					else if( m_status== 0)
					{
						closeProgressLongOpnUpDown();
						playSound();
						Refresh();
					}
					break;
		// A non-negative arg2 becomes the bar's progress out of 100; a negative one resets the bar
		// to 0.
		case AA_MESSAGE_STATUS_UPDATE_PB:
					if( m_status>= 0)
					{
						incrementProgressBar(m_status);
					}
					else
					{
						resetProgressBar(); 
					}
					break;
		case AA_MESSAGE_STATUS_UPDATE_PB_NAME:
					String Filename=null;
					if(msg.obj != null)
					{
						Filename=msg.obj.toString();	
					}
					updateName(Filename);
					break;
		case AA_MESSAGE_STATUS_UPDATE_PB_FILE_NUMBER:
					String Line=null;
					if(msg.obj != null)
					{
						Line=msg.obj.toString();	
					}
					updateFileNumber(Line);
					break;
		// Replies to Operations' requests go back to Operations after multi-select mode ends; any
		// other listing builds a new adapter for its side.
		case AA_MESSAGE_FOLDER_LISTING:
					if(m_multiSelect)
					{
						SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
						m_operation.proceessMultiGetFolderListingUI((CFileFolderEnvelop)msg.obj);
					}
					else
					{
						processGetFolderListingUI((CFileFolderEnvelop)msg.obj);
						if(!m_first_connection)
						{
							closeProgressBar();
						}
						else 
						{
							m_first_connection=false; 
						}
					}
					break;
		// In multi-select mode the code goes to Operations; otherwise both dialogs close and a
		// message for the code is shown, provided the shown adapter has a path.
		case AA_MESSAGE_FLQ_STATUS_MESSAGE:
					if(m_multiSelect)
					{
						m_operation.ProcessStatus(m_status);
					}
					else
					{
						closeProgressLongOpnUpDown();
						closeProgressBar();
						if(((FileListAdapter)getListAdapter()).m_env.m_path!=null)
						{
							FileStatusMsg(m_status);
						}
					}
					break;
		case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED:
						closeProgressBar();
					break;
		// When the host's file packet arrives, the cloud or LAN icon follows m_ConnectionType (1
		// shows the cloud icon), the remote button takes the machine name, the logged-on folder is
		// requested and the profile is saved to the database.
		case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
					closeProgressBar();
					startProgressBar(PROGRESS_TYPE_LISTING);
					findViewById(R.id.button_cloud_or_lan).setVisibility(View.VISIBLE);
					if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 1)
					{
						((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_cloud);
					}
					else{
						((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_lan);
					}
					m_radio2.setText(CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);	
					// An open local search keeps its bar through the automatic remote listing
					// requested next.
					m_dontResetSpclCase = m_localSearch;
					getFileList(FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##","","");
					CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
					// The connected profile is kept for reconnectFM, which puts it back into the manager
					// before reconnecting.
					m_tempPr = CCommonData.m_OlqManager.m_ProfRecd;
					m_Remote = FileFolderLocationEnum.FFEET_FENVAFEN;
					m_disconnect.setEnabled(true);
					
					break;
		// A connection error disables Disconnect, clears m_IsFLQPktArrived and goes through
		// ConnectionErrorInfo, which shows the error only while m_ParamDisconnectBehaviour is
		// still 0.
		case AA_MESSAGE_STATUS_CONNECTION_ERROR:
					Log.d("RECON","AA_MESSAGE_STATUS_CONNECTION_ERROR");
					m_disconnect.setEnabled(false);
					CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
					ConnectionErrorInfo(msg.arg2);
					break;
		case AA_MESSAGE_STATUS_CON_EXPN_VIA_KEEP_ALIVE_PCKT:
					// The keep-alive check failed: drop the connection.
					Log.d("RECON","AA_MESSAGE_STATUS_CONNECT_EXCEPTION_USING_KEEP_ALIVE_PCKT");
					if(CCommonData.m_OlqManager.IsConnected()){
						CCommonData.m_OlqManager.m_IsFLQPktArrived = false;
						startProgressBar(PROGRESS_TYPE_DISCONNECTING);
						CCommonData.m_client.disconnect();
					}
					break;
		case AA_MESSAGE_STATUS_OLQ_CONNECTED:
					startProgressBar(PROGRESS_TYPE_CONNECTING);
					break;
		case AA_MESSAGE_STATUS_DISCON_BY_USER:
		case AA_MESSAGE_STATUS_DISCON_BY_SYSTEM:
					// The session has ended: the "Disconnecting..." dialog closes and the phone's side shows.
					closeProgressBar();
					m_radio1.setChecked(true);
					Switch2Local();
					break;
		// The host asks for a password for the user named in obj. OK or Enter stores the user and
		// the trimmed password in the profile and calls StartFileManager with them; Cancel or Back
		// disconnects an open session. A tap outside does not dismiss the dialog.
		case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
					if(msg.obj != null)
					{
						final EditText input = new EditText(FileManager.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						// This call adds the no-suggestions flag to the text class set above.
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						input.setTransformationMethod(PasswordTransformationMethod.getInstance());
						final AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);

						final String currentUser =msg.obj.toString();
						builder.setTitle(currentUser);
						
						builder.setMessage(R.string.STR_ENTER_NEW_PASSWORD);
						builder.setCancelable(true);
						AlertDialog.Builder builderWithView = builder.setView(input);
						builderWithView.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								String password = input.getText().toString().trim();
								CCommonData.m_OlqManager.m_ProfRecd.m_WinName=currentUser;
								CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword=password;
								CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName,CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()){
									startProgressBar(PROGRESS_TYPE_DISCONNECTING);
									CCommonData.m_client.disconnect();
								}
							}
						});
						final android.app.AlertDialog dlg = builderWithView.create();
						dlg.setCanceledOnTouchOutside(false);
						input.setOnKeyListener(new View.OnKeyListener() 
						{
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) 
							{
								// Enter acts on key-down; Back acts on key-up and only when the
								// press was not cancelled, so one press acts once.
								if (event.getAction() == KeyEvent.ACTION_DOWN) 
								{
									if (keyCode == KeyEvent.KEYCODE_ENTER) 
									{
										dlg.dismiss();
										String password = input.getText().toString().trim();
										CCommonData.m_OlqManager.m_ProfRecd.m_WinName=currentUser;
										CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword=password;
										CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName,CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
										return true;
									}
								} 
								else if(keyCode == KeyEvent.KEYCODE_BACK){
									if(event.getAction() == KeyEvent.ACTION_UP){
										if(!event.isCanceled()){
											dlg.dismiss();
											if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()){
												startProgressBar(PROGRESS_TYPE_DISCONNECTING);
												CCommonData.m_client.disconnect();
											}
											return true;
										}
									}
								}
								return false;
							}
						});
						dlg.show();
					}
					break;
		// obj holds the path of the downloaded copy; the TO_* flags set before the download choose
		// what happens to it, and all of them are cleared afterwards.
		case AA_MESSAGE_STATUS_OPN_REMOTE_FILE:
					if (msg.obj != null ){
						Str = msg.obj.toString();
					}
					File file = new File(Str);
					if(TO_OPEN) openFile(file);
					else if (TO_OPEN_IN){
						 
						 Intent newIntent = new Intent();
						 newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 newIntent.setAction(android.content.Intent.ACTION_VIEW);
						 newIntent.setDataAndType(Uri.fromFile(file), "*/*");
						 startActivity(newIntent);
					}
					else if(TO_SHARE) share(Str);
					else if(TO_BEAM) useBeam(Str);
					ResetRemoteFileOpn();
					break;
		}
	}
	// Plays the ding1.wav asset once on a new MediaPlayer; failures are printed and the sound is
	// skipped.
	private void playSound()
	{
		// The player is released from the completion listener once playback ends, or at once if
		// preparing fails.
		MediaPlayer mp = new MediaPlayer();
				
	    try 
	    {
	    	mp.reset(); 
	    	AssetFileDescriptor descriptor = getAssets().openFd("ding1.wav");
	    	try {
	        mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	    	} finally {
	    	    descriptor.close();
	    	}
	        
	        try {
	            mp.prepare();
	        } catch (IOException | IllegalStateException e) {
	            mp.release();
	            // After releasing the player the exception is thrown again, so start is skipped
	            // and the outer catch prints it.
	            throw e;
	        }
	        mp.start();
	        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
	        {
	           @Override
	           public void onCompletion(MediaPlayer mp) 
	           {
	                mp.release(); 
	           }
	        });
	    } 
	    catch (IllegalStateException e)
	    {
	          e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	          e.printStackTrace();
	    } 
	}
	private void openFile(File ids)
	{
		try
		{
			String mimeType = null;
			Intent newIntent = new Intent();
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.setAction(android.content.Intent.ACTION_VIEW);
			mimeType = getMIMEType(ids);
			if(mimeType == null)
			{
				newIntent.setDataAndType(Uri.fromFile(ids), "*/*");
				startActivity(newIntent);
			}
			else{
				newIntent.setDataAndType(Uri.fromFile(ids), mimeType);
				startActivity(newIntent);
			}
		}
		catch(ActivityNotFoundException e)
		{
			MessageDialog("No Application available to open this file. Use 'Open In' to manually select application.");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			MessageDialog("This file type is not supported.");
		}

	}
	
// Tries MimeTypeMap by extension, then the ContentResolver for the file URI, then maps 'snb' to an
// ebook type; returns null when all fail. The extension is the text after the last dot,
// lower-cased, or the whole name without a dot. Example: 'Scan.PDF' gives 'pdf'.
private String getMIMEType(File ids)
{
	String type = null;
	String extension = ids.getName().substring(ids.getName().lastIndexOf(".")+1).toLowerCase();
	if (extension != null) 
	{
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension); 
	}
	if(type==null){
		Uri fileUri = Uri.fromFile(ids);
		 ContentResolver cR = getContentResolver();
		 type = cR.getType(fileUri);
	}
	if(type==null){
		if(extension.equals("snb"))
			type = "application/x-snb-ebook";
	}
	
	return type;
}

// query 11 asks for the map drive user name, 12 for its password
private void GetValueDialog(String msg,String value[],final int query)
{
	// OK on the user-name step saves the text and opens the password step; OK on the password step
	// lists with both values; Cancel does nothing.
	final EditText input = new EditText(this);
	input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	AlertDialog.Builder dlg = new AlertDialog.Builder(this); 
	dlg.setMessage(msg);
	dlg.setView(input).setPositiveButton("OK",new DialogInterface.OnClickListener() 
	{
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				switch (query)
				{
					case OLQ_ENTER_MAPDRV_USERNAME:
							m_MapDrvUserName=input.getText().toString();
							GetValueDialog("Please enter Mapdrive Password",null,OLQ_ENTER_MAPDRV_PASS);
							break;
					case OLQ_ENTER_MAPDRV_PASS:						
							m_MapDrvPassword=input.getText().toString();
							// The path sent is the first selected item's name, the same way
							// OpenItem lists a drive entry by its name.
							getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, m_currentSelections[0].m_name,m_MapDrvUserName,m_MapDrvPassword);
							break;
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int whichButton) 
								{
									
								}
							});

	dlg.show();
}


// Collects the checked items in on-screen order by walking m_SortArrayFiltered; returns null when
// nothing is found, otherwise an array trimmed to what was found. Example: 3 checked rows of which
// 2 pass the filter give an array sized 3, filled with the 2 visible ones and trimmed to 2.
private CFileFolder[] GetSelectItems()
{
	int count = SelectedCount();
	FileListAdapter fla = (FileListAdapter)getListAdapter();
	CFileFolder[] selectedItems = new CFileFolder[count];
	int filteredCount=0;
	for(int q=0;q<fla.m_checked.length;q++)
	{
		if(fla.m_SortArrayFiltered[q]!=null)
		{
			filteredCount++;
		}
	}
	int p = 0 ;
	if(count>0)
	{
	for(int i=0;i<filteredCount;i++)
	{
		if(fla.m_checked[fla.m_SortArrayFiltered[i]])
		{
			selectedItems[p] = fla.m_env.m_fs.get(fla.m_SortArrayFiltered[i]);
			p++;
		}
	}return p > 0 ? Arrays.copyOf(selectedItems, p) : null;
	}else
		return null;
}
// Counts checked flags over the whole listing, rows hidden by the filter included; returns 0
// outside multi-select mode.
private int SelectedCount()
{
	int p = 0 ;
	FileListAdapter fla = (FileListAdapter)getListAdapter();
	if(!m_multiMode){
		return 0;
	}
	for(int i=0;i<fla.m_checked.length;i++)
	{
		if(fla.m_checked[i])
		{
			p++;
		}
	 }
	
	return p; 
}
// In multi-select mode a tap toggles the row's check through m_SortArrayFiltered and sets the
// select-all button to partial, full or empty. Otherwise the tapped item becomes the single
// selection and is opened.
@Override
protected void onListItemClick(ListView l,View v,int position,long id)
{
	super.onListItemClick(l,v,position,id);
	ImageView check;
	FileListAdapter f = (FileListAdapter)getListAdapter();
	ViewGroup vg;
	if((vg = (ViewGroup)v)!= null)
	{
		if(m_multiMode){
			check = (ImageView)v.findViewById(R.id.check);		
			f.m_checked[f.m_SortArrayFiltered[position]] = !f.m_checked[f.m_SortArrayFiltered[position]];
			if(f.m_checked[f.m_SortArrayFiltered[position]])
			{
				v.setBackgroundColor(COLOUR_SELECTION);
				check.setImageResource(R.drawable.selected);
			}
			else
			{
				v.setBackgroundColor(0);
				check.setImageResource(R.drawable.unselected);
			}
			if(SelectedCount() > 0 && SelectedCount()< getListAdapter().getCount() ){
				m_select.setBackgroundResource(R.drawable.selection_state_partial);
			}else if(SelectedCount() == getListAdapter().getCount()){
				m_select.setBackgroundResource(R.drawable.selection_state_full);
			}else if(SelectedCount() == 0){
				m_select.setBackgroundResource(R.drawable.selection_state_empty);
			}
		}
		else{
			m_currentSelections = new CFileFolder[1];
			m_currentSelections[0] = f.m_env.m_fs.get(f.m_SortArrayFiltered[position]);
			OpenItem(m_currentSelections[0]);
		}
	}
}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////File Extension Support/////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private String TypeOfFile(String fileName)
	{
		// Maps the text after the last dot, ignoring case, to a display category; a name without a
		// dot or with an unknown extension gives 'File'. Example: 'clip.MP4' gives 'Media File'.
		// getView picks the row icon by comparing against these exact strings.
		String FileType = "File";
		if(fileName.contains("."))
		{
			String[] fileExtention= fileName.split("[.]");
			String extn = fileExtention[fileExtention.length-1];
			if(extn.equalsIgnoreCase("jpg")||extn.equalsIgnoreCase("bmp")||extn.equalsIgnoreCase("png"))
				FileType = "Image File";
			else if(extn.equalsIgnoreCase("pdf"))
				FileType = "PDF File";
			else if(extn.equalsIgnoreCase("zip"))
				FileType = "ZIP File";
			else if(extn.equalsIgnoreCase("txt"))
				FileType = "Text File";
			else if(extn.equalsIgnoreCase("rtf"))
				FileType = "RTF File";
			else if((extn.equalsIgnoreCase("doc"))||(extn.equalsIgnoreCase("docx")))
				FileType = "Word File";
			else if((extn.equalsIgnoreCase("ppt"))||(extn.equalsIgnoreCase("pptx"))||(extn.equalsIgnoreCase("pps")))
				FileType = "PowerPoint File";
			else if((extn.equalsIgnoreCase("xls"))||(extn.equalsIgnoreCase("xlsx")))
				FileType = "Excel File";
			else if((extn.equalsIgnoreCase("3gp"))||extn.equalsIgnoreCase("mp4")||extn.equalsIgnoreCase("avi")||extn.equalsIgnoreCase("mp3")||extn.equalsIgnoreCase("3gpp"))
				FileType = "Media File";
		}
		return FileType;
	}

	// return date as 05.06.2000 06:30 PM
	private String dateformat(Date d){
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm aa");
		String reportDate = dateFormat.format(d);
		return reportDate;
	}

	// Chooses what a tap does by item type. Folders list their child path; storage roots list the
	// mount path whose name matches; drive entries and FFE_NONE items list by their own name;
	// everything else counts as a file, opened locally or downloaded first on the remote side.
	private void OpenItem(CFileFolder item){
		if(item.m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER)){
			if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN){
				startProgressBar(PROGRESS_TYPE_LISTING);
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, ((FileListAdapter)getListAdapter()).m_env.m_path+"\\"+item.m_name, "", ""); //update display
			}
			else
			{
				String tempPath = "";
				// Example: '/' plus 'sdcard' gives '/sdcard', while '/mnt' plus 'usb' gives
				// '/mnt/usb'.
				if(((FileListAdapter)getListAdapter()).m_env.m_path.equals("/")){
					tempPath = ((FileListAdapter)getListAdapter()).m_env.m_path+item.m_name;
				} else {
					tempPath = ((FileListAdapter)getListAdapter()).m_env.m_path+"/"+item.m_name;
				}
				getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, tempPath, "", ""); //update display
			}
		}
		else if(item.m_type.equals(CFileFolder.FileFolderEnum.FEE_ROOTLIST))
		{
			// map the clicked storage name to its path
			String rootPath = null;
			ArrayList<String> CF_storageName =((CFileManager)CCommonData.m_FileManager).m_storageName;
			ArrayList<String> CF_storagePath =((CFileManager)CCommonData.m_FileManager).m_storagePath;
			String clickedDir = item.m_name;
			// The loop has no break, so with repeated names the last match wins; no match leaves
			// rootPath null.
			for(int i=0;i<CF_storageName.size();i++)
			{
				if(CF_storageName.get(i).equalsIgnoreCase(clickedDir))
				{
					rootPath = CF_storagePath.get(i);
				}
			}

			getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, rootPath, "", ""); //update display
		}
		else if (!(item.m_type.equals(CFileFolder.FileFolderEnum.FFE_HARDDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_CDDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_FLOPPYDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FEE_NETWORKDRIVE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FFE_NONE)||
			item.m_type.equals(CFileFolder.FileFolderEnum.FEE_UNKNOWNDRIVE)
			))
		{
			// A remote file is checked with the name 'a.' plus its extension, so only the
			// extension decides; a type no installed app can view is refused before any download.
			// Example: 'Report.DOCX' is checked as 'a.docx'.
			if(((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				//Start download process. After the file is downloaded, we will try to open the file.
				if (canOpenOnThisDevice("a."+FileExtn(item.m_name.toLowerCase()))){
					//Selected one to download
					if(m_currentSelections.length==1){
						m_clipBoardItem_Location = ((FileListAdapter)getListAdapter()).m_env.m_location;
						m_clipBoardItem_Folder = ((FileListAdapter)getListAdapter()).m_env.m_path;
						m_clipBoardItem = m_currentSelections;
					}
					m_multiSelect = true;
					TO_OPEN=true;
					String tempPath = AutoDownloadFolder();
					if(tempPath!=null){
						// Files up to 1048576 bytes download at once; larger ones ask first.
						NewNameToDownloadToDoOpn(tempPath);
						//check file size
						if(m_clipBoardItem[0].m_Size <= 1048576){
							m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, tempPath, m_cff , null);
						}else
						{
							AlertDialog alert = new AlertDialog.Builder(this).setTitle("File size is greater than 1 MB")
								.setTitle("File size is greater than 1 MB").setMessage("File size is greater than 1 MB. Do you want to continue?").
								setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton){
										String tempPath = AutoDownloadFolder();
										m_operation.MultiSelect(Operations.OperationType.OT_REMOTE_FILE_OPN, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL, tempPath, m_cff, null);
									}
								})
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Canceled.
									}
								})
								.create();
							alert.show();
						}
					}
					else{
						AlertDialog alert = new AlertDialog.Builder(this).setMessage("Unable to open or create download folder.").setPositiveButton("OK",null).create();
						alert.show();
					}
				}
				else
				{
					AlertDialog alert = new AlertDialog.Builder(this).setMessage("This file type is not supported.").setPositiveButton("OK",null).create();
					alert.show();
				}
			}
			else {
				openFile(new File(((FileListAdapter)getListAdapter()).m_env.m_path+"/"+item.m_name));
			}
		}
		else { // drive entries
			startProgressBar(PROGRESS_TYPE_LISTING);
			getFileList(((FileListAdapter)getListAdapter()).m_env.m_location, item.m_name, "", ""); //update display
		}
	}

	// returns the download folder on external storage, creating it if needed; null on failure
	private String AutoDownloadFolder()
	{
		String folderPath;
		boolean created;
		try {
			// Example: with the storage root '/storage/emulated/0' the folder is
			// '/storage/emulated/0/download'; a plain file already at that path returns null
			// rather than being replaced.
			folderPath = Environment.getExternalStorageDirectory().getPath()+"/download";
			File folder = new File(folderPath);
			if (folder.exists()) {
				if (folder.isDirectory())
					return folderPath;
				return null;
			}
			created = folder.mkdir();
		} catch (Exception e) {
			Log.d("FileManager", "AutoDownloadFolder Exception: "+e.toString());
			return null;
		}
		if (created)
			return folderPath;
		return null;
	}

	// if there are previous files with the same name, add a number at the end.
	private void NewNameToDownloadToDoOpn(String folder)
	{
		// Puts the chosen name into m_cff for the OT_REMOTE_FILE_OPN call. When the plain name is
		// free, m_cff.m_name stays null; otherwise the counter rises from 1 until
		// '<name>(n).<ext>' is free. Example: with 'a.txt' and 'a(1).txt' present the name is
		// 'a(2).txt'.
		String fileName = m_clipBoardItem[0].m_name;
		String newFileName = null;
		File tempFile = new File(folder+"/"+fileName);
		if (tempFile.exists()) {
			Integer number = 1;
			String tempName = this.FileNameWithoutExtn(fileName);
			String tempExtn = this.FileExtn(fileName);
			newFileName = tempName+"("+number.toString()+")"+"."+tempExtn;
			File ffile = new File(folder+"/"+newFileName);
			if (ffile.exists()) {
				while (ffile.exists()) {
					number = number + 1;
					tempName = this.FileNameWithoutExtn(fileName);
					tempExtn = this.FileExtn(fileName);
					newFileName = tempName+"("+number.toString()+")"+"."+tempExtn;
					ffile = new File(folder+"/"+newFileName);
				}
			}
		}
		m_cff = new CFileFolder();
		m_cff.m_name = newFileName;
	}

	// Suggests 'Folder', or 'Folder(n)' with the smallest free n from 1 up. Locally the file
	// system under currentpath is checked; remotely the names in the shown listing are, ignoring
	// case. Example: with 'Folder' and 'Folder(1)' present locally the suggestion is 'Folder(2)'.
	private String CreateFolderAutoFillTextUpdate(String currentpath)
	{
		String newName = "Folder";
		// local: check the file system, remote: check the current listing
		if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL)
		{
			String temp = currentpath;
			currentpath = temp+"/Folder";
			Integer number = 1;
			File file = new File(currentpath);
			if (file.exists()) {
				currentpath = currentpath+"("+number.toString()+")";
				newName = "Folder"+"("+number.toString()+")";
				file = new File(currentpath);
				if (file.exists()) {
					while (file.exists()) {
						number = number + 1;
						currentpath = currentpath.replace(currentpath, temp+"/Folder"+"("+number.toString()+")");
						file = new File(currentpath);
						newName = "Folder"+"("+number.toString()+")";
					}
				}
			}
		}
		else{
			if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			{
				for (int i=0; i<((FileListAdapter)getListAdapter()).m_env.m_count; i++){
					String compName = ((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name;
					if (newName.equalsIgnoreCase(compName)){
						Integer number = 1;
						newName = "Folder"+"("+number.toString()+")";
						if (checkIfAvailable(newName)){
							while (checkIfAvailable(newName)) {
								number = number + 1;
								newName = "Folder"+"("+number.toString()+")";
							}
						}
					}
				}
			}
		}
		return newName;
	}

	// Returns true when the name is already taken in the shown listing, ignoring case, so callers
	// loop while it returns true.
	private boolean checkIfAvailable(String name)
	{
		boolean isAvailable = false;
		for (int i=0; i<((FileListAdapter)getListAdapter()).m_env.m_count;i++){
			String compName = ((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name;
			if (name.equalsIgnoreCase(compName)){
				isAvailable = true;
				break;
			}
		}
		return isAvailable;
	}

	// Text after the last dot, or null for a name without a dot. split drops trailing empty
	// strings, so 'a.tar.gz' gives 'gz' and 'name.' gives 'name'.
	private String FileExtn(String fileName)
	{
		String fileExtn = null;

		if(fileName.contains("."))
		{
			String[] extn = fileName.split("[.]");
			fileExtn = extn[extn.length-1];
		}
		return fileExtn;
	}

	// Cuts at the last dot; a name without one comes back unchanged. Example: 'a.tar.gz' gives
	// 'a.tar' and '.hidden' gives ''.
	private String FileNameWithoutExtn(String filename)
	{
		String fileNameWithoutExtn = filename;
		if (filename.contains("."))
		{
			char[] cha = filename.toCharArray();
			for (int i= cha.length-1; i>=0; i--)
			{
				if (cha[i]=='.')
				{
					fileNameWithoutExtn = filename.substring(0, i);
					break;
				}
			}
		}
		return fileNameWithoutExtn;
	}

	// Keeps a per-machine list of visited paths in the database. Up to 25 entries, a path already
	// present moves to the front and a new one goes to the end; above 25, index 25 is dropped and
	// the path is put at the front. Example: 25 entries grow to 26 on a new path; the next visit
	// removes index 25 and inserts at 0, staying at 26.
	private void AddPathToHistory(String machineId, String path)
	{
		ArrayList<String> list = CCommonData.m_DBMgr.getHistory(machineId);
		boolean available = false;
		if (list.size()<= 25)
		{
			if (list.size() == 0)
			{
				list.add(path);
			}
			else
			{
				for (int i=0; i<list.size(); i++)
				{
					if (list.get(i).equals(path))
					{
						list.remove(path);
						list.add(0, path);
						available = true;
						break;
					}
				}
				if (!available)
				{
					list.add(path);
				}
			}
		}
		else{
			if (list.size()> 25)
			{
				list.remove(25);
				list.add(0, path);
			}
		}
		CCommonData.m_DBMgr.setHistory(machineId, list);
	}

	// From Honeycomb on, true when the system clipboard holds a primary clip; before that, true
	// whenever the clipboard service exists.
	@SuppressWarnings("deprecation")
	private boolean isDataCopiedOnClipboard() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			return (clipboard.getPrimaryClip()!= null) ;
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			return (clipboard != null);
		}
	}

	// Names the file 'Remote paste ' plus the time in yyMMdd-HHmm plus '.txt', writes the text,
	// and hands the name, target path and local file path to Operations as OT_CLIPBOARD_PASTE for
	// the remote side. Two pastes within one minute get the same name; a write error is printed
	// and nothing is sent.
	private void WriteClipboardItemToFile(String text, String Path)
	{
		FileWriter fw;
		SimpleDateFormat sdfr = new SimpleDateFormat("yyMMdd-HHmm");
		sdfr.setLenient(false);
		String pasteName = "Remote paste "+sdfr.format(new Date())+".txt";
		try {
			// The text goes to "fenvafen-temp" in the cache dir, and that file's path is handed
			// to the clipboard paste operation.
			File writeFile = new File(getBaseContext().getCacheDir(),"fenvafen-temp");
			if(!writeFile.exists())
				writeFile.mkdirs();
			File file_write = new File(writeFile,pasteName);
			fw = new FileWriter(file_write);
			fw.write(text);
			fw.flush();
			fw.close();
			m_operation.MultiSelect(Operations.OperationType.OT_CLIPBOARD_PASTE, null,
					pasteName, null, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN,
					Path, null, file_write.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////END File Extension Support/////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// for Beam
	private void useBeam()
	{
		// Passes the single local selection's path, name, size text and type text to NfcActivity
		// as extras.
		Intent i = new Intent(this, NfcActivity.class);
		String filePath_temp=((FileListAdapter)getListAdapter()).m_env.m_path+"/"+m_currentSelections[0].m_name;
		String fileName_temp=m_currentSelections[0].m_name;
		String fileSize_temp=fileSizeToSend(m_currentSelections[0].m_Size);
		String fileType_temp=TypeOfFile(fileName_temp);
		i.putExtra("FilePath", filePath_temp);
		i.putExtra("FileName", fileName_temp);
		i.putExtra("FileSize", fileSize_temp);
		i.putExtra("FileType", fileType_temp);
		startActivity(i);
	}

	// for Beam
	private void useBeam(String file_path)
	{
		// Same extras for a downloaded file, with the size read from disk.
		Intent i = new Intent(this, NfcActivity.class);
		File file_temp=new File(file_path);
		long file_size_temp = file_temp.length();
		String fileName_temp=file_temp.getName();
		String fileSize_temp=fileSizeToSend(file_size_temp);
		String fileType_temp=TypeOfFile(fileName_temp);
		i.putExtra("FilePath", file_path);
		i.putExtra("FileName", fileName_temp);
		i.putExtra("FileSize", fileSize_temp);
		i.putExtra("FileType", fileType_temp);
		startActivity(i);
	}

	// Formats bytes with up to two decimals into Bytes, KB, MB or GB at steps of 1024. Example:
	// 512 gives '512 Bytes', 1536 gives '1.5 KB', and 5,000,000 gives '4.77 MB'.
	private String fileSizeToSend(long file_size) {
		DecimalFormat d = new DecimalFormat();
		d.setMinimumFractionDigits(0);
		d.setMaximumFractionDigits(2);
		String fileSizeStr="";
		if(file_size<1024)
			fileSizeStr = d.format(file_size)+" Bytes";
		else if(((float) file_size)>=1024 && ((float) file_size)<1048576)
			fileSizeStr = d.format(((float)file_size)/1024)+" KB";
		else if(((float) file_size)>=1048576 && ((float) file_size)<1073741824)
			fileSizeStr = d.format(((float)file_size)/1048576)+" MB";
		else
			fileSizeStr = d.format(((float)file_size)/1073741824)+" GB";
		return fileSizeStr;
	}

	private void zipFile(String fromFile, String toFolder, String rootFolder) throws IOException {
		BufferedInputStream origin = null;
		FileOutputStream f_out = new FileOutputStream(toFolder);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(f_out));

		byte data[] = new byte[BUFFER];
		int count;

		String unmodifiedFilePath = fromFile;

		FileInputStream fi = new FileInputStream(unmodifiedFilePath);
		origin = new BufferedInputStream(fi, BUFFER);
		ZipEntry entry = new ZipEntry(rootFolder+"/"+unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));

		zos.putNextEntry(entry);

		while((count = origin.read(data, 0, BUFFER)) != -1) {
			zos.write(data, 0, count);
		}
		origin.close();
		zos.close();
	}

	// Same layout for every path in m_alToarray, all under one root folder, so the field must be
	// filled before the task starts, as MENU_ZIP_FILES does.
	private void zipMultipleFiles(String toFolder, String rootFolder) throws IOException {
		BufferedInputStream origin = null;
		FileOutputStream f_out = new FileOutputStream(toFolder);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(f_out));
		byte data[] = new byte[BUFFER];
		int count;

		for(String fromFile : m_alToarray)
		{
			String unmodifiedFilePath = fromFile;

			FileInputStream fi = new FileInputStream(unmodifiedFilePath);
			origin = new BufferedInputStream(fi, BUFFER);
			ZipEntry entry = new ZipEntry(rootFolder+"/"+unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));

			zos.putNextEntry(entry);

			while((count = origin.read(data, 0, BUFFER)) != -1) {
				zos.write(data, 0, count);
			}
			origin.close();
		}
		zos.close();
	}

	// Adds the folder recursively through addFolderToZip, starting entry paths at rootFolder.
	// Example: '/sd/pics' with root 'pics' gives entries such as 'pics/pics/a.jpg' and
	// 'pics/pics/x/b.jpg', since addFolderToZip also appends the folder's own name.
	private void zipFolder( String folderToZip, String zipName, String rootFolder) throws Exception {

		FileOutputStream fout = new FileOutputStream(zipName);

		ZipOutputStream zout = new ZipOutputStream(fout);
		addFolderToZip(rootFolder,folderToZip, zout);
		zout.flush();
		zout.close();
	}

	// Folders recurse through addFolderToZip; files are copied in BUFFER chunks under path/<name>.
	// An empty folder produces no entry.
	private void addFileToZip(String path, String sourcePath,
			ZipOutputStream zout) throws Exception{

		File f = new File(sourcePath);

		if(f.isDirectory()){
			this.addFolderToZip(path,sourcePath,zout);
		}else{
			byte buffer[] = new byte[BUFFER];
			FileInputStream fin = new FileInputStream(sourcePath);

			zout.putNextEntry(new ZipEntry( path+"/"+f.getName()));
			int length;
			while((length = fin.read(buffer)) > 0){
				zout.write(buffer, 0, length);
			}
			fin.close();
		}
	}

	// adds every entry of the folder under path/<folder name>
	private void addFolderToZip(String path, String sourcePath,
			ZipOutputStream zout) throws Exception{

		// Each child is added with the path extended by this folder's name, which is how every
		// level of the tree appears in the entry names.
		File f = new File(sourcePath);
		for(String fileName : f.list()){
			addFileToZip(path+"/"+f.getName(), sourcePath+"/"+fileName, zout);
		}
	}

	// asks again for a folder name after an empty one was entered
	private void createFolderWithBlankNameCase()
	{
		// Same checks as the New Folder dialog; an empty entry reopens this dialog, so it repeats
		// until a name is accepted or Cancel clears m_multiSelect.
		m_multiSelect = true;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Please enter a valid name.");
		final EditText input = new EditText(this);
		String currentPath = null;
		if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL)
			currentPath = m_adapter_local.m_env.m_path;
		else if (((FileListAdapter)getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN)
			currentPath = m_adapter_remote.m_env.m_path;
		input.setText(CreateFolderAutoFillTextUpdate(currentPath));
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				for (int i=0; i<((FileListAdapter)getListAdapter()).m_env.m_count; i++){
					if (value.equalsIgnoreCase(((FileListAdapter)getListAdapter()).m_env.m_fs.get(i).m_name)){
						MessageDialog("Cannot create Folder '"+value+"'. File or Folder with the same name already exist.");
						return;
					}
				}
				if (value != null && value.length() > 0){
					m_operation.MultiSelect(Operations.OperationType.OT_MKDIR,
							((FileListAdapter)getListAdapter()).m_env.m_location,
							((FileListAdapter)getListAdapter()).m_env.m_path, null,
							CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, value);
					if (m_localSearch || m_remoteSearch)
						resetSerachAndPathBar();
				}
				else{
					dialog.cancel();
					createFolderWithBlankNameCase();
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				m_multiSelect = false;
				dialog.cancel();
			}
		});
		alert.show();
	}

	// Adds the path to the machine's bookmark list unless an equal path, compared with case, is
	// already stored; in that case it returns without writing.
	private void AddItemToBookmark(String path, String machineId)
	{
		ArrayList<String> list = CCommonData.m_DBMgr.getBookmarks(machineId);
		if (list.size() == 0)
		{
			list.add(path);
		}
		else
		{
			for (int i=0; i<list.size(); i++)
			{
				if (list.get(i).equals(path))
					return;
			}
			list.add(path);
		}
		CCommonData.m_DBMgr.setBookmarks(machineId, list);
	}

	// true if an installed app can view a file of this type
	private boolean canOpenOnThisDevice(String fileName)
	{
		// The type comes from MimeTypeMap via the URL extension; an extension without a known type
		// returns false without asking installed apps.
		File file = new File(fileName);
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
		if (mimeType != null)
		{
			intent.setType(mimeType);
			if (packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER).size() > 0)
				return true;
		}
		return false;
	}

    // Clears the transfer bar back to 0 of 100 when the client reports a negative progress value.
    private void resetProgressBar() {
        if (m_pb != null) {
            m_pb.setMax(100);
            m_pb.setProgress(0);
        }
    }

    // Sets rather than adds: the client sends the absolute progress value.
    private void incrementProgressBar(int m_fails_uploads) {
        if (m_pb != null) {
            m_pb.setProgress(m_fails_uploads);
        }
    }

    private void updateFileNumber(String filenumber) {
        if (m_fileIndex != null) {
            m_fileIndex.setText(filenumber);
        }
    }

    private void updateName(String filename) {
        if (m_filename != null) {
            m_filename.setText(filename);
        }
    }

    // Unchecks every row of the shown adapter, hides the select-all button, leaves multi-select
    // mode and redraws.
    private void SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible() {
        FileListAdapter m_adapter = (FileListAdapter) this.getListAdapter();
        for (int i = 0; i < m_adapter.m_checked.length; i++) {
            m_adapter.m_checked[i] = false;
        }
        m_select.setVisibility(View.INVISIBLE);
        m_multiMode = false;
        ((FileListAdapter) this.getListAdapter()).notifyDataSetChanged();
    }

    private void share(String path) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String type = getMIMEType(new File(path));
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        intent.putExtra(android.content.Intent.EXTRA_CC, "");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent, "Share Via"));
        if (m_multiMode) {
            SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
        }
    }

    // Finds the parent of the shown path. Remote paths split on '\': a three-character root such
    // as 'C:\' gives 'nullParent', and a path without '\' such as 'Drives' is returned unchanged.
    // Example: 'C:\a\b' gives 'C:\a', and 'C:\a' gives 'C:\'. Local paths are cut at the last
    // separator when another one precedes it, otherwise '/': '/sd/a' gives '/sd', '/sd' gives '/'.
    private String pathforprevious() {
        String path = ((FileListAdapter) this.getListAdapter()).m_env.m_path;
        if (path == null) return null;
        char[] pathch = path.toCharArray();
        // set once the parent folder (or the drive root) has been found in the path
        boolean rootpath = false;

        int back = -1;
        for (int i = pathch.length - 1; i >= 0; i--) {
            //if the location is remote (FenvaFen) then evaluate the path based on \ character
            if (((FileListAdapter) this.getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                //if path is root path a-la c:\ there is no parent
                if (pathch.length == 3) {
                    // At a drive root the backslash follows the colon, so there is no parent
                    // folder to go to.
                    if (pathch[i] == '\\' &&
                            pathch[i - 1] == ':') {
                        path = "nullParent";
                        return path;
                    }
                }

                if (pathch[i] == '\\') {
                    if (back == -1) {
                        back = i;
                    }

                    // A backslash after a colon is the drive root; keeping it by cutting one
                    // character later turns 'C:\a' into 'C:\'.
                    if (pathch[i - 1] != ':') {
                        rootpath = true;
                        break;
                    }

                    back = i + 1;
                    rootpath = true;
                }
            } else { //file manager local location
                //if local
                if (pathch[i] == '/') {
                    // The first separator found from the end marks the cut; finding a second one
                    // proves a parent exists.
                    if (back == -1) {
                        back = i;
                    } else {
                        rootpath = true;
                        break;
                    }
                }

                if (pathch[i] == '\\') {
                    if (back == -1) {
                        back = i;
                    } else {
                        rootpath = true;
                        break;
                    }
                }
            }
        }

        //should know number of "\\" (FenvaFen) for finding father
        if (rootpath) {
            // Without a second local separator the path sits just under the root, so '/' is used.
            path = path.substring(0, back);
        } else if (((FileListAdapter) this.getListAdapter()).m_env.m_location != CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
            path = "/";
        }

        return path;
    }

    private void ErrorMsg(String aMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(aMessage)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A session still open is closed with the disconnecting dialog before the
                        // box goes away.
                        if (CCommonData.m_OlqManager.IsConnected()) {

                            // indicate progress bar is active
                            startProgressBar(PROGRESS_TYPE_DISCONNECTING);
                            // disconnecting from remote client
                            CCommonData.m_client.disconnect();

                        }
                        // once connection error occured cancel the dialog pop
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();

        //show message in the dialog.
        alert.show();
    }

    // Turns the code into text, then calls AskConfirmationtoDisconnect without asking, which shows
    // it through ErrorMsg only while m_ParamDisconnectBehaviour is still 0.
    private void ConnectionErrorInfo(int aErrorInfo) {

        // keep the connection error info
        m_ConnectionError = CCommonData.connectionErrorInfo(this, aErrorInfo);

        AskConfirmationtoDisconnect(false, "Do you want to disconnect?");
    }

    // shows the message that belongs to a result code of a file operation
    private void FileStatusMsg(int resultCode) {
        String status;
        boolean skipFlag = false;
        // Each known code maps to a string resource; any other code shows the
        // invalid-folder-or-file text. Codes 24 and 105 to 109 show nothing here, with 105 to 109
        // starting the map-drive prompt instead, and unable-to-create is hidden while m_overWrite
        // is set.
        switch (resultCode) {
            case Status.OLQ_STATUS_UNABLE_TO_CREATE:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_CREATE);
                skipFlag = m_overWrite;
                break;
            case Status.OLQ_STATUS_UNABLE_TO_DELETE:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_DELETE);
                break;
            case Status.OLQ_STATUS_UNABLE_TO_RENAME:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_RENAME);
                break;
            case Status.OLQ_STATUS_INVALID_DISK:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_DISK);
                break;
            case Status.OLQ_STATUS_INVALID_NETWORK_DRIVE:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_NETWORK_DRIVE);
                break;
            case Status.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE);
                break;
            case Status.OLQ_STATUS_INVALID_FLOPPY_DRIVE:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_FLOPPY_DRIVE);
                break;
            case Status.OLQ_STATUS_INVALID_FOLDER_OR_FILE:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_FOLDER_OR_FILE);
                break;
            case Status.OLQ_STATUS_FOLDER_NOT_WRITE_PERMISION:
                status = m_resource.getString(R.string.OLQ_STATUS_FOLDER_NOT_WRITE_PERMISION);
                break;
            case Status.OLQ_STATUS_FOLDER_NOT_READ_PERMISION:
                status = m_resource.getString(R.string.OLQ_STATUS_FOLDER_NOT_READ_PERMISION);
                break;
            case Status.OLQ_STATUS_INVALID_PATH:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_PATH);
                break;
            case Status.OLQ_STATUS_INVALID_REMOVABLE_DRIVE:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_REMOVABLE_DRIVE);
                break;
            case Status.OLQ_STATUS_DRIVE_NOT_WRITE_PERMISION:
                status = m_resource.getString(R.string.OLQ_STATUS_DRIVE_NOT_WRITE_PERMISION);
                break;
            case Status.OLQ_STATUS_OTHER_ERROR_IN_LISTING:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_LISTING);
                break;
            case 24:
                Log.d("AA", "transfer has been cancelled");
                status = null;
                break;
            case Status.OLQ_STATUS_ACCESS_ERROR:
                status = m_resource.getString(R.string.OLQ_STATUS_ACCESS_ERROR);
                break;
            case Status.OLQ_STATUS_UNABLE_TO_UPLOAD:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_UPLOAD);
                break;
            case Status.OLQ_STATUS_UNABLE_TO_DOWNLOAD:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_DOWNLOAD);
                break;
            case Status.OLQ_STATUS_TRANSFER_ERROR:
                status = m_resource.getString(R.string.OLQ_STATUS_TRANSFER_ERROR);
                break;
            case 32:
                status = m_resource.getString(R.string.OLQ_STATUS_UPLOAD_CANCELLED);
                break;
            case Status.OLQ_STATUS_DOWNLOAD_CANCELLED:
                status = m_resource.getString(R.string.OLQ_STATUS_DOWNLOAD_CANCELLED);
                break;
            case Status.OLQ_STATUS_UNABLE_TO_OPEN:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_OPEN);
                break;
            case Status.OLQ_STATUS_OTHER_ERROR_IN_CREATION:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_CREATION);
                break;
            case Status.OLQ_STATUS_OTHER_ERROR_IN_RENAME:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_RENAME);
                break;
            case Status.OLQ_STATUS_OTHER_ERROR_IN_DELETION:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_DELETION);
                break;
            case Status.OLQ_STATUS_FILE_ALREADY_EXIST:
                status = m_resource.getString(R.string.OLQ_STATUS_FILE_ALREADY_EXIST);
                break;
            case Status.OLQ_STATUS_UNABLE_TO_COPY_L_TO_L:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_COPY_L_TO_L);
                break;
            case 44:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_OPEN_AS_NOT_PRESENT);
                break;
            case 100:
                // Builds '\\<machine>\<item> is not accessible.' from the profile's machine name
                // and the first selected item.
                status = "\\\\" + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName
                        + "\\" + m_currentSelections[0].m_name
                        + " is not accessible.";
                break;
            case Status.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_SESSION_CREDENTIAL_CONFLICT:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_SESSION_CREDENTIAL_CONFLICT);
                break;
            case Status.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_INVALID_PARAMETER:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_INVALID_PARAMETER);
                break;
            case Status.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK);
                break;
            case Status.MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR);
                break;
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
                GetValueDialog("Please enter Mapdrive Username", null, OLQ_ENTER_MAPDRV_USERNAME);
                status = null;
                skipFlag = true;
                break;
            case 331:
                status = m_resource.getString(R.string.OLQ_STATUS_NETWORK_ERROR);
                break;
            default:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE);
                break;
        }

        // An empty resource text is skipped as well.
        if (status != null && !status.equalsIgnoreCase("") && !skipFlag) {
            MessageDialog(status);
        }
    }

    // reset the remote file open based opn
    private void ResetRemoteFileOpn() {
        TO_OPEN = false;
        TO_OPEN_IN = false;
        TO_SHARE = false;
        TO_BEAM = false;
    }

    // Shows the kept remote adapter again, as the remote radio button does while connected.
    private void Switch2Remote() {
        Switch2Remote(m_adapter_remote);
    }

    // Makes newAdapter the shown and kept remote adapter, shows its path, records the raw
    // logged-on path once, adds paths other than 'Drives' to the machine's history, saves an open
    // local search's text, restores or closes the remote search bar, and checks the remote radio
    // button.
    private void Switch2Remote(FileListAdapter newAdapter) {
        CCommonData.m_remoteSideTab = true;
        m_current_loc_local = false;

        m_disconnect.setEnabled(true);

        setListAdapter(newAdapter);
        m_adapter_remote = newAdapter;

        m_ListView = getListView();
        m_ListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        if (m_adapter_remote != null && m_adapter_remote.m_env != null) {
            m_pathNameOnTop.setText(m_adapter_remote.m_env.m_path);
            // loggedonRawPath may return null for this path; the field then stays null and a later
            // listing tries again.
            if (CCommonData.m_loggedonPathRaw == null) {
                // remember the raw logged-on path once it can be worked out
                String logonpath = CCommonData.loggedonRawPath(m_adapter_remote.m_env.m_path);
                if (logonpath != null) {
                    CCommonData.m_loggedonPathRaw = logonpath;
                }
            }
            //add path to History
            if (!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                AddPathToHistory(CCommonData.m_OlqManager.m_ProfRecd.m_MachineId, m_adapter_remote.m_env.m_path);
            }
        } else {
            Log.d("FileManager", "m_adapter_remote or m_adapter_remote.m_env are null");
        }

        if (m_localSearch) {
            EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
            m_localSearchEditTextValue = inputSearch.getText().toString();
        }

        // The keyboard is hidden unless this side has a search open.
        if (!m_remoteSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // close Keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(findViewById(R.id.inputSearch).getApplicationWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        }

        if (m_remoteSearchEditTextValue != null) {
            m_filePathDisp.setVisibility(View.GONE);
            m_searchBarDisp.setVisibility(View.VISIBLE);
            m_searchBarDisp.setBackgroundColor(COLOUR_CONNECTED_BG);
            EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputSearch.setText(m_remoteSearchEditTextValue);
        }
        // m_closeRemoteSearchBar, set by Copy To, closes the search on the first return to this
        // side and is then cleared.
        if (m_remoteSearch) {
            if (m_closeRemoteSearchBar) {
                // Close the search bar, let the user see the path
                resetSerachAndPathBar();
                m_closeRemoteSearchBar = false;
            } else {
                m_filePathDisp.setVisibility(View.GONE);
                m_searchBarDisp.setVisibility(View.VISIBLE);
                m_searchBarDisp.setBackgroundColor(COLOUR_CONNECTED_BG);
                m_searchBarDisp.requestFocus();
            }
        } else {
            m_filePathDisp.setVisibility(View.VISIBLE);
            m_searchBarDisp.setVisibility(View.GONE);
        }

        m_radio2.setChecked(true);
        m_radioGroup.invalidate();
    }

    private void Switch2Local() {
        Switch2Local(m_adapter_local);
    }

    // Local counterpart of Switch2Remote: shows and keeps newAdapter, shows the virtual path
    // (blank at the storage roots), saves an open remote search's text, restores or closes the
    // local search bar, and records virtual paths in the 'Local' history.
    private void Switch2Local(FileListAdapter newAdapter) {
        m_current_loc_local = true;

        m_disconnect.setEnabled(false);

        setListAdapter(newAdapter);

        m_adapter_local = newAdapter;

        m_ListView = getListView();
        m_ListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        CCommonData.m_remoteSideTab = false;

        ArrayList<String> storageNames = ((CFileManager) CCommonData.m_FileManager).m_storageName;
        ArrayList<String> storagePaths = ((CFileManager) CCommonData.m_FileManager).m_storagePath;
        String virtualPath = getActualToVirtual(m_adapter_local.m_env.m_path, storageNames, storagePaths);

        if (m_adapter_local != null && m_adapter_local.m_env != null) {
            if (virtualPath.equals(""))
                m_pathNameOnTop.setText("");
            else
                m_pathNameOnTop.setText(virtualPath);
        }

        if (m_remoteSearch) {
            EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
            m_remoteSearchEditTextValue = inputSearch.getText().toString();
        }

        if (!m_localSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // close Keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(findViewById(R.id.inputSearch).getApplicationWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        }

        if (m_localSearchEditTextValue != null) {
            m_filePathDisp.setVisibility(View.GONE);
            m_searchBarDisp.setVisibility(View.VISIBLE);
            m_searchBarDisp.setBackgroundColor(COLOUR_LOCAL_BG);
            EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputSearch.setText(m_localSearchEditTextValue);
        }

        if (m_localSearch) {
            if (m_closeLocalSearchBar) {
                // Close the search bar, let the user see the path
                resetSerachAndPathBar();
                m_closeLocalSearchBar = false;
            } else {
                m_filePathDisp.setVisibility(View.GONE);
                m_searchBarDisp.setVisibility(View.VISIBLE);
                m_searchBarDisp.setBackgroundColor(COLOUR_LOCAL_BG);
                m_searchBarDisp.requestFocus();
            }
        } else {
            m_filePathDisp.setVisibility(View.VISIBLE);
            m_searchBarDisp.setVisibility(View.GONE);
        }

        //add path to History
        if (!virtualPath.equals(""))
            AddPathToHistory("Local", virtualPath);

        m_radio1.setChecked(true);
        m_radioGroup.invalidate();
    }

    // Replaces the first storage path found anywhere in actualPath with that storage's name, the
    // two lists being paired by index; returns '' when none matches, which callers read as being
    // at the storage roots. Example: with 'Internal' at '/mnt/int', '/mnt/int/Music' gives
    // 'Internal/Music'.
    private String getActualToVirtual(String actualPath, ArrayList<String> storageName, ArrayList<String> storagePath) {
        String virtualPath;
        for (int i = 0; i < storagePath.size(); i++) {
            if (actualPath.contains(storagePath.get(i))) {
                virtualPath = actualPath.replace(storagePath.get(i), storageName.get(i));
                return virtualPath;
            }
        }
        return "";
    }

    // Reverse of getActualToVirtual: the first storage name found is replaced with its path, or ''
    // when none matches.
    private String getVirtualToActual(String virtualPath, ArrayList<String> storageNames, ArrayList<String> storagePaths) {
        String actualPath;
        for (int i = 0; i < storageNames.size(); i++) {
            if (virtualPath.contains(storageNames.get(i))) {
                actualPath = virtualPath.replace(storageNames.get(i), storagePaths.get(i));
                return actualPath;
            }
        }
        return "";
    }

    // Each listing builds a fresh adapter for its side; envelopes for any other location are
    // ignored.
    private void processGetFolderListingUI(CFileFolderEnvelop envelop) {
        if (envelop.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
            Switch2Local(new FileListAdapter(this, R.layout.simplerow, envelop, TAB_TYPE_FOLDER_LISTING));
        } else if (envelop.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
            Switch2Remote(new FileListAdapter(this, R.layout.simplerow, envelop, TAB_TYPE_FOLDER_LISTING));
        }
    }

    // Clears m_multiSelect so later listings and status messages are handled by this activity
    // rather than by Operations.
    public void ResetMultiSelect() {
        m_multiSelect = false;
    }

    // Marks a refresh as pending whenever a transfer dialog was open, so the next MessageDialog OK
    // reloads the listing.
    private void closeProgressLongOpnUpDown(){
        if (m_alert != null) {
            m_needOfRefresh = true;
            m_alert.cancel();
        }
        m_alert = null;
    }

    // Builds and shows the transfer dialog and keeps its bar, file-name and index views for the
    // update messages; its Cancel button asks Operations to stop. Starting again without closing
    // replaces m_alert and these references.
    private void startProgressForLongOpn() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_dialog_progress, null);
        m_alertTitle = (TextView) layout.findViewById(R.id.tv_dilog_title);
        m_alertTitle.setText("Transferring file...");
        m_alert = new AlertDialog.Builder(FileManager.this).setView(layout).show();
        m_alert.setCanceledOnTouchOutside(false);
        m_pb = (ProgressBar) layout.findViewById(R.id.new_progress);
        m_pb.setMax(100);
        m_pb.bringToFront();
        m_filename = (TextView) layout.findViewById(R.id.tv_transferring_filename);
        m_filename.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        m_filename.setSingleLine(true);

        m_fileIndex = (TextView) layout.findViewById(R.id.tv_file_index);
        m_fileIndex.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        m_fileIndex.setSingleLine(true);

        Button cancel_button = (Button) layout.findViewById(R.id.pb_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                m_operation.cancelOperation();
            }
        });
    }

    // Closes any dialog already shown first, so only one progress dialog exists at a time; the
    // connecting text includes the profile's machine name.
    private void startProgressBar(Integer operation) {
        //Remove prev.
        closeProgressBar();
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setCancelable(true);
            m_progressDialog.setCanceledOnTouchOutside(false);
        }
        String msg = null;

        switch (operation) {
            case PROGRESS_TYPE_CONNECTING:
                msg = "Connecting " + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                break;
            case PROGRESS_TYPE_DISCONNECTING:
                msg = "Disconnecting...";
                break;
            case PROGRESS_TYPE_LISTING:
                msg = "Listing...";
                break;
            case PROGRESS_TYPE_DELETING:
                msg = "Deleting...";
                break;
            case PROGRESS_TYPE_REFRESHING:
                msg = "Refreshing...";
                break;
            case PROGRESS_TYPE_ZIP:
                msg = "Wait while Zipping...";
                break;
            case PROGRESS_TYPE_UNZIP:
                msg = "Wait while UnZipping...";
                break;
            default:
                break;
        }

        m_progressDialog.setMessage(msg);
        m_progressDialog.show();
    }

	// Puts the saved profile back into the manager, marks the connection as started, shows the
	// reconnect dialog and asks the client to connect again: through
	// notifyOnsConnectionForToolsMode when m_ConnectionType is 1, otherwise directly to the host
	// and port parsed from m_IpList.
	private void reconnectFM()
	{
		CCommonData.m_OlqManager.SetConnectionState(COlqManager.ConnectionStates.CONNECTION_STATE_CONNECTION_STARTED);
		m_firstException = true; 
		startReconnectProgressBar("Communication with Host is interrupted. Trying to Reconnect, Please wait...");
		String ipAddr;
		String[] parts;
		int tcpPort;
		CCommonData.m_OlqManager.m_ProfRecd = m_tempPr;
		CCommonData.m_reconnect = true;
		if (m_tempPr.m_ConnectionType == 1)
		{
			CCommonData.m_client.notifyOnsConnectionForToolsMode(CCommonData.m_OlqManager.m_ProfRecd, false);
		}
		else
		{
			// m_IpList holds "host:port"
			parts = CCommonData.m_OlqManager.m_ProfRecd.m_IpList.split("[:]");
			ipAddr = parts[0];
			tcpPort = Integer.parseInt(parts[1]);
			CCommonData.m_client.notifyDirectConnectionForToolsMode(CCommonData.m_OlqManager.m_ProfRecd, ipAddr, tcpPort, false);
		}
	}

	// Retry closes the dialog and calls reconnectFM again; Abort closes this screen with
	// RESULT_CODE_GO_TO_ROOT.
	private void reconnectError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unable to communicate with Host. Please check network connectivity and try again.");
		builder.setCancelable(false);
		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				closeProgressBar();
				reconnectFM();
			}
		});

		builder.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{        	
				setResult(Status.RESULT_CODE_GO_TO_ROOT);
				FileManager.this.finish();
			}
		});	            

		AlertDialog alert = builder.create();
		alert.show();
	}
	// OK also runs a pending refresh, so a status message that follows a transfer reloads the
	// listing once acknowledged.
	private void MessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				if(m_needOfRefresh)
				{
					Refresh();
					m_needOfRefresh =false;
				}
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	// Same box as MessageDialog without the pending-refresh step.
	private void MessageDialog1(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	// With ASK, shows Yes and Cancel; Yes records a user abort, shows the disconnecting dialog,
	// disconnects and disables the button. Without ASK, only a value of 0 in
	// m_ParamDisconnectBehaviour shows m_ConnectionError through ErrorMsg, after which the value
	// becomes ERROR.
	private void AskConfirmationtoDisconnect(boolean ASK, String msg) {
		if (ASK == true) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(msg)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					m_ParamDisconnectBehaviour = PARAM_DISCONNECTBEHAVIOUR_ABORTED;
					startProgressBar(PROGRESS_TYPE_DISCONNECTING);
					CCommonData.m_client.disconnect();
					m_disconnect.setEnabled(false);
					m_autoConnect = false;
				}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					closeProgressBar();
				}
			});
			AlertDialog alert = builder1.create();
			alert.show();
		} else {
			switch (m_ParamDisconnectBehaviour) {
			case PARAM_DISCONNECTBEHAVIOUR_ABORTED:
				break;
			case PARAM_DISCONNECTBEHAVIOUR_PASSIVE:
				break;
			case PARAM_DISCONNECTBEHAVIOUR_ERROR:

				break;
			default:
				m_ParamDisconnectBehaviour = PARAM_DISCONNECTBEHAVIOUR_ERROR;
				ErrorMsg(m_ConnectionError);
			}
		}
	}
	
	// Cancelling and setting the field to null makes the next start build a new dialog.
	private void closeProgressBar() 
	{
		if (m_progressDialog != null) 
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
	}
	
	// Reuses an open dialog and only changes its text, so the Cancel button exists only when this
	// method built the dialog. Cancel disconnects a connected session, or closes the screen when
	// no session is connected.
	private void startReconnectProgressBar(String msg) {

		if (m_progressDialog == null) 
		{
			m_progressDialog = new ProgressDialog(this);
			m_progressDialog.setCancelable(true);
			m_progressDialog.setCanceledOnTouchOutside(false);
			m_progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(CCommonData.m_OlqManager.IsConnected())
							{
								m_ParamDisconnectBehaviour = PARAM_DISCONNECTBEHAVIOUR_ABORTED;
								m_disconnect.setEnabled(false);
								CCommonData.m_client.disconnect();
								m_autoConnect = false;
							}
							else
							{
								FileManager.this.finish();
							}
						}
					});
		}
		m_progressDialog.setMessage(msg);
		m_progressDialog.show();
	}

	// Interface method with nothing to draw on this screen.
	@Override
	public void DrawCursor(Bitmap cursor, int x, int y) {
	}
	
	@Override
	public String whoAmI() {
		return "File Manager UI"; //$NON-NLS-1$
	}


	// Runs the zip work chosen by m_ZipType off the UI thread. doInBackground returns 0 on success
	// and 1 on any caught failure or unhandled type; onPostExecute, on the UI thread, closes the
	// progress dialog and either refreshes the listing or shows the failure message.
	private class zipProcess extends AsyncTask<String,Void,Integer> 
	{
		// m_ZipType: 1 = file, 2 = folder, 3 = multiple files, 4 = unzip
		@Override
		protected Integer doInBackground(String... params)
		{
			// Parameter order per branch: 1 and 2 take source path, archive path and root name; 3
			// takes archive path and root name; 4 takes archive path and target folder.
			if(m_ZipType == 1)
			{
				try
				{
					zipFile(params[0],params[1],params[2]);
					return 0;
				}
				catch (ZipException e)
				{
					e.printStackTrace();
					return 1;
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					return 1;
				}
			}
			else if(m_ZipType == 2)
			{
				try 
				{
					zipFolder(params[0],params[1],params[2]);
					return 0;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					return 1;
				}
			}
			else if(m_ZipType == 3)
			{
				try
				{
					zipMultipleFiles(params[0],params[1]);
					return 0;
				}
				catch (ZipException e)
				{
					e.printStackTrace();
					return 1;
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					return 1;
				}
			}
			else if(m_ZipType == 4)
			{
				try
				{
					unZipAll(new File(params[0]),new File(params[1]));
					return 0;
				}
				catch (ZipException e)
				{
					e.printStackTrace();
					return 1;
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					return 1;
				}
			}
			return 1;
		}
		
		//onPostExecute method
		@Override
		protected void onPostExecute(Integer tag)
		{
			try
			{
				// Success also closes an open search bar after the refresh.
				if(tag==0)
				{
					closeProgressBar();
					Refresh();
					if(m_localSearch || m_remoteSearch)
					{
						resetSerachAndPathBar();
					}					
				}
				else
				{
					closeProgressBar();
					MessageDialog1("ZIP-UNZIP failed, Please try again.");
					Log.d("ZIP", "problems in Zip-Unzip1");
				}
			}
			catch (Exception e) 
			{
				// Any exception while updating the screen is reported as a failed zip or unzip.
				closeProgressBar();
				MessageDialog1("ZIP-UNZIP failed, Please try again.");
				Log.d("ZIP", "problems in Zip-Unzip2");
			}		
		}
	}

    /************************************ Adapter listing files, sortable by Name, Size, Date and type *********************************************************/
    public class FileListAdapter extends ArrayAdapter<int[]>  implements Filterable  {

        /**
         * One filter per adapter; its results replace m_SortArrayFiltered.
         */
        private final ItemFilter mFilter = new ItemFilter();
        /**
         * Loads local image files into the row icons in PerformFolderListing.
         */
        private final ImageDownloader imageDownloader = new ImageDownloader();
        // Index array as per sort (when filter not set)
        private Integer m_SortArray[];
        // Index array as per filter (when filter set)
        private Integer m_SortArrayFiltered[];
        /**
         * Number of valid leading entries in m_SortArrayFiltered and the row count getCount
         * reports; after filtering the array can hold nulls beyond this count.
         */
        private int m_SortArrayFilteredCount;
        public final CFileFolderEnvelop m_env;

        // Associated Tab
        public int m_tabType;
        /**
         * Check flags indexed by the item's index in m_env.m_fs rather than by row position, so
         * checks stay with their items through sorting and filtering.
         */
        public boolean m_checked[];

        /**
         * Starts with identity index arrays over the envelope's items and no checks, then applies
         * the activity's current sort, or name ascending when none was chosen. A null path becomes
         * 'Drives', the name used elsewhere for the remote drive level.
         */
        public FileListAdapter(final Context context, final int resource, final CFileFolderEnvelop env, int tabType) {
            super(context, resource);
            m_env = env;
            if(m_env != null){
                if(m_env.m_path == null){ m_env.m_path = "Drives"; }
                int cnt = m_env.m_count;
                m_SortArray = new Integer[cnt];
                m_SortArrayFiltered = new Integer[cnt];
                for(int i=0; i<cnt; i++) {
                    m_SortArray[i] = i;
                    m_SortArrayFiltered[i] = i;
                }
                m_SortArrayFilteredCount = cnt;
                this.m_tabType = tabType;
                m_checked = new boolean[m_SortArray.length];
                for(int i=0; i<m_SortArray.length; i++) m_checked[i] = false;
            }
            if (m_sortType == -1 || m_sortOrder == -1) {
                m_sortType  = SORT_BY_NAME;
                m_sortOrder = SORT_ORDER_ASCENDING;
            }
            sortListing(m_sortType, m_sortOrder);
        }

        /**
         * Arrays.asList is a view backed by the array, so sorting the list reorders ar in place.
         */
        public void sort(Integer[] ar, Comparator<Integer> comparator) {
            final List<Integer> list = Arrays.asList(ar);
            Collections.sort(list, comparator);
        }

        /**
         * Puts folders and other non-file entries before files, sorts each group with the
         * comparator, and resets the filter to show every item. Descending order swaps the
         * operands rather than negating the result, and null dates or extensions compare as equal.
         */
        private void sortListing(int type, int order) {
            // Sort list of Integers which represent index in m_env.m_fs
            // Sort types: 21 name, 22 date, 23 size, 24 type; sort orders: 25 ascending, 26 descending
            Comparator<Integer> comparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer item1, Integer item2) {
                    if (m_sortType == SORT_BY_NAME) {
                        String s1 = null, s2 = null;
                        if (m_sortOrder == SORT_ORDER_ASCENDING) {
                            s1 = m_env.m_fs.get(item1).m_name;
                            s2 = m_env.m_fs.get(item2).m_name;
                        } else if (m_sortOrder == SORT_ORDER_DESCENDING) {
                            s1 = m_env.m_fs.get(item2).m_name;
                            s2 = m_env.m_fs.get(item1).m_name;
                        }
                        return s1.compareToIgnoreCase(s2);
                    } else if (m_sortType == SORT_BY_DATE) {
                        Date d1 = null, d2 = null;

                        if (m_sortOrder == SORT_ORDER_ASCENDING) {

                            d1 = m_env.m_fs.get(item1).m_date;
                            d2 = m_env.m_fs.get(item2).m_date;
                        } else if (m_sortOrder == SORT_ORDER_DESCENDING) {
                            d1 = m_env.m_fs.get(item2).m_date;
                            d2 = m_env.m_fs.get(item1).m_date;
                        }
                        if ((d1 != null) && (d2 != null)) {
                            return d1.compareTo(d2);
                        }
                    } else if (m_sortType == SORT_BY_SIZE) {
                        long l1 = 0, l2 = 0;
                        if (m_sortOrder == SORT_ORDER_ASCENDING) {
                            l1 = m_env.m_fs.get(item1).m_Size;
                            l2 = m_env.m_fs.get(item2).m_Size;
                        } else if (m_sortOrder == SORT_ORDER_DESCENDING) {
                            l1 = m_env.m_fs.get(item2).m_Size;
                            l2 = m_env.m_fs.get(item1).m_Size;
                        }
                        // The difference is reduced to -1, 0 or 1 rather than cast to int, so
                        // large sizes keep the right sign.
                        long l = l1 - l2;
                        if (l > 0) {
                            return 1;
                        } else if (l < 0) {
                            return -1;
                        } else if (l == 0) {
                            return 0;
                        }
                    } else if (m_sortType == SORT_BY_TYPE) {
                        String s1 = null, s2 = null;
                        if (m_sortOrder == SORT_ORDER_ASCENDING) {
                            s1 = FileExtn(m_env.m_fs.get(item1).m_name);
                            s2 = FileExtn(m_env.m_fs.get(item2).m_name);
                        } else if (m_sortOrder == SORT_ORDER_DESCENDING) {
                            s1 = FileExtn(m_env.m_fs.get(item2).m_name);
                            s2 = FileExtn(m_env.m_fs.get(item1).m_name);
                        }
                        if ((s1 != null) && (s2 != null)) {
                            return s1.compareToIgnoreCase(s2);
                        }
                    }
                    return 0;
                }
            };

            // Stored before sorting because the comparator reads these fields, not the parameters.
            m_sortType = type;
            m_sortOrder = order;
            if (m_env == null) return;

            // pos is the index of the first file after grouping. Example: types folder, file,
            // folder, file become folder, folder, file, file, so pos is 2 and rows 0 to 1 and 2 to
            // 3 are sorted separately; with no files pos is -1 and everything sorts as one group.
            int pos;

            // Folders come first, then files, each sorted separately
            if (((pos = SortByFolderFileFirst()) == -1) || 	(pos == m_SortArray.length)) {
                // All elements are either forders or files, sort all
                sort(m_SortArray, comparator);
                for (int i = 0; i < m_SortArray.length; i++) {
                    m_SortArrayFiltered[i] = m_SortArray[i];
                }
            } else {
                // Sort separately files and folders
                Integer sortArrayFiles[] = new Integer[pos];
                Integer sortArrayFolders[] = new Integer[m_SortArray.length - pos];

				/* Create two arrays representing files and folders */
                for (int i =0; i <m_SortArray.length; i++ ) {
                    if (i < pos) 	sortArrayFiles[i] = m_SortArray[i];
                    else 	sortArrayFolders[i-pos] = m_SortArray[i];
                }
				/* Sort arrays */
                sort(sortArrayFiles, comparator);
                sort(sortArrayFolders, comparator);
				/* Copy the sorted arrays back */
                for (int i =0; i <m_SortArray.length; i++ ) {
                    if (i < pos)  {
                        m_SortArray[i] = sortArrayFiles[i];
                        m_SortArrayFiltered[i] = sortArrayFiles[i];
                    } else {
                        m_SortArray[i] = sortArrayFolders[i-pos];
                        m_SortArrayFiltered[i] = sortArrayFolders[i-pos];
                    }
                }
            }
            // The filter is dropped here, so a re-sort during a search shows every item until the
            // query changes.
            m_SortArrayFilteredCount = m_SortArrayFiltered.length;
            FileManager.this.onContentChanged();
        }

        private int SortByFolderFileFirst() {
            // Move non-files before files; returns the index of the first file, or -1 if there is none
            Comparator<Integer> comparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer item1, Integer item2) {
                    CFileFolder.FileFolderEnum f1 = m_env.m_fs.get(item1).m_type;
                    CFileFolder.FileFolderEnum f2 = m_env.m_fs.get(item2).m_type;
                    if ((f1 != null) && (f2 != null))
                    {
                        if (!f1.equals(CFileFolder.FileFolderEnum.FFE_FILE) && f2.equals(CFileFolder.FileFolderEnum.FFE_FILE) )
                            return -1;
                        else if (f1.equals(CFileFolder.FileFolderEnum.FFE_FILE) && !f2.equals(CFileFolder.FileFolderEnum.FFE_FILE) )
                            return 1;
                    }
                    return 0;
                }
            };

            // Collections.sort is stable, so entries keep their previous relative order inside
            // each group; a null type compares equal to everything and never counts as a file.
            sort(m_SortArray, comparator);

            int sz = m_env.m_count;
            for(int i=0; i<sz; i++) {
                m_SortArrayFiltered[i] = m_SortArray[i];
            }
            m_SortArrayFilteredCount = sz;

            int fileIndex = -1;
            for(int i=0; i<m_SortArray.length; i++) {
                if (	(m_env.m_fs.get(m_SortArray[i]).m_type != null)	&&	(m_env.m_fs.get(m_SortArray[i]).m_type.equals(CFileFolder.FileFolderEnum.FFE_FILE)) ) {
                    fileIndex = i;
                    break;
                }
            }
            return fileIndex;
        }

        /**
         * Reuses convertView when given and fills rows only for TAB_TYPE_FOLDER_LISTING. The whole
         * list's background is set on each call from the envelope's location; checked rows get the
         * selection colour in both modes, and an exception leaves the row as inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                final LayoutInflater vi =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.simplerow, null);
            }

            try {
                ImageView ivCheckbox = (ImageView) v.findViewById(R.id.check);
                ImageView ivImage =  (ImageView) v.findViewById(R.id.icon);

                TextView tvL1 = (TextView) v.findViewById(R.id.rowTextViewOfMainUi);
                TextView tvTyp = (TextView) v.findViewById(R.id.bttypeOfMainUi);
                TextView tvSz = (TextView) v.findViewById(R.id.btsizeOfMainUi);
                TextView tvDt = (TextView) v.findViewById(R.id.btdateOfMainUi);

         /* Set for all text views */
                tvL1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvL1.setSingleLine(true);
                tvTyp.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvTyp.setSingleLine(true);
                tvSz.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvSz.setSingleLine(true);
                tvDt.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvDt.setSingleLine(true);


                if (m_tabType == TAB_TYPE_FOLDER_LISTING){


                    // The list background shows whether the listing comes from FFEET_FENVAFEN or
                    // from a local source.
                    if(m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                        getListView().setCacheColorHint(COLOUR_CONNECTED_BG);
                        getListView().setBackgroundColor(COLOUR_CONNECTED_BG);
                    } else {
                        getListView().setCacheColorHint(COLOUR_LOCAL_BG);
                        getListView().setBackgroundColor(COLOUR_LOCAL_BG);
                    }
                    if(m_multiMode) {
                        ivCheckbox.setVisibility(View.VISIBLE);
                        // Checks are read through the shown adapter with this adapter's index;
                        // both are the same object while this adapter is shown.
                        if (((FileListAdapter) getListAdapter()).m_checked[m_SortArrayFiltered[position]]) {
                            ivCheckbox.setImageResource(R.drawable.selected);
                        v.setBackgroundColor(COLOUR_SELECTION);
                        } else {
                            ivCheckbox.setImageResource(R.drawable.unselected);
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        ivCheckbox.setVisibility(View.GONE);
                        if (((FileListAdapter) getListAdapter()).m_checked[m_SortArrayFiltered[position]]) {
                            v.setBackgroundColor(COLOUR_SELECTION);
                        } else {
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    PerformFolderListing(position, tvL1, tvTyp, tvSz, tvDt, ivImage, ivCheckbox);
                }
            } catch (Exception e) {
            }

            return v;
        }

        /**
         * Reports the filtered row count, or 0 when the adapter has no envelope.
         */
        @Override
        public int getCount() {
            if(m_env!=null) {
                return m_SortArrayFilteredCount;
            } else {
                return 0;
            }
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Files show type text, size and date; other entries clear those fields. Sizes below 1024
         * show as bytes, then as whole KB (truncated), then as MB or GB with up to two decimals.
         * Example: 1,536 bytes shows '1 KB' and 3,145,728 shows '3 MB'.
         */
        private void PerformFolderListing(int position, TextView tvL1, TextView tvL2, TextView tvL3, TextView tvL4, ImageView ivImage1, ImageView ivImage2) {


            if (tvL1 != null) {
                tvL1.setText(m_env.m_fs.get(m_SortArrayFiltered[position]).m_name);
            }

            if (tvL2 != null) {
                if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                    String filename = m_env.m_fs.get(m_SortArrayFiltered[position]).m_name;
                    String type = TypeOfFile(filename);
                    if(type.equals("")) {
                        tvL2.setText(null);
                    }else {
                        tvL2.setText(type);
                    }

                    long size = m_env.m_fs.get(m_SortArrayFiltered[position]).m_Size;
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(0);
                    df.setMaximumFractionDigits(2);
                    float s = size;
                    if (s < 1024) {
                        tvL3.setText(df.format((int) size) + " Bytes");
                    } else if (s >= 1024 && s < 1024 * 1024) {
                        tvL3.setText(df.format((int) (s / 1024)) + " KB");
                    } else if (s >= (1024 * 1024) && s < (1024 * 1024 * 1024)) {
                        tvL3.setText(df.format(s / (1024 * 1024)) + " MB");
                    } else {
                        tvL3.setText(df.format(s / (1024 * 1024 * 1024)) + " GB");
                    }
                    Date mod_date = m_env.m_fs.get(m_SortArrayFiltered[position]).m_date;
                    tvL4.setText(dateformat(mod_date));
                } else {
                    tvL2.setText(null);
                    tvL3.setText(null);
                    tvL4.setText(null);
                }
            }
            if (ivImage1 != null) {
                if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FILE)) {
                    String filename = m_env.m_fs.get(m_SortArrayFiltered[position]).m_name;
                    String type = TypeOfFile(filename);
                    if(type.equalsIgnoreCase("Image File")) {
                        ivImage1.setImageResource(R.drawable.type_image);
                        // Thumbnails are loaded only on the local side; remote image rows keep the
                        // generic image icon.
                        if (m_current_loc_local){
                            String path = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + filename;
                            imageDownloader.download(path,ivImage1);
                        }
                    }else if(type.equalsIgnoreCase("PDF File")) {
                        ivImage1.setImageResource(R.drawable.type_pdf);
                    }else if(type.equalsIgnoreCase("ZIP File")) {
                        ivImage1.setImageResource(R.drawable.type_zip);
                    }else if(type.equalsIgnoreCase("Text File")) {
                        ivImage1.setImageResource(R.drawable.type_txt);
                    }else if(type.equalsIgnoreCase("RTF File")) {
                        ivImage1.setImageResource(R.drawable.type_rtf);
                    }else if(type.equalsIgnoreCase("Word File")) {
                        ivImage1.setImageResource(R.drawable.type_doc);
                    }else if(type.equalsIgnoreCase("PowerPoint File")) {
                        ivImage1.setImageResource(R.drawable.type_ppt);
                    }else if(type.equalsIgnoreCase("Excel File")) {
                        ivImage1.setImageResource(R.drawable.type_xls);
                    }else {
                        ivImage1.setImageResource(R.drawable.type_file);
                    }
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FOLDER)) {
                    ivImage1.setImageResource(R.drawable.folder);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_FLOPPYDRIVE)) {
                    ivImage1.setImageResource(R.drawable.floppy_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_CDDRIVE)) {
                    ivImage1.setImageResource(R.drawable.cd_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FFE_HARDDRIVE)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_NETWORKDRIVE)) {
                    ivImage1.setImageResource(R.drawable.network_drive);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_UNKNOWNDRIVE)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                } else if ((m_env.m_fs.get(m_SortArrayFiltered[position]).m_type).equals(CFileFolder.FileFolderEnum.FEE_ROOTLIST)) {
                    ivImage1.setImageResource(R.drawable.hard_disc);
                }
            }
        }

        /**
         * Keeps the item indexes whose names contain the query, ignoring case, in the current sort
         * order. The result array keeps full length with nulls after the matches, and
         * publishResults swaps it in with the match count. Example: query 'rep' over 'Report.doc',
         * 'notes.txt' and 'prep.pdf' keeps the first and third.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                int n = m_SortArray.length;
                Integer tempList[] = new Integer[n];

                int count = 0;
                for (Integer i: m_SortArray) {
                    String filterableString = m_env.m_fs.get(i).m_name;
                    if (filterableString.toLowerCase().contains(filterString)) {
                        tempList[count++] = i;
                    }
                }
                results.values = tempList;
                results.count = count;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                m_SortArrayFiltered = (Integer[])results.values;
                m_SortArrayFilteredCount = results.count;
                FileListAdapter.this.notifyDataSetChanged();
            }

        }
    }
}
