/*
 * Gesture password setup screen, showing the view SeuUtil.textPage builds for its title after the
 * superclass onCreate runs.
 */
package com.minonix.iportal.lock;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 手势密码设置页面
 */
public class LockRegisterActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "设置手势密码"));
    }
}
