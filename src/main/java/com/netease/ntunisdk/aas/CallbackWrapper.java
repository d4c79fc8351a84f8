package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.HashMap;

/**
 * Forwards every callback to the game. It also clears the session on check results and resets the
 * dot timer on logout.
 */
public final class CallbackWrapper implements AASCallback {

    public final ZenvaRio addiction;
    public final AASCallback callback;

    public CallbackWrapper(ZenvaRio addiction, AASCallback callback) {
        this.addiction = addiction;
        this.callback = callback;
    }

    @Override
    public void onAASLeftTime(boolean isAAS, long time) {
        callback.onAASLeftTime(isAAS, time);
    }

    @Override
    public void onTimeOut() {
        callback.onTimeOut();
    }

    @Override
    public void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info) {
        // Cleared before forwarding, so each stored session answers one check.
        addiction.sessionInfo = null;
        callback.onCheckResult(isLogin, isJump, info);
    }

    @Override
    public void onError(int errorCode, String message) {
        callback.onError(errorCode, message);
    }

    @Override
    public void onRefreshRealname() {
        callback.onRefreshRealname();
    }

    @Override
    public void onLogout() {
        callback.onLogout();
        // Lets the rules dialog appear again after the next login.
        ZenvaRio.setAasDetailShown(addiction, false);

        final DotTimer timer = DotTimer.Holder.INSTANCE;
        synchronized (timer) {
            // A disabled, unlimited or running timer is left untouched. Otherwise the limit, dot
            // count and accumulated time are reset.
            if (!timer.enabled || timer.isUnlimited()) {
                return;
            }

            if (timer.running) {
                AasLog.logger.d("DotTimer is running, cannot be reset");
                return;
            }

            timer.limitMillis = -1L;
            timer.dotCount = 0;
            timer.accumulatedMillis = 0L;
            timer.lastMillis = 0L;
        }
    }

    @Override
    public void onRefillRealname(boolean isCountDownShow, boolean isConfigLoad) {
        callback.onRefillRealname(isCountDownShow, isConfigLoad);
    }
}
