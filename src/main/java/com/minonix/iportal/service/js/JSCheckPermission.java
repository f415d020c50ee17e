package com.minonix.iportal.service.js;

import android.content.Context;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.SeuLogUtil;

import java.util.Arrays;

/**
 * Which native services a page may use: only an app window ("a:&lt;appId&gt;") has permissions, those
 * its installed app lists (MicroApp jsPermission, comma separated, e.g. "pay").
 */
public class JSCheckPermission {
    public static final String PermPay = "pay";

    private static final JSCheckPermission INSTANCE = new JSCheckPermission();

    public static JSCheckPermission getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission, String windowId) {
        if (windowId == null) return false;
        JSAddress address = new JSAddress(windowId);
        if (!JSAddress.TYPE_APP.equals(address.getType())) return false;
        try {
            MicroApp app = DBHelper.getInstance(context).getMicroAppDao().queryForId(Long.parseLong(address.getPath()));
            String granted = app == null ? null : app.getJsPermission();
            return granted != null && Arrays.asList(granted.split("\\s*,\\s*")).contains(permission);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return false;
        }
    }
}
