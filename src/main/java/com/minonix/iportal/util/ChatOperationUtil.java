/*
 * Keeps the stored conversation rows in step with the portal and reads unread totals from them.
 * httpQueryCons posts the user id. On a successful answer, saveConversations upserts each entry,
 * keyed by the owner address and targetId. Only then is HttpQueryConvsEvent posted on the bus, so
 * listeners read rows already written. localQueryConvCount sums unread counts for the current
 * user's address straight from the table, and pushFeedback's answer is never looked at.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.HttpQueryConvsEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.xmpp.Address;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话操作: the logged-in user's conversations ("u:&lt;userId&gt;") fetched from the portal and
 * counted locally, and the receipt of a pushed message.
 */
public class ChatOperationUtil {

    /**
     * Fetches the user's conversations from the portal and stores them (one row per target, updated
     * in place), then posts HttpQueryConvsEvent. A failed request changes nothing.
     */
    public static void httpQueryCons(final Context context, final String userId) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        SeuHttpClient.getClient().post(Urls.Query_Conversations_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only result "1" counts as success; any other value, or no JSON body, leaves both
                // the table and the bus untouched.
                if (response == null || !"1".equals(response.optString("result"))) return;
                try {
                    // If saving throws part-way, rows before the bad entry stay written and the
                    // event is not posted.
                    saveConversations(context, new Address("u", userId).toString(), response.optJSONArray("data"));
                    BusProvider.getInstance().post(new HttpQueryConvsEvent());
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                }
            }
        });
    }

    private static void saveConversations(Context context, String user, JSONArray data) throws Exception {
        if (data == null) return;
        Dao<Conversation, Long> dao = DBHelper.getInstance(context).getConversationDao();
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            String targetId = obj.getString("targetId");
            // A row is matched on both owner address and targetId; queryForFirst means that when
            // several rows match, only the first is updated.
            Conversation con = dao.queryBuilder().where().eq("userId", user).and().eq("targetId", targetId).queryForFirst();
            if (con == null) {
                con = new Conversation();
                con.setUserId(user);
                con.setTargetId(targetId);
            }
            // Missing fields fall back to the stored value, so a partial entry keeps what the row
            // already had.
            con.setTargetName(obj.optString("targetName", con.getTargetName()));
            // Unlike its neighbours, a missing unreadCount resets the count to 0 rather than
            // keeping the stored one.
            con.setUnreadCount(obj.optInt("unreadCount", 0));
            con.setLastMessageId(obj.optString("lastMessageId", con.getLastMessageId()));
            con.setLastMessage(obj.optString("lastMessage", con.getLastMessage()));
            con.setTime(obj.optLong("time", con.getTime()));
            // Inserts a new row, or updates the matched one by its id.
            dao.createOrUpdate(con);
        }
    }

    /**
     * Unread messages in the logged-in user's stored conversations (0 when nobody is logged in).
     */
    public static long localQueryConvCount(Context context) {
        if (SeuMobileUtil.getCurrentUser() == null) return 0;
        try {
            Dao<Conversation, Long> dao = DBHelper.getInstance(context).getConversationDao();
            return dao.queryRawValue("select sum(unreadCount) from t_m_conversation where userId=?",
                    new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());
        } catch (Exception e) {
            // Any database error is logged and reads as no unread messages.
            SeuLogUtil.error(e);
            return 0;
        }
    }

    /**
     * Tells the portal that a pushed message arrived, with the push's extras.
     */
    public static void pushFeedback(String extras) {
        RequestParams params = new RequestParams();
        params.put("extras", extras);
        params.put("device", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
        // The plain handler means the portal's answer is not checked and nothing is retried.
        SeuHttpClient.getClient().post(Urls.Push_Feedback_URL, params, new SudyJsonHttpResponseHandler());
    }
}
