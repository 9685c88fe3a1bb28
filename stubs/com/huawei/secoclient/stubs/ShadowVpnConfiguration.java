/*
 * Stand-in for the native VPN library (libcsdk) behind JniNative.VpnConfiguration: a Robolectric
 * shadow whose methods talk to the Gateway stand-in and answer through JniCallBack, as the real
 * library does. nativeSSLLinkSelConn and nativeMainTest have no caller but the service's binder
 * and keep no body.
 */
package com.huawei.secoclient.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.callBack.JniCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(VpnConfiguration.class)
public class ShadowVpnConfiguration {

    @Implementation
    protected static String nativeSSLFirstConn(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        JsonObject answer = result("firstConnect_result",
                Gateway.firstConnect(request.get("ip").getAsString(), request.get("port").getAsString()));
        JsonObject content = new JsonObject();
        content.addProperty("CauthType", Gateway.authType());
        answer.add("content", content);
        // the answer comes back after the network round trip, from the gateway's thread
        Gateway.sendLater("firstConnectDelay", () -> JniCallBack.pushJNICallback(answer.toString()));
        return "0";
    }

    @Implementation
    protected static String nativeSSLLogin(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String user = request.has("userName") ? request.get("userName").getAsString() : null;
        String password = request.has("password") ? nativeDecryptData(request.get("password").getAsString()) : null;
        String code = Gateway.login(user, password);
        JsonObject answer = result("ssl_login_result", code);
        if (Gateway.LOGIN_SUCCESS.equals(code)) {
            int days = Gateway.expiryDays();
            JsonObject content = new JsonObject();
            content.addProperty("PwAlarmNotice", days > 0 ? "1" : "0");
            content.addProperty("PwAlarmTime", String.valueOf(days));
            answer.add("content", content);
        }
        JniCallBack.pushJNICallback(answer.toString());
        return "0";
    }

    @Implementation
    protected static String nativeSSLModifyPwd(String json) {
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String code = Gateway.modifyPassword(nativeDecryptData(request.get("oldPassword").getAsString()),
                nativeDecryptData(request.get("newPassword").getAsString()));
        JniCallBack.pushJNICallback(result("ssl_ModifyPWD_result", code).toString());
        // after a change the gateway ends a live session and sends the forced exit a moment later
        if ("262144".equals(code) && Gateway.endSession()) {
            Gateway.sendLater("forcedExitDelay", () -> JniCallBack.pushJNICallback(result("cnem_start_result", "720896").toString()));
        }
        return "0";
    }

    @Implementation
    protected static String nativeSSLStartNem(String json) {
        if (!Gateway.isSessionLive()) {
            JniCallBack.pushJNICallback(result("cnem_start_result", "720897").toString());
            return "1";
        }
        JsonObject nem = new JsonObject();
        nem.addProperty("vip", Gateway.allocateVip());
        nem.addProperty("mask", Gateway.mask());
        nem.addProperty("gatewayIp", Gateway.address());
        JsonArray dns = new JsonArray();
        for (String server : Gateway.dnsServers()) {
            dns.add(server);
        }
        nem.addProperty("DNSServerNum", String.valueOf(dns.size()));
        nem.add("DNSServerList", dns);
        nem.addProperty("routeType", Gateway.routeType());
        JsonArray table = new JsonArray();
        for (String[] route : Gateway.routes()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("vip", route[0]);
            entry.addProperty("mask", route[1]);
            table.add(entry);
        }
        nem.addProperty("routeTblNum", String.valueOf(table.size()));
        if (table.size() > 0) {
            nem.add("routeTable", table);
        }
        JniCallBack.nativeGetNemInfo(nem.toString());
        return "0";
    }

    @Implementation
    protected static String nativeSSLLogout(String json) {
        Gateway.endSession();
        JniCallBack.pushJNICallback(result("logoutResult", "0").toString());
        return "0";
    }

    @Implementation
    protected static String nativeEncryptData(String data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the text was not made by nativeEncryptData. */
    @Implementation
    protected static String nativeDecryptData(String data) {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The gateway's end of the tunnel sends each packet back behind a 14-byte Ethernet header. */
    @Implementation
    protected static int nativeSSLSendPacket(byte[] buffer, int offset, int length) {
        byte[] frame = new byte[14 + length];
        // destination and source MAC, then the type: IPv6 or IPv4 from the packet's version
        frame[5] = 1;
        frame[11] = 2;
        boolean ipv6 = length > 0 && (buffer[offset] & 0xf0) == 0x60;
        frame[12] = (byte) (ipv6 ? 0x86 : 0x08);
        frame[13] = (byte) (ipv6 ? 0xdd : 0x00);
        System.arraycopy(buffer, offset, frame, 14, length);
        JniCallBack.nativeSSLRevcPacket(frame, frame.length);
        return length;
    }

    private static JsonObject result(String func, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("func", func);
        answer.addProperty("result", code);
        return answer;
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(Gateway.settings.getProperty("key").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
