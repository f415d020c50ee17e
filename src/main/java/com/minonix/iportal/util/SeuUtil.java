package com.minonix.iportal.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minonix.iportal.SudyActivity;

/**
 * 界面及杂项工具类
 */
public class SeuUtil {

    /**
     * The plainest page: the text centred.
     */
    public static TextView textPage(Context context, CharSequence text) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText(text);
        return page;
    }

    /**
     * Shows the help page over the activity once: the key is stored when it is shown, and a tap
     * removes it.
     */
    public static void addHelpPage(Activity activity, int layoutId, String key) {
        PreferenceUtil pref = PreferenceUtil.getInstance(activity);
        if (pref.queryPersistSysBoolean(key)) {
            return;
        }
        pref.savePersistSys(key, true);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View page = LayoutInflater.from(activity).inflate(layoutId, decor, false);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(page);
            }
        });
        decor.addView(page);
    }

    /**
     * 手机当前的IP地址
     */
    public static String getIp(Context context) {
        return SeuMobileUtil.getIP(context);
    }

    public static void hideActionBar(SudyActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Shows the image in place of the list while its adapter is empty.
     */
    public static void setListEmptyView(Context context, ListView listView, int imageRes) {
        ImageView emptyView = new ImageView(context);
        emptyView.setImageResource(imageRes);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }
}
