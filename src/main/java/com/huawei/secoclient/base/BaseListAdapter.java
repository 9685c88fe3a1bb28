/*
 * Abstract BaseAdapter that keeps the given context and a LayoutInflater built from it, for
 * subclasses to use when creating item views.
 */
package com.huawei.secoclient.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
}
