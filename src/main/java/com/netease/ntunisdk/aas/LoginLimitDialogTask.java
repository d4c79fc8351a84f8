/*
 * Shows the login-limit prompt for a ZenvaRio. The config switch for this kind, refill or not,
 * picks a two-button real-name dialog or a one-button notice. The two-button dialog is built under
 * a lock on the ZenvaRio and stored in realnameGuideDialog. Its verify button starts real-name or
 * reports a refill, and its close button reports a failed check and clears the stored dialog. The
 * notice only reports the failed check when confirmed.
 */
package com.netease.ntunisdk.aas;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import zenvario.DeviceUtils;
import zenvario.SkinInfoHolder;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;

public final class LoginLimitDialogTask implements Runnable {
    public final ZenvaRio addiction;
    public final String name;
    public final boolean refill;

    public LoginLimitDialogTask(ZenvaRio caller, String message, boolean isRefill) {
        addiction = caller;
        name = message;
        refill = isRefill;
    }

    @Override
    public void run() {
        // A null or empty message falls back to realNameDefaultMessage.
        final String message = TextUtils.isEmpty(name) ? addiction.config.realNameDefaultMessage : name;
        // refill decides which switch counts: with refill true and showRefillRealnameDialog false,
        // the simple notice is shown even when showRealnameDialog is true.
        if ((!refill && addiction.config.showRealnameDialog)
                || (refill && addiction.config.showRefillRealnameDialog)) {
            // The lock covers building and storing realnameGuideDialog; the click handlers run
            // later and write it without this lock.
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
                                // Refill reports onRefillRealname(true, false) to the game;
                                // otherwise the real-name flow starts with the default message.
                                if (refill) {
                                    addiction.callbackWrapper.listener.onRefillRealname(true, false);
                                } else {
                                    addiction.onRealName(false, addiction.config.realNameDefaultMessage, false, true);
                                }
                            }
                        },
                        PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // setAutoDismissOnClick(false) keeps the dialog up after a click,
                                // so close dismisses it here before reporting the check result.
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                addiction.callbackWrapper.onCheckResult(false, false,
                                        DeviceUtils.buildRealnameStatus("0"));
                                addiction.realnameGuideDialog = null;
                            }
                        })
                        .setDialogTrackInfo("aas_login_limit_realname", "realname", "close")
                        .setAutoDismissOnClick(false).obtainDialog();
                // For a non-refill prompt, when is3rdLoginChannel() is false, the dialog is hidden
                // and the real-name flow starts 500 ms later on the main thread;
                // realnameGuideDialog still holds the hidden dialog.
                if (!refill && !addiction.config.is3rdLoginChannel() && addiction.realnameGuideDialog != null) {
                    addiction.realnameGuideDialog.hide();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addiction.onRealName(false, addiction.config.realNameDefaultMessage, false, true);
                        }
                    }, 500);
                }
            }
        } else {
            // just confirm
            SkinCheckInfo skinInfo = SkinInfoHolder.skinCheckInfo;
            // Nothing is stored in realnameGuideDialog for this notice.
            Alerter.showSimpleDialog(
                    addiction.gameActivity,
                    PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_friendly_tip),
                    message,
                    PluginManagerProxy.getInstance("Anti-Addiction").getString(addiction.gameActivity, R.string.noah_game__aas_i_know),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addiction.callbackWrapper.onCheckResult(false, false,
                                    DeviceUtils.buildRealnameStatus("0"));
                        }
                    }).setDialogTrackInfo("aas_login_limit", "confirm", null);
        }
    }
}
