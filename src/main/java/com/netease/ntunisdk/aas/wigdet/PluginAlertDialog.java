package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

/**
 * Keeps its own showing flag; isShowing is true only when both this flag and the platform say so.
 */
public final class PluginAlertDialog extends PluginDialogProxy {

    public boolean showing;

    public PluginAlertDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
    }

    public PluginAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public PluginHandler getPluginHandler() {
        return SkinInfoHolder.pluginHandler;
    }

    /**
     * FLAG_NOT_FOCUSABLE is held while showing and then cleared. Failures are logged, and
     * showing is still set true.
     */
    @Override
    public void show() {
        if(!isShowing()) {
            try {
                Window win = getWindow();
                if(win != null) {
                    win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    DeviceUtils.setImmersive(getWindow());
                    super.show();
                    win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    super.show();
                }
            } catch (IllegalArgumentException e) {
                AasLog.logger.logStackTrace(e);
            } catch (Exception e) {
                AasLog.logger.logStackTrace(e);
            }
        }
        showing = true;
    }

    /**
     * Dismisses the platform dialog even after hide(), when isShowing() is false but its window is
     * still attached; the platform ignores a dismiss of a dialog that was never shown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            AasLog.logger.logStackTrace(e);
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
        }
        showing = false;
    }

    @Override
    public void hide() {
        super.hide();
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing && super.isShowing();
    }
}
