/*
 * A lazily created singleton whose getters and setters reach one private preferences file through
 * ApplicationWrapper.context() on every call. Writes use apply, which returns at once and saves to
 * disk asynchronously.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

/**
 * SDK 的 SharedPreferences
 */
public class PreferencesHelper {
    private static final String NAME = "xt_sdk_preferences";
    /**
     * volatile makes the double-checked locking in getDefault publish a fully constructed instance
     * to other threads.
     */
    private static volatile PreferencesHelper instance;

    public static PreferencesHelper getDefault() {
        if (instance == null) {
            synchronized (PreferencesHelper.class) {
                if (instance == null) {
                    instance = new PreferencesHelper();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Opened each time from the current context. The same name in MODE_PRIVATE gives the same
        // app-wide preferences, whichever context is used.
        return ApplicationWrapper.context().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
