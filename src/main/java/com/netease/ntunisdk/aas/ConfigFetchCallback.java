package com.netease.ntunisdk.aas;

import aas.net.ApiResult;

import org.json.JSONObject;

/**
 * Applies the server settings of the INIT config reply and records whether the fetch succeeded. Failure resets the flag so initAasSession
 * uploads INIT again, and returns false so the caller handles it.
 */
public final class ConfigFetchCallback implements AntiExecutor.TaskCallback {
    @Override
    public void onSuccess(GameEvent event, ApiResult result) {
        AASConfig config = ZenvaRio.getInstance().getConfig();
        JSONObject data = result.data;
        if (data != null) {
            // A missing key keeps the current value.
            config.setAasMode(data.optBoolean("aas_open", config.aasEnabled), data.optBoolean("mode", config.modeFlag),
                    data.optString("mode_key", config.aasModeKey), data.optString("mode_tag", config.aasModeTag));
            config.countDownShown = data.optBoolean("show_countdown", config.countDownShown);
            config.showRules = data.optBoolean("show_rules", config.showRules);
            config.rulesText = data.optString("rules", config.rulesText);
            config.rulesHeader = data.optString("rules_header", config.rulesHeader);
            config.realNameDefaultMessage = data.optString("realname_default_msg", config.realNameDefaultMessage);
            config.realNameOnHandledMessage = data.optString("realname_handled_msg", config.realNameOnHandledMessage);
            config.showRealnameDialog = data.optBoolean("show_realname_dialog", config.showRealnameDialog);
            config.showRefillRealnameDialog = data.optBoolean("show_refill_realname_dialog", config.showRefillRealnameDialog);
        }
        config.setHasFetchConfig(true);
    }

    @Override
    public boolean onFailure(GameEvent event, int code, String message, int riskLevel) {
        ZenvaRio.getInstance().getConfig().setHasFetchConfig(false);
        return false;
    }
}
