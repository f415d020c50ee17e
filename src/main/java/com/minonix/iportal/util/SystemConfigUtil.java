package com.minonix.iportal.util;

import android.content.Context;

/**
 * 系统配置 from the client configuration (stored by SeuMobileUtil.analyzeClientConfig).
 */
public class SystemConfigUtil {

    /** persist sys key of the app-open group */
    static final String APP_OPEN_TYPE = "APP_OPEN_TYPE";

    private static SystemConfigUtil instance;

    private final Context context;

    private SystemConfigUtil(Context context) {
        this.context = context;
    }

    public static synchronized SystemConfigUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new SystemConfigUtil(appContext);
        }
        return instance;
    }

    /**
     * 打开应用时的用户分组, sent with the open-app request; "" when the configuration has none.
     */
    public String getAppOpenType() {
        return PreferenceUtil.getInstance(context).queryPersistSysString(APP_OPEN_TYPE);
    }
}
