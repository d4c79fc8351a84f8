/*
 * Sends the request built for one game event and reports the outcome to a listener, retrying while
 * a time budget lasts. run gets a result through fetchResponse, which uses fetchWithDnsRetry to
 * allow one extra attempt after an HttpDNS switch. A 200 result goes through dispatchResponse and
 * other codes through dispatchCode; both turn the server code and subcode into a callback code
 * that depends on the event's step type. When neither handles the outcome, run sleeps and loops
 * until the step type forbids retries or the timeout passes, then reports 400 with risk level 3.
 */
package aas.net;

import android.app.Activity;
import android.os.SystemClock;

import zenvario.ZenvaRioStep;
import zenvario.DeviceUtils;
import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.Utils;

public final class NetTask implements Runnable {

    public final GameEvent gameEvent;
    /**
     * Typed as the empty Listener but cast to ResultCallback at every call, so the instance passed
     * in must implement ResultCallback.
     */
    public final Listener listener;

    /**
     * Thrown by fetchResponse when the event yields no request. The constructor always sets code
     * 1, which run treats as a reason to stop at once.
     */
    public static final class NetException extends Exception {
        public final int code;
        public NetException() {
            super();
            code = 1;
        }
    }

    /**
     * Only ApiCallException is handled here; any other failure propagates to run. The recursive
     * call passes retry as false, so a call makes at most two fetches: the first, and one more
     * after a DNS mode switch succeeds while the network is up and isSdkMissing is false.
     */
    public final ApiResult fetchWithDnsRetry(BaseAasRequest<?> request, boolean retry) {
        try {
            return (ApiResult) request.fetch();
        } catch (ApiCallException e) {
            ApiError error = e.getError() != null ? e.getError() : new ApiError();
            AasLog.logger.d("ApiCallException: " + e.errorCode + " " + error.getCode() + " " + error.getReason());
            Activity activity = ZenvaRio.getInstance().getGameActivity();
            // retry once through HttpDNS when the DNS mode could be switched
            if (retry && !DeviceUtils.isSdkMissing() && Utils.isNetConnected(activity) && HttpDnsAgent.switchDnsMode(activity, request.getUrl())) {
                // A null resolution keeps the request's earlier DNS setting, but the second fetch
                // still runs.
                ResolveDnsResult resolveDnsResult = HttpDnsAgent.resolveDnsResult(request.getUrl());
                if (resolveDnsResult != null) {
                    request.setResolveDnsResult(resolveDnsResult);
                }
                return fetchWithDnsRetry(request, false);
            }
            // Rethrown when no retry applies. A failure of the second attempt also propagates from
            // the recursive call, so run logs it and applies its own retry rules.
            throw e;
        }
    }

    public final ApiResult fetchResponse() throws NetException {
        // The request type depends on the event. A null request becomes a NetException, which ends
        // run's loop without sleeping.
        BaseAasRequest<?> request = gameEvent.generateAASRequest();
        if (request == null) {
            throw new NetException();
        }
        return fetchWithDnsRetry(request, true);
    }

