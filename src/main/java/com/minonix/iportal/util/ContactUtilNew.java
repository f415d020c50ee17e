/*
 * Refreshes the logged-in user's stored friend list from the portal. The request posts the user
 * id, and on result "1" saveFriends clears that user's rows and inserts one per returned entry.
 * The optional toast reports whether the save finished, not just whether the request succeeded.
 */
package com.minonix.iportal.util;

import android.app.Activity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录: the logged-in user's friends, fetched from the portal.
 */
public class ContactUtilNew {

    /**
     * Replaces the stored friends of the logged-in user with the portal's list. With showTip the
     * user is told how it went ("通讯录已更新" or "通讯录更新失败"). Nothing happens without a
     * logged-in user.
     */
    public static void initContactFomeNet(final Activity activity, final boolean showTip) {
        final long userId = SeuMobileUtil.getCurrentUserId();
        if (SeuMobileUtil.getCurrentUser() == null) return;
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        SeuHttpClient.getClient().post(Urls.Query_Friends_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // done turns true only after saveFriends returns, so a save exception still shows
                // the failure toast.
                boolean done = false;
                if (response != null && "1".equals(response.optString("result"))) {
                    try {
                        saveFriends(activity, userId, response.optJSONArray("data"));
                        done = true;
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                }
                if (showTip) ToastUtil.show(done ? "通讯录已更新" : "通讯录更新失败");
            }

            // Network errors and error status codes end here, after the base handler has run.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (showTip) ToastUtil.show("通讯录更新失败");
            }
        });
    }

    private static void saveFriends(Activity activity, long userId, JSONArray data) throws Exception {
        Dao<Friend, ?> dao = DBHelper.getInstance(activity).getDao(Friend.class);
        DeleteBuilder<Friend, ?> delete = dao.deleteBuilder();
        // Rows are deleted before any insert, so if a later create throws (say at the third entry)
        // only the first two friends remain stored.
        delete.where().eq("userId", userId);
        delete.delete();
        // A missing data array still clears the list and counts as success, leaving the user with
        // no stored friends.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            Friend friend = new Friend();
            friend.setUserId(userId);
            // getLong throws when an entry has no numeric friendId, which aborts the rest of the
            // list.
            friend.setFriendId(obj.getLong("friendId"));
            friend.setName(obj.optString("name"));
            dao.create(friend);
        }
    }
}
