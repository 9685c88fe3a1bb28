/*
 * Tests the settings screen: choosing a language and cancelling auto-login. A language picked in
 * LanguageChooseActivity is saved under languageIndex in the language preferences and applied to
 * the main screen that is already open. Cancelling auto-login is checked in the JSON list kept
 * under AUTO and in the stored profiles. HelpAboutTest also uses started to pick up and build the
 * screen that a click started.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.huawei.secoclient.activity.LanguageChooseActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.activity.SettingActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The settings screen, the language choice and cancelling auto-login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Key of the preference that holds the auto-login profiles as JSON; the test writes it and
     * reads it back.
     */
    private static final String AUTO = "com.huewei.secolient.auto";

    /**
     * Consumes from's next started Intent, fails unless it targets cls, and returns the set-up
     * controller so callers can drive its lifecycle.
     */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Opens the language list from the settings screen and taps the row at this position. */
    static void chooseLanguage(SettingActivity settings, int row) {
        settings.findViewById(R.id.language_rel).performClick();
        LanguageChooseActivity choose = started(settings, LanguageChooseActivity.class).get();
        ListView list = choose.findViewById(R.id.language_list);
        list.getAdapter().getView(row, null, list).performClick();
        // Lets the work posted by the tap run; after that the language list screen must have
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());
    }

    static int savedLanguage() {
        // Gives 0 when nothing has been saved yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE)
                .getInt("languageIndex", 0);
    }

    @Test
    public void chosenLanguageIsSavedAppliedAndMainReloads() {
        AppDriver.freshApp(AppDriver.office());
        MainActivity main = AppDriver.startMain();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("SSL VPN Client", text(main, R.id.toolbar_title));
        main.findViewById(R.id.toolbar_right_image).performClick();
        ActivityController<SettingActivity> settings = started(main, SettingActivity.class);

        // Row 1 is Chinese: it is saved as 1, and both the resources and main's title turn Chinese
        // without main being rebuilt.
        chooseLanguage(settings.get(), 1);
        assertEquals(1, savedLanguage());
        assertEquals("SSL VPN 客户端", app.getString(R.string.app_name));
        assertEquals("SSL VPN 客户端", text(main, R.id.toolbar_title));
        // The settings label is checked after its screen is paused and resumed.
        settings.pause().resume();
        assertEquals("简体中文", text(settings.get(), R.id.tv_language));

        // Row 2 saves 2 and brings back English.
        chooseLanguage(settings.get(), 2);
        assertEquals(2, savedLanguage());
        assertEquals("SSL VPN Client", app.getString(R.string.app_name));
        assertEquals("SSL VPN Client", text(main, R.id.toolbar_title));
    }

    @Test
    public void cancelAutoLoginTakesTheProfileOffTheList() {
        VpnSettingModel office = AppDriver.office();
        // office is stored with auto-login on and lab without it.
        office.setAutoLoad(true);
        AppDriver.freshApp(office, ProfilesTest.profile("lab", false));
        MainActivity main = AppDriver.startMain();
        // then the user logs in with auto-login ticked to office and lab, and LoginActivity keeps them so
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefUtil.put(app, AUTO, JsonUtil.toJson(Arrays.asList(office, ProfilesTest.profile("lab", false))));

        main.findViewById(R.id.toolbar_right_image).performClick();
        SettingActivity settings = started(main, SettingActivity.class).get();
        settings.findViewById(R.id.tv_cancel_auto_load).performClick();
        // Runs the work posted by the cancel tap before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();

        String auto = (String) SharedPrefUtil.get(app, AUTO, "");
        // Cancelling keeps lab in the JSON list but drops office, and clears office's auto-login
        // flag in the store.
        assertTrue(auto.contains("\"lab\""));
        assertFalse(auto.contains("office"));
        assertFalse(ProfilesTest.stored().get(0).isAutoLoad());
    }
}
