/*
 * Sends anti-addiction analytics through ClientLogAgent under the channel_aas source: page
 * switches, server API calls, view clicks and raw client logs. Every log method first checks
 * isEnabled, which is false when the agent class is not bundled or the agent reports itself
 * disabled, so callers may log without checking. When a login transaction id has been saved, it is
 * attached as uni_transaction_id, either in a new extras map or in the caller's own map.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.core.others.Utils;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    // Uni transaction id saved at login; attached to every log when set
    public String loginTransId = "";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built Tracker.
     */
    public static volatile Tracker instance;
    // True when the ClientLogAgent library is not bundled
    public final boolean logDisabled = !Utils.isClassInstalled("com.netease.mcount.ClientLogAgent");

    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    public String getLoginUniTransactionId() {
        return loginTransId;
    }

    /**
     * Without the library this returns an empty string and never calls ClientLogAgent.
     */
    public String getTransId() {
        if (logDisabled) {
            return "";
        }

        return ClientLogAgent.getInst().getTransId();
    }

    public String getUniTransactionId() {
        if (logDisabled) {
            return "";
        }

        return ClientLogAgent.getInst().getUniTransactionId();
    }

    /**
     * logDisabled is tested first, so getInst() is not called when the library is absent.
     */
    public boolean isEnabled() {
        return !logDisabled && !ClientLogAgent.getInst().isDisabled();
    }

    public void logPageSwitch(Context ctx, String toPage) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extras = null;
        if (!TextUtils.isEmpty(loginTransId)) {
            extras = new HashMap<>();
            extras.put("uni_transaction_id", loginTransId);
        }

        ClientLogAgent.getInst().savePageSwitch(ctx, "channel_aas", toPage, extras);
    }

    public void logServerApi(Context ctx, String api, Object[] params) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extras = null;
        if (!TextUtils.isEmpty(loginTransId)) {
            extras = new HashMap<>();
            extras.put("uni_transaction_id", loginTransId);
        }

        ClientLogAgent.getInst().saveServerApi(ctx, "channel_aas", api, params, extras);
    }

    public void logViewClickedEvent(Context ctx, String page, String event) {
        if (!isEnabled()) {
            return;
        }

        Map<String, Object> extras = null;
        if (!TextUtils.isEmpty(loginTransId)) {
            extras = new HashMap<>();
            extras.put("uni_transaction_id", loginTransId);
        }

        ClientLogAgent.getInst().saveViewClickedEvent(ctx, "channel_aas", page, event, extras);
    }

    /**
     * Unlike the other log methods this writes the id into the caller's map, so data must be
     * non-null and mutable.
     */
    public void saveClientLog(Context ctx, Map<String, Object> data) {
        if (!isEnabled()) {
            return;
        }

        if (!TextUtils.isEmpty(loginTransId)) {
            data.put("uni_transaction_id", loginTransId);
        }
        ClientLogAgent.getInst().saveClientLog(ctx, data);
    }

    /**
     * Copies the current id; it stays empty when the library is not bundled, and then later logs
     * carry no id.
     */
    public void saveLoginUniTransactionId() {
        loginTransId = getUniTransactionId();
    }
}
