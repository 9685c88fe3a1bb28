/*
 * Checks BitCountUtil.bitCount, which counts the set bits of a mask, and
 * IpAddressFormatter.formatIp, which writes the low 32 bits of a long as a dotted IPv4 address,
 * one byte per part.
 */
package com.huawei.secoclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AddressMathTest {

    @Test
    public void bitCountCountsTheMaskBits() {
        assertEquals(24, BitCountUtil.bitCount(0xFFFFFF00L));
        assertEquals(32, BitCountUtil.bitCount(0xFFFFFFFFL));
        assertEquals(0, BitCountUtil.bitCount(0));
        assertEquals(1, BitCountUtil.bitCount(1));
    }

    @Test
    public void formatIpTakesTheLow32BitsByteByByte() {
        assertEquals("192.168.1.1", IpAddressFormatter.formatIp(3232235777L));
        // Bits above the low 32, here 7 shifted up by 32, are ignored, so the result is the same
        // as without them.
        assertEquals("192.168.1.1", IpAddressFormatter.formatIp((7L << 32) | 3232235777L));
        assertEquals("255.0.0.255", IpAddressFormatter.formatIp(0xFF0000FFL));
    }
}
