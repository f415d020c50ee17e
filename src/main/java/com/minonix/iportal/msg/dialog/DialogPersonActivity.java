package com.minonix.iportal.msg.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.minonix.iportal.SudyActivity;

/**
 * 个人聊天页面: shows the conversation's name (extra "targetName").
 */
public class DialogPersonActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetName = getIntent().getStringExtra("targetName");
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText(targetName != null ? targetName : "聊天");
        setContentView(page);
    }
}
