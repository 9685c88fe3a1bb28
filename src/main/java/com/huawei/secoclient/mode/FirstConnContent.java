/*
 * Carries the content block of a first-connect result as plain strings. Its getters and setters
 * copy values in and out unchanged and do no parsing or checking. JniCallBack reads CauthType from
 * it, choosing authentication mode 0 when the value is "0" and 1 for any other value.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：第一次连接返回的实体类
 */
public class FirstConnContent
{
    private String BestGatewayListFlag;
    private String GatewayListDelay;
    /**
     * Gateway IPs, ports and delays are each kept as one string; nothing in this class splits or
     * parses them.
     */
    private String GatewayListIP;
    private String GatewayListPort;
    private String VersionLS;
    private String VersionMS;
    private String Verification;
    /**
     * Example: "0" leads to onFirstConnectSucceeded(0) in JniCallBack, while "1" or a null value
     * leads to 1.
     */
    private String CauthType;
    private String VpnclientClientName;

    /**
     * @brief 最优网关列表标记
     */
    public String getBestGatewayListFlag()
    {
        return BestGatewayListFlag;
    }

    /**
     * @brief 网关间隔时延列表
     */
    public String getGatewayListDelay()
    {
        return GatewayListDelay;
    }

    /**
     * @brief 网关列表IP
     */
    public String getGatewayListIP()
    {
        return GatewayListIP;
    }

    /**
     * @brief 网关列表PORT
     */
    public String getGatewayListPort()
    {
        return GatewayListPort;
    }

    /**
     * @brief 网关版本
     */
    public String getVersionLS()
    {
        return VersionLS;
    }

    /**
     * @brief 网关版本
     */
    public String getVersionMS()
    {
        return VersionMS;
    }

    /**
     * @brief 硬件特征信息
     */
    public String getVerification()
    {
        return Verification;
    }

    /**
     * @brief 鉴权方法模式
     */
    public String getCauthType()
    {
        return CauthType;
    }

    /**
     * @brief vpn客户端名称
     */
    public String getVpnclientClientName()
    {
        return VpnclientClientName;
    }

    public void setBestGatewayListFlag(String bestGatewayListFlag)
    {
        BestGatewayListFlag = bestGatewayListFlag;
    }

    public void setCauthType(String cauthType)
    {
        CauthType = cauthType;
    }

    public void setGatewayListDelay(String gatewayListDelay)
    {
        GatewayListDelay = gatewayListDelay;
    }

    public void setGatewayListIP(String gatewayListIP)
    {
        GatewayListIP = gatewayListIP;
    }

    public void setGatewayListPort(String gatewayListPort)
    {
        GatewayListPort = gatewayListPort;
    }

    public void setVerification(String verification)
    {
        Verification = verification;
    }

    public void setVersionLS(String versionLS)
    {
        VersionLS = versionLS;
    }

    public void setVersionMS(String versionMS)
    {
        VersionMS = versionMS;
    }

    public void setVpnclientClientName(String vpnclientClientName)
    {
        VpnclientClientName = vpnclientClientName;
    }
}
