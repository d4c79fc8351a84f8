/*
 * Sits between ZenvaRio and the game's AASCallback, and also serves AntiExecutor as a
 * TaskCallback. The constructor used decides which of the two targets is set. ZenvaRio.init builds
 * the two-argument form, so every game-facing call reaches listener through it. The one-argument
 * form carries only task results.
 */
package com.netease.ntunisdk.aas;

import aas.net.ApiResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.HashMap;

/**
 * Forwards every callback to the game. It also clears the session on check results and resets the
 * dot timer on logout.
 * As a TaskCallback it tolerates a null callback. Then success is ignored and failure returns false,
 * so AntiExecutor skips to the next task.
 */
public final class CallbackWrapper implements AASCallback, AntiExecutor.TaskCallback {

    /**
     * Used to clear sessionInfo and the rules-dialog flag; set only by the two-argument
     * constructor.
     */
    public ZenvaRio addiction;
    public AASCallback listener;
    /**
     * Set only by the one-argument constructor; onSuccess and onFailure relay to it.
     */
    public AntiExecutor.TaskCallback callback;

    public CallbackWrapper(ZenvaRio addiction, AASCallback listener) {
        this.addiction = addiction;
        this.listener = listener;
    }

    public CallbackWrapper(AntiExecutor.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(GameEvent event, ApiResult apiResult) {
        if (callback != null) {
            callback.onSuccess(event, apiResult);
        }
    }

    @Override
    public boolean onFailure(GameEvent event, int resultCode, String resultMsg, int riskLevel) {
        boolean result = false;
        if (callback != null) {
            result = callback.onFailure(event, resultCode, resultMsg, riskLevel);
        }
        return result;
    }

    @Override
    public void onAASLeftTime(boolean isAAS, long time) {
        listener.onAASLeftTime(isAAS, time);
    }

    @Override
    public void onTimeOut() {
        listener.onTimeOut();
    }

    @Override
    public void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info) {
        // Clearing the session before forwarding means checkRealnameStatus rejects further queries
        // until checkRealnameWithSn stores a new session.
        addiction.sessionInfo = null;
        listener.onCheckResult(isLogin, isJump, info);
    }

    @Override
    public void onError(int errorCode, String message) {
        listener.onError(errorCode, message);
    }

    @Override
    public void onRefreshRealname() {
        listener.onRefreshRealname();
    }

    @Override
    public void onLogout() {
        listener.onLogout();
        // Clearing the flag lets showAasDetail open the rules dialog again for the next role.
        ZenvaRio.setAasDetailShown(addiction, false);

        final DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
        synchronized (timer) {
            // The reset applies only to an enabled timer that has a limit.
            if (!timer.enabled || timer.isUnlimited()) {
                return;
            }

            // A running timer is left as is and the attempt is only logged.
            if (timer.running) {
                AasLog.logger.d("DotTimer is running, cannot be reset");
                return;
            }

            // Clears the limit and every counter so no time or ticks from the previous role remain
            // for the next start.
            timer.limit = -1L;
            timer.dotCount = 0;
            timer.accumulated = 0L;
            timer.lastTick = 0L;
        }
    }

    @Override
    public void onRefillRealname(boolean isCountDownShow, boolean isConfigLoad) {
        listener.onRefillRealname(isCountDownShow, isConfigLoad);
    }
}
