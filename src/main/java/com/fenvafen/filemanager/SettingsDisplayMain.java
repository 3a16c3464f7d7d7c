/*
 * Builds the top-level settings menu, where four rows (display, general, account and host
 * connection) each have a row layout and an icon, and both route clicks through one shared
 * listener. Each click opens the matching child settings fragment through the hosting
 * SettingsDisplay activity, using that fragment's static getInstance. In split-screen mode a click
 * first asks SettingsDisplay to focus the first item of the pane's current view, and creating the
 * menu opens the display pane at once. In single-screen mode the activity title is set to the main
 * settings title, both on view creation and on every resume.
 */
package com.fenvafen.filemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsDisplayMain extends SettingsFragment {

    private final boolean m_isDisplay = false;
    /**
     * Created lazily by the first getInstance call and reused after that; nothing in this class
     * clears it.
     */
    private static SettingsDisplayMain instance;

    public SettingsDisplayMain() {
        // Sets the inherited isMainFragment flag, so every instance, the shared one included,
        // carries it.
        isMainFragment = true;
    }

    public static SettingsDisplayMain getInstance() {
        if (instance == null) {
            instance = new SettingsDisplayMain();
        }
        return instance;
    }

    private final int REQ_CODE1=100;
    private final int REQ_CODE2=200;
    private final int REQ_CODE3=300;
    private final int REQ_CODE4=400;
    private final int REQ_CODE5=500;
    private final int REQ_CODE6=600;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same click takes one of two paths depending on the activity's split-screen
            // state, and both paths end by opening the matching child fragment.
            if (((SettingsDisplay) getActivity()).isSplitScreen()) {
                setFocusToFirstRowForView(view);
            } else {
                openChildFragment(view);
            }
        }
    };

    @Override
    protected void openChildFragment( View view ) {
        // Each icon ID and its row-layout ID share a case, so tapping either opens the same pane;
        // an ID matching no case does nothing.
        switch (view.getId())
        {
            case R.id.setting_display_show_display_screen:
            case R.id.setting_rl_display: {
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayView.getInstance());
            }
            break;
            case R.id.setting_iv_show_general_screen:
            case R.id.setting_rl_general: {
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayGeneral.getInstance());
            }
            break;
            case R.id.setting_iv_show_account_screen:
            case R.id.setting_rl_account: {
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayAccount.getInstance());
            }
            break;
            case R.id.bkp_setting_iv_host_connection_screen:
            case R.id.bkp_setting_rl_host_connection: {
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayHostConnection.getInstance());
            }
            break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            rootView = inflater.inflate(R.layout.settings_display_main, container, false);

        // Both the icon and its enclosing row get the shared listener, matching the paired case
        // labels in openChildFragment and setFocusToFirstRowForView.
        rootView.findViewById( R.id.setting_display_show_display_screen ).setOnClickListener(listener);
        rootView.findViewById( R.id.setting_iv_show_general_screen ).setOnClickListener(listener);
        rootView.findViewById( R.id.setting_iv_show_account_screen ).setOnClickListener(listener);
        rootView.findViewById( R.id.bkp_setting_iv_host_connection_screen ).setOnClickListener(listener);

        rootView.findViewById( R.id.setting_rl_display ).setOnClickListener(listener);
        rootView.findViewById( R.id.setting_rl_general ).setOnClickListener(listener);
        rootView.findViewById( R.id.setting_rl_account ).setOnClickListener(listener);
        rootView.findViewById( R.id.bkp_setting_rl_host_connection ).setOnClickListener(listener);

        // In split-screen the display pane is opened as soon as the menu view is built; otherwise
        // only the title is set here.
        if (((SettingsDisplay) getActivity()).isSplitScreen()) {
            ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayView.getInstance());
        }else {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_MAIN_SETTING_TITLE));
        }

        // With zero visible host-connection rows, that row and its separator are removed from
        // layout, so the pane cannot be reached from this menu.
        if (SettingsDisplayHostConnection.getVisibleRowsCount(getActivity()) == 0) {
            rootView.findViewById( R.id.bkp_setting_rl_host_connection ).setVisibility(View.GONE);
            rootView.findViewById( R.id.separator_below_host_pc_setting ).setVisibility(View.GONE);
        }
        setFocusHandlers(rootView);

        setFocusOnFirstItem();

        // Runs after setFocusOnFirstItem, so the display row is the one that ends up focused.
        rootView.findViewById(R.id.setting_rl_display).requestFocus();
        return rootView;
    }

    private void setFocusToFirstRowForView(View view){
        switch (view.getId())
        {
            case R.id.setting_display_show_display_screen:
            case R.id.setting_rl_display: {
                // On a pane's first open its instance is new and getView() returns null, because a
                // fragment has no view until onCreateView has run.
                View innerView=SettingsDisplayView.getInstance().getView();
                SettingsDisplay.setFocusOnFirstItem(innerView);
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayView.getInstance());
            }
            break;
            case R.id.setting_iv_show_general_screen:
            case R.id.setting_rl_general: {
                View innerView=SettingsDisplayGeneral.getInstance().getView();
                SettingsDisplay.setFocusOnFirstItem(innerView);
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayGeneral.getInstance());
            }
            break;
            case R.id.setting_iv_show_account_screen:
            case R.id.setting_rl_account: {
                View innerView=SettingsDisplayAccount.getInstance().getView();
                SettingsDisplay.setFocusOnFirstItem(innerView);
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayAccount.getInstance());

            }
            break;
            case R.id.bkp_setting_iv_host_connection_screen:
            case R.id.bkp_setting_rl_host_connection: {
                View innerView=SettingsDisplayHostConnection.getInstance().getView();
                SettingsDisplay.setFocusOnFirstItem(innerView);
                ((SettingsDisplay) getActivity()).openSettingsFragment(SettingsDisplayHostConnection.getInstance());
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a SCREEN_VIEW analytics event with this class name as the screen class.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplayMain");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // Child panes such as SettingsDisplayView set their own title in onCreate, so the main
        // title is put back here on resume in single-screen mode.
        if (!((SettingsDisplay) getActivity()).isSplitScreen()) {
            getActivity().setTitle(getActivity().getResources().getString(R.string.STR_MAIN_SETTING_TITLE));
        }
    }
}
