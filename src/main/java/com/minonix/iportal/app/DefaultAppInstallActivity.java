/*
 * Shows an activity whose whole screen is one text page built by SeuUtil.textPage with the label
 * 安装默认应用.
 */
package com.minonix.iportal.app;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 默认应用安装页面
 */
public class DefaultAppInstallActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "安装默认应用"));
    }
}
