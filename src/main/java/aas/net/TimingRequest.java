/*
 * Builds the POST to /client_timing from the base event JSON plus the online time and a fixed
 * timing_reason of 1. It also overrides isClientEnter to return true.
 */
package aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimingRequest extends GameEventRequest {

    @Override
    public final JSONObject createJSONData() {
        JSONObject data = super.createJSONData();
        // A failure here is logged, and the partly filled object is still returned.
        try {
            data.put("online_time", event.onlineTime);
            data.put("timing_reason", 1);
        }
        catch(JSONException ex) {
            AasLog.logger.logStackTrace(ex);
        }
        return data;
    }

    public TimingRequest(String apiDomain, String gameId, GameEvent event) {
        super(apiDomain, gameId, "/client_timing", event);
    }

    @Override
    public final boolean isClientEnter() {
        return true;
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
