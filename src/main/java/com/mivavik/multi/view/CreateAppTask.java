/*
 * Runs on a background thread: builds the cloned APK with ApkCloner, then posts the result to the
 * main thread as an InstallAppTask.
 */
package com.mivavik.multi.view;

import com.mivavik.multi.core.ApkCloner;
import com.mivavik.multi.util.LogUtil;
import com.mivavik.multi.util.TaskExecutor;

import java.io.File;

final class CreateAppTask implements Runnable {
    final CreatePrivateAppView view;
    final String newPackageName;
    final String newAppName;
    final String sourcePackage;

    CreateAppTask(CreatePrivateAppView view, String newPackageName, String newAppName, String sourcePackage) {
        this.view = view;
        this.newPackageName = newPackageName;
        this.newAppName = newAppName;
        this.sourcePackage = sourcePackage;
    }

    @Override
    public final void run() {
        // Stays null when cloning throws; the null is still posted so the view clears its creating
        // flag and hides instead of staying up.
        File apk = null;
        try {
            apk = ApkCloner.cloneApp(view.getContext(), sourcePackage, newPackageName, newAppName);
        } catch (Exception e) {
            LogUtil.error("CreatePrivateAppView", "Cloning " + sourcePackage + " failed: " + e);
        }
        // The view and the installer must be touched on the main thread.
        TaskExecutor.runOnMainThread(new InstallAppTask(view, apk));
    }
}
