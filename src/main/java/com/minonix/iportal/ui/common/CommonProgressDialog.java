package com.minonix.iportal.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.RequestHandle;

/**
 * 进度框: each factory reuses the given dialog when there is one, sets its text and shows it.
 */
public class CommonProgressDialog {

    /**
     * Cancelling the dialog cancels the request of the handle, when there is one.
     */
    public static ProgressDialog createCommonProgressDialog(Activity activity, ProgressDialog dialog, String message, final RequestHandle handle) {
        dialog = show(activity, dialog, message, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (handle != null) {
                    handle.cancel(true);
                }
            }
        });
        return dialog;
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
