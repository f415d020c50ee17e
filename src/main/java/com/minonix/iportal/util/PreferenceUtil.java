/*
 * Wraps five SharedPreferences files behind typed query and save methods. The singleton holds the
 * application context, and each access reopens the right file by name. The user files add the
 * current user id and the update file adds the installed versionCode, so switching users or
 * upgrading silently points at a different file.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 配置存储. Five stores:
 * persist sys (kept for the installation), persist user (kept per logged-in user),
 * persist update (kept per client version, so it starts empty after an upgrade),
 * cache sys and cache user (short-lived values such as throttle times and server answers).
 * The user stores belong to the user logged in at the time of the call.
 * Missing values read as 0 or false; missing strings as "" from the persist stores and as null
 * (nothing cached) from the cache stores.
 */
public class PreferenceUtil {

    private static final String PERSIST_SYS = "seu_persist_sys";
    /**
     * Prefix only; the current user id is appended, e.g. user 42 reads "seu_persist_user_42".
     */
    private static final String PERSIST_USER = "seu_persist_user_";
    /**
     * Prefix only; versionCode 7 gives "seu_persist_update_7".
     */
    private static final String PERSIST_UPDATE = "seu_persist_update_";
    private static final String CACHE_SYS = "seu_cache_sys";
    private static final String CACHE_USER = "seu_cache_user_";

    private static PreferenceUtil instance;

    private final Context context;

    private PreferenceUtil(Context context) {
        this.context = context;
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        // The application context is kept when there is one, so an Activity passed in is not held
        // by the singleton.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance; the same one reuses it.
        if (instance == null || instance.context != appContext) {
            instance = new PreferenceUtil(appContext);
        }
        return instance;
    }

    private SharedPreferences persistSys() {
        return context.getSharedPreferences(PERSIST_SYS, Context.MODE_PRIVATE);
    }

    private SharedPreferences persistUser() {
        return context.getSharedPreferences(PERSIST_USER + SeuMobileUtil.getCurrentUserId(), Context.MODE_PRIVATE);
    }

    private SharedPreferences persistUpdate() {
        int version = 0;
        try {
            // If the package lookup fails, version stays 0 and the file "seu_persist_update_0" is
            // used.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SeuLogUtil.error(e);
        }
        return context.getSharedPreferences(PERSIST_UPDATE + version, Context.MODE_PRIVATE);
    }

    private SharedPreferences cacheSys() {
        return context.getSharedPreferences(CACHE_SYS, Context.MODE_PRIVATE);
    }

    private SharedPreferences cacheUser() {
        return context.getSharedPreferences(CACHE_USER + SeuMobileUtil.getCurrentUserId(), Context.MODE_PRIVATE);
    }

    public String queryPersistSysString(String key) {
        return persistSys().getString(key, "");
    }

    public long queryPersistSysLong(String key) {
        return persistSys().getLong(key, 0L);
    }

    public boolean queryPersistSysBoolean(String key) {
        return persistSys().getBoolean(key, false);
    }

    public void savePersistSys(String key, String value) {
        // commit writes synchronously and returns only after the write, so every save blocks the
        // calling thread on disk.
        persistSys().edit().putString(key, value).commit();
    }

    public void savePersistSys(String key, long value) {
        persistSys().edit().putLong(key, value).commit();
    }

    public void savePersistSys(String key, boolean value) {
        persistSys().edit().putBoolean(key, value).commit();
    }

    public String queryPersistUserString(String key) {
        return persistUser().getString(key, "");
    }

    public void savePersistUser(String key, String value) {
        persistUser().edit().putString(key, value).commit();
    }

    public boolean queryPersistUpdateBoolean(String key) {
        return persistUpdate().getBoolean(key, false);
    }

    public void savePersistUpdate(String key, boolean value) {
        persistUpdate().edit().putBoolean(key, value).commit();
    }

    public String queryCacheSysString(String key) {
        return cacheSys().getString(key, null);
    }

    public long queryCacheSysLong(String key) {
        // 0 stands both for a stored 0 and for no value, so callers cannot tell them apart.
        return cacheSys().getLong(key, 0L);
    }

    public void saveCacheSys(String key, String value) {
        cacheSys().edit().putString(key, value).commit();
    }

    public void saveCacheSys(String key, long value) {
        cacheSys().edit().putLong(key, value).commit();
    }

    public String queryCacheUserString(String key) {
        // Reads from the file of the user logged in now; after a switch, values saved for the
        // previous user are not seen.
        return cacheUser().getString(key, null);
    }

    public long queryCacheUserLong(String key) {
        return cacheUser().getLong(key, 0L);
    }

    public void saveCacheUser(String key, String value) {
        cacheUser().edit().putString(key, value).commit();
    }

    public void saveCacheUser(String key, long value) {
        cacheUser().edit().putLong(key, value).commit();
    }
}
