// Stand-in for the maker's analytics agent (com.netease.mcount.ClientLogAgent): plain, keeps events in memory.
package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each saved event is kept in events (a map with its "type" and the caller's fields and extras)
 * and logged; nothing is uploaded.
 */
public class ClientLogAgent {
    public static final ClientLogAgent inst = new ClientLogAgent();
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    public final String transId = UUID.randomUUID().toString();
    public final String uniTransactionId = UUID.randomUUID().toString();

    public static ClientLogAgent getInst() {
        return inst;
    }

    public boolean isDisabled() {
        return false;
    }

    public String getTransId() {
        return transId;
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }

    public void savePageSwitch(Context context, String source, String toPage, Map<String, Object> extras) {
        Map<String, Object> event = newEvent("page_switch", source, extras);
        event.put("page", toPage);
        save(event);
    }

    public void saveServerApi(Context context, String source, String api, Object[] params, Map<String, Object> extras) {
        Map<String, Object> event = newEvent("server_api", source, extras);
        event.put("api", api);
        event.put("params", params);
        save(event);
    }

    public void saveViewClickedEvent(Context context, String source, String page, String name, Map<String, Object> extras) {
        Map<String, Object> event = newEvent("view_clicked", source, extras);
        event.put("page", page);
        event.put("event", name);
        save(event);
    }

    public void saveClientLog(Context context, Map<String, Object> data) {
        Map<String, Object> event = newEvent("client_log", null, data);
        save(event);
    }

    public static Map<String, Object> newEvent(String type, String source, Map<String, Object> extras) {
        Map<String, Object> event = new HashMap<>();
        if (extras != null) {
            event.putAll(extras);
        }
        event.put("type", type);
        if (source != null) {
            event.put("source", source);
        }
        return event;
    }

    public void save(Map<String, Object> event) {
        events.add(event);
        Object params = event.get("params");
        Log.d("ClientLogAgent", event + (params instanceof Object[] ? " params=" + Arrays.toString((Object[]) params) : ""));
    }
}
