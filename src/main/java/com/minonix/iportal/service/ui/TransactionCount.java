package com.minonix.iportal.service.ui;

import android.content.Context;

import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.PreferenceUtil;

/**
 * 待办数: the notice count an app with a transaction-count URL shows, kept per user and app.
 */
public class TransactionCount {
    private static TransactionCount instance;
    private final Context context;

    private TransactionCount(Context context) {
        this.context = context;
    }

    public static synchronized TransactionCount getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new TransactionCount(appContext);
        }
        return instance;
    }

    /** Stores the app's count for the logged-in user (under "NoticeCount_&lt;orginAppId&gt;"). */
    public void saveNoticeCount(MicroApp app, int count) {
        PreferenceUtil.getInstance(context).savePersistUser("NoticeCount_" + app.getOrginAppId(), String.valueOf(count));
    }
}
