/*
 * Shows a list of LanguageModel rows, each with the language name and a radio button checked from
 * the model's selected flag, and passes every row tap to one listener. setData swaps the backing
 * list, and setOnLanguageClickListener sets the receiver of taps. The click handler reads the
 * listener when the tap happens, so a listener set after the rows were drawn still gets the taps.
 * The adapter keeps no selection of its own, and setData does not redraw, so refreshing the list
 * is left to the caller.
 */
package com.huawei.secoclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseListAdapter;
import com.huawei.secoclient.mode.LanguageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言列表适配器：点击的行以其LanguageModel为tag交给监听器
 */
public class LanguageAdapter extends BaseListAdapter {
    /**
     * Starts empty, so getCount returns 0 before setData runs; setData stores whatever list it is
     * given, so passing null makes getCount throw.
     */
    private List<LanguageModel> languages = new ArrayList<>();
    private OnLanguageClickListener listener;

    public interface OnLanguageClickListener {
        void onLanguageClick(View view);
    }

    public LanguageAdapter(Context context) {
        super(context);
    }

    public void setData(List<LanguageModel> languages) {
        this.languages = languages;
    }

    public void setOnLanguageClickListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public LanguageModel getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_language_layout, parent, false);
        }
        LanguageModel language = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_language_name)).setText(language.getName());
        ((RadioButton) convertView.findViewById(R.id.rb_language_selected)).setChecked(language.isSelected());
        // The listener receives only the View, so the row's model rides on the tag and is read
        // back with v.getTag().
        convertView.setTag(language);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLanguageClick(v);
                }
            }
        });
        return convertView;
    }
}
