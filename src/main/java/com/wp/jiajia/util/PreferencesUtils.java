/*
 * Static get and put wrappers over the app's single private SharedPreferences file for string,
 * boolean and int values. Every call fetches the file again through sp(), and every put is
 * committed synchronously.
 */
package com.wp.jiajia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wp.jiajia.model.Constract;

/**
 * 本地配置 (一个 SharedPreferences 文件 "openfile")
 */
public class PreferencesUtils {

    // 无默认值的 getInt 只用在聊天字号 "textsize" 上: 没设置过时给 13 (TextSizeFragment 进度条的起点)
    private static final int DEFAULT_INT = 13;

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constract.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A key that was never set gives null, so callers must check before use.
        return sp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // commit() finishes the write before returning on the calling thread, so the next get sees
        // the value.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A boolean that was never set reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, DEFAULT_INT);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }
}
