/*
 * Shows a countdown toast over the game activity. run checks that the activity is alive and posts
 * the inner runnable to the UI thread. That runnable pauses timing, fills the shared notice
 * ToastParams with the seconds left and a callback, and queues a CountdownToastView on the static
 * toast queue. The queue's handler is started only when it is not already busy, so toasts queued
 * close together share one start message.
 */
package zenvario;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.CountdownToastView;
import com.netease.ntunisdk.aas.wigdet.ToastParams;

import toast.ToastInitializer;
import toast.ToastQueueHandler;

public final class CountDownRunnable implements Runnable {
    public final ZenvaRio addiction;
    public final long leftTime;
    public final String toastText;

    public CountDownRunnable(ZenvaRio addiction, long leftTime, String toastText) {
        this.addiction = addiction;
        this.leftTime = leftTime;
        this.toastText = toastText;
    }

    @Override 
    public final void run() {
        // A dead or null activity drops the toast; nothing is retried.
        if (!DeviceUtils.isActivityDead(this.addiction.gameActivity)) {
            this.addiction.gameActivity.runOnUiThread(new CountDownToastRunnable(this));
        }
    }

    public final class CountDownToastRunnable implements Runnable {
        public final CountDownRunnable outer;

        public CountDownToastRunnable(CountDownRunnable countDownRunnable) {
            this.outer = countDownRunnable;
        }

        @Override 
        public final void run() {
            // Timing is paused before any of the checks below, so it stays paused even when no
            // toast is shown.
            this.outer.addiction.timingPaused = true;
            AasLog.logger.d("showCountDownToast: " + this.outer.leftTime);
            ZenvaRio zenvaRio = this.outer.addiction;
            // noticeDialog is one shared object, and each call overwrites its leftSeconds and
            // callback in place.
            ToastParams toastParams = zenvaRio.noticeDialog;
            toastParams.leftSeconds = this.outer.leftTime;
            toastParams.callback = new CountDownCallback(this);
            String toastText = this.outer.toastText;
            // 40 dp converted to pixels and rounded: at density 2.75, 40 × 2.75 + 0.5 = 110.5,
            // which is cast to 110.
            int yOffset = (int) ((40.0f * zenvaRio.gameActivity.getResources().getDisplayMetrics().density) + 0.5f);
            if (toastParams.leftSeconds > 0 && !TextUtils.isEmpty(toastText)) {
                // A ToastInitializer is built from the params' context before the static queue is
                // read; if that queue is still null, the toast is not queued.
                new ToastInitializer(toastParams.context);
                CountdownToastView countdownToastView = new CountdownToastView(toastParams, yOffset, toastText);
                ToastQueueHandler queueHandler = ToastInitializer.queue;
                if (queueHandler != null) {
                    // When the queue is full, drop the oldest toast to make room.
                    if (!queueHandler.pending.offer(countdownToastView)) {
                        queueHandler.pending.poll();
                        queueHandler.pending.offer(countdownToastView);
                    }
                    ToastQueueHandler currentHandler = ToastInitializer.queue;
                    // The busy flag keeps a second start message from being sent; the handler gets
                    // message 1 after 300 ms.
                    if (!currentHandler.busy) {
                        currentHandler.busy = true;
                        currentHandler.sendEmptyMessageDelayed(1, 300L);
                    }
                }
            }
        }

        /**
         * Set as the toast params' callback; it keeps a reference back to the runnable that queued
         * the toast.
         */
        public final class CountDownCallback implements ToastParams.ToastCallback {
            public final CountDownToastRunnable toastRunnable;

            public CountDownCallback(CountDownToastRunnable toastRunnable) {
                this.toastRunnable = toastRunnable;
            }
        }
    }
}
