/*
 * Creates the shared toast queue once, wrapping a SafeToast; later constructions leave it
 * unchanged.
 */
package toast;

import android.content.Context;

public final class ToastInitializer {


    public static ToastQueueHandler queue;


    public ToastInitializer(final Context context) {

        if (queue == null) {
            queue = new ToastQueueHandler(new SafeToast(context));
        }
    }
}
