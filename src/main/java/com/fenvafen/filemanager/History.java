/*
 * Lists the history entries stored for one machine, whose id arrives as the MachineId intent
 * extra, and hands a chosen entry back to the parent activity. update loads the list from
 * CCommonData.m_DBMgr into m_AllHistoryItemsArray and installs a new FileListAdapter, which reads
 * that field directly for its row count and row text. update runs in onCreate and again in every
 * onResume, so the list is reloaded whenever the screen comes back. A long press on any row offers
 * one menu item that, after confirmation, clears the machine's history and reloads the list.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class History extends ListActivity implements PopupMenu.OnMenuItemClickListener {
	/**
	 * Menu item id of the single popup entry.
	 */
	private static final int HIS_CLEAR = 0;
	private static final String HISTORY_MSG = "Are you sure you want to clear all history?";
	private ListView m_bkmrklv;
	/**
	 * Shared by update, the adapter and the click handler; replaced on every reload, and the
	 * adapter always reads the current list.
	 */
	ArrayList<String> m_AllHistoryItemsArray = null;
	String m_machineid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bkmrks_history_lv);
		// Locks landscape on tablets and portrait on other devices.
		if (CCommonData.isTablet(History.this))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		m_bkmrklv = (ListView) findViewById(android.R.id.list);
		m_bkmrklv.setOnItemLongClickListener(onLongClick);
		update();
	}

	@Override
	protected void onResume() {
		super.onResume();
		update();
	}

	private void update() {
		Intent intent = getIntent();
		// The machine id is read again on every update and kept for clearAndUpdate.
		m_machineid = intent.getStringExtra("MachineId");
		m_AllHistoryItemsArray = CCommonData.m_DBMgr.getHistory(m_machineid);
		// Only a leading empty entry is dropped: ["", "a"] becomes ["a"], while an empty entry
		// later in the list stays.
		if (m_AllHistoryItemsArray.size() != 0) {
			if (m_AllHistoryItemsArray.get(0).equals("")) {
				m_AllHistoryItemsArray.remove(0);
			}
		}

		FileListAdapter m_historyAdapter = new FileListAdapter(this, R.layout.bkmrk_his_custom_field,
				m_AllHistoryItemsArray, null);
		ToShowHistory(m_historyAdapter);
	}

	/********************************* Long Click *****************************************/
	private final AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			ViewGroup viewgroup = (ViewGroup) view;
			if (viewgroup != null) {
				if (position == -1) {
					return true;
				}
				ToOpenPopupMenu(view);
				return true;
			}
			return true;
		}
	};

	/*********************************
	 * Open Popup Menu
	 *****************************************/

	private void ToOpenPopupMenu(View view) {

		// The popup is anchored to the pressed row and holds only the clear-all entry.
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.getMenu().add(0, HIS_CLEAR, 0, "Clear all history");
		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case HIS_CLEAR:
				// History is cleared only after OK; Cancel just closes the confirmation.
				new AlertDialog.Builder(History.this).setMessage(HISTORY_MSG)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								clearAndUpdate();
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create().show();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Clears the stored history for this machine, then rebuilds the adapter and runs update, which
	 * loads the list again.
	 */
	private void clearAndUpdate() {
		CCommonData.m_DBMgr.clearHistory(m_machineid);
		m_AllHistoryItemsArray = CCommonData.m_DBMgr.getHistory(m_machineid);
		FileListAdapter m_HistoryAdapter = new FileListAdapter(History.this, R.layout.bkmrk_his_custom_field,
				m_AllHistoryItemsArray, null);
		ToShowHistory(m_HistoryAdapter);
		update();
	}

	private void ToShowHistory(FileListAdapter m_historyAdapter) {
		setListAdapter(m_historyAdapter);
		m_bkmrklv = getListView();
		// Sets multiple choice mode on the list each time an adapter is installed.
		m_bkmrklv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/********************************* Item Click *********************************/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ViewGroup viewgroup = (ViewGroup) v;
		if (viewgroup != null) {
			if (position == -1) {
				return;
			}
			// The row position indexes the same list the adapter shows.
			String FilePath = m_AllHistoryItemsArray.get(position);
			Intent intent = new Intent();
			intent.putExtra("BMP_HIS_PATH", FilePath);
			// The chosen path is set as the result of the parent activity, under the extra
			// BMP_HIS_PATH, before this screen closes.
			getParent().setResult(RESULT_OK, intent);
			finish();
		}
	}

	class FileListAdapter extends ArrayAdapter<int[]> {

		public FileListAdapter(Context context, int resource, ArrayList<String> objects, Object fopsobjects) {
			// Only the context and row layout reach ArrayAdapter; the list arguments are not
			// stored, so rows come from the outer m_AllHistoryItemsArray.
			super(context, resource);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.bkmrk_his_custom_field, null);
			}

			// If filling the row throws, the row is returned as it stands.
			try {

				ImageView img_folder = (ImageView) convertView.findViewById(R.id.icon);
				if (img_folder != null) {
					img_folder.setImageResource(R.drawable.tag);
				}
				TextView textField = (TextView) convertView.findViewById(R.id.bkmark_tv);
				if (textField != null) {
					textField.setText(m_AllHistoryItemsArray.get(position));
				}
			} catch (Exception exception) {

			}
			return convertView;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return (m_AllHistoryItemsArray != null) ? m_AllHistoryItemsArray.size() : 0;
		}
	}
}
