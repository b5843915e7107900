/*
 * Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here): initialising
 * only logs the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "initialized: " + applicationId);
    }
}
