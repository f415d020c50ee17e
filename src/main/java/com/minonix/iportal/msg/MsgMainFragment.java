/*
 * Message page fragment hosting an inner conversation page. The fragment inflates
 * fragment_msg_temp, adds a new ConversationFragment into it once the activity exists, keeps that
 * inner page in currentFragment and removes it again when this fragment's view is destroyed.
 */
package com.minonix.iportal.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;

/**
 * 消息页面: holds the conversation page in its layout_for_replace.
 */
public class MsgMainFragment extends SudyFragment {

    private SherlockFragment currentFragment;

    public static MsgMainFragment newInstance() {
        return new MsgMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_temp, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new inner page is created each time onActivityCreated runs, replacing whatever the
        // container held.
        currentFragment = ConversationFragment.newInstance();
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of the change being lost on restore.
        getFragmentManager().beginTransaction().replace(R.id.layout_for_replace, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The inner page sits in this page's view, so it goes with it.
        if (currentFragment != null) {
            getFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    /**
     * 当前显示的子页面
     */
    public SherlockFragment getCurrentFragment() {
        // Null until onActivityCreated has run.
        return currentFragment;
    }
}
