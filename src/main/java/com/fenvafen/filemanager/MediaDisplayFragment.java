/*
 * Base class for full-screen media viewer fragments that hand navigation, autoplay and
 * navigation-bar state to the MediaDisplayController given at construction. A caller passes in a
 * file with showMedia or setFileDetails, which store the file, its position and the folder size.
 * reloadFragment then rebuilds the view, so onViewCreated applies the toolbar text, autoplay
 * buttons and focus listeners again. Toolbar focus is kept in static fields shared by every
 * instance, so it survives reloads and setFocusToLastSelectedToolbarButton can restore it. Null
 * checks throughout let subclasses leave controlsButtonBar and the buttons unset, and subclasses
 * override the empty hooks such as handleKeyEvent and rotate.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;
import OLQ.FilesAttributesDetails;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

abstract class MediaDisplayFragment extends Fragment {
    protected static final int LOAD_NEXT_FILE_POSITION = 5;
    protected static final int LOAD_PREVIOUS_FILE_POSITION = -5;
    /**
     * Step sizes offered in the jump dialogs, tried in this ascending order; each list stops at
     * the first step that would leave the folder.
     */
    protected static final int[] POSSIBLE_JUMP_LIST = {5, 10, 50, 100, 500};
    /**
     * These labels are compared case-insensitively against the tapped item in the jump dialog, so
     * list text and these constants must stay identical.
     */
    protected static final String JUMP_TO_FIRST = "Jump to Start";
    protected static final String JUMP_TO_LAST = "Jump to End";
    protected static final String DATE_PATTERN = "d/MMM/yyyy h:mm a";
    protected static final int AUTO_PLAY_STATE_OFF = 0;
    protected static final int AUTO_PLAY_STATE_ON = 1;
    protected static final int AUTO_PLAY_STATE_REPEAT = 2;
    /**
     * Static so the remembered toolbar focus outlives a detach/attach reload and is shared by
     * every viewer fragment; -1 means nothing remembered.
     */
    protected static int LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_ID = -1;
    protected static int LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_INDEX = -1;
    /**
     * Swipe thresholds in pixels for onFling; a movement counts only when its length on an axis
     * lies between the MIN and MAX values inclusive.
     */
    protected static int MIN_SWIPE_DISTANCE_X = 100;
    protected static int MIN_SWIPE_DISTANCE_Y = 100;
    protected static int MAX_SWIPE_DISTANCE_X = 1000;
    protected static int MAX_SWIPE_DISTANCE_Y = 1000;
    protected MediaDisplayController mediaDisplayController;
    protected GestureDetectorCompat mDetector;

    protected boolean isStateEndedPlaying = false;
    protected FilesAttributesDetails fileAttributesDetails;
    protected String filePath, m_container, location;
    protected int currentFileIndex, totalFilesInCurrentFolder;
    protected View rootView;
    protected Dialog nextPrevJumpDialog, fileDetailsDialog;
    protected Button showFileDetails, btnAutoPlayOff, btnAutoPlayOn, btnAutoPlayRepeat;
    protected int currentAutoPlayState = AUTO_PLAY_STATE_OFF;
    /**
     * Set by showMedia when the requested file has the same path as the one already shown, so code
     * run after the reload can tell a refresh from a new file.
     */
    protected boolean isRefresh = false;
    protected LinearLayout controlsButtonBar;

    /**
     * Records toolbar focus only while the navigation bar is shown, and clears the controller's
     * floating-bar selection so that only one remembered selection is active at a time.
     */
    protected View.OnFocusChangeListener controlsToolbarFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mediaDisplayController.isShowingNavigationBar()) {
                if (hasFocus) {
                    LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_ID = v.getId();
                    // The index counts only visible, enabled focusables, so it is used as a
                    // fallback when the saved id no longer matches a usable button.
                    LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_INDEX = getIndexForToolbarButton(v.getId());
                    mediaDisplayController.setLastSelectedFloatingBarButtonIndex(-1);
                    mediaDisplayController.setLastSelectedFloatingBarButtonId(-1);

                }
            }
        }
    };

    public MediaDisplayFragment(MediaDisplayController mediaDisplayController) {
        this.mediaDisplayController = mediaDisplayController;
    }

    public void rotate(float degrees) {
    }

    public void enableNavUI() {
    }

    public void disableNavUI() {
    }

    public void handleKeyEvent(int keyCode) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mediaDisplayController.isShowingNavigationBar()) {
            mediaDisplayController.ShowNavigationBar();
        } else
            mediaDisplayController.HideNavigationBar();

        // Subclass touch listeners forward events to mDetector, so it has to exist before the view
        // gets any touch.
        mDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());

        // Reset on each view creation so a newly shown file does not report that playback has
        // already ended.
        isStateEndedPlaying = false;
        setFocusHandlers();
        setShowFileDetailsText();
        // Passing false updates which autoplay button is visible without taking focus.
        updateAutoPlayUI(false);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setShowFileDetailsText() {
        if (showFileDetails != null) {
            // Shows the container name, then the date on a second line when one is known;
            // fileAttributesDetails must be set whenever this button exists.
            String showFileText = m_container;
            if (fileAttributesDetails.m_date != null) {
                showFileText += System.getProperty("line.separator") + new SimpleDateFormat("MMM d, yyyy").format(fileAttributesDetails.m_date);
            }
            showFileDetails.setText(showFileText);
        }
    }

    public void showNextButton(boolean bShow) {
    }

    public void showPreviousButton(boolean bShow) {
    }

    public boolean isStateEndedPlaying() {
        return isStateEndedPlaying;
    }

    public int getCurrentFileIndex() {
        return currentFileIndex;
    }

    /**
     * Builds the path the same way as setFileDetails, local path plus "/" plus name, and passes a
     * fixed package name to CCommonData so that package is excluded from the share choices.
     */
    public void shareCurrentMediaFile() {
        if (fileAttributesDetails != null) {
            File shareFile = new File(fileAttributesDetails.m_local_path + "/" + fileAttributesDetails.m_name);
            CCommonData.shareExcludingApp(getActivity(), "com.youlinq.atv", shareFile);
        }
    }

    public boolean isShowingLastFileInList() {
        boolean isLastFile = false;
        // Example: index 9 with 10 files gives 9 + 1 == 10, so true; a zero count or a negative
        // index always gives false.
        if (totalFilesInCurrentFolder > 0 && currentFileIndex >= 0)
            isLastFile = currentFileIndex + 1 == totalFilesInCurrentFolder;
        Log.d("DK", "filePath = " + filePath);
        Log.d("DK", "currentFileIndex = " + currentFileIndex
                + "; totalFilesInCurrentFolder = " + totalFilesInCurrentFolder
                + "; isLastFile = " + isLastFile);
        return isLastFile;
    }

    /**
     * The flag decides whether focus moves to the autoplay button that becomes visible; the
     * overload without arguments passes false.
     */
    public void setAutoplayOff(boolean isLastSelectedFloatingBarButtonIndex) {
        mediaDisplayController.stopAutoPlay();
        updateAutoPlayUI(isLastSelectedFloatingBarButtonIndex);
    }

    public void setAutoplayOff() {
        mediaDisplayController.stopAutoPlay();
        updateAutoPlayUI(false);
    }

    public void setAutoplayOn(boolean isLastSelectedFloatingBarButtonIndex) {
        mediaDisplayController.startAutoPlay();
        updateAutoPlayUI(isLastSelectedFloatingBarButtonIndex);
    }

    public void setAutoplayOn() {
        mediaDisplayController.startAutoPlay();
        updateAutoPlayUI(false);
    }

    public void setAutoplayRepeat(boolean isLastSelectedFloatingBarButtonIndex) {
        mediaDisplayController.setAutoPlayRepeatModeOn();
        updateAutoPlayUI(isLastSelectedFloatingBarButtonIndex);
    }

    public void setAutoplayRepeat() {
        mediaDisplayController.setAutoPlayRepeatModeOn();
        updateAutoPlayUI(false);
    }

    /**
     * Exactly one of the three autoplay buttons is left visible: repeat is checked only while
     * autoplay is on, so repeat mode with autoplay off shows the Off button.
     */
    protected void updateAutoPlayUI(boolean isLastSelectedFloatingBarButtonIndex) {
        if (btnAutoPlayOff != null && btnAutoPlayOn != null && btnAutoPlayRepeat != null) {
            if (mediaDisplayController.isAutoPlayOn()) {
                if (mediaDisplayController.isAutoPlayRepeatModeOn()) {
                    btnAutoPlayOff.setVisibility(View.GONE);
                    btnAutoPlayOn.setVisibility(View.GONE);
                    btnAutoPlayRepeat.setVisibility(View.VISIBLE);
                    if (isLastSelectedFloatingBarButtonIndex)
                        btnAutoPlayRepeat.requestFocus();
                } else {
                    btnAutoPlayOff.setVisibility(View.GONE);
                    btnAutoPlayOn.setVisibility(View.VISIBLE);
                    btnAutoPlayRepeat.setVisibility(View.GONE);
                    if (isLastSelectedFloatingBarButtonIndex)
                        btnAutoPlayOn.requestFocus();
                }
            } else {
                btnAutoPlayOff.setVisibility(View.VISIBLE);
                btnAutoPlayOn.setVisibility(View.GONE);
                btnAutoPlayRepeat.setVisibility(View.GONE);
                if (isLastSelectedFloatingBarButtonIndex)
                    btnAutoPlayOff.requestFocus();
            }
        }
    }

    /**
     * Only app types 6 and 7 restore focus. It first looks up the saved id, either the
     * file-details button or a view inside the toolbar, then steps down from the saved index, and
     * finally asks the controller for its default focus.
     */
    public void setFocusToLastSelectedToolbarButton() {
        if (CCommonData.m_OlqAppType == 6 ||
                CCommonData.m_OlqAppType == 7) {
            View lastFocusedButton = null;
            if (showFileDetails != null && LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_ID == showFileDetails.getId())
                lastFocusedButton = showFileDetails;
            else if (controlsButtonBar != null) {
                lastFocusedButton = controlsButtonBar.findViewById(LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_ID);
            }
            if (controlsButtonBar != null) {
                // The loop stops as soon as a candidate is found; a candidate that is hidden or
                // disabled is dropped and the next lower index is tried.
                for (int i = LAST_FOCUSED_CONTROLS_TOOLBAR_BUTTON_INDEX; i >= 0 && lastFocusedButton == null; i--) {
                    if (i < controlsButtonBar.getChildCount()) {
                        View child = getControlsButtonByIndex(i);
                        if (child != null) {
                            lastFocusedButton = getControlsButtonByIndex(i);
                            if (lastFocusedButton != null && (lastFocusedButton.getVisibility() != View.VISIBLE || !lastFocusedButton.isEnabled()))
                                lastFocusedButton = null;
                        } else
                            lastFocusedButton = null;

                    }
                }
            }
            if (lastFocusedButton != null) {
                lastFocusedButton.requestFocus();
            } else
                mediaDisplayController.setDefaultFocus();
        }
    }

    /**
     * Returns a view only for index 0, and only when the toolbar's first focusable is visible and
     * enabled; any other index yields null.
     */
    protected View getControlsButtonByIndex(int index) {
        if (controlsButtonBar != null) {
            List<View> buttons = controlsButtonBar.getFocusables(View.FOCUS_DOWN);
            if (buttons != null && !buttons.isEmpty() && buttons.size() > 0) {
                View b0 = buttons.get(0);
                if (b0.getVisibility() == View.VISIBLE && b0.isEnabled() && index == 0)
                    return b0;
            }
        }

        return null;
    }

    /**
     * Searches every focusable under rootView and stops at the first id match; a matching view
     * that is hidden or disabled gives null rather than continuing the search.
     */
    protected View getControlsButtonById(int id) {
        if (rootView != null) {
            List<View> buttons = rootView.getFocusables(View.FOCUS_DOWN);
            if (buttons != null && !buttons.isEmpty() && buttons.size() > 0) {
                int i = 0;
                while (i < buttons.size()) {
                    View controlsButton = buttons.get(i);
                    if (controlsButton.getId() == id) {
                        if (controlsButton.getVisibility() == View.VISIBLE && controlsButton.isEnabled())
                            return controlsButton;
                        return null;
                    }
                    i++;
                }
            }
        }
        return null;
    }

    /**
     * Two separate transactions, detach then attach, tear down and rebuild the view so
     * onCreateView and onViewCreated rerun with the fields set beforehand. Commits are
     * asynchronous, so the rebuild happens later.
     */
    public void reloadFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().detach(this).commit();
        fm.beginTransaction().attach(this).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses that also log in onResume call this first, so each resume of a subclass
        // records two screen-view events under different class names.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MediaDisplayFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * filePath is taken from the details when they are non-null; with null details the previous
     * filePath stays.
     */
    public void setFileDetails(FilesAttributesDetails fileAttributesDetails, int currentFileIndex, int totalFilesInCurrentFolder, String location, String m_container) {
        this.fileAttributesDetails = fileAttributesDetails;
        if (fileAttributesDetails != null) {
            this.filePath = fileAttributesDetails.m_local_path + "/" + fileAttributesDetails.m_name;
        }
        this.currentFileIndex = currentFileIndex;
        this.totalFilesInCurrentFolder = totalFilesInCurrentFolder;
        this.location = location;
        this.m_container = m_container;
    }

    /**
     * fileAttributesDetails must be non-null, and nothing happens when its local path or name is
     * null.
     */
    public void showMedia(FilesAttributesDetails fileAttributesDetails, int currentFileIndex,
                          int totalFilesInCurrentFolder, String location, String m_container) {
        if (fileAttributesDetails.m_local_path != null && fileAttributesDetails.m_name != null) {
            String filepath = fileAttributesDetails.m_local_path + "/" + fileAttributesDetails.m_name;
            // The comparison ignores case, so "/a/B.jpg" and "/a/b.jpg" count as the same file and
            // mark the reload as a refresh.
            if (filepath.equalsIgnoreCase(this.filePath)) {
                isRefresh = true;
            } else
                isRefresh = false;

            setFileDetails(fileAttributesDetails, currentFileIndex, totalFilesInCurrentFolder, location, m_container);
            reloadFragment();
        }
    }

    protected void showDialogForNextPreviousJump(String[] optionsList) {
        nextPrevJumpDialog = new Dialog(getActivity(), R.style.CrownTheme_Dialog);
        nextPrevJumpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nextPrevJumpDialog.setCancelable(true);
        nextPrevJumpDialog.setContentView(R.layout.media_display_next_prev_jump_dialog);
        nextPrevJumpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.translucent_black_transp50)));
        // setCancelable(false) overrides the earlier true, so the back key does not close the
        // dialog; only the close button or picking an option does.
        nextPrevJumpDialog.setCanceledOnTouchOutside(false);
        nextPrevJumpDialog.setCancelable(false);
        Button btnClose = (Button) nextPrevJumpDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> {
            Log.d("REC", "Test1");
            nextPrevJumpDialog.dismiss();
        });

        ListView listView = nextPrevJumpDialog.findViewById(R.id.list_next_prev_options);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_textview, optionsList);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {

                // The dialog closes before the jump is parsed, so an option that fails to parse
                // still closes it.
                String selectedItem = adapter.getItem(postion);
                nextPrevJumpDialog.dismiss();
                try {
                    // Start jumps by minus the current index, so index 12 gives -12; End passes
                    // the total count; "-10" parses to -10 and "+5" to 5. Parse errors and null
                    // labels are caught and ignored.
                    int jumpSteps = selectedItem.equalsIgnoreCase(JUMP_TO_FIRST) ? -currentFileIndex : (selectedItem.equalsIgnoreCase(JUMP_TO_LAST)) ? totalFilesInCurrentFolder : Integer.parseInt(selectedItem);
                    mediaDisplayController.loadJump(jumpSteps);
                } catch (NullPointerException | NumberFormatException e) {
                    // Do nothing
                }


            }
        });

        listView.setNestedScrollingEnabled(false);
        nextPrevJumpDialog.show();
    }

    /**
     * Example: currentFileIndex 12 gives 13-5 and 13-10 as non-negative but not 13-50, so the
     * result is "-5", "-10", "Jump to Start".
     */
    protected String[] getJumpPreviousOptionslist() {
        List<String> optionsList = new ArrayList<>();
        int i = 0;
        while (i < POSSIBLE_JUMP_LIST.length && (currentFileIndex + 1) - POSSIBLE_JUMP_LIST[i] >= 0) {
            optionsList.add("-" + POSSIBLE_JUMP_LIST[i++]);
        }
        optionsList.add(JUMP_TO_FIRST);
        String[] optionsListArr = new String[optionsList.size()];
        optionsList.toArray(optionsListArr);
        return optionsListArr;
    }

    protected String[] getJumpNextOptionslist() {
        List<String> optionsList = new ArrayList<>();
        int i = 0;
        // Example: index 12 with 70 files allows 13+5, 13+10 and 13+50 but not 13+100, so the
        // result is "+5", "+10", "+50", "Jump to End".
        while (i < POSSIBLE_JUMP_LIST.length && (currentFileIndex + 1) + POSSIBLE_JUMP_LIST[i] <= totalFilesInCurrentFolder) {
            optionsList.add("+" + POSSIBLE_JUMP_LIST[i++]);
        }
        optionsList.add(JUMP_TO_LAST);
        String[] optionsListArr = new String[optionsList.size()];
        optionsList.toArray(optionsListArr);
        return optionsListArr;
    }

    /**
     * Requires fileAttributesDetails to be set; the title is 1-based, so index 12 of 70 shows "13
     * of 70".
     */
    public void showFileDetailsDialog() {
        fileDetailsDialog = new Dialog(getActivity(), R.style.CrownTheme_Dialog_Alert);
        fileDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fileDetailsDialog.setCancelable(true);
        fileDetailsDialog.setContentView(R.layout.media_file_details_dialog);
        fileDetailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_black_transp50)));


        TextView titleTV = fileDetailsDialog.findViewById(R.id.file_details_title);
        TextView sizeTV = fileDetailsDialog.findViewById(R.id.file_size);
        TextView dateTV = fileDetailsDialog.findViewById(R.id.file_date);
        TextView folderpathTV = fileDetailsDialog.findViewById(R.id.folder_path);
        TextView fileTV = fileDetailsDialog.findViewById(R.id.file_name);
        TextView locationTV = fileDetailsDialog.findViewById(R.id.file_location);

        titleTV.setText((currentFileIndex + 1) + " of " + totalFilesInCurrentFolder);
        sizeTV.setText(CCommonData.formattedSizeString(fileAttributesDetails.m_size));
        dateTV.setText(fileAttributesDetails.m_date != null ? new SimpleDateFormat(DATE_PATTERN).format(fileAttributesDetails.m_date) : "");
        // Appending "" converts the value to a String; a null field appears as the text "null".
        folderpathTV.setText(fileAttributesDetails.m_remote_path + "");
        fileTV.setText(fileAttributesDetails.m_name + "");
        locationTV.setText(location + "");

        View btnClose = fileDetailsDialog.findViewById(R.id.btnDone);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileDetailsDialog.dismiss();
            }
        });
        fileDetailsDialog.show();
    }

    /**
     * Counts only visible, enabled focusables, so the result is the button's position among usable
     * ones. When the id is not found it returns the number of usable buttons minus one, or -1 if
     * there are none.
     */
    protected int getIndexForToolbarButton(int id) {
        int index = -1;
        if (controlsButtonBar != null) {
            List<View> buttons = controlsButtonBar.getFocusables(View.FOCUS_DOWN);
            if (buttons != null && !buttons.isEmpty() && buttons.size() > 0) {
                for (int i = 0; i < buttons.size(); i++) {
                    View controlsButton = buttons.get(i);
                    if (controlsButton.getVisibility() == View.VISIBLE && controlsButton.isEnabled()) {
                        ++index;
                        if (controlsButton.getId() == id) {
                            return index;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Only app types 6 and 7 attach the shared focus listener, and the listener is attached only
     * to toolbar buttons that are focusable at that moment. The result is always false.
     */
    protected boolean setFocusHandlers() {
        if (CCommonData.m_OlqAppType == 6 ||
                CCommonData.m_OlqAppType == 7) {
            if (showFileDetails != null) {
                showFileDetails.setFocusable(true);
                showFileDetails.setOnFocusChangeListener(controlsToolbarFocusListener);
            }
            if (controlsButtonBar != null) {
                List<View> buttons = controlsButtonBar.getFocusables(View.FOCUS_DOWN);
                if (buttons != null && !buttons.isEmpty() && buttons.size() > 0) {
                    for (View controlsButton : buttons) {
                        controlsButton.setOnFocusChangeListener(controlsToolbarFocusListener);
                    }
                }
            }

        }
        return false;
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d("TOUCHMENOT", "onSingleTapUp: " + event.toString());
            // A single tap is forwarded to CCommonData's shared interface object with a null
            // argument; returning true consumes the tap.
            CCommonData.m_CInterface.SendMouseTapEvent(null);
            return true;
        }

        // A horizontal swipe loads the next or previous file; a vertical swipe is handled as a D-pad key.
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            Log.d("TOUCHMENOT", "onFling: " + event1.toString() + event2.toString());
            // Positive deltaX means the finger moved left. The horizontal and vertical checks are
            // independent, so a diagonal fling of 300 px on both axes triggers both.
            float deltaX = event1.getX() - event2.getX();
            float deltaY = event1.getY() - event2.getY();
            float absDeltaX = Math.abs(deltaX);
            float absDeltaY = Math.abs(deltaY);
            if (absDeltaX >= MIN_SWIPE_DISTANCE_X && absDeltaX <= MAX_SWIPE_DISTANCE_X) {
                // The controller command is sent before the load, on every horizontal swipe, in
                // both directions.
                mediaDisplayController.onControllerCommand(202);
                if (deltaX > 0)//left
                {
                    Log.d("MediaDisplayFragment", "Swipe from right to left");

                    mediaDisplayController.loadNext();
                } else {

                    Log.d("MediaDisplayFragment", "Swipe from left to right");
                    mediaDisplayController.loadPrevious();
                }
            }

            if (absDeltaY >= MIN_SWIPE_DISTANCE_Y && absDeltaY <= MAX_SWIPE_DISTANCE_Y) {
                if (deltaY > 0)
                {
                    handleKeyEvent(KeyEvent.KEYCODE_DPAD_UP);
                    Log.d("MediaDisplayFragment", "Swipe to up");
                } else {
                    handleKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN);
                    Log.d("MediaDisplayFragment", "Swipe to down");
                }
            }
            // Returning true consumes every fling, including those outside the distance limits.
            return true;
        }
    }
}