    /**
     * Maps an error result to a callback code for the event's step and returns whether the step
     * handles that code; false sends run on to its retry logic. It returns true even when listener
     * is null. For example, an ENTER event with code 405 and subcode 9 produces onResult(402,
     * errMsg, riskLevel).
     */
    public final boolean dispatchCode(int code, int subcode, String errMsg, int riskLevel) {
        if (null == gameEvent) return false;
        boolean dispatched = true;

        // For CHECK_ENTER every code is handled: 405 is split by subcode, and any other code, not
        // only 400, is reported as 400.
        if (ZenvaRioStep.CHECK_ENTER == gameEvent.type) {
            switch (code) {
                case 405:
                    switch (subcode) {
                        case 3:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(401, errMsg, riskLevel);
                            break;
                        case 4:
                        case 8:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(405, errMsg, riskLevel);
                            break;
                        case 9:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(402, errMsg, riskLevel);
                            break;
                        case 10:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(404, errMsg, riskLevel);
                            break;
                        case 11:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(403, errMsg, riskLevel);
                            break;
                        default:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(420, errMsg, riskLevel);
                            break;
                    }
                    break;
                case 400:
                default:
                    if (null != listener)
                        ((ResultCallback) listener).onResult(400, errMsg, riskLevel);
                    break;
            }
        } else if (ZenvaRioStep.ENTER == gameEvent.type) {
            switch (code) {
                case 405:
                    switch (subcode) {
                        case 3:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(401, errMsg, riskLevel);
                            break;
                        case 4:
                        case 8:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(405, errMsg, riskLevel);
                            break;
                        case 9:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(402, errMsg, riskLevel);
                            break;
                        case 10:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(404, errMsg, riskLevel);
                            break;
                        case 11:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(403, errMsg, riskLevel);
                            break;
                        default:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(420, errMsg, riskLevel);
                            break;
                    }
                    break;
                case 400:
                    if (null != listener)
                        ((ResultCallback) listener).onResult(400, errMsg, riskLevel);
                    break;
                default:
                    dispatched = false;
            }
        } else if (ZenvaRioStep.TIMING == gameEvent.type) {
            // TIMING handles only 411: subcodes 1 and 2 become 100, and any other subcode becomes
            // 420.
            if (code == 411) {
                switch (subcode) {
                    case 1:
                    case 2:
                        if (null != listener)
                            ((ResultCallback) listener).onResult(100, errMsg, riskLevel);
                        break;
                    default:
                        if (null != listener)
                            ((ResultCallback) listener).onResult(420, errMsg, riskLevel);
                        break;
                }
            } else {
                dispatched = false;
            }
        } else if (ZenvaRioStep.QUIT == gameEvent.type) {
            if (code == 400) {
                if (null != listener)
                    ((ResultCallback) listener).onResult(400, errMsg, riskLevel);
            } else {
                dispatched = false;
            }
        } else
            dispatched = false;

        return dispatched;
    }

    /**
     * Handles a 200 EnterResult by step type. Some subcodes are rewritten into a plain code
     * carrying the result's message and risk level; others pass the whole result on. It returns
     * false for a null event or an unlisted step type, and run then retries as it does after a
     * failure.
     */
    public final boolean dispatchResponse(EnterResult result) {
        boolean dispatched = true;
        if (null != gameEvent) {
            if (ZenvaRioStep.CHECK_ENTER == gameEvent.type) {
                if (ZenvaRioStep.CHECK_ENTER == gameEvent.type) {
                    if (null != listener)
                        ((ResultCallback) listener).onResult(result);
                } else
                    dispatched = false;
            } else if (ZenvaRioStep.ENTER == gameEvent.type) {
                if (ZenvaRioStep.ENTER == gameEvent.type) {
                    // For ENTER, subcodes 4 and 8 are reported as code 200 instead of as the
                    // result object.
                    switch (result.subcode) {
                        case 4:
                        case 8:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(200, result.msg, result.riskLevel);
                            break;
                        default:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(result);
                            break;
                    }
                } else
                    dispatched = false;
            } else if (ZenvaRioStep.TIMING == gameEvent.type) {
                if (ZenvaRioStep.TIMING == gameEvent.type) {
                    // For TIMING, subcode 2 becomes 406 and subcode 4 becomes 200; other subcodes
                    // pass the result through.
                    switch (result.subcode) {
                        case 2:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(406, result.msg, result.riskLevel);
                            break;
                        case 4:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(200, result.msg, result.riskLevel);
                            break;
                        default:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(result);
                            break;
                    }
                } else
                    dispatched = false;
            } else if (ZenvaRioStep.QUIT == gameEvent.type) {
                if (ZenvaRioStep.QUIT == gameEvent.type) {
                    switch (result.subcode) {
                        case 4:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(200, result.msg, result.riskLevel);
                            break;
                        default:
                            if (null != listener)
                                ((ResultCallback) listener).onResult(result);
                            break;
                    }
                } else
                    dispatched = false;
            } else {
                dispatched = false;
            }

        } else {
            dispatched = false;
        }
        return dispatched;
    }

