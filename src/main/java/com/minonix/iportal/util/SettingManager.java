package com.minonix.iportal.util;

import android.content.Context;
import android.os.Environment;

import com.minonix.iportal.db.app.MicroApp;

/**
 * 设置: file locations and the stored app codes.
 */
public class SettingManager {

    /** 下载的客户端安装包的目录 (ends with a separator) */
    public static final String DIALOG_APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/seu_mobile/apk/";

    /**
     * True when the open-app answer left a code for this app and the current user
     * ("<appId>_code_<userId>" in the sys cache).
     */
    public static boolean containsValidCode(Context context, MicroApp app) {
        String code = PreferenceUtil.getInstance(context).queryCacheSysString(app.getId() + "_code_" + SeuMobileUtil.getCurrentUserId());
        return code != null && code.length() > 1;
    }
}
