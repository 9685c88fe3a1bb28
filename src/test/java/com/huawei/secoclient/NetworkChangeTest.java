/*
 * Checks how a live VPN reacts to connectivity changes depending on the phone's manufacturer.
 * networksBecome rewrites the phone's network list and broadcasts the change. assertStillConnected
 * or assertNetworkLogout then checks the service state, the tunnel's descriptor and the connect
 * box. With the first manufacturer a VPN-only list keeps the tunnel. After switching, the same
 * list, or Wi-Fi beside the VPN, logs out, while mobile data beside it does not.
 */
package com.huawei.secoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.stubs.Phone;
import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** On a Xiaomi phone, losing the real network or Wi-Fi after mobile data stops the VPN. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    @After
    public void tearDown() throws Exception {
        AppDriver.closeTunnel();
    }

    /** The phone's networks become these, by type name, and the system announces the change. */
    static void networksBecome(String... typeNames) {
        ConnectivityManager cm = Phone.service.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        shadow.clearAllNetworks();
        for (int i = 0; i < typeNames.length; i++) {
            // Every entry is created with TYPE_VPN, and only its private type name is overwritten,
            // so the names passed in are all that tell the entries apart. IDs 100, 101 and so on
            // keep the networks distinct.
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeNames[i]);
            shadow.addNetwork(ShadowNetwork.newInstance(100 + i), info);
        }
        // The broadcast is what prompts the app to look at the list again; changing the list alone
        // is not announced.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static void assertStillConnected(MainActivity main) {
        // Runs the queued main-looper work, the broadcast handling included, before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SslVpnService.getVpnState());
        assertEquals(main.getString(R.string.connected), AppDriver.connectBox(main).getText().toString());
    }

    static void assertNetworkLogout(MainActivity main) {
        Dialog logout = AppDriver.waitForDialog(main, R.string.login_out_net);
        assertEquals(0, SslVpnService.getVpnState());
        // The tunnel's file descriptor must be closed, not just the label reset.
        assertFalse(ShadowVpnServiceBuilder.interfaceDescriptor.getFileDescriptor().valid());
        assertFalse(AppDriver.connectBox(main).isChecked());
        assertEquals(main.getString(R.string.not_connect), AppDriver.connectBox(main).getText().toString());
        // Dismisses the logout dialog so it does not linger into the next step.
        AppDriver.confirm(logout);
    }

    @Test
    public void onXiaomiLosingTheRealNetworkOrWifiAfterMobileStopsTheVpn() {
        ShadowBuild.setManufacturer("HUAWEI");
        AppDriver.freshApp(AppDriver.office());
        MainActivity main = AppDriver.startMain();
        AppDriver.connect(main);
        networksBecome("VPN");
        assertStillConnected(main);

        // The network list is the same as above and only the manufacturer differs, yet now the VPN
        // stops.
        ShadowBuild.setManufacturer("Xiaomi");
        networksBecome("VPN");
        assertNetworkLogout(main);

        // Reconnects after the logout before trying lists with a second network.
        AppDriver.connect(main);
        networksBecome("MOBILE", "VPN");
        assertStillConnected(main);
        networksBecome("WIFI", "VPN");
        assertNetworkLogout(main);
    }
}
