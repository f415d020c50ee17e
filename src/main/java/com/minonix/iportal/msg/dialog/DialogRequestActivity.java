package com.minonix.iportal.msg.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.minonix.iportal.SudyActivity;

/**
 * 验证请求页面
 */
public class DialogRequestActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText("验证请求");
        setContentView(page);
    }
}
