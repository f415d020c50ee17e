package com.minonix.iportal.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.ParameterMap;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 应用操作: installing, updating and uninstalling the user's apps (recorded with the portal and in
 * the MicroApp table), "virtual" install of a listed app, the parameters an app is opened with, and
 * the visit statistics.
 */
public class AppOperationUtil {
    /** getInstance operation: update (3 is install) */
    private static final int OPERATE_UPDATE = 4;

    /** The install or update request under way; removeHandle cancels it. */
    private static RequestHandle handle;

    private final Activity activity;
    private final int operate;
    private AppInstallListener installListener;

    private AppOperationUtil(Activity activity, int operate) {
        this.activity = activity;
        this.operate = operate;
    }

    /** An install (operate 3) or update (operate 4) started from the activity. */
    public static AppOperationUtil getInstance(Activity activity, int operate) {
        return new AppOperationUtil(activity, operate);
    }

    public AppOperationUtil setInstallListener(AppInstallListener installListener) {
        this.installListener = installListener;
        return this;
    }

    /** Cancels the install or update request under way; its listener is told of the failure. */
    public static synchronized void removeHandle() {
        if (handle != null) {
            handle.cancel(true);
            handle = null;
        }
    }

    /**
     * Installs the app for the user: the portal records the install, then the listener is told.
     * A native app that is not on the phone is also handed to the app store. Writing the install
     * into the MicroApp row is the listener's part.
     */
    public void installDefaultApp(final MicroApp app) {
        record(app.getId(), new Runnable() {
            @Override
            public void run() {
                if (app.getType() == MicroApp.AppType_NativeApk && !isOnPhone(app) && !openStore(app)) {
                    failed();
                    return;
                }
                if (installListener != null) installListener.onInstallSuccess();
            }
        });
    }

    /**
     * Installs the new version: once the portal has recorded it, it replaces the old version in the
     * MicroApp table (installed, state 1), the user's favourites point at it, the update row is
     * dropped and AppUpdateEvent("ok") is posted before the listener is told.
     */
    public void doUpdateApp(final UpdateApp upApp) {
        record(upApp.getId(), new Runnable() {
            @Override
            public void run() {
                try {
                    Dao<MicroApp, Long> appDao = DBHelper.getInstance(activity).getMicroAppDao();
                    MicroApp old = appDao.queryForId(upApp.getOldAppId());
                    MicroApp app = new MicroApp();
                    copy(upApp, app);
                    app.setDownload(true);
                    app.setState(1);
                    app.setInstallCount(old == null ? 1 : old.getInstallCount() + 1);
                    app.setUpdateTime("" + System.currentTimeMillis());
                    if (old != null && old.getId() != app.getId()) appDao.delete(old);
                    appDao.createOrUpdate(app);
                    UpdateBuilder<CollectApp, Long> ub = DBHelper.getInstance(activity).getCollectDao().updateBuilder();
                    ub.updateColumnValue("appVersionId", app.getId()).where().eq("appId", app.getOrginAppId());
                    ub.update();
                    DBHelper.getInstance(activity).getUpdateAppDao().delete(upApp);
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                    failed();
                    return;
                }
                if (upApp.getType() == MicroApp.AppType_NativeApk) openStore(upApp);
                BusProvider.getInstance().post(new AppUpdateEvent("ok"));
                if (installListener != null) installListener.onInstallSuccess();
            }
        });
    }

