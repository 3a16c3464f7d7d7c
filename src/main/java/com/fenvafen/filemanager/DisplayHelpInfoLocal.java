/*
 * Shows help text for the current app type and opens EULA_Screen from the agreement link; back,
 * gamepad B, Escape and the up arrow all finish the activity.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help screen that shows a placeholder text chosen by app type, and the licence agreement link.
 */
public class DisplayHelpInfoLocal extends AppCompatActivity{

    /**
     * Only the agreement link is wired here; it starts EULA_Screen on top, and this screen stays
     * in the back stack.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           switch (view.getId()){
               case R.id.tv_help_eula:
                   startActivity(new Intent(DisplayHelpInfoLocal.this, EULA_Screen.class));
                   break;
           }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_help_local_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Help");

        // Landscape is forced for every app type.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        TextView tv = (TextView) findViewById(R.id.tv_help_local);
        findViewById(R.id.tv_help_eula).setOnClickListener(listener);

        // Types other than 3, 7 and 6 keep whatever text the layout defines.
        if (CCommonData.m_OlqAppType == 3) {
            tv.setText("YouLinQ Display Help coming soon...");

        }
        else if (CCommonData.m_OlqAppType == 7) {
            tv.setText("YouLinQ Fire TV Help coming soon...");
        }
        else if (CCommonData.m_OlqAppType == 6) {
            tv.setText("YouLinQ Android TV Help coming soon...");
        }
    }

    /**
     * Empty so the back key, already handled in dispatchKeyEvent, does not also run the default
     * handling.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Finishes on key release; the event still goes on to super.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    onBackOperation();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void onBackOperation() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackOperation();
        }
        return super.onOptionsItemSelected(item);
    }
}
