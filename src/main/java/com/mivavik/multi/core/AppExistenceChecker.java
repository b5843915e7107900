/*
 * Reports whether a package is installed by asking PackageManager for its PackageInfo: any result
 * means yes, and NameNotFoundException means no.
 */
package com.mivavik.multi.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppExistenceChecker {

    /**
     * Whether a package of that name is installed.
     */
    public static boolean exists(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
