/*
 * Posts tasks to the main thread through one lazily created Handler bound to the main looper.
 */
package com.minonix.iportal.service.async;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程切换.
 */
public class AsyncUtil {

    private static Handler mainHandler;

    /**
     * Posts the task to the main thread's queue.
     */
    public static synchronized void runOnMainThread(Runnable task) {
        // The handler is created lazily and replaced if its looper is not the main one;
        // synchronized keeps that creation single.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
