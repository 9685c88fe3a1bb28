/*
 * Holds the func and result strings of a callback JSON; pushJNICallback reads password-change and
 * network-extension results into it and compares result with fixed codes.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：返回首次回调实体
 */
public class FirstCallBackMsgModel
{
    private String func;
    private String result;

    public String getFunc()
    {
        return func;

    }

    public String getResult()
    {
        return result;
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
