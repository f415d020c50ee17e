package com.minonix.iportal.app.contact;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 通讯录应用: the pre-built contacts app that AppCollectUtil opens by its class name.
 */
public class ContactActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "通讯录"));
    }
}
