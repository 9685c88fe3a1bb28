/*
 * Serializable record of one saved server entry: address, port, tunnel and mode settings, user
 * name, stored password and state flags. Identity rests on connectName alone through equals and
 * hashCode, so two entries with the same name but different addresses count as the same.
 * setPassWord keeps the password only in the form returned by VpnConfiguration.nativeEncryptData,
 * and getPassWord returns that stored form.
 */
package com.huawei.secoclient.mode;

import com.huawei.secoclient.JniNative.VpnConfiguration;

import java.io.Serializable;

/**
 * 功能描述：存储服务器信息的实体类
 */
public class VpnSettingModel implements Serializable
{
    public static final String Tag = "VpnSettingModel";
    private String connectName;
    private String connectPort;
    private String connectIp;
    private int tunnelMold;
    private String mode;
    private boolean isSelected;
    private String userName;
    private String passWord;
    private boolean isSavePassWord;
    private boolean isAutoLoad; // 是否自动登录
    private boolean ConnectStated;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int gmAlgorithm = 0;

    public VpnSettingModel()
    {

    }

    /**
     * Sets the connection fields only; userName, passWord, isSavePassWord, isAutoLoad and
     * ConnectStated stay null or false until their setters run.
     */
    public VpnSettingModel(String connectName, String connectPort, String connectIp, int tunnelMold, String mode, boolean isSelected, int gmAlgorithm)
    {
        this.connectName = connectName;
        this.connectPort = connectPort;
        this.connectIp = connectIp;
        this.tunnelMold = tunnelMold;
        this.mode = mode;
        this.isSelected = isSelected;
        this.gmAlgorithm = gmAlgorithm;
    }

    @Override
    public boolean equals(Object object)
    {
        // Two settings are equal when their connectName values match; hashCode follows it.
        if (object instanceof VpnSettingModel)
        {
            VpnSettingModel model = (VpnSettingModel) object;
            return connectName == null ? model.connectName == null : connectName.equals(model.connectName);
        }
        else
        {
            // For an argument that is not a VpnSettingModel this is Object.equals, an identity
            // test, so the result is false; a null argument also ends up here.
            return super.equals(object);
        }
    }

    @Override
    public int hashCode()
    {
        // A null name hashes to 0, which matches equals treating two null names as equal. Changing
        // connectName while the object is in a hashed collection makes it unfindable there, so set
        // the name before inserting.
        return connectName == null ? 0 : connectName.hashCode();
    }

    public String getConnectIp()
    {
        return connectIp;
    }

    public String getConnectName()
    {
        return connectName;
    }

    public String getConnectPort()
    {
        return connectPort;
    }

    public int getGmAlgorithm()
    {
        return gmAlgorithm;
    }

    public String getMode()
    {
        return mode;
    }

    public String getPassWord()
    {
        return passWord;
    }

    public int getTunnelMold()
    {
        return tunnelMold;
    }

    public String getUserName()
    {
        return userName;
    }

    public boolean isAutoLoad()
    {
        return isAutoLoad;
    }

    public boolean isConnectStated()
    {
        return ConnectStated;
    }

    public boolean isSavwPassWord()
    {
        return isSavePassWord;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public void setAutoLoad(boolean autoLoad)
    {
        isAutoLoad = autoLoad;
    }

    public void setConnectIp(String connnectIp)
    {
        this.connectIp = connnectIp;
    }

    public void setConnectName(String connectName)
    {
        this.connectName = connectName;
    }

    public void setConnectPort(String connectPort)
    {
        this.connectPort = connectPort;
    }

    public void setConnectStated(boolean connectStated)
    {
        ConnectStated = connectStated;
    }

    public void setGmAlgorithm(int isGMAlgorithm)
    {
        this.gmAlgorithm = isGMAlgorithm;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /**
     * Pass plaintext only, because a value already returned by getPassWord would be transformed
     * again; null is stored as null without calling the native method.
     */
    public void setPassWord(String passWord)
    {
        if (passWord == null)
        {
            this.passWord = null;
        }
        else
        {
            this.passWord = VpnConfiguration.nativeEncryptData(passWord);
        }
    }

    public void setSavwPassWord(boolean savwPassWord)
    {
        isSavePassWord = savwPassWord;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public void setTunnelMold(int tunnelMold)
    {
        this.tunnelMold = tunnelMold;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    @Override
    public String toString()
    {
        // Prints passWord in its stored form and leaves out ConnectStated.
        return "VpnSettingModel{" + "connectName='" + connectName + '\'' + ", connectPort='" + connectPort + '\'' + ", connectIp='" + connectIp + '\'' + ", tunnelMold="
                + tunnelMold + ", mode='" + mode + '\'' + ", isSelected=" + isSelected + ", userName='" + userName + '\'' + ", passWord='" + passWord + '\'' + ", "
                + "isSavePassWord="
                + isSavePassWord + ", isAutoLoad=" + isAutoLoad + ", isGMAlgorithm=" + gmAlgorithm + '}';
    }
}
