/*
 * Plain Toast subclass with only a context constructor; SafeToast extends it.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

public class ToastBase extends Toast {

    public ToastBase(Context context) {
        super(context);
    }
}
