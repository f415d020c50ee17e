/*
 * A fragment whose only content is a SeuUtil.textPage showing "活动". newInstance creates it with no
 * arguments.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.minonix.iportal.util.SeuUtil;

/**
 * 活动页面
 */
public class ActivityFragment extends SudyFragment {

    public static ActivityFragment newInstance() {
        return new ActivityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "活动");
    }
}
