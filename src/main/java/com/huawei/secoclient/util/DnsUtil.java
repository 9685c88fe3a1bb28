/*
 * Resolves a host string to an IP address with InetAddress, logging each step. Failure is reported
 * both by returning null and by sending an empty message to the caller's Handler.
 */
package com.huawei.secoclient.util;

import android.os.Handler;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Tool class for address resolution.
 */
public class DnsUtil {


    /**
     * Implement address resolution and return the address. If resolution fails, return null.
     */

    public static String resolveHost(String hostIp, Handler handler) {

        InetAddress addressObj = null;
        String[] hostParts;

        try {
            // Input of the form host/path is cut at the first slash and only the part before it is
            // resolved; input without a slash is resolved whole.
            hostParts = hostIp.split("/");
            if (hostParts.length > 1) {
                LogUtil.info("DNSUtil",hostParts[0]+"主域名1");
                // getByName may perform a blocking network lookup.
                addressObj = InetAddress.getByName(hostParts[0]);

            } else {
                LogUtil.info("DNSUtil",hostIp+"主域名2");
                addressObj = InetAddress.getByName(hostIp);

            }

            String ip = addressObj.getHostAddress();
                LogUtil.info("DNSUtil",ip+"域名解析结果");
            return ip;
        } catch (UnknownHostException e) {
            LogUtil.error("DNSUtil", "DNS happen an exception" + e);
            // The message's what code is 1; its meaning is up to the caller's handler.
            handler.sendEmptyMessage(1);
            LogUtil.info("DNSUtil","解析异常");
            return null;
        }
    }
}
