/*
 * Robolectric tests of the messages screen, started with a callback registered through
 * WeakParameter. They switch between the message and contact tabs by clicking the titles, check
 * what the scan and add-friend buttons start, and check that leaving reports to the callback and
 * finishes. The static MsgMainActivity.loadType selects the first tab and is reset to 1 after each
 * test.
 */
package com.minonix.iportal.msgs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ReloadConvFragmentEvent;
import com.minonix.iportal.msg.MsgMainActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddActivity;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.WeakParameter;
import com.minonix.zxing.client.MipcaActivityCapture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A9: the messages screen's tabs, buttons and JS callback. */
@RunWith(RobolectricTestRunner.class)
public class MsgMainActivityTest {
    /**
     * One-element array so that the lambda below can hand its result back to the test.
     */
    private final String[] result = new String[1];
    /** WeakParameter holds the callback weakly: this field keeps it. */
    private final JsCall.Callback callback = r -> result[0] = r.toString();
    private MsgMainActivity activity;

    @After
    public void reset() {
        MsgMainActivity.loadType = 1;
    }

    /**
     * WeakParameter.put returns a key, and the activity receives it as callbackKey to find the
     * callback.
     */
    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgMainActivity.class)
                .putExtra("callbackKey", WeakParameter.put(callback));
        activity = Robolectric.buildActivity(MsgMainActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper puts fragment changes and started intents in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the tab frame shows (each fragment's view sits in the support library's wrapper). */
    private TextView shown() {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.layout_for_replace);
        TextView page = null;
        // The last visible child wins; each child wraps a fragment's view, and the TextView is its
        // first child.
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) page = (TextView) ((ViewGroup) child).getChildAt(0);
        }
        return page;
    }

    @Test
    public void tabsButtonsAndCallback() {
        start();
        TextView messages = shown();
        assertEquals("消息", messages.getText().toString());
        click(R.id.title_actionbar_icon_base_2);
        assertEquals("联系人", shown().getText().toString());
        click(R.id.title_actionbar_base_2);
        // assertSame shows that returning to the messages tab reuses the same view instead of
        // building a new page.
        assertSame(messages, shown());

        click(R.id.title_actionbar_icon_base_2);
        // A reload event while contacts is showing brings back the messages page, still the same
        // view.
        BusProvider.getInstance().post(new ReloadConvFragmentEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(messages, shown());

        ShadowActivity shadow = shadowOf(activity);
        click(R.id.rightFun_img_1);
        assertEquals(MipcaActivityCapture.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(R.id.rightFun_img_2);
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(MsgFriendsAddActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(5012, add.requestCode);

        click(R.id.left_actionbar_base_2);
        // The left button passes a result containing "result":1 to the callback; the message
        // argument prints the actual text if the check fails.
        assertTrue(result[0], result[0].contains("\"result\":1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadTypeTwoStartsOnContacts() {
        // Must be set before start, because the activity reads it when it opens; it then sets
        // loadType back to 1.
        MsgMainActivity.loadType = 2;
        start();
        assertEquals("联系人", shown().getText().toString());
        assertEquals(1, MsgMainActivity.loadType);
        click(R.id.title_actionbar_base_2);
        assertEquals("消息", shown().getText().toString());
    }
}
