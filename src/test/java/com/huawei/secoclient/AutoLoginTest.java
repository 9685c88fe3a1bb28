/*
 * Checks auto-login at start. A profile stored with saved credentials and auto-login on should
 * connect without the login screen. A stale saved password should show the login failure and open
 * LoginActivity with both flags cleared. Logging in afterwards should then drop the profile from
 * the auto-login list. Each test seeds the profile store and the auto-login preference, opens main
 * and grants VPN consent; tearDown closes the tunnel so no connection state carries into the next
 * test.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.connectBox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.secoclient.activity.LoginActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.stubs.Phone;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Auto-login at start. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @After
    public void tearDown() throws Exception {
        // Runs even after a failed assertion, so a tunnel left open by one test is never still
        // live in the next.
        AppDriver.closeTunnel();
    }

    /** Stores the profile with saved credentials and auto-login on, as LoginActivity does, and opens main. */
    private static MainActivity startWithSavedPassword(String password) {
        VpnSettingModel office = AppDriver.office();
        office.setUserName("alice");
        office.setPassWord(password);
        office.setSavwPassWord(true);
        office.setAutoLoad(true);
        AppDriver.freshApp(office);
        // The auto-login list is kept under its own preference key as a JSON array of profiles,
        // apart from the profile store that freshApp writes.
        SharedPrefUtil.put(RuntimeEnvironment.getApplication(), "com.huewei.secolient.auto",
                JsonUtil.toJson(Arrays.asList(office)));
        MainActivity main = AppDriver.startMain();
        Phone.consentToVpn(main);
        return main;
    }

    @Test
    public void savedCredentialsConnectWithoutTheLoginScreen() {
        MainActivity main = startWithSavedPassword("Alice@2026");
        AppDriver.waitForConnectText(main, R.string.connected);
        assertTrue(connectBox(main).isChecked());
    }

    @Test
    public void staleSavedPasswordAsksForLoginWithAutoLoginOff() {
        // Alice@2025 differs from Alice@2026, the password AppDriver.connect logs in with, so the
        // saved login is refused.
        MainActivity main = startWithSavedPassword("Alice@2025");
        AppDriver.confirm(AppDriver.waitForDialog(main, R.string.login_fail));
        assertFalse(connectBox(main).isChecked());
        // After the failure, main opens LoginActivity for a result, and its intent carries the
        // profile under vpnDetails.
        IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        VpnSettingModel profile = (VpnSettingModel) login.intent.getSerializableExtra("vpnDetails");
        // Neither auto-login nor the saved password survives the failed attempt.
        assertFalse(profile.isAutoLoad() || profile.isSavwPassWord());

        // logging in with auto-login left off takes the profile out of the auto-login list
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        AppDriver.typeLogin(screen, "alice", "Alice@2026");
        Phone.waitFor(screen::isFinishing);
        // Expects an empty JSON array, not a missing key: the list is still written, only without
        // this profile.
        assertEquals("[]", SharedPrefUtil.get(RuntimeEnvironment.getApplication(), "com.huewei.secolient.auto", ""));
    }
}
