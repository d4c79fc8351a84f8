/*
 * Tracks the role that is signed in and its open session event, and turns role enter, periodic
 * timing and quit into events sent through one EventQueue. enterRole closes any open TIMING event
 * as QUIT and uploads ENTER. A matching ENTER reply replaces currentEvent with a TIMING event,
 * which TimingTask reports and rolls over; quitRole turns the open event into QUIT and clears it.
 * currentEvent, currentRole and loginSN are fields shared by these methods and their reply
 * callbacks, so a reply is applied only while isEventForCurrentRole still matches it. Failed
 * replies go through onEventResult, which updates the role and maps the server code to an
 * ErrorType for SessionListener.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zenvario.ZenvaRioStep;
import aas.net.ApiResult;
import aas.net.EnterResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

public final class AasSessionController implements DotTimer.DotListener {
    /**
     * Must be set before enterRole, QueryTask or TimingTask run, because their success paths call
     * it without a null check; onEventResult checks it for null.
     */
    public SessionListener listener;

    /**
     * Events whose reply needs handling go in with upload and a callback, events with nothing to
     * handle go in with offer, and clearAll runs on codes 200 and 400.
     */
    public EventQueue eventQueue = new EventQueue();

    // controller
    public GameEvent currentEvent;
    /**
     * A null role makes isRoleVerified true and needsAASCheck and isRoleLocked false.
     */
    public GameRole currentRole;
    /**
     * Replaced only when an entered role has a non-empty clientLoginSN, and sent with the QUERY
     * events that syncRealnameStatus builds.
     */
    public String loginSN;
    public boolean flag;
    public boolean initialized;
    public SessionExecutor executor = new SessionExecutor();

    /**
     * Runs the controller's own work (the init task) off the caller's thread, and hands requests to
     * the event queue.
     */
    public final class SessionExecutor {
        /**
         * Posted tasks run one at a time, in the order they were posted.
         */
        public final ExecutorService service = Executors.newSingleThreadExecutor();

        public void post(Runnable task) {
            // After shutdown, the ExecutorService rejects further tasks with
            // RejectedExecutionException.
            service.execute(task);
        }

        public void request(GameEvent event, AntiExecutor.TaskCallback callback) {
            // Bypasses the service thread and hands the event and callback straight to the outer
            // eventQueue.
            eventQueue.upload(event, callback);
        }

        public void shutdown() {
            service.shutdown();
        }
    }

    /**
     * Replaces the ids the next requests use; an empty value keeps the current one.
     */
    public final void updateConfig(String gameId, String apiKey, String loginChannel) {
        // TextUtils.isEmpty treats null as empty, so null also keeps the current value, and each
        // field is decided on its own: updateConfig("g1", "", null) changes only gameId.
        AASConfig config = ZenvaRio.getInstance().getConfig();
        config.gameId = TextUtils.isEmpty(gameId) ? config.gameId : gameId;
        config.apiKey = TextUtils.isEmpty(apiKey) ? config.apiKey : apiKey;
        config.loginChannel = TextUtils.isEmpty(loginChannel) ? config.loginChannel : loginChannel;
    }

    public enum ErrorType {
        USER_LOGOUT, STOP_AAS, NORMAL, FORCE_REAL_NAME, TIME_OUT_FOR_AAS
    }

    public interface SessionListener {
        void onQuerySuccess(GameEvent event, ApiResult result);
        void onEnterSuccess(GameEvent event, EnterResult result);
        void onTimingSuccess(GameEvent event, EnterResult result);

        void onResetData(String initData);
        void onAASError(GameEvent event, ErrorType errType, String message);
    }

    // common error
    /**
     * error process
     *
     * @param event    last event
     * @param code     request code
     * @param message  request message
     * @param riskLevel  risk level of the reply
     * @return true, consumed the event, false, need handled by up layer
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean onEventResult(GameEvent event, int code, String message, int riskLevel) {
        // Returns false for a null event, an IS_NEED_REALNAME event, or any code other than 400
        // while currentEvent is null or unrelated to the event; code 400 is handled even for a
        // stale event.
        if (event == null
                || event.type == ZenvaRioStep.IS_NEED_REALNAME
                || (400 != code && (null == currentEvent || !currentEvent.isRelevant(event)))) {
            return false;
        }

        // The role is updated before any listener call. Every handled code stores riskLevel, 200
        // clears isNeedAAS, and any other code zeroes leftTime. For example, 405 also sets
        // realNameVerified, then reports TIME_OUT_FOR_AAS.
        if (null != currentRole) {
            currentRole.setRealNameStatus(riskLevel);
            if (code != 200) {
                if (code == 405) {
                    AasLog.logger.d("GameRole: setHasRealname = " + true);
                    currentRole.realNameVerified = true;
                }
                AasLog.logger.d("GameRole: setLeftTime = " + 0);
                currentRole.leftTime = 0;
            } else {
                currentRole.isNeedAAS = false;
            }
        }

        switch (code) {
            case 100:
                if (listener != null) {
                    listener.onAASError(event, ErrorType.USER_LOGOUT, message);
                }
                break;

            // Drops currentEvent and the queued work before reporting STOP_AAS, so a new session
            // needs another enterRole.
            case 200:
                currentEvent = null;
                eventQueue.clearAll();

                if (listener != null) {
                    listener.onAASError(event, ErrorType.STOP_AAS, message);
                }
                break;

            case 400:
                currentEvent = null;
                eventQueue.clearAll();
                // The event's JSON is taken after the queue is cleared and is passed to
                // onResetData.
                String initData = event.toJson();

                AasLog.logger.d( "Reset Event Queue!!!");
                if (listener != null) {
                    listener.onResetData(initData);
                }

                // With code 400, isNeedAAS is untouched above, so NORMAL is reported only when the
                // role already needed AAS before this reply.
                if (listener == null || currentRole == null || !currentRole.isNeedAAS) {
                    break;
                }
                listener.onAASError(event, ErrorType.NORMAL, message);
                break;

            case 402:
                if (listener != null) {
                    listener.onAASError(event, ErrorType.FORCE_REAL_NAME, message);
                }
                break;

            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420:
                if (listener != null) {
                    listener.onAASError(event, ErrorType.TIME_OUT_FOR_AAS, message);
                }
                break;
            // Any code not listed, such as 407 or a negative value, is reported as NORMAL.
            default:
                if (listener != null) {
                    listener.onAASError(event, ErrorType.NORMAL, message);
                }
                break;
        }
        // Every code that passed the first check counts as consumed, even when no listener is set.
        return true;
    }

    /**
     * Replies that arrive after another role was entered are dropped through this check. Only
     * QUIT, TIMING and ENTER events can match, so a QUERY for the same aid and roleId still gives
     * false.
     */
    public final boolean isEventForCurrentRole(GameEvent event) {
        if (null == event || currentRole == null) {
            return false;
        }
        if (event.type != ZenvaRioStep.QUIT
                && event.type != ZenvaRioStep.TIMING
                && event.type != ZenvaRioStep.ENTER) {
            return false;
        }
        // roleId uses TextUtils.equals, so two null ids count as equal.
        return event.aid == currentRole.aid && TextUtils.equals(event.roleId, currentRole.roleId);
    }


    public final void queryRealnameStatus(final AntiExecutor.TaskCallback callback) {
        // With no current role nothing is sent, and the callback is never called.
        if (currentRole == null) {
            return;
        }
        syncRealnameStatus(ZenvaRio.getInstance().getConfig().udid,
                currentRole.sdkUid,
                ZenvaRio.getInstance().getConfig().loginChannel,
                currentRole.platform,
                currentRole.username,
                callback);

    }

    public final void syncRealnameStatus(String udid, String sdkUid, String loginChannel, String platform, String username, final AntiExecutor.TaskCallback callback) {
        AasLog.logger.d("syncRealnameStatus >>> call", udid, sdkUid, loginChannel);
        // Takes the ids as arguments rather than from currentRole, but always adds the
        // controller's loginSN.
        GameEvent event = new GameEvent(ZenvaRioStep.QUERY, udid, sdkUid, loginChannel, loginSN, platform, username);
        eventQueue.upload(event, callback);
    }

    public final void initAasSession(final String loginChannel, final String appChannel, final String sdkVersion) {
        // The flag is only set when ConfigFetchCallback gets the reply. Calls made before then
        // each upload another INIT, and a failed fetch lets the next call retry.
        if (!ZenvaRio.getInstance().getConfig().isHasFetchConfig()) {
            GameEvent initEvent = new GameEvent(ZenvaRioStep.INIT, new GameRole());
            initEvent.loginChannel = loginChannel;
            initEvent.appChannel = appChannel;
            initEvent.sdkVersion = sdkVersion;
            eventQueue.upload(initEvent, new ConfigFetchCallback());
        }
    }

    public final boolean isRoleVerified() {
        // True when there is no role, otherwise whatever isAASRequired returns for it.
        return currentRole == null || currentRole.isAASRequired();
    }

    public final boolean needsAASCheck() {
        if (currentRole == null) {
            return false;
        }
        // Needs both isNeedAAS, which a 200 reply in onEventResult clears, and isAASRequired.
        return currentRole.isNeedAAS && currentRole.isAASRequired();
    }

    public final boolean isRoleLocked() {
        // True only for a current role whose realNameStatus is 4.
        return currentRole != null && currentRole.realNameStatus == 4;
    }

    public final void reenterRole() {
        try {
            // Enters the same role again, so an open TIMING event is first closed as QUIT and a
            // fresh ENTER is sent. Any exception is logged, not thrown.
            enterRole(currentRole);
        } catch (Exception e) {
            AasLog.logger.logStackTrace(e);
        }
    }

    public final void enterRole(final GameRole role) {
        AasLog.logger.detail("enter >>> call", role);
        DotTimer timer = DotTimer.DotTimerHolder.INSTANCE;
        // Seconds played by the previous role; they go into its QUIT event below.
        long lastRoleSeconds = timer.stop();
        // The new role has played nothing yet, so a QUIT before its timing starts carries 0.
        synchronized (timer) {
            timer.accumulated = 0;
        }
        currentRole = role;

        if (role != null && !TextUtils.isEmpty(role.clientLoginSN)) {
            loginSN = role.clientLoginSN;
        }
        // A null role returns after the timer is stopped and currentRole is cleared, leaving
        // currentEvent as it was.
        if (null == currentRole) {
            return;
        }

        // Example: a TIMING event open for role A becomes A's QUIT with lastRoleSeconds and is
        // queued before role B's ENTER.
        if (currentEvent != null && currentEvent.type == ZenvaRioStep.TIMING) {
            // close the previous timing event with a quit event
            currentEvent.type = ZenvaRioStep.QUIT;
            currentEvent.setOnlineTime(lastRoleSeconds);
            eventQueue.offer(currentEvent.copy());
        }
        currentEvent = null;

        // The Runnable runs at once on the caller's thread; nothing is posted to the executor.
        new Runnable() {
            @Override
            public void run() {
                currentEvent = new GameEvent(ZenvaRioStep.ENTER, role);
                // The queue gets copy(), while currentEvent stays with this class and is replaced
                // when the reply succeeds.
                eventQueue.upload(currentEvent.copy(), new AntiExecutor.TaskCallback() {
                    @Override
                    public void onSuccess(GameEvent event, ApiResult result) {
                        AasLog.logger.detail("enter >>> onFinish", result);
                        if (result == null) {
                            return;
                        }
                        // Drops the reply if enterRole ran for another role before it came back.
                        if (!isEventForCurrentRole(event)) {
                            return;
                        }
                        if (event.type != ZenvaRioStep.ENTER) {
                            return;
                        }

                        EnterResult enterResult = (EnterResult) result;
                        currentRole.setRealNameStatus(enterResult.riskLevel);
                        // The ENTER succeeded, so the session moves to TIMING, stamped with the
                        // server's roleEnterSN and serverNow, and is offered to the queue before
                        // the listener is told.
                        currentEvent = new GameEvent(ZenvaRioStep.TIMING, event);
                        currentEvent.setRoleEnterSN(enterResult.roleEnterSN);
                        currentEvent.setTimeStamp(enterResult.serverNow);
                        eventQueue.offer(currentEvent.copy());
                        listener.onEnterSuccess(currentEvent, enterResult);
                    }

                    @Override
                    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
                        // Failures of events other than ENTER are left to the caller.
                        if (event.type != ZenvaRioStep.ENTER) {
                            return false;
                        }
                        return onEventResult(event, code, message, riskLevel);
                    }
                });
            }
        }.run();
    }

    public final void quitRole(final int quitReason, boolean isClearCurrentRole) {
        AasLog.logger.d("quit >>> call " + quitReason, currentEvent, currentRole);
        // stop() is called even when there is nothing to quit.
        long seconds = DotTimer.DotTimerHolder.INSTANCE.stop();

        if (currentEvent == null) {
            return;
        }
        if (currentEvent.type != ZenvaRioStep.TIMING
                && currentEvent.type != ZenvaRioStep.ENTER) {
            // only timing/enter event can quit
            return;
        }

        // A stale event for another role leaves currentRole as it is.
        if (isClearCurrentRole && isEventForCurrentRole(currentEvent)) {
            AasLog.logger.d( "clear current role in aas");
            currentRole = null;
        }
        currentEvent.setOnlineTime(seconds);

        new Runnable() {
            @Override
            public void run() {
                // A TIMING event becomes QUIT in place and keeps the seconds set above. An ENTER
                // with no reply yet has not started timing, so its new QUIT carries 0.
                if (currentEvent.type == ZenvaRioStep.TIMING) {
                    currentEvent.type = ZenvaRioStep.QUIT;
                } else {
                    currentEvent = new GameEvent(ZenvaRioStep.QUIT, currentEvent);
                    currentEvent.setOnlineTime(0);
                }
                currentEvent.setQuitReason(quitReason);
                eventQueue.upload(currentEvent.copy(), new AntiExecutor.TaskCallback() {
                    @Override
                    public void onSuccess(GameEvent event, ApiResult result) {
                        AasLog.logger.d("quit >>> onFinish", event, result);
                    }

                    @Override
                    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
                        return onEventResult(event, code, message, riskLevel);
                    }
                });
                // If the QUIT reply fails after this with no new session open, onEventResult
                // consumes only code 400.
                currentEvent = null;
            }
        }.run();
    }
}
