package com.minonix.iportal.ui.common;

import android.content.Context;

/**
 * 界面尺寸.
 */
public class UICommonUtil {

    /**
     * dp to pixels on this screen, rounded.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
