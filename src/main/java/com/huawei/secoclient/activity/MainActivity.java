/*
 * Runs the main screen of a VPN client: it loads the saved VPN profiles from a VpnSettingStore,
 * shows them in a list with a connect checkbox, and drives the connection sequence. Checking the
 * box asks the system for VPN permission, and connectGateway then sends a first-connection JSON to
 * the native layer. Native callbacks become uiHandler messages, which open the login screen or log
 * in with saved credentials, and finally startNemTunnel asks the service provider to start the
 * network extension. Results and logouts arrive as local broadcasts handled by
 * MyBroadcastReceiver. selectedVpn and vpnList are shared by every path, and each list change is
 * written back to storage through addOrUpdateVpn or removeVpn.
 */
package com.huawei.secoclient.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.R;
import com.huawei.secoclient.adapter.VpnSettingAdapter;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnConnectCallBack;
import com.huawei.secoclient.callBack.VpnNetAuthenticateCallBack;
import com.huawei.secoclient.mode.ConnectModel;
import com.huawei.secoclient.mode.LoginModel;
import com.huawei.secoclient.mode.StartNemModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.NotificationClickReceiver;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.ui.LoadingDialog;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.CrashHandler;
import com.huawei.secoclient.util.DnsUtil;
import com.huawei.secoclient.util.VpnSettingStore;
import com.huawei.secoclient.util.InputValidator;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;
import com.huawei.secoclient.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要功能:1、对Vpn之间相关的信息进行管理与设置,2、连接网关，3启动相应的业务。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 连接信息列表
     */
    private List<VpnSettingModel> vpnList = new ArrayList<VpnSettingModel>();
    private ListView vpnListView;
    private CheckBox connectCheckBox;
    private TextView addVpnTextView;
    private VpnSettingAdapter vpnAdapter;
    private NotificationManager notificationManager;
    private ImageView toolbarRightImage;
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
    /**
     * Created lazily by initVpnState or loadSelectedVpn; addOrUpdateVpn and removeVpn write
     * through it without a null check, so one of those two must have run first.
     */
    private VpnSettingStore configStore;
    /**
     * The profile that connect, login, tunnel start and the router notification act on. It is
     * taken from the stored selected flag, list clicks, activity results, onNewIntent and
     * broadcasts, and is null only before loading or after the last profile is removed.
     */
    private VpnSettingModel selectedVpn;
    /**
     * Requested together at runtime by initNativeLog only when external-storage write access is
     * missing; the answer comes back to onRequestPermissionsResult under request code 1.
     */
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET};

    /**
     * Registered in registerReceivers for local broadcasts only. Each action is tested in its own
     * if block, so one intent runs just the block for its action. All branches except the last
     * read selectedVpn without a null check, so they assume a profile is selected.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connection result: the loading dialog is hidden either way. On success the selected
            // profile is marked connected and persisted. On failure the error dialog's confirm
            // button resets the UI.
            if ("com.huawei.secoclient.PRIVATE_BROADCAST".equals(intent.getAction())) {
                LoadingDialog.hide(MainActivity.this);
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    connectCheckBox.setText(R.string.connected);
                    connectCheckBox.setClickable(true);
                    connectCheckBox.setChecked(true);
                    addVpnTextView.setSelected(false);
                    if (vpnAdapter != null) {
                        vpnAdapter.setConnectState(true);
                    }
                    // Persisting through addOrUpdateVpn also makes this profile the only selected
                    // one in the stored list.
                    selectedVpn.setConnectStated(true);
                    addOrUpdateVpn(selectedVpn);
                } else {
                    showErrorDialog(R.string.net_expend_fail);
                }
                // Router mode is read whatever the result was, so the notification is shown
                // whenever the extra is true.
                boolean routerMode = intent.getBooleanExtra("router_mode", false);
                if (routerMode) {
                    showRouterNotification();
                }
            }
            // Logout: the UI returns to the not-connected look and the stored connect flag is
            // cleared, but the checkbox's checked state is not changed here.
            if ("com.huawei.secoclient.login_out".equals(intent.getAction())) {
                connectCheckBox.setText(R.string.not_connect);
                connectCheckBox.setClickable(true);
                vpnAdapter.setConnectState(false);
                addVpnTextView.setClickable(true);
                addVpnTextView.setSelected(true);
                selectedVpn.setConnectStated(false);
                addOrUpdateVpn(selectedVpn);
            }
            // Network-side logout: unchecking the box fires the checkbox listener and so
            // disconnectVpn. reconnectEnabled is then cleared so a later reconnect-failure message
            // stays silent until the user connects again.
            if ("com.huawei.secoclient.net.login_out".equals(intent.getAction())) {
                connectCheckBox.setChecked(false);
                reconnectEnabled=false;
                connectCheckBox.setText(R.string.not_connect);
                connectCheckBox.setClickable(true);
                vpnAdapter.setConnectState(false);
                addVpnTextView.setClickable(true);
                addVpnTextView.setSelected(true);
                selectedVpn.setConnectStated(false);
                addOrUpdateVpn(selectedVpn);
                showErrorDialog(R.string.login_out_net);
            }
            // System logout only persists the disconnected flag and unchecks the box; the listener
            // then runs disconnectVpn.
            if ("com.huawei.secoclient.system.login_out".equals(intent.getAction())) {
                selectedVpn.setConnectStated(false);
                addOrUpdateVpn(selectedVpn);
                connectCheckBox.setChecked(false);
            }
            // Language change: the layout is inflated again so new string resources apply.
            // firstCreate false stops initViews from running auto-login again and lets
            // initVpnState restore the connected look from stored flags. vpnAdapter is nulled so a
            // new adapter is bound to the new list view.
            if ("com.huawei.secoclient.inform_mainActivity_change_language".equals(intent.getAction())) {
                firstCreate = false;
                vpnAdapter = null;
                setContentView(R.layout.activity_main);
                setToolbarTitle(R.string.app_name);
                showRightImage(R.mipmap.setting);
                initViews();
                initVpnState();
            }
            if ("com.huawei.secoclient.cancel_auto_refresh_database"
                .equals(intent.getAction())) {
                // The profile carried by the broadcast replaces the stored one with the same
                // connect name and becomes the selected one.
                VpnSettingModel vpnModel = (VpnSettingModel) intent
                .getSerializableExtra("vpnSettingModel");
                addOrUpdateVpn(vpnModel);
            }
        }
    }

    //加入一个标志位，用来在界面重新加载时不需要触发断开和重连两个动作。
    private boolean firstCreate = true;
    /**
     * Message codes sent to uiHandler by the native callbacks and by worker-thread failures.
     */
    private final int MSG_AUTH_RESULT = 0;
    private final int MSG_CONNECT_FAIL = 1;
    private final int MSG_NET_EXPAND_FAIL = 3;
    private final int MSG_START_VPN_SERVICE = 4;
    private final int MSG_FORCE_EXIT = 5;
    private final int MSG_RECONNECT_FAIL = 6;
    private final int MSG_DHCP_FAIL = 7;
    private final int MSG_LOGIN_FAIL = 8;
    private final int MSG_NEM_AUTH_KEY = 9;
    private final int MSG_NEM_START = 10;

    /**
     * Set when initViews starts an auto-login. It suppresses the loading dialog in the permission
     * result and is cleared when the auth result or a connect failure arrives.
     */
    private boolean autoLoginPending = false;
    /**
     * Set by onNewIntent after a return from the password flow, so the next forced exit only
     * unchecks the box instead of showing an error; the flag is consumed once.
     */
    private boolean passwordChanged = false;
    /**
     * Profile read by loginWithSavedCredentials, including its worker thread; assigned just before
     * each call to it.
     */
    private VpnSettingModel vpnToLogin;
    /**
     * Gates the reconnect-failure dialog. It is set true each time a connection is started and
     * false on a network logout.
     */
    private boolean reconnectEnabled = true;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper. Callbacks from native or worker threads post here, and all UI changes happen on
     * the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message re-enables the settings image that connectVpn disabled, whatever the
            // message is.
            toolbarRightImage.setClickable(true);
            switch (msg.what) {
                case MSG_AUTH_RESULT:
                    autoLoginPending = false;
                    // arg1 holds the value passed to onAuthResult. 0 goes on to username and
                    // password login; any other value shows a notice and resets the UI.
                    if (msg.arg1 == 0) {
                        // Without a profile or its auto-load flag, the user types credentials in
                        // LoginActivity under request 370. Otherwise the authenticate callback is
                        // registered before logging in, so its result is routed to this handler.
                        if (selectedVpn == null || !selectedVpn.isAutoLoad()) {
                            startActivityForResult(new Intent(MainActivity.this, LoginActivity.class)
                                .putExtra("vpnDetails", selectedVpn), 370);
                        } else {
                            registerAuthCallback();
                            vpnToLogin = selectedVpn;
                            loginWithSavedCredentials();
                        }
                    } else {
                        showNoticeDialog(R.string.other_auth_remind);
                    }
                    break;
                case MSG_CONNECT_FAIL:
                    autoLoginPending = false;
                    LoadingDialog.hide(MainActivity.this);
                    showErrorDialog(R.string.connect_fail);
                    break;
                case MSG_NET_EXPAND_FAIL:
                    showErrorDialog(R.string.net_expend_fail);
                    break;
                case MSG_START_VPN_SERVICE:
                    LogUtil.info("MainActivity", "设置虚拟网卡");
                    Intent serviceIntent = new Intent(MainActivity.this, SslVpnService.class);
                    serviceIntent.putExtra("vpnDetails", selectedVpn);
                    startService(serviceIntent);
                    break;
                // After a password change a forced exit is expected, so the box is only unchecked,
                // which runs disconnectVpn, and the flag is reset.
                case MSG_FORCE_EXIT:
                    if (passwordChanged) {
                        passwordChanged = false;
                        connectCheckBox.setChecked(false);
                    } else {
                        showErrorDialog(R.string.force_exit);
                    }
                    break;
                case MSG_RECONNECT_FAIL:
                    // Suppressed after a network logout cleared the flag, so the user sees only
                    // the logout dialog.
                    if(reconnectEnabled) {
                        showErrorDialog(R.string.reconnect_fail);
                    }
                    break;
                case MSG_DHCP_FAIL:
                    showErrorDialog(R.string.dhcp_continue_fail);
                    break;
                case MSG_LOGIN_FAIL:
                    showLoginFailDialog();
                    break;
                // Both this code and MSG_NEM_START start the network extension the same way.
                case MSG_NEM_AUTH_KEY:
                    startNemTunnel();
                    break;
                case MSG_NEM_START:
                    startNemTunnel();
                    break;
                default:
                    break;
            }
        }
    };

    // 添加或更新一个vpn,列表中已存在更新，列表中不存在，则添加一个新的到列表中
    private void addOrUpdateVpn(final VpnSettingModel vpnModel) {
        // The list may be null when storage returned nothing, so it is recreated before the
        // search.
        if (vpnList == null) {
            vpnList = new ArrayList<VpnSettingModel>();
        }
        boolean found = false;
        int index = 0;
        for (int i = 0; i < vpnList.size(); i++) {
            // The connect name is the identity key. The break right after remove stops the loop
            // before it reads indexes that the removal shifted.
            if (vpnList.get(i).getConnectName().equals(vpnModel.getConnectName())) {
                vpnList.remove(vpnList.get(i));
                found = true;
                index = i;
                break;
            }
        }
        // A match is reinserted at its old index, which keeps the order: with [A, B, C], updating
        // B removes index 1 and inserts B' there, giving [A, B', C] with only B' selected. A new
        // name is appended instead. Either way the given model becomes selectedVpn.
        if (found) {
            vpnList.add(index, vpnModel);
            for (VpnSettingModel vpnSettingModel : vpnList) {
                vpnSettingModel.setSelected(false);
            }
            vpnModel.setSelected(true);
            selectedVpn = vpnModel;
        } else {
            vpnList.add(vpnModel);
            for (VpnSettingModel vpnSettingModel : vpnList) {
                vpnSettingModel.setSelected(false);
            }
            vpnModel.setSelected(true);
            selectedVpn = vpnModel;
        }
        // Every change rewrites the whole stored list under this key, including selected and
        // connect flags.
        configStore.saveSettingList("com.huawei.secoclient.vpn.config", vpnList);
        // The adapter is null after a language-change rebuild, so the first change then binds a
        // new one.
        if (vpnAdapter == null) {
            initVpnAdapter();
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
    }

    // 移除一个vpn,默认选中第一项--参数2为真：表示选中第一项,假：表示不选中,例如删除连接的vpn，并不切换选中的vpn.
    private void removeVpn(final VpnSettingModel vpnModel, boolean isNeedSelectFirst) {
        // Removal happens inside a for-each loop, so the break is required; iterating on after
        // remove would throw ConcurrentModificationException.
        for (VpnSettingModel vpnSettingModel : vpnList) {
            if (vpnSettingModel.getConnectName().equals(vpnModel.getConnectName())) {
                vpnList.remove(vpnSettingModel);
                break;
            }
        }
        // With the flag set, the first remaining profile becomes selected: removing A from [A, B]
        // selects B. Without it, selectedVpn is left as it was.
        if (isNeedSelectFirst && vpnList.size() > 0) {
            vpnList.get(0).setSelected(true);
            selectedVpn = vpnList.get(0);
        }
        // An empty list disables connecting and clears selectedVpn, which makes connectVpn and the
        // settings click skip the profile.
        if (vpnList.size() == 0) {
            connectCheckBox.setClickable(false);
            selectedVpn = null;
        }
        configStore.saveSettingList("com.huawei.secoclient.vpn.config", vpnList);
        if (vpnAdapter == null) {
            initVpnAdapter();
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The confirm button resets the whole connection UI to not connected. Unchecking the box fires
     * the checkbox listener, so disconnectVpn runs too.
     */
    private void showErrorDialog(@StringRes int messageId) {
        CustomDialog errorDialog = new CustomDialog.Builder(MainActivity.this).setMessage(messageId)
            .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    connectCheckBox.setChecked(false);
                    addVpnTextView.setClickable(true);
                    addVpnTextView.setSelected(true);
                    connectCheckBox.setClickable(vpnList.size() != 0);
                    connectCheckBox.setText(R.string.not_connect);
                    if (vpnAdapter != null) {
                        vpnAdapter.setConnectState(false);
                    }
                }
            }).create();
        errorDialog.show();
    }

    /**
     * Same reset as showErrorDialog, but without the empty-list check on the checkbox.
     */
    private void showNoticeDialog(@StringRes int messageId) {
        CustomDialog noticeDialog = new CustomDialog.Builder(MainActivity.this).setMessage(messageId)
            .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    connectCheckBox.setChecked(false);
                    addVpnTextView.setClickable(true);
                    addVpnTextView.setSelected(true);
                    connectCheckBox.setClickable(true);
                    connectCheckBox.setText(R.string.not_connect);
                    if (vpnAdapter != null) {
                        vpnAdapter.setConnectState(false);
                    }
                }
            }).create();
        noticeDialog.show();
    }

    /**
     * vpns信息初始化,初始显示列表信息，当前提供商按钮是否可点的设置，Vpn列表中vpn状态的显示
     */
    private void initVpnState() {
        // Created here on first use; loadSelectedVpn creates it the same way, so whichever runs
        // first owns the instance.
        if (configStore == null) {
            configStore = new VpnSettingStore(MainActivity.this, "secoClientVpn");
        }
        // Reloading replaces vpnList, so profile objects held before, such as selectedVpn, may no
        // longer be list members.
        vpnList = configStore.getSettingList("com.huawei.secoclient.vpn.config");
        initVpnAdapter();
        addVpnTextView.setSelected(true);

        if (vpnList != null && vpnList.size() > 0) {
            for (VpnSettingModel vpnModel : vpnList) {
                // On first creation the stored connect flags are ignored. Only a rebuild after a
                // language change restores the connected look from them. The loop stops at the
                // first selected profile, so flags of later profiles are not checked.
                if (!firstCreate) {
                    if (vpnModel.isConnectStated()) {
                        connectCheckBox.setChecked(true);
                        connectCheckBox.setText(R.string.connected);
                        addVpnTextView.setSelected(false);
                        addVpnTextView.setClickable(false);
                        vpnAdapter.setConnectState(true);
                    }
                }
                if (vpnModel.isSelected()) {
                    selectedVpn = vpnModel;
                    break;
                }
            }
            // If no stored profile is marked selected, the first becomes selected; this flag is
            // only in memory until the next save.
            if (selectedVpn == null) {
                selectedVpn = vpnList.get(0);
                selectedVpn.setSelected(true);
            }
        } else {
            connectCheckBox.setClickable(false);
        }

        // Registers the connect-result callbacks again each time this runs. Each callback only
        // posts a message, so the callback's thread never touches views.
        JniCallBack.registerVpnConnectCallBack(new VpnConnectCallBack() {
            @Override
            public void onFirstConnectFailed() {
                uiHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
            }

            @Override
            public void onFirstConnectSucceeded(int authSuccess) {
                Message message = uiHandler.obtainMessage();
                message.what = MSG_AUTH_RESULT;
                message.arg1 = authSuccess;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onNetExpandSucceeded() {
                uiHandler.sendEmptyMessage(MSG_START_VPN_SERVICE);
            }

            @Override
            public void onNetExpandFailed() {
                LogUtil.info("MainActivity", "csdk返回网络扩展失败");
                uiHandler.sendEmptyMessage(MSG_NET_EXPAND_FAIL);
            }

            @Override
            public void onForceExit() {
                uiHandler.sendEmptyMessage(MSG_FORCE_EXIT);
            }

            @Override
            public void onReconnectFailed() {
                uiHandler.sendEmptyMessage(MSG_RECONNECT_FAIL);
            }

            @Override
            public void onContinueFailed() {
                uiHandler.sendEmptyMessage(MSG_DHCP_FAIL);
            }
        });
    }

    /**
     * 初始化所有控件，设置相关控件的初始状态，以及给相关控件设置事件；首次创建时检查自动登录配置并自动连接。
     */
    private void initViews() {
        // Looked up again on every call because a language change inflates a new layout with new
        // view objects.
        addVpnTextView = (TextView) findViewById(R.id.tv_add_vpn_setting);
        connectCheckBox = (CheckBox) findViewById(R.id.cbx_Connect);
        vpnListView = (ListView) findViewById(R.id.vpn_setting_list);
        toolbarRightImage = (ImageView) findViewById(R.id.toolbar_right_image);

        toolbarRightImage.setOnClickListener(this);
        addVpnTextView.setOnClickListener(this);
        // Checking the box starts a connection and unchecking disconnects. Every setChecked call
        // elsewhere goes through this listener, so unchecking in code also runs disconnectVpn.
        connectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    reconnectEnabled=true;
                    connectVpn();
                } else {
                    disconnectVpn();
                }
            }
        });

        // Runs only on first creation. initPage calls initViews before initVpnState, so
        // selectedVpn is still empty here and loadSelectedVpn fills it from storage first.
        if (firstCreate) {
            Log.i("MainActivity", "检查自动登录配置");
            if (selectedVpn == null) {
                loadSelectedVpn();
            }
            // The auto-login profiles are kept as a JSON list in shared preferences; an empty
            // default string leaves the parsed list null or empty, and auto-login is skipped.
            String autoLoadString = (String) SharedPrefUtil.get(this, "com.huewei.secolient.auto", "");
            ArrayList<VpnSettingModel> autoVpnList = JsonUtil
                .fromJson(autoLoadString, new com.google.gson.reflect.TypeToken<ArrayList<VpnSettingModel>>() {
                }.getType());
            if (autoVpnList != null && autoVpnList.size() > 0) {
                for (int i=0;i<autoVpnList.size();i++)
                    Log.i("MainActivity","记录自动登录的配置的连接名"+autoVpnList.get(i).getConnectName());
                // Membership uses VpnSettingModel's equals, so the selected profile must compare
                // equal to one of the saved auto-login entries.
                if (autoVpnList.contains(selectedVpn)) {
                    Log.i("MainActivity","检查到有自动登录配置并且自动登录");
                    // The pending flag, the authenticate callback and vpnToLogin are all set
                    // before connectVpn. That way the first auth result goes to
                    // loginWithSavedCredentials and the loading dialog stays hidden.
                    autoLoginPending = true;
                    registerAuthCallback();
                    vpnToLogin = selectedVpn;
                    reconnectEnabled = true;
                    connectVpn();
                }
            }
        }
    }

    /**
     * Cancels the router notification, which uses the same id as showRouterNotification. Without a
     * login only the UI is reset; after a login the box is locked and shows the exiting text until
     * a logout broadcast re-enables it in the receiver.
     */
    private void disconnectVpn() {
        try {
            if (notificationManager != null) {
                notificationManager.cancel(7745);
            }
            if (!JniCallBack.getLoginState()) {
                Log.i("MainActivity", "未登录成功后的断开处理");
                addVpnTextView.setClickable(true);
                addVpnTextView.setSelected(true);
                connectCheckBox.setClickable(true);
                connectCheckBox.setText(R.string.not_connect);
                if (vpnAdapter != null) {
                    vpnAdapter.setConnectState(false);
                }
            } else {
                Log.i("MainActivity", "登录成功后的断开处理");
                connectCheckBox.setText(R.string.connect_now_exit);
                connectCheckBox.setClickable(false);
                // The logout request goes through the service provider; its RemoteException is
                // only printed, which leaves the box locked.
                VpnApp.getInstance().getServiceProvider().logout(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tunnel mode is turned into a string by concatenation and wrapped in StartNemModel. The
     * remote call runs on a new thread; a RemoteException posts MSG_NET_EXPAND_FAIL so the error
     * dialog resets the UI.
     */
    private void startNemTunnel() {
        StartNemModel startNemModel = new StartNemModel(selectedVpn.getTunnelMold() + "");
        LogUtil.info("MainActivity", selectedVpn.getTunnelMold() + "隧道模式");
        final String startNemJson = JsonUtil.toJson(startNemModel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VpnApp.getInstance().getServiceProvider().startNem(startNemJson);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(MSG_NET_EXPAND_FAIL);
                }
            }
        }).start();
    }

    /**
     * Runs on a new thread because host resolution and the native call can block. Nothing happens
     * unless both IP and port are set.
     */
    private void connectGateway() {
        LogUtil.info("MainActivity", selectedVpn.getConnectIp() + "连接网关ip地址");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedVpn.getConnectIp() != null && selectedVpn.getConnectPort() != null) {
                    ConnectModel connectModel;
                    // A literal IP address is used directly. A host name is resolved first through
                    // DnsUtil, which receives uiHandler, and a null result ends the attempt.
                    if (InputValidator.isValidIp(selectedVpn.getConnectIp())) {
                        LogUtil.info("MainActivity", "ip首次连接");
                        connectModel = new ConnectModel(selectedVpn.getConnectIp(), selectedVpn.getConnectPort(),
                            selectedVpn.getGmAlgorithm() + "");
                    } else {
                        LogUtil.info("MainActivity", "域名首次连接");
                        // 域名解析失败时不再继续连接
                        if (DnsUtil.resolveHost(selectedVpn.getConnectIp(), uiHandler) == null) {
                            return;
                        }
                        connectModel = new ConnectModel(selectedVpn.getConnectIp(), selectedVpn.getConnectPort(),
                            selectedVpn.getGmAlgorithm() + "");
                    }
                    String firstConnJson = JsonUtil.toJson(connectModel);
                    LogUtil.info("MainActivity", "首次连接对象json" + firstConnJson);
                    // Native first connection; its outcome returns through the VpnConnectCallBack
                    // registered in initVpnState.
                    VpnConfiguration.nativeSSLFirstConn(firstConnJson);
                }
            }
        }).start();
    }

    /**
     * The notification's tap sends a broadcast to NotificationClickReceiver. FLAG_UPDATE_CURRENT
     * keeps one PendingIntent and updates its extras when shown again.
     */
    private void showRouterNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationItent = new Intent(MainActivity.this, NotificationClickReceiver.class);
        PendingIntent contentIntent = PendingIntent
            .getBroadcast(getApplicationContext(), android.R.attr.id, notificationItent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
            .setSmallIcon(R.mipmap.laucher).setContentTitle(getResources().getString(R.string.notification_theme))
            .setContentText(selectedVpn.getConnectName() + getResources().getString(R.string.all_router))
            .setContentIntent(contentIntent);
        notificationManager.notify(7745, builder.build());
    }

    private void registerAuthCallback() {
        // The same message is posted for status 0 and for any other status, with arg1 set to the
        // status. The handler ignores arg1, so every result starts the tunnel.
        JniCallBack.registerVpnNetAuthenticateCallBack(new VpnNetAuthenticateCallBack() {
            @Override
            public void onLoginSucceeded(int status) {
                Message message = uiHandler.obtainMessage();
                message.what = MSG_NEM_START;
                if (status == 0) {
                    message.arg1 = 0;
                    uiHandler.sendMessage(message);
                } else {
                    message.arg1 = status;
                    uiHandler.sendMessage(message);
                }
            }

            @Override
            public void onLoginFailed(String errorCode) {
                // The codes are compared as exact strings; one starts the tunnel, one shows the
                // login failure dialog, and all others are ignored.
                switch (errorCode) {
                    case "196614":
                        uiHandler.sendEmptyMessage(MSG_NEM_AUTH_KEY);
                        break;
                    case "10086":
                        uiHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the saved-password and auto-load flags on the selected profile before reopening
     * LoginActivity, so the next login needs typed credentials. These flags reach storage only
     * when the login result passes through addOrUpdateVpn.
     */
    private void showLoginFailDialog() {
        CustomDialog loginFailDialog = new CustomDialog.Builder(MainActivity.this).setMessage(R.string.login_fail)
            .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    connectCheckBox.setChecked(false);
                    selectedVpn.setSavwPassWord(false);
                    selectedVpn.setAutoLoad(false);
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class)
                        .putExtra("vpnDetails", selectedVpn), 370);
                }
            }).create();
        loginFailDialog.show();
    }

    /**
     * On API 23 and above, native logging starts right away only if storage write access is
     * already granted; otherwise it waits for the permission result. Below 23 the manifest grants
     * it and logging starts directly.
     */
    public void initNativeLog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1,动态申请外存权限，使底层日志能够写入外存。
            Log.i("MainActivity", Build.VERSION.SDK_INT + "当前sdk版本");
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                Log.i("MainActivity", "权限申请不ok");
                ActivityCompat.requestPermissions(MainActivity.this, REQUIRED_PERMISSIONS, 1);
            } else {
                Log.i("MainActivity", "权限申请ok");
                LogUtil.nativeLogInit("/sdcard");
            }
            // 2,初始化底层日志
            Log.i("MainActivity", "初始化底层日志");
        } else {
            Log.i("MainActivity", "sdk小于23权限直接在mainfest申请ok");
            LogUtil.nativeLogInit("/sdcard");
        }
    }

    /**
     * Order matters: initViews must run first, because initVpnState and auto-login use the views
     * it finds. Receivers are registered last.
     */
    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        setToolbarTitle(R.string.app_name);
        showRightImage(R.mipmap.setting);
        initViews();
        initVpnState();
        registerReceivers();
    }

    /**
     * 加载选中的vpn，没有选中的，默认选中第一个
     */
    public void loadSelectedVpn() {
        // Same selection rule as initVpnState but without touching views; an empty or null stored
        // list leaves selectedVpn unchanged.
        if (configStore == null) {
            configStore = new VpnSettingStore(MainActivity.this, "secoClientVpn");
        }
        vpnList = configStore.getSettingList("com.huawei.secoclient.vpn.config");
        if (vpnList != null && vpnList.size() > 0) {
            for (VpnSettingModel vpnModel : vpnList) {
                if (vpnModel.isSelected()) {
                    selectedVpn = vpnModel;
                    break;
                }
            }
            if (selectedVpn == null) {
                selectedVpn = vpnList.get(0);
                selectedVpn.setSelected(true);
            }
        } else {
            return;
        }
    }

    public void connectVpn() {
        // Works only with a selected profile and a service state of 0. Otherwise checking the box
        // changes nothing beyond the checked state.
        if (selectedVpn != null && SslVpnService.getVpnState() == 0) {
            connectCheckBox.setText(R.string.connect_now);
            // The settings image and add button stay locked until a handler message or a dialog
            // unlocks them.
            toolbarRightImage.setClickable(false);
            addVpnTextView.setClickable(false);
            addVpnTextView.setSelected(false);
            if (vpnAdapter != null) {
                vpnAdapter.setConnectState(true);
            }
            connectCheckBox.setClickable(false);
            // VpnService.prepare returns null when the app already holds VPN consent. In that case
            // onActivityResult is called directly with RESULT_OK, so both paths reach request case
            // 100.
            Intent intent = VpnService.prepare(MainActivity.this);
            if (intent != null) {
                startActivityForResult(intent, 100);
            } else {
                onActivityResult(100, RESULT_OK, null);
            }
        }
    }

    /**
     * The click listener is attached again on every call, so a reused adapter keeps working with
     * the current vpnList.
     */
    public void initVpnAdapter() {
        if (vpnAdapter == null) {
            vpnAdapter = new VpnSettingAdapter(MainActivity.this, vpnList, R.layout.item_vpn_layout);
            vpnListView.setAdapter(vpnAdapter);
        } else {
            vpnAdapter.notifyDataSetChanged();
        }
        vpnAdapter.setOnItemClickListener(new VpnSettingAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(VpnSettingModel vpnModel) {
                // Selection is matched by connect name; only one profile is flagged. The change is
                // shown but not saved until the next addOrUpdateVpn or removeVpn.
                selectedVpn = vpnModel;
                LogUtil.info("MainActivity", "当前vpn配置" + selectedVpn.getConnectIp());
                for (VpnSettingModel vpnSettingModel : vpnList) {
                    if (vpnSettingModel.getConnectName().equals(selectedVpn.getConnectName())) {
                        vpnSettingModel.setSelected(true);
                    } else {
                        vpnSettingModel.setSelected(false);
                    }
                }
                vpnAdapter.notifyDataSetChanged();
                connectCheckBox.setClickable(true);
            }

            @Override
            public void onDetailClick(VpnSettingModel vpnModel) {
                // While the service state is non-zero, only the selected profile opens the
                // connected detail screen (368); taps on other profiles are ignored. When not
                // connected, any profile opens the editable detail screen (369).
                if (SslVpnService.getVpnState() != 0) {
                    if (selectedVpn.getConnectName().equals(vpnModel.getConnectName())) {
                        startActivityForResult(new Intent(MainActivity.this, ConetctedVpnSettingDetailActivity.class)
                            .putExtra("vpnDetails", vpnModel), 368);
                    }
                } else {
                    startActivityForResult(new Intent(MainActivity.this, UnConnectedVpnSettingDetailActivity.class)
                        .putExtra("vpnDetails", vpnModel), 369);
                }
            }
        });
    }

    /**
     * Uses local broadcasts, so only senders inside this app reach the receiver; it is
     * unregistered in onDestroy.
     */
    public void registerReceivers() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.secoclient.PRIVATE_BROADCAST");// 连接vpn结果
        intentFilter.addAction("com.huawei.secoclient.login_out");// 登录注销
        intentFilter.addAction("com.huawei.secoclient.net.login_out");// 网络注销
        intentFilter.addAction("com.huawei.secoclient.system.login_out");// 系统注销
        intentFilter.addAction("com.huawei.secoclient.inform_mainActivity_change_language");// 更新语言
        intentFilter.addAction("com.huawei.secoclient.cancel_auto_refresh_database");// 更新自动登录数据
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public void loginWithSavedCredentials() {
        if (vpnToLogin != null) {
            String userName = vpnToLogin.getUserName();
            String password = vpnToLogin.getPassWord();
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                if (vpnToLogin.getConnectIp() != null && vpnToLogin.getConnectPort() != null) {
                    if (InputValidator.isValidIp(vpnToLogin.getConnectIp())) {
                        String serverAddrStr = vpnToLogin.getConnectIp() + ":" + vpnToLogin.getConnectPort();
                        LoginModel loginModel = new LoginModel(null, null, null, null, null, serverAddrStr, null,
                            vpnToLogin.getPassWord(), vpnToLogin.getUserName());
                        String sendLoginJson = JsonUtil.toJson(loginModel);
                        try {
                            VpnApp.getInstance().getServiceProvider().login(sendLoginJson);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A RemoteException shows the login failure dialog; other exceptions
                            // are only printed.
                            uiHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String serverAddrStr = vpnToLogin.getConnectIp() + ":" + vpnToLogin.getConnectPort();
                                LoginModel loginModel = new LoginModel(null, null, null, null, null, serverAddrStr, null,
                                    vpnToLogin.getPassWord(), vpnToLogin.getUserName());
                                String sendLoginJson = JsonUtil.toJson(loginModel);
                                try {
                                    VpnApp.getInstance().getServiceProvider().login(sendLoginJson);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    uiHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            } else {
                ToastUtil.show(this, R.string.not_user_name_password);
            }
        } else {
            ToastUtil.show(this, R.string.read_config_fail);
        }
    }

    /**
     * 启动vpn连接与启动服务
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the system VPN consent unchecks the box, which runs disconnectVpn and resets
        // the UI.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK && requestCode == 100) {
            Log.i("MainActivity", "取消vpn权限开关的弹出框的返回");
            connectCheckBox.setChecked(false);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 设置vpn权限
                case 100:
                    // Auto-login connects without the loading dialog.
                    if (!autoLoginPending) {
                        LoadingDialog.showWithResId(MainActivity.this, R.string.connect_now);
                    }
                    connectGateway();
                    break;
                case 367:
                    // Result from AddVpnActivity; the new profile becomes selected and connecting
                    // is enabled.
                    VpnSettingModel vpnModel = (VpnSettingModel) data.getSerializableExtra("vpnModel");
                    if (vpnModel != null) {
                        addOrUpdateVpn(vpnModel);
                        if (selectedVpn == null) {
                            connectCheckBox.setClickable(false);
                        } else {
                            connectCheckBox.setClickable(true);
                        }
                    }
                    break;
                case 368:
                    connectCheckBox.setChecked(false);
                    break;
                case 369:
                    // Result from the editable detail screen. A delete removes the profile; an
                    // edit replaces it by connect name, and addOrUpdateVpn then makes it
                    // selectedVpn.
                    VpnSettingModel editedVpn = (VpnSettingModel) data.getSerializableExtra("vpnDetails");
                    boolean isDelete = data.getBooleanExtra("delete_vpn", false);
                    if (isDelete) {
                        boolean isSelect = data.getBooleanExtra("isSelect", false);
                        if (isSelect) {
                            removeVpn(editedVpn, true);
                        }
                        removeVpn(editedVpn, false);
                    } else {
                        boolean isSelect = data.getBooleanExtra("isSelect", false);
                        if (isSelect) {
                            selectedVpn = editedVpn;
                        }
                        addOrUpdateVpn(editedVpn);
                    }
                    break;
                case 370:
                    // No data means the login screen closed without a result, so the box is
                    // unchecked and the loading dialog hidden.
                    if (data == null) {
                        connectCheckBox.setChecked(false);
                        LoadingDialog.hide(MainActivity.this);
                    } else {
                        selectedVpn = (VpnSettingModel) data.getSerializableExtra("vpnDetails");
                        addOrUpdateVpn(selectedVpn);
                        // A start_nem value of false starts the tunnel; true unchecks the box
                        // instead.
                        boolean newAccountFirstLogin = data.getBooleanExtra("start_nem", false);
                        if (!newAccountFirstLogin) {
                            startNemTunnel();
                        } else {
                            connectCheckBox.setChecked(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置按钮的的界面跳转 添加提供商按钮对vpn列表是否可增加的判断 添加提供商按钮的界面跳转
     */
    @Override
    public void onClick(View v) {
        // The settings screen gets the selected profile when there is one.
        switch (v.getId()) {
            case R.id.toolbar_right_image:
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                if (selectedVpn != null) {
                    intent.putExtra("vpnSettingModel", selectedVpn);
                }
                startActivity(intent);
                break;
            case R.id.tv_add_vpn_setting:
                // The list holds at most 16 profiles; a null list also blocks adding.
                if (vpnList == null || vpnList.size() >= 16) {
                    ToastUtil.show(MainActivity.this, R.string.add_vpn_over);
                } else {
                    navigateForResult(AddVpnActivity.class, 367);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Native logging and the crash handler are set up before super.onCreate runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("MainActivity", "启动app");
        initNativeLog();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        // The connected flag is stored as false before teardown, so the next launch does not read
        // a connected profile. Then a checked box leads to disconnectVpn.
        if(selectedVpn!=null&&selectedVpn.isConnectStated()){
            selectedVpn.setConnectStated(false);
            addOrUpdateVpn(selectedVpn);
        }
        if(connectCheckBox.isChecked()){
            disconnectVpn();
        }
        super.onDestroy();
    }

    /**
     * 点击两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2000 ms move the task to the background instead of finishing it.
        // A press at t and the next at t+1500 hides the app; at t+2500 the toast shows again and
        // the timer restarts.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                ToastUtil.show(this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VpnSettingModel model = (VpnSettingModel) intent.getSerializableExtra("vpnDetails");
        if (model != null) {
            boolean newAccountFirstLogin = intent.getBooleanExtra("is_new_account_first_login", false);
            if (newAccountFirstLogin) {
                // For a first login on a new account the box is unchecked first, which runs
                // disconnectVpn.
                connectCheckBox.setChecked(false);
            }
            selectedVpn = model;
            addOrUpdateVpn(selectedVpn);
            passwordChanged = true;
            LoadingDialog.hide(this);
            LogUtil.info("MainActivity", "修改密码成功后返回主界面");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 动态申请外存权限返回后，启动底层日志
        if (requestCode == 1) {
            Log.i("MainActivity", "动态申请权限ok");
            LogUtil.nativeLogInit("/sdcard");
        }
    }
}