    /** Posts the install of app version id to the portal; done runs when the portal agrees. */
    private void record(long id, final Runnable done) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        params.put("device", SeuMobileUtil.getUserSerialNoMd5(activity));
        synchronized (AppOperationUtil.class) {
            handle = SeuHttpClient.getClient().post(Urls.Install_App_URL, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null && "1".equals(response.optString("result"))) {
                        done.run();
                    } else {
                        if (response != null) SeuLogUtil.error("AppOperationUtil", response.optString("reason"));
                        failed();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    failed();
                }

                @Override
                public void onCancel() {
                    if (installListener != null) installListener.onInstallFailure();
                }
            });
        }
    }

    private void failed() {
        ToastUtil.show(operate == OPERATE_UPDATE ? "应用更新失败" : "应用安装失败");
        if (installListener != null) installListener.onInstallFailure();
    }

    private boolean isOnPhone(IportalApp app) {
        try {
            activity.getPackageManager().getPackageInfo(app.getInstallUrl(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows the native app (package installUrl) in the app store; false when there is no store. */
    private boolean openStore(IportalApp app) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getInstallUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            SeuLogUtil.error(e);
            return false;
        }
    }

    /**
     * Puts a listed app into the MicroApp table as not installed (kept when it is already there),
     * so it can be opened and installed on the way.
     */
    public static void installVirtualApp(CacheApp cacheApp) {
        try {
            Dao<MicroApp, Long> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
            MicroApp app = new MicroApp();
            copy(cacheApp, app);
            app.setDownload(false);
            app.setState(0);
            dao.createIfNotExists(app);
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
    }

    /**
     * Removes the app: its MicroApp row, its pending updates and the user's favourite; the portal
     * is told, and a native app on the phone is offered for removal.
     */
    public static void uninstallApp(MicroApp app, Activity activity) {
        try {
            DBHelper helper = DBHelper.getInstance(activity);
            helper.getMicroAppDao().deleteById(app.getId());
            DeleteBuilder<UpdateApp, Long> updates = helper.getUpdateAppDao().deleteBuilder();
            updates.where().eq("oldAppId", app.getId());
            updates.delete();
            DeleteBuilder<CollectApp, Long> collect = helper.getCollectDao().deleteBuilder();
            collect.where().eq("appId", app.getOrginAppId()).and().eq("userId", SeuMobileUtil.getCurrentUserId());
            collect.delete();
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        post(Urls.Uninstall_App_URL, app, activity);
        if (app.getType() == MicroApp.AppType_NativeApk) {
            try {
                activity.getPackageManager().getPackageInfo(app.getInstallUrl(), 0);
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getInstallUrl()));
                activity.startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                // not on the phone: nothing to remove
            } catch (ActivityNotFoundException e) {
                SeuLogUtil.error(e);
            }
        }
    }

    /** True when the user has at least one installed app. */
    public static boolean hasUserApp() {
        try {
            return DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao().queryBuilder()
                    .where().eq("download", true).countOf() > 0;
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return false;
        }
    }

    /** Tells the portal the app was opened. */
    public static void saveVisitStatistic(MicroApp app, Activity activity) {
        post(Urls.Visit_App_URL, app, activity);
    }

    private static void post(String url, MicroApp app, Activity activity) {
        RequestParams params = new RequestParams();
        params.put("id", app.getId());
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        params.put("device", SeuMobileUtil.getUserSerialNoMd5(activity));
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler());
    }

    /**
     * The parameters a web app is opened with: those a signed-in native app gets as extras (user,
     * device, the app's code from the open answer), without the ones url already carries. None when
     * nobody is logged in.
     */
    public static ParameterMap constructUrlParams(MicroApp app, String url, Activity activity) {
        ParameterMap params = new ParameterMap();
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) return params;
        Intent sign = SeuMobileUtil.buildSignIntent(activity, app);
        if (sign.getExtras() == null) return params;
        for (String key : sign.getExtras().keySet()) {
            if (url != null && Pattern.compile("[?&]" + Pattern.quote(key) + "=").matcher(url).find()) continue;
            params.put(key, String.valueOf(sign.getExtras().get(key)));
        }
        return params;
    }

    /** Splits "pkg.Main?x=1&amp;y=2" into the class name and the (URL-decoded) extras. */
    public static IntentPath getIntentPath(String url) {
        int q = url.indexOf('?');
        Map<String, String> params = new HashMap<String, String>();
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                if (pair.length() == 0) continue;
                int e = pair.indexOf('=');
                params.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
            }
        }
        return new IntentPath(q < 0 ? url : url.substring(0, q), params);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Copies every stored app column (the IportalApp fields) from one app to another. */
    private static void copy(IportalApp from, IportalApp to) throws IllegalAccessException {
        for (Field f : IportalApp.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            f.set(to, f.get(from));
        }
    }
}
