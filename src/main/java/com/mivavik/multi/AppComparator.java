/*
 * Sorts home-list items by their appName, using a Collator for the default locale that is taken
 * once, when the comparator is built.
 */
package com.mivavik.multi;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders the home list by label, as the current locale sorts text.
 */
final class AppComparator implements Comparator<AppItem> {
    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(AppItem a, AppItem b) {
        return collator.compare(a.appName, b.appName);
    }
}
