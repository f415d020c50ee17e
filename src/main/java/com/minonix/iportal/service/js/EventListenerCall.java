/*
 * Lets a web page subscribe to pushed messages. On "addPushListener" a PushListener is registered
 * both as a broadcast receiver for FLAG_RECEIVER_PUSH and as application-wide activity lifecycle
 * callbacks. Each matching broadcast's "data" JSON is parsed and sent to the page's callback with
 * result 1. When the page's own activity is destroyed, the listener unregisters itself from both.
 * Other actions do nothing and return null.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Events a page asks to be told of: "addPushListener" hands the "data" of every pushed message
 * (FLAG_RECEIVER_PUSH) to the page's callback until the page's activity is destroyed.
 */
public class EventListenerCall implements JsCall {
    /** Broadcast action of a pushed message sent on to the pages; the message JSON is in "data". */
    public static final String FLAG_RECEIVER_PUSH = EventListenerCall.class.getName() + "_receiver_push";

    @Override
    public Result call(WebView webView, String action, Map<String, String> params, Callback callback) {
        if ("addPushListener".equals(action)) {
            // The WebView's context must be an Activity; otherwise this cast throws
            // ClassCastException.
            Activity activity = (Activity) webView.getContext();
            PushListener listener = new PushListener(activity, callback);
            // Every addPushListener call registers another listener, so a page that subscribes
            // twice gets each push twice.
            activity.registerReceiver(listener, new IntentFilter(FLAG_RECEIVER_PUSH));
            // Registering on the Application lets the listener hear of its own activity's
            // destruction.
            activity.getApplication().registerActivityLifecycleCallbacks(listener);
        }
        // Nothing is sent at once; results reach the page only through the callback, one per push.
        return null;
    }

    private static class PushListener extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final Callback callback;

        PushListener(Activity activity, Callback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "data" extra is parsed by fastjson, so the page receives it as JSON rather than
            // as quoted text.
            callback.sendResult(new Result(1, "", JSON.parse(intent.getStringExtra("data"))));
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            // The lifecycle callbacks fire for every activity in the application, so only this
            // listener's own activity triggers the removal.
            if (destroyed == activity) {
                activity.unregisterReceiver(this);
                // Both registrations are removed, so neither the receiver nor the callbacks keep
                // the listener, and with it the activity, referenced.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        /**
         * The remaining lifecycle events are ignored; only destruction matters to the listener.
         */
        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
