/*
 * Reads and writes string and boolean settings in one private preferences file. The file is
 * fetched through the application instance on every call, so App must exist before any call.
 */
package com.syronia.Crowdsourcing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syronia.Crowdsourcing.App;

/**
 * 本地保存的配置（登录信息、上班状态等）
 */
public class SPUtil {
    private static final String NAME = "crowd_config";

    private static SharedPreferences getSp() {
        return App.getsInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unsaved key gives "".
     */
    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but a getString made straight afterwards already
        // sees the new value from memory.
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
