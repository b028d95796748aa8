/*
 * Wraps the app's default SharedPreferences in static getters and setters, so callers pass only a
 * Context, a key and a value or default. Each call looks the preferences up again rather than
 * keeping them.
 */
package com.prilerex.netmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's saved values (isTermAccepted, THE_BEST_SERVER, THE_BEST_DNS) in its
 * default SharedPreferences.
 */
class MSharefPrefHelper {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after it sees the new value, but nothing reports a failed write.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
