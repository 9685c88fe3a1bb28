/*
 * Robolectric tests of the field rules on the login and change-password screens. Each test opens a
 * screen with open, types text into its fields with type, and then checks one of three things: a
 * button's enabled state, how two checkboxes are linked, or the dialog text shown after a click.
 * setUp runs before every test, so each screen starts with AppDriver.freshApp and a newly built
 * SslVpnService.
 */
package com.huawei.secoclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.secoclient.AppDriver;
import com.huawei.secoclient.R;
import com.huawei.secoclient.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFieldsTest {

    @Before
    public void setUp() {
        AppDriver.freshApp();
        // Builds SslVpnService and hands its binder to the app's own serviceConnection, so the
        // service is bound before any screen opens.
        Phone.bindVpnService();
    }

    /**
     * Starts the given activity with the extras it reads, "vpnDetails" from AppDriver.office() and
     * is_new_account_first_login set to false; Robolectric's setup() then runs the lifecycle up to
     * a resumed, visible activity, which is returned.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("vpnDetails", AppDriver.office())
                .putExtra("is_new_account_first_login", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean enabled(Activity screen, int id) {
        return screen.findViewById(id).isEnabled();
    }

    @Test
    public void loginNeedsUserNameAndPassword() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_user_name, "alice");
        // A user name alone is not enough; the button turns on only once the password also has
        // text.
        assertFalse(enabled(login, R.id.bt_login));
        type(login, R.id.et_password, "secret");
        assertTrue(enabled(login, R.id.bt_login));
        // A user name of only spaces counts as empty and turns the button off again.
        type(login, R.id.et_user_name, "  ");
        assertFalse(enabled(login, R.id.bt_login));
    }

    @Test
    public void autoLoginNeedsSavedPassword() {
        LoginActivity login = open(LoginActivity.class);
        CheckBox auto = login.findViewById(R.id.cbx_auto_load);
        CheckBox save = login.findViewById(R.id.cbx_save_password);
        // Checking auto login also checks save password, but unchecking it leaves save password as
        // it was; unchecking save password clears auto login.
        auto.setChecked(true);
        assertTrue(save.isChecked());
        auto.setChecked(false);
        assertTrue(save.isChecked());
        auto.setChecked(true);
        save.setChecked(false);
        assertFalse(auto.isChecked());
    }

    @Test
    public void passwordDropsChineseCharacters() {
        EditText password = open(LoginActivity.class).findViewById(R.id.et_password);
        // Chinese characters are dropped whether the whole text is set or appended, so of the
        // three inputs only "a" stays.
        password.setText("中");
        password.append("a");
        password.append("文");
        assertEquals("a", password.getText().toString());
    }

    @Test
    public void modifyPasswordNeedsAllFieldsANewAndAMatchingConfirmation() {
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
        type(modify, R.id.et_old_password, "Old@2026");
        // The commit button needs text in all three fields but does not compare them; a new
        // password equal to the old one still enables it.
        type(modify, R.id.et_new_password, "Old@2026");
        assertFalse(enabled(modify, R.id.btn_commit));
        type(modify, R.id.et_again_old_password, "Old@2026");
        assertTrue(enabled(modify, R.id.btn_commit));

        // The click compares the passwords and shows a dialog instead of committing when the new
        // password equals the old one.
        modify.findViewById(R.id.btn_commit).performClick();
        assertEquals(modify.getString(R.string.newPass_oldPass_as_same), dialogMessage());

        type(modify, R.id.et_new_password, "New@2026");
        // Old and new now differ, so the dialog that follows comes from the confirmation
        // "New@2027" not matching "New@2026".
        type(modify, R.id.et_again_old_password, "New@2027");
        modify.findViewById(R.id.btn_commit).performClick();
        assertEquals(modify.getString(R.string.newPass_confirmPass_not_as_same), dialogMessage());

        // Emptying any one field, here the old password, turns the button off again.
        type(modify, R.id.et_old_password, "");
        assertFalse(enabled(modify, R.id.btn_commit));
    }

    /**
     * Reads the message view of the dialog shown most recently, so each call sees the dialog from
     * the click just before it.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
