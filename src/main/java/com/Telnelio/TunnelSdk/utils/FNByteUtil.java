/*
 * Builds binary frames that start with a version byte, a protocol byte and a 2-byte big-endian
 * length, and end with a 0xff byte. Each builder collects byte chunks in a list and writes a 12
 * placeholder in the length slot at index 2. It counts every byte it adds, then replaces that slot
 * with the real total before sysCopy joins the chunks. The total includes the header itself.
 */
package com.Telnelio.TunnelSdk.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FNByteUtil {

    /**
     * These are public, non-final static arrays reused as chunks in every frame, so changing their
     * contents changes every later frame.
     */
    public static byte[] version = {1};
    public static byte[] proto = {1};
    public static byte[] defaultZero = {0, 0, 0, 0};
    public static byte[] ELK_METHOD_STUN = {1, 0, 0, 0};
    public static byte[] ELK_OPT_USERNAME = {1, 0};
    public static byte[] ELK_OPT_SESSID = {2, 0};
    public static final byte[] FN_AUTH_SUCCESS = {1, 2, 0, 31, -128, 1, 0, 4, 1, 0, 0, 0};

    /**
     * The auth frame is header (4), defaultZero (4), the STUN method (4), a username tag (2) with
     * a 1-byte length and the UTF-8 bytes, a session tag (2) with a 1-byte length and the bytes,
     * and 0xff (1). The total is 19 + u + s. For a 3-byte username and a 2-byte session this gives
     * 24, so the length bytes are {0, 24}.
     */
    public static byte[] FNAuthData(String ptlSessID, String uEncoded) {

        //Version  1字节
        //Protocol 1字节
        //Length   2字节
        //Body     可变长
        ArrayList<byte[]> arrayList = new ArrayList<>();

        int length;

        short l = 0;
        arrayList.add(version);
        l += version.length;
        arrayList.add(proto);
        l += proto.length;
        length = 12;
        arrayList.add(shortToByteArray((short)length));
        l += 2;
        arrayList.add(defaultZero);
        l += defaultZero.length;

        arrayList.add(ELK_METHOD_STUN);
        l += ELK_METHOD_STUN.length;
        //Tag         ELK_OPT_USERNAME, Value Length Value
        //    16Bits                 16Bits Bits
        arrayList.add(ELK_OPT_USERNAME);
        l += ELK_OPT_USERNAME.length;
        length = uEncoded.length();

        try {
            length = uEncoded.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] b = {(byte)length};
        arrayList.add(b);
        l += 1;
        try {
            arrayList.add(uEncoded.getBytes("utf-8"));
            l += length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        arrayList.add(ELK_OPT_SESSID);
        l += ELK_OPT_SESSID.length;
        length = ptlSessID.length();
        byte[] b2 = {(byte)length};
        arrayList.add(b2);
        l += 1;
        try {
            arrayList.add(ptlSessID.getBytes("utf-8"));
            l += length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] b3 = {(byte)0xff};
        arrayList.add(b3);
        l += 1;
        //记录长度
        arrayList.set(2, shortToByteArray(l));
        return sysCopy(arrayList);
    }


    /**
     * 包装端口数据, 解析端口数据时应该把前
     * Protocol, Version, Length 数据去掉
     *
     * @param data 源数据
     * @param src_len 源数据长度
     * @return 返回封装后的数据
     */
    public static byte[] FNDataEncode(byte[] data, int src_len) {
        // There is no defaultZero block here, so the total is 9 + src_len. For example, 100 source
        // bytes give 109 and length bytes {0, 109}. Only the first src_len bytes of data are
        // copied, and data must hold at least that many, or arraycopy throws.
        ArrayList<byte[]> arrayList = new ArrayList<>();

        short l = 0;

        arrayList.add(version);
        l += version.length;
        arrayList.add(proto);
        l += proto.length;
        arrayList.add(shortToByteArray((short) 12));
        l += 2;

        arrayList.add(ELK_METHOD_STUN);
        l += ELK_METHOD_STUN.length;

        byte[] src = new byte[src_len];
        System.arraycopy(data, 0, src, 0, src_len);
        arrayList.add(src);
        l += src_len;

        byte[] b3 = {(byte)0xff};
        arrayList.add(b3);
        l += 1;

        arrayList.set(2, shortToByteArray(l));
        return sysCopy(arrayList);
    }

    /**
     * Writes the value big-endian, high byte first. For example, 300 becomes {1, 44}.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        targets[0] = (byte)((s >> 8) & 0xFF);
        targets[1] = (byte)(s & 0xFF);
        return targets;
    }

    /**
     * The first pass sums the chunk sizes to size the result. The second pass copies the chunks
     * back to back in list order.
     */
    public static byte[] sysCopy(ArrayList<byte[]> arrayList) {
        int arrayLen = 0;
        for (byte[] bytes : arrayList) {
            arrayLen += (bytes.length);
        }
        byte[] newArray = new byte[arrayLen];
        int index = 0;
        for (byte[] bytes : arrayList) {
            System.arraycopy(bytes, 0, newArray, index, bytes.length);
            index += bytes.length;
        }
        return newArray;
    }

}
