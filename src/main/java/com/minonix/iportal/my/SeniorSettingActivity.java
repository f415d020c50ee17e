/*
 * Advanced settings screen, showing the view SeuUtil.textPage builds for the senior_setting string
 * resource after the superclass onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 高级设置页面
 */
public class SeniorSettingActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.senior_setting)));
    }
}
