/*
 * A plain, mutable data holder for one home-list row; AppComparator sorts these rows by appName.
 */
package com.mivavik.multi;

import android.graphics.drawable.Drawable;

/**
 * One row of the home list: an installed app that can be cloned.
 */
public final class AppItem {
    public String packageName;
    public String appName;
    public Drawable icon;
    public String sizeText;
}
