package com.minonix.iportal.news;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.SudyFragment;

/**
 * 资讯页面
 */
public class NewsFragment extends SudyFragment {

    /**
     * Set by the opener when the news must be fetched from the network rather than the cache.
     */
    public boolean needQueryOnNet = false;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(getActivity());
        page.setGravity(Gravity.CENTER);
        page.setText("资讯");
        return page;
    }
}
