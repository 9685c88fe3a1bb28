/*
 * Carries one transfer-mode string, set by the constructor and replaceable through the setter; no
 * value is checked.
 */
package com.huawei.secoclient.mode;

/**
 *功能描述：启动网络扩展的实体类
 */
public class StartNemModel
{
     private String transferMode;

    public StartNemModel(String mode)
    {
        this.transferMode = mode;
    }

    public String getTransferMode()
    {
        return transferMode;
    }

    public void setTransferMode(String transferMode)
    {
        this.transferMode = transferMode;
    }
}
