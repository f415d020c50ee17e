/*
 * Fetches the portal's app categories for the type given at construction and caches them.
 * saveCategorys sends a POST that does not need a login. In the success callback it stores the
 * "data" array only when "result" is "1", and otherwise it logs "reason".
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用分类: fetches the portal's categories of one type and keeps them as JSON text under
 * "APP_CATEGORYS_<type>" (persist sys); the kept list stays when the request fails.
 */
public class AppCategoryUtil {

    private final Context context;
    private final int type;

    public AppCategoryUtil(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void saveCategorys() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(false);
        params.put("type", type);
        SeuHttpClient.getShortClient().post(Urls.App_Category_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // getString and getJSONArray throw JSONException when "result", "data" or
                        // "reason" is missing; the catch below logs it and leaves the cached list
                        // as it was.
                        if (response.getString("result").equals("1")) {
                            JSONArray categorys = response.getJSONArray("data");
                            // Each save overwrites only this type's entry, e.g. type 2 writes
                            // APP_CATEGORYS_2 and leaves APP_CATEGORYS_1 alone.
                            PreferenceUtil.getInstance(context).savePersistSys("APP_CATEGORYS_" + type, categorys.toString());
                        } else {
                            SeuLogUtil.error("AppCategoryUtil", response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The parent handler's onSuccess runs after the save in every case, including a
                // null response or a parse failure.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
