/*
 * Shows a draggable countdown overlay inside an activity's window. The first showCountdown call
 * with positive seconds does the setup: it inflates the view, sets the minute text and wires the
 * real-name button and the drag listener. It then builds the LayoutParams, places them with
 * applyLayoutGravity and adds the view to the activity's WindowManager. Later calls, while shown,
 * only post a CountdownTextUpdater to the UI thread. The public fields are shared with
 * FloatDragListener, CountdownTextUpdater and RealNameClickListener. For the button to work,
 * listener must be a ZenvaRio.FloatCallback.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.core.notches.NotchDevice;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;

public final class FloatWindow {
    public final Activity activity;
    /**
     * 倒计时悬浮窗。
     */
    public View floatView = null;
    public WindowManager windowManager = null;
    public WindowManager.LayoutParams layoutParams;
    public TextView leftTimeView = null;
    public FloatWindowListener listener;
    /**
     * Set to true after the first call with positive seconds, even if the activity was dead and no
     * view was added. Nothing in this class sets it back to false.
     */
    public boolean shown = false;
    /**
     * Measured at setup, before applyLayoutGravity. Its default branch moves the window down by
     * this many pixels in portrait.
     */
    public int notchHeight;

    public FloatWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * Rounds leftSeconds up to whole minutes with (leftSeconds + 59) / 60. For example, 61 gives
     * 2, 60 gives 1 and 1 gives 1. Returns an empty string without an activity.
     */
    public final String formatLeftTime(long leftSeconds) {
        if (null == activity) return "";
        SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;

        // The string resource is resolved through the plugin manager's "Anti-Addiction" instance,
        // with the minute count as its only format argument.
        return PluginManagerProxy.getInstance("Anti-Addiction")
        .getString(activity,
            R.string.noah_game__aas_countdown_float_left_time, String.valueOf((leftSeconds + 59L) / 60L));
    }

    public final void showCountdown(long leftSeconds) {
        // Before the window is shown, a call with zero or negative seconds does nothing. Once
        // shown, every call takes the update branch whatever the seconds.
        if (!shown && leftSeconds > 0) {
            notchHeight = NotchDevice.getInstance(activity).getNotchHeightImpl(activity, activity.getWindow());

            if (!DeviceUtils.isActivityDead(activity)) {
                if (null == floatView) {
                    floatView = LayoutInflater.from(activity).inflate(R.layout.noah_game__aas_countdown_float, null);
                    // mutate() gives this view its own background drawable state, so alpha 178
                    // (about 70% of 255) does not change other views that share the same
                    // background.
                    floatView.getBackground().mutate().setAlpha(178);
                }

                if (null == leftTimeView) {
                    leftTimeView = floatView.findViewById(R.id.noah_game__aas_left_time);
                }

                if (null != leftTimeView) {
                    leftTimeView.setText(formatLeftTime(leftSeconds));
                }
                TextView buttonRealname = floatView.findViewById(R.id.noah_game__aas_realname);
                buttonRealname.setOnClickListener(new RealNameClickListener(this).setUnShivering());
                windowManager = activity.getWindowManager();
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input with the activity. NOT_TOUCH_MODAL passes touches
                // outside the overlay to the windows behind it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;

                // 根据AASConfig，设置锚点位置
                applyLayoutGravity();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = (int) activity.getResources().getDimension(R.dimen.noah_game__aas_countdown_float_height);

                floatView.setOnTouchListener(new FloatDragListener(this));
                // Adding needs the layoutParams fully set, since applyLayoutGravity returns early
                // when layoutParams is null.
                windowManager.addView(floatView, layoutParams);
            }

            shown = true;
        } else if (shown) {
            // runOnUiThread runs the text update at once if the caller is already on the UI
            // thread; otherwise it queues it.
            if (null != activity)
                activity.runOnUiThread(new CountdownTextUpdater(this, leftSeconds));
        }
    }

    /**
     * Sets gravity, x and y in one of two ways: from AASConfig when its float gravity is valid,
     * otherwise at the top left, shifted below a notch in portrait.
     */
    public final void applyLayoutGravity() {
        if (null == activity) return;
        if (null == layoutParams) return;
        AASConfig config = ZenvaRio.getInstance().getConfig();
        if (null != config && config.isFloatGravityValid()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, configured placement may extend into a short-edge
                // display cutout. The default placement below never does.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // 1: 左, 2: 水平居中, 3: 右
            switch (config.getFloatXGravity()) {
            case 1:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.x = config.getFloatXOffset();
                break;
            case 2:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.x = config.getFloatXOffset();
                break;
            case 3:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.x = -config.getFloatXOffset();
                // A value outside 1 to 3 leaves gravity and x as they were, which is 0 for the new
                // params that showCountdown creates.
                break;
            }
            // 1: 上, 2: 垂直居中, 3: 下
            switch (config.getFloatYGravity()) {
            case 1:
                // OR-ing keeps the horizontal gravity chosen above. Only the right and bottom
                // cases negate the configured offset.
                layoutParams.gravity |= Gravity.TOP;
                layoutParams.y = config.getFloatYOffset();
                break;
            case 2:
                layoutParams.gravity |= Gravity.CENTER_VERTICAL;
                layoutParams.y = config.getFloatYOffset();
                break;
            case 3:
                layoutParams.gravity |= Gravity.BOTTOM;
                layoutParams.y = -config.getFloatYOffset();
                break;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // If reading the display size throws, landscape is assumed, and the notch shift is
            // skipped.
            boolean isLandscape = true;
            try {
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                isLandscape = size.x > size.y;
            } catch (Throwable throwable) {
                AasLog.logger.logStackTrace(throwable);
            }
            // For example, a portrait 1080x2340 display with notchHeight 80 gets y 80. A landscape
            // display, or a notchHeight of 0, keeps y at 0.
            if (isLandscape || 0 >= notchHeight) return;
            layoutParams.y = notchHeight;
        }
    }

    /**
     * From API 17, getRealMetrics counts the whole display, system bars included. Older releases
     * fall back to getMetrics, which leaves out areas such as the navigation bar.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Uses the same API-level fallback as getScreenHeight. FloatDragListener uses both values to
     * clamp the window inside the screen.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * Declares nothing. Click handlers cast it to ZenvaRio.FloatCallback.
     */
    public interface FloatWindowListener {
    }
}
