/*
 * The host's part of the phone, which Robolectric plays: binding the app's SslVpnService, the
 * user's VPN consent, and running onStartCommand for the Intents the app starts the service with.
 * Used by the start (StartApp) and the tests; no app code stands in for it.
 */
package com.huawei.secoclient.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.service.SslVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

public class Phone {
    public static SslVpnService service;

    /** Builds SslVpnService and hands its binder to the ServiceConnection the app bound with. */
    public static SslVpnService bindVpnService() {
        // answers first the bind that VpnApp made in onCreate, which Robolectric gives no binder
        shadowOf(Looper.getMainLooper()).idle();
        VpnApp app = (VpnApp) RuntimeEnvironment.getApplication();
        // Robolectric lists the bind among started services: it starts nothing
        shadowOf(app).clearStartedServices();
        service = Robolectric.buildService(SslVpnService.class).create().get();
        Intent bind = new Intent(app, SslVpnService.class).setAction("application_bind_service");
        app.serviceConnection.onServiceConnected(new ComponentName(app, SslVpnService.class), service.onBind(bind));
        return service;
    }

    /** The user allows the VPN in the system's consent screen that the activity opened. */
    public static void consentToVpn(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Runs onStartCommand for every Intent the app started SslVpnService with. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Runs the main looper and started services until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (service != null) {
                runStartedServices();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
