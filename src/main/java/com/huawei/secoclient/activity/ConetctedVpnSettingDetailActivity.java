/*
 * Shows the details of the current VPN connection read-only: mode, name, gateway, port, tunnel
 * mode, algorithm and the virtual IP held by VpnApp. The model arrives as the "vpnDetails"
 * serializable extra, which initPage reads before initToolbar fills the views from it. The
 * password row hands the same model to ModifyPasswordActivity, and the logout button closes the
 * screen with RESULT_OK.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;

/**
 * 已经连接成功后的vpn连接信息 .
 *
 */
public class ConetctedVpnSettingDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * vpn模式.
     */
    private TextView modeText;

    /**
     * vpn连接名称.
     */
    private TextView connectNameText;

    /**
     * vpn连接地址.
     */
    private TextView gatewayAddText;

    /**
     * vpn连接端口.
     */
    private TextView portText;

    /**
     * 隧道模式.
     */
    private TextView tunnelMoldText;

    /**
     * vpn连接IP.
     */
    private TextView connectIpText;

    /**
     * vpn连接国密算法展示.
     */
    private TextView algorithmText;
    /**
     * vpn连接的信息体.
     */
    private VpnSettingModel vpnModel;

    private Context context;

    /**
     * 初始化toolbar.
     *
     */
    private void initToolbar() {
        setToolbarTitle(R.string.edit);
        showLeftTitle(true, R.string.homepage);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.tv_password).setOnClickListener(this);
        modeText = (TextView) findViewById(R.id.tv_mode);
        connectNameText = (TextView) findViewById(R.id.tv_connect_name);
        gatewayAddText = (TextView) findViewById(R.id.tv_gateway_add);
        portText = (TextView) findViewById(R.id.tv_port);
        tunnelMoldText = (TextView) findViewById(R.id.tv_tunnel_mold);
        connectIpText = (TextView) findViewById(R.id.tv_connect_ip);
        algorithmText = (TextView) findViewById(R.id.tv_connect_algorithm);
        // The formatted virtual IP, set by SslVpnService when the interface is built.
        connectIpText.setText(VpnApp.getVirtualIp());

        // Without the extra, only the virtual IP is filled and the other views keep their layout
        // text.
        if (vpnModel != null) {
            modeText.setText(vpnModel.getMode());
            connectNameText.setText(vpnModel.getConnectName());
            gatewayAddText.setText(vpnModel.getConnectIp());
            portText.setText(vpnModel.getConnectPort());
            // Same mapping as in AddVpnActivity: 0 is safe, 1 is fast, any other value is the
            // adapter mode.
            if (vpnModel.getTunnelMold() == 0x00) {
                tunnelMoldText.setText(R.string.tunnel_mold_safe);
            } else if (vpnModel.getTunnelMold() == 0x01) {
                tunnelMoldText.setText(R.string.tunnel_mold_fast);
            } else {
                tunnelMoldText.setText(R.string.tunnel_mold_adapter);
            }
            // 0 shows RSA and any other value shows the GM choice; AddVpnActivity stores 1 when
            // the algorithm box is checked.
            if (vpnModel.getGmAlgorithm() == 0x00) {
                algorithmText.setText(getResources().getString(R.string.rsa_algorithm));
            } else {
                algorithmText.setText(getResources().getString(R.string.GM_choose));
            }
        }
    }

    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_vpn_setting_detail);
        // Must be read before initToolbar, which fills the views from vpnModel.
        vpnModel = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        context = this;
        initToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only passed to the base class; this screen does not react to them.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_password:
                Intent passwordIntent = new Intent(this, ModifyPasswordActivity.class);
                // The model is passed on unchanged under the same "vpnDetails" key this screen
                // reads.
                passwordIntent.putExtra("vpnDetails", vpnModel);
                startActivity(passwordIntent);
                break;
            case R.id.btn_logout:
                // Logout returns RESULT_OK with no data and closes; the activity that opened this
                // screen receives that result.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

}
