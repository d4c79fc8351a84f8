/*
 * Tests ScreenshotHelper's preview of new screenshots. A test ContentProvider registered under the
 * "media" authority receives MediaStore image inserts and notifies observers, which is how the
 * watched activity hears of a new image. screenshot() writes a PNG, inserts its row and lets the
 * main looper run. The preview is found as a window added through the activity's window manager,
 * counted via ShadowWindowManagerImpl.
 */
package epay.check;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base0.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotHelperTest {
    /** Test-only MediaStore: keeps inserted rows (newest first) and notifies observers. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept newest first; both tests register a fresh provider, so rows start empty.
         */
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection, its arguments and the sort order; the newest row comes first only
         * because insert adds at index 0. A column missing from a row comes out as null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(0, values);
            // The id is the row count after the insert, so the first row gets 1 and the second
            // gets 2.
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            // This notification is what tells a registered observer that an image was added.
            getContext().getContentResolver().notifyChange(item, null);
            return item;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a blank 40x80 PNG at cacheDir/name, creating folders such as Pictures/Screenshots,
     * and inserts its path with DATE_ADDED in seconds. It then runs main-looper work due within
     * 200 ms and returns the path.
     */
    static String screenshot(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return file.getPath();
    }

    @Test
    public void newScreenshotShowsPreviewThatOpensHelpPage() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow lists every view added through this window manager, the activity's own window
        // included.
        ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        ScreenshotHelper helper = ScreenshotHelper.getInstance();
        int base = windows.getViews().size();  // the activity's own window
        helper.watchActivity(activity);

        // The path has no Screenshots folder, so no preview window is added.
        screenshot(activity, "Pictures/photo.png");
        assertEquals(base, windows.getViews().size());

        // shown, then hidden after 5 s
        screenshot(activity, "Pictures/Screenshots/s1.png");
        // The preview is the first window added after the activity's own.
        View preview = windows.getViews().get(base);
        ImageView image = preview.findViewById(R.id.iv_screenshot);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Five seconds on the main looper remove the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(base, windows.getViews().size());

        // a tap opens the help page with the screenshot's path
        String path = screenshot(activity, "Pictures/Screenshots/s2.png");
        // The click starts WebViewActivity with the screenshot path as an extra and also removes
        // the preview, as the next assertion checks.
        windows.getViews().get(base).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("epay_screenshot_file_path"));
        assertEquals(base, windows.getViews().size());

        helper.dismissScreenshot(activity);
        // dismissScreenshot leaves no content observer on the images URI.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void onMiuiThePreviewTakesTheShownDialogFragmentsWindow() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // Overriding this system property makes the helper attach the preview to the shown
        // dialog's window.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogFragment dialog = new DialogFragment();
        dialog.showNow(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view has a window token only after showNow and idle have attached the dialog.
        IBinder token = dialog.getDialog().getWindow().getDecorView().getWindowToken();
        assertNotNull(token);
        ScreenshotHelper helper = ScreenshotHelper.getInstance();
        helper.watchActivity(activity);
        screenshot(activity, "Pictures/Screenshots/s3.png");
        ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        // The newest window is the preview; its layout params carry the dialog's token instead of
        // the activity's.
        View preview = windows.getViews().get(windows.getViews().size() - 1);
        assertNotNull(preview.findViewById(R.id.iv_screenshot));
        assertSame(token, ((WindowManager.LayoutParams) preview.getLayoutParams()).token);
        helper.dismissScreenshot(activity);
        ShadowSystemProperties.reset();
    }
}
