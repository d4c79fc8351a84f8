/*
 * Moves the session from the current user to targetSdkUid when a guest account is bound, holding
 * the AasSessionController class lock while it rewrites currentEvent and queues the first upload.
 * It turns the current event into a QUIT with reason QUIT_GUEST_BIND and uploads a copy. Only when
 * that upload succeeds does it upload a QUERY for the target uid. Only when the query succeeds and
 * no ENTER has since replaced currentEvent does it overwrite currentRole's uid, AAS flag and
 * real-name status and notify the listener. Failures at either step go to owner.onEventResult.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import zenvario.ZenvaRioStep;
import com.netease.ntunisdk.aas.AntiExecutor.TaskCallback;
import aas.net.ApiResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public final class BindSyncTask implements Runnable {
    public final AasSessionController owner;
    public final String targetSdkUid;
    public final long onlineTime;
    public final String platform;
    public final String username;
    public final boolean needAAS;
    public final int realNameStatus;

    public BindSyncTask(AasSessionController owner, String targetSdkUid, long onlineTime, String platform, String username, boolean needAAS, int realNameStatus) {
        this.owner = owner;
        this.targetSdkUid = targetSdkUid;
        this.onlineTime = onlineTime;
        this.platform = platform;
        this.username = username;
        this.needAAS = needAAS;
        this.realNameStatus = realNameStatus;
    }

    @Override
    public final void run() {
        synchronized (AasSessionController.class) {
            // 若同步目标和本地当前 uid 相同, 则不需要绑定同步
            if (TextUtils.equals(targetSdkUid, owner.currentEvent.sdkUid)) {
                return;
            }
            // 1.如果计时数据没有上报完成，则将计时数据置为退出
            if (owner.currentEvent.type == ZenvaRioStep.TIMING) {
                owner.currentEvent.type = ZenvaRioStep.QUIT;
                // The pending TIMING event itself becomes the QUIT, so it reports the onlineTime
                // passed to this task.
                owner.currentEvent.onlineTime = onlineTime;
            } else {
                // 2.之前的用户退出游戏
                owner.currentEvent = new GameEvent(ZenvaRioStep.QUIT, owner.currentEvent);
                // The new QUIT copies the previous event's fields, including its onlineTime, which
                // is then reset to 0 so this quit reports no time.
                owner.currentEvent.setOnlineTime(0);
            }
            owner.currentEvent.setQuitReason(GameEvent.QUIT_GUEST_BIND);

            // 3.发送退出请求
            owner.eventQueue.upload(owner.currentEvent.copy(), new TaskCallback() {
                @Override
                public final void onSuccess(GameEvent event, ApiResult result) {
                    AasLog.logger.d("syncGameRoleStatusOnBind#quit >>> onFinish", event, result);
                    // 4.发送游客 query 请求
                    owner.eventQueue.upload(new GameEvent(ZenvaRioStep.QUERY, owner.currentRole.udid,
                            targetSdkUid, owner.currentRole.loginChannel, owner.loginSN, platform, username), new TaskCallback() {
                        @Override
                        public final void onSuccess(GameEvent event, ApiResult result) {
                            AasLog.logger.d("syncGameRoleStatusOnBind#query >>> onFinish", event, result);
                            // 5.判断是否存在绑定干扰
                            GameEvent currentEvent = owner.currentEvent; // 拿到最新绑定事件
                            // owner.currentEvent is read again here, after both uploads, because
                            // it may have changed since the quit was queued.
                            boolean isOverridden = currentEvent != null && currentEvent.type == ZenvaRioStep.ENTER;
                            if (!isOverridden && !TextUtils.equals(targetSdkUid, currentEvent.sdkUid)) {
                                // 6.没有被绑定影响，覆盖游客状态，并回调通知游戏侧
                                owner.currentRole.sdkUid = targetSdkUid;
                                owner.currentRole.isNeedAAS = needAAS;
                                owner.currentRole.setRealNameStatus(realNameStatus);
                                // currentRole is updated before the listener runs, so the listener
                                // already sees the new uid and status.
                                owner.listener.onQuerySuccess(event, result);
                            }
                        }

                        @Override
                        public final boolean onFailure(GameEvent event, int errCode, String errMsg, int riskLevel) {
                            return owner.onEventResult(event, errCode, errMsg, riskLevel);
                        }
                    });
                }

                @Override
                public final boolean onFailure(GameEvent event, int errCode, String errMsg, int riskLevel) {
                    return owner.onEventResult(event, errCode, errMsg, riskLevel);
                }
            });
        }
    }
}
