/*
 * Shows the privacy statement from a local HTML asset, in Chinese or English. initPage reads the
 * stored language index through LanguageUtil before initViews picks the asset, and JavaScript in
 * the WebView stays off.
 */
package com.huawei.secoclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.util.LanguageUtil;

/**
 * 用户中心隐私声明.
 */
public class UserPrivateDeclareActivity extends BaseActivity {
    private WebView webView;
    private int languageIndex;

    private void readLanguageIndex() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("language", MODE_PRIVATE);
        int storedIndex = sharedPreferences.getInt("languageIndex", 0);
        // An unset preference gives index 0, which is then mapped by LanguageUtil.
        languageIndex = LanguageUtil.getLanguageType(storedIndex, this);
    }

    private void initViews() {
        setToolbarTitle(R.string.user_privacy);
        showLeftTitle(true, R.string.about);
        webView = (WebView) findViewById(R.id.webView_user_private_declare);
        webView.getSettings().setJavaScriptEnabled(false);
        // Only a mapped language type of 1 gets the Chinese page. Every other value gets the
        // English page.
        if(languageIndex == 1){
            webView.loadUrl("file:///android_asset/PrivacyCH.html");
        }else{
            webView.loadUrl("file:///android_asset/PrivacyEN.html");
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_private_declare);
        readLanguageIndex();
        initViews();
    }
}
