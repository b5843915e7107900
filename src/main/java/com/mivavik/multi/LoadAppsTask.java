/*
 * Background step of the home screen's app loading. It fetches the installed-app list, blocking
 * during the first scan, then posts ApplyAppsTask to the main thread to display it.
 */
package com.mivavik.multi;

import com.mivavik.multi.util.TaskExecutor;

import java.util.ArrayList;

final class LoadAppsTask implements Runnable {
    final TopActivity activity;

    LoadAppsTask(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        //get installed applications
        ArrayList<AppItem> apps = InstalledAppLoader.getInstance().getApps();
        TaskExecutor.runOnMainThread(new ApplyAppsTask(this, apps));
    }
}
