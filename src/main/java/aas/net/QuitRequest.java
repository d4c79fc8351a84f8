/*
 * Builds the POST to /client_quit from the base event JSON plus the event's quit reason and online
 * time.
 */
package aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuitRequest extends GameEventRequest {

    @Override
    public final JSONObject createJSONData() {
        JSONObject data = super.createJSONData();
        try {
            // A JSONException is logged, and the data is returned with whatever fields were
            // already added.
            data.put("quit_reason", event.quitReason);
            data.put("online_time", event.onlineTime);
        }
        catch(JSONException ex) {
            AasLog.logger.logStackTrace(ex);
        }
        return data;
    }

    public QuitRequest(String apiDomain, String gameId, GameEvent event) {
        super(apiDomain, gameId, "/client_quit", event);
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
