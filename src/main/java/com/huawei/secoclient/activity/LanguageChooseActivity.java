/*
 * Lets the user choose an automatic, Simplified Chinese or English display language.
 * initLanguageList builds three LanguageModel entries, shown in the order automatic, Chinese,
 * English with indexes 3, 1 and 2, and marks the one matching the "selectIndex" extra. initView
 * then hands that list to a LanguageAdapter, so the list has to be built first. Tapping an entry
 * that is not selected saves its index as "languageIndex" in the "language" preferences, the value
 * the help and license pages read, and closes the screen once the change is applied and announced.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.adapter.LanguageAdapter;
import com.huawei.secoclient.app.LogManager;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.LanguageModel;
import com.huawei.secoclient.util.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言选择页面 .
 *
 */

public class LanguageChooseActivity extends BaseActivity {

    private ListView languageList;

    private LanguageAdapter languageAdapter;

    private List<LanguageModel> languages;

    /**
     * 0 means nothing chosen, 1 Chinese, 2 English, 3 automatic; a tap overwrites it before the
     * selected check.
     */
    private int selectedIndex = 0;

    /**
     * 初始化语言列表数据.
     *
     */
    private void initLanguageList() {
        languages = new ArrayList<>();
        LanguageModel chineseLanguage = new LanguageModel("中文简体", false, 1);
        LanguageModel englishLanguage = new LanguageModel("English", false, 2);
        LanguageModel autoLanguage = new LanguageModel(getResources().getString(R.string.auto), false, 3);
        // A missing extra gives 0, which selects the automatic entry.
        selectedIndex = getIntent().getIntExtra("selectIndex", 0);
        // Both 0, meaning nothing saved yet, and 3 select the automatic entry; every branch below
        // marks autoLanguage regardless of the locale.
        if (selectedIndex == 0 || selectedIndex == 3) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            if ("zh".equals(language)) {
                if ("CN".equals(country)) {
                    autoLanguage.setSelected(true);
                } else {
                    autoLanguage.setSelected(true);
                }
            } else {
                autoLanguage.setSelected(true);
            }

        } else if (selectedIndex == 1) {
            chineseLanguage.setSelected(true);
        } else {
            englishLanguage.setSelected(true);
        }
        languages.add(autoLanguage);
        languages.add(chineseLanguage);
        languages.add(englishLanguage);
    }

    private void initView() {
        this.showLeftTitle(true, R.string.setting);
        this.setToolbarTitle(R.string.view_language);
        languageList = (ListView) findViewById(R.id.language_list);
        bindAdapter();
    }

    private void bindAdapter() {
        // The adapter is created once and reused if bindAdapter runs again.
        if (languageAdapter == null) {
            languageAdapter = new LanguageAdapter(this);
        }
        languageList.setAdapter(languageAdapter);
        languageAdapter.setData(languages);
        languageAdapter.notifyDataSetChanged();
        languageAdapter.setOnLanguageClickListener(new LanguageAdapter.OnLanguageClickListener() {

            @Override
            public void onLanguageClick(View view) {
                // The tapped row carries its LanguageModel as the view tag.
                LanguageModel language = (LanguageModel) view.getTag();

                // Any index other than 1 or 2 maps to 3, the automatic choice.
                if (language.getIndex() == 1) {
                    selectedIndex = 1;
                } else if (language.getIndex() == 2) {
                    selectedIndex = 2;
                } else {
                    selectedIndex = 3;
                }
                // Tapping the entry that is already selected does nothing. Otherwise the choice is
                // saved, the language is applied, MainActivity is notified through the local
                // broadcast, the feedback template is rebuilt, and the screen closes.
                if (!language.isSelected()) {
                    SharedPreferences pref = getSharedPreferences("language", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("languageIndex", selectedIndex);
                    // commit writes synchronously, so the value is stored before LanguageUtil
                    // applies it and before the other screens read it.
                    editor.commit();
                    LanguageUtil.setLanguage(selectedIndex, LanguageChooseActivity.this);
                    Intent intent = new Intent();
                    intent.setAction("com.huawei.secoclient.inform_mainActivity_change_language");
                    LocalBroadcastManager.getInstance(LanguageChooseActivity.this).sendBroadcast(intent);
                    LogManager.initFeedbackTemplate(LanguageChooseActivity.this);
                    // Closes through onBackPressed, returning to the previous screen.
                    LanguageChooseActivity.this.onBackPressed();
                }
            }
        });
    }
    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_choose_language);
        initLanguageList();
        initView();
    }
}
