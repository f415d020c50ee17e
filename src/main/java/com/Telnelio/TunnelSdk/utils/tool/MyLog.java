/*
 * Verbose logging that writes through Android Log only while Utils.LOGSWITCH is switched on.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.util.Log;

/**
 * 调试日志，受 Utils.LOGSWITCH 控制
 */
public class MyLog {

    public static void v(String tag, String msg) {
        if (Utils.LOGSWITCH) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
