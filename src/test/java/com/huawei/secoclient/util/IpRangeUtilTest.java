/*
 * Checks IpRangeUtil, which splits an address range into CIDR blocks with ipToLong, rangeToCidrs
 * and ipRangeToCidrs, or leaves one address out with excludeRangeToCidrs. The tests cover the
 * whole address space minus one gateway, an excluded address at either end or outside the range,
 * and an unaligned range.
 */
package com.huawei.secoclient.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.List;

public class IpRangeUtilTest {

    @Test
    public void everythingButTheGatewayIsCoveredByAlignedAdjacentBlocks() {
        long gateway = IpRangeUtil.ipToLong("1.2.3.4");
        List<String> cidrs = IpRangeUtil.excludeRangeToCidrs("0.0.0.0", "255.255.255.255", "1.2.3.4");
        assertEquals("0.0.0.0/8", cidrs.get(0));
        // next is where the following block must start; it steps over the gateway address once.
        long next = 0;
        long sum = 0;
        for (String cidr : cidrs) {
            String[] parts = cidr.split("/");
            long base = IpRangeUtil.ipToLong(parts[0]);
            // The prefix gives the block size, for example /8 covers 1 << 24 = 16777216 addresses.
            long size = 1L << (32 - Integer.parseInt(parts[1]));
            assertEquals(next == gateway ? gateway + 1 : next, base);
            // Each block must be aligned, meaning its base is a multiple of its size.
            assertEquals(0, base % size);
            assertFalse(gateway >= base && gateway < base + size);
            sum += size;
            next = base + size;
        }
        // Together the blocks cover every address but the gateway, 2^32 - 1 in all, and end
        // exactly at 2^32.
        assertEquals((1L << 32) - 1, sum);
        assertEquals(1L << 32, next);
    }

    @Test
    public void excludedAddressAtEitherEndIsLeftOutAndOneOutsideLeavesTheWholeRange() {
        assertEquals(asList("10.0.0.1/32", "10.0.0.2/31"), IpRangeUtil.excludeRangeToCidrs("10.0.0.0", "10.0.0.3", "10.0.0.0"));
        assertEquals(asList("10.0.0.0/31", "10.0.0.2/32"), IpRangeUtil.excludeRangeToCidrs("10.0.0.0", "10.0.0.3", "10.0.0.3"));
        // An excluded address outside the range changes nothing, leaving one /30 for .0 to .3.
        assertEquals(asList("10.0.0.0/30"), IpRangeUtil.excludeRangeToCidrs("10.0.0.0", "10.0.0.3", "10.0.0.4"));
    }

    @Test
    public void unalignedRangeSplitsIntoLargestAlignedBlocks() {
        // From .1 to .6 the two ends are odd and even, so each stands alone and the middle splits
        // at .4 into two /31 blocks; rangeToCidrs takes longs, while ipRangeToCidrs takes dotted
        // strings.
        assertEquals(asList("10.0.0.1/32", "10.0.0.2/31", "10.0.0.4/31", "10.0.0.6/32"),
                IpRangeUtil.rangeToCidrs(IpRangeUtil.ipToLong("10.0.0.1"), IpRangeUtil.ipToLong("10.0.0.6")));
        assertEquals(asList("10.0.0.0/29"), IpRangeUtil.ipRangeToCidrs("10.0.0.0", "10.0.0.7"));
    }
}
