package com.minonix.iportal.util;

import android.content.Context;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.MNotification;

import java.util.List;

/**
 * 消息统计 from the stored conversations.
 */
public class MessageSaveUtil {

    /**
     * The logged-in user's unread messages: their number, the number of conversations holding them,
     * and the newest of these conversations (sender name, last message and its id). All zero/null
     * when there are none or nobody is logged in.
     */
    public static MNotification.NewMessageNotice getFromConversation(Context context) {
        MNotification.NewMessageNotice notice = new MNotification.NewMessageNotice();
        if (SeuMobileUtil.getCurrentUser() == null) return notice;
        try {
            List<Conversation> cons = DBHelper.getInstance(context).getConversationDao().queryBuilder()
                    .orderBy("time", false).where()
                    .eq("userId", new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString())
                    .and().gt("unreadCount", 0).query();
            int count = 0;
            for (Conversation con : cons) {
                count += con.getUnreadCount();
            }
            notice.setMsgCount(count);
            notice.setConversationCount(cons.size());
            if (cons.size() > 0) {
                Conversation last = cons.get(0);
                notice.setFromName(last.getTargetName());
                notice.setLastMessageContent(last.getLastMessage());
                notice.setLastMessageId(last.getLastMessageId());
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return notice;
    }
}
