/*
 * Lets the user choose, for one media kind picked by an intent extra, which backed-up folders are
 * marked for deletion, and hands the current mode string back to the caller. onCreate works out
 * the kind, reads the saved master switch and mode from the "Setting" preferences, and points
 * m_indexToDisplay at that kind's backup index list in CCommonData. It then builds the list
 * through SelectFilesAdapter. Row switches, the master switch and the ALL ON / ALL OFF menu items
 * change doBackup on the shared BackupIndexType objects, the stored folder paths for this kind in
 * CCommonData.m_database, and the mode string. The menu appears only while m_flagMenu is 1, which
 * follows the master switch.
 */
package com.fenvafen.filemanager;

import OLQ.BackupIndexType;
import OLQ.CCommonData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class BackupRemoveFileSelect extends AppCompatActivity
{
	/**
	 * These values go into m_itemType and are passed to the database calls to keep the three media
	 * kinds apart; m_itemType stays -1 when no known extra arrives.
	 */
	private final int PHOTOS = 1;
	private final int VIDEOS = 2;
	private final int AUDIO = 3;
	/**
	 * Defaults used when the preferences hold no value yet: only photos start with the master
	 * switch on and mode "S".
	 */
	private final boolean m_defaultSwitchRemoveForPhotos = true;
	private final boolean m_defaultSwitchRemoveForVideos = false;
	private final boolean m_defaultSwitchRemoveForAudio = false;
	private final String m_defaultSettingRemovePhotosFolder = "S";
	private final String m_defaultSettingRemoveVideosFolder = "N";
	private final String m_defaultSettingRemoveAudioFolder = "N";
	/**
	 * Assigned by reference to CCommonData's backup list, so doBackup changes made here land on
	 * the same objects that other holders of that list see.
	 */
	ArrayList<BackupIndexType> m_indexToDisplay = null;
	private SelectFilesAdapter m_adapter = null;
	private ListView m_lv;
	private int m_itemType = -1;
	/**
	 * A value of 1 makes onCreateOptionsMenu add ALL ON / ALL OFF, and 0 leaves the menu empty; it
	 * stays -1 until onCreate sets it.
	 */
	private int m_flagMenu = -1;
	private Switch m_switchForRemove;
	/**
	 * Read by getView for every row: "N" forces every row switch off, "A" forces every row switch
	 * on, and any other value such as "S" shows each item's own doBackup.
	 */
	private String m_settingRemoveFolderForCurrentType;
	private boolean m_switchRemoveForCurrentType;
	private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// isPressed filters out changes that do not come from a touch, so the setChecked call
			// in onCreate does not run this block or rewrite preferences.
			if( buttonView.isPressed() )
			{
				if( buttonView.getId() == R.id.bkp_switch_item_remove_setting )
				{
					if( isChecked )
					{
						m_switchRemoveForCurrentType = true;
						// Turning the master switch on resets the mode to "S" so rows show their
						// per-item flags; turning it off sets "N" and hides the list.
						m_settingRemoveFolderForCurrentType = "S";
						m_lv.setVisibility( View.VISIBLE );
						m_flagMenu = 1;
						// Makes onCreateOptionsMenu run again so the menu matches the new
						// m_flagMenu.
						invalidateOptionsMenu();
					}
					else
					{
						m_switchRemoveForCurrentType = false;
						m_settingRemoveFolderForCurrentType = "N";
						m_lv.setVisibility( View.GONE );
						m_flagMenu = 0;
						invalidateOptionsMenu();
					}

					if( isChecked )
					{
						// On switching on, the filter settings for this kind are refreshed first,
						// and then a fresh adapter rebuilds every row from the updated list.
						CCommonData.m_backupOperation.updateDelayDeleteSettingsFiltersOnOffChange( m_indexToDisplay, m_itemType );

						reloadListData();
					}
				}

				// Runs for both directions, so switching off also stores false and "N" for this
				// kind.
				CCommonData.m_isBackupSettingModified = true;
				saveAllUserProvidedSettingsIfChanged();
			}
		}
	};
	/**
	 * Rows react only through their own switches, so item clicks do nothing.
	 */
	class returnClickedItem implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parentAdapter, View v, int position, long id)
		{

		}
	}
	/**
	 * Set only when the saved master switch for the kind is on; it decides the first list
	 * visibility and menu flag.
	 */
	private boolean m_loadListView = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.backup_remove_file_select );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		m_lv = (ListView) findViewById( android.R.id.list );
		m_lv.setOnItemClickListener( new returnClickedItem() );

		// Tablets are locked to landscape and other devices to portrait.
		if( CCommonData.isTablet( this ) )
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		m_switchForRemove = (Switch) findViewById( R.id.bkp_switch_item_remove_setting );
		m_switchForRemove.setOnCheckedChangeListener( switchListener );

		Intent i = getIntent();
		SharedPreferences setting = getSharedPreferences( "Setting", 0 );

		// Extras are checked in order, so if several are true, photos win over videos and videos
		// over audio.
		if( i.getBooleanExtra( "REMOVE_IMAGE_FOLDERS", false ) )
		{
			m_itemType = PHOTOS;
			setTitle( "Delete Photos - Select Folders" );

			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForPhotos", m_defaultSwitchRemoveForPhotos );

			( (TextView) findViewById( R.id.bkp_tv_item_remove_setting_text2 ) ).setText( "Delete Photos" );

            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexImage;
		}
		else if( i.getBooleanExtra( "REMOVE_VIDEO_FOLDERS", false ) )
		{
			m_itemType = VIDEOS;
			setTitle( "Delete Videos - Select Folders" );

			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForVideos", m_defaultSwitchRemoveForVideos );

			( (TextView) findViewById( R.id.bkp_tv_item_remove_setting_text2 ) ).setText( "Delete Videos" );

            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexVideo;
		}
		else if( i.getBooleanExtra( "REMOVE_AUDIO_FOLDERS", false ) )
		{
			m_itemType = AUDIO;
			setTitle( "Delete Audio - Select Folders" );

			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForAudio", m_defaultSwitchRemoveForAudio );

			( (TextView) findViewById( R.id.bkp_tv_item_remove_setting_text2 ) ).setText( "Delete Audio" );

            m_indexToDisplay = CCommonData.m_backupOperation.m_bkpData.alBackedUpIndexAudio;
		}
		else
		{
			// With no known extra, m_itemType stays -1, and none of the type-specific preference
			// reads or writes below do anything.
			Log.e( "RFS", "BackupFileSelect Undefined State" );
		}

		if( m_itemType == PHOTOS || m_itemType == VIDEOS || m_itemType == AUDIO )
		{
			// This programmatic setChecked is not a press, so switchListener skips its body.
			m_switchForRemove.setChecked(m_switchRemoveForCurrentType);

			if( m_switchRemoveForCurrentType )
			{
				m_loadListView = true;
			}
		}

		if( m_loadListView )
		{
			m_lv.setVisibility( View.VISIBLE );
			m_flagMenu = 1;
			invalidateOptionsMenu();
		}
		else
		{
			m_lv.setVisibility( View.GONE );
			m_flagMenu = 0;
			invalidateOptionsMenu();
		}

		// Loads the mode string that getView calls equalsIgnoreCase on, so it must run before
		// reloadListData.
		getUserPreferredData();

		reloadListData();
	}

	/**
	 * Reloads both the mode string and the master switch for the current kind from "Setting" using
	 * kind-specific keys; nothing is read when m_itemType is unknown.
	 */
	private void getUserPreferredData()
	{
		SharedPreferences setting = getSharedPreferences( "Setting", 0 );

		if( m_itemType == PHOTOS )
		{
			m_settingRemoveFolderForCurrentType = setting.getString( "settingRemovePhotosFolder", m_defaultSettingRemovePhotosFolder );
			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForPhotos", m_defaultSwitchRemoveForPhotos );
		}
		else if( m_itemType == VIDEOS )
		{
			m_settingRemoveFolderForCurrentType = setting.getString( "settingRemoveVideosFolder", m_defaultSettingRemoveVideosFolder );
			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForVideos", m_defaultSwitchRemoveForVideos );
		}
		else if( m_itemType == AUDIO )
		{
			m_settingRemoveFolderForCurrentType = setting.getString( "settingRemoveAudioFolder", m_defaultSettingRemoveAudioFolder );
			m_switchRemoveForCurrentType = setting.getBoolean( "switchRemoveForAudio", m_defaultSwitchRemoveForAudio );
		}
	}

	/**
	 * Clears every stored path for this kind first. Turning on then marks every item and inserts
	 * each FOLDER item's path, or each folder of an APP item's appInfo. Turning off only clears
	 * the flags, leaving the table empty for this kind. The caller sets the mode string
	 * beforehand, and that string is what the redrawn rows follow.
	 */
	private void changeSettingsAllOnOff( boolean doTurnAllOn )
	{
		if( doTurnAllOn )
		{
			CCommonData.m_database.deleteAllFolderPathToBeRemoved( m_itemType );

			for( BackupIndexType bit : m_indexToDisplay )
			{
				bit.doBackup = true;

				if( bit.type == BackupIndexType.IndexType.FOLDER )
				{
					CCommonData.m_database.insertFolderPathToBeRemoved( bit.folderPath, m_itemType );
				}
				else if( bit.type == BackupIndexType.IndexType.APP )
				{
					if( bit.appInfo != null )
					{
						if( bit.appInfo.folders != null )
						{
							for( String folderPath : bit.appInfo.folders )
							{
								CCommonData.m_database.insertFolderPathToBeRemoved( folderPath, m_itemType );
							}
						}
					}
				}
			}
		}
		else
		{
			CCommonData.m_database.deleteAllFolderPathToBeRemoved( m_itemType );

			for( BackupIndexType bit : m_indexToDisplay )
			{
				bit.doBackup = false;
			}
		}

		// Needs m_adapter to exist; onCreate creates it through reloadListData before the menu can
		// be used.
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * A new adapter each time rebuilds all rows from m_indexToDisplay and the current mode string.
	 */
	private void reloadListData()
	{
		m_adapter = new SelectFilesAdapter( this,
				R.layout.remove_local_file_row );
		m_lv.setAdapter( m_adapter );
	}

	/**
	 * Writes the mode string and the master switch for the current kind each time it is called,
	 * without comparing them first; apply queues the write.
	 */
	private void saveAllUserProvidedSettingsIfChanged()
	{
		SharedPreferences setting = getSharedPreferences( "Setting", 0 );
		SharedPreferences.Editor editor = setting.edit();

		if( m_itemType == PHOTOS )
		{
			editor.putString( "settingRemovePhotosFolder", m_settingRemoveFolderForCurrentType );
			editor.putBoolean( "switchRemoveForPhotos", m_switchRemoveForCurrentType );
		}
		else if( m_itemType == VIDEOS )
		{
			editor.putString( "settingRemoveVideosFolder", m_settingRemoveFolderForCurrentType );
			editor.putBoolean( "switchRemoveForVideos", m_switchRemoveForCurrentType );
		}
		else if( m_itemType == AUDIO )
		{
			editor.putString( "settingRemoveAudioFolder", m_settingRemoveFolderForCurrentType );
			editor.putBoolean( "switchRemoveForAudio", m_switchRemoveForCurrentType );
		}

		editor.apply();
	}

	/**
	 * Returns the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera"; null input
	 * or input with no slash gives null.
	 */
	private String getOnlyFolderNameUsingFullPath( String fullFolderPath )
	{
		String fileName = null;

        if( fullFolderPath != null )
        {
			if( fullFolderPath.contains("/") )
			{
				String[] a = fullFolderPath.split("[/]");
				fileName = a[a.length - 1];
			}
        }

		return fileName;
	}

	/**
	 * Strips the last name and its slash by length: "/sdcard/DCIM/Camera" is 19 characters and
	 * "Camera" is 6, so substring(0, 19 - 7 = 12) gives "/sdcard/DCIM". Null input or input with
	 * no slash gives null.
	 */
	private String getOnlyFolderPathUsingFullPath( String fullFolderPath )
	{
		String folderPath = null;

		if( fullFolderPath != null )
		{
			if( fullFolderPath.contains("/") )
			{
				String[] a = fullFolderPath.split("[/]");
				String folderName = a[a.length - 1];
				int folderNameLength = folderName.length();
				int fullFolderNameLength = fullFolderPath.length();
				int length = fullFolderNameLength - (folderNameLength + 1);

				folderPath = fullFolderPath.substring( 0, length );
			}
		}

		return folderPath;
	}

	@Override
	public void onBackPressed()
	{
		doBeforeGoingBack();
	}

	/**
	 * Hands the current mode string back under "removeFileSelectionValue" with RESULT_OK, then
	 * finishes; back and Up both come through here.
	 */
	private void doBeforeGoingBack()
	{
		Intent iBundle = new Intent();
		iBundle.putExtra("removeFileSelectionValue",  m_settingRemoveFolderForCurrentType);

		// Return appropriate result code as this activity is finished
		setResult( Activity.RESULT_OK, iBundle );
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		doBeforeGoingBack();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Returning false when m_flagMenu is not 1 means no menu is shown.
		if( m_flagMenu == 1 )
		{
			// Items are added without ids, so onOptionsItemSelected tells them apart by title
			// text.
			menu.add( getResources().getString( R.string.ALL_ON ) ).setShowAsAction( MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
			menu.add( getResources().getString( R.string.ALL_OFF ) ).setShowAsAction( MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if( item.getItemId() == android.R.id.home )
		{
			doBeforeGoingBack();
		}
		else
		{
			// Titles are compared ignoring case. ALL OFF sets mode "N" before
			// changeSettingsAllOnOff, so the redrawn rows all show off.
			if( item.getTitle().toString().equalsIgnoreCase( getResources().getString( R.string.ALL_OFF ) ) )
			{
				CCommonData.m_isBackupSettingModified = true;
				m_settingRemoveFolderForCurrentType = "N";

				changeSettingsAllOnOff( false );

				return true;
			}
			else if( item.getTitle().toString().equalsIgnoreCase( getResources().getString( R.string.ALL_ON ) ) )
			{
				CCommonData.m_isBackupSettingModified = true;
				// "A" is set before the redraw so every row shows on, matching the database that
				// changeSettingsAllOnOff just filled.
				m_settingRemoveFolderForCurrentType = "A";

				changeSettingsAllOnOff( true );

				return true;
			}
		}

		return super.onOptionsItemSelected( item );
	}

	/**
	 * Holds no items of its own; the count and each row come straight from m_indexToDisplay by
	 * position.
	 */
	private class SelectFilesAdapter extends ArrayAdapter<int[]>
	{
		public static final int ROW_TYPE_0_APP_SPECIFIC = 0;
		public static final int ROW_TYPE_1_OUTSIDE_APP = 1;

		public SelectFilesAdapter( Context context, int row )
		{
			super( context, row );
		}

		@Override
		public int getCount()
		{
			return m_indexToDisplay.size();
		}

		@Override
		public int getViewTypeCount()
		{
			// There is only one view type, so app rows and folder rows share recycled views, and
			// getView must reset every field it sets.
			return 1;
		}

		/**
		 * APP items map to ROW_TYPE_0_APP_SPECIFIC, and every other item type maps to
		 * ROW_TYPE_1_OUTSIDE_APP.
		 */
		public int GetTypeForPosition( int position )
		{
			int type = ROW_TYPE_1_OUTSIDE_APP;

			BackupIndexType bit = m_indexToDisplay.get(position);
			if( bit.type == BackupIndexType.IndexType.APP )
			{
				type = ROW_TYPE_0_APP_SPECIFIC;
			}

			return type;
		}

		@Override
		public int getItemViewType( int position )
		{
			int type = 0;

			return type;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			Drawable folderIconImage = null;

			if( convertView == null )
			{
				LayoutInflater vi = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

				if( vi != null )
					convertView = vi.inflate( R.layout.remove_local_file_row, null );

			}

			ImageView iv = (ImageView) convertView.findViewById( R.id.delete_iv_folder );
			TextView tvFolder = (TextView) convertView.findViewById( R.id.tvContentFolder );
			TextView tvFiles = (TextView) convertView.findViewById( R.id.tvContent2 );//Files
			TextView tvPath = (TextView) convertView.findViewById( R.id.tvContentPath );
			Switch switchRemove = (Switch) convertView.findViewById( R.id.remove_file_switch );

			tvFolder.setText( "" );
			tvFiles.setText( "" );
			tvPath.setText( "" );
			// The tag tells the listener which item the switch belongs to. The old listener is
			// removed before setChecked, so restoring a recycled switch does not write to the
			// database.
			switchRemove.setTag( position );
			switchRemove.setOnCheckedChangeListener( null );

			String tableName = "";
			String fullPath = "";
			String strFileValue = "";
			String totalSizeString = "";
			int type = GetTypeForPosition( position );

            BackupIndexType bit = m_indexToDisplay.get(position);

			totalSizeString = CCommonData.formattedSizeString( bit.folderSize );
			// For example, fileCount 12 gives "Total 12 (" followed by the formatted folderSize
			// and ")".
			strFileValue = "Total " + bit.fileCount + " (" + totalSizeString + ")";

			if( type == ROW_TYPE_0_APP_SPECIFIC )
			{
                tableName = bit.folderPath;

                if( bit.appInfo != null )
                    folderIconImage = bit.appInfo.icon;

				tvFolder.setText( tableName );

				if( folderIconImage != null )
					iv.setImageDrawable( folderIconImage );
				else
					iv.setImageDrawable( getResources().getDrawable( R.drawable.folder ) );

				tvFiles.setText( strFileValue );
				// App rows hide the path line; folder rows set it VISIBLE again because the views
				// are recycled.
				tvPath.setVisibility( View.GONE );

				if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "N" ) )
				{
					switchRemove.setChecked( false );
				}
				else if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
				{
					switchRemove.setChecked( true );
				}
				else
				{
					// Only a mode other than "N" or "A" shows the item's own flag.
					switchRemove.setChecked( bit.doBackup );
				}
			}
			else if( type == ROW_TYPE_1_OUTSIDE_APP )
			{
                fullPath = bit.folderPath;
				tableName = getOnlyFolderNameUsingFullPath( fullPath );

				tvFolder.setText( tableName );
				tvPath.setVisibility( View.VISIBLE );
				tvPath.setText( getOnlyFolderPathUsingFullPath( fullPath ) );

				tvFiles.setText( strFileValue );

				iv.setImageDrawable( getResources().getDrawable( R.drawable.folder ) );

				if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "N" ) )
				{
					switchRemove.setChecked( false );
				}
				else if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
				{
					switchRemove.setChecked( true );
				}
				else
				{
                    switchRemove.setChecked( bit.doBackup );
				}
			}

			switchRemove.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// The position comes from the tag set for this row in getView.
							int position = (Integer) buttonView.getTag();

							BackupIndexType bit = m_indexToDisplay.get(position);
							if( bit.type == BackupIndexType.IndexType.APP )
							{
								if( !isChecked )
								{
									CCommonData.m_isBackupSettingModified = true;
									bit.doBackup = false;

									if( bit.appInfo != null )
									{
										if( bit.appInfo.folders != null )
										{
											for( String folderToBeRemoved : bit.appInfo.folders )
											{
												// Unchecking an app removes each of its folders
												// through the LIKE-named delete; checking inserts
												// each one.
												CCommonData.m_database.deleteFolderPathToBeRemovedLike( folderToBeRemoved, m_itemType );
											}
										}
									}

									// A single-row change moves the mode from "A" to "S", or from
									// "N" to "S" when checking, because rows no longer all match;
									// unchecking under "N" keeps "N".
									if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
								}
								else
								{
									CCommonData.m_isBackupSettingModified = true;
									bit.doBackup = true;

									if( bit.appInfo != null )
									{
										if( bit.appInfo.folders != null )
										{
											for( String folderToBeAdded : bit.appInfo.folders )
											{
												CCommonData.m_database.insertFolderPathToBeRemoved( folderToBeAdded, m_itemType );
											}
										}
									}

									if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "N" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
									else if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
								}
							}
							else if( bit.type == BackupIndexType.IndexType.FOLDER )
							{
								if( !isChecked )
								{
									CCommonData.m_isBackupSettingModified = true;
									bit.doBackup = false;

									// Folder rows add or remove only their own path for this kind.
									CCommonData.m_database.deleteFolderPathToBeRemoved( bit.folderPath, m_itemType );

									if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
								}
								else
								{
									CCommonData.m_isBackupSettingModified = true;
									bit.doBackup = true;

									CCommonData.m_database.insertFolderPathToBeRemoved( bit.folderPath, m_itemType );

									if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "N" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
									else if( m_settingRemoveFolderForCurrentType.equalsIgnoreCase( "A" ) )
									{
										m_settingRemoveFolderForCurrentType = "S";
									}
								}
							}

							// Saves the updated mode string after each row change; the master
							// switch value is written unchanged.
							saveAllUserProvidedSettingsIfChanged();
						}
					}
			);

			return convertView;
		}
	}
}
