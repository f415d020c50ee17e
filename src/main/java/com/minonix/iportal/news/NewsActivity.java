/*
 * News screen, showing the view SeuUtil.textPage builds for its title after the superclass
 * onCreate runs.
 */
package com.minonix.iportal.news;

import android.os.Bundle;

import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 资讯页面
 */
public class NewsActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, "资讯"));
    }
}
