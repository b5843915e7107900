/*
 * Builds, once per process, the sorted list of user-installed launcher apps shown on the home
 * screen, with each entry's label, icon and APK size text. getInstance lazily creates the single
 * shared loader. getApps triggers the one scan and then returns the same cached list on every
 * later call.
 */
package com.mivavik.multi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.mivavik.multi.util.AppIconLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InstalledAppLoader {
    private static InstalledAppLoader instance;
    /**
     * Set only after the scan and sort complete, so later calls go straight to the cached list.
     */
    private boolean loaded = false;
    private ArrayList<AppItem> apps = new ArrayList<>();

    private InstalledAppLoader() {
    }

    public static synchronized InstalledAppLoader getInstance() {
        if (instance == null) {
            instance = new InstalledAppLoader();
        }
        return instance;
    }

    public final ArrayList<AppItem> getApps() {
        loadApps();
        return apps;
    }

    /**
     * Synchronized so that a second caller arriving mid-scan waits, then sees loaded as true and
     * does not scan again.
     */
    private synchronized void loadApps() {
        if (loaded) {
            return;
        }
        PackageManager pm = MultiApp.getInstance().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One ResolveInfo comes back per launcher activity, so a package with several launcher
        // activities is added once for each of them.
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

        for (ResolveInfo info : list) {
            ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;

            // Leaves out both preinstalled apps and updated preinstalled apps.
            boolean isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                    || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

            if (isSystem) {
                continue;
            }

            // skip clones created by this app
            if (applicationInfo.packageName != null) {
                // Matches the package names that TopActivity.showRenameDialog builds, which append
                // ".lanrun" and a counter to the source package.
                if (applicationInfo.packageName.contains(".lanrun")) {
                    continue;
                }
            }

            String file = applicationInfo.sourceDir;

            String packageName = applicationInfo.packageName;
            AppItem item = new AppItem();
            item.packageName = packageName;
            item.appName = applicationInfo.loadLabel(pm).toString().trim();

            item.icon = AppIconLoader.loadIcon(packageName);

            // Stays "0M" when the APK path does not exist.
            String sizeSource = "0M";
            File f = new File(file);
            if (f.exists()) {
                DecimalFormat format = new DecimalFormat("#.00");
                long size = f.length();
                // Units step by 1024 and print two decimals. For example, 1536 bytes gives 1536 /
                // 1024 = 1.5, printed as "1.50K", and 5242880 bytes gives "5.00M".
                if (size < 1024) {
                    sizeSource = format.format((double) size) + "B";
                } else if (size < 1024 * 1024) {
                    double d = (double) size / 1024;
                    sizeSource = format.format(d) + "K";
                } else if (size < 1024 * 1024 * 1024) {
                    double d = (double) size / (1024 * 1024);
                    sizeSource = format.format(d) + "M";
                } else {
                    double d = (double) size / (1024 * 1024 * 1024);
                    sizeSource = format.format(d) + "G";
                }
            }
            item.sizeText = sizeSource;
            apps.add(item);
        }

        Collections.sort(apps, new AppComparator());
        loaded = true;
    }
}
