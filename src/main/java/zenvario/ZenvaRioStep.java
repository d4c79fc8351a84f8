/*
 * Stages of the flow, from INIT to the real-name check.
 */
package zenvario;

public enum ZenvaRioStep {
    INIT,
    CHECK_ENTER,
    CHECK_QUERY,
    ENTER,
    TIMING,
    QUIT,
    QUERY,
    IS_NEED_REALNAME
}
