package com.minonix.iportal.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 应用页面: a long press starts the edit mode, recoverAppEdit ends it.
 */
public class AppMainFragment extends SudyFragment {

    private TextView page;
    private boolean appEdit = false;

    public static AppMainFragment newInstance() {
        return new AppMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = SeuUtil.textPage(getActivity(), "");
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                appEdit = true;
                showState();
                return true;
            }
        });
        showState();
        return page;
    }

    public boolean getAppEdit() {
        return appEdit;
    }

    public void recoverAppEdit() {
        appEdit = false;
        showState();
    }

    private void showState() {
        if (page != null) {
            page.setText(appEdit ? "应用（编辑中）" : "应用");
        }
    }
}
