package com.minonix.iportal.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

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
        return SeuUtil.textPage(getActivity(), "资讯");
    }
}
