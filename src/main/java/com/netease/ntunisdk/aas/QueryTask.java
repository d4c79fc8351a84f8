/*
 * Uploads a QUERY event for the controller's current role. A non-null reply goes to the listener's
 * onQuerySuccess. A failure goes to onEventResult, whose return value tells the queue whether it
 * was consumed.
 */
package com.netease.ntunisdk.aas;

import zenvario.ZenvaRioStep;
import aas.net.ApiResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public final class QueryTask implements Runnable {
    public final AasSessionController owner;

    public QueryTask(AasSessionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AasLog.logger.d("onQuery >>> init done, ready to execute");
        // currentRole is read when run executes, not when the task was created.
        final GameEvent event = new GameEvent(ZenvaRioStep.QUERY, owner.currentRole);
        owner.eventQueue.upload(event, new AntiExecutor.TaskCallback() {
            @Override
            public void onSuccess(GameEvent event, ApiResult result) {
                AasLog.logger.d("onQuery >>> onFinish", result);

                if (result == null) {
                    return;
                }

                owner.listener.onQuerySuccess(event, result);
            }

            @Override
            public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
                return owner.onEventResult(event, code, message, riskLevel);
            }
        });
    }
}
