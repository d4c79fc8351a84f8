/*
 * Handles clicks on the float window's real-name button. While the owner's listener is set, it
 * casts it to ZenvaRio.FloatCallback and calls onRealName with the config's unRealNameTitle;
 * otherwise a click does nothing.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import com.netease.ntunisdk.aas.ZenvaRio;

public final class RealNameClickListener extends SafeClickListener {
    public final FloatWindow owner;

    public RealNameClickListener(FloatWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onButtonClick(View widget) {
        FloatWindow.FloatWindowListener listener = owner.listener;
        if (null != listener) {
            ZenvaRio addiction = ((ZenvaRio.FloatCallback) listener).zenvaRio;
            addiction.onRealName(false, addiction.config.unRealNameTitle, true);
        }
    }
}
