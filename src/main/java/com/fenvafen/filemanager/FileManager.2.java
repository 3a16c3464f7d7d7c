package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolder.FileFolderEnum;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.CFileManager;
import OLQ.OLQUIInterface;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("deprecation")
public class FileManager extends ListActivity implements OLQUIInterface,  PopupMenu.OnMenuItemClickListener{

    private FileListAdapter m_adapter_local;
    private FileListAdapter m_adapter_remote;
    
    private ListView m_ListView;
    private TextView m_pathNameOnTop;
    private Button m_select;
    private Resources m_resource;
     
    private ImageButton m_bookMarkHistory;	//00    
    private ImageButton m_action;			//01
    private ImageButton m_sortList;		//02
    private ImageButton m_disconnect;
    private ImageButton m_select_App;		//03    

    private RadioGroup m_radioGroup;
    private RadioButton m_radio1;
    private RadioButton m_radio2;
    
    private ImageButton m_upFolder;
    private boolean m_longPress;

    private Operations m_operation;

    private LinearLayout m_filePathDisp;
    private LinearLayout m_searchBarDisp;
    private Button m_btnSearchBarDone;
    private CFileFolder[] m_currentSelections;
    private boolean m_copyEnable;
    private boolean m_multiMode;
    private boolean m_homePressed;
    private final View.OnClickListener radio_listener;
    private final View.OnClickListener connectListener;
    /**
     * Extracts every entry of zipFile under destNEW and expands nested .zip entries in place. It
     * throws IOException if zipFile cannot be opened as a zip.
     */
    private static void unZipAll(File zipFile, File destNEW) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        int BUFFER = 1024;
        // Only the parent of destNEW is created here. destNEW itself and the subfolders come from
        // the mkdirs on each entry's parent.
        destNEW.getParentFile().mkdirs();
        Enumeration<? extends ZipEntry> zipFileEnum = zip.entries();
        while (zipFileEnum.hasMoreElements()) {
            ZipEntry entry = zipFileEnum.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(destNEW, currentEntry);
            // An entry whose name holds ".." or an absolute path resolves outside destNEW and is
            // skipped. The appended separator stops a sibling folder sharing the prefix from
            // passing. For example, with destNEW /a/out, the entry "../x" resolves to /a/x and is
            // skipped, and a path under /a/out2 fails the test too.
            if (!destFile.getCanonicalPath().startsWith(destNEW.getCanonicalPath() + File.separator)) {
                // skip entries that would land outside the target folder
                continue;
            }
            File destinationParent = destFile.getParentFile();
            destinationParent.mkdirs();
            if (!entry.isDirectory()){
                BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
                int currentByte;               
                byte data[] = new byte[BUFFER];
                // write the current file to disk
                FileOutputStream fos = new FileOutputStream(destFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                // read returns -1 at end of entry, and only the count actually read is written. A
                // short final block is therefore not padded.
                while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, currentByte);
                }
                // The buffered stream is closed first so its pending bytes reach fos before fos is
                // closed.
                dest.close();
                fos.close();
                is.close();
            }else{
                destFile.mkdirs();
            }
            // An extracted entry ending in ".zip" is expanded into the folder that holds it and
            // then deleted, so only its contents remain. The recursion goes as deep as the
            // archives are nested.
            if (currentEntry.endsWith(".zip")) {
                // found a zip file, try to open
                unZipAll(destFile, destinationParent);
                destFile.delete();
            }          
        }
        zip.close();
    }

    /** Called when the activity is first created. */
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.filemanager_screen);

        // The shared CCommonData is pointed at this activity before any listing is requested
        // below.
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
        // The cache folder is stored before the getFileList and RootListing calls further down.
        CCommonData.m_cacheFolder=getCacheDir();
        
        m_radioGroup=(RadioGroup)findViewById(R.id.group1); 
        m_radio1=(RadioButton)findViewById(R.id.mainandroid);
        m_radio2=(RadioButton)findViewById(R.id.connect);
        m_radio1.setOnClickListener(radio_listener);
        m_radio2.setOnClickListener(radio_listener);   
        
        m_select_App=(ImageButton)findViewById(R.id.button_start_select_app);
        m_select_App.setOnClickListener(connectListener);
      
        m_pathNameOnTop=(TextView)findViewById(R.id.Result);
        m_pathNameOnTop.setEllipsize(TruncateAt.MIDDLE);
        
        // This is false when the extra is absent, so a normal launch skips the remote listing
        // here.
        boolean isFMLaunchedFromDA = getIntent().getBooleanExtra("FROM_DA_DURING_SWITCHING", false);
        if (isFMLaunchedFromDA){
            m_select_App.setImageResource(R.drawable.daforfm);
            
            if ( CCommonData.m_OlqManager.m_ProfRecd.m_MachineName != null )
                m_radio2.setText(CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);
            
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
        m_select.setVisibility(View.INVISIBLE);

        m_radio1.setText(CCommonData.localDeviceModelName());

        RootListing();

        /*
         * Add flag to not turn off display when in FM.
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        m_ListView.setLongClickable(true);

        // A long press works on the pressed row alone. It sets m_longPress so prepareMenuItems
        // keeps this selection instead of calling GetSelectItems.
        m_ListView.setOnItemLongClickListener(new OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {            
                m_longPress=true;
                if(position!=-1) { 
                    m_currentSelections=new CFileFolder[1];
                    // The list position indexes the sorted, filtered view. It is mapped through
                    // m_SortArrayFiltered to reach the entry in m_fs.
                    m_currentSelections[0]=((FileListAdapter)getListAdapter()).m_env.m_fs.get(
                        ((FileListAdapter)getListAdapter()).m_SortArrayFiltered[position]);
                    ToOpenPopupMenu(view);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;                
            }
        
        });


        final EditText edittext = (EditText) findViewById(R.id.inputSearch);
        edittext.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
        
                // Typing only filters while the search bar is shown. Changes made while it is
                // hidden leave the list as it is.
                if (m_searchBarDisp.getVisibility() == View.VISIBLE) {
                    if (s != null && s != "") {
                        ((FileListAdapter) getListAdapter()).getFilter().filter(
                                s.toString());
                    }
                }
            }
        });

    }

    /**
     * This returns true when the top task belongs to another package, meaning another app is in
     * front. getRunningTasks(1) yields at most one task, and an empty result counts as not in
     * background.
     */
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
    	// This pairs with onResume: a stop caused by switching to another app triggers one Refresh
    	// on return. Stops within this app do not.
    	if(isApplicationSentToBackground(this)) 
    		m_homePressed = true;
    	super.onStop();
    }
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
		
	// The bar is 28 px tall and as wide as the display. The start cap fills x 0–31, the middle is
	// tiled in 1-px strips, and the end cap covers the last 11 px.
	int width = getWindowManager().getDefaultDisplay().getWidth();
	Bitmap bmOverlay = Bitmap.createBitmap(width , 28, Bitmap.Config.ARGB_8888);
	
	//canvas overlays
	Canvas canvas = new Canvas(bmOverlay);
	Bitmap sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_s);
	canvas.drawBitmap(sb, null, new Rect(0, 0, 31, 28),null);
	
	sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_r);
	for (int i = 0; i < (width - 11); i++)
		canvas.drawBitmap(sb, null, new Rect(i + 31, 0, i + 31 + 1, 28),null);
	
	// The end cap is drawn last so it paints over any strips in the final 11 px.
	sb = BitmapFactory.decodeResource(getResources(), R.drawable.location_e);
    canvas.drawBitmap(sb, null, new Rect((width - 11), 0, width , 28),null);

    //Setting the bitmap to path bar.
    m_filePathDisp.setBackgroundDrawable(new BitmapDrawable(bmOverlay));

	}
    /*
	 * Function to call popup menu.
	 */
   
    private void ToOpenPopupMenu(View view) {
        
        // The popup is shown at the end of prepareMenuItems, not here.
        PopupMenu popup = new PopupMenu(this, view);

        popup.setOnMenuItemClickListener(this);
        prepareMenuItems(popup);
        
    }
    
    private void prepareMenuItems(PopupMenu popup)
    {
        ArrayList<String> storageNames=((CFileManager)CCommonData.m_FileManager).m_storageName;
        ArrayList<String>storagePath=((CFileManager)CCommonData.m_FileManager).m_storagePath;
        // An empty virtual path hides the local actions below, as does the remote path "Drives".
        String virtualPath=getActualToVirtual(m_adapter_local.m_env.m_path,storageNames,storagePath);

        // After a long press, m_currentSelections already holds the pressed item.
        if (!m_longPress) {
            m_currentSelections = GetSelectItems();
        }

        // create items
        popup.getMenu().clear();
        // Every flag index below is a position in R.array.menu. Reordering that array changes
        // which actions appear.
        String[] menuItems = getResources().getStringArray(R.array.menu);

        // one flag per menu item; set true for those menu items that need to be added
        boolean[] menuItemVisibility = new boolean[menuItems.length];
        for (int j = 0; j < menuItems.length; j++) {
            menuItemVisibility[j] = false;
        }
        // When it is not null, the selection is assumed to have at least one element, because [0]
        // is read directly.
        if(m_currentSelections!=null) {
            if((m_currentSelections[0].m_type!=FileFolderEnum.FFE_FOLDER)&&(m_currentSelections[0].m_type != FileFolderEnum.FFE_FILE)) {
                
            }
        }else {
            // With nothing selected, items 11 and 17 appear only away from the root, and item 4
            // always appears.
            if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                    if(!virtualPath.equals("")) {
                        menuItemVisibility[11]=true;
                        menuItemVisibility[17]=true;
                    }
                }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                        menuItemVisibility[11]=true;
                        menuItemVisibility[17]=true;
                    }
                }
            }
            menuItemVisibility[4] = true;
        }
        
        // The long-press menu leaves these out. Multi mode offers item 15; otherwise items 2 and 3
        // appear away from the root.
        if(!m_longPress)  {                 
        if(m_multiMode) {
            menuItemVisibility[15]=true; 
        } else {
            if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                    if(!virtualPath.equals("")) {
                        menuItemVisibility[2]=true;
                        menuItemVisibility[3]=true;
                    }
                }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                    if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {                    
                        menuItemVisibility[2]=true;
                        menuItemVisibility[3]=true;                    
                    }
                }
                                            
            }
        }
    }
        if(m_currentSelections!=null)
        {
            if(m_currentSelections.length==1) {
                if(((FileListAdapter)getListAdapter()).m_env.m_path!=null) {
                    if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL) {
                        
                        if(!virtualPath.equals("")) {
                            menuItemVisibility[1]=true;
                            menuItemVisibility[5]=true;
                            menuItemVisibility[6]=true;
                            File temp =
                                    new File(((FileListAdapter)getListAdapter()).m_env.m_path +'/' + m_currentSelections[0].m_name);
                            String tempExtn = temp.getName();
                            // The extension is the text after the last '.', lower-cased. A name
                            // with no dot yields the whole name. "Report.ZIP" gives "zip", so item
                            // 13 is shown; any other extension gives item 12.
                            tempExtn = tempExtn.substring(tempExtn.lastIndexOf(".") + 1).toLowerCase();
                            if (tempExtn.equals("zip"))
                                menuItemVisibility[13] = true;
                            else
                                menuItemVisibility[12] = true;
                            if(m_currentSelections[0].m_type==FileFolderEnum.FFE_FILE) {
                                menuItemVisibility[9] = true;
                                menuItemVisibility[10]=true;
                                PackageManager pm = getPackageManager();
                                // Item 16 requires both an SDK above 16 and the NFC system
                                // feature.
                                if (Build.VERSION.SDK_INT > 16
										&& pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                                    menuItemVisibility[16]=true;
                                }
                            }
                        }
                    }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                        
                        if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                            menuItemVisibility[1]=true;
                            menuItemVisibility[5]=true;
                            menuItemVisibility[6]=true;    
                            if(m_currentSelections[0].m_type==FileFolderEnum.FFE_FILE) {
                                menuItemVisibility[9] = true;
                                menuItemVisibility[10] = true;
                                PackageManager pm = getPackageManager();
                                if (Build.VERSION.SDK_INT > 16
                						&& pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                                    menuItemVisibility[16]=true;
                                }
                            }
                        }               
                    }
                }
                // Item 8 appears for any single selection, even at the root or with an empty
                // virtual path.
                menuItemVisibility[8] = true;           
            } else if(m_currentSelections.length>1){
                // With several items selected, the check is only the current path against
                // "Drives", with no location test. Item 14 is local only.
                if (((FileListAdapter)getListAdapter()).m_env.m_path != null) {
                    if (!(((FileListAdapter)getListAdapter()).m_env.m_path.equalsIgnoreCase("Drives"))) {
                        menuItemVisibility[1]=true;
                        menuItemVisibility[5]=true;
                    }
                }
                if (((FileListAdapter)getListAdapter()).m_env.m_path != null) {
                    if (((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_LOCAL) {
                        menuItemVisibility[14] = true;
                    }
                }
            }
        }
        // Item 7 needs a live connection, a non-root path on both sides, and a selection. Its
        // label gets the other side's name appended: the remote machine name in the local view,
        // the local model name in the remote view.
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
                                menuItemVisibility[7] = true;                        
                             } else if (((FileListAdapter)getListAdapter()).m_env.m_location == FileFolderLocationEnum.FFEET_FENVAFEN) {
                                    String ss = menuItems[7];
                                    ss += " " + CCommonData.localDeviceModelName();
                                    menuItems[7] = ss;
                                    menuItemVisibility[7] = true;
                                }                   
                            }
                        }
                    }
                }
        }
        if(m_copyEnable) {
            if((((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_LOCAL)) {
                if(!virtualPath.equals("")) {
                    menuItemVisibility[0]=true; 
                }
            }else if(((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN) {
                if(!m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                    menuItemVisibility[0]=true;
                }   
            }    
        }
        // Item 18 appears only in the remote view away from "Drives", and only when clipboard data
        // exists.
        if(isDataCopiedOnClipboard()) {
            if ((((FileListAdapter)getListAdapter()).m_env.m_location==FileFolderLocationEnum.FFEET_FENVAFEN)) {
                if( !m_adapter_remote.m_env.m_path.equalsIgnoreCase("Drives")) {
                    menuItemVisibility[18]=true; 
                }
            }
        }

        //rebuild the menu from the visible items only
        popup.getMenu().clear();

        // Each item's id and order equal its array index. The click handler therefore receives the
        // same index used for the flags.
        for (int j = 0; j < menuItems.length; j++) {
            if (menuItemVisibility[j]) {
                popup.getMenu().add(Menu.NONE, j, j, menuItems[j]);
            }
        }
        popup.show();
    }
    
	/**
	 * From API 23 both read and write storage must be granted. Otherwise each is requested
	 * separately under code 100 and false is returned. Below 23 this always returns true.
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
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
	            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
	            return false;
	        }
	    }
	    else { //permission is automatically granted on sdk<23 upon installation
	        Log.d("SDC","Permission is granted");
	        return true;
	    }
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    switch (requestCode) {
	    // Only the first permission's result is checked. An empty grantResults, as on a cancelled
	    // request, logs nothing.
	    case 100: {
	        // result arrays are empty when the request was cancelled
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            Log.d("SDC","Permission: "+permissions[0]+ "was "+grantResults[0]);
	        }
	    }
	    }
	}

}
