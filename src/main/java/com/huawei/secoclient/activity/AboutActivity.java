/*
 * Shows the app version and leads to the usage instructions, privacy declaration and license
 * pages. initPage sets the layout before initToolbar looks up the views, and onClick sends each
 * tapped row to its page through navigateTo.
 */
package com.huawei.secoclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.CommonUtil;

/**
 * About页面.
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 版本显示
     */
    private TextView versionText;
    /**
     * huawei license
     */
    private TextView licenseText;

    /**
     * 初始化toolbar.
     *
     */
    private void initToolbar() {
        showLeftTitle(true, R.string.setting);
        setToolbarTitle(R.string.about);
        versionText = (TextView) findViewById(R.id.tv_app_version);
        findViewById(R.id.tv_directions).setOnClickListener(this);
        findViewById(R.id.tv_user_privacy).setOnClickListener(this);
        // The version from CommonUtil is prefixed with "V ", so a version 2.1 is shown as "V 2.1".
        versionText.setText("V " + CommonUtil.getAppVersion(this));

        licenseText = (TextView) findViewById(R.id.tv_license);
        licenseText.setOnClickListener(this);
    }

    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        // The layout has to be in place before initToolbar, because its findViewById calls search
        // this content view.
        setContentView(R.layout.activity_about);
        initToolbar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_directions:
                navigateTo(OpenSoftInstructionActivity.class);
                break;
            case R.id.tv_user_privacy:
                navigateTo(UserPrivateDeclareActivity.class);
                break;
            case R.id.tv_license:
                navigateTo(LicenseActivity.class);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
