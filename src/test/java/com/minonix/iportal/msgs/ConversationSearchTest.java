/*
 * Robolectric test of the conversation search screen. It stores three conversations for two users
 * and types queries into the search box. It then checks how many results are listed, which
 * activity a tapped result opens and with what extras, and the empty and cleared states. Only the
 * current user's conversations are searched, so the u:1009 row never appears in the results.
 */
package com.minonix.iportal.msgs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.msg.MsgConversationSearchActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.util.SeuMobileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A10: searching the stored conversations by name. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchTest {

    /**
     * Stores a Conversation row with only user, target and name set; the search reads these rows
     * through the same DBHelper instance.
     */
    private static void conversation(String user, String target, String name) throws Exception {
        Conversation con = new Conversation();
        con.setUserId(user);
        con.setTargetId(target);
        con.setTargetName(name);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getConversationDao().create(con);
    }

    @Test
    public void searchOpensChatOrRequestAndShowsEmptyStates() throws Exception {
        // Makes 1001 the current user, whose rows carry the user id u:1001.
        SeuMobileUtil.updateUser("{\"id\":1001,\"name\":\"张三\"}");
        conversation("u:1001", "u:1002", "李老师");
        conversation("u:1001", "b:1", "验证请求");
        conversation("u:1009", "u:1003", "王老师");
        MsgConversationSearchActivity activity = Robolectric.buildActivity(MsgConversationSearchActivity.class).setup().get();
        EditText box = (EditText) activity.findViewById(R.id.search_editText);
        ListView list = (ListView) activity.findViewById(R.id.friend_search_listview);
        TextView empty = (TextView) activity.findViewById(R.id.empty_friend_search);
        View clear = activity.findViewById(R.id.clear_sc);

        // Only one match: 王老师 also contains the text but belongs to u:1009, and typing alone is
        // enough to update the list.
        box.setText("老师");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, clear.getVisibility());
        // A u: target opens the person chat, with user, target and name passed as extras.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogPersonActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u:1001", chat.getStringExtra("userId"));
        assertEquals("u:1002", chat.getStringExtra("targetId"));
        assertEquals("李老师", chat.getStringExtra("targetName"));

        box.setText("验证");
        // The b:1 target opens the request screen instead of the chat.
        list.performItemClick(null, 0, 0);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("b:1", request.getStringExtra("targetId"));

        // 王 matches only the other user's row, so the list is empty and the empty label shows its
        // text.
        box.setText("王");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("无结果", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Clearing empties the box and the label and hides the clear button again.
        clear.performClick();
        assertEquals("", box.getText().toString());
        assertEquals("", empty.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
