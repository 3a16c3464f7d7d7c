package com.fenvafen.filemanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/******************************************************************************************
 * Parent class for all the Main and Child Fragment related to Settings.
 * Provide some common functionality needed for Settings Fragments
 ******************************************************************************************/
public abstract class SettingsFragment extends Fragment {

    /* Last Gained Focus
    * lastFocusedView stores the view that last gained the focus in a
    * non-main fragment (see rowFocusListener).
    *
    * In onFocusGained() event, just request focus on this view to restore the focus.
    * If no view is stored, the focus is moved to the first focusable item.
    **/
    protected View lastFocusedView = null;
    /**
     * When true, rowFocusListener opens a child fragment on focus instead of remembering the
     * focused row.
     */
    protected boolean isMainFragment = false;
    protected View rootView;

    /**
     * Detach then attach rebuilds this fragment's view on the same instance. The commit runs
     * asynchronously, so the new view is not there yet when this returns.
     */
    public void reloadFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so onFocusGained starts at the first item until a row of this fragment has
        // gained focus.
        lastFocusedView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SettingsFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /*
     * Method Name	: onFocusGained
     * Description	: On Focus gained, just set focus to the last focussed item.
     *                If no such object there, set focus to the first item
     * Arguments	: none
     * Return Type	: void
     */
    protected void onFocusGained() {
        if (lastFocusedView == null) {
            setFocusOnFirstItem();
        } else {
            lastFocusedView.requestFocus();
        }
    }

    /*
     * Method Name	: getRootView
     * Description	: Returns the root view on which fragment was instantiated,
     * Arguments	: none
     * Return Type	: View
     */
    protected View getRootView() {
        return this.rootView;
    }

    /*
     * Method Name	: setFocusOnFirstItem
     * Description	: Set Focus on the first child item which can be focussed Vertically
     * Arguments	: none
     * Return Type	: boolean (always false)
     */
    protected boolean setFocusOnFirstItem() {
        // Reads through getRootView so a subclass override is used. This local hides the field of
        // the same name.
        View rootView = getRootView();

        if (rootView == null) {
            return false;
        }

        // The first entry of the downward focus list is taken as the top row.
        ArrayList<View> focusableList = rootView.getFocusables(View.FOCUS_DOWN);

        if (focusableList == null) {
            return false;
        }

        if (!focusableList.isEmpty()) {
            View firstView = focusableList.get(0);
            firstView.requestFocus();
        }
        // Returns false in every case, whether or not focus moved.
        return false;
    }

    protected View.OnFocusChangeListener rowFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Main fragments open a child on focus, while child fragments record the row so
                // focus can return to it.
                if (isMainFragment) {
                    openChildFragment(v);
                } else {
                    lastFocusedView = v;
                }
            }
            // Switches get the hook on both gaining and losing focus.
            if (v instanceof Switch) {
                handleFocusForSwitchControl(v, hasFocus);
            }
        }
    };

    /**
     * This function should be overridden for each setting Fragments which has a launcher
     * for launching child Fragments. For all other cases, its not needed
     *
     * @param v - View which gained the focus in the main fragment
     */
    protected void openChildFragment(View v) {
    }

    protected void handleFocusForSwitchControl(View v, boolean hasFocus) {
    }

    /*
     * Method Name	: setFocusHandlers
     * Description	: Set Focus Handlers to all focussable objects defined in ParentView
     * Arguments	: parentView
     * Return Type	: boolean (always false)
     */
    protected boolean setFocusHandlers(View parentView) {
        if (parentView == null) {
            return false;
        }

        // Only views focusable at this moment get the listener, and any OnFocusChangeListener they
        // had is replaced.
        ArrayList<View> focusableList = parentView.getFocusables(View.FOCUS_DOWN);

        if (focusableList == null) {
            return false;
        }

        if (!focusableList.isEmpty()) {
            for (View view : focusableList) {
                view.setOnFocusChangeListener(rowFocusListener);
            }
        }
        // Always false, like setFocusOnFirstItem.
        return false;
    }

}
