/*
 * Robolectric tests of the new-message notification built from stored conversations for current
 * user 1001. A single sender gives a title naming that sender and a shortened last message.
 * Several senders give a title with counts and the newest conversation's text, using a chat
 * summary where there is one. Sound depends on the user's msgVoiceConfig preference. Rows that
 * belong to other users or have no unread messages are left out of the counts.
 */
package com.minonix.iportal.msgs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.minonix.iportal.PortalTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8: the new-message notification from the stored unread conversations. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private Application app;
    private ShadowNotificationManager nm;

    @Before
    public void user() {
        app = RuntimeEnvironment.getApplication();
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SeuMobileUtil.updateUser("{\"id\":1001,\"name\":\"张三\"}");
    }

    private void conversation(String user, String target, String name, int unread, String last, String lastId, long time)
            throws Exception {
        Conversation con = new Conversation();
        con.setUserId(user);
        con.setTargetId(target);
        con.setTargetName(name);
        con.setUnreadCount(unread);
        con.setLastMessage(last);
        con.setLastMessageId(lastId);
        con.setTime(time);
        DBHelper.getInstance(app).getConversationDao().create(con);
    }

    /** Starts the notification and waits (at most 5 s) for its timer to post it. */
    private Notification notification() throws Exception {
        // The notification is posted by a timer, so the test waits instead of checking right after
        // the call.
        MNotification.getInstance().startNotification(app);
        waitFor(() -> !nm.getAllNotifications().isEmpty());
        // Several stored conversations still produce a single notification.
        assertEquals(1, nm.getAllNotifications().size());
        return nm.getAllNotifications().get(0);
    }

    @Test
    public void oneSenderTitleShortContentNoSoundAndClear() throws Exception {
        // The CHAT channel already exists before startNotification is called.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("CHAT"));
        // The last message is 22 characters long; the text keeps the first 20 and adds "...".
        conversation("u:1001", "u:1002", "李老师", 2, "一二三四五六七八九十一二三四五六七八九十廿一", "c1", 1000);
        // 王五 has nothing unread and 赵六 belongs to u:1009, so only 李老师's two messages are counted.
        conversation("u:1001", "u:1003", "王五", 0, "已读", "c2", 2000);
        conversation("u:1009", "u:1004", "赵六", 3, "别人的", "c3", 3000);
        Notification n = notification();
        assertEquals("李老师发来2条新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("李老师:一二三四五六七八九十一二三四五六七八九十...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("CHAT", n.getChannelId());
        // Without msgVoiceConfig set to "1", DEFAULT_SOUND is not set.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

        // Clearing removes the posted notification.
        MNotification.clearNotification(app);
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    @Test
    public void severalConversationsWithSummaryAndSound() throws Exception {
        // With msgVoiceConfig "1", the notification adds DEFAULT_SOUND.
        PreferenceUtil.getInstance(app).savePersistUser("msgVoiceConfig", "1");
        // The conversation's lastMessageId c5 points to this chat, whose summary is shown in place
        // of the raw last message "img".
        Chat chat = new Chat();
        chat.setId("c5");
        chat.setSummary("[图片]");
        DBHelper.getInstance(app).getChatDao().create(chat);
        conversation("u:1001", "u:1002", "李老师", 2, "早", "c4", 1000);
        conversation("u:1001", "g:g100", "计算机学院", 1, "img", "c5", 2000);
        Notification n = notification();
        // Two conversations with 2 + 1 unread give the count title, and the text comes from the
        // newer one (time 2000).
        assertEquals("2个联系人发来3条新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("计算机学院:[图片]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
    }
}
