/*
 * Add-friend screen, showing the view SeuUtil.textPage builds for its title after the superclass
 * onCreate runs.
 */
package com.minonix.iportal.msg.friend;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 添加好友页面
 */
public class MsgFriendsAddActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "添加好友"));
    }
}
