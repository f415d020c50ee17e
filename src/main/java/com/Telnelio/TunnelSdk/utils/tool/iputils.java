/*
 * Computes the first and last IPv4 address of a network from an address and a prefix length,
 * working on the 32-bit value held in a long.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import com.Telnelio.TunnelSdk.utils.IpUtils;

/**
 * 按前缀位数计算网段的起止地址（IPv4）
 */
public class iputils {

    public static String getBeginIpStr(String ip, String maskBits) {
        return longToIp(IpUtils.ipTolong(ip) & mask(maskBits));
    }

    public static String getEndIpStr(String ip, String maskBits) {
        return longToIp((IpUtils.ipTolong(ip) & mask(maskBits)) | (~mask(maskBits) & 0xFFFFFFFFL));
    }

    private static long mask(String maskBits) {
        int bits = Integer.parseInt(maskBits.trim());
        return bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
    }

    private static String longToIp(long value) {
        return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
    }
}
