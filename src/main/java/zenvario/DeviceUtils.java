/*
 * Stateless helpers for window flags, platform and SDK detection, activity liveness, opening URLs
 * and encoding query strings. The only shared state is the cached result of the platform check.
 */
package zenvario;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.others.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class DeviceUtils {
    /**
     * Null until isHarmonyOS completes normally; after that it holds the result, so the file is
     * read at most once.
     */
    public static Boolean harmonyCache;

    /**
     * From API 19 the window is immersive and full screen. API 12 to 18 get flag 8 instead. A null
     * window is ignored.
     */
    public static void setImmersive(Window window) {
        if (window == null) {
            return;
        }
        try {
            View decorView = window.getDecorView();
            // This first branch also covers API 11 and below, not only API 19 and up.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                decorView.setSystemUiVisibility(8);
            }
        } catch (Throwable th) {
            // A failure while setting the flags is only logged and is not rethrown.
            AasLog.logger.logStackTrace(th);
        }
    }

    /**
     * Synchronized so that concurrent first calls read the file once and all see the same cached
     * value.
     */
    public static synchronized boolean isHarmonyOS() {
        Boolean cached = harmonyCache;
        if (cached != null) {
            return cached.booleanValue();
        }
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/self/cgroup"));
            boolean found = false;
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    AasLog.logger.d("Utils: isHarmonyOSJoyRun: " + line);
                    // The first line containing either marker ends the scan with true.
                    if (line.contains("isulad") || line.contains("anco")) {
                        harmonyCache = Boolean.TRUE;
                        found = true;
                        break;
                    }
                }
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                }
                // Any error other than an IOException closes the reader, reaches the caller and
                // leaves the cache unset. An IOException falls through to caching false.
                throw th;
            }
            bufferedReader.close();
            if (found) {
                return true;
            }
        } catch (IOException e) {
        }
        // A missing or unreadable file, or a scan with no matching line, is cached as false.
        harmonyCache = Boolean.FALSE;
        return false;
    }

    /**
     * True when the SdkBase class cannot be found.
     */
    public static boolean isSdkMissing() {
        return !Utils.isClassInstalled("com.netease.ntunisdk.base.SdkBase");
    }

    /**
     * Returns true only when an activity resolves for the URL and starts. Only default-category
     * handlers count.
     */
    public static boolean openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            if (activity == null) {
                return false;
            }
            // With no default-category handler the method returns false without trying to start
            // anything.
            if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                return false;
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                AasLog.logger.logStackTrace(e);
            } catch (Exception e) {
                AasLog.logger.logStackTrace(e);
            }
            return false;
        } catch (NullPointerException e) {
            AasLog.logger.logStackTrace(e);
            return false;
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
            return false;
        }
    }

    /**
     * Maps a risk level to a status string: 0 and 4 give "0", 1 gives "1", 2 gives "2", and any
     * other value, such as 3 or -1, gives "-1".
     */
    public static String toStatusCode(int riskLevel) {
        if (riskLevel != 0) {
            if (riskLevel == 1) {
                return "1";
            }
            if (riskLevel == 2) {
                return "2";
            }
            if (riskLevel != 4) {
                return "-1";
            }
        }
        return "0";
    }

    public static boolean isActivityDead(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone; a null
        // activity counts as dead.
        return activity == null || activity.isFinishing() || (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT && activity.isDestroyed());
    }

    /**
     * Joins the pairs as name=value separated by &, with each part URL-encoded as UTF-8: [(a, 1),
     * (b, x y)] gives a=1&b=x+y. An empty list gives an empty string.
     */
    public static String encodeParams(ArrayList<KeyValuePair> list) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            KeyValuePair keyValuePair = list.get(i);
            if (i != 0) {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(keyValuePair.getName(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(keyValuePair.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when the encoding is unsupported.
     */
    public static String buildQuery(ArrayList<KeyValuePair> params) {
        try {
            return encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns a new map with the single key realname_status, holding the given status as is.
     */
    public static HashMap<String, String> buildRealnameStatus(String status) {
        HashMap<String, String> result = new HashMap<>();
        result.put("realname_status", status);
        return result;
    }
}
