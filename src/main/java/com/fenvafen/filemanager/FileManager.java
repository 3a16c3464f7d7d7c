package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.CFileManager;
import OLQ.OLQUIInterface;
import OLQ.ProfileRecord;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * List screen that browses either local storage or the remote host, switching between them through
 * the radio buttons. It also serves as the popup menu click handler.
 */
public class FileManager extends ListActivity implements OLQUIInterface
								, PopupMenu.OnMenuItemClickListener {
	
	private final int TAB_TYPE_SETTINGS_ROOT	= 0;
	private final int TAB_TYPE_SETTINGS_MANAGE_MACHINES = 1;  
	private final int TAB_TYPE_FOLDER_LISTING = 2;
	private final int TAB_TYPE_MACHINE_CLICK = 3;
	
	//Constants
	private final int OLQ_ENTER_MAPDRV_USERNAME = 11;
	private final int OLQ_ENTER_MAPDRV_PASS = 12;

	private ImageButton m_disconnect;
	private ImageButton m_select_App;
	private ImageButton m_bookMarkHistory;
	private ImageButton m_upFolder;
	private ImageButton m_sortList;
	private ImageButton m_action;

	private int m_status;
	
	private CFileFolder m_cff;
		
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
	
	private final int MENU_ZIP_FILE = 12;
	private final int MENU_UNZIP_FILE = 13;
	private final int MENU_ZIP_FILES = 14;
	private final int MENU_CANCEL = 15;
	private final int MENU_ANDROID_BEAM = 16;
	private final int MENU_SEARCH_ITEM = 17;
	private final int MENU_CLIPBOARD_COPY = 18;
	
	
	private final int PROGRESS_TYPE_CONNECTING = 1;
	private final int PROGRESS_TYPE_DISCONNECTING = 2;
	private final int PROGRESS_TYPE_LISTING = 3;
	private final int PROGRESS_TYPE_DELETING = 4;
	private final int PROGRESS_TYPE_REFRESHING = 5;
	private final int PROGRESS_TYPE_ZIP = 6;
	private final int PROGRESS_TYPE_UNZIP = 7;
	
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
	
	/**
	 * Download size threshold in bytes: 1024 * 1024 = 1048576, the "1 MB" named in the two
	 * BIGGER_SIZE messages.
	 */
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
	/**
	 * hh is the 12-hour field, so the aa AM/PM marker is needed to tell morning from evening.
	 */
	private static final String DATE_TIME_FORMATE = "dd.MM.yyyy hh:mm aa";
	private static final int BUFFER = 1024;
	
	/**
	 * Unit divisors for size display, with 1024 per step. For example, 1572864 bytes / sizeMb
	 * gives 1.5.
	 */
	private final float sizeKb = 1024.0f;
	private final float sizeMb = sizeKb * sizeKb;
	/**
	 * Equals 1073741824, which a float holds exactly because it is a power of two.
	 */
	private final float sizeGb = sizeMb * sizeKb;
	private final ProfileRecord m_tempPr = null;
	private final boolean m_dontDisconnect = false;
	
	private ListView m_ListView;
	private int m_ZipType = 0;
	/**
	 * -1 means no sort has been chosen yet, so the first pick of any criterion sorts ascending.
	 */
	private int m_sortType = -1;
	private int m_sortOrder = -1;
	private boolean TO_OPEN = false, TO_OPEN_IN = false;
	private boolean TO_SHARE = false;
	private boolean TO_BEAM = false;
	private CFileFolderEnvelop.FileFolderLocationEnum m_clipBoardItem_Location = CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE;
	private String m_clipBoardItem_Folder = null;
	private CFileFolder[] m_clipBoardItem = null;
	private ProgressBar m_pb = null;
	private boolean m_overWrite = false;
	private boolean m_autoConnect = false;
	private boolean m_firstException = true;
	private int m_ParamDisconnectBehaviour = 0;
	private boolean m_copyEnable = false;
	private boolean m_multiMode = false;
	private boolean m_longPress = false;
	private CFileFolder[] m_currentSelections = null;
	private boolean m_first_connection = true;
	private String m_ConnectionError = null;
	private String m_localSearchEditTextValue ;
	private String m_remoteSearchEditTextValue ;
	private static final int COLOUR_SELECTION = Color.argb(255, 2, 109, 236);
	private static final int COLOUR_CONNECTED_BG = Color.argb(255, 254, 247, 228);
	private static final int COLOUR_LOCAL_BG = Color.argb(255, 255, 255, 255);

	private CFileFolderEnvelop.FileFolderLocationEnum m_Remote = CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE;
	private FileListAdapter m_adapter_local = null;
	private FileListAdapter m_adapter_remote = null;
	private ProgressDialog m_progressDialog = null;
	private Resources m_resource = null;
	private Operations m_operation = null;
	private boolean m_multiSelect = false;
	private TextView m_pathNameOnTop;
	private String m_MapDrvUserName = "";
	private String m_MapDrvPassword = "";
	private boolean from_select_app = false;
	private boolean m_needOfRefresh = false;
	private boolean m_current_loc_local = true;
	private String[] m_alToarray=null;
	private AlertDialog m_alert;
	private TextView m_alertTitle, m_fileIndex;
	private TextView m_filename;
	private Button m_select;
	private boolean m_homePressed = false;
	private LinearLayout m_filePathDisp, m_searchBarDisp;
	private Button m_btnSearchBarDone;
	private boolean m_localSearch = false, m_remoteSearch = false, m_closeRemoteSearchBar = false, m_closeLocalSearchBar = false;
	private RadioGroup m_radioGroup;
	private RadioButton m_radio1, m_radio2;
	
	private final View.OnClickListener radio_listener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			// When already connected, this only switches the view. Otherwise this activity is
			// recorded as the connection target and the machine list is opened under request code
			// 151.
			case R.id.connect:
				if (CCommonData.m_OlqManager.IsConnected()){
					Switch2Remote();
				}else{
					CCommonData.m_ConnectionTarget = FileManager.this;
					CCommonData.setConnectionTarget(200);
					Intent intent = new Intent(FileManager.this,MachineListRecyclerView.class);
					startActivityForResult(intent,151);
					break;
				}

				break;
				
			case R.id.mainandroid:
				
				Switch2Local();
				break;
			}
			
		}
		
	};
	private boolean m_dontResetSpclCase = false;

	/**
	 * Connect and disconnect and file browser
	 */
	private final View.OnClickListener connectListener = new View.OnClickListener() {
		
		// These fields belong to the listener instance, so they keep their values across clicks.
		// Changing them changes how repeated taps behave.
		boolean temp = false;
		boolean selectedAll=false;
		@Override
		public void onClick(View v) {
			// Runs on every button click; it is only a request to the collector.
			System.gc();
			switch (v.getId()) {
				case R.id.btn_Done:
					resetSerachAndPathBar();
					break;
				
				// Toggles between checking and unchecking every visible row. The select-all state
				// alternates on each tap and does not read the current checkboxes.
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
				case R.id.Up:
					// m_Remote is taken from the adapter's location before it is used. If the
					// location is neither local nor remote, the previous m_Remote value stays.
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
						// An empty virtual path means the parent lies above every mounted storage,
						// so the storage root list is shown instead of a folder.
						if((getActualToVirtual(parentPath, MountedStorage, MountedStoragePath)).equalsIgnoreCase("")){
							RootListing();
						}else
							getFileList(m_Remote,parentPath,"","");
					}

					if (m_Remote == FileFolderLocationEnum.FFEET_FENVAFEN) {
						// "Drives", "nullParent" and "" all lead to the remote top level, listed
						// as "nullParent". Only the "Drives" case starts no progress bar.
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
					
				case R.id.ActionMenu:
					// Cleared so the popup is built for the toolbar action and not for a
					// long-pressed item.
					m_longPress=false;
					ToOpenPopupMenu(m_action);
					break;
					
				case R.id.Sort:
					final String[] itemsSort = { "Name", "Date", "Size", "Type" };
					AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
					builder.setTitle(SORT_BY);
					builder.setItems(itemsSort, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0:
									// Choosing the same criterion again alternates the order. The
									// first pick is ascending, the second descending, the third
									// ascending again, and so on. Since temp is shared by all four
									// criteria, switching to another criterion always restarts at
									// ascending.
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

				case R.id.BkmHis:
					Intent intent = new Intent(FileManager.this,BookMarkHistory.class);
					
					// The bookmark screen receives "Local" or the connected profile's machine id,
					// depending on which side is currently listed. It is opened under request code
					// 171.
					if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL){
						intent.putExtra("MachineId", "Local");
					}
					
					if(((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN){
						intent.putExtra("MachineId",CCommonData.m_OlqManager.m_ProfRecd.m_MachineId);
					}
					startActivityForResult(intent,171);
					
					break;
				case R.id.button_start_select_app:
					if(CCommonData.m_OlqManager.IsConnected()) {
						// In RA mode the activity ends with result 172 and no disconnect. In other
						// modes the user first confirms a disconnect, and from_select_app records
						// that the request came from this button.
						if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA){
							CCommonData.m_firstAttempt = false;
							setResult(172);
							finish();
						}else{
							from_select_app = true;
							AskConfirmationtoDisconnect(true,
									ASK_CONFIRMATION_TO_DISCONNECT_FM_DOUBLERING_BUTTON);
						}
					}
					else
					{
						// When no connection exists there is nothing to disconnect, so the
						// activity returns result 166 at once.
						setResult(166);
						finish();
					}
					break;
				
					default:
					break;
			}
		}
	};
}
