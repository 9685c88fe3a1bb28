/*
 * Plain holder for nine login strings, set together by the constructor or one at a time by the
 * setters, and returned unchanged by the getters. Unlike VpnSettingModel.setPassWord, setPassword
 * here stores the password exactly as given, with no transformation.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：登录信息的数据类
 */
public class LoginModel
{
    private String certName; // 证书类型
    private String cert1; // eid证书
    private String profileName; // verifyComplexPolicy
    private String hostID; // vpn证书序列号
    private String file1; // hiConditionFile
    private String domain; // 域
    private String password; // 密码
    private String china; // 图灵码
    private String userName; // 用户名

    /**
     * Parameter order differs from field order: china comes before password and userName is last,
     * so positional callers must follow this signature exactly; the certname argument fills
     * certName.
     */
    public LoginModel(String certname, String cert1, String profileName, String hostID, String file1, String domain, String china, String password, String userName)
    {
        this.certName = certname;
        this.cert1 = cert1;
        this.profileName = profileName;
        this.hostID = hostID;
        this.file1 = file1;
        this.domain = domain;
        this.password = password;
        this.china = china;
        this.userName = userName;
    }

    public String getCert1()
    {
        return cert1;
    }

    public String getCertName()
    {
        return certName;
    }

    public String getChina()
    {
        return china;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getFile1()
    {
        return file1;
    }

    public String getHostID()
    {
        return hostID;
    }

    public String getPassword()
    {
        return password;
    }

    public String getProfileName()
    {
        return profileName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setCert1(String cert1)
    {
        this.cert1 = cert1;
    }

    public void setCertName(String certName)
    {
        this.certName = certName;
    }

    public void setChina(String china)
    {
        this.china = china;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setFile1(String file1)
    {
        this.file1 = file1;
    }

    public void setHostID(String hostID)
    {
        this.hostID = hostID;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setProfileName(String profileName)
    {
        this.profileName = profileName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }
}
