/*
 * Wraps one private SharedPreferences file with boolean read and write, shared through a lazily
 * created static instance.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项帮助类
 */
public class PrefHelper {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public Context context;
    public static PrefHelper instance;

    /**
     * Only the first call's context and file name take effect; later calls return that same
     * instance whatever prefName they pass.
     */
    public static PrefHelper getInstance(final Context context, final String prefName) {
        if (instance == null) {
            instance = new PrefHelper(context, prefName);
        }
        return instance;
    }

    public PrefHelper(final Context context, final String prefName) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // One editor is kept and reused for every write.
        editor = prefs.edit();
    }

    /**
     * 保存boolean数据
     * @param key value的key值
     * @param value 保存的值
     */
    public void setBoolean(final String key, final boolean value) {

        if (editor != null) {
            editor.putBoolean(key, value);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * 获取boolean数据
     * @param key value的key值
     * @return key对应的值，默认为false
     */
    public boolean getBoolean(final String key) {
        boolean flag = false;
        if (this.prefs != null) {
            // A missing key reads as false.
            flag = this.prefs.getBoolean(key, false);
        }
        return flag;
    }

}
