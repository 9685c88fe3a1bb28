package com.huawei.secoclient.callBack;

/**
 * 功能描述：VPN登录验证过程的回调
 */
public interface VpnNetAuthenticateCallBack
{
    /**
     * 登录成功
     *
     * @param pwAlarmTimeOver ：剩余密码到期时间
     */
    void onLoginSucceeded(int pwAlarmTimeOver);

    /**
     * 登录失败或首次登录，返回结果码
     */
    void onLoginFailed(String result);

}
