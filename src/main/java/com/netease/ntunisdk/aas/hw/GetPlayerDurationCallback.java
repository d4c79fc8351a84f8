/*
 * Reports a duration lookup to the caller, either as a success pair or as one failure code.
 */
package com.netease.ntunisdk.aas.hw;

/**
 * Answer of HWChannelApi.getPlayerDuration: the duration in minutes and the real-name flag, or a
 * failure code.
 */
public interface GetPlayerDurationCallback {
    void onSuccess(int duration, int isRealname);

    void onFailure(int apiResult);
}
