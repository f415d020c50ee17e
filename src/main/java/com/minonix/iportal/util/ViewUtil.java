/*
 * Sets a FooterView's height to FOOTER_HEIGHT_DP, 56 dp, converted to pixels for its context, by
 * editing and reapplying its current layout params.
 */
package com.minonix.iportal.util;

import android.view.ViewGroup;

import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.view.FooterView;

/**
 * 控件工具类
 */
public class ViewUtil {

    private static final int FOOTER_HEIGHT_DP = 56;

    public static void setFooterViewHeight(FooterView footerView) {
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.height = UICommonUtil.dp2px(footerView.getContext(), FOOTER_HEIGHT_DP);
        // Reapplying the params makes the view lay itself out again with the new height.
        footerView.setLayoutParams(lp);
    }
}
