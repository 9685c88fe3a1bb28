/*
 * Settings screen that links to help, about, feedback and language choice, shows the current
 * language, and can cancel auto-login for the VPN configuration passed in the "vpnSettingModel"
 * extra. Cancelling clears the model's flag and removes the model from the JSON list stored under
 * "com.huewei.secolient.auto". It then sends a local broadcast so other components can react.
 * Views are found again and the labels refreshed on every onResume, so the language label reflects
 * a choice just made in LanguageChooseActivity.
 */
package com.huawei.secoclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.R;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 设置页面.
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private VpnSettingModel vpnSetting;
    /**
     * Holds the raw stored preference value, not a LanguageUtil type. It is passed to
     * LanguageChooseActivity as "selectIndex".
     */
    private int languageIndex = 0;
    private TextView languageText;
    private TextView autoLoadText;

    /**
     * Requires initViews to have run first, because it writes to autoLoadText and languageText.
     * The cancel-auto-login entry is selected and clickable only when the passed configuration has
     * auto-login on.
     */
    private void refreshLabels() {
        if (vpnSetting != null) {
            if (vpnSetting.isAutoLoad()) {
                autoLoadText.setSelected(true);
                autoLoadText.setClickable(true);
            } else {
                autoLoadText.setSelected(false);
                autoLoadText.setClickable(false);
            }
        }
        SharedPreferences sharedPreferences =
                getSharedPreferences("language", MODE_PRIVATE);
        languageIndex = sharedPreferences.getInt("languageIndex", 0);
        // A stored value of 0 (unset) or 3 shows the "auto" label whatever the device locale. 1
        // shows Chinese and any other value English.
        if (languageIndex == 0 || languageIndex == 3) {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            language = language.equals("zh") ? "zh" : "en";
            if ("zh".equals(language)) {
                if ("CN".equals(country)) {
                    languageText.setText(R.string.auto);
                } else {
                    languageText.setText(R.string.auto);
                }
            } else {
                languageText.setText(R.string.auto);
            }
        } else if (languageIndex == 1) {
            languageText.setText(R.string.chinese);
        } else {
            languageText.setText(R.string.english);
        }

    }

    private void initViews() {
        showLeftTitle(true, R.string.homepage);
        setToolbarTitle(R.string.setting);
        languageText = (TextView) findViewById(R.id.tv_language);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.language_rel).setOnClickListener(this);
        autoLoadText = (TextView) findViewById(R.id.tv_cancel_auto_load);
        autoLoadText.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call is needed to disable the entry
        // until refreshLabels finds auto-login enabled.
        autoLoadText.setClickable(false);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        // May be null when the extra is absent. refreshLabels then leaves the auto-login entry
        // disabled, which keeps the click handler from touching a null model.
        vpnSetting = (VpnSettingModel) getIntent().getSerializableExtra("vpnSettingModel");
        initViews();
        refreshLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK updates the label. Values other than 1 and 2 leave
        // it unchanged.
        if (1000 == requestCode && resultCode == RESULT_OK) {

            int languageIndex = data.getIntExtra("language", 0);
            if (languageIndex == 1) {
                languageText.setText(R.string.chinese);
            } else if (languageIndex == 2) {
                languageText.setText(R.string.english);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_auto_load:
                vpnSetting.setAutoLoad(false);
                autoLoadText.setSelected(false);
                autoLoadText.setClickable(false);
                // Reads the saved auto-login list from JSON. The list is removed from and written
                // back under the same key, so the stored state drops this configuration.
                ArrayList<VpnSettingModel> savedList = JsonUtil.fromJson((String) SharedPrefUtil.
                        get(this, "com.huewei.secolient.auto", ""), new TypeToken<ArrayList<VpnSettingModel>>() {
                }.getType());
                if (savedList != null && savedList.size() > 0) {
                    // ArrayList.remove(Object) matches by the model's equals, and removes only the
                    // first equal entry.
                    savedList.remove(vpnSetting);
                }
                SharedPrefUtil.put(this, "com.huewei.secolient.auto", JsonUtil.toJson(savedList));
                Intent intent = new Intent();
                intent.putExtra("vpnSettingModel", vpnSetting);
                intent.setAction("com.huawei.secoclient.cancel_auto_refresh_database");
                // Sent through LocalBroadcastManager, so only receivers registered in this app
                // process with this action receive the cancelled model.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.tv_about:
                navigateTo(AboutActivity.class);
                break;
            case R.id.tv_help:
                navigateTo(HelpActivity.class);
                break;
            case R.id.tv_feedback:
                navigateTo(FeedBackActivity.class);
                break;
            case R.id.language_rel:
                Intent languageIntent = new Intent(this, LanguageChooseActivity.class);
                languageIntent.putExtra("selectIndex", languageIndex);
                // Started without a result request, so the new language shows up through the
                // re-initialisation in onResume rather than through onActivityResult.
                startActivity(languageIntent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inflates a fresh layout, so the view fields and listeners must be bound again. initViews
        // has to precede refreshLabels here, as it does in initPage.
        setContentView(R.layout.activity_setting);
        initViews();
        refreshLabels();
    }

}
