/*
 * Stores and reads single values in a private SharedPreferences file, choosing the typed put or
 * get method from the runtime class of the value or default. The shorter overloads use the file
 * name share_data. Writes go through EditorCompat, which prefers apply and falls back to commit.
 */
package com.huawei.secoclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences工具
 */
public class SharedPrefUtil {
    public static void put(Context context, String key, Object object) {
        put(context, "share_data", key, object);
    }

    /**
     * Any type other than String, Integer, Boolean, Float or Long is stored as its toString()
     * text, so it reads back only as a String; a Double, for example, comes back as text. A null
     * object reaches toString and throws NullPointerException.
     */
    public static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        EditorCompat.applyOrCommit(editor);

    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, "share_data", key, defaultObject);
    }

    /**
     * The default's type chooses the getter, so it must match the stored type: reading an int key
     * with a Long default makes SharedPreferences throw ClassCastException. A null or other-type
     * default returns null without reading.
     */
    public static Object get(
            Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }


    private static class EditorCompat {
        /**
         * Looked up once when the class loads; null if Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        /**
         * apply updates memory at once and writes to disk asynchronously; if invoking it fails,
         * commit writes synchronously instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            } catch (InvocationTargetException e) {
                // fall through
            }
            editor.commit();
        }
    }
}
