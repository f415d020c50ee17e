package com.minonix.iportal;

import android.app.Application;
import android.content.Context;

import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.util.SeuMobileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口. Keeps the application context for the helpers (SeuMobileUtil.getContext()) and sets up
 * the image loader the pages use.
 */
public class SeuMobileAppliaction extends Application {

    /** 应用页面处于编辑状态 */
    public static boolean genAppEdit = false;
    /** 首页处于编辑状态 */
    public static boolean indexAppEdit = false;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        MNotification.getInstance().createNotificationCategory(context);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 加载用户配置: the user kept logged in from the last session is read back; a kept user that
     * can no longer be read is cleared, so the client starts logged out.
     */
    public static void loadUserConfig(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            SeuMobileUtil.clearCurrentUser();
        }
    }
}
