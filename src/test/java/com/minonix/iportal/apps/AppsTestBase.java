package com.minonix.iportal.apps;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;

/** The "my" page and app tests: a user logged in as LoginActivity does it. */
abstract class AppsTestBase extends PortalTestBase {

    @After
    public void logOut() {
        MainActivity.isLogin = false;
        AppCollectUtil.isOpening = false;
    }

    /** Portal login through LoginService, then the logged-in user fetched and stored as the current user. */
    static void login(String account, String password) throws Exception {
        final boolean[] done = {false};
        LoginService.getInstance().doLogin(account, password, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, new RequestParams(), new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        String userJson = response.optJSONObject("data").toString();
                        Context context = SeuMobileUtil.getContext();
                        if (SeuMobileUtil.getUserSerialNoMd5(context).length() == 0) {
                            SeuMobileUtil.setUserSerialNoMd5(context, SeuMobileUtil.parseUser(userJson).getDevice());
                        }
                        SeuMobileUtil.clearCurrentUser();
                        SeuMobileUtil.updateUser(userJson);
                        MainActivity.isLogin = true;
                        done[0] = true;
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                throw new AssertionError("login failed: " + statusCode);
            }
        });
        waitFor(() -> done[0]);
    }
}
