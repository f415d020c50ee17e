/*
 * Shows a short toast from any thread. The toast is posted to a Handler on the main looper and
 * built with the application context of the given Context.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 在主线程显示提示（调用方可在任意线程）
     */
    public static void showMessageString(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
