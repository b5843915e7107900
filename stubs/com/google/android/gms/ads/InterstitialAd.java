/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the ad service is not rebuilt here): a load
 * reports loaded to the listener on the main thread; show logs the ad under the tag "Ads", and a
 * shown ad is no longer loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Every load succeeds with no network fetch, so onAdFailedToLoad never fires.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("Ads", "interstitial shown: " + adUnitId);
            if (listener != null) {
                // No ad is displayed, so onAdClosed never follows.
                listener.onAdOpened();
            }
        }
    }
}
