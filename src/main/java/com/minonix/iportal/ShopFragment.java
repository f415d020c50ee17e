/*
 * A fragment whose only content is a SeuUtil.textPage showing "商城". newInstance creates it with no
 * arguments.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.minonix.iportal.util.SeuUtil;

/**
 * 商城页面
 */
public class ShopFragment extends SudyFragment {

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "商城");
    }
}
