/*
 * Shows a single text page whose label follows the shared static flag
 * SeuMobileAppliaction.genAppEdit, and lets a caller switch that flag off and refresh the label.
 */
package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 应用首页: a plain page that shows the edit flag (SeuMobileAppliaction.genAppEdit); recoverAppEdit
 * ends the edit mode.
 */
public class AppGenFragment extends SudyFragment {

    private TextView page;

    public static AppGenFragment newInstance() {
        return new AppGenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = SeuUtil.textPage(getActivity(), "");
        showState();
        return page;
    }

    public void recoverAppEdit() {
        SeuMobileAppliaction.genAppEdit = false;
        showState();
    }

    private void showState() {
        // page is null until onCreateView runs, so calling recoverAppEdit before the view exists
        // only clears the flag. The label is then set when the view is created.
        if (page != null) {
            page.setText(SeuMobileAppliaction.genAppEdit ? "应用（编辑中）" : "应用");
        }
    }
}
