/*
 * The start: Robolectric plays the phone, launches WelcomeActivity as the launcher does, opens the
 * MainActivity it starts and prints what the main screen shows. Run it with the command in
 * README.md.
 */
package com.huawei.secoclient.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.secoclient.R;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.activity.WelcomeActivity;
import com.huawei.secoclient.mode.VpnSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Phone.bindVpnService();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Phone.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        // Robolectric only records the intent that WelcomeActivity starts and launches nothing,
        // unlike Android, so MainActivity is built here by hand from that recorded intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        System.out.println("Welcome screen opened " + next[0].getComponent().getShortClassName());
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Add button: " + ((TextView) main.findViewById(R.id.tv_add_vpn_setting)).getText());
        ListView list = main.findViewById(R.id.vpn_setting_list);
        System.out.println("Profiles: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            VpnSettingModel vpn = (VpnSettingModel) list.getItemAtPosition(i);
            System.out.println("  " + vpn.getConnectName() + (vpn.isSelected() ? " (selected)" : ""));
        }
        System.out.println("Connect state: " + ((CheckBox) main.findViewById(R.id.cbx_Connect)).getText());
    }
}
