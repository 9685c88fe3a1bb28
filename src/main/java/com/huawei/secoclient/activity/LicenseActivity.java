/*
 * Shows the license text from the app's assets in a WebView, in Chinese or English according to
 * the stored language setting. initPage reads the language before initWebView, because initWebView
 * picks the file from languageIndex.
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
 * 许可证页面 .
 *
 */
public class LicenseActivity extends BaseActivity {

    /**
     * 许可证显示.
     */
    private WebView webView;

    private int languageIndex;

    /**
     * 读取语言设置.
     *
     */
    private void readLanguageIndex() {
        SharedPreferences preferences = getSharedPreferences("language", Context.MODE_PRIVATE);
        // 0 is used when no language has been saved.
        int storedIndex = preferences.getInt("languageIndex", 0);
        this.languageIndex = LanguageUtil.getLanguageType(storedIndex, LicenseActivity.this);
    }

    /**
     * 初始化webView.
     *
     */
    private void initWebView() {
        setToolbarTitle(R.string.huawei_licence);
        showLeftTitle(true, R.string.about);
        webView = (WebView) findViewById(R.id.webView_license);
        webView.getSettings().setJavaScriptEnabled(false);
        // Only language type 1 loads the Chinese license; every other value loads the English one.
        if (languageIndex == 1) {
            webView.loadUrl("file:///android_asset/licenceCHN.html");
        } else {
            webView.loadUrl("file:///android_asset/licenceENG.html");
        }
    }

    /**
     * 页面初始化.
     *
     * @param savedInstances 页面信息
     */
    @Override
    protected void initPage(Bundle savedInstances) {
        setContentView(R.layout.activity_license);
        readLanguageIndex();
        initWebView();
    }
}
