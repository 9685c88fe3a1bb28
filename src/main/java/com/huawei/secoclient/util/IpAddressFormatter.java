/*
 * Turns the low 32 bits of a long into dotted IPv4 text, one byte per part, most significant
 * first.
 */
package com.huawei.secoclient.util;

/**
 * ip地址格式化类
 */
public class IpAddressFormatter {
    /**
     * 根据ip返回其“.”形式地址
     * @param ipAddress 长整型ip地址
     * @return (格式：192.168.1.1)
     */
    public static String formatIp(long ipAddress){
        return String.format("%d.%d.%d.%d", (ipAddress >> 24) & 0xff,
                (ipAddress >> 16) & 0xff, (ipAddress >> 8) & 0xff,
                ipAddress & 0xff);
    }
}
