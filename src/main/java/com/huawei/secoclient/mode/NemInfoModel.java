/*
 * Network-extension data that nativeGetNemInfo parses from JSON. Addresses, masks and DNS entries
 * are kept as strings holding decimal long values, which JniCallBack converts with
 * IpAddressFormatter. routeType "1" makes JniCallBack load the route table, or set routeMode 1
 * when there is no table.
 */
package com.huawei.secoclient.mode;

import java.util.List;

/**
 * 功能描述：返回网络扩展信息实体类
 */
public class NemInfoModel
{
    private String vip;
    private String mask;
    private String routeType;
    /**
     * routeTblNum and DNSServerNum are counts kept as text; neither this class nor JniCallBack
     * compares them with the list sizes.
     */
    private String routeTblNum;
    /**
     * Entries reuse RouteModel, where vip is the route destination as a decimal long string.
     */
    private List<RouteModel> routeTable;
    private String DNSServerNum;
    private List<String> DNSServerList;
    private String gatewayIp;

    public List<String> getDNSServerList()
    {
        return DNSServerList;
    }

    public String getDNSServerNum()
    {
        return DNSServerNum;
    }

    public String getGatewayIp()
    {
        return gatewayIp;
    }

    public String getMask()
    {
        return mask;
    }

    public List<RouteModel> getRouteTable()
    {
        return routeTable;
    }

    public String getRouteTblNum()
    {
        return routeTblNum;
    }

    public String getRouteType()
    {
        return routeType;
    }

    public String getVip()
    {
        return vip;
    }

    public void setDNSServerList(List<String> DNSServerList)
    {
        this.DNSServerList = DNSServerList;
    }

    public void setDNSServerNum(String DNSServerNum)
    {
        this.DNSServerNum = DNSServerNum;
    }

    public void setGatewayIp(String gatewayIp)
    {
        this.gatewayIp = gatewayIp;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setRouteTable(List<RouteModel> routeTable)
    {
        this.routeTable = routeTable;
    }

    public void setRouteTblNum(String routeTblNum)
    {
        this.routeTblNum = routeTblNum;
    }

    public void setRouteType(String routeType)
    {
        this.routeType = routeType;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }

}
