/*
 * Provides byte helpers for reading an exact count from a stream and for converting between bytes
 * and big-endian integers.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import java.io.IOException;
import java.io.InputStream;

public class ByteUtil {

    public static int byteToInt(byte b) {
        // Masking removes sign extension: (byte) 0xF0, which is -16, becomes 240.
        return b & 0xFF;
    }

    /**
     * 读取 len 字节；流提前结束时返回已读到的部分
     */
    public static byte[] getBytes(InputStream in, int len) throws IOException {
        // A len of 0 returns an empty array at once; a negative len throws
        // NegativeArraySizeException.
        byte[] buff = new byte[len];
        int read = 0;
        while (read < len) {
            // One read may return fewer bytes than asked, so the loop continues from the current
            // offset until it has len bytes or reaches end of stream.
            int rc = in.read(buff, read, len - read);
            if (rc < 0) {
                return subBytes(buff, 0, read);
            }
            read += rc;
        }
        return buff;
    }

    /**
     * 二进制中1的个数（点分掩码一段的前缀位数）
     */
    public static int getCntOfInt(int num) {
        return Integer.bitCount(num);
    }

    /**
     * 从 offset 起的两字节，大端无符号
     */
    public static int getShort(byte[] data, int offset) {
        // Requires offset + 1 < data.length; bytes 0x01, 0x02 give 258.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    /**
     * 大端4字节
     */
    public static byte[] intToByteArray(int value) {
        // Value 258 gives bytes 0, 0, 1, 2, and -1 gives four 0xFF bytes.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 从 begin 起取 count 字节；不足时取到末尾，count 为负时为空
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // begin itself must lie within 0..src.length, because arraycopy rejects an out-of-range
        // start even when n is 0.
        int n = Math.max(0, Math.min(count, src.length - begin));
        byte[] out = new byte[n];
        System.arraycopy(src, begin, out, 0, n);
        return out;
    }
}
