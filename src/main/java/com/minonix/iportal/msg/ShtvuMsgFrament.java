package com.minonix.iportal.msg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.SudyFragment;

/**
 * 消息页面
 */
public class ShtvuMsgFrament extends SudyFragment {

    public static ShtvuMsgFrament newInstance() {
        return new ShtvuMsgFrament();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(getActivity());
        page.setGravity(Gravity.CENTER);
        page.setText("消息");
        return page;
    }
}
