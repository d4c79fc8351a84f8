/*
 * A TaskCallback that ignores success and passes each failure to the owning AasSessionController's
 * onEventResult, returning its boolean unchanged.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.AntiExecutor.TaskCallback;
import aas.net.ApiResult;

public final class BindCallbackAdapter implements TaskCallback {
    public final AasSessionController owner;

    public BindCallbackAdapter(AasSessionController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(GameEvent event, ApiResult result) {
        // 成功时无需处理
    }

    @Override
    public final boolean onFailure(GameEvent event, int errCode, String errMsg, int riskLevel) {
        return owner.onEventResult(event, errCode, errMsg, riskLevel);
    }
}
