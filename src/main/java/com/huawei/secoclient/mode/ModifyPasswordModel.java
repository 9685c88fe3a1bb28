/*
 * Pairs the old and new password for a password change; both are set once in the constructor and
 * have no accessors.
 */
package com.huawei.secoclient.mode;

/**
 * 功能描述：修改密码的实体类
 */
public class ModifyPasswordModel
{
    private String oldPassword;
    private String newPassword;

    public ModifyPasswordModel(String oldPassword, String newPassword)
    {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
