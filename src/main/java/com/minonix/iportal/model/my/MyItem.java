/*
 * One row of the "my" page as plain state: type, icon, titles, display flags and a click listener,
 * set and read through getters and setters with no other logic.
 */
package com.minonix.iportal.model.my;

import android.view.View;

/**
 * 我的页面的一行. viewType 0: the user row, 1: header, separator or footer, 2: a menu row.
 */
public class MyItem {

    /**
     * Each row's viewType selects its layout, following the 0, 1 and 2 values listed above.
     */
    private int viewType;
    private int leftIcon;
    private String title;
    private String subTitle;
    /**
     * Rows show the arrow unless it is turned off; the other flags start false.
     */
    private boolean showArrow = true;
    private boolean showTip;
    private boolean showBottomSep;
    /**
     * The listener is held as given and may be null; its getter and setter keep the m prefix as
     * getmItemClickListener and setmItemClickListener.
     */
    private View.OnClickListener mItemClickListener;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getLeftIcon() {
        return leftIcon;
    }

    public void setLeftIcon(int leftIcon) {
        this.leftIcon = leftIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public boolean isShowBottomSep() {
        return showBottomSep;
    }

    public void setShowBottomSep(boolean showBottomSep) {
        this.showBottomSep = showBottomSep;
    }

    public View.OnClickListener getmItemClickListener() {
        return mItemClickListener;
    }

    public void setmItemClickListener(View.OnClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
