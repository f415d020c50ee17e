package com.minonix.iportal.news;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.minonix.iportal.SudyActivity;

/**
 * 资讯页面
 */
public class NewsActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setGravity(Gravity.CENTER);
        page.setText("资讯");
        setContentView(page);
    }
}
