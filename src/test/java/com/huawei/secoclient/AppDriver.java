package com.huawei.secoclient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.secoclient.activity.LoginActivity;
import com.huawei.secoclient.activity.MainActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.service.SslVpnService;
import com.huawei.secoclient.stubs.Gateway;
import com.huawei.secoclient.stubs.Phone;
import com.huawei.secoclient.stubs.ShadowLogUtil;
import com.huawei.secoclient.stubs.ShadowVpnServiceBuilder;
import com.huawei.secoclient.util.PrefHelper;
import com.huawei.secoclient.util.VpnSettingStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

/** Drives the app as a user does, for the tests. */
public class AppDriver {

    /** Clears the static state of the app and the stand-ins that outlives a test, and stores these profiles. */
    public static void freshApp(VpnSettingModel... profiles) {
        Gateway.reset();
        ShadowLogUtil.reset();
        ShadowVpnServiceBuilder.reset();
        // LocalBroadcastManager's receivers outlive a test (a static): screens of earlier tests would answer
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        JniCallBack.haveLoginSusess = false;
        JniCallBack.routeList.clear();
        JniCallBack.dnsserverList.clear();
        SslVpnService.setVpnState(0);
        PrefHelper.instance = null;
        new VpnSettingStore(RuntimeEnvironment.getApplication(), "secoClientVpn")
                .saveSettingList("com.huawei.secoclient.vpn.config", Arrays.asList(profiles));
    }

    /** A profile pointed at the gateway stand-in. */
    public static VpnSettingModel office() {
        return new VpnSettingModel("office", "4433", "127.0.0.1", 2, "SSL", true, 0);
    }

    /** Binds the service as the phone does and opens the main screen. */
    public static MainActivity startMain() {
        Phone.bindVpnService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void closeTunnel() throws IOException {
        // the VPN ends first: the service's reader would spin on the closed socket's end of file
        if (Phone.service != null && SslVpnService.getVpnState() == 1) {
            Phone.service.stopVpn(0);
        }
        if (ShadowVpnServiceBuilder.farEnd != null) {
            ShadowVpnServiceBuilder.farEnd.close();
        }
    }

    public static CheckBox connectBox(MainActivity main) {
        return main.findViewById(R.id.cbx_Connect);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitForConnectText(MainActivity main, int stringId) {
        Phone.waitFor(() -> main.getString(stringId).equals(connectBox(main).getText().toString()));
    }

    /** Checks the box, allows the VPN, and returns the login screen MainActivity opens. */
    public static LoginActivity openLogin(MainActivity main) {
        connectBox(main).performClick();
        Phone.consentToVpn(main);
        // the latest request, once the gateway has answered: below it may lie earlier ones, such as the
        // storage permission request of onCreate
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        Phone.waitFor(() -> (login[0] = shadowOf(main).peekNextStartedActivityForResult()) != null
                && new ComponentName(main, LoginActivity.class).equals(login[0].intent.getComponent()));
        shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(LoginActivity.class, login[0].intent).setup().get();
    }

    /** Types the credentials and taps login. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        EditText passwordEdit = login.findViewById(R.id.et_password);
        passwordEdit.requestFocus();
        passwordEdit.setText(password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void returned(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** Hands the login screen's result back to MainActivity once it has finished. */
    public static void returnLoginResult(MainActivity main, LoginActivity login) {
        Phone.waitFor(login::isFinishing);
        returned(main, login);
    }

    /** Logs in as alice with a typed password and waits for the connected state. */
    public static void connect(MainActivity main) {
        LoginActivity login = openLogin(main);
        typeLogin(login, "alice", "Alice@2026");
        returnLoginResult(main, login);
        waitForConnectText(main, R.string.connected);
    }

    /** Waits until the latest dialog shows this message and returns it. */
    public static Dialog waitForDialog(Activity activity, int stringId, Object... args) {
        String message = activity.getString(stringId, args);
        Dialog[] shown = new Dialog[1];
        // the loading dialog, which has no message view, may still be the latest
        Phone.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.dialog_message) != null
                && message.equals(((TextView) shown[0].findViewById(R.id.dialog_message)).getText().toString()));
        return shown[0];
    }

    public static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }
}
