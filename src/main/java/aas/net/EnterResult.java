/*
 * Adds the fields that GameEventRequest.parseResponse reads from an event reply; each stays 0 or
 * empty when its key is absent.
 */
package aas.net;

/**
 * Reply to CHECK_ENTER, ENTER, TIMING and QUIT: seconds of play left, the risk level, the
 * server's role enter SN and clock, and when the next TIMING is due.
 */
public class EnterResult extends ApiResult {
    public long onlineTimeLeft;
    public int riskLevel;
    public String roleEnterSN;
    public long serverNow;
    public long nextTimingDelay;
    public String msgTip;

    /**
     * Seconds until the next TIMING request.
     */
    public long getNextTimingDelay() {
        return nextTimingDelay;
    }
}
