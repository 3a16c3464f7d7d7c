/*
 * Lets the user set up the keyboard/mouse trackpad: the background image, how a custom image is
 * scaled, mouse sensitivity and an auto-reset toggle. onCreate wires the views, and every later
 * change goes through updateDisplay, which redraws the trackpad preview and then persists the
 * settings with saveStuff. State is shared through the static CCommonData.m_AppSetting and
 * CCommonData.m_background_image_type, so other screens see changes at once. Returning from
 * MousepadOptions triggers another updateDisplay.
 */
package com.fenvafen.filemanager;

import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.Status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KeyBoardMouseSetting extends Activity {

    private final Uri mImageUri = null;
    /**
     * Opens the MousepadOptions screen for a result, so onActivityResult can redraw the preview
     * when it returns.
     */
    private final OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int val = v.getId();

                    if (val == R.id.change_trackpad_image_btn) {
                        Intent menuIntent = new Intent(KeyBoardMouseSetting.this, MousepadOptions.class);
                        KeyBoardMouseSetting.this.startActivityForResult(menuIntent, Status.REQUEST_CODE_MOUSEPAD_OPTION);
                    }
                }
            };
    private RadioButton mFit;
    private RadioButton mStretched;
    /**
     * Shared by both radio buttons: it stores the display mode from the clicked view's id (0
     * centers the custom image, 1 stretches it), then redraws and saves through updateDisplay.
     */
    private final OnClickListener radio_listener = new OnClickListener() {
                public void onClick(View v) {
                    mFit.setChecked(!mStretched.isChecked());
                    mStretched.setChecked(!mFit.isChecked());

                    switch (v.getId()) {
                        case R.id.radio_11:
                            CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode = 0;
                            break;
                        case R.id.radio_21:
                            CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode = 1;
                            break;
                        default:
                            break;
                    }
                    updateDisplay();
                }
            };
    private SeekBar mSeekBar;
    private TextView mProgressText;
    private Button mSelectImage = null;
    private MouseSeek mouse = null;
    private ImageView mTrackpadImg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen size sets the preview's aspect ratio. Tablets are locked to landscape and use
        // height/width; phones are locked to portrait and use width/height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        float ratio = 0;

        setContentView(R.layout.keyboard_mouse_settings);

        if (CCommonData.isTablet(KeyBoardMouseSetting.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ratio = height / width;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ratio = width / height;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        mTrackpadImg = (ImageView) findViewById(R.id.trackpad_image);
        float w = mTrackpadImg.getLayoutParams().width;
        // Keeps the preview proportional to the screen. For example, a layout width of 400 px on a
        // 1080x1920 phone gives ratio 0.5625, so h = 225 px.
        float h = w * ratio;
        // Converts 10 dp to pixels for the top margin, e.g. 20 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) h);
        params.topMargin = padding;
        mTrackpadImg.setLayoutParams(params);

        mFit = (RadioButton) findViewById(R.id.radio_11);
        mFit.setOnClickListener(radio_listener);
        mStretched = (RadioButton) findViewById(R.id.radio_21);
        mStretched.setOnClickListener(radio_listener);

        // Restores the radio selection from the shared display mode. Any value other than 0
        // selects the stretched option.
        if (CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode == 0) {
            mFit.setChecked(true);
        } else {
            mStretched.setChecked(true);
        }

        mSelectImage = (Button) findViewById(R.id.change_trackpad_image_btn);
        mSelectImage.setOnClickListener(click);

        mSeekBar = (SeekBar) findViewById(R.id.seek);
        mProgressText = (TextView) findViewById(R.id.progress);


        //Toggle button
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggle_kbmSetting);
        //Initialise the toggle button state
        SharedPreferences sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Defaults to enabled when no state has been stored yet.
        final boolean toggleButtonState = sharedPreferences.getBoolean("toggleButtonStateKbmSetting",true);
        toggleButton.setChecked(toggleButtonState);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only presses count, so the setChecked call above and other programmatic changes
                // neither alter the shared flag nor write to preferences.
                if (buttonView.isPressed()) {
                    if (isChecked)
                    {
                        CAppSettings.m_autoResetKeyboardSettingEnabled = true;
                        saveToggleButtonState(true);
                    } else {
                        CAppSettings.m_autoResetKeyboardSettingEnabled = false;
                        saveToggleButtonState(false);
                    }
                }
            }
        });

        // Must run after mSeekBar and mProgressText are assigned. The constructor registers the
        // listener and sets the progress, which can call onProgressChanged and write to
        // mProgressText.
        mouse = new MouseSeek();

        // Loads the saved background choice into the shared field before updateDisplay switches on
        // it. The default of 1 shows the red background.
        CCommonData.m_background_image_type = sharedPreferences.getInt("TrackpadImageColorNum", 1);
        updateDisplay();
    }

    private void saveToggleButtonState(boolean toggleButtonState) {
        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean("toggleButtonStateKbmSetting", toggleButtonState);
        sharedPreferencesEditor.apply();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Redraws whatever the result code is, because the options screen may have changed the
        // shared settings.
        if (requestCode == Status.REQUEST_CODE_MOUSEPAD_OPTION) {
            updateDisplay();
        }
    }

    /**
     * Bridges the seek bar and the shared mouse sensitivity in both directions: it seeds the bar
     * from the setting and writes the bar's value back.
     */
    private class MouseSeek implements OnSeekBarChangeListener {
        MouseSeek() {
            {
                mSeekBar.setOnSeekBarChangeListener(this);
                if (CCommonData.m_AppSetting != null) {
                    // A sensitivity of 0 leaves the bar at its layout default. The float is
                    // truncated to an int, so 25.7 becomes 25.
                    if (CCommonData.m_AppSetting.OLQSettingsMouseSensitivity != 0.0f) {
                        mSeekBar.setProgress((int) CCommonData.m_AppSetting.OLQSettingsMouseSensitivity);
                    }
                }
            }
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only updates the shared setting in memory. It reaches preferences when saveStuff
            // next runs through updateDisplay.
            CCommonData.m_AppSetting.OLQSettingsMouseSensitivity = progress;
            // Float divided by int gives one decimal, e.g. progress 25 displays "2.5".
            float ret = CCommonData.m_AppSetting.OLQSettingsMouseSensitivity / 10;
            mProgressText.setText(Float.toString(ret));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private void updateDisplay() {
        BitmapDrawable bd;
        int version = Build.VERSION.SDK_INT;

        // Clears any background before drawing the image. Older API levels use
        // setBackgroundDrawable instead of setBackground.
        if (version < 17) {
            mTrackpadImg.setBackgroundDrawable(null);
        } else {
            mTrackpadImg.setBackground(null);
        }

        // Colour images always fill the view. Only the custom image in case 7 can switch to
        // centered scaling.
        mTrackpadImg.setScaleType(ScaleType.FIT_XY);

        switch (CCommonData.m_background_image_type) {
            case 1:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_red);
                break;
            case 2:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_blue);
                break;
            case 3:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_green);
                break;
            case 4:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_grey);
                break;
            case 5:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_white);
                break;
            case 6:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_yellow);
                break;
            case 7:
                // Loads the custom image from the app's private files. If it is missing or cannot
                // be decoded, the previous image stays in the view.
                Bitmap image = getThumbnail("trackpad_image.jpg");
                if (image != null) {
                    bd = new BitmapDrawable(getResources(), image);
                    if (CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode == 0) {
                        mTrackpadImg.setScaleType(ScaleType.FIT_CENTER);
                    } else if (CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode == 1) {
                        mTrackpadImg.setScaleType(ScaleType.FIT_XY);
                    }
                    mTrackpadImg.setImageDrawable(bd);
                }
                break;
            default:
                mTrackpadImg.setImageResource(R.drawable.kbm_background_red);
                break;
        }

        // Radio visibility and saving follow each redraw, so the initial draw, radio clicks and
        // returns from options all persist the current state.
        showRadioIfNeeded();
        saveStuff();
    }

    /**
     * The fit and stretch choices only apply to the custom image (type 7), so they are hidden for
     * the plain colours.
     */
    private void showRadioIfNeeded() {
        if (CCommonData.m_background_image_type == 7) {
            mFit.setVisibility(View.VISIBLE);
            mStretched.setVisibility(View.VISIBLE);
        } else {
            mFit.setVisibility(View.GONE);
            mStretched.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves fileName inside the app's internal files directory and decodes it. It returns null
     * when opening or decoding fails, and the stream is closed in every case.
     */
    public Bitmap getThumbnail(String fileName) {
        File path;
        FileInputStream is = null;
        Bitmap bitmap = null;

        try {
            path = getApplicationContext().getFileStreamPath(fileName);
            is = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e("kk", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Writes both sensitivities and the display mode every time. The colour number is written only
     * for types 1 to 6; for 7 or any other value the stored number keeps its earlier value.
     */
    private void saveStuff() {
        SharedPreferences.Editor editor = getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        editor.putFloat("MouseSensitivity", CCommonData.m_AppSetting.OLQSettingsMouseSensitivity);
        editor.putFloat("JoyStickSensitivity", CCommonData.m_AppSetting.OLQSettingsJoyStickSensitivity);
        editor.putInt("TrackpadImageDisplayMode", CCommonData.m_AppSetting.OLQSettingsTrackpadImageDisplayMode);
        switch (CCommonData.m_background_image_type) {
            case 1:
                editor.putInt("TrackpadImageColorNum", 1);
                break;
            case 2:
                editor.putInt("TrackpadImageColorNum", 2);
                break;
            case 3:
                editor.putInt("TrackpadImageColorNum", 3);
                break;
            case 4:
                editor.putInt("TrackpadImageColorNum", 4);
                break;
            case 5:
                editor.putInt("TrackpadImageColorNum", 5);
                break;
            case 6:
                editor.putInt("TrackpadImageColorNum", 6);
                break;
            default:
        }
        editor.apply();
    }
}
