/*
 * Runs the VPN tunnel as an Android VpnService. Each start command carries the connection settings
 * and starts a worker thread that builds the virtual interface from the address, mask, DNS servers
 * and routes held in JniCallBack, then starts a reader thread. That thread sends every packet it
 * reads from the interface through the native send call, while packets coming back arrive through
 * writeToVnet. The static vpnState, the interface and its two streams are shared by the main
 * thread, the worker, the reader and the broadcast receiver, and stopVpn tears them down in order.
 * Results and logouts go to the UI as local broadcasts, and bound clients reach the native login
 * and connect calls through the AIDL stub.
 */
package com.huawei.secoclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.callBack.IVpnCallBackPacket;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.RouteModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.remote.SslVpnServiceProvider;
import com.huawei.secoclient.util.DnsUtil;
import com.huawei.secoclient.util.IpAddressFormatter;
import com.huawei.secoclient.util.InputValidator;
import com.huawei.secoclient.util.BitCountUtil;
import com.huawei.secoclient.util.IpRangeUtil;
import com.huawei.secoclient.util.LogUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * vpnService 用来处理VPN隧道数据
 */

public class SslVpnService extends VpnService implements IVpnCallBackPacket, Runnable {
    
    /**
     * Static, so it is shared by every instance and read through getVpnState; the code sets 1 when
     * the interface is established, 3 when establishing fails, and 0 in stopVpn.
     */
    private static int vpnState = 0;
    
    /**
     * Null means there is no tunnel; establishVpn builds a new one only while this is null, and
     * stopVpn and onDestroy close it and set it back to null.
     */
    private ParcelFileDescriptor vpnInterface;
    
    private Thread vpnThread;
    
    private FileInputStream vnetInput;
    
    private FileOutputStream vnetOutput;
    
    /**
     * Volatile because stopVpn clears it from another thread while the reader loop polls it on
     * each pass.
     */
    private volatile boolean readerRunning;
    
    private Thread readerThread;
    
    private boolean vpnStarting;
    
    /**
     * Taken from the start intent; establishVpn reads its connect address only when it falls back
     * to routing everything except the gateway.
     */
    private VpnSettingModel vpnSettings;
    
    private NetWorkStateReceiver networkStateReceiver;
    
    /**
     * Starts true; the receiver sets it false once a connected mobile network is seen, and a later
     * connected wifi network while it is false triggers the disconnect.
     */
    private boolean networkUp = true;
    
    /**
     * 获取VPN状态
     * 
     * @return
     */
    public static int getVpnState() {
        return vpnState;
    }
    
