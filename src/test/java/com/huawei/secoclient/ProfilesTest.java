/*
 * Tests the start screen, the profile list on MainActivity, and adding, editing and deleting
 * profiles. The helpers read the list two ways: as shown rows through listed and as stored
 * profiles through stored. Each child screen is built from the Intent its parent started for a
 * result, and the request code is checked: 367 for adding, 369 for details and 1001 for the tunnel
 * chooser. returned hands a child's result back to its parent, and the test then compares the list
 * and the store.
 */
package com.huawei.secoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.huawei.secoclient.AppDriver.returned;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.secoclient.activity.AddVpnActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.activity.TunnelModelChooseActivity;
import com.huawei.secoclient.activity.UnConnectedVpnSettingDetailActivity;
import com.huawei.secoclient.activity.WelcomeActivity;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.stubs.Phone;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.VpnSettingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Start, the profile list, adding, editing and deleting a profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * Builds a profile that differs from the others only by its name and whether it is selected.
     */
    static VpnSettingModel profile(String name, boolean selected) {
        return new VpnSettingModel(name, "443", "10.0.0.2", 2, "SSL", selected, 0);
    }

    /**
     * Asks the adapter for a new view of row i rather than the one on screen, so its click
     * listeners are the ones the adapter attaches.
     */
    static View row(MainActivity main, int i) {
        ListView list = main.findViewById(R.id.vpn_setting_list);
        return list.getAdapter().getView(i, null, list);
    }

    /** The listed names, the checked one marked with '*'. */
    static String listed(MainActivity main) {
        StringBuilder out = new StringBuilder();
        // For the rows home, office (selected) and lab, this builds "home office* lab " and trim
        // drops the trailing space.
        for (int i = 0; i < ((ListView) main.findViewById(R.id.vpn_setting_list)).getCount(); i++) {
            View row = row(main, i);
            out.append(((TextView) row.findViewById(R.id.tv_vpn_name)).getText())
                    .append(((RadioButton) row.findViewById(R.id.rb_vpn_selected)).isChecked() ? "* " : " ");
        }
        return out.toString().trim();
    }

    static List<VpnSettingModel> stored() {
        // Reads the profiles straight from the store under this file name and key, independent of
        // the list on screen.
        return new VpnSettingStore(RuntimeEnvironment.getApplication(), "secoClientVpn")
                .getSettingList("com.huawei.secoclient.vpn.config");
    }

    /** The stored names, the selected one marked with '*'. */
    static String storedNames() {
        return stored().stream().map(m -> m.getConnectName() + (m.isSelected() ? "*" : ""))
                .collect(Collectors.joining(" "));
    }

    static String fields(VpnSettingModel m) {
        // For example, a profile lab at vpn.example.com port 8443 with tunnel mode 1 and algorithm
        // 1 gives "lab vpn.example.com:8443 t1 gm1".
        return m.getConnectName() + " " + m.getConnectIp() + ":" + m.getConnectPort() + " t" + m.getTunnelMold()
                + " gm" + m.getGmAlgorithm();
    }

    /** The screen `from` started for a result. */
    static <T extends Activity> T opened(Activity from, Class<T> cls, int requestCode) {
        // Takes the next Intent started for a result, fails on the wrong class or request code,
        // then builds and sets up that screen from it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps save and returns the toast it shows. */
    static String saveToast(Activity screen) {
        click(screen, R.id.toolbar_right_title);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types 7 before a port of 1000, which is refused, then 8443 over the whole field. */
    static void editPort(Activity screen, int id) {
        EditText port = screen.findViewById(id);
        port.setText("1000");
        // The field refuses the insertion that would make it 71000 and keeps 1000; replacing all
        // four characters is accepted.
        port.getText().insert(0, "7");
        assertEquals("1000", port.getText().toString());
        port.getText().replace(0, 4, "8443");
        assertEquals("8443", port.getText().toString());
    }

    static void chooseTunnel(Activity screen, int radioId) {
        click(screen, R.id.rl_tunnel);
        // The chooser opens with request code 1001; saving in it and then calling returned carries
        // the choice back to screen.
        TunnelModelChooseActivity chooser = opened(screen, TunnelModelChooseActivity.class, 1001);
        click(chooser, radioId);
        click(chooser, R.id.toolbar_right_title);
        returned(screen, chooser);
    }

    @Test
    public void welcomeOpensMainAfterItsTimer() {
        AppDriver.freshApp(AppDriver.office());
        Phone.bindVpnService();
        long start = System.nanoTime();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the timer's thread starts MainActivity, then finishes the welcome screen
        Phone.waitFor(welcome::isFinishing);
        // At least 1.1 seconds must pass between building the welcome screen and its finishing.
        assertTrue(System.nanoTime() - start >= 1_100_000_000L);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The new main lists the single stored profile, selected.
        assertEquals("office*", listed(main));
    }

    @Test
    public void listShowsStoredSelectionTapSelectsAnotherAndBackTwiceLeaves() {
        AppDriver.freshApp(profile("home", false), AppDriver.office(), profile("lab", false));
        MainActivity main = AppDriver.startMain();
        assertEquals("home office* lab", listed(main));
        // Tapping the third row moves the selection from office to lab.
        row(main, 2).performClick();
        assertEquals("home office lab*", listed(main));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press keeps the app in front; only the second moves the task to the back.
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void addedProfileIsListedSelectedAndStored() {
        AppDriver.freshApp(AppDriver.office());
        MainActivity main = AppDriver.startMain();
        click(main, R.id.tv_add_vpn_setting);
        AddVpnActivity add = opened(main, AddVpnActivity.class, 367);
        type(add, R.id.et_connect_name, "lab");
        type(add, R.id.et_gateway_add, "vpn.example.com");
        type(add, R.id.et_port, "8443");
        // rbt_fast and the ticked algorithm box show up below as t1 and gm1.
        chooseTunnel(add, R.id.rbt_fast);
        click(add, R.id.cbx_algorithm);
        click(add, R.id.toolbar_right_title);
        returned(main, add);

        // The new profile is appended and becomes the selected one, both on screen and in the
        // store.
        assertEquals("office lab*", listed(main));
        assertEquals("office lab*", storedNames());
        assertEquals("lab vpn.example.com:8443 t1 gm1", fields(stored().get(1)));
    }

    @Test
    public void addRefusesBadInput() {
        AppDriver.freshApp(AppDriver.office());
        MainActivity main = AppDriver.startMain();
        click(main, R.id.tv_add_vpn_setting);
        AddVpnActivity add = opened(main, AddVpnActivity.class, 367);
        type(add, R.id.et_connect_name, "my vpn"); // a space is not taken
        assertEquals(add.getString(R.string.please_input_connect_name), saveToast(add));
        type(add, R.id.et_connect_name, "office");
        // A name that is already stored is refused.
        assertEquals(add.getString(R.string.add_vpn_name_again), saveToast(add));
        type(add, R.id.et_connect_name, "lab");
        assertEquals(add.getString(R.string.please_input_connect_address), saveToast(add));
        type(add, R.id.et_gateway_add, "300.1.1.1");
        click(add, R.id.toolbar_right_title);
        // An address that does not match brings up a dialog instead of a toast, and the dialog
        // must be confirmed.
        AppDriver.confirm(AppDriver.waitForDialog(add, R.string.not_mather_ip_remind));
        type(add, R.id.et_gateway_add, "10.0.0.3");
        editPort(add, R.id.et_port);
        // This overwrites the 8443 left by editPort, so save now fails on the port alone, again
        // with a toast.
        type(add, R.id.et_port, "65536"); // not taken
        assertEquals(add.getString(R.string.please_input_connect_port), saveToast(add));
        // None of these refusals closes the add screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void mainRefusesASeventeenthProfile() {
        List<VpnSettingModel> sixteen = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            // Sixteen stored profiles, with only p0 selected, fill the list.
            sixteen.add(profile("p" + i, i == 0));
        }
        AppDriver.freshApp(sixteen.toArray(new VpnSettingModel[0]));
        MainActivity main = AppDriver.startMain();
        click(main, R.id.tv_add_vpn_setting);
        assertEquals(main.getString(R.string.add_vpn_over), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The add screen must not be started; any other started screen is allowed.
        assertTrue(next == null || next.requestCode != 367);
    }

    @Test
    public void editSavesNewAddressAndTunnelMode() {
        AppDriver.freshApp(AppDriver.office(), profile("lab", false));
        MainActivity main = AppDriver.startMain();
        row(main, 1).findViewById(R.id.tv_vpn_detail).performClick();
        UnConnectedVpnSettingDetailActivity edit = opened(main, UnConnectedVpnSettingDetailActivity.class, 369);
        // A space in the gateway address is refused with the same dialog as when adding.
        type(edit, R.id.et_gateway_ip, "a b");
        click(edit, R.id.toolbar_right_title);
        AppDriver.waitForDialog(edit, R.string.not_mather_ip_remind);
        type(edit, R.id.et_gateway_ip, "10.0.0.9");
        editPort(edit, R.id.et_port);
        // rbt_safe gives tunnel mode 0, and the algorithm stays at the 0 that profile set.
        chooseTunnel(edit, R.id.rbt_safe);
        click(edit, R.id.toolbar_right_title);
        returned(main, edit);

        // The edit replaces the lab profile in place, so the count stays at two.
        assertEquals(2, stored().size());
        assertEquals("lab 10.0.0.9:8443 t0 gm0", fields(stored().get(1)));
    }

    @Test
    public void confirmedDeleteRemovesProfileAndSelectsTheFirstLeft() {
        AppDriver.freshApp(profile("home", false), AppDriver.office(), profile("lab", false));
        MainActivity main = AppDriver.startMain();
        row(main, 1).findViewById(R.id.tv_vpn_detail).performClick();
        UnConnectedVpnSettingDetailActivity detail = opened(main, UnConnectedVpnSettingDetailActivity.class, 369);
        click(detail, R.id.btn_logout);
        // Confirms the delete dialog before the detail screen's result goes back to main.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        returned(main, detail);

        // Deleting the selected office profile leaves home selected, the first profile left.
        assertEquals("home* lab", listed(main));
        assertEquals("home* lab", storedNames());
    }

    @Test
    public void backButtonWithoutAListenerClosesTheDialog() {
        Dialog dialog = new CustomDialog.Builder(AppDriver.startMain()).setMessage(R.string.exit_login_hint)
                .setBackButton(R.string.cancel, null).create();
        dialog.show();
        // Although no listener was passed, tapping back still dismisses the dialog.
        dialog.findViewById(R.id.dialog_back).performClick();
        assertFalse(dialog.isShowing());
    }
}
