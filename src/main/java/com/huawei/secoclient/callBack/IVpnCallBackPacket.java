package com.huawei.secoclient.callBack;

/**
 * 功能描述：接收网关数据包的回调接口
 */
public interface IVpnCallBackPacket
{
    /**
     * 将数据包写入虚拟网卡
     */
    int writeToVnet(byte[] packetByte, int len);
}
