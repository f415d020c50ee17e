/*
 * Backs two portal actions that report back through MyCallback with a flag, a message for the user
 * and an extra value. checkVersionUpdate posts device and client details to the init-config
 * endpoint, applies the returned configuration, and records in the sys store whether an upgrade
 * object came back. submitErrorLog reads the whole error log file, posts it, and deletes the file
 * only once the portal answers with result "1".
 */
package com.minonix.iportal.util;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * "我的" page operations: the client version check and the error log submission.
 */
public class MyUtil {
    /**
     * The instance has no fields, so sharing one across callers has no effect on results.
     */
    private static final MyUtil INSTANCE = new MyUtil();

    public static MyUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the portal's client configuration for a newer version and stores it as InitUtil reads it
     * ("upgrade_json23.9", "sudy_version"). The callback gets (true, "发现新版本：x") when there is
     * one, (false, "已是最新版本") when not, (false, "检查更新失败") when the portal cannot be
     * reached or refuses.
     */
    public void checkVersionUpdate(final Activity activity, final MyCallback callback) {
        RequestParams params = new RequestParams();
        params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(activity));
        params.put("version", "1.2.1");
        params.put("clientType", "android");
        params.put("isFirst", 0);
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        SeuHttpClient.getClient().post(Urls.URL_APP_INITCONFIG, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // data is null when there is no body, the result is not "1", or the answer has no
                // data object; all three report "检查更新失败".
                JSONObject data = response == null || !"1".equals(response.optString("result")) ? null : response.optJSONObject("data");
                if (data == null) {
                    callback.callback(false, "检查更新失败", null);
                    return;
                }
                // The configuration is applied before the upgrade check, so it is stored even when
                // no new version is found.
                SeuMobileUtil.analyzeClientConfig(activity, data);
                JSONObject upgrade = data.optJSONObject("upgrade");
                // An upgrade object counts only when it has at least one field; {} or a missing
                // key means up to date.
                boolean hasNew = upgrade != null && upgrade.length() > 0;
                PreferenceUtil.getInstance(activity).savePersistSys("sudy_version", hasNew ? "1" : "0");
                // A missing newVersion gives an empty string, so the message ends right after the
                // colon.
                callback.callback(hasNew, hasNew ? "发现新版本：" + upgrade.optString("newVersion") : "已是最新版本", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.callback(false, "检查更新失败", null);
            }
        });
    }

    /**
     * Sends the error log to the portal and empties it once the portal has it. The callback gets
     * (result, message, whether a log is still waiting).
     */
    public void submitErrorLog(final Activity activity, final MyCallback callback) {
        final File file = SeuLogUtil.getErrorLogFile();
        String log;
        try {
            // A null path or missing file reads as an empty log, which reports "暂无日志可以提交" without
            // sending a request.
            log = file == null || !file.exists() ? "" : read(file);
        } catch (IOException e) {
            SeuLogUtil.error(e);
            callback.callback(false, "日志读取失败", SeuLogUtil.checkHasErrorLog());
            return;
        }
        if (log.length() == 0) {
            callback.callback(false, "暂无日志可以提交", false);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("device", SeuMobileUtil.getUserSerialNoMd5(activity));
        params.put("log", log);
        SeuHttpClient.getClient().post(Urls.Submit_Error_Log_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && "1".equals(response.optString("result"))) {
                    // The file is removed only after the portal confirms; on any failure it is
                    // kept for the next attempt.
                    file.delete();
                    callback.callback(true, "日志提交成功", SeuLogUtil.checkHasErrorLog());
                } else {
                    callback.callback(false, "日志提交失败", SeuLogUtil.checkHasErrorLog());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                callback.callback(false, "日志提交失败", SeuLogUtil.checkHasErrorLog());
            }
        });
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8.
     */
    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * submitErrorLog passes whether a log is still waiting as data; checkVersionUpdate always
     * passes null.
     */
    public interface MyCallback {
        void callback(boolean result, String msg, Object data);
    }
}
