package com.minonix.iportal;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 应用的基础Activity
 */
public class SudyActivity extends SherlockFragmentActivity {

    /**
     * This activity, for listeners and callbacks that need it as a context.
     */
    protected SudyActivity activity = this;

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
