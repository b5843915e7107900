/*
 * Carries the built APK, or null, to CreatePrivateAppView.onAppCreated when the main handler runs
 * it.
 */
package com.mivavik.multi.view;

import java.io.File;

final class InstallAppTask implements Runnable {
    final CreatePrivateAppView view;
    final File apk;

    InstallAppTask(CreatePrivateAppView view, File apk) {
        this.view = view;
        this.apk = apk;
    }

    @Override
    public final void run() {
        view.onAppCreated(apk);
    }
}
