/*
 * Sets its content to the view SeuUtil.textPage builds for the text 扫一扫, after SudyActivity's own
 * onCreate has run.
 */
package com.minonix.zxing.client;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 二维码扫描页面
 */
public class MipcaActivityCapture extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "扫一扫"));
    }
}
