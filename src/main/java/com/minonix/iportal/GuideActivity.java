package com.minonix.iportal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.SeuUtil;

/**
 * 引导页面: a tap goes on to the main screen, which marks the guide as seen.
 */
public class GuideActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = SeuUtil.textPage(this, "欢迎使用" + getString(R.string.app_name) + "\n点击进入");
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InitUtil(GuideActivity.this).passToMainActivity();
            }
        });
        setContentView(page);
    }
}
