/*
 * Lists VpnMoldBean choices, each row showing the bean's name and a radio button checked from its
 * selected flag. The row layout is passed in, so it must contain tv_mold_name and rb_mold_selected
 * or getView fails. No click handlers are set here, so selection is left to the list's own item
 * clicks.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseListAdapter;
import com.huawei.secoclient.mode.VpnMoldBean;

import java.util.List;

/**
 * VPN类型列表适配器
 */
public class VpnMoldAdapter extends BaseListAdapter {
    /**
     * Held as given, not copied; getCount and getItem read it directly, so a null list makes them
     * throw.
     */
    private List<VpnMoldBean> molds;
    private int layoutId;

    public VpnMoldAdapter(Context context, List<VpnMoldBean> molds, int layoutId) {
        super(context);
        this.molds = molds;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return molds.size();
    }

    @Override
    public VpnMoldBean getItem(int position) {
        return molds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }
        VpnMoldBean mold = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_mold_name)).setText(mold.getName());
        ((RadioButton) convertView.findViewById(R.id.rb_mold_selected)).setChecked(mold.isSelected());
        return convertView;
    }
}
