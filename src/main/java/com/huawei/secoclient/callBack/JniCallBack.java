/*
 * Static callback hub: entry methods named native... receive JSON results, packets and socket
 * descriptors, keep the network-extension data in static fields, and pass outcomes to listeners
 * that the register methods put into single static slots. pushJNICallback reads the "func" key and
 * dispatches connection, login, password-change, network-extension and logout results.
 * nativeGetNemInfo stores the virtual address, mask, DNS list and route table before it notifies.
 * Listeners must be registered before their results arrive: a null connection listener, login
 * listener or service means the event is dropped, but the packet sink and the password-change
 * listener are called without a check. All state is static, so every caller shares it and it
 * outlives a single connection.
 */
package com.huawei.secoclient.callBack;

import android.os.RemoteException;
import android.util.Log;

import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.mode.FirstCallBackMsgModel;
import com.huawei.secoclient.mode.NemInfoModel;
import com.huawei.secoclient.mode.RouteModel;
import com.huawei.secoclient.mode.SecondCallBackFirstConn;
import com.huawei.secoclient.mode.SecondCallBackLogin;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.util.IpAddressFormatter;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：VPN隧道建立过程中的一些回调
 */
public class JniCallBack
{
    public static final String Tag = "JniCallBack";
    /**
     * Packet sink for nativeSSLRevcPacket; it is dereferenced without a null check, so
     * registerPacketCallBack must run before the first packet arrives.
     */
    private static IVpnCallBackPacket callBack;
    /**
     * While null, nativeProtectVpnScoket drops every protect request.
     */
    private static SslVpnService vpnService;
    /**
     * Filled by analyzeRouteList only when routeType is "1" and a table is present. Entries are
     * appended, so each nativeGetNemInfo call adds to what is already here. Each entry holds the
     * formatted destination, but its mask stays the original numeric string.
     */
    public static List<RouteModel> routeList = new ArrayList<RouteModel>();
    /**
     * Set true on a login-success or first-login result, but only when a login listener is
     * registered; set false on logout once disconnect returns.
     */
    public static boolean haveLoginSusess = false;
    /**
     * Dotted-form DNS servers built by analyzeRouteList; like routeList it is emptied only when the
     * service stops the VPN.
     */
    public static List<String> dnsserverList = new ArrayList<String>();
    /**
     * Raw DNS strings as received, replaced by each nativeGetNemInfo call with non-null JSON; the
     * formatted copies go to dnsserverList.
     */
    private static List<String> DNSServerList = new ArrayList<String>();
    private static String vip; //虚拟IP
    private static String DNSServerNum; //DNS服务器个数
    private static String mask; //虚拟IP MASK 掩码。
    /**
     * Last parsed network-extension model; getNem returns null until nativeGetNemInfo receives
     * non-null JSON.
     */
    private static NemInfoModel model;
    private static VpnConnectCallBack vpnConnectCallBack;
    /**
     * Written only when no route table is loaded: 1 for routeType "1" without a table, 2 for any
     * other routeType. When a table is loaded it keeps its previous value, which starts at 0.
     */
    private static int routeMode; //路由模式 1 加载 ， 2不加载 。
    private static VpnNetAuthenticateCallBack vpnNetAuthenticateCallBack;
    private static VpnModifyPassCallBack vpnModifyPassCallBack;
    /**
     * These five are the "func" values that pushJNICallback dispatches on; any other func value is
     * ignored.
     */
    private static final String VPN_LOGIN_RESULT = "ssl_login_result";
    private static final String VPN_FIRST_CONNECT_RESULT = "firstConnect_result";
    private static final String VPN_NET_EXPEND_RESULT = "cnem_start_result";
    private static final String VPN_MODIFY_PASSWORD_RESULT = "ssl_ModifyPWD_result";
    private static final String VPN_LOGIN_OUT_RESULT = "logoutResult";
    /**
     * Result codes from here through VPN_CONTINUE_FAIL are compared as strings with the parsed
     * "result" field and are never parsed as numbers.
     */
    private static final String VPN_LOGIN_SUCCESS = "131072";//成功
    private static final String VPN_FIRST_CONNECT_SUCCESS = "65536";
    private static final String VPN_MODIFY_PASSWORD_SUCCESS_CODE = "262144";//修改密码-成功
    private static final String VPN_FORCE_EXIT = "720896"; //强制退出.
    private static final String VPN_INTERRUPT_RECONNECT_FAIL = "720898";//传输中断重连失败
    private static final String VPN_CONTINUE_FAIL = "720900";
    /**
     * Not read from the JSON: pushJNICallback passes it to onLoginFailed for every login result
     * other than success and first login, so the received code is not forwarded.
     */
    public static final String VPN_LOGIN_FAIL = "10086";//登录失败
    public static final String VPN_FIRST_LOGIN_RESULT = "196614"; //用户首次登录，结果返回
    public static final String VPN_PASSWORD_OVERTIME = "1"; //密码到期提醒标志
    /**
     * Compared with the first-connect CauthType: a match gives onFirstConnectSucceeded(0), and any
     * other value, including a missing one, gives 1.
     */
    public static final String USER_NAME_AUTH_MODE = "0"; //vpn登录方式，0密码
    public static final String VPN_MODIFY_PASSWORD_FAIL_CODE = "262145";//修改密码-失败
    public static final String VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE = "262152";//修改密码-旧密码错误
    public static final String VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE = "262155";//修改密码-新密码复杂度不够
    public static final String VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE = "262156";//修改密码-新密码复杂度不中
    public static final String VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE = "262157";//修改密码-新密码复杂度不规范
    /**
     * A vip equal to this string makes nativeGetNemInfo skip onNetExpandSucceeded.
     */
    public static final String ERROR_IP_CODE = "0";

