/*
 * Collects the settings for a new VPN connection, checks them, and hands them back to the starting
 * activity as a VpnSettingModel under the "vpnModel" extra with RESULT_OK; nothing is written to
 * storage here. initPage builds the views and input filters, then reads the saved connections
 * through VpnSettingStore so saveVpnConfig can reject a name already in use. The mode and tunnel
 * rows open chooser screens for a result with request codes 366 and 1001. onActivityResult keeps
 * the answers in vpnMold and tunnelMold, which saveVpnConfig reads when the save title is tapped.
 */
package com.huawei.secoclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.InputValidator;
import com.huawei.secoclient.util.ToastUtil;
import com.huawei.secoclient.util.VpnSettingStore;

import java.util.List;

/**
 * 添加VPN连接页面 .
 */
public class AddVpnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * vpn模式显示.
     */
    private TextView moldText;

    /**
     * 连接名称输入框.
     */
    private EditText connectNameEdit;

    /**
     * 网关输入框.
     */
    private EditText gatewayAddEdit;

    /**
     * 端口输入框.
     */
    private EditText portEdit;

    /**
     * 隧道模式显示.
     */
    private TextView tunnelMoldText;

    /**
     * vpn连接的模式 .
     */
    private String vpnMold = "SSL";

    /**
     * 隧道模式 .
     */
    private int tunnelMold = 2;

    /**
     * 国密算法选择 .
     */
    private CheckBox algorithmCheckBox;

    /**
     * Connections already saved in the store, loaded in initPage; saveVpnConfig only reads it to
     * refuse duplicate names, and skips that check when it is null or empty.
     */
    public List<VpnSettingModel> vpnModels;

    /**
     * VPN连接的持久化.
     */
    private VpnSettingStore vpnConfigStore;

    /**
     * Stays 0 unless the algorithm box is checked when saving, in which case the model gets 1.
     */
    private int gmAlgorithm;

    /**
     * 初始化toolbar.
     *
     */
    private void initToolbar() {
        showLeftTitle(false, R.string.cancel);
        showRightTitle(R.string.save);
        setToolbarTitle(R.string.add_config);
        findViewById(R.id.rl_mold).setOnClickListener(this);
        findViewById(R.id.toolbar_left_title).setOnClickListener(this);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        findViewById(R.id.rl_tunnel).setOnClickListener(this);
        moldText = (TextView) findViewById(R.id.tv_mold);
        connectNameEdit = (EditText) findViewById(R.id.et_connect_name);
        gatewayAddEdit = (EditText) findViewById(R.id.et_gateway_add);
        portEdit = (EditText) findViewById(R.id.et_port);
        tunnelMoldText = (TextView) findViewById(R.id.tv_tunnel_mold);
        algorithmCheckBox = (CheckBox) findViewById(R.id.cbx_algorithm);

        // Each inserted piece, a typed character or a pasted string, is kept whole if
        // InputValidator.isValidName accepts it and dropped whole otherwise; text already in the
        // field is not checked again.
        connectNameEdit.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && InputValidator.isValidName(source.toString())) {
                    return source;
                }
                return "";
            }
        }});

        portEdit.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // Checks the value the field would hold with the new text in place of the
                    // replaced range, so 6553 followed by 6 is refused at 65536 but 6553 followed by
                    // 5 gives 65535. Text that does not parse, such as a minus sign, is refused.
                    // Returning null keeps the input unchanged.
                    if (InputValidator.isInRange(0, 65535, Integer.parseInt(new StringBuilder(dest)
                            .replace(dstart, dend, source.subSequence(start, end).toString()).toString()))) {
                        return null;
                    }
                } catch (NumberFormatException nfe) {
                }
                // Returning an empty string drops the new text. Deleting still works, because a
                // deletion's source is already empty, so even clearing the field, which makes
                // parseInt fail, goes through.
                return "";
            }
        }});

    }

     /**
     * 保存vpn配置.
     *
     */
    private void saveVpnConfig() {

        // Checks run in this order, and the first failure shows its message and returns with the
        // screen still open: name present, name not already saved, gateway present, gateway an IP
        // or domain, port present.
        String connectName = connectNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(connectName)) {
            ToastUtil.show(this, R.string.please_input_connect_name);
            return;
        }
        if (vpnModels != null && vpnModels.size() > 0) {
            for (VpnSettingModel vpnModel : vpnModels) {
                // The trimmed name is compared with equals, so case matters: "Office" and "office"
                // count as different names.
                if (connectName.equals(vpnModel.getConnectName())) {
                    ToastUtil.show(this, R.string.add_vpn_name_again);
                    return;
                }
            }
        }
        String gatewayAdd = gatewayAddEdit.getText().toString().trim();
        if (gatewayAdd == null || TextUtils.isEmpty(gatewayAdd)) {
            ToastUtil.show(this, R.string.please_input_connect_address);
            return;
        } else if (!InputValidator.isValidIp(gatewayAdd) && !InputValidator.isValidDomain(gatewayAdd)) {
            showErrorDialog(R.string.not_mather_ip_remind);
            return;
        }
        String port = portEdit.getText().toString().trim();

        // The port filter already keeps values between 0 and 65535, so only an empty port is
        // checked here.
        if (TextUtils.isEmpty(port)) {
            ToastUtil.show(this, R.string.please_input_connect_port);
            return;
        }
        if (algorithmCheckBox.isChecked()) {
            gmAlgorithm = 1;
        }
        VpnSettingModel vpnSettingDetail = new VpnSettingModel(connectName, port, gatewayAdd, tunnelMold, vpnMold, false, gmAlgorithm);
        Intent intent = new Intent();
        intent.putExtra("vpnModel", vpnSettingDetail);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示错误提示框.
     *
     * @param resId 错误提示字符串
     */
    private void showErrorDialog(@StringRes int resId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        CustomDialog dialog = builder.setMessage(resId)
                .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm only dismisses the dialog; the user stays on the form to correct
                        // the address.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activtiy_add_vpn);
        initToolbar();
        vpnConfigStore = new VpnSettingStore(this, "secoClientVpn");
        // Read once when the page opens, so duplicates are checked against the list as it was
        // then.
        vpnModels = vpnConfigStore.getSettingList("com.huawei.secoclient.vpn.config");
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser leaves the previous mode or tunnel value unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // A missing extra yields -1, which like any value other than 0 or 1 is shown as
                // the adapter tunnel mode; the default 2 shows the same label.
                tunnelMold = data.getIntExtra("tunnel_model", -1);
                if (tunnelMold == 0x00) {
                    tunnelMoldText.setText(R.string.tunnel_mold_safe);
                } else if (tunnelMold == 0x01) {
                    tunnelMoldText.setText(R.string.tunnel_mold_fast);
                } else {
                    tunnelMoldText.setText(R.string.tunnel_mold_adapter);
                }
                break;
            case 366:
                // The returned string is shown as is, and saveVpnConfig stores it unchanged as the
                // mode.
                vpnMold = data.getStringExtra("vpn_mold");
                moldText.setText(vpnMold);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mold:
                Intent intent = new Intent(this, VpnMoldSelectActivity.class);
                startActivityForResult(intent, 366);
                break;
            case R.id.toolbar_left_title:
                // Cancelling finishes without setResult, so the caller sees RESULT_CANCELED and no
                // model.
                this.finish();
                break;
            case R.id.toolbar_right_title:
                saveVpnConfig();
                break;
            case R.id.rl_tunnel:
                Intent tunnelIntent = new Intent(this, TunnelModelChooseActivity.class);
                tunnelIntent.setAction("AddVpnActivity");
                tunnelIntent.putExtra("tunnelmodel", tunnelMold);
                startActivityForResult(tunnelIntent, 1001);
                break;
            default:
                break;
        }
    }

}
