package com.minonix.iportal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.minonix.iportal.util.SeuUtil;

/**
 * 首页: a plain page that shows the edit flag (SeuMobileAppliaction.indexAppEdit) MainActivity clears.
 */
public class IndexFragment extends SudyFragment {

    private TextView page;

    public static IndexFragment newInstance() {
        return new IndexFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = SeuUtil.textPage(getActivity(), "");
        setDelImageState();
        return page;
    }

    /**
     * Shows the page as the edit flag says.
     */
    public void setDelImageState() {
        if (page != null) {
            page.setText(SeuMobileAppliaction.indexAppEdit ? "首页（编辑中）" : "首页");
        }
    }
}
