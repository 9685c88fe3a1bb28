/*
 * Drives the app through login and connect against the stubbed gateway and phone, with one outcome
 * per test: a refused password, an expiry reminder, an unreachable gateway and a refused
 * authentication type. Each test starts from a fresh app holding the office profile and closes any
 * tunnel afterwards.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.confirm;
import static com.huawei.secoclient.AppDriver.connectBox;
import static com.huawei.secoclient.AppDriver.waitForDialog;
import static org.junit.Assert.assertFalse;

import com.huawei.secoclient.activity.LoginActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.stubs.Gateway;
import com.huawei.secoclient.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branches of connecting and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AppDriver.freshApp(AppDriver.office());
    }

    @After
    public void tearDown() throws Exception {
        // Closes any tunnel a test left open so it does not carry into the next test.
        AppDriver.closeTunnel();
    }

    /**
     * Taps connect and grants the VPN consent, so the attempt goes on with whatever profile
     * freshApp last stored.
     */
    private static MainActivity consentedMain() {
        MainActivity main = AppDriver.startMain();
        connectBox(main).performClick();
        Phone.consentToVpn(main);
        return main;
    }

    @Test
    public void wrongPasswordShowsLoginFailure() {
        LoginActivity login = AppDriver.openLogin(AppDriver.startMain());
        AppDriver.typeLogin(login, "alice", "Wrong@2026");
        waitForDialog(login, R.string.login_fail);
        // The login screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void passwordAboutToExpireRemindsTheDaysThenConnects() {
        MainActivity main = AppDriver.startMain();
        LoginActivity login = AppDriver.openLogin(main);
        AppDriver.typeLogin(login, "carol", "Carol@2026");
        // carol's login raises the expiry reminder, matched with 5 as its extra argument. It must
        // be confirmed before the login result goes back to main.
        confirm(waitForDialog(login, R.string.vpn_password_overtime_remind, 5));
        AppDriver.returnLoginResult(main, login);
        AppDriver.waitForConnectText(main, R.string.connected);
    }

    @Test
    public void unreachableGatewayShowsConnectFailure() {
        AppDriver.freshApp(new VpnSettingModel("far", "4434", "127.0.0.1", 2, "SSL", true, 0));
        MainActivity main = consentedMain();
        confirm(waitForDialog(main, R.string.connect_fail));
        assertFalse(connectBox(main).isChecked());
        AppDriver.waitForConnectText(main, R.string.not_connect);
    }

    @Test
    public void otherAuthenticationTypeIsRefused() {
        // For this test the stubbed gateway reports authType 1, which the app refuses.
        Gateway.settings.setProperty("authType", "1");
        MainActivity main = consentedMain();
        confirm(waitForDialog(main, R.string.other_auth_remind));
        assertFalse(connectBox(main).isChecked());
    }
}
