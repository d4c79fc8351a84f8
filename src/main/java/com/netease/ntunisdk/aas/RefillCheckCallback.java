/*
 * Acts on a QUERY reply after a refill check. Code 1 forbids AAS and stops timing, and code 2
 * enters the role again, as in LeftTimeCallback. Codes 0 and 3, and any failure, show the
 * left-time dialog with the ZenvaRio's aasMessage through dispatchLeftTimeDialog. Failures return
 * false and are not consumed, and other codes do nothing.
 */
package com.netease.ntunisdk.aas;

import aas.net.ApiResult;
import aas.net.QueryResponse;

public final class RefillCheckCallback implements AntiExecutor.TaskCallback {
    public final ZenvaRio addiction;

    public RefillCheckCallback(ZenvaRio caller) {
        addiction = caller;
    }

    @Override
    public void onSuccess(GameEvent event, ApiResult result) {
        QueryResponse response = (QueryResponse) result;
        int resultCode = response.getResultCode();

        switch (resultCode) {
            case 1:
                addiction.forbidAAS = true;
                addiction.stopTiming();
                addiction.callbackWrapper.listener.onAASLeftTime(false, Integer.MAX_VALUE);
                break;

            case 2:
                addiction.hasError = false;
                addiction.aasController.reenterRole();

                break;

            case 0:
            case 3:
                ZenvaRio.dispatchLeftTimeDialog(addiction, addiction.aasMessage);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
        ZenvaRio.dispatchLeftTimeDialog(addiction, addiction.aasMessage);
        return false;
    }
}
