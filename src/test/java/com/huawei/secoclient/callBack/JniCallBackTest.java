/*
 * Calls JniCallBack's static entry points, pushJNICallback and nativeGetNemInfo, with JSON strings
 * and checks the results. The checks cover which registered callback fires and with what argument,
 * plus the static login state, route mode, DNS list and route list. setUp clears that static state
 * and registers one recording proxy as all three callback types. push then builds a JSON message
 * from a func name, a result code and optional content, and returns the calls it caused.
 */
package com.huawei.secoclient.callBack;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JniCallBackTest {
    /**
     * Each entry is the callback method's name minus its first two characters, then its first
     * argument if it has one, for example "LoginSucceeded 7".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // These lists and the login flag are static fields of JniCallBack, so they are reset here
        // to keep one test's results out of the next.
        JniCallBack.routeList.clear();
        JniCallBack.dnsserverList.clear();
        JniCallBack.haveLoginSusess = false;
        // records each callback as "method argument"
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {VpnConnectCallBack.class,
                VpnNetAuthenticateCallBack.class, VpnModifyPassCallBack.class}, (proxy, method, args) -> {
                    // A method without arguments records only its name; of several arguments only
                    // the first is kept.
                    calls.add(method.getName().substring(2) + (args == null ? "" : " " + args[0]));
                    // Every callback is treated as void; the proxy returns nothing to JniCallBack.
                    return null;
                });
        JniCallBack.registerVpnConnectCallBack((VpnConnectCallBack) recorder);
        JniCallBack.registerVpnNetAuthenticateCallBack((VpnNetAuthenticateCallBack) recorder);
        JniCallBack.registerVpnModifyPassCallBack((VpnModifyPassCallBack) recorder);
    }

    /**
     * For example, push("firstConnect_result", "65537", null) sends
     * {"func":"firstConnect_result","result":"65537"}. content is pasted in raw, so it must
     * already be JSON. The copy returned does not change when the next push clears calls.
     */
    private List<String> push(String func, String result, String content) {
        calls.clear();
        JniCallBack.pushJNICallback("{\"func\":\"" + func + "\",\"result\":\"" + result + "\""
                + (content == null ? "" : ",\"content\":" + content) + "}");
        return new ArrayList<>(calls);
    }

    @Test
    public void firstConnectReportsAuthModeOrFailure() {
        // CauthType "0" is reported as 0 and "2" as 1, so the callback gets a mapped mode, not the
        // raw string.
        assertEquals(asList("FirstConnectSucceeded 0"), push("firstConnect_result", "65536", "{\"CauthType\":\"0\"}"));
        assertEquals(asList("FirstConnectSucceeded 1"), push("firstConnect_result", "65536", "{\"CauthType\":\"2\"}"));
        // Any other first-connect result goes to the failure callback with no argument.
        assertEquals(asList("FirstConnectFailed"), push("firstConnect_result", "65537", null));
    }

    @Test
    public void loginResultsSetStateAndReportPasswordExpiry() {
        // With PwAlarmNotice "1" the success callback gets PwAlarmTime, 7 days, and the login
        // state becomes true.
        assertEquals(asList("LoginSucceeded 7"), push("ssl_login_result", "131072",
                "{\"PwAlarmNotice\":\"1\",\"PwAlarmTime\":\"7\"}"));
        assertTrue(JniCallBack.getLoginState());
        // A notice of "0" reports 0 days even though PwAlarmTime is still 7.
        assertEquals(asList("LoginSucceeded 0"), push("ssl_login_result", "131072",
                "{\"PwAlarmNotice\":\"0\",\"PwAlarmTime\":\"7\"}"));

        // The flag is cleared by hand; the previous success left it set.
        JniCallBack.haveLoginSusess = false;
        // An unlisted failure code is reported as 10086, not as the code received, and the state
        // stays false.
        assertEquals(asList("LoginFailed 10086"), push("ssl_login_result", "131073", null));
        assertFalse(JniCallBack.getLoginState());
        // 196614 goes to the failure callback with its own code, yet it sets the login state to
        // true.
        assertEquals(asList("LoginFailed 196614"), push("ssl_login_result", "196614", null));
        assertTrue(JniCallBack.getLoginState());
    }

    @Test
    public void modifyPasswordCodesReachTheCallback() {
        assertEquals(asList("ModifyPassSucceeded"), push("ssl_ModifyPWD_result", "262144", null));
        // Each of these failure codes reaches the callback unchanged.
        for (String code : new String[] {"262152", "262155", "262156", "262157"}) {
            assertEquals(asList("ModifyPassFailed " + code), push("ssl_ModifyPWD_result", code, null));
        }
    }

    @Test
    public void netExtensionErrorsMapToTheirCallbacks() {
        // Each cnem_start_result code here fires a different callback, none of which takes an
        // argument.
        assertEquals(asList("ForceExit"), push("cnem_start_result", "720896", null));
        assertEquals(asList("ReconnectFailed"), push("cnem_start_result", "720898", null));
        assertEquals(asList("ContinueFailed"), push("cnem_start_result", "720900", null));
        assertEquals(asList("NetExpandFailed"), push("cnem_start_result", "720899", null));
    }

    @Test
    public void callbackWithoutFuncIsIgnored() {
        // Without "func" nothing fires and the login state stays false, even though result and
        // content match a successful login.
        JniCallBack.pushJNICallback("{\"result\":\"131072\",\"content\":{\"PwAlarmNotice\":\"0\"}}");
        assertEquals(emptyList(), calls);
        assertFalse(JniCallBack.getLoginState());
    }

    @Test
    public void nemInfoFillsDnsAndRoutesInDottedForm() {
        JniCallBack.nativeGetNemInfo("{\"vip\":\"168296458\",\"mask\":\"4294967040\",\"routeType\":\"1\","
                + "\"DNSServerList\":[\"167772161\",\"134744072\"],"
                + "\"routeTable\":[{\"vip\":\"169082880\",\"mask\":\"4294901760\"}]}");
        assertEquals(asList("10.0.0.1", "8.8.8.8"), JniCallBack.dnsserverList);
        assertEquals(1, JniCallBack.routeList.size());
        // Route destinations are turned into dotted form, but masks stay as the decimal string
        // received.
        assertEquals("10.20.0.0", JniCallBack.routeList.get(0).getVip());
        assertEquals("4294901760", JniCallBack.routeList.get(0).getMask());
        // A filled-in message also fires the success callback once.
        assertEquals(asList("NetExpandSucceeded"), calls);
    }

    @Test
    public void routeModeFollowsRouteTypeAndVipZeroIsNoSuccess() {
        JniCallBack.nativeGetNemInfo("{\"vip\":\"168296458\",\"routeType\":\"1\"}");
        assertEquals(1, JniCallBack.getRouteMode());
        // With routeType "2" the routeTable entry does not reach routeList, and getRouteMode
        // reports 2.
        JniCallBack.nativeGetNemInfo("{\"vip\":\"168296458\",\"routeType\":\"2\","
                + "\"routeTable\":[{\"vip\":\"169082880\",\"mask\":\"4294901760\"}]}");
        assertEquals(2, JniCallBack.getRouteMode());
        assertTrue(JniCallBack.routeList.isEmpty());
        assertEquals(asList("NetExpandSucceeded", "NetExpandSucceeded"), calls);

        calls.clear();
        // A vip of "0" fires no success callback.
        JniCallBack.nativeGetNemInfo("{\"vip\":\"0\",\"routeType\":\"1\"}");
        assertEquals(emptyList(), calls);
    }
}
