/*
 * Listens for connectivity-change broadcasts. When there is no active network, or it is
 * unavailable, it posts the network-unavailable code and text through Utils.setTunnelListen. One
 * shared instance is returned by getInstance, and the caller registers it with a Context.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Telnelio.TunnelSdk.utils.httpcode.HttpCode;

/**
 * 网络变化监听：网络断开时通过 TunnelListen 通知网络不可用
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    private static NetworkConnectChangedReceiver instance = new NetworkConnectChangedReceiver();

    public static NetworkConnectChangedReceiver getInstance() {
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only loss is reported, and again on each such broadcast. A network that comes back posts
        // nothing.
        if (info == null || !info.isAvailable()) {
            Utils.getInstance().setTunnelListen(HttpCode.ERROR_NETWORK_UNAVAILABLE.code(), HttpCode.ERROR_NETWORK_UNAVAILABLE.desc());
        }
    }
}
