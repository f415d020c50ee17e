/*
 * Adapts a list of MyItem objects for a ListView and picks the layout by each item's view type.
 * Separators inflate item_my_separator, while user and menu rows share item_my_menu. Separators
 * cannot be clicked. Other rows take their click listener and their tip and arrow visibility from
 * the item. The user row fills its title from the current logged-in user each time it is bound.
 */
package com.minonix.iportal.adapters.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.model.my.MyItem;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.List;

/**
 * "我"页面的列表: view type 0 is the user row, 1 a separator (header and footer too), 2 a menu row.
 */
public class MyAdapter extends BaseAdapter {

    /**
     * These values must match MyItem.getViewType and stay below getViewTypeCount's 3, or ListView
     * recycling breaks. Type 2, the menu row, has no constant and takes the else branch in
     * getView.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_SEPARATOR = 1;

    private Context context;
    private List<MyItem> items;

    public MyAdapter(Context context, List<MyItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Because each position's type comes from its item, ListView passes getView only a
        // recycled view of the same type.
        return items.get(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be selected or clicked. Rows of types 0 and 2 can.
        return getItemViewType(position) != TYPE_SEPARATOR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyItem item = items.get(position);
        if (item.getViewType() == TYPE_SEPARATOR) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_separator, parent, false);
            }
            // A recycled separator is reused as it is. Only the bottom line's visibility changes
            // per item, so it is reset on every bind.
            convertView.findViewById(R.id.my_item_bottom_sep).setVisibility(item.isShowBottomSep() ? View.VISIBLE : View.GONE);
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_menu, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.my_item_icon);
        TextView title = convertView.findViewById(R.id.my_item_title);
        TextView subTitle = convertView.findViewById(R.id.my_item_subtitle);
        if (item.getViewType() == TYPE_USER) {
            // 用户行: the logged-in user's name, or a hint to log in
            User user = SeuMobileUtil.getCurrentUser();
            icon.setImageResource(R.drawable.no_person);
            title.setText(user != null ? user.getName() : "点击登录");
            subTitle.setText("");
        } else {
            icon.setImageResource(item.getLeftIcon());
            title.setText(item.getTitle());
            subTitle.setText(item.getSubTitle() != null ? item.getSubTitle() : "");
        }
        convertView.findViewById(R.id.my_item_tip).setVisibility(item.isShowTip() ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.my_item_arrow).setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind and replaces the one left by the recycled row's
        // previous item.
        convertView.setOnClickListener(item.getmItemClickListener());
        return convertView;
    }
}
