package zenvario;

import android.content.Context;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;

import org.json.JSONArray;

public final class GameEventStore {
    public static Context context;

    /**
     * Stores the string under one preferences key. If context is null, the resulting
     * NullPointerException is logged and nothing is written.
     */
    public static void saveEventsJson(String str) {
        try {
            Context context2 = context;
            (context2 == null ? null : context2.getSharedPreferences("com.netease.ntunisdk.anti_addiction_store", 0)).edit().putString("game_events_key", str).apply();
        } catch (NullPointerException e) {
            AasLog.logger.logStackTrace(e);
        }
    }

    public static void saveEvents(ArrayList<GameEvent> arrayList) {
        String jSONArray;
        // An empty list is stored as "", not "[]". Null entries are skipped, and a null list
        // throws.
        if (arrayList.size() == 0) {
            jSONArray = "";
        } else {
            JSONArray jSONArray2 = new JSONArray();
            for (int i = 0; i < arrayList.size(); i++) {
                GameEvent gameEvent = arrayList.get(i);
                if (gameEvent != null) {
                    jSONArray2.put(gameEvent.toJson());
                }
            }
            jSONArray = jSONArray2.toString();
        }
        saveEventsJson(jSONArray);
    }
}
