/*
 * Conversation page fragment, the one MsgMainFragment places in its layout_for_replace;
 * onCreateView ignores the inflater and container and returns the view SeuUtil.textPage builds for
 * its title.
 */
package com.minonix.iportal.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 会话页面
 */
public class ConversationFragment extends SudyFragment {

    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "消息");
    }
}
