/*
 * Passes a string straight to SecurityUtils.lowerCaseMd5Encode and returns its result unchanged.
 */
package com.Telnelio.TunnelSdk.utils;

public class MD5Utils {

    /**
     * 32位小写十六进制MD5
     */
    public static String getMD5Str(String str) {
        return SecurityUtils.lowerCaseMd5Encode(str);
    }
}
