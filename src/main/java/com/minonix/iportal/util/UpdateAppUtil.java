package com.minonix.iportal.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用升级查询: asks the portal which installed apps have a newer version and keeps the answer in
 * the UpdateApp table (one row per new version, oldAppId = the installed version's id).
 */
public class UpdateAppUtil {
    private final Context context;
    private QueryNetListener<UpdateApp> queryNetListener;

    public UpdateAppUtil(Context context) {
        this.context = context;
    }

    public void setQueryNetListener(QueryNetListener<UpdateApp> queryNetListener) {
        this.queryNetListener = queryNetListener;
    }

    /**
     * Sends the ids of the installed apps; the stored updates are replaced by the answer and the
     * listener gets them. A failed request (or no installed app) leaves the table as it was and
     * tells no one.
     */
    public void query() {
        StringBuilder ids = new StringBuilder();
        try {
            for (MicroApp app : DBHelper.getInstance(context).getMicroAppDao().queryForEq("download", true)) {
                if (ids.length() > 0) ids.append(',');
                ids.append(app.getId());
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            return;
        }
        if (ids.length() == 0) return;
        RequestParams params = new RequestParams();
        params.put("ids", ids.toString());
        params.put("clientType", "android");
        SeuHttpClient.getClient().post(Urls.Query_Update_Apps_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response == null || !"1".equals(response.optString("result"))) return;
                List<UpdateApp> apps = new ArrayList<UpdateApp>();
                try {
                    JSONArray data = response.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        apps.add(JSON.parseObject(data.getJSONObject(i).toString(), UpdateApp.class));
                    }
                    Dao<UpdateApp, Long> dao = DBHelper.getInstance(context).getUpdateAppDao();
                    dao.deleteBuilder().delete();
                    for (UpdateApp app : apps) {
                        dao.createOrUpdate(app);
                    }
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                    return;
                }
                if (queryNetListener != null) queryNetListener.queryDone(apps);
            }
        });
    }
}
