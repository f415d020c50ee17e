package com.minonix.iportal.msg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.iportal.SudyFragment;

/**
 * 联系人页面
 */
public class ContactsFragment extends SudyFragment {

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(getActivity());
        page.setGravity(Gravity.CENTER);
        page.setText("联系人");
        return page;
    }
}
