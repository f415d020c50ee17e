package com.minonix.iportal.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.user.User;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端公共方法: the logged-in user (kept as JSON in the persist sys store), the device serial,
 * the login screens and the client configuration from the portal.
 */
public class SeuMobileUtil {

    /** 新闻栏目的更新时间 (user cache key) */
    public static final String Navigation_Rss_Column_Time = "Navigation_Rss_Column_Time";
    /** 首页栏目的更新时间 (user cache key) */
    public static final String Rss_Main_Column_Time = "Rss_Main_Column_Time";

    /** 当前用户的JSON (persist sys key) */
    private static final String CURRENT_USER = "CURRENT_USER";
    private static final String USER_SERIAL_NO = "USER_SERIAL_NO";
    private static final String USER_SERIAL_NO_MD5 = "USER_SERIAL_NO_MD5";
    /** 登录页面的请求码, checked in MainActivity.onActivityResult */
    private static final int REQUEST_LOGIN = 3002;

    private static String currentUserJson;
    private static User currentUser;

    public static Context getContext() {
        return SeuMobileAppliaction.getContext();
    }

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static synchronized User getCurrentUser() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        String json = PreferenceUtil.getInstance(context).queryPersistSysString(CURRENT_USER);
        if (json.length() == 0) {
            return null;
        }
        if (!json.equals(currentUserJson)) {
            currentUser = parseUser(json);
            currentUserJson = json;
        }
        return currentUser;
    }

    public static long getCurrentUserId() {
        User user = getCurrentUser();
        return user == null ? 0 : user.getId();
    }

    /**
     * Stores the logged-in user's JSON as the current user.
     */
    public static synchronized void updateUser(String userJson) {
        PreferenceUtil.getInstance(getContext()).savePersistSys(CURRENT_USER, userJson);
    }

    /**
     * Logs the current user out; the id is kept as "Last_Login_User_Id", so the next login can tell
     * whether the same user comes back.
     */
    public static synchronized void clearCurrentUser() {
        User user = getCurrentUser();
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getContext());
        if (user != null) {
            preferenceUtil.savePersistSys("Last_Login_User_Id", user.getId());
        }
        preferenceUtil.savePersistSys(CURRENT_USER, "");
    }

    /**
     * The user of a JSON object, or null when the text is not one.
     */
    public static User parseUser(String userJson) {
        try {
            return JSON.parseObject(userJson, User.class);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return null;
        }
    }

    /**
     * 设备序列号: the device's Android id, or a random id when it has none; kept once made.
     */
    public static String getUserSerialNo(Context context) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        String serialNo = preferenceUtil.queryPersistSysString(USER_SERIAL_NO);
        if (serialNo.length() == 0) {
            serialNo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (serialNo == null || serialNo.length() == 0) {
                serialNo = UUID.randomUUID().toString();
            }
            preferenceUtil.savePersistSys(USER_SERIAL_NO, serialNo);
        }
        return serialNo;
    }

    /**
     * The device key sent to the portal (the MD5 of the serial); "" before it is set.
     */
    public static String getUserSerialNoMd5(Context context) {
        return PreferenceUtil.getInstance(context).queryPersistSysString(USER_SERIAL_NO_MD5);
    }

    public static void setUserSerialNoMd5(Context context, String serialNoMd5) {
        PreferenceUtil.getInstance(context).savePersistSys(USER_SERIAL_NO_MD5, serialNoMd5);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A system property such as "ro.miui.ui.version.name"; "" when unset or unreadable.
     */
    public static String getSystemProperty(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return "";
        }
    }

    /**
     * 手机IP: the Wi-Fi address, otherwise the first IPv4 address of an interface that is up and not
     * loopback; "" when there is none.
     */
    public static String getIP(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null) {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                if (ip != 0) {
                    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                }
            }
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return "";
    }

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Opens the login screen; the caller's onActivityResult gets request code 3002.
     */
    public static void startLoginActivityForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * 打开系统中本应用的设置页面 (notifications, auto start).
     */
    public static void startSecurity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SeuLogUtil.error(e);
        }
    }

    /**
     * The intent that opens a native app signed in: the user (userId, uxid), the device key and the
     * entries of the app's code from the open-app answer (cached as "<appId>_code_<userId>").
     */
    public static Intent buildSignIntent(Activity activity, MicroApp app) {
        Intent intent = new Intent();
        User user = getCurrentUser();
        if (user != null) {
            intent.putExtra("userId", String.valueOf(user.getId()));
            intent.putExtra("uxid", user.getUxid());
        }
        intent.putExtra("device", getUserSerialNoMd5(activity));
        String code = PreferenceUtil.getInstance(activity).queryCacheSysString(app.getId() + "_code_" + getCurrentUserId());
        if (code != null && code.length() > 1) {
            try {
                JSONObject obj = new JSONObject(code);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    intent.putExtra(key, obj.get(key).toString());
                }
            } catch (JSONException e) {
                SeuLogUtil.error(e);
            }
        }
        return intent;
    }

    /**
     * 解析客户端配置 (the "data" of the init-config answer): the upgrade offer, the pop-up ad, the
     * campus IP ranges and the app-open group are stored for InitUtil, IpUtil and SystemConfigUtil.
     * A part the answer leaves out is stored empty.
     */
    public static void analyzeClientConfig(Context context, JSONObject data) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
        JSONObject upgrade = data.optJSONObject("upgrade");
        preferenceUtil.savePersistSys("upgrade_json23.9", upgrade == null ? "" : upgrade.toString());
        JSONObject ad = data.optJSONObject("ad");
        preferenceUtil.savePersistSys("ad_json", ad == null ? "" : ad.toString());
        preferenceUtil.savePersistSys("Anau_getIp", data.optString("ipRange", ""));
        preferenceUtil.savePersistSys(SystemConfigUtil.APP_OPEN_TYPE, data.optString("appOpenType", ""));
    }
}
