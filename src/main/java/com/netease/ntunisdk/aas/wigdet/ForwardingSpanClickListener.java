/*
 * Passes span taps from an Alerter2 message to the caller's span listener: real-name and URS
 * real-name taps are forwarded when that listener is set, while rules-link taps are dropped.
 */
package com.netease.ntunisdk.aas.wigdet;

public final class ForwardingSpanClickListener extends NtSdkTagParser.OnSpanClickListener {

    public final Alerter2 alerter;

    @Override
    public void onRealnameClicked() {
        NtSdkTagParser.OnSpanClickListener l = this.alerter.spanListener;
        if (l != null) {
            l.onRealnameClicked();
        }
    }

    @Override
    public void onFFRulesClicked(String url) {

    }

    @Override
    public void onUrsRealnameClicked(String content) {
        NtSdkTagParser.OnSpanClickListener l = this.alerter.spanListener;
        if (l != null) {
            l.onUrsRealnameClicked(content);
        }

    }

    public ForwardingSpanClickListener(Alerter2 alerter) {
        super();
        this.alerter = alerter;
    }


}
