/*
 * Shows a plain text message in the media viewer instead of a media file, keeping the base class's
 * swipe and tap handling. The text is read from the message field once, when the view is created,
 * so setMessage must be called before that, or followed by reloadFragment, to change what is
 * shown.
 */
package com.fenvafen.filemanager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MediaDisplayMessageFragment extends MediaDisplayFragment {

    private TextView messageView;
    private static final float ROTATE_BY_DEGREES = 90.0f;
    private String message = "";


    public MediaDisplayMessageFragment(MediaDisplayController mediaDisplayController) {
        super(mediaDisplayController);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_display_message_fragment, container, false);
        messageView = rootView.findViewById(R.id.displayMessage);
        // Reads the stored message only here; a later setMessage does not update the visible
        // TextView.
        messageView.setText(message);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("TOUCHMENOT", "ImageDisplayFragment - onTouch");
                // Every touch on the root view goes to the gesture detector created in
                // onViewCreated, and returning true claims the whole gesture so flings reach
                // onFling.
                mDetector.onTouchEvent(event);
                return true;
            }
        });

        return rootView;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onResume() {
        // The base onResume has already logged a screen view, so this adds a second event under
        // this class's own name.
        super.onResume();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MediaDisplayMessageFragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }
}
