/*
 * Builds server requests for a channel whose play duration comes from an external HWChannelApi
 * instead of local timing. generateRequest drops history events unless they are quits. For enter
 * and timing events it calls fetchDuration, which starts the API call and blocks the calling
 * thread on the holder's lock until the DurationCallback stores a result or five minutes pass. The
 * DurationResult it returns decides whether a request is built and which duration the request
 * carries. The flags report no local requests, no duration callback and a forced quit in the
 * background.
 */
package channel;

import zenvario.ZenvaRioStep;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.ResultHolder;

import aas.net.BaseAasRequest;
import aas.net.CheckEnterRequest;
import aas.net.EnterResult;
import request.HuaweiEnterRequest;
import request.HuaweiQuitRequest;
import request.HuaweiTimingRequest;

public final class HWChannel implements Channel {

    public final HWChannelApi api;

    public HWChannel(HWChannelApi api) {
        this.api = api;
    }

    @Override
    public BaseAasRequest<EnterResult> generateRequest(AASConfig config, GameEvent event) {
        System.out.println(">>>>>HWChannel<<<<<:generateRequest");
        if (null == event) {
            return null;
        }
        // Only quits are replayed from history; any other stored event returns null before the
        // switch.
        if (event.fromHistory && ZenvaRioStep.QUIT != event.type) {
            return null;
        }
        BaseAasRequest<EnterResult> request;
        // dispatch on the event type
        switch (event.type) {
            case CHECK_ENTER:
                request = new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event);
                break;
            case ENTER:
                // The enter request waits on this blocking call, and only a result whose
                // isFailed() is true suppresses it. A timeout gives FailedDurationResult(0), which
                // is not failed, so the request still goes out with a duration of -2.
                DurationResult enterDurationResult = fetchDuration(event);
                request = enterDurationResult.isFailed()
                        ? null
                        : new HuaweiEnterRequest(config.getMainApiPrefix(), config.gameId, event, enterDurationResult.getSeconds());
                break;
            case TIMING:
                DurationResult timingDurationResult = fetchDuration(event);
                request = timingDurationResult.isFailed()
                        ? null
                        : new HuaweiTimingRequest(config.getMainApiPrefix(), config.gameId, event, timingDurationResult.getSeconds());
                break;
            case QUIT:
                // Unlike the default channel, a quit request is built even when roleEnterSN is
                // empty.
                request = new HuaweiQuitRequest(config.getMainApiPrefix(), config.gameId, event);
                break;
            default:
                request = null;
        }
        return request;
    }

    @Override
    public boolean supportsLocalRequests() {
        return false;
    }

    @Override
    public boolean supportsDurationCallback() {
        return false;
    }

    @Override
    public boolean needQuitOnBackground() {
        return true;
    }

    public DurationResult fetchDuration(GameEvent event) {
        DurationResult result;
        AasLog.logger.d("call duration api");
        ResultHolder<DurationResult> holder = new ResultHolder<>();
        // 5 * 60 * 1000 is 300000 ms; since it is non-negative, the wait below is bounded by it.
        holder.timeoutMillis = 5 * 60 * 1000L;
        this.api.getPlayerDuration(
                event.loginSN, event.aid, event.sdkUid, event.roleId, event.hostId,
                new DurationCallback(holder));
        // block until the callback delivers a result or the timeout runs out (no timeout if negative)
        synchronized (holder.lock) {
            // The wait happens only while state is still 0. State becomes 1 during the wait and 2
            // after wait returns, whether by notify or by timeout. It becomes 3 if the thread is
            // interrupted, in which case the interruption is logged and swallowed.
            if (holder.state == 0) {
                holder.state = 1;
                try {
                    long timeout = holder.timeoutMillis;
                    if (timeout >= 0L) {
                        holder.lock.wait(timeout);
                    } else {
                        holder.lock.wait();
                    }
                    holder.state = 2;
                } catch (InterruptedException e) {
                    holder.state = 3;
                    AasLog.logger.logStackTrace(e);
                }
            }
        }
        result = holder.result;
        // When no result was stored, as after a timeout or an interrupt, the outcome maps to code
        // 0.
        if (null == result) {
            result = new FailedDurationResult(0);
        }
        AasLog.logger.d("get duration api result", result);
        return result;
    }

    public static final class DurationCallback implements GetPlayerDurationCallback {
        public final ResultHolder<DurationResult> holder;

        public DurationCallback(ResultHolder<DurationResult> holder) {
            this.holder = holder;
        }

        @Override
        public void onFailure(int apiResult) {
            AasLog.logger.d("callback duration failed, " + apiResult);
            this.holder.setResult(new FailedDurationResult(apiResult));
        }

        @Override
        public void onSuccess(int duration, int isRealname) {
            AasLog.logger.d(String.format("callback duration success, %d, %d", duration, isRealname));
            this.holder.setResult(new SuccessDurationResult(duration));
        }
    }

    public static abstract class DurationResult {
        public abstract boolean isFailed();

        public abstract long getSeconds();
    }

    public static final class FailedDurationResult extends DurationResult {

        public int code;

        public FailedDurationResult(int code) {
            this.code = code;
        }

        @Override
        public boolean isFailed() {
            // Only code 2 counts as failure. For example, code 0 from a timeout, or any other API
            // error code, returns false, and the caller then uses the getSeconds() value of -2.
            return 2 == this.code;
        }

        @Override
        public long getSeconds() {
            return -2L;
        }
    }

    public static final class SuccessDurationResult extends DurationResult {

        public long durationSeconds;

        public SuccessDurationResult(int duration) {
            // Positive values are multiplied by 60, so 5 becomes 300; zero and negative values
            // pass through unchanged.
            this.durationSeconds = duration > 0 ? (60 * duration) : duration;
        }

        @Override
        public boolean isFailed() {
            return false;
        }

        @Override
        public long getSeconds() {
            return durationSeconds;
        }
    }
}
