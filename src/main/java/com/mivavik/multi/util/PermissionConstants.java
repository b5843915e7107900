/*
 * Holds the storage permission pair that is both checked and requested as one group.
 */
package com.mivavik.multi.util;

import android.Manifest;

public final class PermissionConstants {
    /**
     * Writing a clone's APK to shared storage, where the system installer can read it, needs these.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
