/*
 * Lets the user edit the wireless display name that CCommonData stores. onCreateView loads the
 * stored name into an EditText. The Save button, or Enter in that field, goes through the shared
 * click listener to saveWirelessDisplayName, which rejects a blank name with a one-button dialog
 * and otherwise saves it. The reset menu item only fills the field with the default name, so the
 * user still has to press Save. One instance is shared through getInstance and released in
 * onDestroy.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayWirelessDisplayName extends Fragment {

    /**
     * Set in onCreate; menu creation and saving read it, so both rely on onCreate having run
     * first.
     */
    private Resources m_resource = null;
    /**
     * Menu item id that onOptionsItemSelected matches to fill in the default name.
     */
    private final static int TOP_MENU_ITEM_RESET = 1;

    /**
     * Single shared instance, created on the first getInstance call and reused until it is
     * destroyed. Its view fields point at whatever onCreateView built last.
     */
    private static SettingsDisplayWirelessDisplayName instance = null;

    /**
     * Returns the same object on every call until onDestroy clears the shared reference, so a
     * destroyed fragment is not handed out again.
     */
    public static SettingsDisplayWirelessDisplayName getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayWirelessDisplayName();
        }
        return instance;
    }

    /**
     * Assigned in onCreateView and null before it runs, so saving and resetting only work once the
     * view exists.
     */
    private EditText WirelessDisplayName;
    private Button Save;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_resource = getResources();

        // The cast requires the host activity to be a SettingsDisplay; any other host throws
        // ClassCastException here.
        if (((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_DEVICE_NAME_SETTING_SPLITSCREEN_TITLE));
        } else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_DEVICE_NAME_SETTING_SINGLESCREEN_TITLE));
        }

        // Without this, onCreateOptionsMenu is not called and the reset item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points here, so destroying an older
        // instance does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view event each time the fragment resumes, not just when it is first
        // shown.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayWirelessDisplayName");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.settings_display_wireless_displayname, container, false);

        // A failure while wiring views is only logged, and the root view is still returned,
        // possibly with listeners missing.
        try {

            WirelessDisplayName = (EditText) rootView.findViewById(R.id.wireless_display_name);
            WirelessDisplayName.setFocusable(true);
            WirelessDisplayName.setFocusableInTouchMode(true);
            WirelessDisplayName.setEnabled(true);
            // Stops the keyboard from switching to full-screen extract editing, so the field stays
            // visible while typing.
            WirelessDisplayName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            WirelessDisplayName.setText(CCommonData.getSettingsWirelessDisplayName(getActivity()));

            Save = (Button) rootView.findViewById(R.id.btnSave);
            Save.setOnClickListener(listener);

            WirelessDisplayName.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                                // Enter on the name field saves it
                                if (rootView.findViewById(v.getId()) == rootView.findViewById(R.id.wireless_display_name)) {
                                    // Moving focus to Save before the click leaves focus on the
                                    // button after the save runs.
                                    Save.requestFocus();
                                    Save.performClick();
                                }
                                // Returning true consumes Enter even when the id check fails, so
                                // the field never receives it as input.
                                return true;
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_BUTTON_A:
                            case KeyEvent.KEYCODE_BUTTON_SELECT:
                                // Consume select keys on the name field without saving
                                if (rootView.findViewById(v.getId()) == rootView.findViewById(R.id.wireless_display_name)) {
                                    return true;
                                }
                                break;
                        }
                    }
                    // Key-up events and all other keys fall through here, so the EditText handles
                    // them normally.
                    return false;
                }
            });

            // Puts the first focusable item in focus, for key-driven navigation.
            SettingsDisplay.setFocusOnFirstItem(rootView);

        } catch (Exception e) {
            Log.d("SET_WD_NAME", "onCreate: Exception: " + e.getMessage());
        }

        return rootView;
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreateView attaches it
     * to Save. Ids other than btnSave are ignored.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btnSave:
                        saveWirelessDisplayName();
                        break;
                }
            } catch (Exception e) {
                Log.d("SET_WD_NAME", "OnClickListener: Exception: " + e.getMessage());

            }
        }

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {

            // The label gets two trailing spaces of padding after the localized text.
            MenuItem mnuData = menu.add(Menu.NONE, TOP_MENU_ITEM_RESET, Menu.NONE,
                    String.format(m_resource.getString(R.string.STR_WIRELESS_DISPLAY_NAME_BUTTON_SET_DEFAULT)) + "  ");

            mnuData.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } catch (Exception e) {
            Log.d("SET_WD_NAME", "onCreateOptionsMenu: Exception: " + e.getMessage());
        }
    }

    private void saveWirelessDisplayName() {

        // Trimming means input such as "   " becomes "" and is rejected. Input such as " TV " is
        // saved as "TV".
        String sWirelessDisplayName = WirelessDisplayName.getText().toString().trim();

        if (sWirelessDisplayName.length() == 0) {
            MsgDialog(m_resource.getString(R.string.STR_ENTER_WIRELESS_DISPLAY_NAME));
        } else {
            CCommonData.saveSettingsWirelessDisplayName(getActivity(), sWirelessDisplayName);
        }
    }

    private void setDefaultWirelessDisplayName() {

        // Only the field changes; nothing is stored until the user presses Save.
        String sDefaultWirelessDisplayName = CCommonData.getDefaultDeviceNameForWFD();
        WirelessDisplayName.setText(sDefaultWirelessDisplayName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case TOP_MENU_ITEM_RESET:
                setDefaultWirelessDisplayName();
                break;
        }

        // The result of the superclass call is returned even after the reset item is handled here.
        return super.onOptionsItemSelected(item);
    }

    private void MsgDialog(String msg) {
        // Reuses the two-button dialog layout, hiding the negative button and both title views, so
        // only the message and OK remain.
        final Dialog dlg = new Dialog(getActivity(), R.style.CrownTheme_Dialog_Alert);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.custom_dilog_with_title_msg_and_two_buttons);
        // The back key can close the dialog, but a touch outside it cannot.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        final Button buttonPos = (Button) dlg.findViewById(R.id.dlg_btnPositive);
        Button button1 = (Button) dlg.findViewById(R.id.dlg_btnNegative);
        buttonPos.setText("OK");
        button1.setVisibility(View.GONE);
        TextView hideTitle = (TextView) dlg.findViewById(R.id.hide_with_negative_btn);
        hideTitle.setVisibility(View.GONE);
        TextView hideDlgTitle = (TextView) dlg.findViewById(R.id.dlg_title);
        hideDlgTitle.setVisibility(View.GONE);
        TextView Message = (TextView) dlg.findViewById(R.id.dlg_message);
        Message.setText(msg);

        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });

        // For these two app type values, focus is moved onto OK once the dialog shows, so a key
        // press can dismiss it at once.
        if (CCommonData.m_OlqAppType == 7 ||
                (CCommonData.m_OlqAppType == 6)) {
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
}
