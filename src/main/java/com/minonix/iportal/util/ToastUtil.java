/*
 * Shows short toasts from any thread by posting them to the main thread, using the context from
 * SeuMobileUtil.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.widget.Toast;

import com.minonix.iportal.service.async.AsyncUtil;

/**
 * 提示.
 */
public class ToastUtil {

    /**
     * Shows a short toast; from any thread.
     */
    public static void show(final String text) {
        final Context context = SeuMobileUtil.getContext();
        // With no context the text is dropped and no toast shows.
        if (context == null) {
            return;
        }
        AsyncUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
