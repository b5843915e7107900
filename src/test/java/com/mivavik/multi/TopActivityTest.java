/*
 * Tests the home screen's app list and what a tap on a row leads to, and holds helpers other tests
 * share: rows, tap, dialog access, button presses and granting storage.
 */
package com.mivavik.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivavik.multi.inappbilling.AdvanceFeatureActivity;
import com.yy.multi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    /**
     * Used as the APK of every fake app here that needs a real file.
     */
    static final String NOTES_APK = new File("target/test-app.apk").getAbsolutePath();

    static List<String> rows(TopActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // Each row is inflated fresh with a null convertView and read as title and size text
            // joined by one space.
            View row = activity.adapter.getView(i, null, activity.appListView);
            rows.add(((TextView) row.findViewById(R.id.lock_app_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.lock_app_nums)).getText());
        }
        return rows;
    }

    /** Starts the home screen with Notes installed and taps it once the list is in. */
    static TopActivity tapNotes() throws Exception {
        HostApp.installApp("com.example.notes", "Notes", NOTES_APK, 0);
        TopActivity activity = Robolectric.setupActivity(TopActivity.class);
        HostApp.waitFor(() -> activity.adapter.getCount() > 0);
        tap(activity, "Notes");
        return activity;
    }

    static void tap(TopActivity activity, String label) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // Clicks every row with that label, none if nothing matches, then idles the main
            // looper so the click's dialog or permission request is posted.
            if (((AppItem) activity.adapter.getItem(i)).appName.equals(label)) {
                activity.appListView.performItemClick(null, i, 0);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        // Robolectric's most recent dialog, null if none was shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog acts on it through the main looper. */
    static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void grantStorage() {
        // Grants exactly the pair listed in PermissionConstants.
        shadowOf(MultiApp.getInstance()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void homeListShowsUserLauncherAppsSortedWithSizes() throws Exception {
        HostApp.installApp("com.example.notes", "Notes", NOTES_APK, 0);
        // An app whose APK does not exist still gets a row, sized 0M.
        HostApp.installApp("com.example.gone", "Atlas", "/nonexistent.apk", 0);
        // System apps and already made clones such as lanrun1 are left out of the list.
        HostApp.installApp("com.android.settings", "Settings", NOTES_APK, ApplicationInfo.FLAG_SYSTEM);
        HostApp.installApp("com.example.notes.lanrun1", "Notes1", NOTES_APK, 0);
        TopActivity activity = Robolectric.setupActivity(TopActivity.class);
        HostApp.waitFor(() -> activity.loadingView.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.appListView.getVisibility());
        // Sizes are bytes divided by 1024 with two decimals and a K, so 2048 bytes would read
        // 2.00K; Multi, the app itself, is sized from target/resources.ap_.
        String ownSize = String.format("%.2fK", new File("target/resources.ap_").length() / 1024.0);
        String notesSize = String.format("%.2fK", new File(NOTES_APK).length() / 1024.0);
        // Sorted by label: Atlas, Multi, Notes.
        assertEquals(List.of("Atlas 0M", "Multi " + ownSize, "Notes " + notesSize), rows(activity));
    }

    @Test
    public void nonBuyerIsOfferedSupportAndLaterGoesOnToTheRenameDialog() throws Exception {
        // No key_purchased flag is stored, so the first tap shows the support offer instead of the
        // rename dialog.
        grantStorage();
        TopActivity activity = tapNotes();
        AlertDialog offer = latestDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive on the offer opens the purchase screen, started from the application context.
        assertEquals(AdvanceFeatureActivity.class.getName(),
                shadowOf(MultiApp.getInstance()).getNextStartedActivity().getComponent().getClassName());

        tap(activity, "Notes");
        // Negative declines the offer and goes on to the rename dialog, a new dialog, with the
        // first number still free.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotSame(offer, latestDialog());
        assertEquals("Notes1", ((EditText) latestDialog().findViewById(R.id.edit)).getText().toString());
        assertEquals("com.example.notes.lanrun1", activity.newPackageName);
    }

    @Test
    public void withoutStoragePermissionATapOnlyAsksForIt() throws Exception {
        HostApp.installApp("com.example.notes", "Notes", NOTES_APK, 0);
        TopActivity activity = Robolectric.setupActivity(TopActivity.class);
        HostApp.waitFor(() -> activity.adapter.getCount() > 0);
        // A request may already have been made at start, so the tap's request is told apart by
        // identity.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        tap(activity, "Notes");
        ShadowActivity.PermissionsRequest onTap = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(atStart, onTap);
        // 123 is the request code the tap uses, and no dialog opens while the permission is
        // missing.
        assertEquals(123, onTap.requestCode);
        assertTrue(List.of(onTap.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
