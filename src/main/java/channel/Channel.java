package channel;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.GameEvent;

import aas.net.BaseAasRequest;
import aas.net.EnterResult;

/**
 * Builds the server request for one event; the shown channels return null when nothing should be
 * sent.
 */
public interface Channel {

    BaseAasRequest<EnterResult> generateRequest(AASConfig config, GameEvent event);

    boolean supportsLocalRequests();

    boolean supportsDurationCallback();

    /**
     * True for a channel without local timing: in the background the role quits after 60 s
     * instead of the timing tasks pausing.
     */
    boolean needQuitOnBackground();
}
