/*
 * Runs a programmatic click on a ZenvaRioDialog; exceptions, including a null confirmButton when
 * show returned early, are logged rather than thrown.
 */
package com.netease.ntunisdk.aas.wigdet;

/*
    Clicks the dialog's confirm button.
*/
public final class ButtonClickRunnable implements Runnable {

    public final ZenvaRioDialog dialog;

    public ButtonClickRunnable(ZenvaRioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            this.dialog.confirmButton.performClick();
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
        }

    }
}
