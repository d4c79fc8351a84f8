/*
 * Handles the cancel button of an Alerter2 dialog: logs a click under the alerter's page and
 * cancel event names, then dismisses the dialog, which fires its dismiss listener.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.view.View;

public final class AlertCancelListener extends SafeClickListener {

    @Override
    public final void onButtonClick(View view) {
        Tracker.getInstance().logViewClickedEvent(this.alerter.activity, this.alerter.eventName, this.alerter.eventCancel);
        this.dialog.dismiss();

    }
    public final Alerter2 alerter;
    public final Dialog dialog;

    public AlertCancelListener(Alerter2 owner, Dialog alertDialog) {
        this.alerter = owner;
        this.dialog = alertDialog;
    }

}
