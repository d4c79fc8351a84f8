/*
 * Sends the same JSON event POST as CheckEnterRequest, to another path, and is the only request
 * here whose isClientEnter answers true.
 */
package aas.net;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

/**
 * POSTs a role's ENTER to /client_enter.
 */
public final class ClientEnterRequest extends GameEventRequest {

    public ClientEnterRequest(String apiDomain, String gameId, GameEvent event) {
        super(apiDomain, gameId, "/client_enter", event);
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
