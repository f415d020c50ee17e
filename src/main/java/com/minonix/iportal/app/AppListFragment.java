/*
 * Fragment whose view is a plain text page labelled 应用列表, built again by SeuUtil.textPage each
 * time onCreateView runs.
 */
package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 应用列表页面
 */
public class AppListFragment extends SudyFragment {

    public static AppListFragment newInstance() {
        return new AppListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "应用列表");
    }
}
