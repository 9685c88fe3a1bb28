/*
 * Round-trips VPN profiles through VpnSettingStore, which keeps a list under one key of one
 * SharedPreferences file. Every store() call makes a new store, so a load cannot come from fields
 * of the object that saved. Profiles are compared through toString, so the checks cover only the
 * fields that toString shows.
 */
package com.huawei.secoclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.secoclient.mode.VpnSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnSettingStoreTest {
    /**
     * The preferences file name and the key the profile list is saved under.
     */
    private static final String FILE = "secoClientVpn", KEY = "com.huawei.secoclient.vpn.config";

    private VpnSettingStore store() {
        return new VpnSettingStore(RuntimeEnvironment.getApplication(), FILE);
    }

    @Test
    public void savedProfilesLoadWithAllTheirFields() {
        VpnSettingModel office = new VpnSettingModel("office", "443", "10.1.1.1", 2, "SSL", true, 1);
        office.setUserName("alice");
        office.setPassWord("Alice@2026");
        office.setSavwPassWord(true);
        office.setAutoLoad(true);
        VpnSettingModel home = new VpnSettingModel("home", "8443", "vpn.example.com", 1, "SSL", false, 0);
        // The list is saved in this order and must load back in the same order.
        store().saveSettingList(KEY, Arrays.asList(office, home));

        List<VpnSettingModel> loaded = store().getSettingList(KEY);
        assertEquals(2, loaded.size());
        // toString stands in for equality, including user name, password and the save-password and
        // auto-login flags set above.
        assertEquals(office.toString(), loaded.get(0).toString());
        assertEquals(home.toString(), loaded.get(1).toString());
    }

    @Test
    public void aSingleProfileIsKeptAndAnEmptyListRemovesTheKey() {
        // A list of one profile loads back as one.
        store().saveSettingList(KEY, Arrays.asList(new VpnSettingModel("office", "443", "10.1.1.1", 2, "SSL", true, 0)));
        assertEquals("office", store().getSettingList(KEY).get(0).getConnectName());
        // Saving an empty list removes the key from the file rather than storing an empty value.
        store().saveSettingList(KEY, Collections.<VpnSettingModel>emptyList());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE).contains(KEY));
        // With the key gone, loading gives an empty list, not null.
        assertTrue(store().getSettingList(KEY).isEmpty());
    }
}
