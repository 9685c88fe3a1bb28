/*
 * Typed view of a first-connect callback: pushJNICallback compares result with the success code
 * and, on success, reads the authentication type from content.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：首次连接返回实体类
 */
public class SecondCallBackFirstConn
{
    private String func;
    private String result;
    /**
     * JniCallBack reads this only after a success result.
     */
    private FirstConnContent content;

    public FirstConnContent getContent()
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

    public void setContent(FirstConnContent content)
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