    /**
     * 获取当前VPN登录状态
     */
    public static boolean getLoginState()
    {
        return haveLoginSusess;
    }

    /**
     * @return : 返回vip虚拟IP地址
     */
    public static String getVip()
    {
        // Null until nativeGetNemInfo first gets non-null JSON; after that it is the vip string of
        // the last model as received, not formatted like the route entries.
        return vip;
    }

    /**
     * @return : 返回mask虚拟IP的掩码
     */
    public static String getMask()
    {
        return mask;
    }

    //获取网络扩展的数据(模块在隧道建立成功后回调)

    /**
     * @param json : 传递一个json类的回调
     */
    public static void nativeGetNemInfo(String json)
    {
        // Fields are copied and routes analyzed before the listener is told, so a listener can
        // read getVip, getMask and routeList right away.
        LogUtil.info(Tag, "开启网络扩展成功同时下发路由信息");
        if (json != null)
        {
            model = JsonUtil.fromJson(json, NemInfoModel.class);
            vip = model.getVip();
            mask = model.getMask();
            DNSServerNum = model.getDNSServerNum();
            DNSServerList = model.getDNSServerList();
            analyzeRouteList(model);
        }
        // With null JSON the previous values stay. On a first call vip is still null,
        // "0".equals(null) is false, and onNetExpandSucceeded still fires.
        if (vpnConnectCallBack != null && !ERROR_IP_CODE.equals(vip))
        {
            vpnConnectCallBack.onNetExpandSucceeded();
        }
    }

    /**
     * 对NemInfo 中下发路由信息进行解析
     */
    public static void analyzeRouteList(NemInfoModel model)
    {
        if (model != null)
        {
            if (model.getDNSServerList() != null)
            {
                for (int i = 0; i < model.getDNSServerList().size(); i++)
                {
                    // Each entry must be a decimal long. Long.parseLong throws
                    // NumberFormatException on anything else, and nothing here or in
                    // nativeGetNemInfo catches it, so the remaining DNS entries, the route table
                    // and the listener call are skipped.
                    String dnsIp = IpAddressFormatter.formatIp(Long.parseLong(model.getDNSServerList().get(i)));
                    dnsserverList.add(dnsIp);
                }
            }
            // Example: routeType "1" with a three-entry table appends three routes and leaves
            // routeMode untouched; "1" with a null table sets 1; "2" or null sets 2.
            if ("1".equals(model.getRouteType()) && model.getRouteTable() != null)//如果路由模式是加载而且路由表不为空
            {
                //将路由表加入到routeList中
                for (int i = 0; i < model.getRouteTable().size(); i++)
                {
                    RouteModel mRouteModel = new RouteModel();
                    String dstip = IpAddressFormatter.formatIp(Long.parseLong(model.getRouteTable().get(i).getVip()));
                    LogUtil.info(Tag, dstip + "目标ip");
                    LogUtil.info(Tag, model.getRouteTable().get(i).getVip() + "长整形ip");
                    mRouteModel.setVip(dstip);
                    String routeMask = model.getRouteTable().get(i).getMask();
                    // The mask is parsed and formatted only for this log line, and routeList keeps
                    // the unformatted string; a non-numeric mask still throws here.
                    LogUtil.info(Tag, IpAddressFormatter.formatIp(Long.parseLong(routeMask)) + "掩码");
                    LogUtil.info(Tag, model.getRouteTable().get(i).getMask() + "长整形掩码");
                    mRouteModel.setMask(routeMask);
                    routeList.add(mRouteModel);
                }
            }
            else if ("1".equals(model.getRouteType())) //加载所有路由
            {
                routeMode = 1;
            }
            else //不加载网络扩展表
            {
                routeMode = 2;
            }
        }
    }

