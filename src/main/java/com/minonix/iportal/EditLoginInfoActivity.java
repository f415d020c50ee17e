package com.minonix.iportal;

import android.os.Bundle;

import com.minonix.iportal.service.js.OpenWindowActivity;

/**
 * 修改登录信息页面: the portal's web page of the "editUrl" extra. The page closes itself through
 * closeWindow, whose result ("success", "reLogin") reaches the login screen.
 */
public class EditLoginInfoActivity extends OpenWindowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("editUrl"));
        super.onCreate(savedInstanceState);
    }
}
