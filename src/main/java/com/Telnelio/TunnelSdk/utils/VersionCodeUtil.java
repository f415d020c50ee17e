/*
 * Reads the host app's package name and version name from the supplied Context.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionCodeUtil {

    public static String getPackName(Context context) {
        return context.getPackageName();
    }

    /**
     * 宿主应用的版本名，取不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none; mapping it to an empty string
            // lets callers concatenate without a null check.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields the same empty string as a missing name, so callers cannot
            // tell the two cases apart.
            return "";
        }
    }
}
