package com.minonix.iportal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示.
 */
public class ToastUtil {

    /**
     * Shows a short toast; from any thread.
     */
    public static void show(final String text) {
        final Context context = SeuMobileUtil.getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
