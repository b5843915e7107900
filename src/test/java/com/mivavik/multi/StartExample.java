/*
 * Installs Notes, Reader, a system Settings app and an existing Notes clone, then waits for the
 * home list and prints one line per row as title and size.
 */
package com.mivavik.multi;

import android.content.pm.ApplicationInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (not part of the test run): Robolectric, the host here, creates the app with Google
 * Play's billing stand-in in place (HostApp); this puts a few apps on the device, opens the home
 * screen and prints the rows of its list once they are in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        String notes = new File("target/test-app.apk").getAbsolutePath();
        HostApp.installApp("com.example.notes", "Notes", notes, 0);
        // Reader uses the resource archive under target as its APK.
        HostApp.installApp("com.example.reader", "Reader", new File("target/resources.ap_").getAbsolutePath(), 0);
        // The system Settings app and the lanrun1 clone are the kinds the home list leaves out, as
        // TopActivityTest checks.
        HostApp.installApp("com.android.settings", "Settings", notes, ApplicationInfo.FLAG_SYSTEM);
        HostApp.installApp("com.example.notes.lanrun1", "Notes1", notes, 0);
        TopActivity activity = Robolectric.setupActivity(TopActivity.class);
        // The loading view goes GONE once the list is ready.
        HostApp.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        System.out.println("Home list:");
        for (String row : TopActivityTest.rows(activity)) {
            System.out.println("  " + row);
        }
    }
}
