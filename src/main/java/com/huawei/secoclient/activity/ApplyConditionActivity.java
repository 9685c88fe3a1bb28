/*
 * Shows the application scenario help page from the app's assets in a WebView, in Chinese or
 * English according to the stored language setting. initPage reads the language before
 * initWebView, because initWebView picks the file from languageIndex.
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
 * 应用场景 .
 *
 */
public class ApplyConditionActivity extends BaseActivity {

    /**
     * 应用场景显示.
     */
    private WebView webView;

    private int languageIndex;

    /**
     * 读取语言设置.
     *
     */
    private void readLanguageIndex() {
        SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        // Defaults to 0 when no language was ever saved.
        int storedIndex = preferences.getInt("languageIndex", 0);
        this.languageIndex = LanguageUtil.getLanguageType(storedIndex, ApplyConditionActivity.this);
    }

    /**
     * 初始化webView.
     *
     */
    private void initWebView() {
        setToolbarTitle(R.string.ssl_vpn);
        showLeftTitle(true, R.string.help);
        webView = (WebView) findViewById(R.id.webView_apply_condition);
        webView.getSettings().setJavaScriptEnabled(false);
        // Only language type 1 gets the Chinese page; every other value from LanguageUtil falls
        // back to English.
        if (languageIndex == 1) {
            webView.loadUrl("file:///android_asset/help_doc_page02_zh.html");
        } else {
            webView.loadUrl("file:///android_asset/help_doc_page02_en.html");
        }
    }

    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_apply_condition);
        readLanguageIndex();
        initWebView();
    }
}
