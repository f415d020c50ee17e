/*
 * Offers one shared instance that registers broadcast receivers on the application context.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class BroadCastManager {
    private static BroadCastManager instance = new BroadCastManager();

    public static BroadCastManager getInstance() {
        return instance;
    }

    /**
     * 以应用上下文注册，接收方不随调用的页面销毁
     */
    public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The registration belongs to the application context, so unregister through
        // getApplicationContext() as well; a page's own context does not know about this
        // registration.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }
}
