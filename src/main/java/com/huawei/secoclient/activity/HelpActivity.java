/*
 * Menu page that opens the product introduction, application scenario and FAQ pages. initPage sets
 * the layout, initToolbar makes this activity the click listener of the three rows, and onClick
 * maps each row id to its page through navigateTo.
 */
package com.huawei.secoclient.activity;

import android.os.Bundle;
import android.view.View;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;

/**
 * 帮助页面.
 *
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 初始化toolbar.
     *
     */
    private void initToolbar() {
        showLeftTitle(true, R.string.setting);
        setToolbarTitle(R.string.help);
        findViewById(R.id.tv_product_introductions).setOnClickListener(this);
        findViewById(R.id.tv_application_scenarios).setOnClickListener(this);
        findViewById(R.id.tv_faq).setOnClickListener(this);
    }

    @Override
    protected void initPage(Bundle savedInstances) {
        // The layout must be set before initToolbar looks up its rows.
        setContentView(R.layout.activity_help);
        initToolbar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_product_introductions:
                navigateTo(ProductInstructionActivity.class);
                break;
            case R.id.tv_application_scenarios:
                navigateTo(ApplyConditionActivity.class);
                break;
            case R.id.tv_faq:
                navigateTo(FAQActivity.class);
                break;
            // Clicks from any other view do nothing.
            default:
                break;
        }
    }

}
