package com.netease.ntunisdk.aas;

import aas.net.ApiResult;
import aas.net.EnterResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

/**
 * Success and failure both end in onFinish. The first argument flags failure; the third is
 * the risk level. Failures are always reported as consumed.
 */
public final class RealCheckCallback implements AntiExecutor.TaskCallback {

    public final OnRealCheckCallback callback;
    public RealCheckCallback(OnRealCheckCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onSuccess(GameEvent event, ApiResult result) {
        AasLog.logger.detail("check >>> onFinish", result);
        EnterResult etResult = (EnterResult) result;
        callback.onFinish(false, etResult.code, etResult.riskLevel, etResult.msg);
    }

    @Override
    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
        callback.onFinish(true, code, riskLevel, message);
        return true;
    }
}