    /**
     * Returns 0 before any route analysis; a call that loads a route table does not change it.
     */
    public static int getRouteMode()
    {
        return routeMode;
    }

    public static NemInfoModel getNem()
    {
        return model;
    }

    /**
     * 设置socket保护
     *
     * @param fd : 传递一个文件描述符。
     */
    public static void nativeProtectVpnScoket(int sock_fd, int fd)
    {
        // Only fd is used and sock_fd is not read. If fd is -1 or no service is registered,
        // nothing is protected and no error is reported.
        if (vpnService != null)
        {
            if (fd != -1)
            {
                LogUtil.info(Tag, "回调socket" + fd);
                vpnService.protect(fd);
            }
        }
    }

    /**
     * @param msg : 接受一个来自C层的数据包
     * @param len : 接受数据包的长度
     */
    public static void nativeSSLRevcPacket(byte[] msg, int len)
    {
        LogUtil.debug(Tag, "收取IP数据包");
        LogUtil.debug(Tag, len + "响应IP数据包长度");
        // msg and len are passed on unchanged; this throws NullPointerException if no packet
        // callback has been registered.
        callBack.writeToVnet(msg, len);
    }

    /**
     * 注册VPN服务
     */
    public static void registerVpnService(SslVpnService service)
    {
        // Each register method overwrites one static slot, so only the latest listener of each
        // kind is called; passing null silences the ones that are null-checked.
        vpnService = service;
    }

    /**
     * @param callBack : 一个IVpnCallBackPacket对象用于注册回调
     */
    public static void registerPacketCallBack(IVpnCallBackPacket callBack)
    {
        JniCallBack.callBack = callBack;
    }

    /**
     * 注册VPN连接过程的结果回调
     *
     * @param callBack : VpnConnectCallBack
     */
    public static void registerVpnConnectCallBack(VpnConnectCallBack callBack)
    {
        vpnConnectCallBack = callBack;
    }

    /**
     * 获取vpn用户登录结果
     */
    public static void registerVpnNetAuthenticateCallBack(VpnNetAuthenticateCallBack callBack)
    {
        vpnNetAuthenticateCallBack = callBack;
    }

    /**
     * 修改密码回调
     */
    public static void registerVpnModifyPassCallBack(VpnModifyPassCallBack callBack)
    {
        vpnModifyPassCallBack = callBack;
    }

