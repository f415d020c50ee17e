/*
 * Tests the rows of the "my" page list: which rows Urls.NeedMsg and Urls.TargetType produce, how a
 * login result rebuilds the list, and what the update, contacts and error-log rows do against the
 * local portal. Helpers find rows by their string resource title in the adapter, and click the
 * views the adapter builds rather than views laid out on screen. The Urls settings are static and
 * are set back after each test. The base class resets the login state.
 */
package com.minonix.iportal.apps;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.my.MyMainActivity;
import com.minonix.iportal.my.MyMsgActivity;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyMainActivityTest extends AppsTestBase {

    @After
    public void restoreConfig() {
        // Urls fields are static, so a changed value would carry into later tests; they are set
        // back to 1 and 251.
        Urls.NeedMsg = 1;
        Urls.TargetType = 251;
    }

    private static ListView list(MyMainActivity a) {
        return (ListView) a.findViewById(R.id.my_id_listview);
    }

    private static MyItem item(MyMainActivity a, int position) {
        return (MyItem) list(a).getAdapter().getItem(position);
    }

    /** The row titles shown, or with ids given, those titles. */
    private static List<String> titles(MyMainActivity a, int... ids) {
        List<String> titles = new ArrayList<String>();
        for (int id : ids) titles.add(a.getString(id));
        // This loop runs only when no ids are given, and rows with no title are skipped.
        for (int i = 0; ids.length == 0 && i < list(a).getAdapter().getCount(); i++) {
            if (item(a, i).getTitle() != null) titles.add(item(a, i).getTitle());
        }
        return titles;
    }

    /**
     * Returns the first row whose title equals the resource string; fails the test if there is
     * none.
     */
    private static int row(MyMainActivity a, int titleId) {
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            if (a.getString(titleId).equals(item(a, i).getTitle())) return i;
        }
        throw new AssertionError("no row " + a.getString(titleId));
    }

    /** Clicks the row's view as the adapter makes it. */
    private static void click(MyMainActivity a, int titleId) {
        // getView with a null convertView builds a fresh row view, and performClick fires the
        // listener the adapter set on it, with no layout needed.
        list(a).getAdapter().getView(row(a, titleId), null, list(a)).performClick();
    }

    /** The user row's text as the adapter shows it. */
    private static String userRow(MyMainActivity a) {
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            // The first row of view type 0 is taken as the user row.
            if (item(a, i).getViewType() == 0) {
                View row = list(a).getAdapter().getView(i, null, list(a));
                return ((TextView) row.findViewById(R.id.my_item_title)).getText().toString();
            }
        }
        throw new AssertionError("no user row");
    }

    private static boolean tip(MyMainActivity a, int titleId) {
        return item(a, row(a, titleId)).isShowTip();
    }

    @Test
    public void rowsByConfigurationLoginOnlyRowsAndRebuildOnce() throws Exception {
        // Even with NeedMsg at 0, the expected list below still starts with the messages row.
        Urls.NeedMsg = 0;
        MyMainActivity a = Robolectric.setupActivity(MyMainActivity.class);
        List<String> rows = titles(a, R.string.my_msg_part, R.string.my_fav, R.string.msg_my_file, R.string.my_updateContact,
                R.string.senior_setting, R.string.submit_error_log, R.string.about_all);
        assertEquals(rows, titles(a));
        assertEquals("点击登录", userRow(a));
        int count = list(a).getAdapter().getCount();

        // Before login, clicking the messages row starts the login screen for a result.
        click(a, R.string.my_msg_part);
        ShadowActivity.IntentForResult toLogin = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        login("student1", "pass1001");
        // Delivering RESULT_OK rebuilds the list once: the titles and the row count stay the same,
        // and the user row now shows the logged-in name.
        shadowOf(a).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertEquals(rows, titles(a));
        assertEquals(count, list(a).getAdapter().getCount());
        assertEquals("张三", userRow(a));
        click(a, R.string.my_msg_part);
        assertEquals(MyMsgActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void type241HasVersionAndHelpRowsAndVersionCheckSetsTip() throws Exception {
        // Target type 241 adds the app-update and help rows. The portal advertises version 1.3.0
        // for the check.
        Urls.TargetType = 241;
        portal.data().getAsJsonObject("clients").getAsJsonObject("android").addProperty("version", "1.3.0");
        final MyMainActivity a = Robolectric.setupActivity(MyMainActivity.class);
        assertEquals(titles(a, R.string.my_fav, R.string.senior_setting, R.string.about_all, R.string.my_updateApp,
                R.string.assist_use), titles(a));
        assertFalse(tip(a, R.string.my_updateApp));
        click(a, R.string.my_updateApp);
        // The check answers over HTTP on the main looper, so the tip appears only after waiting.
        waitFor(() -> tip(a, R.string.my_updateApp));
        assertEquals("发现新版本：1.3.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateContactsFetchesFriendsFromPortal() throws Exception {
        login("student1", "pass1001");
        final MyMainActivity a = Robolectric.setupActivity(MyMainActivity.class);
        click(a, R.string.my_updateContact);
        waitFor(() -> DBHelper.getInstance(a).getDao(Friend.class).countOf() == 1);
        Friend friend = DBHelper.getInstance(a).getDao(Friend.class).queryForAll().get(0);
        assertEquals(1001L, friend.getUserId());
        assertEquals(1002L, friend.getFriendId());
        assertEquals("通讯录已更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitErrorLogUploadsItClearsTipThenSaysNone() throws Exception {
        // An error logged before the activity is created makes the error-log row show its tip.
        SeuLogUtil.error("MyMainActivityTest", "stored failure");
        final MyMainActivity a = Robolectric.setupActivity(MyMainActivity.class);
        assertTrue(tip(a, R.string.submit_error_log));
        click(a, R.string.submit_error_log);
        waitFor(() -> !tip(a, R.string.submit_error_log));
        assertEquals("日志提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.data().getAsJsonArray("errorLogs").toString().contains("stored failure"));
        // A second submit after the upload finds no log left to send.
        click(a, R.string.submit_error_log);
        assertEquals("暂无日志可以提交", ShadowToast.getTextOfLatestToast());
    }
}
