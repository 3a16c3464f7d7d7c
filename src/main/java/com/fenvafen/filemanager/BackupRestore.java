/*
 * Shows the backup host's name and where backed-up pictures, videos and music sit on it, based on
 * the "bkpMachineName" preference. With a name stored, it fills the host and three
 * backslash-separated folder paths ending in the device model name. With an empty name, it shows a
 * prompt to pick a host and hides the name and path views. onResume logs a Firebase Analytics
 * screen-view event each time the screen comes forward.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BackupRestore extends AppCompatActivity
{
	/**
	 * An empty string means no backup host has been chosen yet.
	 */
	private String m_bkpMachineName = "";

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.backed_up_files );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		setTitle( "My Backed Up Files" );

		if( CCommonData.isTablet( this ) )
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else
		{
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		SharedPreferences setting = getSharedPreferences( "Setting", 0 );

		m_bkpMachineName = setting.getString( "bkpMachineName", "" );

		if( !m_bkpMachineName.equals( "" ) )
		{
			setAllParamsForBackedUpFiles();
		}
		else
		{
			( (TextView) findViewById( R.id.tv_bkp_pc_msg2 ) ).setText( "" );
			( (TextView) findViewById( R.id.tv_bkp_pc_msg1 ) ).setText( "Please select Backup Host PC." );

			findViewById( R.id.tv_bkp_pc_name ).setVisibility( View.GONE );
			findViewById( R.id.tv_picture ).setVisibility( View.GONE );
			findViewById( R.id.tv_video ).setVisibility( View.GONE );
			findViewById( R.id.tv_music ).setVisibility( View.GONE );
			findViewById( R.id.tv_bkp_pc_msg2 ).setVisibility( View.GONE );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		FirebaseAnalytics mTrkr = FirebaseAnalytics.getInstance( this );
		Bundle bundle = new Bundle();
		bundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, "BackupRestore" );
		mTrkr.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, bundle );
	}

	private void setAllParamsForBackedUpFiles()
	{
		boolean hostIsXP = false;

		// A nonzero m_versionOS below 6 selects the "My Documents" layout, e.g. 5 gives "My
		// Documents\My Pictures\<model>". A value of 0 falls through to the plain
		// "Pictures\<model>" layout.
		if( CCommonData.m_versionOS < 6 && CCommonData.m_versionOS != 0 )
			hostIsXP = true;

		String strPictures;
		String strVideos;
		String strMusic;

		if( hostIsXP )
		{
			strPictures = "My Documents\\My Pictures\\" + CCommonData.localDeviceModelName();
			strVideos = "My Documents\\" + CCommonData.localDeviceModelName();
			strMusic = "My Documents\\My Music\\" + CCommonData.localDeviceModelName();
		}
		else
		{
			strPictures = "Pictures\\" + CCommonData.localDeviceModelName();
			strVideos = "Videos\\" + CCommonData.localDeviceModelName();
			strMusic = "Music\\" + CCommonData.localDeviceModelName();
		}

		TextView tvBkpHostComputerName = (TextView) findViewById( R.id.tv_bkp_pc_name );
		TextView tvBkpPicture = (TextView) findViewById( R.id.tv_picture );
		TextView tvBkpVideo = (TextView) findViewById( R.id.tv_video );
		TextView tvBkpMusic = (TextView) findViewById( R.id.tv_music );

		tvBkpHostComputerName.setText( m_bkpMachineName );
		tvBkpPicture.setText( strPictures );
		tvBkpVideo.setText( strVideos );
		tvBkpMusic.setText( strMusic );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int itemId = item.getItemId();
		if( itemId == android.R.id.home )
		{
			// Up closes the screen without setting a result, and the item still goes on to super.
			finish();
		}

		return super.onOptionsItemSelected( item );
	}
}
