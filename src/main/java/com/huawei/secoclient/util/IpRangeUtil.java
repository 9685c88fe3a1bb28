package com.huawei.secoclient.util;

import java.util.ArrayList;
import java.util.List;

/**
 * IP范围工具
 */
public class IpRangeUtil {
    /**
     * 将xxx.xxx.xxx.xxx格式的ip转换成长整型
     * @param ip xxx.xxx.xxx.xxx格式的ip
     * @return long型的ip地址
     */
	public static long ipToLong(String ip) {
		long[] ipArray = new long[4];

		// Expects at least four dot-separated parts; fewer throw, extra parts are ignored.
		String[] ipStrArray = ip.split("\\.");
		for (int i = 0; i < 4; i++) {
			ipArray[i] = Long.parseLong(ipStrArray[i]);
		}

		return (ipArray[0] << 24) + (ipArray[1] << 16) + (ipArray[2] << 8) + ipArray[3];
	}

	/**
	 * 将长整型ip转换成xxx.xxx.xxx.xxx格式的ip
	 * @param ip 长整型ip
	 * @return xxx.xxx.xxx.xxx格式的ip
	 */
	public static String longToIp(long ip) {
	    
        return String.format("%d.%d.%d.%d", (ip >> 24) & 0xff, (ip >> 16) & 0xff,
              (ip >> 8) & 0xff, ip & 0xff);

	}

	/**
	 * 将ip段转换成掩码形式列表
	 * @param lowerIp 起始ip
	 * @param upperIp 结束ip
	 * @return 掩码形式列表
	 */
	public static List<String> rangeToCidrs(long lowerIp, long upperIp) {
		final int[] masks = { 0x0, 0x80000000, 0xC0000000, 0xE0000000, 0xF0000000, 0xF8000000,
				0xFC000000, 0xFE000000, 0xFF000000, 0xFF800000, 0xFFC00000, 0xFFE00000,
				0xFFF00000, 0xFFF80000, 0xFFFC0000, 0xFFFE0000, 0xFFFF0000, 0xFFFF8000,
				0xFFFFC000, 0xFFFFE000, 0xFFFFF000, 0xFFFFF800, 0xFFFFFC00, 0xFFFFFE00,
				0xFFFFFF00, 0xFFFFFF80, 0xFFFFFFC0, 0xFFFFFFE0, 0xFFFFFFF0, 0xFFFFFFF8,
				0xFFFFFFFC, 0xFFFFFFFE, 0xFFFFFFFF };
		byte maxMaskSize = 32;
		double maxMaskLen = 32.0;

		List<String> cidrs = new ArrayList<String>();

		// Each pass emits one block starting at lowerIp and advances past it until the range is
		// covered.
		while (upperIp >= lowerIp) {
			int maxMask = maxMaskSize;
			while (maxMask > 0) {
				long maskedBase = lowerIp & masks[maxMask - 1];
				if (maskedBase != lowerIp) {
					break;
				}
				maxMask--;
			}

			// Largest power of two fitting the remaining count, e.g. 6 addresses gives
			// floor(2.58)=2, so at most /30.
			double x = Math.log(upperIp - lowerIp + 1) / Math.log(2.0);
			byte maxDiff = (byte) (maxMaskLen - Math.floor(x));
			// The longer of the two prefixes keeps the block both aligned and inside the range.
			if (maxMask < maxDiff) {
				maxMask = maxDiff;
			}
			cidrs.add(longToIp(lowerIp) + "/" + maxMask);

			lowerIp = (long) (lowerIp + Math.pow(2.0, maxMaskSize - maxMask));
		}

		return cidrs;
	}

	/**
	 * 将ip段转换成掩码形式列表
	 * @param startIp 起始ip
	 * @param endIp 结束ip
	 * @return 返回形式列表
	 */
	public static List<String> ipRangeToCidrs(String startIp, String endIp) {
		return rangeToCidrs(ipToLong(startIp), ipToLong(endIp));
	}

    /**
     * 将ip段去除指定ip后转换成掩码形式列表
     * @param startIp 起始ip
     * @param endIp 结束ip
     * @param excludedip 需要排除的ip
     * @return 掩码形式列表
     */
	public static List<String> excludeRangeToCidrs(String startIp, String endIp, String excludedip) {
		long start = ipToLong(startIp);
		long end = ipToLong(endIp);
		long excluded = ipToLong(excludedip);

		List<String> cidrs;

		// An excluded address outside the range leaves the whole range; one at start or end leaves
		// an empty block on that side.
		if (excluded < start || excluded > end) { // excluded 不在被掩盖的范围中，不起作用
			cidrs = ipRangeToCidrs(startIp, endIp);
		} else {// excluded在被掩盖的范围中，则起作用
			cidrs = rangeToCidrs(start, excluded - 1);
			cidrs.addAll(rangeToCidrs(excluded + 1, end));
		}

		return cidrs;
	}
}
