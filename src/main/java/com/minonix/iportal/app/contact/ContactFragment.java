/*
 * Fragment whose view is a plain text page labelled 通讯录, built again by SeuUtil.textPage each time
 * onCreateView runs.
 */
package com.minonix.iportal.app.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 通讯录页面
 */
public class ContactFragment extends SudyFragment {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "通讯录");
    }
}
