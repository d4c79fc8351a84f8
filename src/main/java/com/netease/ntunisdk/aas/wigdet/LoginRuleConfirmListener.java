/*
 * Confirm handler for ZenvaRioDialog: logs the click on the login rule page, dismisses the dialog,
 * and cancels and clears the countdown timer so no new ticks are scheduled. It then passes the
 * dialog's confirmed flag to the callback, if one is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.AlertDialog;
import android.view.View;

public final class LoginRuleConfirmListener extends SafeClickListener {
    public final AlertDialog alertDialog;
    public final ZenvaRioDialog owner;

    public LoginRuleConfirmListener(ZenvaRioDialog owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onButtonClick(View view) {
        Tracker.getInstance().logViewClickedEvent(this.owner.activity, "aas_login_rule", "confirm");
        this.alertDialog.dismiss();
        if (this.owner.timer != null) {
            this.owner.timer.cancel();
            this.owner.timer = null;
        }

        if (owner.callback != null) {
            owner.callback.onDialogClosed(this.owner.confirmed);
        }

    }
}
