/*
 * Thin wrappers over android.util.Log at debug, info and error levels.
 */
package com.mivavik.multi.util;

import android.util.Log;

import java.util.Locale;

public final class LogUtil {

    public static void debug(String tag, String format, Object... args) {
        // Formatting with Locale.ENGLISH keeps numbers alike on every device, e.g. %.2f of 1.5
        // always gives 1.50.
        Log.d(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
