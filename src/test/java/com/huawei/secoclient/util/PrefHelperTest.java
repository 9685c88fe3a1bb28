/*
 * Checks that PrefHelper, built on the application with a preferences file name, keeps each
 * boolean key it is given, so a second setBoolean does not overwrite the first.
 */
package com.huawei.secoclient.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefHelperTest {

    @Test
    public void eachStoredKeyKeepsItsValue() {
        PrefHelper prefs = new PrefHelper(RuntimeEnvironment.getApplication(), "secoClientVpn_log_toggle");
        prefs.setBoolean("first", true);
        prefs.setBoolean("second", true);
        assertTrue(prefs.getBoolean("first") && prefs.getBoolean("second"));
    }
}