    /**
     * 来自各个模块的执行结果回调
     */
    public static void pushJNICallback(String json)
    {
        // Dispatches on the "func" key, and each branch parses the same JSON again into its own
        // model class with JsonUtil. A null string or an unknown func does nothing; a missing func
        // makes getString throw JSONException, which is caught below.
        try
        {
            if (json != null)
            {
                JSONObject jsonObject = new JSONObject(json);
                String func = jsonObject.getString("func");
                if (VPN_MODIFY_PASSWORD_RESULT.equals(func))
                {
                    //修改密码
                    FirstCallBackMsgModel mMsgModel = JsonUtil.fromJson(json, FirstCallBackMsgModel.class);
                    LogUtil.info(Tag, "修改密码状态码" + mMsgModel.getResult());
                    // vpnModifyPassCallBack is called without a null check, so it must be
                    // registered before a password change is sent. Only the success code and the
                    // four error codes listed here produce a callback; any other result produces
                    // none.
                    if (VPN_MODIFY_PASSWORD_SUCCESS_CODE.equals(mMsgModel.getResult()))
                    {
                        vpnModifyPassCallBack.onModifyPassSucceeded();
                    }
                    else if (VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE.equals(mMsgModel.getResult()))
                    {
                        vpnModifyPassCallBack.onModifyPassFailed(VPN_MODIFY_PASSWORD_IS_LOW_ERROR_CODE);
                    }
                    else if (VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE.equals(mMsgModel.getResult()))
                    {
                        vpnModifyPassCallBack.onModifyPassFailed(VPN_MODIFY_PASSWORD_IS_MIDDLE_ERROR_CODE);
                    }
                    else if (VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE.equals(mMsgModel.getResult()))
                    {
                        vpnModifyPassCallBack.onModifyPassFailed(VPN_MODIFY_PASSWORD_IS_HIGH_ERROR_CODE);
                    }
                    else if (VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE.equals(mMsgModel.getResult()))
                    {
                        vpnModifyPassCallBack.onModifyPassFailed(VPN_MODIFY_PASSWORD_OLDPASS_ERROR_CODE);
                    }
                }
                else if (VPN_NET_EXPEND_RESULT.equals(func))
                {
                    //网络扩展，此处用于扩展异常处理
                    FirstCallBackMsgModel mMsgModel = JsonUtil.fromJson(json, FirstCallBackMsgModel.class);
                    // Any result other than the three specific codes, whatever its value, is
                    // reported as onNetExpandFailed; with no listener the result is dropped.
                    if (vpnConnectCallBack != null)
                    {
                        if (VPN_FORCE_EXIT.equals(mMsgModel.getResult()))
                        {
                            vpnConnectCallBack.onForceExit();
                        }
                        else if (VPN_INTERRUPT_RECONNECT_FAIL.equals(mMsgModel.getResult()))
                        {
                            vpnConnectCallBack.onReconnectFailed();
                        }
                        else if (VPN_CONTINUE_FAIL.equals(mMsgModel.getResult()))
                        {
                            vpnConnectCallBack.onContinueFailed();
                        }
                        else
                        {
                            vpnConnectCallBack.onNetExpandFailed();
                        }
                    }
                }
                else if (VPN_FIRST_CONNECT_RESULT.equals(func))
                {//首次连接回调解析
                    Log.i(Tag, "首次连接回调");
                    SecondCallBackFirstConn firstConnResult = JsonUtil.fromJson(json, SecondCallBackFirstConn.class);

                    // The JSON must carry a result, since equals is called on it; a
                    // NullPointerException here is not a JSONException and escapes the catch
                    // below.
                    if (firstConnResult.getResult().equals(VPN_FIRST_CONNECT_SUCCESS))
                    {
                        if (vpnConnectCallBack != null)
                        {
                            if (USER_NAME_AUTH_MODE.equals(firstConnResult.getContent().getCauthType()))
                            {
                                vpnConnectCallBack.onFirstConnectSucceeded(0);
                            }
                            else
                            {
                                vpnConnectCallBack.onFirstConnectSucceeded(1);
                            }
                        }
                    }
                    else
                    {
                        if (vpnConnectCallBack != null)
                        {
                            vpnConnectCallBack.onFirstConnectFailed();
                        }
                    }
                }
                else if (VPN_LOGIN_RESULT.equals(func))
                {
                    LogUtil.info(Tag, "登录验证回调");
                    SecondCallBackLogin mLoginResult = JsonUtil.fromJson(json, SecondCallBackLogin.class);
                    if (VPN_LOGIN_SUCCESS.equals(mLoginResult.getResult()))
                    {
                        //登录成功
                        if (vpnNetAuthenticateCallBack != null)
                        {
                            haveLoginSusess = true;
                            // Example: notice "1" and time "15" give onLoginSucceeded(15); notice
                            // "1" with time "0", or any other notice, gives 0. A non-numeric time
                            // makes parseInt throw.
                            if (VPN_PASSWORD_OVERTIME.equals(mLoginResult.getContent().getPwAlarmNotice()) && !"0".equals(mLoginResult.getContent().getPwAlarmTime()))
                            {
                                int pwalarmTime = Integer.parseInt(mLoginResult.getContent().getPwAlarmTime());
                                vpnNetAuthenticateCallBack.onLoginSucceeded(pwalarmTime);
                            }
                            else
                            {
                                vpnNetAuthenticateCallBack.onLoginSucceeded(0);
                            }
                        }
                    }
                    else if (VPN_FIRST_LOGIN_RESULT.equals(mLoginResult.getResult()))
                    {
                        if (vpnNetAuthenticateCallBack != null)
                        {
                            haveLoginSusess = true;
                            vpnNetAuthenticateCallBack.onLoginFailed(VPN_FIRST_LOGIN_RESULT);
                        }
                    }
                    else
                    {
                        if (vpnNetAuthenticateCallBack != null)
                        {
                            vpnNetAuthenticateCallBack.onLoginFailed(VPN_LOGIN_FAIL);
                        }
                    }
                }
                else if (VPN_LOGIN_OUT_RESULT.equals(func))
                {
                    try
                    {
                        LogUtil.warn(Tag, "退出登录");
                        // The flag is cleared only if disconnect does not throw RemoteException.
                        VpnApp.getInstance().getServiceProvider().disconnect();
                        haveLoginSusess = false;
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (JSONException e)
        {
            // Malformed JSON or a missing func ends here, and no listener is notified.
            e.printStackTrace();
        }
    }
}
