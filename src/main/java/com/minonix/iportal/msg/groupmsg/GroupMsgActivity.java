/*
 * Group message screen, showing the view SeuUtil.textPage builds for its title after the
 * superclass onCreate runs.
 */
package com.minonix.iportal.msg.groupmsg;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 群消息页面
 */
public class GroupMsgActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "群消息"));
    }
}
