/*
 * My QR code screen, showing the view SeuUtil.textPage builds for its title after the superclass
 * onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 我的二维码页面
 */
public class MyCodeActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "我的二维码"));
    }
}
