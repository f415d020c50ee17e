/*
 * Logs in to the portal and keeps the session alive through a lazily created singleton. doLogin
 * posts the user name, password, an MD5 device key and the "android" client type to the login URL.
 * checkAuth posts to the auth check URL and reports valid only for a JSON result of "1". On a 401
 * it falls back to reLogin, which decrypts the saved credentials and calls doLogin again. Each
 * path the shown code takes ends in one loginBack call.
 */
package com.minonix.iportal.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AESOperator;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Login to the portal. The session cookie of a successful login is kept by {@link SeuHttpClient};
 * checkAuth tells whether that session is still valid and, when it has lapsed, logs in again with
 * the credentials saved by the login screen.
 */
public class LoginService {
    private static LoginService instance;

    public interface LoginHandler {
        /**
         * isValid is true only when the session was confirmed or a new login answered 200.
         */
        void loginBack(boolean isValid);
    }

    private LoginService() {
    }

    /**
     * Synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    public void doLogin(String userName, String password, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        params.put("username", userName);
        params.put("password", password);
        params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
        params.put("clientType", "android");
        SeuHttpClient.getClient().post(Urls.Login_URL, params, handler);
    }

    public void checkAuth(final LoginHandler handler) {
        SeuHttpClient.getClient().post(Urls.Check_Auth_URL, new RequestParams(), new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null response from an empty body, a missing "result" (optString gives "") or
                // any other value counts as invalid, e.g. {"result":"0"} gives false.
                handler.loginBack(response != null && "1".equals(response.optString("result")));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The superclass logs the failure before the status is examined.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // 会话已失效，用保存的账号重新登录
                if (statusCode == 401) {
                    reLogin(handler);
                } else {
                    handler.loginBack(false);
                }
            }
        });
    }

    private void reLogin(final LoginHandler handler) {
        Context context = SeuMobileUtil.getContext();
        String savedName = PreferenceUtil.getInstance(context).queryPersistSysString("userName");
        String savedPassword = PreferenceUtil.getInstance(context).queryPersistSysString("password");
        // Missing or empty saved credentials answer false at once, without any request.
        if (savedName == null || savedName.length() == 0 || savedPassword == null || savedPassword.length() == 0) {
            handler.loginBack(false);
            return;
        }
        // The saved values are stored encrypted and are decrypted with AESOperator before they are
        // posted.
        doLogin(AESOperator.getInstance().decrypt(savedName), AESOperator.getInstance().decrypt(savedPassword),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only status 200 counts as a login; the body is not read, so a 204 gives
                        // false.
                        handler.loginBack(statusCode == 200);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        handler.loginBack(false);
                    }
                });
    }
}
