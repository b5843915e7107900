/*
 * Produces an installable copy of another installed app under a new package name. cloneApp copies
 * the source APK's entries into an unsigned zip in the cache directory. Along the way it drops the
 * old JAR-signature files and passes AndroidManifest.xml through ManifestEditor.rewrite. It then
 * signs the result with apksig into external storage and deletes the temporary zip. loadKey
 * supplies the signer: it makes an RSA key with a self-signed certificate in a PKCS12 file on
 * first use and reloads it afterwards, so every clone carries the same signer.
 */
package com.mivavik.multi.core;

import android.content.Context;
import android.os.Environment;

import com.android.apksig.ApkSigner;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Builds a clone's APK from an installed app's: the manifest gets the new package and label, the
 * old signature files go, and the APK is signed anew with the app's own key.
 */
public final class ApkCloner {
    private static final String KEY_FILE = "clone_key.p12";
    private static final String KEY_ALIAS = "clone";
    private static final char[] KEY_PASSWORD = "clone".toCharArray();

    /**
     * Writes the clone to shared external storage, where the system installer can read it.
     */
    public static File cloneApp(Context context, String sourcePackage, String newPackageName, String newAppName)
            throws Exception {
        // sourceDir is the path of the installed APK; if sourcePackage is not installed,
        // PackageManager throws NameNotFoundException, which reaches the caller.
        String sourceDir = context.getPackageManager().getApplicationInfo(sourcePackage, 0).sourceDir;
        // The temporary file is named after the new package, so clones to different packages use
        // separate files.
        File unsigned = new File(context.getCacheDir(), newPackageName + "-unsigned.apk");
        try (ZipFile source = new ZipFile(sourceDir);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(unsigned))) {
            Enumeration<? extends ZipEntry> entries = source.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Drops signature files that sit directly under META-INF, such as
                // META-INF/MANIFEST.MF or META-INF/CERT.RSA, because they would no longer match
                // the changed content. Nested paths like META-INF/a/b.RSA don't match [^/]+ and
                // are kept.
                if (entry.getName().matches("META-INF/[^/]+\\.(MF|SF|RSA|DSA|EC)")) {
                    continue;
                }
                InputStream in = source.getInputStream(entry);
                if (entry.getName().equals("AndroidManifest.xml")) {
                    ByteArrayOutputStream manifest = new ByteArrayOutputStream();
                    copy(in, manifest);
                    // The manifest gets a fresh entry with the default method, because its length
                    // changes and the source entry's size and CRC would no longer fit.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    out.write(ManifestEditor.rewrite(manifest.toByteArray(), newPackageName, newAppName));
                } else {
                    // Stored entries keep their size and CRC; deflated ones are compressed anew.
                    ZipEntry copy = new ZipEntry(entry);
                    if (copy.getMethod() == ZipEntry.DEFLATED) {
                        // A compressed size of -1 clears the copied value so ZipOutputStream
                        // records the size it actually produces. The copied size and CRC still
                        // fit, since the bytes are copied unchanged.
                        copy.setCompressedSize(-1);
                    }
                    out.putNextEntry(copy);
                    copy(in, out);
                }
                in.close();
                // closeEntry finishes the entry's data before the next putNextEntry; a stored
                // entry whose bytes disagree with its copied size or CRC makes it throw.
                out.closeEntry();
            }
        }
        File apk = new File(Environment.getExternalStorageDirectory(), newPackageName + ".apk");
        // Every clone is signed with the same key, whatever the source app.
        KeyStore.PrivateKeyEntry key = loadKey(context);
        ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder(KEY_ALIAS, key.getPrivateKey(),
                Collections.singletonList((X509Certificate) key.getCertificate())).build();
        // If sign() throws, the exception reaches the caller before the delete below, and the
        // unsigned file is left in the cache.
        new ApkSigner.Builder(Collections.singletonList(signer)).setInputApk(unsigned).setOutputApk(apk).build().sign();
        // The result of delete is ignored; a leftover file of the same name is overwritten by the
        // next clone to that package.
        unsigned.delete();
        return apk;
    }

    /**
     * The app's signing key, made on the first clone and kept in its private files.
     */
    private static synchronized KeyStore.PrivateKeyEntry loadKey(Context context) throws Exception {
        // The file lives in the app's internal files directory; if it is lost, a new key is made
        // and later clones get a different signer. The method is synchronized, so two first clones
        // cannot each generate and store a key.
        File file = new File(context.getFilesDir(), KEY_FILE);
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, KEY_PASSWORD);
            }
        } else {
            // load(null, null) initialises an empty keystore, which setKeyEntry needs.
            store.load(null, null);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name owner = new X500Name("CN=" + context.getPackageName());
            Date start = new Date();
            // Thirty years in milliseconds: 30 × 365 × 24 × 60 × 60 × 1000 = 946,080,000,000. The
            // L suffix keeps the product in long, since it is far past int range.
            Date end = new Date(start.getTime() + 30L * 365 * 24 * 60 * 60 * 1000);
            // Self-signed: issuer and subject are both CN=<this app's package>, and the serial is
            // the creation time in milliseconds.
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(owner, BigInteger.valueOf(start.getTime()), start, end, owner,
                            pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            store.setKeyEntry(KEY_ALIAS, pair.getPrivate(), KEY_PASSWORD, new Certificate[]{certificate});
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, KEY_PASSWORD);
            }
        }
        // Both branches read the entry back the same way, so a fresh key and a reloaded one are
        // returned alike.
        return (KeyStore.PrivateKeyEntry) store.getEntry(KEY_ALIAS, new KeyStore.PasswordProtection(KEY_PASSWORD));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
