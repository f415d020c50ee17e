package com.minonix.iportal;

/**
 * 首页(无卡片): the same page as IndexFragment.
 */
public class IndexNoCardFragment extends IndexFragment {

    public static IndexNoCardFragment newInstance() {
        return new IndexNoCardFragment();
    }
}
