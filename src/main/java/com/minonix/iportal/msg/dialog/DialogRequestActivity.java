/*
 * Verification request screen, showing the view SeuUtil.textPage builds for its title after the
 * superclass onCreate runs.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 验证请求页面
 */
public class DialogRequestActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "验证请求"));
    }
}
