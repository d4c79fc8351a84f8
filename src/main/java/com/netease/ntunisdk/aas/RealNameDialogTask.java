/*
 * Shows the real-name prompt for a ZenvaRio, using the same config switches as the login-limit
 * prompt to pick a guide dialog or a one-button notice. In the guide dialog, verify starts
 * real-name, or reports onRefillRealname(false, false) for a refill. Close, and confirming the
 * notice, both query the real-name status with a LeftTimeCallback, whose result code decides
 * between resuming, stopping and logging out. The guide dialog is stored in realnameGuideDialog
 * under a lock on the ZenvaRio and cleared on close.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;
import android.text.TextUtils;

import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public final class RealNameDialogTask implements Runnable {
    public final ZenvaRio addiction;
    public final String name;
    public final boolean refill;

    public RealNameDialogTask(ZenvaRio caller, String message, boolean isRefill) {
        addiction = caller;
        name = message;
        refill = isRefill;
    }

    @Override
    public void run() {
        // A null or empty message falls back to realNameDefaultMessage.
        final String message = TextUtils.isEmpty(name) ? addiction.config.realNameDefaultMessage : name;
        if ((!refill && addiction.config.showRealnameDialog)
                || (refill && addiction.config.showRefillRealnameDialog)) {
            synchronized (addiction) {
                SkinCheckInfo skinInfo = SkinInfoHolder.skinCheckInfo;
                addiction.realnameGuideDialog = Alerter.showDialog(
                        addiction.gameActivity,
                        PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_friendly_tip),
                        message,
                        PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_verify),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (refill) {
                                    addiction.callbackWrapper.listener.onRefillRealname(false, false);
                                } else {
                                    // Prefers the ZenvaRio's aasMessage and falls back to
                                    // realNameOnHandledMessage when it is empty.
                                    String initMessage = TextUtils.isEmpty(addiction.aasMessage) ?
                                            addiction.config.realNameOnHandledMessage : addiction.aasMessage;
                                    addiction.onRealName(false, initMessage, true);
                                }
                            }
                        },
                        PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                // The query is sent only while a role is current; without one,
                                // queryRealnameStatus sends nothing and the LeftTimeCallback never
                                // fires.
                                addiction.aasController.queryRealnameStatus(new LeftTimeCallback(addiction));
                                addiction.realnameGuideDialog = null;
                            }
                        }).setAutoDismissOnClick(false).obtainDialog();
            }
        } else {
            // just confirm
            SkinCheckInfo skinInfo = SkinInfoHolder.skinCheckInfo;
            // Unlike the login-limit notice, confirming here sends a status query instead of
            // reporting a failed check.
            Alerter.showSimpleDialog(
                    addiction.gameActivity,
                    PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_friendly_tip),
                    message,
                    PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_i_know),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addiction.aasController.queryRealnameStatus(new LeftTimeCallback(addiction));
                        }
                    });
        }
    }
}
