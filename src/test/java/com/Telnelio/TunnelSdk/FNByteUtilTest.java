package com.Telnelio.TunnelSdk;

import static org.junit.Assert.assertArrayEquals;

import com.Telnelio.TunnelSdk.utils.FNByteUtil;

import org.junit.Test;

public class FNByteUtilTest {

    /** Auth frame: header with the total length, STUN method, user TLV (UTF-8 byte length), session TLV, 0xff. */
    @Test
    public void authFrameLayout() {
        byte[] frame = FNByteUtil.FNAuthData("s1", "张三");
        byte[] expected = {1, 1, 0, 27, 0, 0, 0, 0, 1, 0, 0, 0,
                1, 0, 6, (byte) 0xe5, (byte) 0xbc, (byte) 0xa0, (byte) 0xe4, (byte) 0xb8, (byte) 0x89,
                2, 0, 2, 's', '1', (byte) 0xff};
        assertArrayEquals(expected, frame);
    }
}
