/*
 * Tests that PatchLoader loads a patch APK only when its config matches the installed app. setUp
 * edits the package info the PackageManager reports (version code 7, name "1.0", one signature)
 * and builds the unifix folder with a patch APK and a config that agrees with that package in
 * every field. Each test writes this config, whole or with one field changed, to
 * unifixApkConfig.info. It then reads the application_match_failed value that the loader leaves in
 * unifixValue.info.
 */
package com.netease.ntunisdk.unifix.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PatchLoaderTest {
    Application app;
    File dir, apkDir;
    JSONObject config;

    static void write(File file, Object content) throws Exception {
        Files.write(file.toPath(), content.toString().getBytes("UTF-8"));
    }

    /**
     * Digests the bytes {1, 2}, which are the bytes of the fake signature "0102" (Signature takes
     * a hex string), and writes them as uppercase hex, so sign_md5 and sign_sha1 agree with the
     * installed signature.
     */
    static String hex(String algorithm) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(new byte[]{1, 2})) s.append(String.format("%02X", b));
        return s.toString();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The mutable package info is what later PackageManager calls return, so these values are
        // what the loader compares against old_apk_version_code, old_apk_version_name and the
        // signature hashes.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.0";
        info.signatures = new Signature[]{new Signature("0102")};
        dir = new File(app.getFilesDir(), "unifix");
        // The folder is named like new_apk_md5 ("abc123"); matchingPatchLoads expects the loader
        // to return new.apk from inside it.
        apkDir = new File(dir, "abc123");
        // Creates the native library folder for the first supported ABI along with unifix and
        // abc123 above it; assertTrue fails if the folder already existed.
        assertTrue(new File(apkDir, "lib/" + Build.SUPPORTED_ABIS[0]).mkdirs());
        // the aapt-built resource APK serves as the patch APK
        Files.copy(Paths.get("target/resources.ap_"), new File(apkDir, "new.apk").toPath());
        // A split_apk_lib_sum of 0 means no split library APKs are needed; the second test raises
        // it to 2 to make loading fail for a reason other than matching.
        write(new File(dir, "unifixOther.info"), "{\"unifix_status\":1,\"split_apk_lib_sum\":0}");
        config = new JSONObject().put("allow_unifix", 1).put("online_status", 1)
                .put("new_apk_name", "new.apk").put("new_apk_md5", "abc123")
                .put("old_apk_version_code", 7).put("old_apk_version_name", "1.0")
                .put("new_apk_version_code", 8).put("new_apk_version_name", "1.1")
                .put("bundle_identifier", app.getPackageName())
                .put("sign_md5", hex("MD5")).put("sign_sha1", hex("SHA1"));
    }

    /**
     * Reads the flag from the file on disk each time, so it reflects the last load.
     */
    int matchFailed() {
        return PatchFileUtils.getInt("application_match_failed",
                PatchFileUtils.readFile(new File(dir, "unifixValue.info").getPath()), -1);
    }

    @Test
    public void matchingPatchLoads() throws Exception {
        write(new File(dir, "unifixApkConfig.info"), config);
        PatchLoader loader = PatchLoader.getInstance();
        // getPatchApkPath does the load; the version getters then give the config's new_apk
        // values, 8 and "1.1", instead of the installed 7 and "1.0".
        assertEquals(new File(apkDir, "new.apk").getPath(), loader.getPatchApkPath(app));
        assertEquals(8, loader.getNewVersionCode());
        assertEquals("1.1", loader.getNewVersionName());
        assertEquals(0, matchFailed());
        // The patch APK is the aapt-built resource package, so app_name looked up by identifier
        // through the loader's resources must equal the app's own string.
        android.content.res.Resources res = UniHotFixResourceLoader.resources;
        assertEquals(app.getString(com.netease.epay.sdk.base0.R.string.app_name),
                res.getString(res.getIdentifier("app_name", "string", app.getPackageName())));
    }

    @Test
    public void mismatchSetsApplicationMatchFailedOtherFailuresDoNot() throws Exception {
        // Each pair changes one compared field: code 6 against 7, name "0.9" against "1.0",
        // another package name, or a signature hash that differs.
        Object[][] mismatches = {{"old_apk_version_code", 6}, {"old_apk_version_name", "0.9"},
                {"bundle_identifier", "x.y"}, {"sign_md5", "00"}, {"sign_sha1", ""}};
        for (Object[] m : mismatches) {
            // Copies config through its string so each change stays in its own iteration and the
            // shared config is left untouched.
            write(new File(dir, "unifixApkConfig.info"), new JSONObject(config.toString()).put((String) m[0], m[1]));
            assertFalse(PatchLoader.getInstance().load(app));
            // The key is the assertion message, so a failure names the field that did not set the
            // flag.
            assertEquals((String) m[0], 1, matchFailed());
        }
        // split lib APKs missing: not loaded, and the flag is reset to 0
        write(new File(dir, "unifixApkConfig.info"), config);
        // The config matches again, but the two split library APKs do not exist, so nothing loads
        // and the flag goes back from 1 to 0.
        write(new File(dir, "unifixOther.info"), "{\"unifix_status\":1,\"split_apk_lib_sum\":2}");
        assertEquals("", PatchLoader.getInstance().getPatchApkPath(app));
        assertEquals(0, matchFailed());
    }
}
