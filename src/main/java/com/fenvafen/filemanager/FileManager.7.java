package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.COlqManager;
import OLQ.OLQUIInterface;
import OLQ.ProfileRecord;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

// This file shows one section of the FileManager class: its dialogs, progress bar handling,
// reconnection logic and the background zip/unzip task. It relies on these members declared elsewhere in the class:
//   private static void unZipAll(File file, File file1) throws IOException
//   private void resetSerachAndPathBar()
//   private void Refresh()
//   private void zipFile(String s, String s1, String s2) throws IOException
//   private void zipMultipleFiles(String s, String s1) throws IOException
//   private void zipFolder(String s, String s1, String s2) throws Exception
//   private void ErrorMsg(String s)
//   private void startProgressBar(Integer integer)
public class FileManager extends ListActivity
implements
PopupMenu.OnMenuItemClickListener,
OLQUIInterface
{
	/** Local Data Members **/

	private ProgressDialog					m_progressDialog;
	private int m_ParamDisconnectBehaviour;
	private final static int PARAM_DISCONNECTBEHAVIOUR_ABORTED = 1;
	private final static int PARAM_DISCONNECTBEHAVIOUR_PASSIVE = 2;
	private final static int PARAM_DISCONNECTBEHAVIOUR_ERROR = 3;
	private boolean m_autoConnect;
	private ImageButton m_disconnect;
	private String m_ConnectionError;
	private boolean m_firstException;

	private void reconnectFM()
	{
		CCommonData.m_OlqManager.SetConnectionState(COlqManager.ConnectionStates.CONNECTION_STATE_CONNECTION_STARTED);
		m_firstException = true; 
		startReconnectProgressBar("Communication with Host is interrupted. Trying to Reconnect, Please wait...");
		String ipAddr;
		String[] parts;
		int tcpPort;
		// The profile must be put back before either branch, because both notify calls read
		// CCommonData.m_OlqManager.m_ProfRecd.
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
			// Needs a colon in m_IpList and a number after it. For example, "host:5000" gives
			// ipAddr "host" and tcpPort 5000. With no colon, parts[1] throws; a non-numeric port
			// makes parseInt throw.
			tcpPort = Integer.parseInt(parts[1]);
			CCommonData.m_client.notifyDirectConnectionForToolsMode(CCommonData.m_OlqManager.m_ProfRecd, ipAddr, tcpPort, false);
		}
	}

	private final ProfileRecord m_tempPr;
	
	private void reconnectError()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unable to communicate with Host. Please check network connectivity and try again.");
		builder.setCancelable(false);
		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The old dialog is closed first so that reconnectFM builds a new one rather than
				// reusing it.
				closeProgressBar();
				reconnectFM();
			}
		});

		builder.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{        	
				// Result code 166 tells the caller that the user aborted the reconnect.
				setResult(166);
				FileManager.this.finish();
			}
		});	            

		AlertDialog alert = builder.create();
		alert.show();
	}
	private void MessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// The list is refreshed at most once per flag, and the flag is cleared straight
				// after.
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
	private void AskConfirmationtoDisconnect(boolean ASK, String msg) {
		if (ASK == true) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(msg)
			.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					// The behaviour is set to ABORTED before disconnecting, so a later call with
					// ASK false stays silent.
					m_ParamDisconnectBehaviour = PARAM_DISCONNECTBEHAVIOUR_ABORTED;
					startProgressBar(2);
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
			// Only a behaviour that is not yet set reaches here. Storing ERROR means a later
			// silent call does not show the error a second time.
			default:
				m_ParamDisconnectBehaviour = PARAM_DISCONNECTBEHAVIOUR_ERROR;
				ErrorMsg(m_ConnectionError);
			}
		}
	}
	
	private void closeProgressBar() 
	{
		if (m_progressDialog != null) 
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
	}
	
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
							// Still connected: drop the link and stop auto-connect. Not connected:
							// there is nothing to cancel, so the screen closes.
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
	private boolean m_needOfRefresh;
	
	@Override
	public void DrawCursor(Bitmap cursor, int x, int y) {
	}
	
	@Override
	public String whoAmI() {
		return "File Manager UI"; //$NON-NLS-1$
	}


	private int m_ZipType;
	private boolean m_localSearch;
	private boolean m_remoteSearch;


	private class zipProcess extends AsyncTask<String,Void,Integer> 
	{
		// m_ZipType: 1 = file, 2 = folder, 3 = multiple files, 4 = unzip
		@Override
		protected Integer doInBackground(String... params)
		{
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
			// The catch also covers exceptions thrown from Refresh or the search reset. Every path
			// closes the progress bar.
			try
			{
				if(tag==0)
				{
					closeProgressBar();
					Refresh();
					// The search view is reset only after the refresh, and only while a search is
					// active.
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
				closeProgressBar();
				MessageDialog1("ZIP-UNZIP failed, Please try again.");
				Log.d("ZIP", "problems in Zip-Unzip2");
			}		
		}
	}
}
