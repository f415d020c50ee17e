/*
 * Reads the current pop-up id from persistent preferences and raises its shown counter. It then
 * builds the page in code: a skip label above a full-size WebView that loads the stored URL.
 * Leaving goes through toMain, which is reached from the label or from an optional timer.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PreferenceUtil;

/**
 * 启动弹窗(广告): shows the page of the stored pop-up and goes on to the main screen on "跳过"
 * or after its show time (seconds). Each showing is counted, since InitUtil subtracts the times
 * shown from the pop-up's show count.
 */
public class PopWindowActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtil pref = PreferenceUtil.getInstance(this);
        String id = pref.queryPersistSysString("POPUP_WINDOW_ID");
        String already = pref.queryPersistSysString("POPUP_WINDOW_ALREADY_COUNT_" + id);
        // A missing or blank count starts at zero, so the first showing stores "1". The count is
        // written before the page loads, so it counts openings even if the page fails. Other
        // non-numeric text makes parseInt throw.
        int shown = (already == null || already.trim().length() == 0) ? 0 : Integer.parseInt(already.trim());
        pref.savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + id, String.valueOf(shown + 1));

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView skip = new TextView(this);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });
        page.addView(skip);
        WebView webView = new WebView(this);
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(page);
        webView.loadUrl(pref.queryPersistSysString("POPUP_WINDOW_URL_" + id));

        String time = pref.queryPersistSysString("POPUP_WINDOW_TIME_" + id);
        // The timer runs only for a whole positive number of seconds; for example, "5" gives 5000
        // ms. A missing, zero or non-numeric value leaves the page open until skip is tapped.
        if (time != null && time.matches("\\d+") && Integer.parseInt(time) > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toMain();
                }
            }, Integer.parseInt(time) * 1000L);
        }
    }

    private void toMain() {
        // The tap and the timer can both fire. The isFinishing check stops a second hand-off once
        // the activity is being finished.
        if (!isFinishing()) {
            new InitUtil(this).passToMainActivity();
        }
    }
}
