package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileManager;
import OLQ.OLQUIInterface;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class FileManager extends ListActivity implements OLQUIInterface, PopupMenu.OnMenuItemClickListener {

    /**
     * Background for the search bar on the remote side. The local side uses plain white.
     */
    private static final int COLOUR_CONNECTED_BG = Color.argb(255, 254, 247, 228);
    private static final int COLOUR_LOCAL_BG = Color.argb(255, 255, 255, 255);

    // binary options  to indicate the kind of opening of a filebased on remote
    private boolean TO_OPEN = false;
    private boolean TO_OPEN_IN = false;
    private boolean TO_SHARE = false;
    private boolean TO_BEAM = false;

    private AlertDialog m_alert;
    private boolean m_needOfRefresh;
    private FileListAdapter m_adapter_local, m_adapter_remote;
    private boolean m_current_loc_local;
    private ImageButton m_disconnect;
    private TextView m_pathNameOnTop;
    private TextView m_alertTitle;
    private ProgressBar m_pb;
    private TextView m_filename;
    private TextView m_fileIndex;
    private Button m_select;
    private LinearLayout m_filePathDisp;
    private LinearLayout m_searchBarDisp;
    private ProgressDialog m_progressDialog;
    private ListView m_ListView;
    private CFileFolder[] m_currentSelections;
    private boolean m_multiMode;
    private boolean m_localSearch;
    private boolean m_remoteSearch;
    private String m_localSearchEditTextValue;
    private boolean m_closeRemoteSearchBar;
    private boolean m_closeLocalSearchBar;
    private String m_remoteSearchEditTextValue;
    private RadioButton m_radio1;
    private RadioButton m_radio2;
    private Operations m_operation;
    private boolean m_multiSelect;
    private Resources m_resource;
    private String m_ConnectionError;
    private boolean m_overWrite;
    private RadioGroup m_radioGroup;

    private void resetProgressBar() {
        // The progress widgets stay null until startProgressForLongOpn has run once, so every
        // updater checks them first.
        if (m_pb != null) {
            m_pb.setMax(100);
            m_pb.setProgress(0);
        }
    }

    /**
     * Sets the absolute progress on the 0-100 scale set by resetProgressBar and
     * startProgressForLongOpn. It does not add to the current value.
     */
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

    /**
     * Clears every check mark in the shown adapter, hides the select-all button and leaves
     * multi-select mode.
     */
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
        intent.setType("text/plain");
        intent.setType("image/png");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
        intent.putExtra(android.content.Intent.EXTRA_CC, "");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(intent, "Share Via"));
        // After the chooser is launched, a multi-file selection is dropped so the list returns to
        // single mode.
        if (m_multiMode) {
            SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
        }
    }

    /**
     * Returns the parent of the current adapter's path. Remote paths split on '\', local paths on
     * either '/' or '\'. Returns "nullParent" for a remote drive root and null when the path is
     * null.
     */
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
                    if (pathch[i] == '\\' &&
                            pathch[i - 1] == ':') {
                        path = "nullParent";
                        return path;
                    }
                }

                // Remote example: "C:\a\b" stops at the '\' at index 4 and gives "C:\a". For
                // "C:\a" the only '\' follows ':', so back moves past it and the result is "C:\"
                // with the separator kept.
                if (pathch[i] == '\\') {
                    if (back == -1) {
                        back = i;
                    }

                    if (pathch[i - 1] != ':') {
                        rootpath = true;
                        break;
                    }

                    // Keep the backslash after the drive colon so the parent stays a valid drive
                    // root. The loop continues, but no '\' is left before the drive letter.
                    back = i + 1;
                    rootpath = true;
                }
            } else { //file manager local location
                //if local
                if (pathch[i] == '/') {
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
                    // If the connection is still up, OK disconnects it and shows the
                    // "Disconnecting..." progress (code 2). The dialog cannot be dismissed any
                    // other way.
                    public void onClick(DialogInterface dialog, int id) {
                        if (CCommonData.m_OlqManager.IsConnected()) {

                            // indicate progress bar is active
                            startProgressBar(2);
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

    /**
     * The error text is stored in m_ConnectionError before the disconnect question is asked.
     */
    private void ConnectionErrorInfo(int aErrorInfo) {

        // keep the connection error info
        m_ConnectionError = CCommonData.connectionErrorInfo(this, aErrorInfo);

        AskConfirmationtoDisconnect(false, "Do you want to disconnect?");
    }

    // shows the message that belongs to a result code of a file operation
    private void FileStatusMsg(int resultCode) {
        String status;
        boolean skipFlag = false;
        switch (resultCode) {
            case 4:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_CREATE);
                // While overwriting, a "unable to create" result is expected and is not reported.
                skipFlag = m_overWrite;
                break;
            case 5:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_DELETE);
                break;
            case 6:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_RENAME);
                break;
            case 7:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_DISK);
                break;
            case 8:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_NETWORK_DRIVE);
                break;
            case 9:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_NETWORK_FOLDER_OR_FILE);
                break;
            case 10:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_FLOPPY_DRIVE);
                break;
            case 11:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_FOLDER_OR_FILE);
                break;
            case 12:
                status = m_resource.getString(R.string.OLQ_STATUS_FOLDER_NOT_WRITE_PERMISION);
                break;
            case 13:
                status = m_resource.getString(R.string.OLQ_STATUS_FOLDER_NOT_READ_PERMISION);
                break;
            case 14:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_PATH);
                break;
            case 15:
                status = m_resource.getString(R.string.OLQ_STATUS_INVALID_REMOVABLE_DRIVE);
                break;
            case 16:
                status = m_resource.getString(R.string.OLQ_STATUS_DRIVE_NOT_WRITE_PERMISION);
                break;
            case 17:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_LISTING);
                break;
            // A cancelled transfer is only logged, not shown to the user.
            case 24:
                Log.d("AA", "transfer has been cancelled");
                status = null;
                break;
            case 25:
                status = m_resource.getString(R.string.OLQ_STATUS_ACCESS_ERROR);
                break;
            case 29:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_UPLOAD);
                break;
            case 30:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_DOWNLOAD);
                break;
            case 31:
                status = m_resource.getString(R.string.OLQ_STATUS_TRANSFER_ERROR);
                break;
            case 32:
                status = m_resource.getString(R.string.OLQ_STATUS_UPLOAD_CANCELLED);
                break;
            case 33:
                status = m_resource.getString(R.string.OLQ_STATUS_DOWNLOAD_CANCELLED);
                break;
            case 34:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_OPEN);
                break;
            case 35:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_CREATION);
                break;
            case 36:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_RENAME);
                break;
            case 37:
                status = m_resource.getString(R.string.OLQ_STATUS_OTHER_ERROR_IN_DELETION);
                break;
            case 38:
                status = m_resource.getString(R.string.OLQ_STATUS_FILE_ALREADY_EXIST);
                break;
            case 43:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_COPY_L_TO_L);
                break;
            case 44:
                status = m_resource.getString(R.string.OLQ_STATUS_UNABLE_TO_OPEN_AS_NOT_PRESENT);
                break;
            // Reads m_currentSelections[0], so a selection must be set before this code can
            // arrive.
            case 100:
                status = "\\\\" + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName
                        + "\\" + m_currentSelections[0].m_name
                        + " is not accessible.";
                break;
            case 101:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_SESSION_CREDENTIAL_CONFLICT);
                break;
            case 102:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_INVALID_PARAMETER);
                break;
            case 103:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_ERROR_NO_NETWORK);
                break;
            case 104:
                status = m_resource.getString(R.string.MAP_DRV_ERR_SHOW_MSGONLY_LAST_ERROR);
                break;
            // Credential-related codes ask for a map-drive user name instead of showing a message.
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
                GetValueDialog("Please enter Mapdrive Username", null, 11);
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

        if (status != null && !status.equalsIgnoreCase("") && !skipFlag) {
            MessageDialog(status);
        }
    }

    // reset the remote file open based opn
    private void ResetRemoteFileOpn() {
        // Clears every pending remote-file action before a new one is chosen.
        TO_OPEN = false;
        TO_OPEN_IN = false;
        TO_SHARE = false;
        TO_BEAM = false;
    }

    private void Switch2Remote() {
        Switch2Remote(m_adapter_remote);
    }

    /**
     * Makes newAdapter the current remote adapter. Order matters: the local search text is saved
     * before this side's remote search state is restored.
     */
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
            // The raw logged-on path is worked out only once, from the first remote path that
            // yields one.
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

        // The keyboard is hidden only when the side being entered is not in search mode.
        if (!m_remoteSearch) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // close Keyboard
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(findViewById(R.id.inputSearch).getApplicationWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN
            );
        }

        // Restores the search text saved when this side was last left.
        if (m_remoteSearchEditTextValue != null) {
            m_filePathDisp.setVisibility(View.GONE);
            m_searchBarDisp.setVisibility(View.VISIBLE);
            m_searchBarDisp.setBackgroundColor(COLOUR_CONNECTED_BG);
            EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
            inputSearch.setText(m_remoteSearchEditTextValue);
        }
        if (m_remoteSearch) {
            // A pending close request hides the search bar once and then clears itself.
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

    /**
     * Mirrors Switch2Remote for the local side. The disconnect button is disabled because it only
     * applies to the remote side.
     */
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
        // An empty virtual path leaves the path bar blank and keeps the path out of the history
        // below.
        String virtualPath = getActualToVirtual(m_adapter_local.m_env.m_path, storageNames, storagePaths);

        if (m_adapter_local != null && m_adapter_local.m_env != null) {
            if (virtualPath.equals(""))
                m_pathNameOnTop.setText("");
            else
                m_pathNameOnTop.setText(virtualPath);
        }

        // Saves the remote search text so Switch2Remote can put it back.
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

    /**
     * The first storage path contained anywhere in actualPath wins. Every occurrence is replaced
     * by the storage name at the same index, so both lists must be parallel. Example: with path
     * "/storage/emulated/0" named "Internal", "/storage/emulated/0/DCIM" becomes "Internal/DCIM".
     * Returns "" when nothing matches.
     */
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

    /**
     * Inverse of getActualToVirtual: the first contained storage name is replaced by its path at
     * the same index. Returns "" when nothing matches.
     */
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

    /**
     * Envelopes from any location other than local or remote are ignored.
     */
    private void processGetFolderListingUI(CFileFolderEnvelop envelop) {
        if (envelop.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
            Switch2Local(new FileListAdapter(this, R.layout.simplerow, envelop, 2));
        } else if (envelop.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
            Switch2Remote(new FileListAdapter(this, R.layout.simplerow, envelop, 2));
        }
    }

    public void ResetMultiSelect() {
        m_multiSelect = false;
    }

    /**
     * The refresh flag is raised only when a transfer dialog was actually open.
     */
    private void closeProgressLongOpnUpDown(){
        if (m_alert != null) {
            m_needOfRefresh = true;
            m_alert.cancel();
        }
        m_alert = null;
    }

    /**
     * Builds the transfer dialog and rebinds m_pb, m_filename and m_fileIndex to its views.
     * Touching outside does not close it, so the user ends it with the cancel button.
     */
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

                // Cancel is passed to the running operation, so m_operation must be set before
                // this dialog is shown.
                m_operation.cancelOperation();
            }
        });
    }

    /**
     * Only one ProgressDialog is kept and reused. Any dialog already showing is closed first.
     * Codes 1 to 7 pick the message; any other code shows the dialog with no message.
     */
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
            case 1:
                // Reads the machine name from the current profile, so a profile record must be
                // loaded before connecting.
                msg = "Connecting " + CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;
                break;
            case 2:
                msg = "Disconnecting...";
                break;
            case 3:
                msg = "Listing...";
                break;
            case 4:
                msg = "Deleting...";
                break;
            case 5:
                msg = "Refreshing...";
                break;
            case 6:
                msg = "Wait while Zipping...";
                break;
            case 7:
                msg = "Wait while UnZipping...";
                break;
            default:
                break;
        }

        m_progressDialog.setMessage(msg);
        m_progressDialog.show();
    }
}
