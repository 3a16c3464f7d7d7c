/*
 * Hosts the settings screens in one landscape activity that works with either a two-pane layout (a
 * main list plus a child pane) or a single pane, depending on whether the layout holds
 * fragment_container_main. reloadMainSettings records that mode and places the main list fragment.
 * openSettingsFragment then puts child fragments into fragment_container, and its level decides
 * whether the back stack grows or is cleared. In two-pane mode, left and right D-pad keys move
 * focus between the panes. Every back key and the up arrow go through onBackOperation, which pops
 * one back-stack entry or finishes the activity.
 */
package com.fenvafen.filemanager;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class SettingsDisplay extends AppCompatActivity {
    View fragmentContainerMain;
    View fragmentContainerChild;
    /**
     * Starts true, but reloadMainSettings, called from onCreate, overwrites it before any child
     * fragment reads it through isSplitScreen.
     */
    private boolean m_isSplitScreen = true;

    /**
     * Takes the focusables the root would visit moving down and gives focus to the first one; a
     * null root does nothing.
     */
    public static boolean setFocusOnFirstItem(View root) {
        if (root != null) {
            final List<View> views = root.getFocusables(View.FOCUS_DOWN);
            if (views != null & !views.isEmpty()) {
                views.get(0).requestFocus();
            }
        }
        return false;
    }

    public boolean isSplitScreen() {
        return m_isSplitScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_display); // Set the layout for this activity
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Settings");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Must run after setContentView, because it looks up the containers in the inflated
        // layout; it also sets m_isSplitScreen, which child fragments read when they are created.
        reloadMainSettings();
    }

    public void reloadMainSettings() {
        // Main device settings (left-side)
        fragmentContainerMain = findViewById(R.id.fragment_container_main);
        // No main container means the single-pane layout: the main list and its children share
        // fragment_container, and fragmentContainerChild stays null, so the pane-focus methods
        // must not run in this mode.
        if (fragmentContainerMain == null) {
            // Single fragment settings screen
            m_isSplitScreen = false;
            // So, the main fragment container is container itself
            fragmentContainerMain = findViewById(R.id.fragment_container);
            fragmentContainerChild = null;
        } else {
            // Indicator for multi-fragment settings screen
            m_isSplitScreen = true;
            // The container having id fragment_container is child settings fragment
            fragmentContainerChild = findViewById(R.id.fragment_container);
        }

        // If neither container exists, no fragment is placed, and the mode flag keeps the value
        // just set.
        if (fragmentContainerMain != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                try {
                    // Runs queued transactions now, so the replace below applies after any earlier
                    // commits; a failure here is only logged and the replace still goes ahead.
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
                Fragment fragment = new SettingsDisplayMain();
                // Replacing rather than adding means repeated calls, such as from onResume, leave
                // one main list fragment in the container, tagged with its class name.
                fragmentManager.beginTransaction()
                        .replace(
                                fragmentContainerMain.getId(),
                                fragment,
                                SettingsDisplayMain.class.getSimpleName())
                        .commit();
            } catch (Exception e) {
                // Any failure while placing the fragment is logged and swallowed, so the pane can
                // stay empty without an exception reaching the caller.
                Log.e("openSettingsFragment", "Error starting fragment for display settings");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Do reloading when we come to foreground, unless a stacked child fills the single container
        if (m_isSplitScreen || getSupportFragmentManager().getBackStackEntryCount() == 0) {
            reloadMainSettings();
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsDisplay");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void setFocusForMainSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reads which fragment fills the child pane; the cast requires a SettingsFragment, and
        // fragmentContainerChild is non-null only in two-pane mode.
        SettingsFragment childFragmentHost = (SettingsFragment) fragmentManager.findFragmentById(fragmentContainerChild.getId());
        final String tag = childFragmentHost.getClass().getSimpleName();
        // The child's class simple name picks the main-list row to focus, e.g.
        // SettingsDisplayAccount focuses the ACCOUNT row; any other name leaves focus unchanged.
        switch (tag) {
            case "SettingsDisplayView":
                setFocusToMainSetting(MainSetting.DEVICE);
                break;
            case "SettingsDisplayHostConnection":
                setFocusToMainSetting(MainSetting.HOSTPCCONNECTION);
                break;
            case "SettingsDisplayAccount":
                setFocusToMainSetting(MainSetting.ACCOUNT);
                break;
            case "SettingsDisplayGeneral":
                setFocusToMainSetting(MainSetting.GENERAL);
                break;
        }
    }

    private void setFocusForChildSettings() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsFragment childFragmentHost = (SettingsFragment) fragmentManager.findFragmentById(fragmentContainerChild.getId());
        childFragmentHost.onFocusGained();
    }

    /**
     * In two-pane mode, level 1 is a direct child of the main list: it pops the whole back stack
     * and replaces without stacking, so back then finishes the activity. Level 2 or more is a
     * deeper screen. Returns false only when an exception is thrown; a two-pane level below 1
     * matches no branch, opens nothing and still returns true.
     */
    public boolean openSettingsFragment(Fragment fragment, int level) {
        boolean retVal = true;
        try {

            final String fragmentName = fragment.getClass().getSimpleName();

            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Single-pane mode stacks every child whatever the level, so back returns to the main
            // list in the same container.
            if (!m_isSplitScreen) {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragmentName)
                        .addToBackStack(fragmentName)
                        .commit();
            } else if (level > 1) {
                // Deeper screens stack in the child pane: level 1, then 2, then 3 leaves two
                // back-stack entries, and back returns to the level-2 screen.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragmentName)
                        .addToBackStack(fragmentName)
                        .commit();
            } else if (level == 1) {
                // The second fragment

                // Clear all the fragments back-stack which are attached at level >= 2
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // New second level fragment
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, fragmentName)
                        .commit();


            }
        } catch (Exception e) {
            Log.e("openSettingsFragment", "Error starting fragment for display settings");
            retVal = false;
        }

        return retVal;
    }

    public boolean openSettingsFragment(Fragment fragment) {
        // Defaults to level 1, which in two-pane mode clears any deeper screens.
        return openSettingsFragment(fragment, 1);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases act here, and every event still goes to super afterwards, so normal
        // focus movement carries on after a pane switch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                // Left focuses the main-list row matching the shown child and right moves focus
                // into the child pane; both run only in two-pane mode, since
                // fragmentContainerChild is null otherwise.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Dirty check to avoid logic for single settings screen
                    if (m_isSplitScreen) {
                        setFocusForMainSettings();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Dirty check to avoid logic for single settings screen
                    if (m_isSplitScreen) {
                        setFocusForChildSettings();
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Back, gamepad B and Escape share one path: pop one screen or leave the
                    // activity.
                    onBackOperation();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void onBackOperation() {
        final FragmentManager fm = getSupportFragmentManager();
        // With one stacked child the count is 1, so it is popped and the screen below shows; at
        // count 0 the activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow, enabled in onCreate, behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackOperation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty so the back key's default handling adds nothing to what onBackOperation already
     * did from dispatchKeyEvent.
     */
    @Override
    public void onBackPressed() {
        // Back keys are handled in dispatchKeyEvent
    }

    /**
     * Searches the window's root view, so it finds main-list rows from either pane;
     * fragmentContainerMain must already be set by reloadMainSettings. Returns true only when the
     * row exists, and false for null or for a row absent from the current layout.
     */
    public boolean setFocusToMainSetting(final MainSetting item) {

        if (item == null) {
            return false;
        }

        final View rootView = fragmentContainerMain.getRootView();
        View viewToFocus = null;

        switch (item) {
            case DEVICE:
                viewToFocus = rootView.findViewById(R.id.setting_rl_display);
                break;
            case HOSTPCCONNECTION:
                viewToFocus = rootView.findViewById(R.id.bkp_setting_rl_host_connection);
                break;
            case ACCOUNT:
                viewToFocus = rootView.findViewById(R.id.setting_rl_account);
                break;
            case GENERAL:
                viewToFocus = rootView.findViewById(R.id.setting_rl_general);
                break;
        }

        if (viewToFocus != null) {
            // Makes the row focusable first, since requestFocus does nothing for a view that
            // cannot take focus.
            viewToFocus.setFocusable(true);
            viewToFocus.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * One value per main-list row that setFocusToMainSetting can focus.
     */
    public enum MainSetting {
        DEVICE,
        HOSTPCCONNECTION,
        ACCOUNT,
        GENERAL,
    }
}
