/*
 * Typed view of a login callback: pushJNICallback compares result with the success and first-login
 * codes, and on success reads the password-expiry fields of content.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：返回登录结果实体类
 */
public class SecondCallBackLogin
{
    private String func;
    private String result;
    private LoginContent content;

    public LoginContent getContent()
    {
        return content;
    }

    public String getFunc()
    {
        return func;
    }

    public String getResult()
    {
        return result;
    }

    public void setContent(LoginContent content)
    {
        this.content = content;
    }

    public void setFunc(String func)
    {
        this.func = func;
    }

    public void setResult(String result)
    {
        this.result = result;
    }
}
