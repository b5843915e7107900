/*
 * Thin wrappers over the StatService event, resume and pause calls. Each one catches every
 * Throwable, so statistics failures never reach the caller.
 */
package com.mivavik.multi;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

public final class StatHelper {

    public static void trackEvent(Context context, String event, String param) {
        // A null context falls back to the Application stored by MultiApp.
        if (context == null) {
            context = MultiApp.getInstance();
        }
        try {
            StatService.onEvent(context, event, param);
        } catch (Throwable t) {
        }
    }

    public static void trackResume(Activity activity) {
        try {
            StatService.onResume(activity);
        } catch (Throwable t) {
        }
    }

    public static void trackPause(Activity activity) {
        try {
            StatService.onPause(activity);
        } catch (Throwable t) {
        }
    }
}
