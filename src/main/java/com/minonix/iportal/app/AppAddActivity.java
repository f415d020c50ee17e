/*
 * Shows an activity whose whole screen is one text page built by SeuUtil.textPage with the label
 * 添加应用.
 */
package com.minonix.iportal.app;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 添加应用页面
 */
public class AppAddActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "添加应用"));
    }
}
