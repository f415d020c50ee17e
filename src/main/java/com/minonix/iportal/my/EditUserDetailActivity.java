package com.minonix.iportal.my;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.minonix.iportal.SudyActivity;

/**
 * 个人设置页面
 */
public class EditUserDetailActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText("个人设置");
        setContentView(page);
    }
}
