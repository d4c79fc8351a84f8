/*
 * A single method reports how a login check ended: whether it failed, its result and the message.
 */
package com.netease.ntunisdk.aas;

/**
 * End of a CHECK_ENTER request. riskLevel is the risk level of the reply.
 */
public interface OnRealCheckCallback {
    void onFinish(boolean isError, int result, int riskLevel, String message);
}
