/*
 * Carries the gateway address, port and gmAlgorithm string for a first connection; the fields are
 * set once in the constructor and have no accessors.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：首次连接网关的实体类
 */
public class ConnectModel
{
    private String ip;
    private String port;
    private String gmAlgorithm;

    public ConnectModel(String ip, String port, String gmAlgorithm)
    {
        this.ip = ip;
        this.port = port;
        this.gmAlgorithm = gmAlgorithm;
    }
}
