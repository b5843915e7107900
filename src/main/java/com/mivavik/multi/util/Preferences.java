/*
 * Reads and writes boolean flags in the default SharedPreferences of the running MultiApp, through
 * one lazily made instance.
 */
package com.mivavik.multi.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivavik.multi.MultiApp;

/**
 * Flags kept in the app's default preferences.
 */
public final class Preferences {
    private static Preferences instance;

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    static SharedPreferences shared() {
        // Fetched on each call rather than held in a field; package-private so StringSetPreference
        // writes to the same store.
        return PreferenceManager.getDefaultSharedPreferences(MultiApp.getInstance());
    }

    public final boolean getBoolean(String key) {
        // A key never written reads as false.
        return shared().getBoolean(key, false);
    }

    public final void putBoolean(String key, boolean value) {
        // apply writes in the background, but later reads see the new value at once.
        shared().edit().putBoolean(key, value).apply();
    }
}
