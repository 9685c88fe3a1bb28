/*
 * Pairs a route destination with its mask; in JniCallBack.routeList, vip holds the formatted
 * destination while mask keeps the raw numeric string.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：路由表实体类
 */
public class RouteModel
{
    private String vip;
    private String mask;

    public String getMask()
    {
        return mask;
    }

    public String getVip()
    {
        return vip;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }
}
