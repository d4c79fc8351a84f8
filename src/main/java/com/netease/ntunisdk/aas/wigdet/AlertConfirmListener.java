/*
 * Handles the confirm button of an Alerter2 dialog: logs the click with the alerter's page and
 * button event, dismisses the dialog, then runs the caller's confirm listener, if any, with the
 * clicked view.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Dialog;
import android.view.View;

public final class AlertConfirmListener extends SafeClickListener {

    public final Alerter2 alerter;
    public final Dialog dialog;

    @Override
    public final void onButtonClick(View view) {
        Tracker.getInstance().logViewClickedEvent(this.alerter.activity, this.alerter.eventName, this.alerter.eventButton);
        this.dialog.dismiss();
        View.OnClickListener confirm = this.alerter.confirmListener;
        if (confirm != null) {
            confirm.onClick(view);
        }
    }

    public AlertConfirmListener(Alerter2 alerter, Dialog dialog) {
        this.alerter = alerter;
        this.dialog = dialog;
    }

}
