/*
 * Keeps the current user's collected apps in the local database and runs the flow that opens an
 * app from its icon. The static methods find, add, reorder and remove collect rows, keyed by the
 * app's orginAppId and the current user id. Opening runs open → openAppMethod → checkApp →
 * normalOpenApp → openAppOnNet → openApp, with an optional login check before checkApp. checkApp
 * may first install or update the app through AppOperationUtil and then carries on from its
 * callbacks. A static isOpening flag and a shared progress dialog span the whole flow, and each
 * exit path resets the flag and dismisses the dialog.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.AppAddActivity;
import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.groupmsg.GroupMsgActivity;
import com.minonix.iportal.my.EditUserDetailActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.ui.TransactionCount;
import com.minonix.iportal.service.xmpp.ParameterMap;
import com.minonix.iportal.ui.common.CommonProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCollectUtil {

    /**
     * Set to true when openAppMethod starts an open, and reset to false on completion, failure and
     * cancel paths. While it is true, openAppMethod ignores new requests. It is public and static,
     * so every caller shares it.
     */
    public static boolean isOpening = false;

    /**
     * Fetched again from DBHelper before each use, so no method depends on a value left here by an
     * earlier call.
     */
    private static Dao<CollectApp, Long> collectAppDao;
    private static Dao<MicroApp, Long> appDao;
    /**
     * Activity from the latest getInstance call. It is used for dialogs, intents and preferences,
     * so a later getInstance swaps it even while an earlier open is still running.
     */
    private static Activity activity;
    private Dao<UpdateApp, Long> updateAppDao;
    /**
     * One dialog is shared by all opens. It is built in open and dismissed wherever the flow ends.
     */
    private static ProgressDialog progressDialog;
    private static AppCollectUtil collUtil;
    /**
     * Handle of the latest permission request sent by openAppOnNet. The progress dialog's cancel
     * listener cancels it.
     */
    private static RequestHandle appOpenHandle;
    /**
     * May be null. It is told about open failures, and about an uninstall the user confirmed after
     * the server reported the app deleted.
     */
    private AppOpenListener openListener;

    public void setOpenListener(AppOpenListener openListener) {
        this.openListener = openListener;
    }

    /**
     * Creates the single instance lazily, with no synchronization. It overwrites the static
     * activity on every call, so call it with the current activity before each open.
     */
    public static AppCollectUtil getInstance(Activity pActivity) {
        if (collUtil == null) {
            collUtil = new AppCollectUtil();
        }
        activity = pActivity;
        return collUtil;
    }

    public static List<CacheApp> listCollect() {
        List<CacheApp> result = new ArrayList<CacheApp>();
        // The first statement joins collect rows to cached apps on orginAppId for one user, skips
        // apps whose mainUrl is empty, and orders the rows by sort. The second statement removes
        // collect rows whose app is no longer cached. The whole string binds one parameter, the
        // current user id as text.
        String sql = "select a.* from t_m_collectapp c, t_m_cacheapp a where a.orginAppId=c.appId and c.userId=? and a.mainUrl <>'' order by c.sort;delete from t_m_collectapp where appId NOT in (SELECT a.orginAppId from t_m_cacheapp a ); ";
        result.addAll(DBQueryUtil.list(sql, CacheApp.class, SeuMobileUtil.getCurrentUserId() + ""));
        return result;
    }

    /**
     * 根据appid查询应用
     *
     * @param app
     * @return
     */
    public static CollectApp query(IportalApp app) {
        CollectApp collectApp = null;
        try {
            collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
            // Matches on the origin app id rather than the version id, so all versions of an app
            // share one collect row. Returns null if there is no row or if a SQLException is
            // logged.
            collectApp = collectAppDao.queryBuilder().where().eq("appId", app.getOrginAppId()).and().eq("userId", SeuMobileUtil.getCurrentUserId()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return collectApp;
    }

    /**
     * 获取最大序号
     *
     * @return
     */
    public static int queryMaxSort() {
        int maxSort = 0;
        try {
            collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
            String sql = "select max(sort) from t_m_collectapp where userId=?";
            // The raw long maximum is cast to int. For example, with sorts 1, 2 and 5 this returns
            // 5, and save then gives the new row sort 6, which places it last in listCollect.
            maxSort = (int) collectAppDao.queryRawValue(sql, SeuMobileUtil.getCurrentUserId() + "");
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return maxSort;
    }

    /**
     * 保存到收藏数据库
     *
     * @param app
     */
    public static void save(IportalApp app) {
        // Inserts only when this user has no row for the app. Saving twice adds no duplicate, and
        // an existing row keeps its sort and fixed values.
        CollectApp collectApp = query(app);
        if (collectApp == null) {
            collectApp = new CollectApp();
            collectApp.setAppId(app.getOrginAppId());
            // appId holds the origin id used for lookups, while appVersionId records the specific
            // version that was collected.
            collectApp.setAppVersionId(app.getId());
            collectApp.setFixed(app.getFixed());
            int sort = queryMaxSort() + 1;
            collectApp.setSort(sort);
            collectApp.setUserId(SeuMobileUtil.getCurrentUserId());
            saveCollectApp(collectApp);
        }
    }

    /**
     * 保存到收藏数据库
     *
     * @param collectApp
     */
    public static void saveCollectApp(CollectApp collectApp) {
        try {
            collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
            // createOrUpdate inserts or updates by the entity id. Errors are only logged, so
            // callers get no sign that the write failed.
            collectAppDao.createOrUpdate(collectApp);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 从收藏数据库中删除
     *
     * @param app
     */
    public static void delete(IportalApp app) {
        CollectApp collectApp = query(app);
        if (collectApp != null) {
            // Rows whose fixed value is not 0 are kept, and a missing row does nothing, so fixed
            // apps can't be removed through this method.
            if (collectApp.getFixed() == 0) {
                deleteCollectApp(collectApp);
            }
        }
    }

    /**
     * 从收藏数据库中删除
     *
     * @param collectApp
     */
    public static void deleteCollectApp(CollectApp collectApp) {
        try {
            collectAppDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getCollectDao();
            // Deletes by the entity's id. A failure is only logged.
            collectAppDao.delete(collectApp);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * 设置收藏应用的排序
     *
     * @param sort
     */
    public static void setSort(IportalApp app, int sort) {
        CollectApp collectApp = query(app);
        if (collectApp != null) {
            // The new sort is set only on an existing row. The row is then written back through
            // saveCollectApp.
            collectApp.setSort(sort);
        }
        saveCollectApp(collectApp);
    }

    /**
     * 是否固定app
     *
     * @param app
     * @return
     */
    public static boolean isFixed(IportalApp app) {
        boolean result = true;
        // Returns true only when a row exists and its fixed value is exactly 1. No row, or any
        // other value such as 0 or 2, gives false.
        CollectApp collectApp = query(app);
        if (collectApp != null) {
            if (collectApp.getFixed() == 1) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Entry point for an icon tap. It shows the loading dialog, finds the installed MicroApp with
     * the CacheApp's id, and passes it to openAppMethod.
     */
    public void open(final CacheApp app) {
        // Receives the previous dialog and the previous request handle, which may still refer to
        // an earlier open.
        progressDialog = CommonProgressDialog.createCommonProgressDialog(activity, progressDialog, "正在加载...",appOpenHandle);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog drops AppOperationUtil's handle and aborts any running
                // permission request, which abandons the open.
                AppOperationUtil.removeHandle();
                if(appOpenHandle != null){
                	appOpenHandle.cancel(true);
                }
            }
        });

        final MicroApp microApp;
        try {
            appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
            microApp = appDao.queryBuilder().where().eq("id", app.getId()).queryForFirst();

            if (microApp != null) {
                openAppMethod(microApp);
            } else {
                // If no MicroApp row exists, installVirtualApp must create one so the second query
                // finds it. If that query still returns null, openAppMethod gets null and does
                // nothing.
                AppOperationUtil.installVirtualApp(app);
                MicroApp virtualApp = appDao.queryBuilder().where().eq("id", app.getId()).queryForFirst();
                openAppMethod(virtualApp);
            }

        } catch (SQLException e) {
            // Only printed. isOpening has not been set yet at this point, so nothing needs
            // resetting.
            e.printStackTrace();
        }
    }

    public void openAppMethod(final MicroApp app) {
        // Returns at once for a null app or while another open is running. Otherwise it claims the
        // flag before any asynchronous step.
        if (app != null && !isOpening) {
            isOpening = true;
            // Type 5 skips the login, update and permission checks and goes straight to openApp.
            if (app.getType() == 5) {
                openApp(app);
            } else {
                // Auth types 2, 3 and 5 go to checkApp with no login check. Every other type needs
                // a valid login first.
                if (app.getAuthType() == 2 || app.getAuthType() == 3 || app.getAuthType() == 5) {
                    checkApp(app);
                } else {
                    // With no user logged in, the login screen opens and this open ends: the flag
                    // is cleared and the dialog is closed.
                    if (SeuMobileUtil.getCurrentUser() == null) {//用户未登录，打开登录窗口
                        SeuMobileUtil.startLoginActivity(activity);
                        isOpening = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } else {
                        if (app.getTransactionCountUrl() != null && app.getTransactionCountUrl().length() > 0) {
                            // For apps with a transaction count URL, the notice count is reset to
                            // 0 when the app is opened.
                            TransactionCount.getInstance(activity).saveNoticeCount(app,0);
                        }
                        // checkAuth answers through a callback. A valid login continues to
                        // checkApp, and an invalid one ends the open.
                        LoginService.getInstance().checkAuth(new LoginService.LoginHandler() {
                            @Override
                            public void loginBack(boolean isValid) {
                                if (isValid) {
                                    checkApp(app);
                                } else {
                                	isOpening = false;
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 根据icon信息打开应用
     *
     * @param app
     */
    private void openApp(final MicroApp app) {
        // Dispatches on the app type. For a preinstalled APK, mainUrl normally names an activity
        // class that is loaded by reflection. The two built-in iportal URLs are mapped to fixed
        // screens instead.
        if (app.getType() == MicroApp.AppType_PreApk && !app.isNull()) {
            AppOperationUtil.saveVisitStatistic(app, activity);
            try {
            	 // The contact app, matched by id 2 or by its class name, reloads contacts from
            	 // the network before its activity starts.
            	 if(app.getId() == 2L || app.getMainUrl().equals("com.minonix.iportal.app.contact.ContactActivity")){
                 	ContactUtilNew.initContactFomeNet(activity, false);
                 	Class<?> c = Class.forName(app.getMainUrl());
                    Intent intent = new Intent(activity, c);
                    activity.startActivity(intent);
                 }else if (app.getMainUrl().equals("iportal://app?id=7")){ //群消息 内置应用
	                Intent intent = new Intent(activity, GroupMsgActivity.class);
	                activity.startActivity(intent);
	             }else if (app.getMainUrl().equals("iportal://app?id=8")){ //个人设置 内置应用
	                Intent intent = new Intent(activity, EditUserDetailActivity.class);
	                activity.startActivity(intent);
	             }else{
	            	 Class<?> c = Class.forName(app.getMainUrl());
	                 Intent intent = new Intent(activity, c);
	                 activity.startActivity(intent);
	             }
            } catch (ClassNotFoundException e) {
                // An unknown class name starts nothing. The error is logged, and the dialog below
                // is still dismissed.
                isOpening = false;
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
          

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else if (app.getType() == MicroApp.AppType_URL || app.getType() == MicroApp.AppType_LocalHtml) {
            AppOperationUtil.saveVisitStatistic(app, activity);
            Intent intent = new Intent(activity, HtmlAppActivity.class);
            String tmpUrl = app.getMainUrl();
            if (tmpUrl.lastIndexOf("?") == -1) {
                tmpUrl += "?";
            } else {
                tmpUrl += "&";
            }
            // One-time parameters stored under PARAMS_<packageName>. They are cleared after
            // reading, so they apply to this open only.
            String tempParams = PreferenceUtil.getInstance(activity).queryCacheSysString("PARAMS_" + app.getPackageName());
            ParameterMap params = AppOperationUtil.constructUrlParams(app, app.getMainUrl(), activity);
            // Say constructUrlParams gives "u=1" and the stored value is "x=2": the URL ends
            // "?u=1&x=2". With empty params it ends "?x=2". With nothing stored it ends "?u=1".
            if (tempParams != null && tempParams.length() > 0) {
                if (params.toString().length() == 0) {
                    intent.putExtra("appUrl", tmpUrl + tempParams);
                } else {
                    intent.putExtra("appUrl", tmpUrl + params.toString() + "&" + tempParams);
                }
            } else {
                intent.putExtra("appUrl", tmpUrl + params.toString());
            }
            PreferenceUtil.getInstance(activity).saveCacheSys("PARAMS_" + app.getPackageName(), "");
            intent.putExtra("appName", app.getName());
            // HtmlAppActivity reads these extras by key to set its title, bars, buttons and
            // orientation, so the key names must match there.
            intent.putExtra("appDisplayBar", app.getHideActionbar());
            intent.putExtra("APP_ID", String.valueOf(app.getId()));
            intent.putExtra("hideStatusBar", app.getHideStatusBar());
            intent.putExtra("hideBackButton", app.getHideBackButton());
            intent.putExtra("hideCloseButton", app.getHideCloseButton());
            intent.putExtra("orientation", app.getOrientation());
            intent.putExtra("title", app.getTitle());
            intent.putExtra("rightButtonType", app.getRightButtonType());
            // When debug logging is on, every extra is written to the error log with the app id.
            if (SeuLogUtil.isLogDebug(activity)) {
                String extra = intent.getExtras().toString();
                SeuLogUtil.error("OpenApp_Appid:" + app.getId(), "Extra:" + extra);
            }
            activity.startActivity(intent);
            Log.e("startActivity", "startActivity  isOpening : " + isOpening);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // For a native APK, any one-time parameters are appended to mainUrl. getIntentPath
            // then splits the result into a class name and a parameter map.
            if (app.getType() == MicroApp.AppType_NativeApk) {
                AppOperationUtil.saveVisitStatistic(app, activity);
                String tempParams = PreferenceUtil.getInstance(activity).queryCacheSysString("PARAMS_" + app.getPackageName());
                String mainUrl = app.getMainUrl();
                if (tempParams != null && tempParams.length() > 0) {
                    // For example, "a.B?x=1" with stored "y=2" becomes "a.B?x=1&y=2", and "a.B"
                    // becomes "a.B?y=2".
                    if (mainUrl.indexOf("?") != -1) {
                        mainUrl += "&" + tempParams;
                    } else {
                        mainUrl += "?" + tempParams;
                    }
                }
                IntentPath intentPath = AppOperationUtil.getIntentPath(mainUrl);
                PreferenceUtil.getInstance(activity).saveCacheSys("PARAMS_" + app.getPackageName(), "");
                // installUrl is used as the target package name, both for this component and for
                // the installed-package lookup below.
                ComponentName componentName = new ComponentName(app.getInstallUrl(), intentPath.getName());
                PackageInfo packageInfo = null;
                try {
                    packageInfo = activity.getPackageManager().getPackageInfo(app.getInstallUrl(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    isOpening = false;
                    SeuLogUtil.error(e);
                }
                // If the package isn't installed, an install of the default app starts and the
                // method returns early. isOpening was already cleared in the catch above. The
                // success callback is empty, so the app is not launched after it installs.
                if (packageInfo == null) {
                    AppOperationUtil.getInstance(activity, 3).setInstallListener(
                    		new AppInstallListener() {
								
								@Override
								public void onInstallSuccess() {
								}
							}).installDefaultApp(app);
                    return;
                } else {
                    try {
                        // buildSignIntent gives the base intent. The explicit component then
                        // targets the exact activity, and each parsed parameter is added as an
                        // extra under its own key.
                        Intent intent = SeuMobileUtil.buildSignIntent(activity, app);
                        intent.setComponent(componentName);
                        if (intentPath.getParams() != null) {
                            Set<String> set = intentPath.getParams().keySet();
                            Iterator<String> iter = set.iterator();
                            while (iter.hasNext()) {
                                String key = iter.next().toString();
                                intent.putExtra(key, intentPath.getParams().get(key));
                            }
                        }
                        if (SeuLogUtil.isLogDebug(activity)) {
                            String extra = intent.getExtras().toString();
                            SeuLogUtil.error("OpenApp_Appid:" + app.getId(), "Extra:" + extra + "ClassName:" + intentPath.getName() + "PackageName:" + app.getInstallUrl());
                        }
                        // The external activity is launched in a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        isOpening = false;
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                        ToastUtil.show("打开native应用出错！");
                        if (openListener != null) {
                            openListener.onOpenFailure();
                        }
                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else if (app.isLast()) {
                Intent intent = new Intent(activity, AppAddActivity.class);
                activity.startActivity(intent);
            }
        }
        // Reached on every path except the early return for an uninstalled native APK, so the flag
        // is cleared once the launch has been sent.
        isOpening = false;
    }

    /**
     * 判断估应用是否在APK内，还是更新表内
     *
     * @param app
     */
    private void checkApp(final MicroApp app) {
        // Picks one of four cases from isDownload and from the UpdateApp rows whose oldAppId
        // equals this id. Downloaded with no update opens directly. Not downloaded with no update
        // installs first. With a pending update, doUpdateApp runs and then the updated version
        // opens.
        try {
            updateAppDao = DBHelper.getInstance(activity).getUpdateAppDao();
            appDao = DBHelper.getInstance(activity).getMicroAppDao();
            List<UpdateApp> upApps = updateAppDao.queryForEq("oldAppId", app.getId());
            if (app.isDownload() && (upApps == null || upApps.size() == 0)) {
                normalOpenApp(app);
            } else if (!app.isDownload() && (upApps == null || upApps.size() == 0)) {
                AppOperationUtil.getInstance(activity, 3).setInstallListener(new AppInstallListener() {

                    @Override
                    public void onInstallSuccess() {
                        try {
                            // Reloads the stored row, then marks it downloaded with state 1, an
                            // incremented install count, and the current time in milliseconds as
                            // text. The in-memory app is flagged as well.
                            MicroApp _app = appDao.queryForId(app.getId());
                            _app.setDownload(true);
                            _app.setState(1);
                            // The count comes from the original app object, so an installCount of
                            // 4 is stored as 5.
                            _app.setInstallCount(app.getInstallCount() + 1);
                            _app.setUpdateTime("" + System.currentTimeMillis());
                            app.setDownload(true);
                            appDao.update(_app);
                            // After install, native APKs are not opened and the open ends here;
                            // other types continue through normalOpenApp.
                            if (_app.getType() != MicroApp.AppType_NativeApk) {
                                normalOpenApp(_app);
                                return;
                            }
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Any failure here, including a missing row, ends the open cleanly
                            // without calling the listener.
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        // A failed install ends the open and reports it to the listener.
                        isOpening = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (openListener != null) {
                            openListener.onOpenFailure();
                        }
                    }
                }).installDefaultApp(app);
            } else if (!app.isDownload() && upApps != null && upApps.size() > 0) {
                // Only the first pending update row is applied, even if several exist.
                final UpdateApp upApp = upApps.get(0);
                AppOperationUtil.getInstance(activity, 4).setInstallListener(new AppInstallListener() {

                    @Override
                    public void onInstallSuccess() {
                        try {
                            // The updated app is looked up by orginAppId, not id, and the first
                            // match is used. If none is found, or it is native, nothing opens and
                            // the open ends here.
                            List<MicroApp> _apps = appDao.queryForEq("orginAppId", app.getOrginAppId());
                            if (_apps != null && _apps.size() > 0) {
                                MicroApp _app = _apps.get(0);
                                if (_app.getType() != MicroApp.AppType_NativeApk) {
                                    normalOpenApp(_app);
                                    return;
                                }
                            }
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        isOpening = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (openListener != null) {
                            openListener.onOpenFailure();
                        }
                    }
                }).doUpdateApp(upApp);
            } else {
                // Downloaded app with a pending update. This is handled exactly like the branch
                // above: update, then open the first row found for the origin id.
                final UpdateApp upApp = upApps.get(0);
                AppOperationUtil.getInstance(activity, 4).setInstallListener(new AppInstallListener() {

                    @Override
                    public void onInstallSuccess() {
                        try {
                            List<MicroApp> _apps = appDao.queryForEq("orginAppId", app.getOrginAppId());
                            if (_apps != null && _apps.size() > 0) {
                                MicroApp _app = _apps.get(0);
                                if (_app.getType() != MicroApp.AppType_NativeApk) {
                                    normalOpenApp(_app);
                                    return;
                                }
                            }
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        isOpening = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (openListener != null) {
                            openListener.onOpenFailure();
                        }
                    }
                }).doUpdateApp(upApp);
            }
        } catch (SQLException e) {
            // A failed query ends the open by clearing isOpening only.
            SeuLogUtil.error(e);
            isOpening = false;
        }
    }

    /**
     * 普通打开应用操作
     *
     * @param app
     */
    private void normalOpenApp(final MicroApp app) {
        // A preinstalled APK opens without asking the server. For other apps, a stored valid code
        // with a valid timestamp, or auth type 2, counts as already validated.
        if (app.getType() == MicroApp.AppType_PreApk) {
            openApp(app);
        } else {
            boolean hasValid = false;
            if ((SettingManager.containsValidCode(activity, app) && DateUtil.isValidTimeStamp(activity, app)) || (app.getAuthType() == 2)) {
                hasValid = true;
            }
            // needValidCode is the inverse of hasValid. It decides whether the request needs a
            // login and what isSign is sent as.
            openAppOnNet(app, !hasValid);
        }
    }

    /**
     * 向服务器请求打开应用的权限
     */
    private void openAppOnNet(final MicroApp app, boolean needValidCode) {
        RequestParams params = new RequestParams();
        User user = SeuMobileUtil.getCurrentUser();
        if (needValidCode) {
            // 需要验证时，请求需要登录
            params.setNeedLogin(true);
        } else {
            params.setNeedLogin(false);
        }
        if (user == null) {
            // A placeholder user lets the id and uxid be read when nobody is logged in. They are
            // then whatever an empty User holds.
            user = new User();
        }

        // 验证是否已经验证过权限
        long lastRequestTime = PreferenceUtil.getInstance(activity).queryCacheUserLong("AppLastOpenTime_" + app.getId());
        if (DateUtil.isInTwentyMinutes(lastRequestTime)) {
            String lastOpenResult = PreferenceUtil.getInstance(activity).queryCacheUserString("AppLastOpenTimeResult_" + app.getId());
            if (lastOpenResult != null) {
                // Cached "0" offers to uninstall the app, and "1" or "2" opens it. With no cached
                // result the app opens directly.
                if (lastOpenResult.equals("0")) {
                    // 应用已被管理员删除，确认后执行卸载的操作
                    isOpening = false;
                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                        @Override
                        public void onConfirm() {
                            AppOperationUtil.uninstallApp(app, activity);
                            if (openListener != null) {
                                openListener.onDelete();
                            }
                        }
                    }, "该应用已被管理员删除，是否卸载？");
                } else if (lastOpenResult.equals("1") || lastOpenResult.equals("2")) {
                    // 用户操作合法,没有限定时间 或者 在有效期内
                    openApp(app);
                }
            } else {
                openApp(app);
            }
        } else {
            // 请求服务器判断是否允许打开应用
            params.put("id", app.getId());
            // The server decides on the app id, the user, the configured open type, a hash of the
            // device serial, the sign flag and the device IP.
            params.put("userId", user.getId());
            params.put("uxid", user.getUxid());
            params.put("group", SystemConfigUtil.getInstance(SeuMobileUtil.getContext()).getAppOpenType());
            params.put("device", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
            params.put("isSign", needValidCode ? "1" : "0");
            params.put("ip", SeuUtil.getIp(SeuMobileUtil.getContext()));
            // Timeout of 15 × 1000 = 15000 milliseconds.
            params.setOvertime(15 * 1000);
            // The handle is stored so that cancelling the progress dialog can abort this request.
            appOpenHandle = SeuHttpClient.getClient().post(Urls.Open_App_Method_Url, params, new SudyJsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A network or HTTP failure ends the open, closes the dialog and notifies the
                    // listener.
                    isOpening = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (openListener != null) {
                        openListener.onOpenFailure();
                    }
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    User _user = SeuMobileUtil.getCurrentUser();
                    if (_user == null) {
                        _user = new User();
                    }

                    if (response != null) {
                        try {
                            isOpening = false;
                            // The time is saved before the result is checked, so even a rejected
                            // reply starts the twenty-minute window. During that window the
                            // previously stored result, or none, which opens directly, decides the
                            // next open.
                            PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTime_" + app.getId(), System.currentTimeMillis());
                            if (response.getString("result").equals("1")) {
                                String data = response.getString("data");
                                // A data field longer than one character is read as a JSON object
                                // and saved under <appId>_code_<userId>, and the result is cached
                                // as "1". "0" caches "0" and offers uninstall. Any other value,
                                // such as "" or "5", caches "2" and opens the app.
                                if (data.length() > 1) {
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getId(), "1");
                                    JSONObject obj = response.getJSONObject("data");
                                    PreferenceUtil.getInstance(activity).saveCacheSys(app.getId() + "_code_" + _user.getId(), obj.toString());
                                    openApp(app);
                                } else if (data.equals("0")) {
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getId(), "0");
                                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            AppOperationUtil.uninstallApp(app, activity);
                                            if (openListener != null) {
                                                openListener.onDelete();
                                            }
                                        }
                                    }, "该应用已被管理员删除，是否卸载？");
                                } else {
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getId(), "2");
                                    openApp(app);
                                }
                            } else {
                                // Any result other than "1" logs only the reason. No app opens and
                                // the listener is not called.
                                SeuLogUtil.error(this.toString(), response.getString("reason"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply ends the open and notifies the listener.
                            isOpening = false;
                            if (openListener != null) {
                                openListener.onOpenFailure();
                            }
                            SeuLogUtil.error(e);
                        }
                    }
                    // The dialog is dismissed after every reply, including a null body.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onCancel() {
                    // A cancelled request ends the open and reports a failure to the listener, the
                    // same as a network failure.
                    isOpening = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (openListener != null) {
                        openListener.onOpenFailure();
                    }
                    super.onCancel();
                }
            });
        }
    }

}
