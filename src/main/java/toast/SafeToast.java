/*
 * Keeps a toast's view on the current activity's window for about 5 s. show calls
 * ToastHandler.showToast(true), which adds the view and starts a chain of 500 ms checks on the
 * main looper. If the tracked active activity changes mid-way, the view is removed from the old
 * activity and re-added to the new one for a further 5 s. The shown flag stops the view from being
 * added twice. Every dismiss clears it, so a later show can add the view again.
 */
package toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.ActivityTracker;
import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * Toast whose view is added to the current activity's window instead of being shown by the system.
 */
public final class SafeToast extends ToastBase {

    /**
     * One handler per toast; it holds the shown state and the pending timed messages.
     */
    public final ToastHandler handler;


    public SafeToast(final Context context) {

        super(context);
        this.handler = new ToastHandler(this, context);
    }


    @Override
    public final void show() {

        if (this.handler != null) {
            this.handler.showToast(true);
        }
    }


    @Override
    public final void cancel() {

        // Removal targets whichever activity is active now, using the toast's current view rather
        // than a view carried in a message. The timed checks still queued go with it, so none
        // re-adds the cancelled view or removes a later one.
        super.cancel();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.dismiss(ActivityTracker.getInstance().activeId, null);
        }
    }


    public static final class ToastHandler extends Handler {

        public final String packageName;
        /**
         * True from a successful addView until the next dismiss.
         */
        public boolean shown;
        public final Toast toast;


        public ToastHandler(final Toast toast, final Context context) {

            // Bound to the main looper, so window changes and timed checks run on the UI thread.
            super(Looper.getMainLooper());
            this.toast = toast;
            this.packageName = context.getPackageName();
        }


        // what 1: re-check every 500 ms whether the activity is still active; what 2: remove the view
        @Override
        public final void handleMessage(final Message msg) {

            // arg1 is the id of the activity the view was added to, arg2 the elapsed milliseconds,
            // and obj the added view.
            final int id = msg.arg1;
            switch (msg.what) {
                case 1:
                    // The activity changed. The view is removed from the old activity by id, then
                    // showToast(false) adds it to the current activity with one removal 5000 ms
                    // later and no further checks.
                    if (ActivityTracker.getInstance().activeId != id) {
                        dismiss(id, msg.obj);
                        showToast(false);
                        return;
                    } else {
                        final int total = msg.arg2;
                        final Message nextMessage = Message.obtain();
                        final long delay;
                        // Elapsed time starts at 500 and rises by 500 per tick, so it reaches
                        // exactly 5000 about 5 s after showing. The removal is then sent with
                        // delay 5000 - 5000 = 0.
                        if (total < 5000) {
                            nextMessage.what = 1;
                            nextMessage.arg1 = id;
                            nextMessage.arg2 = total + 500;
                            nextMessage.obj = msg.obj;
                            delay = 500;
                        } else {
                            nextMessage.what = 2;
                            nextMessage.arg1 = id;
                            nextMessage.obj = msg.obj;
                            delay = 5000 - total;
                        }
                        sendMessageDelayed(nextMessage, delay);
                    }
                    break;
                case 2:
                    dismiss(id, msg.obj);
                    break;
            }
        }


        /**
         * Looks the activity up by id and removes the view only if that activity is tracked and
         * not finishing; a View passed in object is preferred over the toast's current view.
         * Failures are only logged. shown is cleared in every case, so a later showToast can add
         * again.
         */
        public final void dismiss(final int id, final Object object) {

            try {
                final SparseArray<Activity> activities = ActivityTracker.getInstance().activities;
                final Activity activity = activities != null ? activities.get(id) : null;
                if (activity != null && !activity.isFinishing()) {
                    final View view = object != null && object instanceof View ? (View) object : this.toast.getView();
                    activity.getWindowManager().removeView(view);
                }
            } catch (final NullPointerException | IllegalArgumentException e) {
                AasLog.logger.logStackTrace(e);
            } catch (final Throwable throwable) {
                AasLog.logger.logStackTrace(throwable);
            }
            this.shown = false;
        }


        public final void showToast(final boolean add) {

            final WindowManager.LayoutParams params;

            // Does nothing while shown, so repeated show calls never add the view twice.
            if (!this.shown) {
                params = new WindowManager.LayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.format = PixelFormat.TRANSLUCENT;
                params.windowAnimations = android.R.style.Animation_Toast;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                               WindowManager.LayoutParams.FLAG_FULLSCREEN;

                params.packageName = this.packageName;
                // Position comes from the toast's own gravity and offsets, so a caller's
                // setGravity on the toast places the view.
                params.gravity = this.toast.getGravity();
                params.x = this.toast.getXOffset();
                params.y = this.toast.getYOffset();
                try {
                    final Activity currentActivity = ActivityTracker.getInstance().getCurrentActivity();
                    // Without a live current activity nothing is added, shown stays false, and no
                    // message is queued.
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        final View view = this.toast.getView();
                        currentActivity.getWindowManager().addView(view, params);
                        // Set only after addView returns, so a failed add leaves the toast
                        // showable.
                        this.shown = true;
                        final Message message = Message.obtain();
                        // add true starts the checks with 500 ms already counted; false schedules
                        // a single removal at 5000 ms, as used for a re-add after an activity
                        // change.
                        if (add) {
                            message.what = 1;
                            message.arg1 = ActivityTracker.getInstance().getActivityId(currentActivity);
                            message.arg2 = 500;
                            message.obj = view;
                            sendMessageDelayed(message, 500L);
                        } else {
                            message.what = 2;
                            message.arg1 = ActivityTracker.getInstance().getActivityId(currentActivity);
                            message.obj = view;
                            sendMessageDelayed(message, 5000L);
                        }
                    }
                } catch (final NullPointerException | IllegalStateException | WindowManager.BadTokenException e) {
                    AasLog.logger.logStackTrace(e);
                } catch (final Throwable t) {
                    AasLog.logger.logStackTrace(t);
                }
            }
        }
    }
}
