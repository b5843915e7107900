/*
 * Runs the whole clone job for a buyer with storage granted: tapping Notes opens the rename
 * dialog, confirming builds the APK on a background thread, and the result is checked with the
 * external aapt tool and apksig's ApkVerifier.
 */
package com.mivavik.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.android.apksig.ApkVerifier;
import com.yy.multi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The clone job for a buyer: the purchase flag is stored and no billing service is there to clear it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.WithoutStore.class)
public class CloneTest {

    @Before
    public void buyerWithStoragePermission() {
        PreferenceManager.getDefaultSharedPreferences(MultiApp.getInstance()).edit().putBoolean("key_purchased", true).commit();
        TopActivityTest.grantStorage();
    }

    /**
     * Runs an external command and returns stdout and stderr together; all output is read before
     * waitFor so the child cannot block on a full pipe.
     */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    @Test
    public void renamedCloneIsBuiltSignedAndHandedToTheInstaller() throws Exception {
        TopActivity activity = TopActivityTest.tapNotes();
        EditText name = TopActivityTest.latestDialog().findViewById(R.id.edit);
        // The dialog proposes the source label followed by the clone number.
        assertEquals("Notes1", name.getText().toString());
        name.setText("My Notes");
        TopActivityTest.press(DialogInterface.BUTTON_POSITIVE);
        // Polls until the background build has posted its result back to the view.
        HostApp.waitFor(() -> !activity.createAppView.isCreating());

        assertEquals(View.INVISIBLE, activity.createAppView.getVisibility());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // aapt must be on the PATH; its badging lines show the new package name and the typed
        // label.
        String badging = run("aapt", "dump", "badging", apk.getPath());
        assertTrue(badging, badging.contains("package: name='com.example.notes.lanrun1'"));
        assertTrue(badging, badging.contains("application-label:'My Notes'"));
        assertTrue(new ApkVerifier.Builder(apk).build().verify().isVerified());
    }

    @Test
    public void renameDialogCountsOnPastInstalledClones() throws Exception {
        TopActivity activity = TopActivityTest.tapNotes();
        // Each tap proposes the next number even though no clone was installed; once lanrun4 is
        // installed, the proposals go 3 and then 5, skipping the taken 4.
        assertEquals("com.example.notes.lanrun1", activity.newPackageName);
        TopActivityTest.tap(activity, "Notes");
        assertEquals("com.example.notes.lanrun2", activity.newPackageName);
        HostApp.installApp("com.example.notes.lanrun4", "Notes4", TopActivityTest.NOTES_APK, 0);
        TopActivityTest.tap(activity, "Notes");
        assertEquals("com.example.notes.lanrun3", activity.newPackageName);
        TopActivityTest.tap(activity, "Notes");
        assertEquals("com.example.notes.lanrun5", activity.newPackageName);
        // The suggested label follows the same number.
        assertEquals("Notes5", ((EditText) TopActivityTest.latestDialog().findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void aCloneOfAVanishedAppFailsWithoutACrash() throws Exception {
        TopActivity activity = TopActivityTest.tapNotes();
        // The source package disappears while the rename dialog is still open.
        shadowOf(activity.getPackageManager()).deletePackage("com.example.notes");
        TopActivityTest.latestDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        HostApp.waitFor(() -> !activity.createAppView.isCreating());
        assertEquals(View.INVISIBLE, activity.createAppView.getVisibility());
        // No installer intent is started when the build has nothing to hand over.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
