package logging;

import android.util.Log;

/**
 * Stands in for the console logger: formats the message and logs it through android.util.Log.
 */
public class ConsoleLog {
    public static final String TAG = "ConsoleLog";

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
