package com.minonix.iportal.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.util.ShowHeadResult;

import java.util.List;
import java.util.Map;

/**
 * 会话列表: one row per conversation with its name. The list is the caller's own, so its changes
 * show after notifyDataSetChanged.
 */
public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private List<Conversation> conversations;

    /**
     * @param heads the callers' avatar lookups; the rows show names only
     */
    public ConversationAdapter(Context context, List<Conversation> conversations, Map<Long, ShowHeadResult> heads) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(conversations.get(position).getTargetName());
        return convertView;
    }
}
