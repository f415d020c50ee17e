/*
 * Parses the headers of an IPv4 packet held in a ByteBuffer. The IP header yields the source and
 * destination addresses, the protocol and the header length. That length is the offset at which
 * the TCP or UDP header is read for the destination port and, for TCP, the SYN flag. Every read
 * uses an absolute index from the buffer's current position, so position and limit are left as
 * they were. Callers tell the transport apart with isTCP and isUDP, which only test which header
 * object was created.
 */
package com.Telnelio.TunnelSdk.utils.Bean;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * IPv4数据包头解析：IP头的源/目的地址，TCP或UDP头的目的端口与SYN标志。
 * 按缓冲区中的绝对位置读取，不改变缓冲区的position。
 */
public class Packet {
    /**
     * IP protocol numbers from the IPv4 header's protocol field: 6 is TCP, 17 is UDP.
     */
    private static final int TCP = 6;
    private static final int UDP = 17;

    public IP4Header ip4Header;
    public TCPHeader tcpHeader;
    public UDPHeader udpHeader;

    /**
     * For any other protocol, both tcpHeader and udpHeader stay null.
     */
    public Packet(ByteBuffer buffer) throws UnknownHostException {
        ip4Header = new IP4Header(buffer);
        if (ip4Header.protocol == TCP) {
            tcpHeader = new TCPHeader(buffer, ip4Header.headerLength);
        } else if (ip4Header.protocol == UDP) {
            udpHeader = new UDPHeader(buffer, ip4Header.headerLength);
        }
    }

    public boolean isTCP() {
        return tcpHeader != null;
    }

    public boolean isUDP() {
        return udpHeader != null;
    }

    public static class IP4Header {
        private int headerLength;
        private int protocol;
        public InetAddress sourceAddress;
        public InetAddress destinationAddress;

        IP4Header(ByteBuffer buffer) throws UnknownHostException {
            int start = buffer.position();
            // The low nibble of byte 0 counts 32-bit words, so shifting it left by 2 gives bytes;
            // for example, 0x45 gives 5 << 2 = 20, and options make it larger.
            headerLength = (buffer.get(start) & 0x0F) << 2;
            // The mask makes the value unsigned, so the comparisons with 6 and 17 work for any
            // byte.
            protocol = buffer.get(start + 9) & 0xFF;
            byte[] address = new byte[4];
            for (int i = 0; i < 4; i++) {
                // The source address takes bytes 12 to 15 of the IP header, and the destination
                // takes bytes 16 to 19 in the next loop; the same array is reused because
                // getByAddress is done with it before the overwrite.
                address[i] = buffer.get(start + 12 + i);
            }
            sourceAddress = InetAddress.getByAddress(address);
            for (int i = 0; i < 4; i++) {
                address[i] = buffer.get(start + 16 + i);
            }
            destinationAddress = InetAddress.getByAddress(address);
        }
    }

    public static class TCPHeader {
        private static final int SYN = 0x02;

        public int destinationPort;
        private byte flags;

        TCPHeader(ByteBuffer buffer, int offset) {
            // The transport header starts right after the variable-length IP header, so the offset
            // comes from IP4Header.headerLength and not from a fixed 20.
            int start = buffer.position() + offset;
            // getShort is signed, so a port such as 50000 (0xC350) reads as -15536; the mask with
            // 0xFFFF restores 50000.
            destinationPort = buffer.getShort(start + 2) & 0xFFFF;
            // Byte 13 of the TCP header carries the flag bits, and SYN is bit 0x02.
            flags = buffer.get(start + 13);
        }

        public boolean isSYN() {
            return (flags & SYN) == SYN;
        }
    }

    public static class UDPHeader {
        public int destinationPort;

        UDPHeader(ByteBuffer buffer, int offset) {
            // In a UDP header, the destination port is also at bytes 2 and 3, masked to unsigned
            // in the same way as for TCP.
            destinationPort = buffer.getShort(buffer.position() + offset + 2) & 0xFFFF;
        }
    }
}
