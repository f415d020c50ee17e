/*
 * Checks the IP helpers: whether an address lies in a CIDR block or matches a single address, an
 * IPv6 address split into two longs, the start address of a CIDR block, and the network address
 * given by a mask.
 */
package com.Telnelio.TunnelSdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Telnelio.TunnelSdk.utils.IPNetworkSegmentCalculation;
import com.Telnelio.TunnelSdk.utils.IpCaculate;
import com.Telnelio.TunnelSdk.utils.IpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpRulesTest {

    @Test
    public void isInIpRangeOnCidrAndSingleAddress() {
        assertTrue(IpUtils.isInIpRange("10.1.2.3/24", "10.1.2.0"));
        assertTrue(IpUtils.isInIpRange("10.1.2.3/24", "10.1.2.255"));
        assertFalse(IpUtils.isInIpRange("10.1.2.3/24", "10.1.3.0"));
        // /12 keeps the top four bits of the second octet: 16 is 0001 0000, so 16 through 31 fall
        // inside and 32 does not.
        assertTrue(IpUtils.isInIpRange("10.16.0.0/12", "10.31.255.1"));
        assertFalse(IpUtils.isInIpRange("10.16.0.0/12", "10.32.0.1"));
        // Without a prefix the rule matches that one address only.
        assertTrue(IpUtils.isInIpRange("192.168.3.4", "192.168.3.4"));
        assertFalse(IpUtils.isInIpRange("192.168.3.4", "192.168.3.5"));
    }

    @Test
    public void ipv6ToLongsGivesTheAddressAsTwoLongs() {
        // The groups fd00:0:0:1 fill the high long and a:0:0:ffff the low one, each group taking
        // 16 bits.
        assertArrayEquals(new long[]{0xfd00000000000001L, 0x000a00000000ffffL}, IpUtils.ipv6ToLongs("fd00:0:0:1:a:0:0:ffff"));
    }

    @Test
    public void startIpOfCidrAndSingleAddress() {
        assertEquals("10.1.32.0", IpCaculate.getStartIp("10.1.47.3/20", "0"));
        assertEquals("10.1.32.1", IpCaculate.getStartIp("10.1.47.3/20", "1"));
        // With /32 the block is the address itself.
        assertEquals("172.16.5.9", IpCaculate.getStartIp("172.16.5.9/32", "0"));
    }

    @Test
    public void findMaskGivesNetworkAddress() {
        assertEquals("10.20.0.0", IPNetworkSegmentCalculation.findMask("10.20.30.40", "255.255.0.0"));
        assertEquals("10.20.16.0", IPNetworkSegmentCalculation.findMask("10.20.30.40", "255.255.240.0"));
    }
}
