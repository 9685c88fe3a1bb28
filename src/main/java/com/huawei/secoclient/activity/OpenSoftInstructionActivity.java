/*
 * Shows the open-source notice as a local HTML asset in a WebView. initPage inflates the layout,
 * reads the stored language index and then sets up the toolbar titles and the WebView.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;

/**
 * 开源软件声明页面.
 */
public class OpenSoftInstructionActivity extends BaseActivity {
    private WebView webView;
    private int languageIndex;

    private void readLanguageIndex() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("language", MODE_PRIVATE);
        // If the "language" preferences have never been written, the index defaults to 0 before
        // LanguageUtil maps it.
        int storedIndex = sharedPreferences.getInt("languageIndex", 0);
        languageIndex = LanguageUtil.getLanguageType(storedIndex, this);
    }

    private void initViews() {
        setToolbarTitle(R.string.app_directions);
        showLeftTitle(true, R.string.about);
        webView = (WebView) findViewById(R.id.webView_open_source_instruction);
        // JavaScript stays off, so the asset is shown as static markup only.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("file:///android_asset/openSource.html");

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_open_source_notice);
        // readLanguageIndex runs before initViews, so languageIndex is set before any view is
        // configured.
        readLanguageIndex();
        initViews();
    }
}
