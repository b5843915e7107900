/*
 * Keeps one interstitial ad loaded and shows it at most once a minute unless forced, and does
 * nothing at all for users that BillingManager reports as purchased. getInstance creates the
 * manager and initialises MobileAds only once. The manager also listens to its own ad: loadAd sets
 * isLoading, and onAdLoaded or onAdFailedToLoad clear it. An ad that is not loaded, or whose last
 * load is over 40 minutes old, is replaced by a fresh ad object and a new request instead of being
 * shown.
 */
package com.mivavik.multi;

import android.app.Application;

import com.mivavik.multi.inappbilling.BillingManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public final class InterstitialAdManager extends AdListener {
    private static InterstitialAdManager instance;
    private Application application;
    private InterstitialAd interstitialAd;
    private boolean isLoading = false;
    /**
     * Stays zero until the first onAdLoaded. That makes the 40-minute test true on the first call,
     * so the ad gets created before isLoaded is ever read.
     */
    private long lastLoadedTime;
    private long lastShownTime;

    private void createAd() {
        interstitialAd = new InterstitialAd(application);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(this);
    }

    private InterstitialAdManager(Application application) {
        this.application = application;
        // Because this starts at construction time, a non-forced showAd within the first minute
        // returns false.
        lastShownTime = System.currentTimeMillis();
    }

    public static synchronized InterstitialAdManager getInstance(Application application) {
        if (instance == null) {
            instance = new InterstitialAdManager(application);
            MobileAds.initialize(application, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        }
        return instance;
    }

    public final boolean showAd(boolean force) {
        // 购买的用户 不显示广告
        if (BillingManager.getInstance().isPurchased()) {
            return false;
        }
        // 正在加载 不显示广告
        if (isLoading) {
            return false;
        }
        // 1分钟内 不显示广告
        long current = System.currentTimeMillis();
        // For example, an ad shown 30 seconds ago gives 30000 < 60000, so a normal call returns
        // false while a forced call ignores the gap.
        if (!force && current - lastShownTime < 1000 * 60) {
            return false;
        }
        // 广告加载有效期 40分钟
        if (current - lastLoadedTime > 1000 * 60 * 40 || !interstitialAd.isLoaded()) {
            // 广告过期，清理广告并重新加载广告
            createAd();
            loadAd();
            return false;
        } else {
            // 显示广告
            interstitialAd.show();
            lastShownTime = current;
            // The ad object that was just shown is replaced at once. The next showAd therefore
            // finds the new one not loaded and starts a fresh request.
            createAd();
            return true;
        }
    }

    public final void reloadAdIfNeeded() {
        // 购买的用户 不显示广告
        if (BillingManager.getInstance().isPurchased()) {
            return;
        }
        // 正在加载 不显示广告
        if (isLoading) {
            return;
        }
        // 重新加载广告
        if (System.currentTimeMillis() - lastLoadedTime > 1000 * 60 * 40) {
            // 广告失效期，清理广告并重新加载广告
            createAd();
            loadAd();
            return;
        }
        // 广告还在有效期，判断是否加载
        if (!interstitialAd.isLoaded()) {
            createAd();
            loadAd();
        }
    }

    private void loadAd() {
        try {
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Set only after loadAd returns without throwing. A throw leaves isLoading false and
            // installs a fresh ad for the next attempt.
            isLoading = true;
        } catch (Throwable t) {
            createAd();
        }
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        isLoading = false;
    }

    @Override
    public final void onAdLeftApplication() {
    }

    @Override
    public final void onAdLoaded() {
        isLoading = false;
        lastLoadedTime = System.currentTimeMillis();
    }

    @Override
    public final void onAdOpened() {
    }
}
