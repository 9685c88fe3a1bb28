/*
 * Counts the 1 bits in a long.
 */
package com.huawei.secoclient.util;

/**
 * 二进制位计数类
 */
public class BitCountUtil {
    public static int bitCount(long num) {
        int countBit = 0;

        // 每次清除最低位的1并计数
        while (num != 0) {
            // num & (num - 1) clears the lowest 1 bit: 12 (1100) becomes 8 (1000); a negative
            // value ends at 0 after 64 steps.
            num &= (num - 1);
            countBit++;
        }

        return countBit;
    }
}
