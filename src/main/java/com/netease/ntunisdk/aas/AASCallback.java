/*
 * Declares what the module reports back to the game: time left, time-out, the login check, errors,
 * logout and requests to refresh or refill the real name.
 */
package com.netease.ntunisdk.aas;

import java.util.HashMap;

/**
 * What the game hears from the module. The game implements it and passes it to
 * ZenvaRio.init; CallbackWrapper forwards to it.
 */
public interface AASCallback {
    void onAASLeftTime(boolean isAAS, long time);

    void onTimeOut();

    void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info);

    void onError(int errorCode, String message);

    void onRefreshRealname();

    void onLogout();

    void onRefillRealname(boolean isCountDownShow, boolean isConfigLoad);
}
