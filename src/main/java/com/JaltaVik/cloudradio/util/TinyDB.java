/*
 * Wraps the default SharedPreferences in typed getters and setters. Each put opens its own editor
 * and calls apply(), so a later get in this process sees the value at once while the disk write
 * happens in the background. A missing key reads as "", false, 0, or the caller's default for
 * longs.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings and state, kept in the default SharedPreferences.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Gives "" when the key is absent. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() does not report failure or wait for the disk, so a value may be lost if the
        // process dies before the background write finishes.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A key that holds a value of another type makes SharedPreferences throw
        // ClassCastException instead of returning the default.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
