package com.minonix.mobile.init.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;

/**
 * 客户端初始化/升级: on the first start of a client version the local database is opened, which
 * creates or upgrades its tables, and the version is recorded.
 */
public class Upgrader {

    private static final String UPGRADED_VERSION = "Upgrader_Version";

    /**
     * True when the client is ready to start; false when its data could not be prepared.
     */
    public static boolean init(Context context) {
        try {
            long version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
            if (preferenceUtil.queryPersistSysLong(UPGRADED_VERSION) != version) {
                DBHelper.getInstance(context).getWritableDatabase();
                preferenceUtil.savePersistSys(UPGRADED_VERSION, version);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            SeuLogUtil.error(e);
            return false;
        } catch (RuntimeException e) {
            SeuLogUtil.error(e);
            return false;
        }
    }
}
