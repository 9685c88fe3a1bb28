package com.huawei.secoclient.callBack;

/**
 * 功能描述：修改密码回调接口
 */
public interface VpnModifyPassCallBack
{
    /**
     * 修改密码成功
     */
    void onModifyPassSucceeded();

    /**
     * 修改密码失败
     */
    void onModifyPassFailed(String result);

}
