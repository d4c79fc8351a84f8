/*
 * A Runnable that FloatWindow.showCountdown posts to the UI thread once the window is shown. It
 * writes the rounded-up minute text for leftSeconds into the owner's leftTimeView.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.widget.TextView;

public final class CountdownTextUpdater implements Runnable {
    public final FloatWindow owner;
    public final long leftSeconds;

    public CountdownTextUpdater(FloatWindow owner, long leftSeconds) {
        this.owner = owner;
        this.leftSeconds = leftSeconds;
    }

    @Override
    public final void run() {
        TextView leftTimeView = owner.leftTimeView;
        // leftTimeView stays null when showCountdown found the activity dead, and then the update
        // is dropped.
        if (null == leftTimeView) return;
        leftTimeView.setText(owner.formatLeftTime(leftSeconds));
    }
}
