/*
 * Edits a VPN configuration that is not the connected one: gateway address, port, tunnel mode,
 * algorithm flag and auto-login. Save validates the fields, writes them into the model from the
 * "vpnDetails" extra and returns it with RESULT_OK. The logout button asks for confirmation and
 * returns the model with a "delete_vpn" flag. The tunnel row opens TunnelModelChooseActivity with
 * request code 1001, and onActivityResult applies the chosen mode to the label and to tunnelMold.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.InputValidator;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;
import com.huawei.secoclient.util.ToastUtil;

import java.util.ArrayList;

/**
 * 非选中Vpn配置页面.
 */
public class UnConnectedVpnSettingDetailActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView modeText;
    private TextView connectNameText;
    private EditText gatewayIpEdit;
    private EditText portEdit;
    private RelativeLayout autoStatusLayout;
    private CheckBox autoLoadCheck;
    private CheckBox algorithmCheck;
    private VpnSettingModel vpnSetting;
    private TextView tunnelMoldText;
    /**
     * Codes are 0 safe, 1 fast, 2 adaptive. The field is copied into the model only on save.
     */
    private int tunnelMold = 2;
    /**
     * True only while the auto-login box is unchecked after a change. On save it triggers removal
     * of this configuration from the stored auto-login list.
     */
    private boolean autoLoadChanged = false;
    /**
     * Starts at 0 and is set to 1 only when the algorithm box is checked at save time.
     */
    private int gmAlgorithm = 0;

    private void initViews() {
        showLeftTitle(true, R.string.homepage);
        setToolbarTitle(R.string.edit);
        showRightTitle(R.string.save);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.rl_tunnel).setOnClickListener(this);
        tunnelMoldText = (TextView) findViewById(R.id.tv_tunnel_mold);
        modeText = (TextView) findViewById(R.id.tv_mode);
        connectNameText = (TextView) findViewById(R.id.tv_connect_name);
        gatewayIpEdit = (EditText) findViewById(R.id.et_gateway_ip);
        portEdit = (EditText) findViewById(R.id.et_port);
        autoLoadCheck = (CheckBox) findViewById(R.id.cbx_auto_load);
        autoStatusLayout = (RelativeLayout) findViewById(R.id.auto_status_lay);
        algorithmCheck = (CheckBox) findViewById(R.id.cbx_algorithm);
        // The auto-login row is visible only for configurations that already have auto-login on,
        // so the box can only be turned off here.
        if (vpnSetting != null) {
            if (vpnSetting.isAutoLoad()) {
                autoStatusLayout.setVisibility(View.VISIBLE);
                autoLoadCheck.setChecked(true);
            } else {
                autoStatusLayout.setVisibility(View.GONE);
                autoLoadCheck.setChecked(false);
            }
            if (vpnSetting.getGmAlgorithm() == 0) {
                algorithmCheck.setChecked(false);
            } else {
                algorithmCheck.setChecked(true);
            }
        }
        autoLoadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    autoLoadChanged = true;
                } else {
                    autoLoadChanged = false;

                }

            }
        });
        // Rejects any edit whose result would not be a port from 0 to 65535. The filter parses the
        // existing text with the new characters in place of the replaced range. Example: with
        // "6553" already present, typing "6" gives 65536, so "" is returned and the keystroke is
        // dropped. Typing "5" gives 65535 and returns null, which keeps the input.
        portEdit.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {
                        try {
                            if (InputValidator.isInRange(0, 65535,
                                    Integer.parseInt(new StringBuilder(dest).replace(dstart, dend,
                                            source.subSequence(start, end).toString()).toString()))) {
                                return null;
                            }
                        } catch (NumberFormatException e) {
                            // Non-numeric input, or an edit that leaves nothing to parse, is
                            // replaced by "" and so rejected.
                            return "";
                        }

                        return "";
                    }
                }
        });

        if (vpnSetting != null) {
            modeText.setText(vpnSetting.getMode());
            connectNameText.setText(vpnSetting.getConnectName());
            gatewayIpEdit.setText(vpnSetting.getConnectIp());
            portEdit.setText(vpnSetting.getConnectPort());
            // Any stored tunnel mode other than 0 or 1 is treated as adaptive (2) for both the
            // label and the field.
            if (vpnSetting.getTunnelMold() == 0) {
                tunnelMold = 0;
                tunnelMoldText.setText(R.string.tunnel_mold_safe);
            } else if (vpnSetting.getTunnelMold() == 1) {
                tunnelMold = 1;
                tunnelMoldText.setText(R.string.tunnel_mold_fast);
            } else {
                tunnelMold = 2;
                tunnelMoldText.setText(R.string.tunnel_mold_adapter);
            }
        }

    }

    /**
     * 返回删除信息.
     */
    private void returnDeleteResult() {
        // Sends the model back with the deletion flag and its selection state. The caller uses
        // these to remove the entry.
        Intent intent = new Intent();
        intent.putExtra("vpnDetails", vpnSetting);
        intent.putExtra("delete_vpn", true);
        if (vpnSetting.isSelected()) {
            intent.putExtra("isSelect", true);
        } else {
            intent.putExtra("isSelect", false);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 退出登录提示框.
     */
    private void showLogoutDialog() {
        // Only the confirm button leads to returnDeleteResult. Cancel just closes the dialog.
        new CustomDialog.Builder(this)
                .setMessage(R.string.exit_login_hint)
                .setBackButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnDeleteResult();
                        dialog.dismiss();

                    }
                })

                .create()
                .show();
    }


    /**
     * 显示提示框.
     */
    private void showMessageDialog(@StringRes int messageId) {
        new CustomDialog.Builder(this)
                .setMessage(messageId)
                .setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Checks run in order: non-empty address, address valid as either an IP or a host name, then
     * non-empty port. Only when all pass is the model updated and returned. A failure shows a
     * dialog or toast and keeps the screen open.
     */
    private void saveSetting() {
        String address = gatewayIpEdit.getText().toString().trim();
        if (address != null && !TextUtils.isEmpty(address)) {
            if (!InputValidator.isValidIp(address) &&
                    !InputValidator.isValidDomain(address)) {
                showMessageDialog(R.string.not_mather_ip_remind);
            } else {
                String port = portEdit.getText().toString().trim();
                if (TextUtils.isEmpty(port)) {
                    ToastUtil.show(UnConnectedVpnSettingDetailActivity.this,
                            R.string.please_input_connect_port);
                } else {
                    // Leaving the box unchecked keeps the field's current value rather than
                    // forcing 0.
                    if (algorithmCheck.isChecked()) {
                        gmAlgorithm = 1;
                    }
                    vpnSetting.setConnectIp(address);
                    vpnSetting.setConnectPort(port);
                    vpnSetting.setTunnelMold(tunnelMold);
                    vpnSetting.setGmAlgorithm(gmAlgorithm);
                    Intent intent = new Intent();
                    intent.putExtra("vpnDetails", vpnSetting);
                    if (vpnSetting.isSelected()) {
                        intent.putExtra("isSelect", true);
                    } else {
                        intent.putExtra("isSelect", false);
                    }
                    // Runs before setResult, so the stored auto-login list is already updated when
                    // the caller receives the model.
                    if (autoLoadChanged) {
                        removeFromAutoLoginList();
                    }
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }

        } else {
            ToastUtil.show(UnConnectedVpnSettingDetailActivity.this, R.string.please_input_connect_address);
        }
    }

    /**
     * Turns auto-login off on the model and rewrites the JSON list under
     * "com.huewei.secolient.auto" without it. Removal uses ArrayList.remove(Object), so the
     * model's equals decides which entry goes.
     */
    public void removeFromAutoLoginList() {
        vpnSetting.setAutoLoad(false);
        ArrayList<VpnSettingModel> savedList = JsonUtil.fromJson((String) SharedPrefUtil.
                get(this, "com.huewei.secolient.auto", ""), new TypeToken<ArrayList<VpnSettingModel>>() {
        }.getType());
        if (savedList != null && savedList.size() > 0) {
            savedList.remove(vpnSetting);
        }
        SharedPrefUtil.put(this, "com.huewei.secolient.auto", JsonUtil.toJson(savedList));
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_unconnect_vpn_setting_detail);
        // Must be set before initViews, which fills the fields and checkboxes from it when it is
        // non-null.
        vpnSetting = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode && resultCode == RESULT_OK) {
            // A missing extra yields -1, which falls through to the adaptive label.
            tunnelMold = data.getIntExtra("tunnel_model", -1);
            if (tunnelMold == 0) {
                tunnelMoldText.setText(R.string.tunnel_mold_safe);
            } else if (tunnelMold == 1) {
                tunnelMoldText.setText(R.string.tunnel_mold_fast);
            } else {
                tunnelMoldText.setText(R.string.tunnel_mold_adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.toolbar_right_title:
                saveSetting();
                break;

            case R.id.btn_logout:
                showLogoutDialog();
                break;
            case R.id.rl_tunnel:
                intent = new Intent(this, TunnelModelChooseActivity.class);
                intent.putExtra("tunnelmodel", tunnelMold);
                // 1001 is the request code that onActivityResult matches.
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }
}
