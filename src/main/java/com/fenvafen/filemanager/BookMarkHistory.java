/*
 * Hosts two tabs, bookmarks and history, each running its own activity, and forwards the MachineId
 * extra from its own launching intent to both.
 */
package com.fenvafen.filemanager;

import OLQ.CCommonData;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class BookMarkHistory extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_history_layout);
        // Tablets are locked to landscape and other devices to portrait; BookMarks applies the
        // same rule.
        if (CCommonData.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String machineId = getIntent().getStringExtra("MachineId");

        Resources ressources = getResources();
        TabHost tabHost = getTabHost();

        // BookMarks-tab
        Intent intentBookmarks = new Intent().setClass(this, BookMarks.class);

        // Each child reads MachineId from its own intent to choose whose records to load, so the
        // value has to be copied into both tab intents.
        intentBookmarks.putExtra("MachineId", machineId);
        TabSpec tabSpecBookmarks = tabHost
                .newTabSpec("bookmarks")
                .setIndicator("Bookmarks",
                        ressources.getDrawable(R.drawable.bookmark_tab))
                .setContent(intentBookmarks);

        // History-tab
        Intent intentHistory = new Intent().setClass(this, History.class);
        intentHistory.putExtra("MachineId", machineId);
        TabSpec tabSpecHistory = tabHost
                .newTabSpec("history")
                .setIndicator("History",
                        ressources.getDrawable(R.drawable.history_tab))
                .setContent(intentHistory);

        // add all tabs
        tabHost.addTab(tabSpecBookmarks);
        // Tabs are indexed in the order they are added, so index 0 below is Bookmarks.
        tabHost.addTab(tabSpecHistory);

        // set Bookmarks tab as default (zero based)
        tabHost.setCurrentTab(0);

    }

}
