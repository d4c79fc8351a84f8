package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.AasNet.ApiResult;

/**
 * Tolerates a null callback. Then success is ignored and failure returns false, so AntiExecutor
 * skips to the next task.
 */
public final class CallbackWrapper implements AntiExecutor.TaskCallback {
    public final AntiExecutor.TaskCallback callback;
    public CallbackWrapper(AntiExecutor.TaskCallback wrap) {
        callback = wrap;
    }

    @Override
    public void onSuccess(GameEvent event, ApiResult apiResult) {
        if (callback != null) {
            callback.onSuccess(event, apiResult);
        }
    }

    @Override
    public boolean onFailure(GameEvent event, int resultCode, String resultMsg, int httpStatusCode) {
        boolean result = false;
        if (callback != null) {
            result = callback.onFailure(event, resultCode, resultMsg, httpStatusCode);
        }
        return result;
    }
}
