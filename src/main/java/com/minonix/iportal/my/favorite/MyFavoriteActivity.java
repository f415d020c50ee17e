/*
 * My favourites screen, showing the view SeuUtil.textPage builds for the my_fav string resource
 * after the superclass onCreate runs.
 */
package com.minonix.iportal.my.favorite;

import android.os.Bundle;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

/**
 * 我的收藏页面
 */
public class MyFavoriteActivity extends SudyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SeuUtil.textPage(this, getString(R.string.my_fav)));
    }
}
