/*
 * Runs on the main thread after LoadAppsTask has finished. It hands the loaded apps to the list
 * adapter and replaces the loading indicator with the list.
 */
package com.mivavik.multi;

import android.view.View;

import java.util.ArrayList;

final class ApplyAppsTask implements Runnable {
    final LoadAppsTask task;
    final ArrayList<AppItem> apps;

    ApplyAppsTask(LoadAppsTask task, ArrayList<AppItem> apps) {
        this.task = task;
        this.apps = apps;
    }

    @Override
    public final void run() {
        task.activity.adapter.setItems(apps);
        task.activity.loadingView.setVisibility(View.GONE);
        task.activity.appListView.setVisibility(View.VISIBLE);
    }
}
