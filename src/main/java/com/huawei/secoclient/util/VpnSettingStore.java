package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.mode.VpnSettingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the history list of VpnSettingModel entries in SharedPreferences as JSON.
 */
public class VpnSettingStore {

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    public VpnSettingStore(Context context, String shareName) {
        preferences = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Returns the VpnSettingModel list.
     *
     * @param key the key value corresponding to the specified object.
     * @return A blank list is returned when the preferences do not exist.
     */
    public List<VpnSettingModel> getSettingList(String key) {

        List<VpnSettingModel> settingList = new ArrayList<VpnSettingModel>();

        // Returns null rather than an empty list if the stored string is the JSON literal null.
        String history = preferences.getString(key, null);

        if (history != null) {
            Gson gson = new Gson();
            settingList = gson.fromJson(history, new TypeToken<List<VpnSettingModel>>() {
            }.getType());
        }

        return settingList;
    }

    /**
     * Saves the VpnSettingModel list.
     *
     * @param key        the key value corresponding to the specified object.
     * @param settingLst list to save; a null or empty list stores null under the key.
     */
    public void saveSettingList(String key, List<VpnSettingModel> settingLst) {


        String settings;
        if (settingLst != null && settingLst.size() > 0) {
            Gson gson = new Gson();
            settings = gson.toJson(settingLst);
            // Clears every key in this preferences file, not just key, before the new list is
            // stored.
            editor.clear();
            editor.putString(key, settings);
            editor.commit();

        } else {
            // Putting null removes the key, so getSettingList then returns an empty list.
            editor.putString(key, null);
            editor.commit();
        }
    }
}
