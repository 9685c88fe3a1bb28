package com.huawei.secoclient.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json格式转换类
 */
public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> type) {
        // A new converter is built on every call, even when the input is empty and null is
        // returned.
        Gson gson = new Gson();
        if (TextUtils.isEmpty(json))
            return null;

        // Null or empty json returns null without parsing.
        return gson.fromJson(json, type);
    }

    /**
     * json字符串转换为实例
     * @param json 字符串
     * @param type 类型
     * @param <T> 实例的类
     * @return 实例
     */
    public static <T> T fromJson(String json, Type type) {
    	Gson gson = new Gson();
    	if (TextUtils.isEmpty(json))
    		return null;
    	
    	return gson.fromJson(json, type);
    }
    
    /**
     * 实例转换为json字符串
     * @param object 实例
     * @return json字符串
     */
    public static String toJson(Object object) {
        Gson gson = new Gson();
        // A null object gives null rather than a JSON literal.
        return object==null ? null : gson.toJson(object);
    }
}
