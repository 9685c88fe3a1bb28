/*
 * Static checks for user input: connection names, inclusive integer ranges, dotted IPv4 addresses
 * and host names. Each check returns false for null instead of throwing.
 */
package com.huawei.secoclient.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class InputValidator {
    // 连接名称只能包含字母、数字、中文、下划线和中划线
    private static final Pattern NAME = Pattern.compile("^[A-Za-z0-9_\\-\u4E00-\u9FA5]+$");

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    // 域名的最后一段以字母开头，因此纯数字的地址不会被当作域名
    private static final Pattern DOMAIN = Pattern.compile(
            "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*[A-Za-z]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$");

    public static boolean isValidName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * Both bounds are inclusive: isInRange(1, 65535, 65535) is true, and isInRange(1, 65535, 0) is
     * false.
     */
    public static boolean isInRange(int min, int max, int value) {
        return value >= min && value <= max;
    }

    /**
     * 点分十进制的IPv4地址
     */
    public static boolean isValidIp(String ip) {
        return ip != null && IP.matcher(ip).matches();
    }

    /**
     * 主机域名
     */
    public static boolean isValidDomain(String host) {
        // The length check runs before the regex and caps the whole name at 253 characters.
        return host != null && host.length() <= 253 && DOMAIN.matcher(host).matches();
    }
}
