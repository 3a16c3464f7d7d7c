/*
 * Shows the display settings pane: the wireless display name, the stored resolution, the device
 * screen size and the placement of the navigation buttons, all read from CCommonData when the view
 * is created. Clicking the name row or its icon opens a dialog where the name can be edited, reset
 * to a default or saved, and saving an empty name shows an inline error instead of closing the
 * dialog. The dialog, its text field and rootView are fields shared by the click listener, the
 * dialog helpers and the lifecycle methods. onResume rereads the shown name. onDestroy dismisses
 * the dialog and clears the shared instance, so the next getInstance call creates a new fragment.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayView extends SettingsFragment {

    /**
     * Created lazily by getInstance and set back to null in onDestroy when it still refers to the
     * fragment being destroyed.
     */
    private static SettingsDisplayView instance;
    private RelativeLayout m_rl_setting_display_monitor_name;
    private ImageView m_wireless_monitor_name_screen;

    public static SettingsDisplayView getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayView();
        }
        return instance;
    }

    public SettingsDisplayView() {
    }

    /**
     * Set in onCreate and used for every string lookup below, so those lookups require onCreate to
     * have run.
     */
    private Resources m_resource=null;

    TextView m_display_setting_screen_resolution_value;
    TextView m_display_setting_screen_size_value;
    TextView m_display_setting_navigation_buttons_value;

    private View m_display_setting_screen_size_value_row;
    private View m_display_setting_screen_size_value_separator;

    private View m_display_setting_navigation_buttons_value_row;
    private View m_display_setting_navigation_buttons_value_separator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_resource = getResources();

        // The title depends on the activity's split-screen state, so one pane shows different
        // titles in the two layouts.
        if (((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_DEVICE_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_DEVICE_SETTING_SINGLESCREEN_TITLE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields below are null until this method runs, and the show methods and
        // saveDeviceName all depend on them.
        rootView = inflater.inflate(R.layout.settings_display_view, container, false);

        TextView devNameText = (TextView)rootView.findViewById(R.id.setting_display_monitor_name_value);
        devNameText.setText(CCommonData.getSettingsWirelessDisplayName(getActivity()));

        m_wireless_monitor_name_screen = (ImageView)rootView.findViewById(R.id.setting_display_monitor_name_screen);
        m_wireless_monitor_name_screen.setOnClickListener(listener);

        m_rl_setting_display_monitor_name = (RelativeLayout)rootView.findViewById(R.id.rl_setting_display_monitor_name);
        m_rl_setting_display_monitor_name.setOnClickListener(listener);

        m_display_setting_screen_resolution_value = (TextView) rootView.findViewById(R.id.display_setting_screen_resolution_value);
        m_display_setting_screen_size_value = (TextView) rootView.findViewById(R.id.display_setting_screen_size_value);
        m_display_setting_screen_size_value_row = rootView.findViewById(R.id.display_setting_screen_size_value_row);
        m_display_setting_screen_size_value_separator = rootView.findViewById(R.id.display_setting_screen_size_value_separator);

        m_display_setting_navigation_buttons_value = (TextView) rootView.findViewById(R.id.display_setting_navigation_buttons_value);
        m_display_setting_navigation_buttons_value_row = rootView.findViewById(R.id.display_setting_navigation_buttons_value_row);
        m_display_setting_navigation_buttons_value_separator = rootView.findViewById(R.id.display_setting_navigation_buttons_value_separator);

        // These calls must follow the lookups above, because each one writes into views found
        // there.
        showScreenResolutionValue();
        showScreenSizeValue();
        showNavigationButtonsValue();
        setFocusHandlers(rootView);

        return rootView;
    }

    private void showScreenResolutionValue() {
        // Falls back to 1920 by 1080 when nothing is stored; for example, with no saved values the
        // text reads 1920x1080.
        int screenWidth = CCommonData.getSettingsInt("AddMonitorResolutionWidth", 1920);
        int screenHeight = CCommonData.getSettingsInt("AddMonitorResolutionHeight", 1080);
        String resolution = screenWidth + "x" + screenHeight;
        m_display_setting_screen_resolution_value.setText(resolution);
    }

    /**
     * Cached per instance: once the lookup returns any non-null value, even an empty one, it is
     * reused and never looked up again.
     */
    String screenSizeValue;

    private void showScreenSizeValue() {
		/*
		 * The screen size is looked up once and cached; when it is not
		 * available the screen size row is hidden.
		 */
        if (screenSizeValue == null) {
            screenSizeValue = CCommonData.getDeviceScreenSize(getActivity());
        }
        if (screenSizeValue != null && !screenSizeValue.isEmpty()) {
            // Appends a double quote as the inch mark, so a value of 6.1 is displayed as 6.1".
            m_display_setting_screen_size_value.setText(screenSizeValue + "\"");
            m_display_setting_screen_size_value_separator.setVisibility(View.VISIBLE);
            m_display_setting_screen_size_value_row.setVisibility(View.VISIBLE);
        } else {
            m_display_setting_screen_size_value_row.setVisibility(View.GONE);
            m_display_setting_screen_size_value_separator.setVisibility(View.GONE);
        }
    }

    private void showNavigationButtonsValue() {
        // Stays null if hasPermanentKeys or the string lookup throws, because the catch discards
        // the exception; a null value then hides the row.
        String navigationButtonsValue = null;
        try{
            // Devices reporting permanent keys get the outside-display text; all others get the
            // inside-display text.
            if (CCommonData.hasPermanentKeys(getActivity())) {
                navigationButtonsValue = m_resource.getString(R.string.STR_NAVBUTTONS_OUTSIDE_PC_DISPLAY);
            } else {
                navigationButtonsValue = m_resource.getString(R.string.STR_NAVBUTTONS_INSIDE_PC_DISPLAY);
            }
        }
        catch(Exception e){}

        if (navigationButtonsValue != null && !navigationButtonsValue.isEmpty()) {
            m_display_setting_navigation_buttons_value.setText(navigationButtonsValue);
            m_display_setting_navigation_buttons_value_row.setVisibility(View.VISIBLE);
            m_display_setting_navigation_buttons_value_separator.setVisibility(View.VISIBLE);
        } else {
            m_display_setting_navigation_buttons_value_row.setVisibility(View.GONE);
            m_display_setting_navigation_buttons_value_separator.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only the name row and its icon use this listener, and both open the rename dialog.
            switch (view.getId()) {
                case R.id.rl_setting_display_monitor_name :
                case R.id.setting_display_monitor_name_screen: {
                    SettingsDisplay settingsDisplay = (SettingsDisplay) getActivity();
                    openDeviceNameChangeDialog();
                    break;
                }
            }
        }
    };

    /**
     * Built by initDeviceNameChangeDialog and shared by the error helpers, the reset and save
     * helpers and onDestroy; it is null before the first open.
     */
    Dialog deviceNameEditDialog;
    TextView deviceNameTextInput;

    /**
     * Empties the error text and hides it along with its separator; like showError, it requires
     * deviceNameEditDialog to have been built.
     */
    private void clearError() {
        TextView error = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_error_text);
        error.setText("");
        deviceNameEditDialog.findViewById(R.id.device_name_error_text_layout).setVisibility(View.GONE);
        deviceNameEditDialog.findViewById(R.id.device_name_error_text_separator).setVisibility(View.GONE);
    }

    private void showError(String errorMessage) {
        TextView error = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_error_text);
        error.setText(errorMessage);
        deviceNameEditDialog.findViewById(R.id.device_name_error_text_layout).setVisibility(View.VISIBLE);
        deviceNameEditDialog.findViewById(R.id.device_name_error_text_separator).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayView");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // rootView is null before onCreateView, so the refresh is skipped then; otherwise the name
        // is reread from CCommonData on every resume.
        if (rootView != null) {
            TextView devNameText = (TextView)rootView.findViewById(R.id.setting_display_monitor_name_value);
            devNameText.setText(CCommonData.getSettingsWirelessDisplayName(getActivity()));
        }
    }

    private void initDeviceNameChangeDialog() {
        // A new dialog is built on each call, without a title bar and cancelable with the back
        // key.
        deviceNameEditDialog = new Dialog( getActivity(), R.style.CrownTheme_Dialog_Alert );
        deviceNameEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceNameEditDialog.setCancelable(true);
        deviceNameEditDialog.setContentView( R.layout.device_name_edit_dialog );

        // The button with ID btnReset is held as okButton, and its click resets the name to the
        // default.
        Button okButton = (Button) deviceNameEditDialog.findViewById(R.id.btnReset);
        Button saveButton = (Button) deviceNameEditDialog.findViewById(R.id.btnSave);
        Button cancelButton = (Button) deviceNameEditDialog.findViewById(R.id.btnCancel);

        deviceNameTextInput = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_text);

        // Confirm-type actions and key-downs (Enter, numpad Enter, D-pad center, gamepad A or
        // Select) hide the keyboard and move focus to Save. Previous, or a key-down of Back,
        // gamepad B or Escape, hides the keyboard and keeps focus on the field. Every event
        // returns true, including events neither branch matches, so all of them count as handled.
        deviceNameTextInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_SELECT)) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    deviceNameEditDialog.findViewById(R.id.btnSave).requestFocus();
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE))) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    v.requestFocus();
                }
                return true;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDeviceNameToDefault();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the save succeeds; an empty name keeps it open with
                // the error shown.
                if (saveDeviceName()) {
                    deviceNameEditDialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without saving is enough to drop edits, because each open refills the
                // field from the stored name.
                deviceNameEditDialog.dismiss();
            }
        });

    }

    private void resetDeviceNameToDefault() {
        // Only fills the field with the default name; nothing is stored until Save is pressed.
        String defaultDeviceNameForWFD = CCommonData.getDefaultDeviceNameForWFD();
        TextView devNameInput = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_text);
        devNameInput.setText(defaultDeviceNameForWFD);
        clearError();
    }

    private boolean saveDeviceName() {

        boolean result = false;
        TextView devNameInput = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_text);
        String devName = devNameInput.getText().toString();

        // Only an empty string is rejected; a name made of spaces passes and is stored as typed.
        if( devName.length() == 0 ) {
            showError(m_resource.getString(R.string.STR_ENTER_WIRELESS_DISPLAY_NAME));
        } else {
            // After storing the name, the pane's value text is updated at once so it matches the
            // saved name before any resume.
            CCommonData.saveSettingsWirelessDisplayName(getActivity(), devName);
            TextView devNameText = (TextView)rootView.findViewById(R.id.setting_display_monitor_name_value);
            devNameText.setText(devName);
            clearError();
            result = true;
        }

        return result;
    }

    private void openDeviceNameChangeDialog() {
        // Builds a new dialog whenever none is showing; if one is already showing, neither this
        // block nor the next runs, so a repeated click does nothing.
        if (deviceNameEditDialog == null || !deviceNameEditDialog.isShowing()) {
            initDeviceNameChangeDialog();
        }
        if (deviceNameEditDialog.isShowing() == false) {
            TextView devNameInput = (TextView) deviceNameEditDialog.findViewById(R.id.device_name_text);
            // The field is refilled from the stored name and the error is cleared on every open,
            // so each open starts from the saved state.
            devNameInput.setText(CCommonData.getSettingsWirelessDisplayName(getActivity()));
            clearError();
            deviceNameTextInput.requestFocus();
            deviceNameEditDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the fragment is torn down.
        if (deviceNameEditDialog != null) {
            deviceNameEditDialog.dismiss();
        }
        super.onDestroy();
        // The static reference is cleared only if it still points at this fragment, so a newer
        // instance created in the meantime is kept.
        if (instance == this) {
            instance = null;
        }
    }
}
