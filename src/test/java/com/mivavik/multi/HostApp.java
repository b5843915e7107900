/*
 * A Robolectric test Application that prepares the device before MultiApp.onCreate runs; tests
 * that need a device with no billing service select WithoutStore through @Config.
 */
package com.mivavik.multi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.StandInBillingService;
import com.mivavik.multi.inappbilling.BillingManager;

import java.util.function.BooleanSupplier;

/**
 * The host's part, done before MultiApp starts as a device would have it: a wall clock at today's
 * date, and Google Play's billing service (the stand-in, with the three support products)
 * installed and bindable. Robolectric keeps
 * static fields from one test to the next, so the app's singletons are dropped first, as a new
 * process would have them.
 */
public class HostApp extends MultiApp {
    /**
     * The billing service of the current run, or null under WithoutStore; tests reach it to add
     * purchases.
     */
    public static StandInBillingService store;

    @Override
    public void onCreate() {
        try {
            for (Class<?> type : new Class<?>[]{BillingManager.class, InterstitialAdManager.class, InstalledAppLoader.class}) {
                // Each listed class must keep a static field named instance; otherwise the lookup
                // throws and startup fails with IllegalStateException.
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
            // Cleared first so a WithoutStore run never sees the service left by an earlier test.
            store = null;
            if (hasStore()) {
                store = new StandInBillingService(this);
                store.addProduct("support_lw", "subs", "Support", "$0.99");
                store.addProduct("support_md", "subs", "Support", "$2.99");
                store.addProduct("support_high", "subs", "Support", "$9.99");
                // The bind intent resolves to the service name and is answered with the store
                // binder, so the app's bind succeeds as it would on a device.
                Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
                ResolveInfo info = new ResolveInfo();
                info.serviceInfo = new ServiceInfo();
                info.serviceInfo.packageName = "com.android.vending";
                info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
                shadowOf(getPackageManager()).addResolveInfoForIntent(bind, info);
                shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so MultiApp's startup finds the clock, the reset singletons and the service
        // already in place.
        super.onCreate();
    }

    /**
     * Overridden by WithoutStore; onCreate consults it before MultiApp starts.
     */
    boolean hasStore() {
        return true;
    }

    /** A device without Google Play's billing service. */
    public static class WithoutStore extends HostApp {
        @Override
        boolean hasStore() {
            return false;
        }
    }

    /** Installs a launcher app whose APK is at apkPath. */
    public static void installApp(String packageName, String label, String apkPath, int flags) {
        // Registers both the package, with its APK path, label and flags such as FLAG_SYSTEM, and
        // a launcher activity named packageName plus .Main, so the app shows up in launcher
        // queries.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.sourceDir = apkPath;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(getInstance().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = app;
        shadowOf(getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // results posted from background threads run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a condition that turned true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
