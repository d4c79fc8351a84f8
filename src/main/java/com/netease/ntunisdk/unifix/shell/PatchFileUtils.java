/*
 * Static helpers for the patch check. They locate files under the app's files/unifix directory,
 * read whole files, read single JSON keys and keep a small key-value JSON file. They also count
 * the APK files of a patch directory and read the installed package's version and signatures. I/O,
 * JSON and package-lookup failures come back as null, -1, false or the given default, or are
 * logged with the tag UnifixToShell, instead of being thrown. saveValue rereads the value file on
 * every call, so each call keeps earlier keys.
 */
package com.netease.ntunisdk.unifix.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * File, JSON and package helpers for the patch check. Patch files live in files/unifix: the two
 * info files, the value file (unifixValue.info, a JSON object kept across runs) and one APK
 * directory per new APK md5.
 */
public class PatchFileUtils {
    public static final String UNIFIX_DIR = "unifix";
    public static final String APK_CONFIG_FILE = "unifixApkConfig.info";
    public static final String OTHER_INFO_FILE = "unifixOther.info";
    public static final String VALUE_FILE = "unifixValue.info";

    public static String getUnifixDir(Context context) {
        // Only builds the path; this method never creates the directory.
        return context.getFilesDir().getAbsolutePath() + File.separator + UNIFIX_DIR;
    }

    public static boolean hasApkConfigFile(Context context) {
        // isFile is false both for a missing entry and for a directory of that name.
        return new File(getUnifixDir(context), APK_CONFIG_FILE).isFile();
    }

    public static boolean hasOtherInfoFile(Context context) {
        return new File(getUnifixDir(context), OTHER_INFO_FILE).isFile();
    }

    public static String getApkDir(String unifixDir, String apkMd5) {
        return unifixDir + File.separator + apkMd5;
    }

    /** The installed (base) APK path, or null when the application info has none. */
    public static String getBaseApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /** The whole file as UTF-8, or null when it cannot be read. */
    public static String readFile(String path) {
        // A missing file raises FileNotFoundException, an IOException, so it also yields null.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Loops until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w("UnifixToShell", "readFile: " + e.getMessage());
            return null;
        }
    }

    /** True when content parses as a JSON object. */
    public static boolean isJson(String content) {
        if (content == null) {
            return false;
        }
        try {
            new JSONObject(content);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Example: key "n" in {"n":3} gives 3; a missing key or a text that is not a JSON object gives
     * defaultValue.
     */
    public static int getInt(String key, String json, int defaultValue) {
        try {
            return new JSONObject(json).optInt(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String key, String json, String defaultValue) {
        try {
            return new JSONObject(json).optString(key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * Puts key=value into the value file of the unifix directory, keeping the other keys; a
     * missing or unreadable file starts empty.
     */
    public static void saveValue(String unifixDir, String key, Object value) {
        File file = new File(unifixDir, VALUE_FILE);
        // A missing file and an unreadable one both give null, which isJson turns into a fresh
        // empty object.
        String content = file.exists() ? readFile(file.getPath()) : null;
        try {
            JSONObject values = isJson(content) ? new JSONObject(content) : new JSONObject();
            // Overwrites any earlier value under key; the other keys are written back unchanged.
            values.put(key, value);
            // The file is rewritten whole; if the unifix directory does not exist, opening the
            // file fails and the error is only logged.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(values.toString().getBytes("UTF-8"));
            }
        } catch (JSONException | IOException e) {
            Log.w("UnifixToShell", "saveValue " + key + ": " + e.getMessage());
        }
    }

    /**
     * The APK is complete when apkName is a non-empty file and the directory holds at least
     * apkSum + splitLibSum APK files (the base APK plus its split lib APKs); a negative
     * splitLibSum (not recorded) counts as none.
     */
    public static boolean isApkComplete(String apkDir, String apkName, int apkSum, int splitLibSum) {
        File apk = new File(apkDir, apkName);
        if (!apk.isFile() || apk.length() == 0) {
            return false;
        }
        File[] files = new File(apkDir).listFiles();
        int apks = 0;
        // listFiles returns null when the directory cannot be listed, and then no files are
        // counted.
        for (File file : files == null ? new File[0] : files) {
            // Only regular files directly in apkDir whose names end in .apk are counted; apkName
            // itself counts when it ends in .apk.
            if (file.isFile() && file.getName().endsWith(".apk")) {
                apks++;
            }
        }
        // Example: apkSum 1 and splitLibSum 2 need at least three APK files; splitLibSum -1 needs
        // only one.
        return apks >= apkSum + Math.max(splitLibSum, 0);
    }

    /**
     * flags goes straight to the package manager; NameNotFoundException becomes null, so every
     * caller tests for null.
     */
    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed version code, or -1 when the package is unknown. */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? -1 : info.versionCode;
    }

    /** The installed version name, or null when the package is unknown. */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? null : info.versionName;
    }

    public static String getPackageName(Context context) {
        PackageInfo info = getPackageInfo(context, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * True when the digest (algorithm "MD5" or "SHA1", hex, case and ':' ignored) of one of the
     * installed app's signatures is in expected.
     */
    public static boolean checkSignature(Context context, List<String> expected, String algorithm) {
        // GET_SIGNATURES is the flag that makes info.signatures filled.
        PackageInfo info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null) {
            return false;
        }
        try {
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature, so no state carries over from one signature
                // to the next.
                byte[] digest = MessageDigest.getInstance(algorithm).digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // Lowercase, two digits per byte, so the byte 0x0A becomes "0a".
                    hex.append(String.format("%02x", b));
                }
                for (String value : expected) {
                    // Example: a digest of 0aff matches an expected "0A:FF", since colons are
                    // removed and case is ignored; null entries are skipped.
                    if (value != null && value.replace(":", "").equalsIgnoreCase(hex.toString())) {
                        return true;
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name ends the whole check with false.
            Log.w("UnifixToShell", "checkSignature: " + e.getMessage());
        }
        return false;
    }
}
