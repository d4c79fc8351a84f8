/*
 * Reports screenshot paths to a callback by observing the MediaStore image collection. On each
 * change notice it re-queries the newest image and keeps it only if it was added after watching
 * began and its file or folder name contains "screenshot". A path equal to the last one reported
 * is skipped. setHandler must come before the first setCallback, which creates and registers the
 * observer; release unregisters it so that a later setCallback starts afresh.
 */
package epay.check;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches MediaStore images once a callback is set; when the newest image was added after
 * watching began and its file or folder name names a screenshot, the callback gets its path.
 */
public class ScreenshotMonitor {

    public interface ScreenshotCallback {
        void onScreenshot(String path);
    }

    private ContentResolver resolver;
    private Handler handler;
    /**
     * Read anew at each notice, so a later setCallback swaps the receiver without re-registering;
     * it is null after release.
     */
    private ScreenshotCallback callback;
    private ContentObserver observer;
    /**
     * Epoch seconds, matching the seconds unit of DATE_ADDED, which it is compared with.
     */
    private long startSeconds;
    /**
     * Holds the path last reported. release does not clear it, so after a restart the same newest
     * image is not reported again.
     */
    private String lastPath;

    private ScreenshotMonitor(Context context) {
        resolver = context.getContentResolver();
    }

    public static ScreenshotMonitor create(Context context) {
        return new ScreenshotMonitor(context);
    }

    /**
     * Only the handler set before the first setCallback reaches the observer; later calls change
     * nothing for it.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts watching on the first call; change notices arrive on the handler set before.
     */
    public void setCallback(ScreenshotCallback callback) {
        this.callback = callback;
        // Only the first call, or the first call after release, registers the observer and resets
        // the start time.
        if (observer == null) {
            startSeconds = System.currentTimeMillis() / 1000;
            observer = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    String path = newestScreenshot();
                    // One screenshot can raise several change notices; report it once.
                    if (path != null && !path.equals(lastPath) && ScreenshotMonitor.this.callback != null) {
                        lastPath = path;
                        ScreenshotMonitor.this.callback.onScreenshot(path);
                    }
                }
            };
            // Passing true also delivers notices for changes under the collection's child URIs,
            // such as a single new image.
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
    }

    private String newestScreenshot() {
        // Sorted by DATE_ADDED descending, so the first row is the newest image.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // Example: if watching began at 1000 and the newest image was added at 999, nothing is
            // reported even when that image is a screenshot.
            if (path == null || added < startSeconds) {
                return null;
            }
            // Only the file name and its folder count: screenshots go to a "Screenshots" folder
            // or have "Screenshot" in their name.
            File file = new File(path);
            // Example: /sdcard/Pictures/Screenshots/img.png gives "img.png/Screenshots", which
            // lowercased contains "screenshot". A path with no parent contributes an empty folder
            // part.
            String names = file.getName() + "/" + (file.getParentFile() == null ? "" : file.getParentFile().getName());
            return names.toLowerCase().contains("screenshot") ? path : null;
        } finally {
            // Reached on every return, including the early nulls.
            cursor.close();
        }
    }

    /**
     * Stops watching and drops the callback.
     */
    public void release() {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
        callback = null;
    }
}
