/*
 * Decides whether a downloaded replacement APK in the app's unifix directory may be used and, if
 * so, gives its path. getPatchApkPath calls load, which calls tryLoad, which on Android 5.0 and
 * later runs tryLoadPatchFiles: a chain of checks on two JSON info files, the patch folder,
 * versions, package name and signing digests, then a resource load and a native-library check. The
 * first failing step logs a warning and leaves the result false. A mismatch with the installed
 * app's identity also stores application_match_failed = 1. The single shared instance keeps the
 * path and new version values that the getters return.
 */
package com.netease.ntunisdk.unifix.shell;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PatchLoader {
    /**
     * Assigned once the APK files are found complete, before the identity checks run; callers only
     * get it through getPatchApkPath when the whole check passes.
     */
    private String patchApkPath = "";
    private String newVersionName = "";
    /**
     * Holds 0 until a run reaches the version step, and -1 if the config has no
     * new_apk_version_code. It is never reset, so it keeps the last assigned value even if a later
     * check in that run failed.
     */
    private int newVersionCode;

    private static PatchLoader instance = null;

    private PatchLoader() { }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * fields above are shared by all callers.
     */
    public static PatchLoader getInstance() {
        if (instance == null) {
            instance = new PatchLoader();
        }

        return instance;
    }

    /**
     * Times the check with elapsedRealtime and logs the elapsed milliseconds and the outcome. It
     * returns false without reading any file below API 21.
     */
    private boolean tryLoad(Application application) {
        Log.i("UnifixToShell", "tryLoad");
        long start = SystemClock.elapsedRealtime();
        boolean result = false;

        // Build.SUPPORTED_ABIS, used in the native-library step, exists only from API 21, which is
        // also Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = tryLoadPatchFiles(application);
        } else {
            Log.e("UnifixToShell", "tryLoad: android version no support " + Build.VERSION.SDK_INT);
        }

        Log.i("UnifixToShell", "tryLoad: " + (SystemClock.elapsedRealtime() - start));
        Log.i("UnifixToShell", "tryLoad isCan: "+ result);
        return result;
    }

    /**
     * Each nested else moves on only when the previous condition held, so the method returns true
     * only if every step passes. Any missing file, missing key or mismatch stops the chain with a
     * warning.
     */
    private boolean tryLoadPatchFiles(Application application) {
        boolean result = false;
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal");
        String directoryPatch = PatchFileUtils.getUnifixDir(application);
        File directoryPatchFile = new File(directoryPatch);
        if (!directoryPatchFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix dir is not exist");
        } else {
            // Clears the mismatch flag at the start of every run that finds the folder, so a 1
            // stored by an earlier run lasts only if this run fails an identity check again.
            PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 0);
            String baseApkPath = PatchFileUtils.getBaseApkPath(application);
            Log.i("UnifixToShell", "tryLoadPatchFilesInternal baseApkPath : "+baseApkPath);
            if(baseApkPath != null){
                // Paths containing app_uf are not stored, so base_apk_path keeps whatever value
                // was saved before.
                if (!baseApkPath.contains("app_uf")) {
                    PatchFileUtils.saveValue(directoryPatch, "base_apk_path", baseApkPath);
                } else {
                    Log.i("UnifixToShell", "tryLoadPatchFilesInternal baseApkPath . do nothing");
                }
            }
            // Both info files must exist before either is read; the config file is checked first.
            if (!PatchFileUtils.hasApkConfigFile(application)) {
                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");
            } else if (!PatchFileUtils.hasOtherInfoFile(application)) {
                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
            } else {
                String configContent = PatchFileUtils.readFile(directoryPatch + File.separator + "unifixApkConfig.info");
                if (!PatchFileUtils.isJson(configContent)) {
                    Log.w("UnifixToShell", "tryLoadPatchFilesInternal: config content is not json string");
                } else {
                    String otherContent = PatchFileUtils.readFile(directoryPatch + File.separator + "unifixOther.info");
                    if (!PatchFileUtils.isJson(otherContent)) {
                        Log.w("UnifixToShell", "tryLoadPatchFilesInternal: other info content is not json string");
                    } else {
                        // getInt falls back to 0 when the key is absent. A missing
                        // is_base_version_code therefore lets the chain continue, while a missing
                        // allow_unifix or online_status below stops it.
                        int isBaseVersionCode = PatchFileUtils.getInt("is_base_version_code", configContent, 0);
                        if (isBaseVersionCode == 1) {
                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: is base version code");
                        } else {
                            int allowUnifix = PatchFileUtils.getInt("allow_unifix", configContent, 0);
                            if (allowUnifix == 0) {
                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not allow unifix");
                            } else {
                                int onlineStatus = PatchFileUtils.getInt("online_status", configContent, 0);
                                if (onlineStatus == 0) {
                                    Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not online status");
                                } else {
                                    // The status comes from the other info file, not the config,
                                    // and must be exactly 1; 0, 2 or an absent key all stop here.
                                    int unifixStatus = PatchFileUtils.getInt("unifix_status", otherContent, 0);
                                    if (unifixStatus != 1) {
                                        Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix status is not patch success");
                                    } else {
                                        String newApkName = PatchFileUtils.getString("new_apk_name", configContent, "");
                                        if (TextUtils.isEmpty(newApkName)) {
                                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: newApkName is null");
                                        } else {
                                            String newApkMd5 = PatchFileUtils.getString("new_apk_md5", configContent, "");
                                            if (TextUtils.isEmpty(newApkMd5)) {
                                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk md5 is null");
                                            } else {
                                                // The patch APK's folder is chosen by its MD5 from
                                                // the config, so a different digest points to a
                                                // different folder.
                                                String newDirectoryPath = PatchFileUtils.getApkDir(directoryPatch, newApkMd5);
                                                File newDirectoryFile = new File(newDirectoryPath);
                                                if (!newDirectoryFile.exists()) {
                                                    Log.w("UnifixToShell", "tryLoadPatchFilesInternal: apk dir is not exist");
                                                } else {
                                                    // Defaults to -1 when the other info file has no
                                                    // split count; the value is handed unchanged to
                                                    // isApkComplete.
                                                    int splitCount = PatchFileUtils.getInt("split_apk_lib_sum", otherContent, -1);
                                                    if (!PatchFileUtils.isApkComplete(newDirectoryPath, newApkName, 1, splitCount)) {
                                                        Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk dir is not exist");
                                                    } else {
                                                        // The path is built from the same folder and file
                                                        // name that isApkComplete just checked.
                                                        patchApkPath = newDirectoryPath + File.separator + newApkName;
                                                        Log.i("UnifixToShell", "tryLoadPatchFilesInternal result: " + patchApkPath);
                                                        // A missing old_apk_version_code gives -1, which
                                                        // fails this comparison unless the app's own code is
                                                        // also -1. Every identity failure from here on sets
                                                        // application_match_failed to 1.
                                                        int oldVersionCode = PatchFileUtils.getInt("old_apk_version_code", configContent, -1);
                                                        if (oldVersionCode != PatchFileUtils.getVersionCode(application)) {
                                                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version code is different");
                                                            PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                        } else {
                                                            String oldVersionName = PatchFileUtils.getString("old_apk_version_name", configContent, "");
                                                            // An empty stored name fails even when the installed
                                                            // name is also empty.
                                                            if (TextUtils.isEmpty(oldVersionName) || !oldVersionName.equals(PatchFileUtils.getVersionName(application))) {
                                                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version name is different");
                                                                PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                            } else {
                                                                // Both values are stored on the instance before they
                                                                // are checked, so the getters can return them even
                                                                // when this run ends false.
                                                                newVersionCode = PatchFileUtils.getInt("new_apk_version_code", configContent, -1);
                                                                newVersionName = PatchFileUtils.getString("new_apk_version_name", configContent, "");
                                                                Log.d("UnifixToShell", "tryLoadPatchFilesInternal: newVersionCode: " + newVersionCode);
                                                                Log.d("UnifixToShell", "tryLoadPatchFilesInternal: newVersionName: " + newVersionName);
                                                                // Missing new version data ends the run as false
                                                                // without setting the mismatch flag, unlike the
                                                                // identity checks around it. For example, code -1
                                                                // with name "2.0" stops here.
                                                                if (newVersionCode != -1 && !TextUtils.isEmpty(newVersionName)) {
                                                                    // bundle_identifier must equal the installed package
                                                                    // name exactly; an empty value also counts as a
                                                                    // mismatch.
                                                                    String packageName = PatchFileUtils.getString("bundle_identifier", configContent, "");
                                                                    if (TextUtils.isEmpty(packageName) || !packageName.equals(PatchFileUtils.getPackageName(application))) {
                                                                        Log.w("UnifixToShell", "tryLoadPatchFilesInternal: package name is different");
                                                                        PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                                    } else {
                                                                        String signMd5 = PatchFileUtils.getString("sign_md5", configContent, "");
                                                                        if (TextUtils.isEmpty(signMd5)) {
                                                                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is null");
                                                                            PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                                        } else {
                                                                            // checkSignature takes a list of accepted digests,
                                                                            // so the one stored MD5 is wrapped in a single-item
                                                                            // list.
                                                                            List<String> signMd5List = new ArrayList<String>();
                                                                            signMd5List.add(signMd5);
                                                                            if (!PatchFileUtils.checkSignature(application, signMd5List, "MD5")) {
                                                                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is not match");
                                                                                PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                                            } else {
                                                                                // The SHA1 digest is checked separately after MD5,
                                                                                // and both must match the app's signature.
                                                                                String signSha1 = PatchFileUtils.getString("sign_sha1", configContent, "");
                                                                                if (TextUtils.isEmpty(signSha1)) {
                                                                                    Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is null");
                                                                                    PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                                                } else {
                                                                                    List<String> signSha1List = new ArrayList<String>();
                                                                                    signSha1List.add(signSha1);
                                                                                    if (!PatchFileUtils.checkSignature(application, signSha1List, "SHA1")) {
                                                                                        Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is not match");
                                                                                        PatchFileUtils.saveValue(directoryPatch, "application_match_failed", 1);
                                                                                    } else {
                                                                                        // Same path as patchApkPath.
                                                                                        String directoryResources = newDirectoryPath + File.separator + newApkName;
                                                                                        if (!new File(directoryResources).exists()) {
                                                                                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directoryResources is not exist");
                                                                                        } else if (!UniHotFixResourceLoader.loadResources(application, directoryResources)) {
                                                                                            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load resources");
                                                                                        } else {
                                                                                            String directorySo = newDirectoryPath + File.separator + "lib";
                                                                                            if (!new File(directorySo).exists()) {
                                                                                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directorySo is not exist");
                                                                                            } else if (!containsAnyFile(directorySo, Build.SUPPORTED_ABIS)) {
                                                                                                Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load native library");
                                                                                            } else {
                                                                                                result = true;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tries the names in the order given and returns true at the first directory entry whose name
     * equals one of them. It returns false when the folder is absent or nothing matches.
     */
    private static boolean containsAnyFile(String directoryPath, String[] names) {
        Log.i("UnifixToShell", "checkComplete");

        File directoryFile = new File(directoryPath);
        if (directoryFile.exists()) {
            File[] files = directoryFile.listFiles();

            for (String name : names) {
                for (File file : files) {
                    if (file.getName().equals(name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs the full check again on every call; the result is not cached.
     */
    public boolean load(Application application) {
        return tryLoad(application);
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    /**
     * Calls load each time, so every call repeats all the file reads, signature checks and the
     * resource load. It returns an empty string whenever any step fails.
     */
    public String getPatchApkPath(Application application) {
        if (load(application)) {
            return patchApkPath;
        } else {
            return "";
        }
    }

    /**
     * Returns the stored value without running the check; it stays empty until a run reaches the
     * version step.
     */
    public String getNewVersionName() {
        return newVersionName;
    }
}
