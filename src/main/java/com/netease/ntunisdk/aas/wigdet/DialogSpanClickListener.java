/*
 * Handles taps on tagged spans in ZenvaRioDialog's rule header. A real-name span runs the dialog's
 * confirm listener. When a cancel listener exists, a URS real-name span marks the dialog confirmed
 * and runs that listener, so a later close through LoginRuleConfirmListener reports true.
 * Rules-link taps do nothing.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.widget.TextView;

public final class DialogSpanClickListener extends NtSdkTagParser.OnSpanClickListener {
    public final TextView textView;
    public final ZenvaRioDialog dialog;

    public DialogSpanClickListener(ZenvaRioDialog dialog, TextView textView) {
        this.dialog = dialog;
        this.textView = textView;
    }

    @Override
    public void onRealnameClicked() {
        if (dialog.confirmListener != null) {
            dialog.confirmListener.onClick(textView);
        }
    }

    @Override
    public void onFFRulesClicked(String url) {

    }

    @Override
    public void onUrsRealnameClicked(String content) {
        if (dialog.cancelListener != null) {
            dialog.confirmed = true;
            dialog.cancelListener.onClick(textView);
        }
    }
}
