package com.velreren.qyreact.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velreren.qyreact.container.view.BundlePresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.context.QyContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;

/**
 * Job: fetch and unpack an RN hot-fix. The patch named by the biz id comes back from the hot-fix
 * server (the stand-in) with its download address, version and signature, and a biz id with no
 * patch is a parse failure; an archive unpacks with its version recorded, and one without the
 * bundle's index, or with an entry outside the bundle's folder, fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RnBundleManagerTest {

    /**
     * Shared by both tests; it is started once before the class and stopped once after it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        try (Reader seed = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            // start(0) lets the system pick a free port, which is read back later through port().
            server = new StandInServer(seed).start(0);
        }
        // Set only after start, because the port is known only then. The expected download address
        // in the fetch test is built on this same base.
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void patchOfTheBizIdComesBackAndAnUnknownIdFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the application context with QyContext before any fetch runs.
        QyContext.setAppContext(activity.getApplicationContext());
        // These archive bytes matter only through their MD5, which the returned signature must
        // equal.
        byte[] zip = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Publishes version 7 under RN_imall; RN_unknown gets nothing, so it must come back as an
        // error.
        server.rn().publish("RN_imall", 7, zip);

        Object found = fetch(activity, "RN_imall");
        // Putting the result in the message shows what came back instead when the type check
        // fails.
        assertTrue(String.valueOf(found), found instanceof PriorityItem);
        PriorityItem patch = (PriorityItem) found;
        // The PriorityItem fields carry the patch: path holds the download address, description
        // the version, and name the signature.
        assertEquals("http://127.0.0.1:" + server.port() + "/rn/bundles/RN_imall.zip", patch.path);
        assertEquals("7", patch.description);
        // The expected signature is the lowercase hex MD5 of the archive. BigInteger with signum 1
        // reads the digest as positive, and %032x restores the leading zeros the number would
        // drop.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))), patch.name);

        Object missing = fetch(activity, "RN_unknown");
        // An id with no patch on the server reaches onError as a BundleDownloadError.
        assertTrue(String.valueOf(missing), missing instanceof BundlePresenter.BundleDownloadError);
    }

    @Test
    public void unpackedBundleRecordsItsVersionAndAZipWithoutIndexFails() throws Exception {
        File dir = Files.createTempDirectory("rnbundle").toFile();
        File zip = new File(dir, "RN_imall.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.android.js"));
            out.write("__d(function(){});".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("images/logo.png")); // no entry of its own for the folder
            out.closeEntry();
        }
        String dest = new File(dir, "RN_imall").getAbsolutePath();
        // The result must be set by the time unpack returns; otherwise the helper returns null and
        // this check fails.
        assertEquals("unpacked", unpack(zip, dest, 7));
        assertTrue(new File(dest, "index.android.js").exists());
        // This file exists although the archive had no folder entry, so the unpack created the
        // missing parent folder.
        assertTrue(new File(dest, "images/logo.png").exists());
        BundleInfo info = BundleInfo.loadBundleInfo(RuntimeEnvironment.getApplication(), "file://" + dest + "/index.android.js");
        assertEquals(7, info.getVersion());

        File empty = new File(dir, "empty.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(empty))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.closeEntry();
        }
        // An archive without index.android.js fails, with an error that names the missing file.
        assertTrue(unpack(empty, new File(dir, "other").getAbsolutePath(), 1).contains("index.android.js is not exists"));

        // a bad archive: an entry that would land outside the bundle's folder stops the unpack
        File escaping = new File(dir, "escaping.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(escaping))) {
            out.putNextEntry(new ZipEntry("../evil.js"));
            out.write("__d(function(){});".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The entry is rejected by its name before anything is written.
        assertTrue(unpack(escaping, new File(dir, "third").getAbsolutePath(), 1).contains("Illegal zip entry: ../evil.js"));
        // From the third folder, ../evil.js would land in dir itself; no such file exists there.
        assertFalse(new File(dir, "evil.js").exists());
    }

    /**
     * Returns "unpacked" on success, the error message on failure, or null if neither callback
     * fired before unpackZipBundle returned.
     */
    private static String unpack(File zip, String dest, long version) {
        final String[] result = new String[1];
        RnBundleManager.unpackZipBundle(zip.getAbsolutePath(), dest, version, new RnBundleManager.UnpackCallback() {
            @Override
            public void onUnpacked() {
                result[0] = "unpacked";
            }

            @Override
            public void onError(String msg) {
                result[0] = msg;
            }
        });
        return result[0];
    }

    private static Object fetch(Activity activity, String bizId) throws InterruptedException {
        final Object[] result = new Object[1];
        // Every argument except the biz id is fixed, so only the id differs between calls.
        RnBundleManager.fetchPatchInfo(activity, "0", "2_22_222", bizId, new RnBundleManager.ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                result[0] = value;
            }

            @Override
            public void onError(Object error) {
                result[0] = error;
            }
        });
        // Waits up to 10 seconds, draining the main looper each round so callbacks posted to it
        // run. On timeout it returns null, which fails the instanceof checks.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep leaves the server and request threads time to progress between
            // drains.
            Thread.sleep(20);
        }
        return result[0];
    }
}
