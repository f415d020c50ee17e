package com.minonix.iportal.service.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JSUtil {

    /** Starts the intent from a page's context; outside an activity it needs a new task. */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
