package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.Alerter2;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

import zenvario.DeviceUtils;

/**
 * riskLevel 0 or 4 shows the login-limit dialog. Any other value shows the quit alert, using the
 * default text when the message is empty.
 */
public final class CheckResultDialogTask implements Runnable {

    public final ZenvaRio addiction;
    public final int riskLevel;
    public final String message;

    public CheckResultDialogTask(ZenvaRio addiction, int riskLevel, String message) {
        this.addiction = addiction;
        this.riskLevel = riskLevel;
        this.message = message;
    }

    @Override
    public void run() {
        boolean is5004Error = (0 != riskLevel);
        boolean is5007Error = (4 == riskLevel);

        if (!is5004Error || is5007Error) {
            if (!DeviceUtils.isActivityDead(addiction.gameActivity)) {
                // The login-limit dialog is posted only while the activity is alive. The flag
                // passed is true only for riskLevel 4.
                addiction.gameActivity.runOnUiThread(new LoginLimitDialogTask(addiction, message, is5007Error));
            }
            return;
        }

        String msg = message;
        if (TextUtils.isEmpty(msg)) {
            msg = PluginManagerProxy.getInstance("Anti-Addiction")
                    .getString(addiction.gameActivity, R.string.noah_game__aas_check_quit_msg);
        }
        Alerter2.show(addiction.gameActivity, msg, null,
                new CheckResultClickListener(this)
        ).useTimeoutEvent();
    }
}
