/*
 * Checks ManifestEditor.rewrite on the test APK's binary manifest: the result is packed alone into
 * a temporary zip so aapt can print it as an XML tree, and every expected line must appear in that
 * text.
 */
package com.mivavik.multi.core;

import static org.junit.Assert.assertTrue;

import com.mivavik.multi.CloneTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Reads the rewritten manifest back with Debian's aapt. */
public class ManifestEditorTest {

    @Test
    public void cloneManifestHasTheNewPackageAndLabelAndStillNamesTheSourceClasses() throws Exception {
        byte[] manifest;
        try (ZipFile source = new ZipFile("target/test-app.apk")) {
            // The binary AndroidManifest.xml entry, exactly as stored in the APK.
            manifest = source.getInputStream(source.getEntry("AndroidManifest.xml")).readAllBytes();
        }
        File apk = File.createTempFile("clone", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // Only the manifest entry is written; xmltree needs nothing else.
            out.write(ManifestEditor.rewrite(manifest, "com.example.notes.lanrun2", "Notes 2"));
        }
        String tree = CloneTest.run("aapt", "dump", "xmltree", apk.getPath(), "AndroidManifest.xml");
        // Deleted before the assertions, so a failure leaves no temporary file behind.
        apk.delete();
        // Lines as aapt prints them, the attribute name with its resource id and then the quoted
        // value; relative class names must come out qualified with the source package, not the new
        // one.
        String[] expected = {
                "package=\"com.example.notes.lanrun2\"",
                "android:label(0x01010001)=\"Notes 2\"",
                // ".NotesApp" and ".MainActivity", the bare "Shortcut" and the alias's target
                "android:name(0x01010003)=\"com.example.notes.NotesApp\"",
                "android:name(0x01010003)=\"com.example.notes.MainActivity\"",
                "android:name(0x01010003)=\"com.example.notes.Shortcut\"",
                "android:targetActivity(0x01010202)=\"com.example.notes.MainActivity\"",
                // absolute names, and names that are not classes, stay as they are
                "android:name(0x01010003)=\"com.other.SyncService\"",
                "android:name(0x01010003)=\"Setting\"",
                "android:name(0x01010003)=\"android.intent.action.MAIN\""};
        for (String line : expected) {
            assertTrue(line + " in\n" + tree, tree.contains(line));
        }
    }
}
