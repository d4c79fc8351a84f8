/*
 * Builds the server request for a game event on a channel that times play locally. Check-enter and
 * enter events always get a request. Timing and quit events get one only when the event carries a
 * roleEnterSN. A null event or any other type yields null. The capability flags report local
 * requests and duration callbacks as supported, and no forced quit in the background.
 */
package channel;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;

import aas.net.BaseAasRequest;
import aas.net.CheckEnterRequest;
import aas.net.ClientEnterRequest;
import aas.net.EnterResult;
import aas.net.QuitRequest;
import aas.net.TimingRequest;

public final class DefaultChannel implements Channel {

    @Override
    public BaseAasRequest<EnterResult> generateRequest(AASConfig config, GameEvent event) {
        System.out.println(">>>>>default channel<<<<<:generateRequest");
        if (null == event) {
            return null;
        }
        BaseAasRequest<EnterResult> request;
        // dispatch on the event type
        switch (event.type) {
            // Types not listed here produce no request.
            case CHECK_ENTER:
                request = new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event);
                break;
            case ENTER:
                request = new ClientEnterRequest(config.getMainApiPrefix(), config.gameId, event);
                break;
            case TIMING:
                // TextUtils.isEmpty treats a null and an empty roleEnterSN the same, so either one
                // drops the event and the caller gets null, just as for an unlisted type.
                if (TextUtils.isEmpty(event.roleEnterSN)) {
                    request = null;
                } else {
                    request = new TimingRequest(config.getMainApiPrefix(), config.gameId, event);
                }
                break;
            case QUIT:
                if (TextUtils.isEmpty(event.roleEnterSN)) {
                    request = null;
                } else {
                    request = new QuitRequest(config.getMainApiPrefix(), config.gameId, event);
                }
                break;
            default:
                request = null;
        }
        return request;
    }

    @Override
    public boolean supportsLocalRequests() {
        return true;
    }

    @Override
    public boolean supportsDurationCallback() {
        return true;
    }

    @Override
    public boolean needQuitOnBackground() {
        return false;
    }
}
