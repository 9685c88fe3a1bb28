/*
 * Walks from a new settings screen into the help or about screen and then into each of its pages,
 * checking the asset URL that each page's web view last loaded. checkPages makes this walk twice,
 * once per language, and changes the saved language preference between passes. It returns the
 * screen from the last pass so a test can check more on it. Each step uses SettingsTest.started to
 * pick up and build the screen the previous click started.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.huawei.secoclient.activity.AboutActivity;
import com.huawei.secoclient.activity.ApplyConditionActivity;
import com.huawei.secoclient.activity.FAQActivity;
import com.huawei.secoclient.activity.HelpActivity;
import com.huawei.secoclient.activity.LicenseActivity;
import com.huawei.secoclient.activity.OpenSoftInstructionActivity;
import com.huawei.secoclient.activity.ProductInstructionActivity;
import com.huawei.secoclient.activity.SettingActivity;
import com.huawei.secoclient.activity.UserPrivateDeclareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and about screens and their local pages in the chosen language. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    /**
     * Clicks a row on the current screen and builds the activity that the click started, failing
     * unless it is cls; each call consumes that screen's next started Intent.
     */
    static Activity open(Activity from, int row, Class<? extends Activity> cls) {
        from.findViewById(row).performClick();
        return SettingsTest.started(from, cls).get();
    }

    /**
     * Opens the screen from the settings row, then each of its rows: {row, page, web view, English
     * page, Chinese page}; first with no language chosen (English here), then with Chinese chosen.
     */
    static Activity checkPages(int settingsRow, Class<? extends Activity> screen, Object[][] pages) {
        Activity opened = null;
        // The loop variable doubles as the column index: 3 picks the English file and 4 the
        // Chinese one. For the first help row, pass one therefore expects help_doc_page01_en.html.
        for (int language = 3; language <= 4; language++) {
            // Each pass builds all its screens anew, after any preference change made by the pass
            // before.
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            opened = open(settings, settingsRow, screen);
            for (Object[] page : pages) {
                Activity shown = open(opened, (int) page[0], (Class<? extends Activity>) page[1]);
                assertEquals("file:///android_asset/" + page[language],
                        shadowOf((WebView) shown.findViewById((int) page[2])).getLastLoadedUrl());
            }
            // Saves index 1, the row that SettingsTest shows to be Chinese. commit writes it
            // before the next pass builds its screens; the second pass writes it again.
            RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE).edit()
                    .putInt("languageIndex", 1).commit();
        }
        return opened;
    }

    @Test
    public void helpPagesLoadInTheChosenLanguage() {
        checkPages(R.id.tv_help, HelpActivity.class, new Object[][] {
            {R.id.tv_product_introductions, ProductInstructionActivity.class, R.id.web_view_product_instruction,
                "help_doc_page01_en.html", "help_doc_page01_zh.html"},
            {R.id.tv_application_scenarios, ApplyConditionActivity.class, R.id.webView_apply_condition,
                "help_doc_page02_en.html", "help_doc_page02_zh.html"},
            {R.id.tv_faq, FAQActivity.class, R.id.webView_faq, "help_doc_page03_en.html", "help_doc_page03_zh.html"},
        });
    }

    @Test
    public void aboutShowsTheVersionAndItsPagesInTheChosenLanguage() {
        Activity about = checkPages(R.id.tv_about, AboutActivity.class, new Object[][] {
            {R.id.tv_directions, OpenSoftInstructionActivity.class, R.id.webView_open_source_instruction,
                "openSource.html", "openSource.html"},
            {R.id.tv_user_privacy, UserPrivateDeclareActivity.class, R.id.webView_user_private_declare,
                "PrivacyEN.html", "PrivacyCH.html"},
            {R.id.tv_license, LicenseActivity.class, R.id.webView_license, "licenceENG.html", "licenceCHN.html"},
        });
        // about is the screen from the second pass, the Chinese one.
        assertEquals("V 1.0.0", text(about, R.id.tv_app_version));
    }
}
