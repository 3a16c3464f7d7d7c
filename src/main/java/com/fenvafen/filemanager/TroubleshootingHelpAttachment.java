/*
 * Collects files to attach to a troubleshooting email and hands them to TroubleshootingHelp for
 * sending. Picks from the system document picker come back in onActivityResult. An AddAttachments
 * task then copies each picked item into the external cache dir and wraps it in a FileListItem
 * with a thumbnail. MailAttachmentsListAdapter adds each item to the list on the UI thread; that
 * list is the one held in CCommonData.currentAttachmentFileList, and it outlives this activity. A
 * long press or the Select item switches to select mode, where rows show check boxes and Delete
 * removes the checked items and their cached copies. Every list or mode change ends in the
 * activity's notifyDataSetChanged, which stores the list back, retitles the screen and updates the
 * Select item.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TroubleshootingHelpAttachment extends AppCompatActivity {

    private ListView lView;
    private MailAttachmentsListAdapter adapter;
    private String m_emailContent;
    private String m_fromEmail;
    private int m_action;
    private static final int CHOOSE_IMAGE_REQUEST_CODE = 1;
    private static final int CHOOSE_DOCUMENT_REQUEST_CODE = 2;
    private static final String DEFAULT_IMAGE_FILE_TEXT = "Photo";
    private static final String DEFAULT_VIDEO_FILE_TEXT = "Video";
    /**
     * Static counter that FileListItem's id initializer reads and advances; it lives across
     * instances of this activity and is reset in onCreate only when the shared list is empty.
     */
    private static long LAST_LIST_ITEM_ID = 0;
    /**
     * Cap for the id counter: once LAST_LIST_ITEM_ID equals this value, new items get id 0 and the
     * counter stops advancing.
     */
    private static final long MAX_LIST_ITEM_ID = 100;

    /**
     * Single progress dialog shared by AddAttachments runs; startProgressBar builds it lazily and
     * closeProgressBar dismisses it and sets it back to null.
     */
    private Dialog m_progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshooting_help_attachment);
        // The adapter is still null at this point, so createTitleString returns the add title with
        // no count suffix.
        setTitle(createTitleString());
        // The static counter is reset only when the shared list is empty, so newly added items
        // carry on from the ids of the items it still holds.
        if (CCommonData.currentAttachmentFileList == null || CCommonData.currentAttachmentFileList.isEmpty())
            LAST_LIST_ITEM_ID = 0;

        Intent intent = getIntent();
        m_fromEmail = intent.getStringExtra("fromEmail");
        m_emailContent = intent.getStringExtra("emailContent");
        // The action defaults to 3 when the extra is missing. A value of 0 opens the image
        // picker at once and 1 opens the document picker; any other value opens nothing.
        m_action = intent.getIntExtra("action", 3);

        // Adapter backed by the shared attachment list
        adapter = new MailAttachmentsListAdapter(this, CCommonData.currentAttachmentFileList);

        lView = (ListView) findViewById(R.id.my_listview);
        lView.setDrawSelectorOnTop(true);
        lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lView.setAdapter(adapter);

        // The empty-state text is centered in its RelativeLayout parent and shown by the ListView
        // whenever the adapter reports zero rows.
        TextView emptyText = (TextView)findViewById(android.R.id.empty);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) emptyText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        lView.setEmptyView(emptyText);

        // A long press switches to select mode and checks the pressed row at once, so the user
        // starts with that row selected.
        lView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                           int inx, long id) {
                changeMode(FileListMode.SELECT, inx);
                return true;
            }
        });

        // A tap toggles the row's check only in select mode; in normal mode toggleItemSelection
        // just refreshes the list and title.
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleItemSelection(position);
            }
        });

        // Attach the toolbar to the activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_attachment);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Orientation is locked only for app type 4: landscape on tablets, portrait otherwise;
        // other app types leave orientation unchanged.
        if (CCommonData.m_OlqAppType == 4) {
            if (CCommonData.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // With action 0 or 1 the picker opens straight away, so the screen can be reached with a
        // picker already showing.
        if (m_action == TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_IMAGE) {
            addImageFileToList();
        } else if (m_action == TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_DOCUMENT) {
            addDocumentToList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Log a screen view for this activity.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TroubleshootingHelpAttachment");

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Builds the title from the current mode and item count. For example, three items in normal
     * mode give the add title followed by ": 3"; in select mode the delete title is used instead;
     * an empty list or no adapter gets no suffix.
     */
    private String createTitleString() {
        String titleStr = "";
        if (adapter != null && adapter.getCount() > 0) {
            titleStr = ": " + adapter.getCount();
        }

        if (adapter == null || adapter.getMode() != FileListMode.SELECT) {
            titleStr = getResources().getString(R.string.STR_TROUBLESHOOT_ADD_ATTACHMENT_TITLE) + titleStr;
        } else {
            titleStr = getResources().getString(R.string.STR_TROUBLESHOOT_DELETE_ATTACHMENT_TITLE) + titleStr;
        }

        return titleStr;
    }

    /**
     * Enters a mode without clearing earlier checks; on entering SELECT, the row at inx is checked
     * too. adapter.changeMode ends with the activity's notifyDataSetChanged, which sets the title
     * again after the new mode is stored.
     */
    private void changeMode(FileListMode mode, int inx) {
        enableDisableToolbarItems(mode);
        setTitle(createTitleString());
        adapter.changeMode(mode, inx);
    }

    /**
     * Unlike the overload with an index, the adapter call clears every check mark before the list
     * is refreshed.
     */
    private void changeMode(FileListMode mode) {
        enableDisableToolbarItems(mode);
        setTitle(createTitleString());
        adapter.changeMode(mode);
    }

    /**
     * In select mode, show only the delete menu item; otherwise show the add, send and select items.
     *
     * @param fileListMode
     */
    private void enableDisableToolbarItems(FileListMode fileListMode) {

        // If the toolbar is not found, no menu item visibility changes.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_attachment);
        if (null != toolbar) {
            MenuItem deleteItem = getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_DELETE);
            MenuItem attachPic = getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_IMAGE);
            MenuItem attachDoc = getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_DOCUMENT);
            MenuItem sendItem = getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_SEND);
            MenuItem selectItem = getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_SELECT);
            if (fileListMode == FileListMode.SELECT) {
                deleteItem.setVisible(true);
                selectItem.setVisible(false);

                attachPic.setVisible(false);
                attachDoc.setVisible(false);
                sendItem.setVisible(false);
            } else {
                // Outside select mode, Select is offered only when there is at least one
                // attachment to select.
                selectItem.setVisible(adapter.getCount() != 0);
                deleteItem.setVisible(false);

                attachPic.setVisible(true);
                attachDoc.setVisible(true);
                sendItem.setVisible(true);
            }
        }
    }

    /**
     * Scans the toolbar menu linearly and returns the first item with the given id. It returns
     * null when no item matches or when any Throwable is raised, for example if the toolbar is not
     * found.
     */
    public MenuItem getToolbarMenuItemById(int id) {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_attachment);
            Menu menu = toolbar.getMenu();

            MenuItem targetItem = null;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == id) {
                    targetItem = menu.getItem(i);
                    break;
                }
            }
            return targetItem;
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * Each time the menu is prepared, the current mode is applied again so item visibility matches
     * it. This goes through changeMode(mode), which also clears all check marks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        changeMode(adapter.getMode());
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        /**
         * Delete button....visible only in select mode
         */
        menu.add(Menu.NONE, TroubleshootingHelp.TOP_MENU_ITEM_DELETE, Menu.NONE, "Delete").setIcon(R.drawable.delete_icon_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Select has no icon, so it shows as text; enableDisableToolbarItems hides it in select
        // mode and when the list is empty.
        menu.add(Menu.NONE, TroubleshootingHelp.TOP_MENU_ITEM_SELECT, Menu.NONE, "Select").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        /**
         * Attach picture button. Hidden in select mode
         */
        menu.add(Menu.NONE, TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_IMAGE, Menu.NONE, "Add Photo(s)").setIcon(R.drawable.attach_picture_32dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        /**
         * Add document button. Hidden in select mode
         */
        menu.add(Menu.NONE, TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_DOCUMENT, Menu.NONE, "Add Document(s)").setIcon(R.drawable.attach_file_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        /**
         * Send email button. Hidden in select mode
         */
        menu.add(Menu.NONE, TroubleshootingHelp.TOP_MENU_ITEM_SEND, Menu.NONE, "Send").setIcon(R.drawable.send_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Removes every checked item and its cached copy, then refreshes the list, title and
            // menu.
            case TroubleshootingHelp.TOP_MENU_ITEM_DELETE:
                adapter.deleteSelectedItems();
                break;
            case TroubleshootingHelp.TOP_MENU_ITEM_SELECT:
                changeMode(FileListMode.SELECT);
                break;
            // The Up arrow behaves like Back: it first leaves select mode, and only finishes the
            // activity from normal mode.
            case android.R.id.home:
                onBackPressed();
                break;
            case TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_IMAGE:
                addImageFileToList();
                break;
            case TroubleshootingHelp.TOP_MENU_ITEM_ATTATCH_DOCUMENT:
                addDocumentToList();
                break;
            // Sends the file uris of all cached copies in list order, regardless of check marks,
            // together with the sender address and message text from the launching intent.
            case TroubleshootingHelp.TOP_MENU_ITEM_SEND:
                ArrayList<Uri> tmpFileList = adapter.getUriList();
                new TroubleshootingHelp().sendTroubleshootRequestWithAttatchments(this, m_fromEmail, m_emailContent, tmpFileList);
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for one or more images; the result comes back to onActivityResult with
     * CHOOSE_IMAGE_REQUEST_CODE.
     */
    private void addImageFileToList() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The second setAction replaces ACTION_GET_CONTENT, so the chooser is built on an
        // ACTION_OPEN_DOCUMENT intent.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), CHOOSE_IMAGE_REQUEST_CODE);
    }


    /**
     * Same as the image picker but for any MIME type; the result comes back with
     * CHOOSE_DOCUMENT_REQUEST_CODE.
     */
    private void addDocumentToList() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        startActivityForResult(Intent.createChooser(intent, "Select Document"), CHOOSE_DOCUMENT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers are handled the same way; cancelled results and other request codes are
        // ignored.
        if ((requestCode == CHOOSE_DOCUMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) ||
                (requestCode == CHOOSE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK)) {
            List<Uri> attatchmentList = new ArrayList<>();
            // With multiple selection the picked uris arrive in ClipData; a single pick may come
            // only through getData.
            if (data.getClipData() != null) {
                int cnt = data.getClipData().getItemCount();

                for (int i = 0; i < cnt; i++) {
                    attatchmentList.add(data.getClipData().getItemAt(i).getUri());
                }
            } else {
                attatchmentList.add(data.getData());
            }

            // Copying content and building thumbnails happen in an AsyncTask so large files do not
            // block the UI thread.
            AddAttachments addAttachment = new AddAttachments(this, attatchmentList);
            addAttachment.execute();
        }
    }

    /**
     * Stores the adapter's live list back into CCommonData, so it becomes the shared list even
     * when the adapter made its own list because the shared one was null. It then retitles, shows
     * Select only for a non-empty list outside select mode, and redraws the rows.
     */
    private void notifyDataSetChanged() {
        CCommonData.currentAttachmentFileList = adapter.getList();
        setTitle(createTitleString());
        getToolbarMenuItemById(TroubleshootingHelp.TOP_MENU_ITEM_SELECT).setVisible(adapter.getCount() != 0 && (adapter.getMode() != FileListMode.SELECT));
        adapter.notifyDataSetChanged();
    }

    /**
     * Back is two-stage: in select mode it returns to normal mode and clears checks, otherwise it
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getMode() == FileListMode.SELECT) {
            changeMode(FileListMode.NORMAL);
        } else {
            finish();
        }
    }

    /**
     * The hardware Back key is routed through onBackPressed and consumed; all other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        onBackPressed();
        return true;
    }

    /**
     * NORMAL lists attachments for adding and sending; SELECT shows check boxes for deleting.
     */
    private enum FileListMode {
        NORMAL,
        SELECT
    }

    /**
     * List adapter for the attachment files
     */
    class MailAttachmentsListAdapter extends BaseAdapter implements ListAdapter {
        /**
         * When a list is passed in, the adapter holds that same object, so changes here are seen
         * by CCommonData.currentAttachmentFileList.
         */
        final private List<FileListItem> list;
        /**
         * Scratch reference that getView overwrites for each row it binds.
         */
        FileListItem fileListItem;
        final private int count = 0;
        final private Context context;
        private FileListMode fileListMode = FileListMode.NORMAL;

        /**
         * A null list is replaced with a new empty ArrayList, so the other methods never see a
         * null list.
         */
        public MailAttachmentsListAdapter(Context context, List<FileListItem> list) {
            super();
            if (null != list) {
                this.list = list;
            } else {
                this.list = new ArrayList<>();
            }
            this.context = context;
        }

        @Override
        public int getCount() {
            return (null == list) ? 0 : list.size();
        }

        @Override
        public Object getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Row ids come from FileListItem.id rather than the position.
            return list.get(pos).id;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            // Rows are inflated only when no view is passed in to reuse; the setTag call runs only
            // on inflation.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.attatchment_list_row_layout, null);
                view.setTag(list.get(position));
            }

            fileListItem = list.get(position);
            ((TextView) view.findViewById(R.id.list_item_string)).setText(fileListItem.fileName);
            ((ImageView) view.findViewById(R.id.list_item_thumbnail)).setImageBitmap(fileListItem.thumbBitmap);
            CheckBox checkBox = view.findViewById(R.id.checkBox);
            if (fileListMode == FileListMode.SELECT) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(fileListItem.checked);
            } else {
                // Binding a row outside select mode also clears that item's checked flag, so check
                // marks never survive into normal mode.
                fileListItem.checked = false;
                checkBox.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Sets the flag on every item whose id matches, not only the first one.
         */
        private void checkItemById(long id, boolean checkedStatus) {
            for (FileListItem item : list) {
                if (item.id == id) {
                    item.checked = checkedStatus;
                }
            }
        }

        /**
         * The file copy and the item build, including thumbnail decoding, run on the calling
         * thread. A failure is logged and rethrown so the calling loop stops at that uri.
         */
        public void addItem(Uri uri) throws Exception {
            try {
                Uri fileUri = getFilePathFromUri(uri);
                final FileListItem item = new FileListItem((Activity) context, fileUri, false);
                // Called on the AddAttachments worker thread: the list the ListView reads grows on
                // the UI thread, together with its notification.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.add(item);
                        notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Returns the adapter's own list, not a copy.
         */
        public List<FileListItem> getList() {
            return list;
        }

        // Copies the content behind the uri into the external cache dir and returns a file uri to the copy
        public Uri getFilePathFromUri(Uri uri) throws Exception {
            // Only the last path segment of the reported name is kept, so "docs/report.pdf"
            // becomes "report.pdf" and the copy lands directly in the cache dir.
            String fileName = new File(CCommonData.getFileName(TroubleshootingHelpAttachment.this, uri)).getName();
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                throw new IllegalArgumentException("Invalid attachment file name");
            }
            // An existing file with the same name is reused and FileOutputStream truncates it, so
            // a later pick with the same name replaces the earlier copy's contents.
            File file = new File(getExternalCacheDir(), fileName);
            file.createNewFile();

            OutputStream out = new FileOutputStream(file);
            CCommonData.copyStream(getContentResolver().openInputStream(uri), out);
            out.flush();

            return Uri.fromFile(file);
        }

        /**
         * Checked items are collected first and removed afterwards, since removing from the list
         * while iterating it would throw ConcurrentModificationException.
         */
        private void deleteSelectedItems() {
            ArrayList<FileListItem> deleteList = new ArrayList<>();
            for (FileListItem item : list) {
                if (item.checked) {
                    deleteList.add(item);
                }
            }
            for (FileListItem item : deleteList) {
                delete(item);
            }
            TroubleshootingHelpAttachment.this.notifyDataSetChanged();
        }

        /**
         * Deletes the cached copy and then removes the item. list.remove matches through
         * FileListItem.equals, which compares ids. If an exception is raised, it is logged and the
         * item stays in the list.
         */
        private void delete(FileListItem item) {
            if (null != item && null != item.uri) {
                String filePathName = "";
                try {
                    filePathName = item.uri.getPath();
                    java.io.File _file = new java.io.File(filePathName);
                    _file.delete();
                    list.remove(item);
                } catch (Exception _eX) {
                    Log.d("THA", "Error removing file from list");
                    LoggingThread.getLogger().LogDebug(
                            "TroubleshootingHelpAttachment.MailAttachmentsListAdapter.delete",
                            "Exception occurred while deleting file [ " + filePathName + "]. Exception is :" + _eX.getMessage());
                }
                /**
                 * Switch back to normal mode if we just deleted the last item in the list in select mode
                 */
                if (list.size() == 0 && fileListMode == FileListMode.SELECT) {
                    TroubleshootingHelpAttachment.this.changeMode(FileListMode.NORMAL);
                }
            }
        }

        /**
         * Builds a new list holding the uri of every item, checked or not, in list order.
         */
        public ArrayList<Uri> getUriList() {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (FileListItem item : list) {
                uriList.add(item.uri);
            }
            return uriList;
        }

        /**
         * Clearing the selection here means that any switch through this overload starts with
         * nothing checked.
         */
        public void changeMode(FileListMode mode) {
            fileListMode = mode;
            clearSelection();
            TroubleshootingHelpAttachment.this.notifyDataSetChanged();
        }

        public void changeMode(FileListMode mode, int inx) {
            fileListMode = mode;
            if (mode == FileListMode.SELECT) {
                // A negative index enters select mode without checking any row.
                if (inx >= 0) {
                    checkItemById(list.get(inx).id, true);
                }
            }
            TroubleshootingHelpAttachment.this.notifyDataSetChanged();
        }

        public FileListMode getMode() {
            return fileListMode;
        }

        /**
         * Outside select mode this still refreshes the title and menu but leaves check marks
         * unchanged.
         */
        public void toggleItemSelection(int inx) {
            if (fileListMode == FileListMode.SELECT) {
                checkItemById(list.get(inx).id, !list.get(inx).checked);
            }
            TroubleshootingHelpAttachment.this.notifyDataSetChanged();
        }

        public void clearSelection() {
            for (FileListItem item : list) {
                item.checked = false;
            }
        }
    }

    /**
     * One attachment row: the cached file uri, a display name, a 180x180 thumbnail and a selection
     * flag.
     */
    public class FileListItem {
        boolean checked;
        /**
         * The id is taken from the static counter when the item is created. For example, a counter
         * of 5 gives id 5 and leaves 6; a counter of 100 gives id 0 and stays at 100.
         */
        long id = (LAST_LIST_ITEM_ID == MAX_LIST_ITEM_ID) ? 0 : LAST_LIST_ITEM_ID++;
        String fileName;
        Uri uri;
        Bitmap thumbBitmap;

        FileListItem(Activity activity, Uri uri, boolean checked) {
            this.uri = uri;
            this.checked = checked;
            File file = new File(uri.getPath());

            // Images and videos get the generic names "Photo" and "Video" plus a thumbnail drawn
            // from their content; other files show their real file name and no thumbnail here.
            if (CCommonData.isImageFile(uri.getPath()) || CCommonData.isVideoFile(uri.getPath())) {
                try {
                    if (CCommonData.isImageFile(uri.getPath())) {
                        fileName = DEFAULT_IMAGE_FILE_TEXT;
                        // The full-size image is decoded here and reduced to 180x180 at the end of
                        // the constructor.
                        thumbBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } else {
                        fileName = DEFAULT_VIDEO_FILE_TEXT;
                        // createVideoThumbnail may return null, in which case the overlay is
                        // skipped and the fallback icon below is used.
                        thumbBitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                        if (null != thumbBitmap) {
                            // Overlay a play icon on the video thumbnail
                            Bitmap bitmapPlay = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_play);
                            // A new bitmap of the same size and config as the thumbnail; the frame
                            // is drawn onto it, then the play icon at its top-left corner, with
                            // both drawn through an identity Matrix.
                            Bitmap bmOverlay = Bitmap.createBitmap(thumbBitmap.getWidth(), thumbBitmap.getHeight(), thumbBitmap.getConfig());
                            Canvas canvas = new Canvas(bmOverlay);
                            canvas.scale(1, 1);
                            canvas.drawBitmap(thumbBitmap, new Matrix(), null);
                            canvas.drawBitmap(bitmapPlay, new Matrix(), null);
                            canvas.save();
                            thumbBitmap = bmOverlay;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any decoding failure drops to the generic file icon below instead of failing
                    // the whole attachment.
                    thumbBitmap = null;
                }
            } else {
                fileName = file.getName();
                thumbBitmap = null;
            }

            // Fallback order: the icon from CCommonData.getDisplayIconForFile, then the bundled
            // question-mark drawable if that call throws.
            if (null == thumbBitmap) {
                try {
                    thumbBitmap = CCommonData.getDisplayIconForFile(activity, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_with_questionmark_32dp);
                }
            }

            // extractThumbnail scales and center-crops to a fixed 180x180 square, so every row
            // image has the same size.
            thumbBitmap = ThumbnailUtils.extractThumbnail(thumbBitmap, 180, 180);
        }

        /**
         * Items are equal when their ids match; list.remove in delete relies on this to find the
         * item.
         */
        @Override
        public boolean equals(Object object) {
            return object != null && id == ((FileListItem) object).id;
        }
    }

    /**
     * Shows the progress dialog, adds the picked uris through the adapter off the UI thread, then
     * refreshes the list, closes the dialog and reports a failure.
     */
    private class AddAttachments extends AsyncTask<String, Integer, String> {
        private final Context context;
        /**
         * Replaced by the list passed to the two-argument constructor; the one-argument
         * constructor leaves it empty, so the task then adds nothing.
         */
        List<Uri> attatchments = new ArrayList<>();

        public AddAttachments(Context _context) {
            //ctor
            this.context = _context;
        }

        public AddAttachments(Context _context, List<Uri> attatchmentsList) {
            this(_context);
            //ctor
            this.attatchments = attatchmentsList;
        }

        //Runs in UI before background thread is called
        @Override
        protected void onPreExecute() {
            // Shows the shared progress dialog with the in-progress message before any copying
            // starts.
            startProgressBar(context.getResources().getString(R.string.STR_ADD_ATTACHMENT_IN_PROGRESS));

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String httpStatus = "";
            try {
                if (null != attatchments && !attatchments.isEmpty()) {
                    for (Uri a : attatchments) {
                        // This runs on the AsyncTask worker thread; addItem adds each item on the
                        // UI thread. The title is refreshed in onPostExecute.
                        adapter.addItem(a);
                    }
                }
            } catch (Exception _e1) {
                httpStatus += "Error adding attachment ;" + TroubleshootingHelp.ERROR_CREATING_ATTACHMENT;
                return httpStatus;
            }
            httpStatus += "success; " + TroubleshootingHelp.SUCCESS;
            return httpStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after every addItem call has been queued to it, so the title
            // and Select item reflect the final count.
            TroubleshootingHelpAttachment.this.notifyDataSetChanged();
            closeProgressBar();

            if (null != result && !result.isEmpty()) {
                // Splitting on '=' or ';' puts the code at index 1. For example, "Error adding
                // attachment ;X" splits into "Error adding attachment " and "X"; for "success; N"
                // index 1 is " N" with a leading space, which never equals a code.
                String statusArray[] = result.split("[=;]");
                if (statusArray[1].equalsIgnoreCase(Integer.toString(TroubleshootingHelp.ERROR_CREATING_ATTACHMENT))) {
                    showErrorStatusMessage(context.getResources().getString(R.string.STR_TROUBLESHOOT_ERROR_CREATING_ATTACHMENT));
                }
            }
        }

        /**
         * Closes the connection progress bar held by CCommonData, then shows a single-button
         * alert; the negative button and its companion view are hidden.
         */
        private void showErrorStatusMessage(String message) {
            CCommonData.m_CInterface.closeConnectionProgressBar();
            final Dialog dlg = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(false);

            final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
            Button buttonNeg = (Button) dlg.findViewById(R.id.dlg_btnNegative);

            buttonPos.setText("OK");
            buttonNeg.setVisibility(View.GONE);
            TextView hideForPositiveOnlyButton = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
            hideForPositiveOnlyButton.setVisibility(View.GONE);

            TextView title = (TextView) dlg.findViewById(R.id.dlg_title);
            title.setText(getResources().getString(R.string.STR_TROUBLESHOOT_YOULINQ_TITLE));

            TextView msg = (TextView) dlg.findViewById(R.id.dlg_message);
            msg.setText(message);

            buttonPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK also closes the progress dialog before dismissing the alert.
                    closeProgressBar();
                    dlg.dismiss();
                }
            });

            // Give the OK button focus on these app types
            if (CCommonData.m_OlqAppType == 7 ||
                    CCommonData.m_OlqAppType == 6) {
                // Focus is requested once the dialog is shown, after its views are laid out.
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            buttonPos.setFocusable(true);
                            buttonPos.setFocusableInTouchMode(true);
                            buttonPos.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            dlg.show();
        }

        /**
         * Reuses the existing dialog when one is open and only swaps its message; the cancel
         * button and title are always hidden.
         */
        private void startProgressBar(String message) {
            if (null == m_progressDialog) {
                m_progressDialog = new Dialog(context, R.style.CrownTheme_Dialog_Alert);
                m_progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                m_progressDialog.setContentView(R.layout.progressbar_with_msg_and_cancel_btn);
                m_progressDialog.setCancelable(true);
                m_progressDialog.setCanceledOnTouchOutside(false);
            }

            Button button = (Button) m_progressDialog.findViewById(R.id.pb_cancel);
            button.setVisibility(View.GONE);

            TextView title = (TextView) m_progressDialog.findViewById(R.id.tv_pb_title);
            title.setVisibility(View.GONE);

            TextView msg = (TextView) m_progressDialog.findViewById(R.id.tv_pb_msg);
            msg.setText(message);

            m_progressDialog.show();
        }

        /**
         * Setting the field to null makes the next startProgressBar build a new dialog.
         */
        private void closeProgressBar() {
            if (m_progressDialog != null) {
                m_progressDialog.dismiss();
            }
            m_progressDialog = null;
        }
    }
}