    @Override
    public final void run() {
        long time0 = SystemClock.elapsedRealtime();
        boolean retry;
        do {
            retry = false;
            try {
                AasLog.logger.detail("NetTask run", gameEvent);
                ApiResult response = fetchResponse();
                // A 200 result that is not an EnterResult always ends the task. A 200 EnterResult
                // ends it only when dispatchResponse handles its step type; otherwise the loop
                // goes on toward a retry.
                if (response.code == 200) {
                    if (response instanceof EnterResult) {
                        if (dispatchResponse((EnterResult) response)) return;
                    } else {
                        if (null != listener) {
                            ((ResultCallback) listener).onResult(response);
                        }
                        return;
                    }
                } else {
                    // Non-200 codes are dispatched only for EnterResult. Any other result type
                    // with a non-200 code is treated like a failure.
                    if (response instanceof EnterResult && dispatchCode(response.code, response.subcode, response.msg, ((EnterResult) response).riskLevel)) {
                        return;
                    }
                }
            } catch (ApiCallException e) {
                AasLog.logger.logStackTrace(e);
            } catch (NetException e) {
                // NetException is always created with code 1, so this break always applies. It
                // skips the sleep and goes straight to the final 400 callback.
                if (e.code == 1) {
                    break;
                }
            } catch (Throwable t) {
                AasLog.logger.logStackTrace(t);
            }
            // these steps are never retried
            if (gameEvent.type == ZenvaRioStep.INIT ||
                    gameEvent.type == ZenvaRioStep.IS_NEED_REALNAME ||
                    gameEvent.type == ZenvaRioStep.CHECK_ENTER ||
                    gameEvent.type == ZenvaRioStep.CHECK_QUERY) {
                break;
            }

            // keep retrying for two minutes after the task started
            long time = SystemClock.elapsedRealtime();
            // Both positive checks guard against a zero clock reading. retry is set only while the
            // elapsed time is strictly below the timeout. For example, with a start of 1000 and a
            // current time of 1000 plus the timeout, the difference equals the limit, so the loop
            // ends after this sleep.
            if (time0 > 0 && time > 0 && time - time0 < AASConfig.NETWORK_RETRY_TIME_OUT) {
                retry = true;
            }

            // Every pass that gets here sleeps, including the last one. The wait is
            // NETWORK_ERROR_SLEEP when connected and NETWORK_FAILED_SLEEP when not. An interrupt
            // only cuts the wait short; it is logged and the loop goes on.
            boolean isNetConnected = Utils.isNetConnected(ZenvaRio.getInstance().getGameActivity());
            try {
                if (isNetConnected) {
                    Thread.sleep(AASConfig.NETWORK_ERROR_SLEEP);
                } else {
                    Thread.sleep(AASConfig.NETWORK_FAILED_SLEEP);
                }
            } catch (InterruptedException e) {
                AasLog.logger.logStackTrace(e);
            }
        } while (retry);
        // Reached after retries run out, after a NetException, or for a step that is not retried.
        // The outcome is reported as code 400 with an empty message and risk level 3.
        if (listener != null)
            ((ResultCallback) listener).onResult(400, "", 3);
    }

    public NetTask(GameEvent gameEvent, Listener listener) {
        this.gameEvent = gameEvent;
        this.listener = listener;
    }

    public interface Listener {

    }

    /**
     * What every listener is: a delivered result, or a code with its message and risk level.
     */
    public interface ResultCallback extends Listener {
        void onResult(ApiResult result);

        void onResult(int code, String msg, int riskLevel);
    }
}
