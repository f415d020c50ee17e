package com.minonix.iportal.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.RequestHandle;

/**
 * 进度框: the login factories reuse the given dialog when there is one; each sets its text and shows it.
 */
public class CommonProgressDialog {

    /**
     * A new dialog each time; the caller sets what cancelling it does.
     */
    public static ProgressDialog createCommonProgressDialog(Activity activity, ProgressDialog dialog, String message, RequestHandle handle) {
        return show(activity, null, message, true);
    }

    public static ProgressDialog createLoginProgressDialog(Activity activity, ProgressDialog dialog) {
        return show(activity, dialog, "正在登录...", false);
    }

    public static ProgressDialog createVpnLoginProgressDialog(Activity activity, ProgressDialog dialog) {
        return show(activity, dialog, "正在连接VPN...", false);
    }

    private static ProgressDialog show(Activity activity, ProgressDialog dialog, String message, boolean cancelable) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
