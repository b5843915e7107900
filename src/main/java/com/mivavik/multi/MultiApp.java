/*
 * Application entry point. It stores itself for the static getInstance used by helpers, starts the
 * task executor, queries billing inventory in the background and triggers the first interstitial
 * load.
 */
package com.mivavik.multi;

import android.app.Application;

import com.mivavik.multi.util.TaskExecutor;

public class MultiApp extends Application {
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;

        TaskExecutor.init();
        TaskExecutor.runInBackground(new MultiAppInitTask(this));
        InterstitialAdManager.getInstance(this).reloadAdIfNeeded();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized Application getInstance() {
        return application;
    }
}
