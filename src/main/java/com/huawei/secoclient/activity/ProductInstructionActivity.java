/*
 * Shows the product help page from a local HTML asset, in Chinese or English. onCreate reads the
 * stored language index through LanguageUtil and then configures the toolbar and WebView, so the
 * index is known before the page is chosen. initPage also inflates the same layout and runs
 * initViews.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;

public class ProductInstructionActivity extends BaseActivity {
    private WebView webView;
    private int languageIndex;

    private void readLanguageIndex() {

        SharedPreferences sharedPreferences =
                getSharedPreferences("language", MODE_PRIVATE);
        int storedIndex = sharedPreferences.getInt("languageIndex", 0);
        languageIndex = LanguageUtil.getLanguageType(storedIndex, this);
    }

    private void initViews() {
        setToolbarTitle(R.string.product_introductions);
        showLeftTitle(true, R.string.help);
        webView = (WebView) findViewById(R.id.web_view_product_instruction);
        webView.getSettings().setJavaScriptEnabled(false);

        // Only a mapped language type of 1 loads the Chinese page. Every other value, including
        // the default mapping of an unset preference, loads the English page.
        if (languageIndex == 1) {
            webView.loadUrl("file:///android_asset/help_doc_page01_zh.html");
        } else {
            webView.loadUrl("file:///android_asset/help_doc_page01_en.html");
        }

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_instrution);
        initViews();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_instrution);
        // The language index must be read before initViews, because initViews picks the asset from
        // it.
        readLanguageIndex();
        initViews();

    }
}
