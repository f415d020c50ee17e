/*
 * Usage help screen, showing the view SeuUtil.textPage builds for the assist_use string resource
 * after the superclass onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 使用帮助页面
 */
public class AppUseHelperActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.assist_use)));
    }
}
