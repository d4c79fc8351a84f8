/*
 * Dismiss listener for an Alerter that clears the alerter's dialog field, so code checking it sees
 * no open dialog.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.DialogInterface;

public final class AlerterDismissListener implements DialogInterface.OnDismissListener {
    public final Alerter alerter;

    public AlerterDismissListener(Alerter alerter) {
        this.alerter = alerter;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.alerter.dialog = null;
    }
}
