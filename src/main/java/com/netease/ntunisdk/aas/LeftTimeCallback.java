/*
 * Acts on a QUERY reply for ZenvaRio by result code. Code 1 marks AAS forbidden, stops timing and
 * reports unlimited left time. Code 2 clears hasError and enters the current role again. Codes 0
 * and 3 log out, and other codes do nothing. A failure also logs out and returns false, leaving it
 * unconsumed.
 */
package com.netease.ntunisdk.aas;

import aas.net.ApiResult;
import aas.net.QueryResponse;

public final class LeftTimeCallback implements AntiExecutor.TaskCallback {
    public final ZenvaRio owner;

    public LeftTimeCallback(ZenvaRio owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(GameEvent event, ApiResult result) {
        QueryResponse response = (QueryResponse) result;
        int resultCode = response.getResultCode();

        switch (resultCode) {
            case 1:
                owner.forbidAAS = true;
                owner.stopTiming();
                owner.callbackWrapper.listener.onAASLeftTime(false, Integer.MAX_VALUE);
                break;

            case 2:
                owner.hasError = false;
                owner.aasController.reenterRole();
                break;

            case 0:
            case 3:
                owner.callbackWrapper.onLogout();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
        owner.callbackWrapper.onLogout();
        return false;
    }
}
