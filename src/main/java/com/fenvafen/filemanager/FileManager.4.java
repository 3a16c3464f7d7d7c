package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.CFileFolder;
import OLQ.CFileFolderEnvelop;
import OLQ.CFileFolderEnvelop.FileFolderLocationEnum;
import OLQ.CFileManager;
import OLQ.CUIClientInterface;
import OLQ.OLQUIInterface;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * List screen for either local storage or the remote machine, chosen by the adapter's
 * m_env.m_location. Client events arrive through handleMessage. Result code 166 is passed up so
 * that callers close as well.
 */
public class FileManager extends ListActivity implements OLQUIInterface,PopupMenu.OnMenuItemClickListener{
	
	private ImageButton m_disconnect;
	private LinearLayout m_filePathDisp;
	private LinearLayout m_searchBarDisp;
	
	
	private final static int COLOUR_SELECTION = Color.argb(255, 2, 109, 236);
	private RadioGroup m_radioGroup;
	private RadioButton m_radio1;
	private RadioButton m_radio2;
	
	
	private Button m_select;
	
	private boolean m_localSearch;
	private boolean m_remoteSearch;
	private String m_remoteSearchEditTextValue;
	private String m_localSearchEditTextValue;
	private boolean m_dontResetSpclCase;
	
	/**
	 * Holds msg.arg2 of the last handled message; its meaning depends on the message type.
	 */
	private int m_status = 0;
	
