/*
 * Lets the user pick the VPN type from a list holding a single "SSL" entry. Confirm always returns
 * "SSL" under "vpn_mold" with RESULT_OK.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.adapter.VpnMoldAdapter;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnMoldBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择VPN类型页面
 */
public class VpnMoldSelectActivity extends BaseActivity {
    private ListView listView;
    private void initMoldList() {
        List<VpnMoldBean> vpnMolds = new ArrayList<>();
        // The only entry is created already selected, so the list never starts with no choice.
        vpnMolds.add(new VpnMoldBean("SSL", true));
        VpnMoldAdapter adapter = new VpnMoldAdapter(this, vpnMolds, R.layout.item_vpn_mold_layout);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        showLeftTitle(true, R.string.add_config);
        setToolbarTitle(R.string.mold);
        showRightTitle(R.string.confirm);
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.toolbar_right_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned type does not depend on list interaction, since "SSL" is the only
                // option.
                setResult(RESULT_OK, new Intent().putExtra("vpn_mold", "SSL"));
                finish();
            }
        });
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vpn_mold_select);
        // initViews must run first: it assigns listView, which initMoldList then gives its adapter.
        initViews();
        initMoldList();
    }


}
