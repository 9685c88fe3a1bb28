/*
 * Stand-in for the SSL VPN gateway that the native library talks to. It keeps one session and
 * answers from the call's input and its settings in gateway.properties (address, accounts,
 * address pool, DNS servers, routes). It does not speak the real protocol.
 */
package com.huawei.secoclient.stubs;

import com.huawei.secoclient.util.IpRangeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Gateway {
    public static final String LOGIN_SUCCESS = "131072";
    public static final String FIRST_LOGIN = "196614";
    public static final String LOGIN_FAIL = "10086";

    public static Properties settings;
    /** The account of the last login; password changes apply to it. */
    private static String account;
    private static boolean sessionLive;
    private static long nextVip;
    /** Counts resets: a send still waiting from before the last reset is dropped. */
    private static int resets;

    static {
        reset();
    }

    public static synchronized void reset() {
        settings = new Properties();
        try (InputStream in = Gateway.class.getResourceAsStream("/gateway.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        account = null;
        sessionLive = false;
        nextVip = IpRangeUtil.ipToLong(settings.getProperty("poolStart"));
        resets++;
    }

    /** Runs the send from the gateway's own thread after the delay setting's ms, unless a reset comes first. */
    public static synchronized void sendLater(String delaySetting, Runnable send) {
        long delay = Long.parseLong(settings.getProperty(delaySetting));
        int at = resets;
        Thread sender = new Thread(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (Gateway.class) {
                if (at == resets) {
                    send.run();
                }
            }
        }, "gateway");
        sender.setDaemon(true);
        sender.start();
    }

    /** Result code of a first connection to ip:port: only this gateway's own address answers. */
    public static synchronized String firstConnect(String ip, String port) {
        try {
            String resolved = InetAddress.getByName(ip).getHostAddress();
            if (resolved.equals(settings.getProperty("address")) && settings.getProperty("port").equals(port)) {
                return "65536";
            }
        } catch (UnknownHostException e) {
            // an unknown host is not this gateway
        }
        return "65537";
    }

    public static synchronized String authType() {
        return settings.getProperty("authType");
    }

    /** Checks a user's plain password; a known account starts a session. */
    public static synchronized String login(String user, String password) {
        String entry = user == null ? null : settings.getProperty("account." + user);
        if (entry == null || !entry.split(",")[0].equals(password)) {
            return LOGIN_FAIL;
        }
        account = user;
        sessionLive = true;
        return entry.contains(",new") ? FIRST_LOGIN : LOGIN_SUCCESS;
    }

    /** Days before the logged-in account's password expires, or 0. */
    public static synchronized int expiryDays() {
        for (String part : settings.getProperty("account." + account).split(",")) {
            if (part.startsWith("expires=")) {
                return Integer.parseInt(part.substring("expires=".length()));
            }
        }
        return 0;
    }

    public static synchronized boolean isSessionLive() {
        return sessionLive;
    }

    /** Ends the session; returns whether one was live. */
    public static synchronized boolean endSession() {
        boolean wasLive = sessionLive;
        sessionLive = false;
        return wasLive;
    }

    /** Changes the password of the last logged-in account; the answer is the library's result code. */
    public static synchronized String modifyPassword(String oldPassword, String newPassword) {
        if (account == null) {
            return "262145";
        }
        String[] entry = settings.getProperty("account." + account).split(",");
        if (!entry[0].equals(oldPassword)) {
            return "262152";
        }
        String complexityError = checkComplexity(newPassword == null ? "" : newPassword);
        if (complexityError != null) {
            return complexityError;
        }
        // the new password replaces the old one and the new-account mark goes
        StringBuilder changed = new StringBuilder(newPassword);
        for (int i = 1; i < entry.length; i++) {
            if (!entry[i].equals("new")) {
                changed.append(',').append(entry[i]);
            }
        }
        settings.setProperty("account." + account, changed.toString());
        return "262144";
    }

    /** Rules up to the configured level, in order; the first that fails gives its code. */
    private static String checkComplexity(String password) {
        String level = settings.getProperty("complexity");
        if (password.length() < 6) {
            return "262157";
        }
        if (level.equals("low")) {
            return null;
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            return "262156";
        }
        if (level.equals("middle")) {
            return null;
        }
        if (!password.matches(".*[a-z].*") || !password.matches(".*[A-Z].*") || password.matches("[A-Za-z0-9]*")) {
            return "262155";
        }
        return null;
    }

    /** The next virtual IP of the pool, as a decimal string. */
    public static synchronized String allocateVip() {
        return String.valueOf(nextVip++);
    }

    public static String mask() {
        return String.valueOf(IpRangeUtil.ipToLong(settings.getProperty("mask")));
    }

    public static List<String> dnsServers() {
        List<String> list = new ArrayList<>();
        for (String dns : settings.getProperty("dns").split(",")) {
            list.add(String.valueOf(IpRangeUtil.ipToLong(dns.trim())));
        }
        return list;
    }

    public static String routeType() {
        return settings.getProperty("routeType");
    }

    /** Routes as {destination, mask} pairs of decimal strings. */
    public static List<String[]> routes() {
        List<String[]> list = new ArrayList<>();
        for (String route : settings.getProperty("routes", "").split(",")) {
            if (!route.trim().isEmpty()) {
                String[] parts = route.trim().split("/");
                list.add(new String[] {String.valueOf(IpRangeUtil.ipToLong(parts[0])), String.valueOf(IpRangeUtil.ipToLong(parts[1]))});
            }
        }
        return list;
    }

    public static String address() {
        return String.valueOf(IpRangeUtil.ipToLong(settings.getProperty("address")));
    }

}
