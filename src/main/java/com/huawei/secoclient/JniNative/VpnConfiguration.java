package com.huawei.secoclient.JniNative;

/**
 * Binding to the native VPN library (libcsdk, loaded by VpnApp). Results of the connection calls
 * come back through callBack.JniCallBack.
 */
public class VpnConfiguration {

    public native static String nativeSSLFirstConn(String json);

    public native static String nativeSSLLogin(String json);

    public native static String nativeSSLLogout(String json);

    public native static String nativeSSLStartNem(String json);

    public native static String nativeSSLModifyPwd(String json);

    public native static String nativeSSLLinkSelConn(String json);

    public native static String nativeEncryptData(String data);

    public native static String nativeDecryptData(String data);

    public native static String nativeMainTest(String json);

    public native static int nativeSSLSendPacket(byte[] buffer, int offset, int length);
}
