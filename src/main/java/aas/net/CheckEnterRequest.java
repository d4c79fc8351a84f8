/*
 * Sends a game event as a JSON POST to the login-check path; the body, headers and EnterResult
 * parsing all come from GameEventRequest.
 */
package aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

/**
 * POSTs the login check (CHECK_ENTER) to /client_check_enter.
 */
public final class CheckEnterRequest extends GameEventRequest {

    public CheckEnterRequest(String apiDomain, String gameId, GameEvent event) {
        super(apiDomain, gameId, "/client_check_enter", event);
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
