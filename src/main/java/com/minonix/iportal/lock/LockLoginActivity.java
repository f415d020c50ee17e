/*
 * Gesture password unlock screen, showing the view SeuUtil.textPage builds for its title after the
 * superclass onCreate runs.
 */
package com.minonix.iportal.lock;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 手势密码解锁页面
 */
public class LockLoginActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "手势密码解锁"));
    }
}
