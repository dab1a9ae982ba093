package com.zalnevio.hangbing.rgbmusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalnevio.hangbing.rgbmusic.ble.UtilPublic;

/**
 * 保存设置：所有界面共用一个配置文件
 */
public class ShareUtil {
    private final Context context;

    /**
     * Activities create this in field initialisers, before their context is attached, so the
     * preferences are only opened when a value is read or written.
     */
    public ShareUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences sp() {
        // The file is looked up on every call, so reading or writing before the context is
        // attached fails here rather than in the constructor.
        return context.getSharedPreferences(UtilPublic.CONFIG_GLOBAL, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void setShare(String key, String value) {
        // commit writes synchronously on the calling thread before returning, so a value is stored
        // once setShare returns.
        sp().edit().putString(key, value).commit();
    }

    public void setShare(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public void setShare(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
