/*
 * Clears Alerter2.dialog when its dialog closes, so useTimeoutEvent afterwards no longer logs a
 * page switch.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final Alerter2 alerter;


    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.alerter.dialog = null;
    }


    public DismissListener(Alerter2 alerter) {
        this.alerter = alerter;
    }
}
