/*
 * Sends an enter event by POST to /client_enter_huawei. It adds the duration fetched by HWChannel
 * to the JSON that GameEventRequest builds from the event.
 */
package request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import aas.net.GameEventRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiEnterRequest extends GameEventRequest {

    public final long duration;

    public HuaweiEnterRequest(String baseUrl, String gameId, GameEvent event, long duration) {
        super(baseUrl, gameId, "/client_enter_huawei", event);
        this.duration = duration;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public JSONObject createJSONData() {
        // If building the body throws JSONException or NullPointerException, the error is logged
        // and an empty JSON object is returned instead.
        try {
            JSONObject json = super.createJSONData();
            json.put("duration", duration);
            return json;
        } catch (JSONException | NullPointerException e) {
            AasLog.logger.logStackTrace(e);
        }
        return new JSONObject();
    }
}
