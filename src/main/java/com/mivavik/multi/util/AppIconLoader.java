/*
 * Looks up an installed package's icon through the app-wide PackageManager and falls back to the
 * system's default activity icon.
 */
package com.mivavik.multi.util;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.mivavik.multi.MultiApp;

public final class AppIconLoader {

    /**
     * The app's icon, or the system's default icon when the package is gone.
     */
    public static Drawable loadIcon(String packageName) {
        // MultiApp.getInstance() must already be set, as it is once the application has started.
        PackageManager pm = MultiApp.getInstance().getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }
}
