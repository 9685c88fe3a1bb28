/*
 * Covers the forced password change after bob's first login, and changing alice's password while
 * connected. setUp keeps one MainActivity controller for the whole test, so results and new
 * Intents reach the same main. newAccountScreen builds the change screen from the Intent that
 * login started. change fills in and submits the three fields, and backToMain waits for the Intent
 * that sends the user back. At the end each test asks the stubbed Gateway which password it now
 * accepts.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.confirm;
import static com.huawei.secoclient.AppDriver.connectBox;
import static com.huawei.secoclient.AppDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.secoclient.activity.ConetctedVpnSettingDetailActivity;
import com.huawei.secoclient.activity.LoginActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.activity.ModifyPasswordActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.stubs.Gateway;
import com.huawei.secoclient.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new account's first login and ModifyPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Kept so that newIntent can deliver the change screen's return Intent to this same main.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        AppDriver.freshApp(AppDriver.office());
        // Binds the stubbed VPN service before main is built.
        Phone.bindVpnService();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.closeTunnel();
    }

    /** bob logs in, is told to change his password first, and gets the change screen. */
    private ModifyPasswordActivity newAccountScreen() {
        LoginActivity login = AppDriver.openLogin(main);
        AppDriver.typeLogin(login, "bob", "Bob@2026");
        confirm(waitForDialog(login, R.string.vpn_new_account_first_login));
        // The change screen is only started, not built, so its Intent is taken from login's queue,
        // and it must carry the first-login flag.
        Intent change = shadowOf(login).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("is_new_account_first_login", false));
        // Hands login's result back to main first, then builds the change screen from the same
        // Intent.
        AppDriver.returnLoginResult(main, login);
        return Robolectric.buildActivity(ModifyPasswordActivity.class, change).setup().get();
    }

    private static void change(ModifyPasswordActivity modify, String... fields) {
        // The fields go in this order: old, new, confirm. Passing fewer than three strings would
        // throw an index error.
        int[] ids = {R.id.et_old_password, R.id.et_new_password, R.id.et_again_old_password};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) modify.findViewById(ids[i])).setText(fields[i]);
        }
        modify.findViewById(R.id.btn_commit).performClick();
    }

    /** The Intent with which the change screen returns to main; main's looper runs meanwhile, as on a phone. */
    private static Intent backToMain() {
        // A one-slot array is used because the lambda cannot assign a local. peek leaves the
        // Intent queued, and the wait ends once the next queued Intent is for MainActivity.
        Intent[] next = new Intent[1];
        Phone.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    @Test
    public void newAccountChangesItsPasswordBeforeConnecting() throws Exception {
        ModifyPasswordActivity modify = newAccountScreen();
        // While the change is pending, main stays not connected.
        AppDriver.waitForConnectText(main, R.string.not_connect);
        assertFalse(connectBox(main).isChecked());

        change(modify, "Bob@2026", "Better#2027", "Better#2027");
        Intent back = backToMain();
        // The return Intent names the office profile and keeps the first-login flag, and the
        // gateway now accepts the new password.
        assertEquals("office", ((VpnSettingModel) back.getSerializableExtra("vpnDetails")).getConnectName());
        assertTrue(back.getBooleanExtra("is_new_account_first_login", false));
        assertEquals(Gateway.LOGIN_SUCCESS, Gateway.login("bob", "Better#2027"));
    }

    @Test
    public void refusedChangesSayWhy() {
        ModifyPasswordActivity modify = newAccountScreen();
        // Empty new and confirm fields are refused with a toast, not a dialog.
        change(modify, "Bob@2026", "", "");
        assertEquals(main.getString(R.string.no_old_new_confirm_password), ShadowToast.getTextOfLatestToast());
        String[][] tries = {{"Bob@2026", "Bob@2026", "Bob@2026"}, {"Bob@2026", "Better#2027", "Better#2028"},
            {"Wrong@2026", "Better#2027", "Better#2027"}, {"Bob@2026", "abc", "abc"},
            {"Bob@2026", "abcdefgh", "abcdefgh"}, {"Bob@2026", "abcdefg1", "abcdefg1"}};
        // answers[i] is the dialog for tries[i]. In order: old and new the same, new and confirm
        // differing, a wrong old password, then the new passwords abc, abcdefgh and abcdefg1,
        // refused with the low, middle and high messages in turn.
        int[] answers = {R.string.newPass_oldPass_as_same, R.string.newPass_confirmPass_not_as_same,
            R.string.oldPass_error, R.string.newPass_is_low_error, R.string.newPass_is_middle_error,
            R.string.newPass_is_high_error};
        for (int i = 0; i < tries.length; i++) {
            change(modify, tries[i]);
            confirm(waitForDialog(modify, answers[i]));
            // Each refusal empties the new-password field.
            assertEquals("", AppDriver.text(modify, R.id.et_new_password));
        }
        // After all six refusals the gateway still treats bob's old password as a first login, so
        // none of them changed it.
        assertEquals(Gateway.FIRST_LOGIN, Gateway.login("bob", "Bob@2026"));
    }

    @Test
    public void changeWhileConnectedEndsTheSession() throws Exception {
        AppDriver.connect(main);
        ListView list = main.findViewById(R.id.vpn_setting_list);
        // Row 0 is the connected office profile; tapping its detail opens the connected detail
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_vpn_detail).performClick();
        Activity detail = Robolectric.buildActivity(ConetctedVpnSettingDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.tv_password).performClick();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        change(modify, "Alice@2026", "Better#2027", "Better#2027");
        // main gets the Intent once the answer is handled; the gateway's forced exit comes later
        mainController.newIntent(backToMain());
        // Right after the Intent is handled, main still shows connected. The box then drops to not
        // connected, and no dialog is left showing.
        assertTrue(connectBox(main).isChecked());
        AppDriver.waitForConnectText(main, R.string.not_connect);
        assertFalse(connectBox(main).isChecked());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }
}
