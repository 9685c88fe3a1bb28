/*
 * Lists VPN connection profiles with their connection name and a radio button from each profile's
 * selected flag, and routes two kinds of tap to one listener. A tap on the row reports a
 * selection, and a tap on its detail view asks for details. setConnectState records whether a
 * tunnel is up and redraws; while it is true, row taps are dropped so the selection cannot change
 * mid-connection, but detail taps still go through. The adapter never changes a selected flag
 * itself.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseListAdapter;
import com.huawei.secoclient.mode.VpnSettingModel;

import java.util.List;

/**
 * VPN连接列表适配器：显示连接名称与选中状态，连接中不能切换选中项
 */
public class VpnSettingAdapter extends BaseListAdapter {
    private List<VpnSettingModel> vpnList;
    private int layoutId;
    /**
     * Defaults to false, so rows can be selected until setConnectState(true) is called.
     */
    private boolean connected;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemSelected(VpnSettingModel vpnModel);

        void onDetailClick(VpnSettingModel vpnModel);
    }

    public VpnSettingAdapter(Context context, List<VpnSettingModel> vpnList, int layoutId) {
        super(context);
        this.vpnList = vpnList;
        this.layoutId = layoutId;
    }

    /**
     * The click handlers read connected at tap time, so the new value applies even to rows already
     * on screen; the redraw refreshes the radio buttons.
     */
    public void setConnectState(boolean connected) {
        this.connected = connected;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem still expects a non-null list.
        return vpnList == null ? 0 : vpnList.size();
    }

    @Override
    public VpnSettingModel getItem(int position) {
        return vpnList.get(position);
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
        // Declared final so the handlers below capture this position's model. Both handlers are
        // set again on every getView, so a recycled row never reports the profile it showed
        // before.
        final VpnSettingModel vpnModel = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_vpn_name)).setText(vpnModel.getConnectName());
        ((RadioButton) convertView.findViewById(R.id.rb_vpn_selected)).setChecked(vpnModel.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected && listener != null) {
                    listener.onItemSelected(vpnModel);
                }
            }
        });
        convertView.findViewById(R.id.tv_vpn_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(vpnModel);
                }
            }
        });
        return convertView;
    }
}