    /**
     * 添加路由
     * 
     * @param builder
     */
    private boolean addRoutes(Builder builder, List<RouteModel> routeList) {
        // Returns true whenever the server sent at least one route, even if every address was
        // invalid and skipped, or when the list is empty but route mode is 1; false sends
        // establishVpn into the exclude-the-gateway routing branch.
        boolean result = false;
        if (routeList.size() != 0) {
            for (int i = 0; i < routeList.size(); i++) {
            	// The mask arrives as a decimal string of a long; its bit count becomes the prefix
            	// length that Builder.addRoute needs.
            	int mask = BitCountUtil.bitCount(Long.parseLong(routeList.get(i).getMask()));
                String routeIp = routeList.get(i).getVip();
                if (InputValidator.isValidIp(routeIp)) {
                    LogUtil.info("SslVpnService", "设置路由" + routeIp);
                    LogUtil.info("SslVpnService", "掩码位数" + mask);
                    builder.addRoute(routeIp, mask);
                }
                
            }
            result = true;
        } else {
            if (1 == JniCallBack.getRouteMode()) {
                //如果设置了手动添加路由  但是服务器没有下发路由  给界面一个成功消息
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 设定VPN连接状态
     * 
     * @param state
     */
    public static void setVpnState(int state) {
        vpnState = state;
    }
    
    //添加DNS
    private void addDnsServers(Builder builder, List<String> dnsList) {
        // A null or empty list adds no DNS server, so the interface is built without any.
        if (dnsList == null || dnsList.size() == 0) {
        } else {
            for (int i = 0; i < dnsList.size(); i++) {
                builder.addDnsServer(dnsList.get(i));
            }
        }
    }
    
    /**
     * 硬编码判断是否为小米手机  如果是小米手机 网络发生变化时 关闭vpn
     * @return
     */
    public static boolean isXiaomi() {
        // The manufacturer match decides whether a network change in NetWorkStateReceiver closes
        // the tunnel.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
    
    /**
     * 启动VPN线程 建立VPN隧道
     */
    private void startVpn() {
        // An existing interface is torn down first, so that a renewed lease builds a fresh
        // interface with the new address and routes; the UI is not told of a logout.
        if (vpnInterface != null) {
            LogUtil.info("SslVpnService", "续租前关闭虚拟网卡");
            // stopVpn tears the interface down only while vpnState is 1, and code 2 sends no
            // broadcast, so a renewal runs silently.
            stopVpn(2);
        }
        
        vpnStarting = true;
        
        // The tunnel is built on its own thread through run and startStreams, so onStartCommand,
        // which runs on the main thread, returns at once.
        vpnThread = new Thread(this, "VpnThread");
        vpnThread.start();
        
    }
    
    /**
     * 建立VPN隧道 打开虚拟网卡读写流 并启动读取线程
     * 
     * @return
     */
    private boolean startStreams() {
        boolean result = true;
        // If the interface could not be built, no streams are opened and no reader thread starts.
        if (!establishVpn()) {
            result = false;
        } else {
            FileDescriptor vpnFileDescriptor = vpnInterface.getFileDescriptor();
            vnetInput = new FileInputStream(vpnFileDescriptor);
            vnetOutput = new FileOutputStream(vpnFileDescriptor);
            // Set before the thread starts so the reader loop runs its first pass.
            readerRunning = true;
            readerThread = new StreamReaderThread();
            readerThread.start();
        }
        return result;
    }
    
    /**
     * 建立VPN通道
     * 
     * @return 虚拟网卡建立成功或已存在时返回true
     */
    private boolean establishVpn() {
        boolean result = false;
        // Registers this instance, as the IVpnCallBackPacket, with JniCallBack before the
        // interface is built.
        JniCallBack.registerPacketCallBack(this);
        // The virtual IP also comes as a decimal long string; it is turned into dotted form and
        // stored in VpnApp.
        long vip = Long.parseLong(JniCallBack.getVip());
        String formatVip = IpAddressFormatter.formatIp(vip);
        VpnApp.setVirtualIp(formatVip);
        
        int bitMask = BitCountUtil.bitCount(Long.parseLong(JniCallBack.getMask()));
        
        // An interface that already exists counts as success and is not rebuilt with new settings.
        if (vpnInterface == null) {
            Builder builder = new Builder();
            //SESSION_NAME 用来区分查看VPN列表上不同的VPN
            builder.setSession("SSLVPN");
            
            // MTU of 1300 bytes, well under the 2048-byte buffer of the reader thread.
            builder.setMtu(1300);
            LogUtil.info("SslVpnService", formatVip + "转发的虚拟IP地址");
            //添加虚拟IP地址
            builder.addAddress(formatVip, bitMask);
            //添加DNS
            addDnsServers(builder, JniCallBack.dnsserverList);
            
            //添加路由  如果返回true 表示可以添加路由, 判断下发路由模式是什么模式 ：手动还是自动
            if (addRoutes(builder, JniCallBack.routeList)) {
                // Builder.establish returns null when the app is not prepared or its permission
                // was revoked, which leads to the failure broadcast and state 3.
                vpnInterface = builder.establish();
                if (null == vpnInterface) {
                    sendVpnBroadcast(false, "com.huawei.secoclient.PRIVATE_BROADCAST", false);
                    setVpnState(3);
                } else {
                    sendVpnBroadcast(true, "com.huawei.secoclient.PRIVATE_BROADCAST", false);
                    setVpnState(1);
                    
                    // Only chooses the log message; the case with no routes in manual mode still
                    // counts as success.
                    if (JniCallBack.getRouteMode() == 1 && JniCallBack.routeList.size() == 0) {
                        LogUtil.info("SslVpnService", "没有下发路由的手动路由设置路由成功！");
                    } else {
                        LogUtil.info("SslVpnService", "手动路由设置路由成功！");
                    }
                    result = true;
                }
            } else {
                // 除网关地址外的全部地址走VPN
                if (InputValidator.isValidIp(vpnSettings.getConnectIp())) {
                    addSplitRoutes(vpnSettings.getConnectIp(), builder);
                } else {
                    // A host name is resolved first so the gateway can be left out of the tunnel
                    // by its address.
                    addSplitRoutes(DnsUtil.resolveHost(vpnSettings.getConnectIp(), null), builder);
                }
                vpnInterface = builder.establish();
                if (null == vpnInterface) {
                    sendVpnBroadcast(false, "com.huawei.secoclient.PRIVATE_BROADCAST", false);
                    setVpnState(3);
                } else {
                    // The third argument true tells the UI that full or split routing was used
                    // instead of server routes.
                    sendVpnBroadcast(true, "com.huawei.secoclient.PRIVATE_BROADCAST", true);
                    setVpnState(1);
                    LogUtil.info("SslVpnService", "全路由或分离路由设置路由成功！");
                    result = true;
                }
            }
        } else {
            //虚拟网卡已存在
            result = true;
        }
        return result;
    }
    
    /**
     * 将SSLVPN网关转发的数据包写入到虚拟网卡中
     * 
     * @param packetByte
     * @param len
     * @return
     */
    @Override
    public int writeToVnet(byte[] packetByte, int len) {
        // Returns 0 when the packet is written or there is no open stream, and -1 when writing
        // fails.
        int result = 0;
        // stopVpn may clear the field from another thread meanwhile: the stream is read once.
        FileOutputStream output = vnetOutput;
        if (output == null) {
            return result;
        } else {
            try {
                // 去掉前14字节的以太网头
                byte[] data = stripEthernetHeader(packetByte);
                output.write(data, 0, data.length);
                output.flush();
            } catch (IOException e) {
                LogUtil.error("SslVpnService", "streamToVnet write hanppen a IOException =" + e);
                try {
                    // After a write failure the stream is closed.
                    output.close();
                } catch (IOException e1) {
                    LogUtil.error("SslVpnService", "streamToVnet close hanppen a IOException =" + e1);
                }
                
                result = -1;
            }
            
            return result;
        }
    }
    
    /**
     * 关闭VPN
     * 
     * @param requestCode
     *            关闭VPN返回界面的消息码 1表示网络变化导致断开 2表示续租重建网卡(不通知界面) 其他表示退出登录
     */
    public void stopVpn(int requestCode) {
        // 关闭线程
        if (vpnState == 1) {
            // Order matters: the reader flag is cleared and the threads interrupted before the
            // streams and interface are closed, and the route and DNS lists are cleared last.
            if (null != readerThread) {
                readerRunning = false;
                readerThread.interrupt();
            }
            
            if (null != vpnThread) {
                vpnThread.interrupt();
                vpnThread = null;
            }
            // 关闭流
            if (vnetOutput != null) {
                try {
                    vnetOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vnetOutput = null;
            }
            
            if (vnetInput != null) {
                try {
                    vnetInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vnetInput = null;
            }
            
            if (vpnInterface != null) {
                try {
                    vpnInterface.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                vpnInterface = null;
            }
            
            // Only the null check of routeList guards the clearing of both lists.
            if (null != JniCallBack.routeList) {
                // Clears the server routes and DNS servers so a later connection does not reuse them.
                JniCallBack.routeList.clear();
                JniCallBack.dnsserverList.clear();
            }
            
        }
        // Runs even when nothing was torn down, so the state always ends at 0 and the broadcast is
        // still sent.
        setVpnState(0);
        // Code 1 sends the network-change logout action, code 2 (a renewal) sends nothing, and every
        // other code sends the normal logout action.
        if (1 == requestCode) {
            //网络发生变化主动断开的广播
            sendVpnBroadcast(true, "com.huawei.secoclient.net.login_out", false);
        } else if (2 != requestCode) {
            sendVpnBroadcast(true, "com.huawei.secoclient.login_out", false);
        }
        
    }
    
    /**
     * 发送VPN结果给界面
     * 
     * @param result
     *            true 表示成功
     * @param action
     *            广播的action
     * @param routerMode
     *            是否为全路由或分离路由
     */
    public void sendVpnBroadcast(boolean result, String action, boolean routerMode) {
        // LocalBroadcastManager delivers only inside this process; receivers read the extras
        // "result" and "router_mode".
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("result", result);
        intent.putExtra("router_mode", routerMode);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    //添加路由
    public boolean addSplitRoutes(String gatewayIp, Builder builder) {
        String startIp = "0.0.0.0";
        String endIp = "255.255.255.255";
        
        // Asks IpRangeUtil for CIDR blocks covering the whole IPv4 range except the gateway
        // address.
        List<String> routeCidrs = IpRangeUtil.excludeRangeToCidrs(startIp, endIp, gatewayIp);
        
        if (routeCidrs.size() > 0) {
            for (String address : routeCidrs) {
                String[] addressEach = address.split("/");
                int bitNum = 0;
                if (addressEach.length >= 2) {
                    bitNum = Integer.parseInt(addressEach[1]);
                    if (InputValidator.isValidIp(addressEach[0])) {
                        builder.addRoute(addressEach[0], bitNum);
                    }
                }
                
            }
        }
        
        // Always returns true, whatever routes were added.
        return true;
    }
    
    public byte[] stripEthernetHeader(byte[] packetByte) {
        byte[] payload = null;
        
        // A 60-byte frame gives a 46-byte array holding bytes 14 to 59; a frame of 14 bytes or
        // fewer returns null.
        if (packetByte.length > 14) {
            payload = new byte[packetByte.length - 14];
            for (int i = 0; i < packetByte.length; i++) {
                if (i >= 14) {
                    payload[i - 14] = packetByte[i];
                }
            }
        }
        return payload;
        
    }
    
    // 当绑定服务后，就会回掉该方法
    @Override
    public IBinder onBind(Intent intent) {
        IBinder result;
        // Only the "application_bind_service" action gets the AIDL stub; other binds, such as the
        // system binding the VpnService, go to the superclass.
        if ("application_bind_service".equals(intent.getAction())) {
            result = serviceBinder;
        } else {
            //VpnService自己绑定的服务
            result = super.onBind(intent);
        }
        return result;
    }
    
    /**
     * Each string call hands its input to the matching native method and returns the native reply;
     * disconnect calls stopVpn(0), which also broadcasts a normal logout.
     */
    public SslVpnServiceProvider.Stub serviceBinder = new SslVpnServiceProvider.Stub() {
        @Override
        public String firstConnect(String input) {
            return VpnConfiguration.nativeSSLFirstConn(input);
            
        }
        
        @Override
        public void disconnect() {
            stopVpn(0);
        }
        
        @Override
        public String linkSelectConnect(String input) {
            return VpnConfiguration.nativeSSLLinkSelConn(input);
        }
        
        @Override
        public String modifyPassword(String input) {
            return VpnConfiguration.nativeSSLModifyPwd(input);
        }
        
        @Override
        public String login(String input) {
            return VpnConfiguration.nativeSSLLogin(input);
        }
        
        @Override
        public String logout(String input) {
            return VpnConfiguration.nativeSSLLogout(input);
        }
        
        @Override
        public String startNem(String input) {
            return VpnConfiguration.nativeSSLStartNem(input);
        }
        
        @Override
        public void setDnsServer(String dns) {
            // The same string is passed to two native calls and nothing is returned.
            VpnConfiguration.nativeMainTest(dns);
            VpnConfiguration.nativeDecryptData(dns);
        }
        
    };
    
    @Override
    public void onCreate() {
        // Registers the service with JniCallBack and listens for connectivity changes for the life
        // of the service.
        JniCallBack.registerVpnService(this);
        if (null == networkStateReceiver) {
            networkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        // The receiver registered in onCreate is removed here; the output stream and interface are
        // closed before onRevoke runs the rest of the teardown.
        unregisterReceiver(networkStateReceiver);
        
        try {
            if (vnetOutput != null) {
                vnetOutput.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        /**
         * 虚拟网卡的ParcelFileDescriptor如果没有被销毁，则销毁它。
         */
        if (vpnInterface != null) {
            try {
                //关闭虚拟网卡
                vpnInterface.close();
                vpnInterface = null;
            } catch (IOException e) {
                LogUtil.error("SslVpnService", "vnetFd close hanppen IOException =" + e);
            }
        }
        // Routes destruction through the same path as a system revoke, so the UI gets the system
        // logout broadcast.
        onRevoke();
    }
    
    @Override
    public void onRevoke() {
        super.onRevoke();
        LogUtil.info("SslVpnService", "系统关闭vpn");
        //先通知上层中止数据业务操作，再关闭VPN
        sendVpnBroadcast(false, "com.huawei.secoclient.system.login_out", false);
        //关闭VPN
        stopVpn(0);
        LogUtil.info("SslVpnService", "vpnService需要重新prepare");
    }
    
    // 服务启动时候 回掉的方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int serviceStartResult;
        // A null intent comes in when the system restarts the sticky service; no settings are read
        // and no tunnel is started.
        if (null == intent) {
            //如果当前服务进程被回收后 这个方法将会传入null 要判断一下
            serviceStartResult = super.onStartCommand(intent, flags, startId);
            
        } else {
            LogUtil.info("SslVpnService", "启动service");
            // The settings must be a VpnSettingModel under "vpnDetails"; establishVpn later reads
            // its connect address.
            vpnSettings = (VpnSettingModel) intent.getSerializableExtra("vpnDetails");
            startVpn();
            //表示如果当前服务由于内存不足被关闭，在后续内存充足的时候重新启动该服务
            serviceStartResult = START_STICKY;
        }
        return serviceStartResult;
        
    }
    
    /**
     * Synchronized on the service, so worker threads from quick repeated starts build the tunnel
     * one at a time.
     */
    @Override
    public synchronized void run() {
        //启动服务
        startStreams();
        
    }
    
    /**
     * 从虚拟网卡读取报文 发送到SSLVPN网关
     * 
     */
    class StreamReaderThread extends Thread {
        
        /**
         * 将虚拟网卡封装的报文写入到SSLVPN网关
         */
        @Override
        public void run() {
            
            int length;
            // 2048 bytes holds any packet at the 1300-byte MTU set on the interface.
            byte[] buffer = new byte[2048];
            while (readerRunning) {
                try {
                    // Blocks until a packet is ready; a read error is logged and the loop
                    // continues while readerRunning stays true.
                    length = vnetInput.read(buffer);
                    if (length > 0) {
                        LogUtil.debug("SslVpnService", "抓报文");
                        //调用JNI方法 发送网关  网关转发到服务器
                        VpnConfiguration.nativeSSLSendPacket(buffer, 0, length);
                    }
                } catch (IOException e) {
                    LogUtil.error("SslVpnService", "streamFromVnet read hanppen a IOException =" + e);
                }
            }
            
        }
    }
    
    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //小米手机网络发生变化时关闭VPN
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = connectivityManager.getAllNetworks();
                if (networks == null) {
                    return;
                }
                // With only one network and that one typed "VPN", a matching manufacturer closes
                // the tunnel with code 1; this case never reaches the loop below.
                if (1 == networks.length) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(networks[0]);
                    if(info != null) {
                      if (info.getTypeName().equals("VPN")) {
                            if (isXiaomi()) {
                                networkUp = true;
                                stopVpn(1);
                            }
                        }
                    }
                    return;
                }
                NetworkInfo info = null;
                // Each network is checked in turn: a connected wifi network after mobile was seen
                // disconnects and returns, and a connected mobile network marks the state.
                for (int i = 0; i < networks.length; i++) {
                    info = connectivityManager.getNetworkInfo(networks[i]);
	                if (info != null) {
	                	// 如果当前网络类型为wifi 在连接后，vpn要断开
	                	if (!networkUp && info.getTypeName().equals("WIFI") && info.isConnected()) {
	                		if (isXiaomi()) {
	                			networkUp = true;
	                			stopVpn(1);
		                		return;
	                		}
	                		
						}
	                	// 切换到移动网络时记录状态
	                	if (networkUp && info.getTypeName().equals("MOBILE") && info.isConnected()) {
	                		// Records that mobile was seen, so the next connected wifi network
	                		// counts as a switch.
	                		networkUp = false;
	                	}
	                }
                }
			}
        }
    }
    
}
