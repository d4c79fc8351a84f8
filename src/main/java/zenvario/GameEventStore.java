/*
 * Persists the game event list as one JSON string in private shared preferences. context must be
 * set before saving: with a null context the write fails with a logged NullPointerException and
 * nothing is stored.
 */
package zenvario;

import android.content.Context;

import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;

import org.json.JSONArray;

public final class GameEventStore {
    public static Context context;

    public static void saveEventsJson(String json) {
        try {
            (context == null ? null : context.getSharedPreferences("com.netease.ntunisdk.anti_addiction_store", Context.MODE_PRIVATE)).edit().putString("game_events_key", json).apply();
        } catch (NullPointerException e) {
            AasLog.logger.logStackTrace(e);
        }
    }

    public static void saveEvents(ArrayList<GameEvent> events) {
        String json;
        // An empty list is stored as an empty string, not as [].
        if (events.size() == 0) {
            json = "";
        } else {
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                GameEvent gameEvent = events.get(i);
                // Null entries are skipped, so [e1, null, e2] stores a two-element array.
                if (gameEvent != null) {
                    array.put(gameEvent.toJson());
                }
            }
            json = array.toString();
        }
        saveEventsJson(json);
    }
}
