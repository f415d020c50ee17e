/*
 * Routes one incoming non-chat message into the local message store and then tells the UI.
 * explainMessage picks a fixed conversation address from the xmppType, writes the message as a
 * Chat row, and then finds or creates the logged-in user's Conversation for that address and
 * updates it. The event and the notification come only after both writes succeed.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.msg.Message;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ReceiveChatMsgEvent;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

/**
 * Handles the messages that are not chat messages (xmppType other than 0): a system notice (1)
 * goes into the "系统信息" conversation (b:0), a friend request (2) into "验证请求" (b:1) of the
 * logged-in user, as one more unread message; then ReceiveChatMsgEvent is posted and the
 * new-message notification runs (not when the message's im_mute attribute is 1). Other types are
 * only logged.
 */
public class MessageExplainer {
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_REQUEST = 2;

    private static final MessageExplainer INSTANCE = new MessageExplainer();

    public static MessageExplainer getInstance() {
        return INSTANCE;
    }

    public void explainMessage(Message message, Context context) {
        Address target;
        String targetName;
        if (message.getXmppType() == TYPE_SYSTEM) {
            target = new Address("b", "0");
            targetName = "系统信息";
        } else if (message.getXmppType() == TYPE_REQUEST) {
            target = new Address("b", "1");
            targetName = "验证请求";
        } else {
            SeuLogUtil.debug("MessageExplainer", "unhandled xmppType " + message.getXmppType());
            return;
        }
        // The owner key uses the same "type:path" form as the target, e.g. current user 12 gives
        // "u:12", which pairs with "b:0" or "b:1" in the queries below.
        String user = new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString();
        // A zero or negative timestamp falls back to the receive time, so the chat row and the
        // conversation both get a real time to sort by.
        long time = message.getTime() > 0 ? message.getTime() : System.currentTimeMillis();
        try {
            DBHelper helper = DBHelper.getInstance(context);
            Chat chat = new Chat();
            // The message id becomes the Chat id, so createOrUpdate replaces the row when the same
            // message id is stored again; the unread count below still rises on each call.
            chat.setId(message.getId());
            chat.setUserId(user);
            chat.setTargetId(target.toString());
            chat.setFromName(message.getFromName());
            chat.setContent(message.getContent());
            chat.setTime(time);
            helper.getChatDao().createOrUpdate(chat);

            Dao<Conversation, Long> dao = helper.getConversationDao();
            // The lookup is by the user and target pair, and queryForFirst takes the first match.
            Conversation con = dao.queryBuilder().where().eq("userId", user).and().eq("targetId", target.toString()).queryForFirst();
            if (con == null) {
                con = new Conversation();
                con.setUserId(user);
                con.setTargetId(target.toString());
                con.setTargetName(targetName);
            }
            // Each handled message adds exactly one, e.g. three system notices raise the "系统信息"
            // count by three.
            con.setUnreadCount(con.getUnreadCount() + 1);
            con.setLastMessage(message.getContent());
            con.setLastMessageId(message.getId());
            con.setTime(time);
            dao.createOrUpdate(con);
        } catch (Exception e) {
            SeuLogUtil.error(e);
            // Returning here skips both the event and the notification, so the UI is not told
            // about a message whose rows were not written.
            return;
        }
        BusProvider.getInstance().post(new ReceiveChatMsgEvent());
        // optInt gives 0 when im_mute is absent, so only an explicit 1 silences the notification;
        // the event above is posted either way.
        if (message.getAttributes().optInt("im_mute", 0) != 1) {
            MNotification.getInstance().startNotification(context);
        }
    }
}
