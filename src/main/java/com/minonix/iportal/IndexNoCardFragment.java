package com.minonix.iportal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 首页(无卡片): a long press starts the edit mode (SeuMobileAppliaction.indexAppEdit).
 */
public class IndexNoCardFragment extends SudyFragment {

    private TextView page;

    public static IndexNoCardFragment newInstance() {
        return new IndexNoCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = new TextView(getActivity());
        page.setGravity(Gravity.CENTER);
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SeuMobileAppliaction.indexAppEdit = true;
                setDelImageState();
                return true;
            }
        });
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
