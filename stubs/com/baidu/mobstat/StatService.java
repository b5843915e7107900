/*
 * Stand-in for Baidu's StatService (the analytics service is not rebuilt here): it logs what it
 * is given under the tag "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public final class StatService {
    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", "event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.i("StatService", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("StatService", "pause " + context.getClass().getSimpleName());
    }
}
