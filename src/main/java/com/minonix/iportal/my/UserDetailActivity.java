/*
 * Personal information screen, showing the view SeuUtil.textPage builds for its title after the
 * superclass onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 个人信息页面
 */
public class UserDetailActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "个人信息"));
    }
}
