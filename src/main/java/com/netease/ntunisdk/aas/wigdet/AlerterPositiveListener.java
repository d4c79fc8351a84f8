/*
 * Click handler for an Alerter's positive button; SafeClickListener plays a click sound before
 * calling onButtonClick. It forwards to an optional DialogInterface listener and leaves closing to
 * the alerter's autoDismissOnClick flag.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public final class AlerterPositiveListener extends SafeClickListener {

    public final Alerter alerter;
    public final DialogInterface.OnClickListener listener;
    public final Dialog dialog;

    /**
     * Logs trackConfirmEvent. With a listener it reports BUTTON1 (positive) and dismisses only when
     * autoDismissOnClick is set. Without a listener it always dismisses.
     */
    @Override
    public final void onButtonClick(View view) {
        Tracker.getInstance().logViewClickedEvent(this.alerter.context, this.alerter.trackPageName, this.alerter.trackConfirmEvent);
        DialogInterface.OnClickListener listener = this.listener;
        if(listener != null) {
            // BUTTON1 has the same value as BUTTON_POSITIVE, so a listener comparing against
            // either constant matches.
            listener.onClick(this.dialog, DialogInterface.BUTTON1);
            if(!this.alerter.autoDismissOnClick) {
                return;
            }
        }
        // Reached when no listener is set or autoDismissOnClick is true.
        this.dialog.dismiss();
    }

    public AlerterPositiveListener(Alerter alerter, DialogInterface.OnClickListener listener, Dialog dialog) {
        this.alerter = alerter;
        this.listener = listener;
        this.dialog = dialog;
    }

}
