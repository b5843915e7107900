/*
 * Keeps a working copy of one stored string set: add touches only the copy, save writes it back,
 * and clear empties both at once.
 */
package com.mivavik.multi.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of strings stored under one key of the app's preferences; add changes it in memory until
 * save.
 */
public final class StringSetPreference {
    private final String key;
    private final Set<String> values;

    public StringSetPreference(String key) {
        this.key = key;
        // Copied into a LinkedHashSet so add never changes the set SharedPreferences returned; a
        // missing key starts empty.
        values = new LinkedHashSet<>(Preferences.shared().getStringSet(key, new LinkedHashSet<String>()));
    }

    public final String[] getAll() {
        return values.toArray(new String[0]);
    }

    public final void add(String value) {
        // A value already present is ignored.
        values.add(value);
    }

    public final void save() {
        Preferences.shared().edit().putStringSet(key, values).apply();
    }

    public final void clear() {
        values.clear();
        Preferences.shared().edit().remove(key).apply();
    }
}
