/*
 * Reads the destination address of an IPv6 packet, taking 16 bytes with absolute gets from the
 * buffer's position, so the position is not moved. The source address and any extension headers
 * are not parsed.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * IPv6数据包头解析：目的地址（固定头第24~39字节）
 */
public class PacketIpv6 {
    public IP6Header ip6Header;

    public PacketIpv6(ByteBuffer buffer) throws UnknownHostException {
        ip6Header = new IP6Header(buffer);
    }

    public static class IP6Header {
        public InetAddress destinationAddress;

        IP6Header(ByteBuffer buffer) throws UnknownHostException {
            byte[] address = new byte[16];
            // 24 equals 4 bytes of version, class and flow label, 2 of payload length, 1 of next
            // header, 1 of hop limit and 16 of source address, which places the destination
            // address right after them.
            int start = buffer.position() + 24;
            for (int i = 0; i < 16; i++) {
                address[i] = buffer.get(start + i);
            }
            destinationAddress = InetAddress.getByAddress(address);
        }
    }
}
