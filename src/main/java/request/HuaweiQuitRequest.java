/*
 * Sends a quit event by POST to /client_quit, adding the event's quitReason as quit_reason to the
 * base event JSON.
 */
package request;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import aas.net.GameEventRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class HuaweiQuitRequest extends GameEventRequest {
    public HuaweiQuitRequest(String baseUrl, String gameId, GameEvent event) {
        super(baseUrl, gameId, "/client_quit", event);
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.POST;
    }

    @Override
    public JSONObject createJSONData() {
        // A JSONException or a NullPointerException, such as one from a null base object, is
        // logged and replaced by an empty body.
        try {
            JSONObject json = super.createJSONData();
            json.put("quit_reason", event.quitReason);
            return json;
        } catch (JSONException | NullPointerException e) {
            AasLog.logger.logStackTrace(e);
        }
        return new JSONObject();
    }
}
