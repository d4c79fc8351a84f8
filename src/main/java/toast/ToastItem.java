/*
 * Supplies the view and x/y offsets that the toast queue displays.
 */
package toast;

import android.view.View;

public interface ToastItem {

    public int getYOffset();

    public View getView();

    public int getXOffset();
}
