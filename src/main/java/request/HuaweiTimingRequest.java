/*
 * Sends a timing event by POST to /client_timing_huawei. It carries the duration from HWChannel,
 * which can be -2, zero or negative when no usable value came back.
 */
package request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import aas.net.GameEventRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiTimingRequest extends GameEventRequest {

    public final long duration;

    public HuaweiTimingRequest(String baseUrl, String gameId, GameEvent event, long duration) {
        super(baseUrl, gameId, "/client_timing_huawei", event);
        this.duration = duration;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public JSONObject createJSONData() {
        try {
            JSONObject json = super.createJSONData();
            // online_time is fixed at 0 and timing_reason at 1, and the duration field carries the
            // time. Any JSONException or NullPointerException yields an empty body instead.
            json.put("online_time", 0);
            json.put("duration", duration);
            json.put("timing_reason", 1);
            return json;
        } catch (JSONException | NullPointerException e) {
            AasLog.logger.logStackTrace(e);
        }
        return new JSONObject();
    }
}
