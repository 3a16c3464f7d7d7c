/*
 * Lets the user choose where backups go on the host computer: a default location, a dropoff folder
 * or a custom root, each shown as its own photo, video and audio paths. onCreate reads the saved
 * choice from the "Setting" preferences, builds the default custom path from the logged-in user
 * name and the device name, ticks the matching radio, shows only that mode's group of fields, then
 * fills every path label through setValueAsPerUserInput. Radio clicks change the mode and save it
 * at once. The custom root is edited in a dialog whose Save button checks for a drive-letter path
 * and falls back to the default path otherwise. The fields m_locationOnHost,
 * m_customLocationByUser and m_separateFolders are the shared state written back to preferences on
 * radio clicks, on back or up, and on destroy.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsBackupDestinationSelection extends AppCompatActivity
{
	/**
	 * Device name used in every generated path: the saved custom name when "isCustomDeviceName" is
	 * set, otherwise the default name from CCommonData.
	 */
	String m_deviceNameLocal = null;
	/**
	 * One of "default", "dropoff" or "custom". It is read from preferences in onCreate and
	 * replaced on each radio click.
	 */
	private String m_locationOnHost = null;
	/**
	 * Custom root as last saved. Once saveCustomFolderSettings runs it always ends with a
	 * backslash.
	 */
	private String m_customLocationByUser = null;
	/**
	 * True puts photos, videos and audio in Pictures, Videos and Music under the custom root.
	 * False puts all three straight into the root.
	 */
	private boolean m_separateFolders = true;

	private RadioButton radio_default = null;
	private RadioButton radio_dropoff = null;
	private RadioButton radio_custom = null;

	/**
	 * Created on first use by openDeviceNameChangeDialog and reused for every later opening.
	 */
	private Dialog m_customFolderEditDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_backup_destination_selection);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Backup Location on Host");

		if (CCommonData.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);

		boolean isCustomDeviceName = settings.getBoolean("isCustomDeviceName", false);
		String defaultDevName = CCommonData.getDefaultDeviceNameForSettings(this);

		if (isCustomDeviceName)
		{
			String savedDevName = settings.getString("deviceName", defaultDevName);
			m_deviceNameLocal = savedDevName;
		}
		else
			m_deviceNameLocal = defaultDevName;

		// This must be built before setValueAsPerUserInput runs below, since that method
		// substitutes it for any root containing %userprofile%.
		m_defaultCustomPath = "%userprofile%\\YouLinQ\\From " + CCommonData.m_AppSetting.OLQSettingsLoggedUserName + " (" + m_deviceNameLocal + ")";

		radio_default = findViewById(R.id.radio_default_destination);
		radio_dropoff = findViewById(R.id.radio_dropoff_destination);
		radio_custom = findViewById(R.id.radio_custom_destination);

		radio_default.setOnClickListener(radio_listener);
		radio_dropoff.setOnClickListener(radio_listener);
		radio_custom.setOnClickListener(radio_listener);

		findViewById(R.id.bkp_tv_edit_custom_folder).setOnClickListener(listener);
		findViewById(R.id.rl_bkp_setting_change_root_folder_value).setOnClickListener(listener);

		String location = settings.getString("locationOnHost", "default");
		String custom = settings.getString("customLocationByUser", null);
		boolean separateFolders = settings.getBoolean("separateFolders", true);

		m_locationOnHost = location;
		m_separateFolders = separateFolders;

		// With nothing saved yet, the custom root falls back to the default custom path. That path
		// contains %userprofile%, so setValueAsPerUserInput shows it with a trailing separator.
		if (custom == null)
			m_customLocationByUser = m_defaultCustomPath;
		else
			m_customLocationByUser = custom;

		// A stored value other than these three sets no tick drawables and toggles no field group,
		// so the layout's own visibility remains.
		if (location.equalsIgnoreCase("default"))
		{
			radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
			radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			doWhenDefaultLocationSelected();
		}
		else if (location.equalsIgnoreCase("dropoff"))
		{
			radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
			radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			doWhenDropoffLocationSelected();
		}
		else if (location.equalsIgnoreCase("custom"))
		{
			radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
			radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
			doWhenCustomLocationSelected();
		}

		// The labels of all three modes are filled whichever mode is active; only their visibility
		// differs.
		setValueAsPerUserInput(m_customLocationByUser, separateFolders);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Logs a screen_view event on every resume, not only on first creation.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsBackupDestinationSelection");
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
	}

	/**
	 * Each mode shows its own field group and hides the other two, so exactly one group is visible
	 * after any of these three calls.
	 */
	private void doWhenDefaultLocationSelected()
	{
		showDefaultLocationFields();
		hideCustomLocationFields();
		hideDropoffFields();
	}

	private void doWhenDropoffLocationSelected()
	{
		hideDefaultLocationFields();
		hideCustomLocationFields();
		showDropoffFields();
	}

	private void doWhenCustomLocationSelected()
	{
		hideDefaultLocationFields();
		showCustomLocationFields();
		hideDropoffFields();
	}

	private void showDefaultLocationFields()
	{
		findViewById(R.id.bkp_setting_tv_photos).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_videos).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_audio).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_default_location_image).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_default_location_video).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_default_location_audio).setVisibility(View.VISIBLE);
	}

	private void showDropoffFields()
	{
		findViewById(R.id.bkp_setting_dropoff_tv_photos).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_dropoff_tv_videos).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_dropoff_tv_audio).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_image).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_video).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_audio).setVisibility(View.VISIBLE);
	}

	private void showCustomLocationFields()
	{
		findViewById(R.id.bkp_setting_tv_photos1).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_videos1).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_audio1).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_bkp_setting_change_root_folder_value).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_root_folder_text).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_tv_edit_custom_folder).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_destination_image).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_destination_video).setVisibility(View.VISIBLE);
		findViewById(R.id.bkp_setting_tv_destination_audio).setVisibility(View.VISIBLE);
	}

	private void hideDefaultLocationFields()
	{
		findViewById(R.id.bkp_setting_tv_photos).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_videos).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_audio).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_default_location_image).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_default_location_video).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_default_location_audio).setVisibility(View.GONE);
	}

	private void hideDropoffFields()
	{
		findViewById(R.id.bkp_setting_dropoff_tv_photos).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_dropoff_tv_videos).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_dropoff_tv_audio).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_image).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_video).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_dropoff_location_audio).setVisibility(View.GONE);
	}

	private void hideCustomLocationFields()
	{
		findViewById(R.id.bkp_setting_tv_photos1).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_videos1).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_audio1).setVisibility(View.GONE);
		findViewById(R.id.rl_bkp_setting_change_root_folder_value).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_root_folder_text).setVisibility(View.GONE);
		findViewById(R.id.bkp_tv_edit_custom_folder).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_destination_image).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_destination_video).setVisibility(View.GONE);
		findViewById(R.id.bkp_setting_tv_destination_audio).setVisibility(View.GONE);
	}

	/**
	 * Fills the default, dropoff and custom path labels. Stored values are used where present, and
	 * generated ones otherwise.
	 */
	private void setValueAsPerUserInput(String customLocation, boolean separateFolders)
	{
		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		String defPhotos = settings.getString("defPhotos", null);
		String defVideos = settings.getString("defVideos", null);
		String defAudio = settings.getString("defAudio", null);

		// If any one of the three stored defaults is missing, all three are regenerated together.
		// For example, device name "Tab" gives %userprofile%\Pictures\Tab,
		// %userprofile%\Videos\Tab and %userprofile%\Music\Tab.
		if (defPhotos == null || defVideos == null || defAudio == null)
		{
			defPhotos = "%userprofile%\\Pictures\\" + m_deviceNameLocal;
			defVideos = "%userprofile%\\Videos\\" + m_deviceNameLocal;
			defAudio = "%userprofile%\\Music\\" + m_deviceNameLocal;
		}

		((TextView)findViewById(R.id.bkp_setting_tv_default_location_image)).setText(defPhotos);
		((TextView)findViewById(R.id.bkp_setting_tv_default_location_video)).setText(defVideos);
		((TextView)findViewById(R.id.bkp_setting_tv_default_location_audio)).setText(defAudio);

		String dropoffFolder = "YouLinQ\\Dropoff\\From " + CCommonData.m_AppSetting.OLQSettingsLoggedUserName + " (" + m_deviceNameLocal + ")";
		String dropPhotos = settings.getString("dropPhotos", null);
		String dropVideos = settings.getString("dropVideos", null);
		String dropAudio = settings.getString("dropAudio", null);

		// As with the defaults, a single missing dropoff value replaces all three with paths under
		// %userprofile%\YouLinQ\Dropoff\From <user> (<device>), ending in Photos, Videos or Audio.
		if (dropPhotos == null || dropVideos == null || dropAudio == null)
		{
			dropPhotos = "%userprofile%\\" + dropoffFolder + "\\Photos";
			dropVideos = "%userprofile%\\" + dropoffFolder + "\\Videos";
			dropAudio = "%userprofile%\\" + dropoffFolder + "\\Audio";
		}

		((TextView)findViewById(R.id.bkp_setting_tv_dropoff_location_image)).setText(dropPhotos);
		((TextView)findViewById(R.id.bkp_setting_tv_dropoff_location_video)).setText(dropVideos);
		((TextView)findViewById(R.id.bkp_setting_tv_dropoff_location_audio)).setText(dropAudio);

		// A null or empty root leaves the custom labels as they were.
		if (customLocation != null && !customLocation.equalsIgnoreCase(""))
		{
			String customAudio, customVideo, customImage;

			// Sub folder names are appended directly, so the root must end with a separator
			if (customLocation.contains("%userprofile%"))
				customLocation = m_defaultCustomPath + "\\";

			// Example: root D:\Backup\ with separate folders gives D:\Backup\Pictures,
			// D:\Backup\Videos and D:\Backup\Music. Without separate folders, all three labels
			// read D:\Backup\.
			if (separateFolders)
			{
				customImage = customLocation + "Pictures";
				customVideo = customLocation + "Videos";
				customAudio = customLocation + "Music";
			}
			else
			{
				customImage = customLocation;
				customVideo = customLocation;
				customAudio = customLocation;
			}

			((TextView)findViewById(R.id.bkp_setting_tv_destination_image)).setText(customImage);
			((TextView)findViewById(R.id.bkp_setting_tv_destination_video)).setText(customVideo);
			((TextView)findViewById(R.id.bkp_setting_tv_destination_audio)).setText(customAudio);
		}
	}

	/**
	 * Shared by the three radios. A branch changes the tick drawables, mode and visible fields
	 * only when its radio is checked after the click.
	 */
	private final View.OnClickListener radio_listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			boolean checked = ((RadioButton)v).isChecked();

			switch(v.getId())
			{
				case R.id.radio_default_destination:
					if (checked)
					{
						radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
						radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						m_locationOnHost = "default";
						doWhenDefaultLocationSelected();
					}
					break;

				case R.id.radio_dropoff_destination:
					if (checked)
					{
						radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
						radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						m_locationOnHost = "dropoff";
						doWhenDropoffLocationSelected();
					}
					break;

				case R.id.radio_custom_destination:
					if (checked)
					{
						radio_default.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						radio_dropoff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.grey_tick_24, 0);
						radio_custom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_tick_24, 0);
						m_locationOnHost = "custom";
						doWhenCustomLocationSelected();
					}
					break;
			}
			// Runs after every radio click, even when no branch changed anything, so the current
			// fields are written each time.
			saveUserPreferences();
		}
	};

	/**
	 * Both the pencil text and the root folder row open the same edit dialog.
	 */
	private final View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.bkp_tv_edit_custom_folder:
				case R.id.rl_bkp_setting_change_root_folder_value:
					openDeviceNameChangeDialog();
					break;
			}
		}
	};

	private String m_defaultCustomPath = null;

	/**
	 * A dialog that is already showing is left alone. Otherwise its text box is loaded with the
	 * current custom root before each show, so edits from an earlier Cancel are discarded.
	 */
	private void openDeviceNameChangeDialog()
	{
		if (m_customFolderEditDialog == null)
			initDeviceNameChangeDialog();

		if (!m_customFolderEditDialog.isShowing())
		{
			((TextView)m_customFolderEditDialog.findViewById(R.id.custom_folder_text)).setText(m_customLocationByUser);
			m_customFolderEditDialog.show();
		}
	}

	/**
	 * The dialog is not cancelable, so it can only be closed by Save or Cancel, or dismissed in
	 * onDestroy.
	 */
	private void initDeviceNameChangeDialog()
	{
		m_customFolderEditDialog = new Dialog(this, R.style.CrownTheme_Dialog_Alert);
		m_customFolderEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_customFolderEditDialog.setCancelable(false);
		m_customFolderEditDialog.setContentView(R.layout.custom_folder_edit_dialog);

		Button btnReset = m_customFolderEditDialog.findViewById(R.id.btnReset);
		Button btnSave = m_customFolderEditDialog.findViewById(R.id.btnSave);
		Button btnCancel = m_customFolderEditDialog.findViewById(R.id.btnCancel);
		Switch switch_for_do_not_organize_into_sub_folders = m_customFolderEditDialog.findViewById(R.id.bkp_setting_switch_for_do_not_organize_into_sub_folders);
		// The switch is synced with m_separateFolders only here, when the dialog is first built.
		switch_for_do_not_organize_into_sub_folders.setChecked(m_separateFolders);

		((TextView)m_customFolderEditDialog.findViewById(R.id.custom_folder_text)).setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				if (actionId == EditorInfo.IME_ACTION_NEXT)
				{
					InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					m_customFolderEditDialog.findViewById(R.id.btnSave).requestFocus();
				}
				return true;
			}
		});

		btnReset.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				resetCustomFolderToDefault();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The text is trimmed before checking. Empty or non-matching input, such as
				// %userprofile%\Backup, saves the default custom path instead.
				String customFolderNew = ((TextView)m_customFolderEditDialog.findViewById(R.id.custom_folder_text)).getText().toString().trim();

				if (validateUserGivenPath(customFolderNew))
					saveCustomFolderSettings(customFolderNew);
				else
					saveCustomFolderSettings(m_defaultCustomPath);

				// The dialog is dismissed after saving, whether the input passed the check or not.
				m_customFolderEditDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				hideSoftKeyboard();
				m_customFolderEditDialog.dismiss();
			}
		});

		// The toggle writes m_separateFolders right away, not when Save is pressed. Which button
		// later closes the dialog does not change this.
		switch_for_do_not_organize_into_sub_folders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checkedState)
			{
				m_separateFolders = checkedState;
			}
		});
	}

	/**
	 * Changes only the dialog's fields. Nothing is stored until Save runs.
	 */
	private void resetCustomFolderToDefault()
	{
		((TextView)m_customFolderEditDialog.findViewById(R.id.custom_folder_text)).setText(m_defaultCustomPath);
		m_separateFolders = true;
		((Switch)m_customFolderEditDialog.findViewById(R.id.bkp_setting_switch_for_do_not_organize_into_sub_folders)).setChecked(m_separateFolders);
	}

	/**
	 * Uses the dialog's text box as the window token source when the dialog exists, and the
	 * activity's decor view otherwise.
	 */
	public void hideSoftKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		View target = (m_customFolderEditDialog != null) ? m_customFolderEditDialog.findViewById(R.id.custom_folder_text) : getWindow().getDecorView();
		imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Adds a trailing backslash when one is missing, e.g. D:\Backup becomes D:\Backup\, then
	 * refreshes the labels and stores the root and the folder flag. The mode itself is not written
	 * here.
	 */
	private void saveCustomFolderSettings(String customFolderNew)
	{
		if (customFolderNew.endsWith("\\"))
			m_customLocationByUser = customFolderNew;
		else
			m_customLocationByUser = customFolderNew + "\\";

		setValueAsPerUserInput(m_customLocationByUser, m_separateFolders);

		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("customLocationByUser", m_customLocationByUser);
		editor.putBoolean("separateFolders", m_separateFolders);

		// apply writes to disk in the background. The in-memory preferences already hold the new
		// values when it returns.
		editor.apply();
	}

	/**
	 * Writes the mode, the custom root and the folder flag together.
	 */
	private void saveUserPreferences()
	{
		SharedPreferences settings = getSharedPreferences("Setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// A null mode rewrites the stored value, or "default" when none is stored.
		if (m_locationOnHost != null)
			editor.putString("locationOnHost", m_locationOnHost);
		else
		{
			String tempLocationOnHost = settings.getString("locationOnHost", "default");
			editor.putString("locationOnHost", tempLocationOnHost);
		}
		editor.putString("customLocationByUser", m_customLocationByUser);
		editor.putBoolean("separateFolders", m_separateFolders);

		editor.apply();
	}

	/**
	 * Accepts a drive letter, a colon and a backslash, then any backslash-terminated segments and
	 * an optional last segment. Segments cannot contain \ / : * ? " < > | or line breaks.
	 * D:\Backup\Photos and D:\ pass. D:, D:Backup and \\server\share fail.
	 */
	private boolean validateUserGivenPath(String userGivenPath)
	{
		String pattern = "^[a-zA-Z]:\\\\(?:[^\\\\/:*?\"<>|\r\n]+\\\\)*[^\\\\/:*?\"<>|\r\n]*$";
		Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = r.matcher(userGivenPath);

		// Empty input returns false without running the match.
		if (!userGivenPath.equalsIgnoreCase(""))
			return m.matches();

		return false;
	}

	@Override
	protected void onDestroy()
	{
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (m_customFolderEditDialog != null && m_customFolderEditDialog.isShowing())
			m_customFolderEditDialog.dismiss();
		super.onDestroy();
		// Saving here also covers exits other than back and up, for example the system destroying
		// the activity.
		doBeforeGoingBack();
	}

	/**
	 * Saves the current choice, reports RESULT_OK to the caller and closes the activity.
	 */
	private void doBeforeGoingBack()
	{
		saveUserPreferences();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		doBeforeGoingBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// This is the up arrow enabled in onCreate. It leaves the same way as the back key.
			case android.R.id.home:
				doBeforeGoingBack();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
