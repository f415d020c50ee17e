package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.minonix.iportal.SudyActivity;

/**
 * 默认应用安装页面
 */
public class DefaultAppInstallActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText("安装默认应用");
        setContentView(page);
    }
}
