/*
 * Task callback that ignores success and returns false on failure; updateRealnameStatus uses it
 * for sync outcomes.
 */
package com.netease.ntunisdk.aas;

import aas.net.ApiResult;

public final class EmptyRealnameCallback implements AntiExecutor.TaskCallback {

    @Override public void onSuccess(GameEvent event, ApiResult result) {

    }

    @Override public boolean onFailure(GameEvent event, int errorCode, String message, int riskLevel) {
        return false;
    }
}
