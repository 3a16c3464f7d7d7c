/*
 * Lists the backup log records read from the shared database and lets the user select rows so the
 * matching CSV files can be opened, shared or deleted. m_logFileListToDisplay feeds
 * SelectFilesAdapter, which draws one row per record, and m_inEditMode switches those rows between
 * status text and a checkbox. Selection state lives only in the checkboxes of the currently
 * laid-out child views. For that reason the counting, single-file lookup and deletion helpers walk
 * m_lv's children and map each child index plus getFirstVisiblePosition back to a list index.
 * After each selection change the options menu is rebuilt through invalidateOptionsMenu, and its
 * items are dispatched by their title text.
 */
package com.fenvafen.filemanager;

import OLQ.BackupLogFileDetails;
import OLQ.CCommonData;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

public class BackupLogHistory extends AppCompatActivity {

	private ListView m_lv;
	private SelectFilesAdapter m_adapter = null;
	/**
	 * Backing list for the adapter. It is reread from the database by reloadListData, by
	 * onCreateOptionsMenu outside edit mode, and after each deletion.
	 */
	private ArrayList<BackupLogFileDetails> m_logFileListToDisplay = null;
	/**
	 * When true, rows show checkboxes instead of status text and the menu offers selection
	 * actions. Back or up clears this flag before the activity is allowed to finish.
	 */
	private boolean m_inEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_log_history);

		setTitle("Backup History");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		m_lv = findViewById(android.R.id.list);
		m_lv.setOnItemClickListener(new returnClickedItem());
		m_lv.setLongClickable(true);
		// A long press enters edit mode with only the pressed row checked. Child u maps to adapter
		// position u plus the first visible position, so with first visible position 3, child 2 is
		// position 5.
		m_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position != -1) {
					m_inEditMode = true;
					int count = m_lv.getChildCount();
					for (int u = 0; u < count; u++) {
						View v = m_lv.getChildAt(u);
						View rowView = (View) v;
						CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
						checkBox.setVisibility(View.VISIBLE);
						if (u + m_lv.getFirstVisiblePosition() == position) {
							checkBox.setChecked(true);
						}
						else {
							checkBox.setChecked(false);
						}
					}
					// Rebinding makes getView apply edit mode, which hides the status text on each
					// row.
					m_adapter.notifyDataSetChanged();
				}

				// Returning true consumes the long press, so the item click listener does not also
				// fire for the same touch.
				return true;
			}
		});

		if (CCommonData.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		reloadListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "BackupLogHistory");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

	/**
	 * Runs when setContentView installs the layout, before reloadListData has created the adapter.
	 * At that point m_adapter is null and the empty text is shown; afterwards setEmptyView takes
	 * over its visibility.
	 */
	public void onContentChanged() {

		super.onContentChanged();

		TextView emptyTextView = (TextView) findViewById(R.id.empty);

		if ((m_adapter == null) || (m_adapter.isEmpty() == true)) {
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			emptyTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is built with no items of its own, because its getCount reads
	 * m_logFileListToDisplay. The list therefore has to be assigned before setAdapter.
	 */
	private void reloadListData() {
		m_logFileListToDisplay = CCommonData.m_database.readLogFiles();
		m_adapter = new SelectFilesAdapter(this, R.layout.log_history_row);
		m_lv.setAdapter(m_adapter);
		TextView emptyTextView = (TextView) findViewById(R.id.empty);
		m_lv.setEmptyView(emptyTextView);
	}

	@Override
	public void onBackPressed() {
		doBeforeGoingBack();
	}

	private void doBeforeGoingBack() {

		if (m_inEditMode == true) {
			// Rebinding makes getView uncheck and hide every checkbox, and invalidating the menu
			// brings back the Select item.
			m_inEditMode = false;
			m_adapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}
		else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu is built from scratch on each call. Exactly one checked row adds Open with and
		// Share, any checked row adds Delete, and Select All is added whenever edit mode is on.
		// For example, two checked rows give only Delete and Select All.
		if (m_inEditMode == true) {
			if (checkSelectionsCount() > 0) {
				if (checkSelectionsCount() == 1) {
					MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Open with");
						item.setIcon(R.drawable.baseline_open_with_black_24);
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

						item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Share");
						item.setIcon(R.drawable.baseline_share_black_24);
						item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
				MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Delete");
					item.setIcon(R.drawable.baseline_delete_black_24);
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			MenuItem item = menu.add(Menu.NONE, 1, 1, "Select All");
			item.setIcon(R.drawable.baseline_select_all_black_24);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		}
		else {
			// Rereading the database decides whether Select is offered; an empty log list leaves
			// no Select item.
			m_logFileListToDisplay = CCommonData.m_database.readLogFiles();
            if (m_logFileListToDisplay.size() > 0) {
                MenuItem item = menu.add(Menu.NONE, 2, 3, "Select");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            else {
                menu.removeItem(2);
            }
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			doBeforeGoingBack();
		}
		else {
			// Items other than home are told apart by title, so a title changed in
			// onCreateOptionsMenu must be changed here as well.
			if (item.getTitle().toString().equalsIgnoreCase("Select")) {
				// Select only reveals checkboxes on rows that are laid out, and it enters edit
				// mode only if at least one row exists.
				int count = m_lv.getChildCount();
				for (int u = 0; u < count; u++) {
					View v = m_lv.getChildAt(u);
					View rowView = (View) v;
					CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
					checkBox.setVisibility(View.VISIBLE);
				}
				if (m_lv.getChildCount() > 0) {
					m_inEditMode = true;
				}
			} else if (item.getTitle().toString().equalsIgnoreCase("Select All")) {
				// Only rows currently laid out as child views are checked, not records scrolled
				// off screen.
				int count = m_lv.getChildCount();
				for (int u = 0; u < count; u++) {
					View v = m_lv.getChildAt(u);
					View rowView = (View) v;
					CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
					checkBox.setChecked(true);
				}
			} else if (item.getTitle().toString().equalsIgnoreCase("Delete")) {
				showDeleteConfirmationDialog();
			} else if (item.getTitle().toString().equalsIgnoreCase("Open with")) {
				// If no app handles text/csv, startActivity throws ActivityNotFoundException and
				// the same file is offered as text/plain instead.
				try {
					openCSVUsingThirdPartyApp(getSingleSelectedLogFile());
				}
				catch (ActivityNotFoundException anfe) {
					openCSVUsingDefaultTextEditor(getSingleSelectedLogFile());
				}
				m_inEditMode = false;
			} else if (item.getTitle().toString().equalsIgnoreCase("Share")) {
				shareFile(getSingleSelectedLogFile());
				m_inEditMode = false;
			}
			// After any action the adapter rebinds and the menu is rebuilt, so the edit-mode
			// changes made above appear on screen.
			m_adapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * For each checked visible row this removes the database record, rereads the list and deletes
     * the file at the stored path. Walking from the last child down leaves lower indexes in place
     * when later rows drop out of the reread list, as long as the database keeps returning records
     * in the same order.
     */
    private void deleteLogFiles() {

        int count = m_lv.getChildCount();
        for (int u = count - 1; u >= 0; u--) {
            View v = m_lv.getChildAt(u);
            View rowView = (View) v;
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
            if (checkBox.isChecked()) {
                String logPath = m_logFileListToDisplay.get(u + m_lv.getFirstVisiblePosition()).m_bkpFilePath;
                CCommonData.m_database.deleteSelectedLogFile(logPath);
                m_logFileListToDisplay = CCommonData.m_database.readLogFiles();
                File logFile = new File(logPath);
                logFile.delete();
            }
        }
    }

	/**
	 * Deletion happens only through the positive button. The dialog can be cancelled with back but
	 * not by touching outside it, and after deleting, edit mode ends and both the list and the
	 * menu are refreshed.
	 */
	private void showDeleteConfirmationDialog() {

		final Dialog dlg = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(false);

		final Button btnPositive = (Button) dlg.findViewById(R.id.dlg_btnPositive);
		final Button btnNegative = (Button) dlg.findViewById(R.id.dlg_btnNegative);
		btnPositive.setText("Delete");
		btnNegative.setText("Cancel");
		TextView dlgTitle = (TextView) dlg.findViewById(R.id.dlg_title);
		TextView dlgMessage = (TextView) dlg.findViewById(R.id.dlg_message);
		dlgTitle.setVisibility(View.GONE);
		dlgMessage.setText("Are you sure you want to delete?");

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                deleteLogFiles();
                m_inEditMode = false;
				m_adapter.notifyDataSetChanged();
				invalidateOptionsMenu();
				dlg.dismiss();
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Returns null unless exactly one visible checkbox is checked. In that case it builds a File
	 * from the record at that row's adapter position.
	 */
	private File getSingleSelectedLogFile() {

		File logFile = null;
		if (checkSelectionsCount() == 1) {
			int count = m_lv.getChildCount();
			for (int u = 0; u < count; u++) {
				View v = m_lv.getChildAt(u);
				View rowView = (View) v;
				CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
				if (checkBox.isChecked()) {
					String logPath = m_logFileListToDisplay.get(u + m_lv.getFirstVisiblePosition()).m_bkpFilePath;
					logFile = new File(logPath);
				}
			}
		}
		return logFile;
	}

    /**
     * Counts checked boxes among the laid-out child views only, so the result ranges from 0 to the
     * number of visible rows.
     */
    private int checkSelectionsCount() {

        int count = 0;
        int totalCount = m_lv.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            View v = m_lv.getChildAt(i);
            View rowView = (View) v;
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
            if (checkBox.isChecked()) {
                count++;
            }
        }
        return count;
    }

	/**
	 * Hands the file over as a FileProvider content URI with a read grant instead of a raw path.
	 * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
	 * paths.
	 */
	private void openCSVUsingThirdPartyApp(File csvFile) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri contentUri = FileProvider.getUriForFile(BackupLogHistory.this, "com.youlinq.atv.provider", csvFile);
		intent.setDataAndType(contentUri, "text/csv");
		startActivity(intent);
	}

	/**
	 * Fallback viewer that offers the same content URI typed as plain text.
	 */
	private void openCSVUsingDefaultTextEditor(File archiveFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri contentUri = FileProvider.getUriForFile(BackupLogHistory.this, "com.youlinq.atv.provider", archiveFile);
		intent.setDataAndType(contentUri, "text/plain");
		startActivity(intent);
	}

	/**
	 * Sends the file as a text/csv stream through a chooser titled with the file name. The read
	 * grant lets the chosen app open the content URI.
	 */
	private void shareFile(File file) {

		Intent share = new Intent();
		Uri contentUri = FileProvider.getUriForFile(BackupLogHistory.this, "com.youlinq.atv.provider", file);
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, contentUri);
		share.setType("text/csv");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, file.getName()));
	}

	/**
	 * In edit mode a tap makes the tapped row the only checked one, as a long press does.
	 * Otherwise it opens the record's file if that file still exists, trying a CSV viewer first
	 * and plain text second.
	 */
	class returnClickedItem implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			if (m_inEditMode == true) {
				int count = m_lv.getChildCount();
				for (int u = 0; u < count; u++) {
					View view = m_lv.getChildAt(u);
					View rowView = (View) view;
					CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.bkp_log_checkbox);
					checkBox.setVisibility(View.VISIBLE);
					if (u + m_lv.getFirstVisiblePosition() == position) {
						checkBox.setChecked(true);
					}
					else {
						checkBox.setChecked(false);
					}
				}
			} else {
				String logPath = m_logFileListToDisplay.get(position).m_bkpFilePath;
				File logFile = new File(logPath);
				if (logFile.exists() == true) {
					try {
						openCSVUsingThirdPartyApp(logFile);
					} catch (android.content.ActivityNotFoundException anfe) {
						openCSVUsingDefaultTextEditor(logFile);
					}
				}
			}
		}
	}

	/**
	 * Holds no items of its own: getCount and getView both read m_logFileListToDisplay, so the
	 * element type plays no part.
	 */
	private class SelectFilesAdapter extends ArrayAdapter<int[]> {

		private SelectFilesAdapter(Context context, int resource) {
			super(context, resource);
		}

		public int getCount() {
			return m_logFileListToDisplay.size();
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates a new row. Each text field
		 * is cleared before it is filled, because a recycled row still carries the previous
		 * record's values.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					view = inflater.inflate(R.layout.log_history_row, null);
				}
			}

			TextView tvLogFilename = (TextView) view.findViewById(R.id.tv_log_filename);
			TextView tvDateTime = (TextView) view.findViewById(R.id.tv_date_time);
			TextView tvStatus = (TextView) view.findViewById(R.id.tv_bkp_status);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.bkp_log_checkbox);
			ImageView bkp_iv = (ImageView) view.findViewById(R.id.bg_bkp_iv_circular_shape);
			ImageView bkp_complete_iv = (ImageView) view.findViewById(R.id.bkp_complete_iv);
			TextView tvFailedDetails = (TextView) view.findViewById(R.id.tv_log_bkp_failed_details);

			if (m_inEditMode == true) {
				checkBox.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.GONE);
			}
			else {
				// Unchecking here is how selections are cleared when edit mode ends and the
				// adapter rebinds.
				checkBox.setChecked(false);
				checkBox.setVisibility(View.GONE);
				tvStatus.setVisibility(View.VISIBLE);
			}
			tvLogFilename.setText("");
			tvDateTime.setText("");
			tvStatus.setText("");
			checkBox.setTag(index);
			int bkpCount;
			String bkpSize, bkpTime, bkpStatus, bkpFilePath;
			int bkpFailedCount;
			String bkpFailedSize;
			BackupLogFileDetails logFileDetails = m_logFileListToDisplay.get(index);
			bkpCount = logFileDetails.m_bkpCount;
			bkpSize = logFileDetails.m_bkpSize;
			bkpTime = logFileDetails.m_bkpTime;
			bkpStatus = logFileDetails.m_bkpStatus;
			bkpFilePath = logFileDetails.m_bkpFilePath;
			bkpFailedCount = logFileDetails.m_bkpFailedCount;
			bkpFailedSize = logFileDetails.m_bkpFailedSize;

			// With m_bkpCount 12 and m_bkpSize "3 MB", this reads "12 items (3 MB) backed up".
			tvLogFilename.setText(bkpCount + " items (" + bkpSize + ") backed up");
			tvDateTime.setText(bkpTime);
			tvStatus.setText(bkpStatus);

			if (bkpFailedCount > 0) {
				tvFailedDetails.setVisibility(View.VISIBLE);
				tvFailedDetails.setText(bkpFailedCount + " items failed backup");
			} else {
				tvFailedDetails.setVisibility(View.GONE);
			}

			// The success badge needs both zero failures and a status of exactly "Complete". Any
			// other status, or even a single failure, gets the second background and no thumb
			// icon.
			if ((bkpFailedCount == 0) && (bkpStatus.equals("Complete"))) {
				bkp_iv.setImageResource(R.drawable.bg_bkp_status1);
				bkp_complete_iv.setImageDrawable(getResources().getDrawable(R.drawable.outline_thumb_up_black_24));
			} else {
				bkp_iv.setImageResource(R.drawable.bg_bkp_status2);
				bkp_complete_iv.setImageDrawable(null);
			}

			// Any change to a checkbox rebuilds the menu, so Open with, Share and Delete follow
			// the current selection count.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    invalidateOptionsMenu();
				}
			});

			return view;
		}
	}
}
