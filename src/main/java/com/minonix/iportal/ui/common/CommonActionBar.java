/*
 * Sets up an activity's support action bar in one call: setActionBar turns off the home, up and
 * title parts, turns on the custom-view slot, fills it with the given view stretched to the bar's
 * full width and height, and then sets the bar's background drawable.
 */
package com.minonix.iportal.ui.common;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.view.SeuActionBarView;

/**
 * 通用ActionBar: puts a SeuActionBarView in place of the activity's title bar.
 */
public class CommonActionBar {

    private static final CommonActionBar INSTANCE = new CommonActionBar();

    public static CommonActionBar getInstance() {
        return INSTANCE;
    }

    public void setActionBar(SudyActivity activity, SeuActionBarView actionBarView, Drawable background) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setBackgroundDrawable(background);
    }
}
