package com.huawei.secoclient.callBack;

/**
 * 功能描述：VPN连接的回调接口
 */
public interface VpnConnectCallBack
{
    /**
     * VPN首次连接成功返回的回调接口
     */
    void onFirstConnectSucceeded(int userAuthMode);

    /**
     * VPN首次连接失败返回的回调接口
     */
    void onFirstConnectFailed();

    /**
     * VPN首次连接建立隧道成功
     */
    void onNetExpandSucceeded();

    /**
     * VPN首次连接建立隧道失败
     */
    void onNetExpandFailed();

    /**
     * 强制退出
     */
    void onForceExit();

    /**
     * 中断重连失败
     */
    void onReconnectFailed();

    /**
     * 不能继续
     */
    void onContinueFailed();

}
