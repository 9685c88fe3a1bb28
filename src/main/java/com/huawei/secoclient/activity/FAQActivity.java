/*
 * Shows the frequently asked questions page from the app's assets in a WebView, in Chinese or
 * English according to the stored language setting. initPage reads the language first, since
 * initWebView chooses the file from languageIndex.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;

/**
 * 常见问题 .
 *
 */
public class FAQActivity extends BaseActivity {

    /**
     * 常见问题显示.
     */
    private WebView webView;

    private int languageIndex;

    /**
     * 读取语言设置.
     *
     */
    private void readLanguageIndex() {
        SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        // 0 is used when no language has been saved yet.
        int storedIndex = preferences.getInt("languageIndex", 0);
        this.languageIndex = LanguageUtil.getLanguageType(storedIndex, FAQActivity.this);
    }
    /**
     * 初始化webView.
     *
     */
    private void initWebView() {
        showLeftTitle(true, R.string.help);
        setToolbarTitle(R.string.faq);
        webView = (WebView) findViewById(R.id.webView_faq);
        webView.getSettings().setJavaScriptEnabled(false);
        // Only language type 1 loads the Chinese page; all other values load the English one.
        if (languageIndex == 1) {
            webView.loadUrl("file:///android_asset/help_doc_page03_zh.html");
        } else {
            webView.loadUrl("file:///android_asset/help_doc_page03_en.html");
        }
    }


    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_frequent_ask_question);
        readLanguageIndex();
        initWebView();
    }
}
