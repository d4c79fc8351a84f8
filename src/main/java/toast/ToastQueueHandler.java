/*
 * Codes 1 to 3 drive the queue on the main looper. Code 1 shows the head of pending through the
 * wrapped toast. Code 2, sent 5300 ms later, drops that head and shows the next item or goes idle.
 * Code 3 empties the queue and cancels the toast.
 */
package toast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Shows queued toast items one at a time on the main thread.
 */
public final class ToastQueueHandler extends Handler {

    /**
     * Cleared here when the queue drains, when the head has no view, or when the queue is cleared;
     * volatile so other threads see the change.
     */
    public volatile boolean busy;
    /**
     * Holds at most five items. The item on screen stays at the head until message 2, so it counts
     * toward the five.
     */
    public final ArrayBlockingQueue<ToastItem> pending;
    public final Toast toast;


    public ToastQueueHandler(final Toast toast) {

        super(Looper.getMainLooper());
        this.toast = toast;
        this.pending = new ArrayBlockingQueue<>(5);
    }


    @Override
    public final void handleMessage(final Message msg) {

        switch (msg.what) {
            case 1:
                // peek leaves the item queued. On an empty queue it returns null, getView throws,
                // the exception is logged, and busy is cleared.
                final ToastItem peek = pending.peek();
                View view = null;
                try {
                    view = peek.getView();
                } catch (Throwable e) {
                    AasLog.logger.logStackTrace(e);
                }
                if (null == view) {
                    busy = false;
                } else {
                    final int xOffset = peek.getXOffset();
                    final int yOffset = peek.getYOffset();
                    int gravity;
                    // A zero offset centres that axis. For example, x 0 and y 120 gives top,
                    // horizontally centred, 120 px down.
                    if ((0 == xOffset) && (0 == yOffset)) {
                        gravity = Gravity.CENTER;
                    } else if (0 == xOffset) {
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    } else if (0 == yOffset) {
                        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    } else {
                        gravity = Gravity.NO_GRAVITY;
                    }
                    toast.setGravity(gravity, xOffset, yOffset);
                    toast.setView(view);
                    toast.show();
                    // 5300 ms exceeds the 5000 ms after which SafeToast normally removes its view.
                    sendEmptyMessageDelayed(2, 5300L);
                }
                break;
            case 2:
                // Removes the item that was just shown.
                pending.poll();
                if (pending.isEmpty()) {
                    busy = false;
                } else {
                    sendEmptyMessage(1);
                }
                break;
            case 3:
                busy = false;
                pending.clear();
                toast.cancel();
                break;
        }
    }


}
