package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileManager;
import OLQ.OLQUIInterface;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *           public class FileManager.
 * This class is responsible for the file operations like Copy, Paste, Delete, Rename, Zip etc.
 * It also shows the progress bar and the message dialogs for these operations.
 */

public class FileManager extends ListActivity implements OLQUIInterface, PopupMenu.OnMenuItemClickListener {

    private CFileFolder m_cff;
    private LinearLayout m_filePathDisp, m_searchBarDisp;
    private Button m_select;

    /**
     * The menu sets this to 1 for a file, 2 for a folder, 3 for several files and 4 for an unzip,
     * just before each zipProcess starts.
     */
    private int m_ZipType;
    /**
     * These flags are set before a remote item is fetched, to mark what is done with the fetched
     * file.
     */
    private boolean TO_OPEN_IN, TO_SHARE, TO_BEAM;

    private CFileFolderEnvelop.FileFolderLocationEnum m_clipBoardItem_Location;
    private String m_clipBoardItem_Folder;
    /**
     * The clipboard is a location, a folder and the items together; all three are set together on
     * every copy.
     */
    private CFileFolder[] m_clipBoardItem;  //All items on clipboard.

    private boolean m_overWrite, m_copyEnable, m_multiMode, m_longPress;
    private CFileFolder[] m_currentSelections;
    private FileListAdapter m_adapter_local, m_adapter_remote;
    private Operations m_operation;
    /**
     * Set to true before an operation is queued and back to false when a dialog is cancelled.
     */
    private boolean m_multiSelect = false;
    private String[] m_alToarray;
    private boolean m_localSearch, m_remoteSearch, m_closeRemoteSearchBar, m_closeLocalSearchBar;

    private static final int COLOUR_LOCAL_BG = Color.argb(255, 255, 255, 255);
    private static final int COLOUR_CONNECTED_BG = Color.argb(255, 254, 247, 228);

