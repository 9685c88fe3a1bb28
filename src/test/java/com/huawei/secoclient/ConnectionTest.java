/*
 * Runs whole connections against the gateway and the VPN builder shadow. The tests cover a typed
 * login and the tunnel's address, routes and DNS servers, the detail screen, disconnect and
 * reconnect, a packet round trip, full routing that goes around the gateway, and the notification
 * tap. They also cover teardown when the service is destroyed or the system revokes the VPN. setUp
 * stores the office profile, binds the service and opens main. Each test connects through
 * AppDriver.connect and then inspects the static fields that ShadowVpnServiceBuilder records.
 */
package com.huawei.secoclient;

import static com.huawei.secoclient.AppDriver.connectBox;
import static com.huawei.secoclient.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.huawei.secoclient.activity.ConetctedVpnSettingDetailActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.stubs.Gateway;
import com.huawei.secoclient.stubs.Phone;
import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;
import com.huawei.secoclient.util.IpRangeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private MainActivity main;

    @Before
    public void setUp() {
        AppDriver.freshApp(AppDriver.office());
        main = AppDriver.startMain();
    }

    @After
    public void tearDown() throws Exception {
        AppDriver.closeTunnel();
    }

    @Test
    public void typedLoginConnectsUncheckingDisconnectsAndAReconnectionGetsTheDnsServersOnce() throws Exception {
        AppDriver.connect(main);
        assertTrue(connectBox(main).isChecked());
        // The builder records the interface address as address/prefix.
        assertEquals("10.8.0.10/24", ShadowVpnServiceBuilder.address);
        assertEquals(Arrays.asList("10.20.0.0/16", "172.16.5.0/24"), ShadowVpnServiceBuilder.routes);
        assertEquals(Arrays.asList("10.8.0.1", "10.8.0.2"), ShadowVpnServiceBuilder.dnsServers);

        ListView list = main.findViewById(R.id.vpn_setting_list);
        // getView with a null convertView inflates a fresh row; clicking its detail view calls
        // onDetailClick for position 0, which starts the detail screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_vpn_detail).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ConetctedVpnSettingDetailActivity.class.getName(), details.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ConetctedVpnSettingDetailActivity.class, details).setup().get();
        // The detail screen shows the tunnel address without the /24 prefix.
        assertEquals("10.8.0.10", text(detail, R.id.tv_connect_ip));
        assertEquals("office", text(detail, R.id.tv_connect_name));

        // A second tap on the checked box disconnects.
        connectBox(main).performClick();
        AppDriver.waitForConnectText(main, R.string.not_connect);
        assertFalse(JniCallBack.getLoginState());
        assertEquals(0, SslVpnService.getVpnState());
        // Disconnecting must also close the interface's file descriptor.
        assertFalse(ShadowVpnServiceBuilder.interfaceDescriptor.getFileDescriptor().valid());

        // The first connection's far end is closed and the recorded DNS list emptied, so exactly
        // two entries afterwards show the reconnection adds each server once.
        ShadowVpnServiceBuilder.farEnd.close();
        ShadowVpnServiceBuilder.dnsServers.clear();
        AppDriver.connect(main);
        assertEquals(Arrays.asList("10.8.0.1", "10.8.0.2"), ShadowVpnServiceBuilder.dnsServers);
    }

    @Test
    public void packetsComeBackThroughTheTunnelWithoutTheEthernetHeader() throws Exception {
        AppDriver.connect(main);
        // The packet is 40 bytes. It starts with 0x45, the IPv4 byte for version 4 with a 5-word
        // header, and is then filled with 1 to 39, so any dropped, added or shifted byte fails the
        // comparison.
        byte[] packet = new byte[40];
        packet[0] = 0x45;
        for (int i = 1; i < packet.length; i++) {
            packet[i] = (byte) i;
        }
        ShadowVpnServiceBuilder.farEnd.write(ByteBuffer.wrap(packet));
        ByteBuffer back = ByteBuffer.allocate(100);
        // Reads repeat because one read may return only part of the packet; the 100-byte buffer
        // leaves room for any extra bytes, which would push the position past 40.
        while (back.position() < packet.length) {
            ShadowVpnServiceBuilder.farEnd.read(back);
        }
        assertEquals(packet.length, back.position());
        assertTrue(Arrays.equals(packet, Arrays.copyOf(back.array(), packet.length)));
    }

    @Test
    public void fullRoutingLeavesOutTheGatewayAndItsNotificationBringsBackTheMainScreen() throws Exception {
        // Sets the gateway's routeType to 0 before connecting, which gives full routing instead of
        // the two split routes seen in the first test.
        Gateway.settings.setProperty("routeType", "0");
        AppDriver.connect(main);
        long gateway = IpRangeUtil.ipToLong("127.0.0.1");
        long covered = 0;
        for (String route : ShadowVpnServiceBuilder.routes) {
            String[] parts = route.split("/");
            long start = IpRangeUtil.ipToLong(parts[0]);
            // A /n route covers 2^(32-n) addresses; for example, a /8 covers 16777216 and a /32
            // covers 1.
            long size = 1L << (32 - Integer.parseInt(parts[1]));
            assertFalse(route, gateway >= start && gateway < start + size);
            covered += size;
        }
        // The covered sizes must add up to 2^32 - 1. Since no route holds the gateway,
        // non-overlapping routes then reach every address except the gateway's one.
        assertEquals((1L << 32) - 1, covered);

        Context app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(7745);
        // Sending the content intent acts as the user's tap; the application shadow records the
        // activity it leads to.
        notification.contentIntent.send();
        // Polls because the activity start does not happen at once after send.
        Phone.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceDestroyedWithTheInterfaceUpClosesItAndShowsNotConnected() {
        AppDriver.connect(main);
        // Calls onDestroy directly while the interface is still open, as happens when the system
        // ends the service.
        Phone.service.onDestroy();
        assertFalse(ShadowVpnServiceBuilder.interfaceDescriptor.getFileDescriptor().valid());
        AppDriver.waitForConnectText(main, R.string.not_connect);
        assertFalse(connectBox(main).isChecked());
    }

    @Test
    public void vpnRevokedBySystemShowsNotConnected() {
        AppDriver.connect(main);
        // onRevoke is the VpnService call the system makes when the VPN is taken away; the app
        // must drop to not connected and reset the service state to 0.
        Phone.service.onRevoke();
        AppDriver.waitForConnectText(main, R.string.not_connect);
        assertFalse(connectBox(main).isChecked());
        assertEquals(0, SslVpnService.getVpnState());
    }
}
