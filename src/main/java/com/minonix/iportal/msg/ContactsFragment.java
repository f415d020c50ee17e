/*
 * Contacts page fragment: newInstance returns a fresh instance with no arguments, and onCreateView
 * ignores the inflater and container, returning the view SeuUtil.textPage builds for its title.
 */
package com.minonix.iportal.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuUtil;

/**
 * 联系人页面
 */
public class ContactsFragment extends SudyFragment {

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SeuUtil.textPage(getActivity(), "联系人");
    }
}
