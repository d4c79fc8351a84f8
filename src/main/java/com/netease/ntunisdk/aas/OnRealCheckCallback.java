package com.netease.ntunisdk.aas;

/**
 * End of a CHECK_ENTER request. errorCode is the risk level on success and the subcode on
 * failure.
 */
public interface OnRealCheckCallback {
    void onFinish(boolean isError, int result, int errorCode, String message);
}
