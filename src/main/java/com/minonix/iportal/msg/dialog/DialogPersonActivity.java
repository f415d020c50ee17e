/*
 * Chat screen titled with the intent's "targetName" extra, falling back to 聊天 when that extra is
 * absent, shown through SeuUtil.textPage.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 个人聊天页面: shows the conversation's name (extra "targetName").
 */
public class DialogPersonActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetName = getIntent().getStringExtra("targetName");
        setContentView(SeuUtil.textPage(this, targetName != null ? targetName : "聊天"));
    }
}
