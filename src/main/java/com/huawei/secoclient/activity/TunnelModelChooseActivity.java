/*
 * Lets the user pick one of three tunnel modes with radio buttons and returns it to the caller.
 * The intent action sets the back-title text, and the "tunnelmodel" extra preselects a button.
 * Saving returns the selected mode as "tunnel_model" with RESULT_OK and closes the screen.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;

/**
 * 隧道模式设置页面
 */
public class TunnelModelChooseActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private RadioGroup modeGroup;
    private RadioButton safeButton;
    private RadioButton fastButton;
    private RadioButton adapterButton;
    /**
     * Mode codes are 0 safe, 1 fast, 2 adaptive. It defaults to adaptive if no radio change event
     * ever fires.
     */
    private int selectedModel = 2;
    private int tunnelModel = 2;
    private String action;

    private void initToolbar() {
        showLeftTitle(true, R.string.add_config);
        showRightTitle(R.string.save);
        setToolbarTitle(R.string.tunnel_mold);
        if ("AddVpnActivity".equals(action)) {
            showLeftTitle(true, R.string.add_config);
        } else {
            showLeftTitle(true, R.string.edit);
        }

        adapterButton = (RadioButton) findViewById(R.id.rbt_adapter);
        fastButton = (RadioButton) findViewById(R.id.rbt_fast);
        safeButton = (RadioButton) findViewById(R.id.rbt_safe);
        modeGroup = (RadioGroup) findViewById(R.id.rg_mold);
        findViewById(R.id.toolbar_right_title).setOnClickListener(this);
        // The listener is registered before the initial setChecked call. That way the preselection
        // fires onCheckedChanged and selectedModel matches it. For example, extra 0 checks the
        // safe button, sets selectedModel to 0, and an immediate save returns 0.
        modeGroup.setOnCheckedChangeListener(this);

        // 0: safe, 1: fast, 2: adaptive
        if (tunnelModel == 0) {
            safeButton.setChecked(true);
        } else if (tunnelModel == 1) {
            fastButton.setChecked(true);
        } else if (tunnelModel == 2) {
            adapterButton.setChecked(true);
        }

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_tunnel_model);
        action = getIntent().getAction();
        // A missing extra gives 2, so the adaptive button is checked. A value outside 0 to 2
        // checks nothing and leaves selectedModel at 2.
        tunnelModel = getIntent().getIntExtra("tunnelmodel", 2);
        initToolbar();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rbt_safe:
                selectedModel = 0;
                break;
            case R.id.rbt_fast:
                selectedModel = 1;
                break;
            case R.id.rbt_adapter:
                selectedModel = 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_title:
                Intent intent = new Intent();
                // The key here is "tunnel_model", which differs from the "tunnelmodel" input key.
                // Callers read this one in onActivityResult.
                intent.putExtra("tunnel_model", selectedModel);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
