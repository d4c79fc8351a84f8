// Stand-in for the maker's SDK click listener (com.netease.ntunisdk.core.others.CustomClickListener).
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes clicks to onCustomClick. After setUnShivering(), a click within INTERVAL ms of the last
 * one passed on is dropped.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    public static final long INTERVAL = 500L;
    public boolean unShivering;
    public long lastClick = -INTERVAL;

    public abstract void onCustomClick(View view);

    public CustomClickListener setUnShivering() {
        unShivering = true;
        return this;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (unShivering && now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onCustomClick(view);
    }
}
