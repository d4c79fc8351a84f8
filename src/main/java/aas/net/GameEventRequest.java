/*
 * Supplies the JSON body, headers and reply parsing shared by event requests; subclasses only
 * choose a path and the POST method. The body is rebuilt from the event's fields each time
 * createBody runs, so it reflects their values at fetch time. parseResponse first lets readResult
 * check the status and fill the base fields, then reads the EnterResult extras from the same JSON.
 */
package aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of one game event as JSON; the reply is an EnterResult.
 */
public abstract class GameEventRequest extends BaseAasRequest<EnterResult> {
    public final String gameId;
    public final GameEvent event;

    public GameEventRequest(String apiDomain, String gameId, String path, GameEvent event) {
        super(apiDomain, path);
        this.gameId = gameId;
        this.event = event;
    }

    /**
     * The account and role fields every event request carries.
     */
    public JSONObject createJSONData() {
        JSONObject data = new JSONObject();
        try {
            // Under org.json, putting a null value removes the key, so an event field that is null
            // is simply absent from the body.
            data.put("gameid", gameId);
            data.put("client_login_sn", event.loginSN);
            data.put("login_channel", event.loginChannel);
            data.put("udid", event.udid);
            data.put("aid", event.aid);
            data.put("sdkuid", event.sdkUid);
            data.put("hostid", event.hostId);
            data.put("roleid", event.roleId);
            data.put("role_enter_sn", event.roleEnterSN);
            data.put("timestamp", event.timeStamp);
            data.put("platform", event.platform);
            data.put("username", event.username);
        } catch (JSONException ex) {
            // Should one put fail, the fields already added are kept and the partial object is
            // still sent.
            AasLog.logger.logStackTrace(ex);
        }
        return data;
    }

    @Override
    public String createBody() {
        return createJSONData().toString();
    }

    @Override
    public HashMap<String, String> createHeaders() {
        // Builds its own map instead of extending super.createHeaders(), so it sets Accept again
        // itself.
        HashMap<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Missing fields read as 0 or empty.
     */
    @Override
    public EnterResult parseResponse(UrlResponse resp) {
        EnterResult result = new EnterResult();
        // readResult throws on a non-2xx status before any of the fields below is read.
        JSONObject json = readResult(resp, result);
        result.riskLevel = json.optInt("risk_level");
        result.onlineTimeLeft = json.optLong("online_time_left");
        result.roleEnterSN = json.optString("role_enter_sn");
        result.serverNow = json.optLong("server_now");
        // Example: a reply without next_timing_delay leaves 0 here.
        result.nextTimingDelay = json.optLong("next_timing_delay");
        result.msgTip = json.optString("msg_tip");
        return result;
    }
}
