/*
 * Fragment showing a fixed text page labelled 应用, holding a private edit flag that starts false.
 * getAppEdit reads the flag and recoverAppEdit resets it.
 */
package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 应用页面: a plain page; MainActivity's back key ends its edit mode (recoverAppEdit).
 */
public class AppMainFragment extends SudyFragment {

    private boolean appEdit = false;

    public static AppMainFragment newInstance() {
        return new AppMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "应用");
    }

    public boolean getAppEdit() {
        return appEdit;
    }

    /**
     * Only resets the flag. The view is a fixed label and is not refreshed.
     */
    public void recoverAppEdit() {
        appEdit = false;
    }
}
