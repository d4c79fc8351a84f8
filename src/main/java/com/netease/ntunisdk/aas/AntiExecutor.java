/*
 * Runs GameEvent network tasks one at a time on a single background thread. execute wraps an event
 * and its callback in a NetTask, appends it to pending and, if nothing is current, starts the
 * head. Each task's result callback picks the next task from pending, so the chain advances itself
 * until pending is empty or a failure callback asks it to stop. Events that rely on a role-enter
 * SN but carry none are reported as successes with a null result and are not sent.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import aas.net.ApiResult;
import aas.net.EnterResult;
import aas.net.NetTask;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AntiExecutor {
    /**
     * Created lazily by getInstance under the class lock and shared with EventQueue.
     */
    public static AntiExecutor instance = null;

    /**
     * A single thread, so submitted tasks run in submission order.
     */
    public final static ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayDeque<NetTask> pending = new ArrayDeque<>();
    /**
     * The task running or about to run. A null value means the next execute call must start the
     * chain itself. It is guarded by this object's monitor, which EventQueue also takes when it
     * clears the queue.
     */
    public NetTask current;

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (null == instance) {
                instance = new AntiExecutor();
            }

            return instance;
        }

    }

    /**
     * Call back for multi task
     */
    public interface TaskCallback {
        /**
         * Returning true stops the chain: current becomes null, and pending tasks stay queued
         * until the next execute call starts them again.
         */
        boolean onFailure(GameEvent event, int resultCode, String resultMsg, int riskLevel);

        /**
         * result is null when the event was discarded without being sent.
         */
        void onSuccess(GameEvent event, ApiResult result);
    }

    /**
     * add a task to queue and execute it
     *
     * @param event    task event to execute
     * @param callback callback，could be null
     */
    public synchronized void execute(final GameEvent event, final TaskCallback callback) {
        AasLog.logger.detail("AntiExecutor # execute", event);
        pending.offer(new NetTask(event, new NetTask.ResultCallback() {
            @Override
            public void onResult(final ApiResult result) {
                AasLog.logger.detail("last task execute success", event, result);
                if (callback != null) {
                    callback.onSuccess(event, result);
                }
                // The next task is taken only after the callback has run, so the callback's
                // effects come before it starts. It is taken under execute()'s lock, so a task
                // queued meanwhile from another thread is neither lost nor started twice.
                synchronized (AntiExecutor.this) {
                    current = pending.poll();

                    //if success, notify all pollEvents in this batch;
                    if (current != null) {
                        AasLog.logger.detail("execute poll", current);
                        GameEvent currentEvent = current.gameEvent;
                        AasLog.logger.detail("execute and check 1", current, currentEvent, result);
                        // Handles the case where the finished task produced an EnterResult and the
                        // next event depends on the role SN. An empty roleEnterSN drops every
                        // following relevant event, while a non-empty one is handed to the next
                        // event before it runs.
                        if (currentEvent != null && currentEvent.isRelyOnRoleSN() && result instanceof EnterResult) {
                            EnterResult enterResult = (EnterResult) result;
                            if (TextUtils.isEmpty(enterResult.roleEnterSN)) {
                                // For example, if pending holds A and B, both relevant to the
                                // finished event, and then C, which is not, A and B get onSuccess
                                // with a null result. The loop ends with current set to C, which
                                // is started below.
                                do {
                                    currentEvent = current.gameEvent;
                                    if (currentEvent == null || !currentEvent.isRelevant(event)) {
                                        break;
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(currentEvent, null);
                                    }
                                    current = pending.poll();
                                    AasLog.logger.detail("execute and check 2", current, currentEvent, result);
                                } while (current != null);
                            } else {
                                AasLog.logger.detail("execute update", current, currentEvent, result);
                                // The next event receives the finished event and its EnterResult
                                // before it is run.
                                currentEvent.update(event, enterResult);
                            }
                        }

                        AasLog.logger.detail("execute added to thread poll", current, currentEvent, result);

                        if (current != null) {
                            executor.execute(current);
                        }
                    }
                }
            }

            @Override
            public void onResult(int resultCode, String resultMsg, int riskLevel) {
                boolean isStop = false;
                if (callback != null) {
                    isStop = callback.onFailure(event, resultCode, resultMsg, riskLevel);
                }
                synchronized (AntiExecutor.this) {
                    // This runs under the same lock as execute, so the choice of the next task
                    // cannot race with a task being queued.
                    if (isStop) {
                        // 如果返回 true，停止执行队列
                        AasLog.logger.d("stop the AntiExecutor queue");
                        current = null;
                    } else {
                        // 如果返回 false，表示跳过保留后面的 GameEvent
                        AasLog.logger.d("skip the error, execute next task : " + resultMsg);
                        current = pending.poll();
                        // Skipping goes through executeIgnoreInvalidEvent, so SN-less dependent
                        // events are filtered here too.
                        executeIgnoreInvalidEvent(callback);
                    }
                }
            }
        }));

        // The chain starts only when it is idle; otherwise the new task waits until the running
        // task's callback polls it.
        if (current == null) {
            current = pending.poll();
            AasLog.logger.detail("execute and check 3", current);
            executeIgnoreInvalidEvent(callback);
        }
    }

    /**
     * 执行前忽略无效事件
     */
    public void executeIgnoreInvalidEvent(final TaskCallback callback) {
        // Callers hold the AntiExecutor lock, since this method reads and rewrites current. It
        // recurses once per discarded event until it finds one to run or pending is empty, which
        // leaves current null.
        AasLog.logger.detail("executeIgnoreInvalidEvent", current);
        if (null == current) {
            return;
        }

        final GameEvent currentEvent = current.gameEvent;
        // Events that don't rely on the role SN, or that already carry one, are run as they are.
        if (null == currentEvent || !currentEvent.isRelyOnRoleSN()) {
            executor.execute(current);
        } else if (!TextUtils.isEmpty(currentEvent.roleEnterSN)) {
            executor.execute(current);
        } else {
            AasLog.logger.detail("executeIgnoreInvalidEvent : discard invalid event", currentEvent);
            if (callback != null) {
                callback.onSuccess(currentEvent, null);
            }

            current = pending.poll();
            executeIgnoreInvalidEvent(callback);
        }
    }
}
