/*
 * Password-expiry fields of a login result; JniCallBack passes PwAlarmTime, parsed as an int, only
 * when PwAlarmNotice is "1" and the time is not "0".
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：返回登录内容实体类
 */
public class LoginContent
{
    private String PwAlarmNotice;
    private String PwAlarmTime;

    public String getPwAlarmNotice()
    {
        return PwAlarmNotice;
    }

    public String getPwAlarmTime()
    {
        return PwAlarmTime;
    }

    public void setPwAlarmNotice(String pwAlarmNotice)
    {
        PwAlarmNotice = pwAlarmNotice;
    }

    public void setPwAlarmTime(String pwAlarmTime)
    {
        PwAlarmTime = pwAlarmTime;
    }
}