	@Override
	public void onBackPressed() {
		if(CCommonData.m_OlqManager.IsConnected()){
			AskConfirmationtoDisconnect(true, "Do you want to disconnect?");
		}else{
			// 166 asks the calling activity to finish too; onActivityResult forwards the same code
			// when a child returns it.
			setResult(166);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity was on screen, so this activity is set as the current UI again before
		// anything else runs.
		CCommonData.m_currentUI = FileManager.this;
		if(requestCode == 151)
		{
			// The first radio button is checked again whatever the child returned.
			m_radio1.setChecked(true);
			m_radioGroup.invalidate();
			if(resultCode == RESULT_OK)
			{
				startProgressBar(1);
			}
			else if(resultCode == 166)
			{
				setResult(166);
				finish();
			}
		}
		
		else if(requestCode == 150)
        {
			if(resultCode == 166)
			{				
				setResult(166);
				finish();
			}
			else if(resultCode == RESULT_OK)
			{
				startProgressBar(1);
			}
			else
			{
				// Any result other than OK or 166 ends the session, and the disconnect button is
				// disabled so it cannot be pressed twice.
				if(CCommonData.m_OlqManager.IsConnected()){
					startProgressBar(2);
					CCommonData.m_client.disconnect();
					m_disconnect.setEnabled(false);
				}
				
			}
        }
		if((requestCode == 171) && (resultCode == RESULT_OK))
		{
			if(data!=null)
			{
				final String bmpPathhistory = data.getStringExtra("BMP_HIS_PATH");
				// Local history paths are stored in virtual form and must be mapped back to a real
				// path through the storage name/path lists. Remote paths are used as stored.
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
	/**
	 * Every listing request also closes an active search unless m_dontResetSpclCase is set.
	 */
	private void getFileList(FileFolderLocationEnum loc,String path, String userName, String secret)
	{
		CCommonData.m_client.Listing(loc, path, userName, secret);
		if((m_localSearch || m_remoteSearch) && !m_dontResetSpclCase)
			resetSerachAndPathBar();
	}
	
	/**
	 * Re-lists the current folder. A local folder that no longer exists, or one that maps to no
	 * virtual path, falls back to the storage roots. Remote "Drives", "nullParent" and ""
	 * (case-insensitive) all re-request the top level as "nullParent".
	 */
	private void Refresh(){
		startProgressBar(5);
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
		// Root listing is always local. Unlike getFileList, the search bar is reset here
		// regardless of m_dontResetSpclCase.
		m_Remote = FileFolderLocationEnum.FFEET_LOCAL;
		if(CCommonData.m_client!=null)
			CCommonData.m_client.RootListing(m_Remote,this);
		if(m_localSearch || m_remoteSearch)
			resetSerachAndPathBar();
	}
	
	
	@Override
	public void handleMessage(Message msg)
	{
		
		m_status = msg.arg2;
		CUIClientInterface.MessageList messId = CUIClientInterface.MessageList.lookup(msg.arg1);
		Log.d("RECON","FM::handleMessage sequence "+messId);
		String Str = null;
		switch(messId)
		{
		// arg2 of 1 starts the long-operation progress display and 0 ends it. Any other value is
		// ignored.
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
		case AA_MESSAGE_STATUS_UPDATE_PB:
					// A non-negative arg2 is the progress increment; a negative one resets the
					// bar.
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
		case AA_MESSAGE_FOLDER_LISTING:
					// In multi-select mode the listing is handed to Operations and the progress
					// bar is left for it to handle.
					if(m_multiSelect)
					{
						SetSelectionClear_MultiModeFalse_SelectAllBtnInVisible();
						m_operation.proceessMultiGetFolderListingUI((CFileFolderEnvelop)msg.obj);
					}
					else
					{
						processGetFolderListingUI((CFileFolderEnvelop)msg.obj);
						// The first listing after connecting leaves the progress bar open and only
						// clears the flag.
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
		case AA_MESSAGE_FLQ_STATUS_MESSAGE:
					if(m_multiSelect)
					{
						m_operation.ProcessStatus(m_status);
					}
					else
					{
						closeProgressLongOpnUpDown();
						closeProgressBar();
						// The status is shown only when a current path is known.
						if(((FileListAdapter)getListAdapter()).m_env.m_path!=null)
						{
							FileStatusMsg(m_status);
						}
					}
					break;
		case AA_MESSAGE_STATUS_OLQ_AUTHENTICATED:
						closeProgressBar();
					break;
		case AA_MESSAGE_STATUS_FILE_PKT_ARRIVED:
					closeProgressBar();
					startProgressBar(3);
					findViewById(R.id.button_cloud_or_lan).setVisibility(View.VISIBLE);
					// Connection type 1 shows the cloud icon; every other value shows the LAN
					// icon.
					if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 1)
					{
						((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_cloud);
					}
					else{
						((ImageView)findViewById(R.id.button_cloud_or_lan)).setImageResource(R.drawable.status_lan);
					}
					m_radio2.setText(CCommonData.m_OlqManager.m_ProfRecd.m_MachineName);	
					// Keeps an open local search from being reset by the remote listing that
					// follows.
					m_dontResetSpclCase = m_localSearch;
					// "##loggedon##" is passed as the path of the first remote listing.
					getFileList(FileFolderLocationEnum.FFEET_FENVAFEN, "##loggedon##","","");
					CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd);
					m_Remote = FileFolderLocationEnum.FFEET_FENVAFEN;
					m_disconnect.setEnabled(true);
					
					break;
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
						startProgressBar(2);
						CCommonData.m_client.disconnect();
					}
					break;
		case AA_MESSAGE_STATUS_OLQ_CONNECTED:
					startProgressBar(1);
					break;
		case AA_MESSAGE_STATUS_ASK_PASS_FOR_CURRENT_USER:
					if(msg.obj != null)
					{
						final EditText input = new EditText(FileManager.this);
						input.setInputType(InputType.TYPE_CLASS_TEXT);
						// This call replaces the input type set on the line above.
						input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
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
									startProgressBar(2);
									CCommonData.m_client.disconnect();
								}
							}
						});
						final android.app.AlertDialog dlg = builderWithView.create();
						// Touching outside cannot close the dialog. Cancel, OK, Enter or Back must
						// be used.
						dlg.setCanceledOnTouchOutside(false);
						input.setOnKeyListener(new View.OnKeyListener() 
						{
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) 
							{
								if (event.getAction() == KeyEvent.ACTION_DOWN) 
								{
									// Enter acts like OK but dismisses the dialog itself, because
									// the OK button's automatic dismiss does not apply here.
									if (keyCode == KeyEvent.KEYCODE_ENTER) 
									{
										dlg.dismiss();
										String password = input.getText().toString();
										CCommonData.m_OlqManager.m_ProfRecd.m_WinName=currentUser;
										CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword=password;
										CCommonData.m_OlqManager.StartFileManager(CCommonData.m_OlqManager.m_ProfRecd.m_WinName,CCommonData.m_OlqManager.m_ProfRecd.m_WinPassword);
										return true;
									}
								} 
								else if(keyCode == KeyEvent.KEYCODE_BACK){
									// Back is acted on only on key-up and only when the press was
									// not cancelled; it then behaves like Cancel and disconnects.
									if(event.getAction() == KeyEvent.ACTION_UP){
										if(!event.isCanceled()){
											dlg.dismiss();
											if(CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected()){
												startProgressBar(2);
												CCommonData.m_client.disconnect();
											}
											return true;
										}
									}
								}
								return false;
							}
						});
						builderWithView.show();
					}
					break;
		case AA_MESSAGE_STATUS_OPN_REMOTE_FILE:
					if (msg.obj != null ){
						Str = msg.obj.toString();
					}
					File file = new File(Str);
					// Only the first set flag is acted on. The flags are cleared afterwards in
					// every case.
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
	private void playSound()
	{
		// The player is released only from the completion listener, once playback ends.
		MediaPlayer mp = new MediaPlayer();
				
	    try 
	    {
	    	mp.reset(); 
	    	AssetFileDescriptor descriptor = getAssets().openFd("ding1.wav");
	        mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	        
	        mp.prepare();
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
			// No installed activity handles this type, so the user is pointed to 'Open In'.
			MessageDialog("No Application available to open this file. Use 'Open In' to manually select application.");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			MessageDialog("This file type is not supported.");
		}

	}
	
/**
 * Lookup order: extension map, then content resolver, then a fixed type for "snb". Returns null if
 * all three fail.
 */
private String getMIMEType(File ids)
{
	String type = null;
	// Takes the text after the last dot, in lower case, e.g. "Report.PDF" gives "pdf". With no
	// dot, lastIndexOf returns -1, so the whole name is used: "README" gives "readme".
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
	final EditText input = new EditText(this);
	input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	
	AlertDialog.Builder dlg = new AlertDialog.Builder(this); 
	dlg.setMessage(msg);
	dlg.setView(input).setPositiveButton("OK",new DialogInterface.OnClickListener() 
	{
			@Override
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				switch (query)
				{
					case 11:
							m_MapDrvUserName=input.getText().toString();
							// The user-name answer chains straight into the password prompt.
							GetValueDialog("Please enter Mapdrive Password",null,12);
							break;
					case 12:						
							m_MapDrvPassword=input.getText().toString();
							// The first current selection's name is listed using the credentials
							// just entered.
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


/**
 * Returns the checked items in filtered display order, or null when none are selected or multi
 * mode is off. Assumes the non-null entries of m_SortArrayFiltered are packed at the front.
 */
private CFileFolder[] GetSelectItems()
{
	int count = SelectedCount();
	FileListAdapter fla = (FileListAdapter)getListAdapter();
	CFileFolder[] RdpSis = new CFileFolder[count];
	int ww=0;
	// Counts the non-null filtered indices, scanning up to the length of m_checked.
	for(int q=0;q<fla.m_checked.length;q++)
	{
		if(fla.m_SortArrayFiltered[q]!=null)
		{
			ww++;
		}
	}
	int p = 0 ;
	if(count>0)
	{
	for(int i=0;i<ww;i++)
	{
		if(fla.m_checked[fla.m_SortArrayFiltered[i]])
		{
			// p stays below count only while every checked item is also in the filtered list.
			RdpSis[p] = fla.m_env.m_fs.get(fla.m_SortArrayFiltered[i]);
			p++;
		}
	}return RdpSis;
	}else
		return null;
}
/**
 * Always 0 outside multi mode, even if items are still marked checked.
 */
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
			// m_checked is indexed by unfiltered item index, so the list position is mapped
			// through m_SortArrayFiltered first.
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
			// The select button shows empty, partial or full selection by comparing the checked
			// count with the number of listed items.
			if(SelectedCount() > 0 && SelectedCount()< getListAdapter().getCount() ){
				m_select.setBackgroundResource(R.drawable.selection_state_partial);
			}else if(SelectedCount() == getListAdapter().getCount()){
				m_select.setBackgroundResource(R.drawable.selection_state_full);
			}else if(SelectedCount() == 0){
				m_select.setBackgroundResource(R.drawable.selection_state_empty);
			}
		}
		else{
			// In single mode the tapped item becomes the only current selection before it is
			// opened.
			m_currentSelections = new CFileFolder[1];
			m_currentSelections[0] = f.m_env.m_fs.get(f.m_SortArrayFiltered[position]);
			OpenItem(m_currentSelections[0]);
		}
	}
}

	private boolean m_first_connection;
	private FileFolderLocationEnum m_Remote;
	private CFileFolder[] m_currentSelections;
	
	private boolean m_multiSelect;
	
	private Operations m_operation;
	private String m_MapDrvUserName;
	private String m_MapDrvPassword;
	
	
	private boolean m_multiMode;
	
	/**
	 * Chooses what happens to a remote file once it is ready: open, share, beam, or open in a
	 * chosen application.
	 */
	private boolean TO_OPEN;
	private boolean TO_BEAM;
	private boolean TO_SHARE;
	private boolean TO_OPEN_IN;
}
