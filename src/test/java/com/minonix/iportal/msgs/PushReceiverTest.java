/*
 * Robolectric tests that send broadcasts with JPushInterface's actions and extras to the app's
 * MessageReceiver. They check the rebroadcast of the registration id and that a chat push is
 * stored only once. They also check that it is notified unless muted, passed to a page's push
 * listener and reported back to the portal. Two more cases cover a push with no user and one with
 * a non-zero xmpptype. Each test first logs in as student1, and push waits for the receiver's own
 * thread before any assertion runs.
 */
package com.minonix.iportal.msgs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.minonix.iportal.PortalTestBase;
import com.minonix.iportal.app.HtmlAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.service.js.EventListenerCall;
import com.minonix.iportal.service.xmpp.MessageReceiver;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.web.WindowServiceCallTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static com.minonix.iportal.web.WindowServiceCallTest.web;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A7: push broadcasts through the manifest's MessageReceiver. */
public class PushReceiverTest extends PortalTestBase {
    private Application app;

    @Before
    public void loggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        login("student1", "pass1001");
    }

    /**
     * With xmppType 0 the message is chat JSON carrying the given id and attributes; otherwise it
     * is plain text. The extra holds xmpptype and an extras value of "fb-" plus the id, which
     * comes back in the portal feedback.
     */
    private void push(String id, int xmppType, String attributes) throws Exception {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, xmppType != 0 ? "好友请求" : "{\"id\":\"" + id
                + "\",\"from\":\"u:1002\",\"fromName\":\"李老师\",\"content\":\"下午开会\",\"contentType\":0,\"attributes\":"
                + attributes + "}");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"xmpptype\":" + xmppType + ",\"extras\":\"fb-" + id + "\"}");
        // The broadcast is delivered while the main looper drains, and the receiver then hands its
        // work to its executor.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver hands the work to its own single thread: wait until it has run
        Field field = MessageReceiver.class.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(() -> { }).get();
        // Runs anything the receiver's work posted back to the main thread, such as the page's
        // JavaScript call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Counts every broadcast with this action that the app has sent during the test.
     */
    private int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    private long pushRows() throws Exception {
        return DBHelper.getInstance(app).getPushDao().countOf();
    }

    @Test
    public void chatPushIsStoredNotifiedFedBackAndBroadcast() throws Exception {
        // The registration id is passed on in a SeuMobileUtil_jpushId broadcast; the loop keeps
        // the last match.
        Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        reg.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42");
        app.sendBroadcast(reg);
        shadowOf(Looper.getMainLooper()).idle();
        Intent jpush = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.minonix.iportal.util.SeuMobileUtil_jpushId".equals(i.getAction())) jpush = i;
        }
        assertEquals("reg-42", jpush.getStringExtra("jpushId"));

        // a page asks to be told of pushed messages
        HtmlAppActivity page = WindowServiceCallTest.page();
        // Registers a JavaScript function named pushed for push events.
        WindowServiceCallTest.call(web(page), "event", "addPushListener", "{}", "pushed");

        push("m1", 0, "{}");
        // The page is told by loading a javascript: URL that calls pushed with the message JSON.
        String told = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:pushed({") && told.contains("\"content\":\"下午开会\""));
        assertEquals(1, pushRows());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("李老师:下午开会"));
        assertEquals(1, broadcasts(MessageReceiver.RECEIVE_NEW_MSG));
        assertEquals(1, broadcasts(EventListenerCall.FLAG_RECEIVER_PUSH));
        // Feedback goes out in the background, so the portal's pushFeedback list is polled.
        waitFor(() -> portal.data().getAsJsonArray("pushFeedback").size() == 1);
        JsonObject feedback = portal.data().getAsJsonArray("pushFeedback").get(0).getAsJsonObject();
        assertEquals("fb-m1", feedback.get("extras").getAsString());
        // The userId is that of the logged-in student1.
        assertEquals(1001, feedback.get("userId").getAsLong());
    }

    @Test
    public void samePushTwiceIsHandledOnce() throws Exception {
        // A second push with the same id is dropped: one row, one broadcast of each kind and one
        // feedback.
        push("m2", 0, "{}");
        push("m2", 0, "{}");
        assertEquals(1, pushRows());
        assertEquals(1, broadcasts(MessageReceiver.RECEIVE_NEW_MSG));
        assertEquals(1, broadcasts(EventListenerCall.FLAG_RECEIVER_PUSH));
        waitFor(() -> portal.data().getAsJsonArray("pushFeedback").size() == 1);
    }

    @Test
    public void mutedPushIsStoredWithoutNotification() throws Exception {
        // im_mute 1 in the attributes suppresses only the notification; the message is still
        // stored and broadcast.
        push("m3", 0, "{\"im_mute\":1}");
        assertEquals(1, pushRows());
        assertEquals(0, notifications().size());
        assertEquals(1, broadcasts(MessageReceiver.RECEIVE_NEW_MSG));
    }

    @Test
    public void noUserIsIgnoredAndOtherTypesGoToTheExplainer() throws Exception {
        // Without a current user the push is not stored, and no push event reaches listeners.
        SeuMobileUtil.clearCurrentUser();
        push("m4", 0, "{}");
        assertEquals(0, pushRows());
        assertEquals(0, broadcasts(EventListenerCall.FLAG_RECEIVER_PUSH));

        SeuMobileUtil.updateUser("{\"id\":1001,\"name\":\"张三\"}");
        // A non-zero xmpptype goes to the explainer. It becomes the current user's b:1
        // conversation with one unread message and fires a push event, but no new-message
        // broadcast.
        push(null, 2, null);
        Conversation con = DBHelper.getInstance(app).getConversationDao().queryBuilder().where()
                .eq("userId", "u:1001").and().eq("targetId", "b:1").queryForFirst();
        assertEquals("好友请求", con.getLastMessage());
        assertEquals(1, con.getUnreadCount());
        assertEquals(0, broadcasts(MessageReceiver.RECEIVE_NEW_MSG));
        assertEquals(1, broadcasts(EventListenerCall.FLAG_RECEIVER_PUSH));
        waitFor(() -> notifications().size() == 1); // the explainer's new-message notice
    }
}
