/*
 * My messages screen, showing the view SeuUtil.textPage builds for the my_msg_part string resource
 * after the superclass onCreate runs.
 */
package com.minonix.iportal.my;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 我的消息页面
 */
public class MyMsgActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.my_msg_part)));
    }
}