    /**
     * Dispatches the popup menu by item id. Every click is consumed, and the id is logged after
     * the switch. The early return false on a refused paste skips that log.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1: // copy
                if (m_longPress) m_longPress = false;
                m_copyEnable = true;
                // With an empty selection the clipboard keeps its previous contents. The array
                // reference itself is stored, not a copy of it.
                if (m_currentSelections.length > 0) {
                    m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                    m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                    m_clipBoardItem = m_currentSelections;
                }

                if (m_multiMode) SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                break;

            case 15: // leave multi-selection mode
                if (m_multiMode) SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
                ((FileListAdapter) getListAdapter()).notifyDataSetChanged();
                break;

            case 18: // paste clipboard text into a file
                m_multiSelect = true;
                String clipText = null;
                // The content ClipboardManager with ClipData exists from Honeycomb on; older
                // releases only have the text ClipboardManager. Only the first clip item is read.
                // clipText stays null when there is no primary clip.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        android.content.ClipData.Item item_dt = clip.getItemAt(0);
                        clipText = item_dt.getText().toString();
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

            case 3: // enter multi-selection mode
                m_multiMode = true;
                m_select.setVisibility(View.VISIBLE);
                ((FileListAdapter) this.getListAdapter()).notifyDataSetChanged();
                break;

            case 2: // new folder
                m_multiSelect = true;
                AlertDialog.Builder dialogBoxNewFolder = new AlertDialog.Builder(this);
                dialogBoxNewFolder.setMessage("Enter new folder name");
                final EditText input = new EditText(this);
                String newFolderSuggestion;
                // The suggestion is based on the path of the side being shown. Any location other
                // than local or remote passes null.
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
                        // The duplicate check is case-insensitive and runs before the blank-name
                        // check. For a duplicate the handler returns without creating anything,
                        // and the AlertDialog button still dismisses the dialog.
                        for (int i = 0; i < getListAdapter().getCount(); i++) {
                            String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(i).m_name;
                            if (newFolderName.equalsIgnoreCase(ItemName)) {
                                MessageDialog("Cannot create Folder '" + newFolderName + "'. File or Folder with the same name already exist.");
                                return;
                            }
                        }

                        // The input was trimmed, so a name of only spaces counts as blank here.
                        if (newFolderName == null || newFolderName.length() <= 0) {
                            dialog.dismiss();
                            createFolderWithBlankNameCase();
                        } else {
                            m_operation.MultiSelect(Operations.OperationType.OT_MKDIR, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, null, CFileFolderEnvelop.FileFolderLocationEnum.FFEET_NONE, null, null, newFolderName);
                            if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                        }
                    }
                });

                dialogBoxNewFolder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        m_multiSelect = false;
                        dialog.cancel();
                    }
                });
                dialogBoxNewFolder.show();
                break;

            case 0: // paste the clipboard items into the current folder
                isStoragePermissionGranted();

                String destinationPath = ((FileListAdapter) getListAdapter()).m_env.m_path;
                String sourcePath = m_clipBoardItem_Folder;
                boolean IsFolderWithinClipboard = false;
                String folderName = null;

                // Case 0 relies on a previous copy having set m_clipBoardItem and
                // m_clipBoardItem_Folder; both are read without a null check.
                for (CFileFolder temp : m_clipBoardItem) {
                    if (temp.m_type.equals(CFileFolder.FileFolderEnum.FFE_FOLDER)) {
                        IsFolderWithinClipboard = true;
                        folderName = temp.m_name;
                        break;
                    }
                }
                // Only the first folder found in the clipboard is tested. For source "/sdcard/A"
                // holding folder "B", a destination of "/sdcard/A/B/C" contains "/sdcard/A/B" and
                // is refused, because it would copy a folder into its own subtree. Pasting back
                // into the source folder itself is allowed by the equality test.
                if ((IsFolderWithinClipboard) && (!destinationPath.equalsIgnoreCase(sourcePath)) && (destinationPath.contains(sourcePath + "/" + folderName))) {
                    MessageDialog("The destination folder is the subfolder of the source folder");
                    return false;
                }


                // Names are compared case-insensitively, so "Report.txt" on the clipboard collides
                // with "report.txt" here. A single match sets both the local flag and the shared
                // CCommonData.isOverWrite, which is read outside this class.
                int listAdapterCount = getListAdapter().getCount();
                for (int index = 0; index < listAdapterCount; index++) {
                    String ItemName = ((FileListAdapter) getListAdapter()).m_env.m_fs.get(index).m_name;
                    for (CFileFolder temp : m_clipBoardItem) {
                        if (temp.m_name.equalsIgnoreCase(ItemName)) {
                            m_overWrite = true;
                            CCommonData.isOverWrite = true;
                        }
                    }
                }

                // The overwrite scan above runs before this check. A remote-to-remote paste is
                // refused after that scan, without any copy.
                if (m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                        MessageDialog("Copy between remote source and remote destination is not supported.");
                        break;
                    }
                }

                // m_overWrite is cleared only by the dialog buttons, so the flag stays raised
                // until the user answers.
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
                    m_multiSelect = true;
                    m_operation.MultiSelect(Operations.OperationType.OT_COPY, m_clipBoardItem_Location, m_clipBoardItem_Folder, m_clipBoardItem, ((FileListAdapter) getListAdapter()).m_env.m_location, ((FileListAdapter) getListAdapter()).m_env.m_path, null, null);
                    if (m_localSearch || m_remoteSearch) resetSerachAndPathBar();
                }
                break;

            case 5: // delete
                AlertDialog.Builder dialogBoxDelete = new AlertDialog.Builder(this);
                // No message is set for an empty selection. The delete still goes ahead only when
                // at least one item is selected.
                if (m_currentSelections.length == 1)
                    dialogBoxDelete.setMessage("Are you sure you want to delete' " + m_currentSelections[0].m_name + " '?");
                else if (m_currentSelections.length > 1) {
                    dialogBoxDelete.setMessage("Are you sure you want to delete these " + m_currentSelections.length + " items?");
                }

                dialogBoxDelete.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress bar is started before the operation is queued.
                        startProgressBar(4);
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

            case 6: // rename
                m_multiSelect = true;
                AlertDialog.Builder dialogBoxRename = new AlertDialog.Builder(this);
                dialogBoxRename.setMessage("Rename Folder");
                final EditText input1 = new EditText(this);
                // The current name of the first selection is offered as the default. The whole
                // selection array is still passed to the rename.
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

            case 4: // refresh
                Refresh();
                break;

            case 7: // copy to the other (local/remote) side
                if (m_currentSelections.length > 0) {
                    m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                    m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                    m_clipBoardItem = m_currentSelections;
                }

                CFileFolderEnvelop.FileFolderLocationEnum set2LocationPath;
                // The target is the opposite side of the clipboard's source. Any source that is
                // not local is sent to the local side.
                set2LocationPath = m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL ? CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN : CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL;
                // The name-collision scan must use the adapter of the destination side, not the
                // list currently shown.
                FileListAdapter set2FileAdapter = m_clipBoardItem_Location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL ? m_adapter_remote : m_adapter_local;
                int remoteListAdapterCount = set2FileAdapter.getCount();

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
                                    // The destination side's search bar is flagged to close rather
                                    // than being reset here, because the list on screen is the
                                    // source side.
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

            case 12: // zip a single file or folder
                String fileNameToZip = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                final File file = new File(((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name);
                // Names are joined as path + "/" + name, so path "/sdcard/Docs" and "a.txt" give
                // "/sdcard/Docs/a.txt". The archive is written next to the source, under
                // FileNameWithoutExtn of that path plus ".zip".
                String ZippedFolderName = FileNameWithoutExtn(m_currentSelections[0].m_name);
                String ZippedName = ZippedFolderName + ".zip";
                String fileNameToStoreZippedFile = FileNameWithoutExtn(fileNameToZip) + ".zip";
                boolean status = false;


                for (int i = 0; i < getListAdapter().getCount(); i++) {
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

                            startProgressBar(6);
                            // m_ZipType is set just before execute: 2 for a directory and 1 for a
                            // single file.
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
                    // This break is what keeps the unconditional zip below from running when an
                    // archive of the same name already exists; in that case zipping starts only
                    // from the dialog's OK button.
                    break;
                }


                startProgressBar(6);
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

            case 13: // unzip

                boolean status2 = false;
                String ZippedFileName = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                // A collision means a folder here already carries the archive's name without its
                // extension.
                String UnZippedFolderName = FileNameWithoutExtn(m_currentSelections[0].m_name);

                for (int i = 0; i < getListAdapter().getCount(); i++) {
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
                            startProgressBar(7);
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
                    // This break keeps the unconditional unzip below from running when a folder of
                    // the same name exists; in that case unzipping starts only from the dialog's
                    // OK button.
                    break;
                }

                startProgressBar(7);
                try {
                    m_ZipType = 4;
                    new zipProcess().execute(ZippedFileName, ((FileListAdapter) getListAdapter()).m_env.m_path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 14: // zip several selected files into one archive
                // A single selection falls through without zipping, and folders are refused. The
                // archive takes its name from the first selected item.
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

                        // The list of full paths to zip is kept in m_alToarray rather than passed
                        // to execute, so it must be assigned before the task starts. Only the
                        // archive path and name are passed as arguments.
                        m_alToarray = temporary_multilist.toArray(new String[temporary_multilist.size()]);
                        final String ZippedFolderName2 = FileNameWithoutExtn(m_currentSelections[0].m_name);
                        final String ZippedName2 = ZippedFolderName2 + ".zip";
                        String directoryName = ((FileListAdapter) getListAdapter()).m_env.m_path + "/" + m_currentSelections[0].m_name;
                        final String fileNameToStoreZippedFile2 = FileNameWithoutExtn(directoryName) + ".zip";

                        boolean status3 = false;
                        for (int i = 0; i < getListAdapter().getCount(); i++) {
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
                                    startProgressBar(6);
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
                            startProgressBar(6);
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

            case 8: // open
                OpenItem(m_currentSelections[0]);
                break;

            case 17: // search
                findViewById(R.id.inputSearch).requestFocus();
                m_filePathDisp.setVisibility(View.GONE);
                m_searchBarDisp.setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.inputSearch)).getText().clear();
                // The search flag and the bar colour follow the side being shown: white for local,
                // tinted for the connected side.
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    m_localSearch = true;
                    m_searchBarDisp.setBackgroundColor(COLOUR_LOCAL_BG);
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    m_remoteSearch = true;
                    m_searchBarDisp.setBackgroundColor(COLOUR_CONNECTED_BG);
                }
                break;


            case 16: // beam
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    useBeam();
                } else if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                    // The clipboard is replaced only when exactly one item is selected. Otherwise
                    // the item fetched is whatever m_clipBoardItem[0] already holds from an
                    // earlier copy.
                    if (m_currentSelections.length == 1) {
                        m_clipBoardItem_Location = ((FileListAdapter) getListAdapter()).m_env.m_location;
                        m_clipBoardItem_Folder = ((FileListAdapter) getListAdapter()).m_env.m_path;
                        m_clipBoardItem = m_currentSelections;
                    }
                    m_multiSelect = true;
                    TO_BEAM = true;
                    String temp;
                    // AutoDownloadFolder returning null means no download folder could be used,
                    // and the operation stops with a message.
                    if ((temp = AutoDownloadFolder()) != null) {
                        NewNameToDownloadToDoOpn(temp);
                    } else {
                        new AlertDialog.Builder(FileManager.this)
                                .setMessage("Unable to open or create download folder.")
                                .setPositiveButton("OK", null)
                                .create().show();
                        break;
                    }
                    // 1024 * 1024 = 1,048,576 bytes. Larger remote files need confirmation before
                    // they are fetched. Only the first clipboard entry's size is checked.
                    if (m_clipBoardItem[0].m_Size > (1024 * 1024)) {
                        new AlertDialog.Builder(this)
                                .setMessage("File size is greater than 1 MB. Do you want to continue?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The folder is looked up again when the user confirms,
                                        // not taken from the earlier call.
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

            case 9: // open in another app
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    // Only files are opened here. A folder skips this block and reaches the outer
                    // break below.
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

            case 10: // share
                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {
                    String SharedPath = null;
                    // For a folder SharedPath stays null, and share receives null.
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

            case 11: // bookmark the current folder
                AlertDialog.Builder FolderBookmark = new AlertDialog.Builder(this);
                FolderBookmark.setMessage("Add Folder as bookmark?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String bookmarkPath = null;
                                String bookmarkName = null;
                                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_LOCAL) {

                                    ArrayList<String> getLocalStorageNames = ((CFileManager) CCommonData.m_FileManager).m_storageName;
                                    ArrayList<String> getLocalStoragePaths = ((CFileManager) CCommonData.m_FileManager).m_storagePath;
                                    // Local bookmarks store the path mapped through the storage
                                    // name and path lists instead of the raw path. Remote
                                    // bookmarks are named after the machine id.
                                    bookmarkPath = getActualToVirtual(((FileListAdapter) getListAdapter()).m_env.m_path, getLocalStorageNames, getLocalStoragePaths);
                                    bookmarkName = "Local";
                                }
                                if (((FileListAdapter) getListAdapter()).m_env.m_location == CFileFolderEnvelop.FileFolderLocationEnum.FFEET_FENVAFEN) {
                                    bookmarkName = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId;
                                    bookmarkPath = ((FileListAdapter) getListAdapter()).m_env.m_path;
                                }

                                // In any other location both values stay null, and nothing is
                                // bookmarked.
                                if ((bookmarkPath != null) && (bookmarkName != null))
                                    AddItemToBookmark(bookmarkPath, bookmarkName);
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
        // Reached after every case except the refused paste, which returns early.
        Log.d("MENU", "id = " + item.getItemId());
        return true;
    }

} // end of main class FileManager
