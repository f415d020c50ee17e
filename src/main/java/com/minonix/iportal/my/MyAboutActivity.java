/*
 * About screen, showing the view SeuUtil.textPage builds for the about_all string resource after
 * the superclass onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 关于我们页面
 */
public class MyAboutActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.about_all)));
    }
}
