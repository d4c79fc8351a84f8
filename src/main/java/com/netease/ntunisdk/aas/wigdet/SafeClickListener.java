/*
 * Base for the dialog button handlers. The final onCustomClick plays sound 1 through the
 * Anti-Addiction plugin manager and then calls the subclass's onButtonClick, so subclasses cannot
 * skip the sound.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.core.others.CustomClickListener;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public abstract class SafeClickListener extends CustomClickListener {

    public abstract void onButtonClick(View view);

    @Override
    public final void onCustomClick(View view) {
        SkinCheckInfo skinCheckInfo = SkinInfoHolder.skinCheckInfo;
        PluginManagerProxy.getInstance("Anti-Addiction").playSound(1);
        onButtonClick(view);
    }


}
