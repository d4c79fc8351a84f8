package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.Responses.ApiResult;

/**
 * Records whether the INIT config fetch succeeded. Failure resets the flag so initAasSession
 * uploads INIT again, and returns false so the caller handles it.
 */
public final class ConfigFetchCallback implements AntiExecutor.TaskCallback {
    @Override
    public void onSuccess(GameEvent event, ApiResult result) {
        ZenvaRio.getInstance().getConfig().setHasFetchConfig(true);
    }

    @Override
    public boolean onFailure(GameEvent event, int code, String message, int subcode) {
        ZenvaRio.getInstance().getConfig().setHasFetchConfig(false);
        return false;
    }
}
