package com.braletro.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * The demo's settings, in the shared preferences "braletro_demo"; objects are kept as JSON.
 */
public class SharedPrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("braletro_demo", Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putObject(Context context, String key, Object value) {
        prefs(context).edit().putString(key, JSON.toJSONString(value)).apply();
    }

    /** The object stored under key, or null when there is none. */
    public static <T> T getObject(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : JSON.parseObject(json, type);
    }
}
