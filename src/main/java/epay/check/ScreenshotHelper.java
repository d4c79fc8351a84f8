/*
 * Shows a small floating preview of each screenshot taken while a watched activity is open, and
 * opens a help web page when the preview is tapped. watchActivity registers a ScreenshotMonitor
 * per activity whose callback passes each non-empty path to loadScreenshot. loadScreenshot decodes
 * a thumbnail 200 ms later and passes it to showScreenshot. One singleton holds the window
 * manager, overlay view, bitmap, path and handler for all watched activities, so a new screenshot
 * replaces the previous preview. watchActivity must run before any load, because it creates the
 * handler.
 */
package epay.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.OSUtils;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenshotHelper {

    private static ScreenshotHelper instance;


    private Handler handler;

    private WindowManager windowManager;

    private View screenshotView;

    private Bitmap screenshot;

    private String filePath;

    /**
     * Keyed by activity hashCode; watching the same activity again replaces its earlier monitor.
     */
    private Map<Integer, ScreenshotMonitor> screenshotMonitors = new HashMap<>();


    private ScreenshotHelper() {

    }


    public void dismissScreenshot(final Activity activity) {

        // Only an activity with a registered monitor triggers teardown; for any other activity the
        // call does nothing.
        ScreenshotMonitor screenshotMonitor = screenshotMonitors.get(activity.hashCode());
        if (screenshotMonitor != null) {
            screenshotMonitor.release();
            if (windowManager != null && screenshotView != null) {
                windowManager.removeViewImmediate(screenshotView);
            }
            screenshotView = null;
            windowManager = null;
            // The bitmap is recycled but the field still refers to it, which is why showScreenshot
            // checks isRecycled before recycling.
            if (screenshot != null && !screenshot.isRecycled()) {
                screenshot.recycle();
            }
            screenshotMonitors.remove(activity.hashCode());
            if (handler != null) {
                // The handler is shared, so this drops the hide timer and every pending delayed
                // load, including loads queued for other watched activities.
                handler.removeCallbacksAndMessages(null);
            }
        }

    }


    public static ScreenshotHelper getInstance() {

        if (instance == null) {
            synchronized (ScreenshotHelper.class) {
                if (instance == null) {
                    instance = new ScreenshotHelper();
                }
            }
        }
        return instance;
    }


    // 延时加载
    private void loadScreenshot(final Activity activity, final String path) {

        // Relies on the handler created in watchActivity. The target size comes from UiUtil.dp2px
        // with 120 and is used for both width and height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int size = UiUtil.dp2px(activity, 120);
                Bitmap screenshot = EpayBitmapUtil.getimage(path, size, size);
                showScreenshot(activity, screenshot, path);
            }
        }, 200l);

    }


    private void showScreenshot(final Activity activity, Bitmap screenshot, final String path) {

        // The window manager and view are created only when absent. A screenshot arriving while
        // the preview is up therefore just swaps the bitmap and restarts the hide timer.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        if (screenshotView == null) {
            screenshotView = LayoutInflater.from(activity).inflate(R.layout.epaysdk_view_screenshot, null);
            screenshotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // filePath is read at tap time, so the page receives the latest screenshot's
                    // path. The preview is then removed at once.
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", BaseData.helpMainUrl);
                    intent.putExtra("epay_screenshot_temp_shut", true);
                    intent.putExtra("epay_screenshot_file_path", filePath);
                    activity.startActivity(intent);
                    windowManager.removeViewImmediate(screenshotView);
                    screenshotView = null;
                }
            });

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER;

            Window window = null;
            if (OSUtils.isMIUI()) {
                // on MIUI the preview is attached to the window of a shown DialogFragment, if any
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                if (activity instanceof FragmentActivity) {
                    List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
                    if (fragments != null) {
                        // When several DialogFragments are present, the loop keeps the window of
                        // the last one in the list.
                        for (Fragment fragment : fragments) {
                            //noinspection ConstantConditions
                            if (fragment instanceof DialogFragment) {
                                window = ((DialogFragment) fragment).getDialog().getWindow();
                            }
                        }
                    }
                }
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }

            // A token is set only when a dialog window was found; the TYPE_TOAST path sets none.
            if (window != null && window.getDecorView() != null) {
                params.token = window.getDecorView().getWindowToken();
            }

            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.epaysdk_screen_pre_w);
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.epaysdk_screen_pre_h);
            // Not focusable and not touch-modal, so touches outside the preview reach the window
            // beneath, while taps on the preview reach its click listener.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            ;
            // With right gravity this x offset is measured inward from the right edge.
            params.x = activity.getResources().getDimensionPixelSize(R.dimen.epaysdk_6dp);

            try {
                windowManager.addView(screenshotView, params);
            } catch (WindowManager.BadTokenException e) {
                // The method returns before storing the bitmap or path, so those fields keep their
                // previous values.
                ExceptionUtil.handleException(e, "EP0173");
                screenshotView = null;
                return;
            }
        }
        ((ImageView) screenshotView.findViewById(R.id.iv_screenshot)).setImageBitmap(screenshot);

        filePath = path;
        // The previous bitmap is recycled before the new one is kept, so the helper holds at most
        // one preview bitmap.
        if (this.screenshot != null && !this.screenshot.isRecycled()) {
            this.screenshot.recycle();
        }
        this.screenshot = screenshot;

        // Clearing first restarts the 5000 ms hide timer, so previews shown at 1 s and 4 s stay up
        // until about 9 s. It also drops any load still waiting out its 200 ms delay.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The tap handler or dismissScreenshot may already have removed the view.
                if (screenshotView == null) {
                    return;
                }
                windowManager.removeViewImmediate(screenshotView);
                screenshotView = null;
            }
        }, 5000l);

    }


    public void watchActivity(final Activity activity) {
        ScreenshotMonitor screenshotMonitor = ScreenshotMonitor.create(activity);
        // One main-looper handler is shared by all monitors and by this helper's own delayed
        // tasks.
        if (handler == null) {

            handler = new Handler(Looper.getMainLooper());
        }
        screenshotMonitor.setHandler(handler);
        screenshotMonitor.setCallback(new ScreenshotMonitor.ScreenshotCallback() {
            @Override
            public void onScreenshot(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                loadScreenshot(activity, path);
            }
        });
        this.screenshotMonitors.put(activity.hashCode(), screenshotMonitor);
    }
}
