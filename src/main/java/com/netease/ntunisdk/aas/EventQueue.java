/*
 * Keeps anti-addiction GameEvents in a persisted queue and sends them through AntiExecutor. Events
 * are keyed by getKey(): keyList holds the stored order, orderQueue the keys still waiting for
 * dispatch and eventMap the events themselves. offer, removeEvent and clearAll rewrite the store
 * through GameEventStore.saveEvents under the EventQueue.class lock. loadEvents restores the saved
 * list at start-up, closes an open session and dispatches it; upload stores timing, quit and enter
 * events and drains the queue, while other event types go straight to the executor.
 */
package com.netease.ntunisdk.aas;

import android.content.Context;
import android.text.TextUtils;

import aas.net.ApiResult;
import zenvario.ZenvaRioStep;
import zenvario.GameEventStore;
import com.netease.ntunisdk.aas.AntiExecutor.TaskCallback;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventQueue {
    /**
     * A key leaves this queue when it is dispatched, but stays in keyList and eventMap until its
     * task finishes.
     */
    public final ArrayDeque<String> orderQueue = new ArrayDeque<>();
    /**
     * getEvents follows this order, so it is the order that is saved.
     */
    public final ArrayList<String> keyList = new ArrayList<>();
    public final HashMap<String, GameEvent> eventMap = new HashMap<>();
    public final AntiExecutor executor = AntiExecutor.getInstance();

    public EventQueue() {
    }

    /**
     * Returns the removed event, or null for a null event, an empty key or an unknown key. The
     * remaining events are saved even when nothing was removed.
     */
    public static GameEvent removeEvent(EventQueue self, final GameEvent event) {
        if (event == null) {
            return null;
        }

        GameEvent result = null;

        synchronized (EventQueue.class) {
            final String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            self.keyList.remove(key);
            result = self.eventMap.remove(key);

            AasLog.logger.detail("poll from queue >>>", result);

            GameEventStore.saveEvents(self.getEvents());
            AasLog.logger.detail("poll queue >>> left data:" + self.toString());
        }

        return result;
    }

    /**
     * Unlike clearAll, this takes no EventQueue lock and writes nothing to the store itself. A
     * task already running still finishes, and its callback finds pending empty.
     */
    public void resetAll() {
        synchronized (executor) {
            executor.current = null;
            executor.pending.clear();
        }

        orderQueue.clear();
        keyList.clear();
        eventMap.clear();
    }

    /**
     * Returns the queue's toString from before the clear, for debugging.
     */
    public String clearAll() {
        String debugInfo = null;
        synchronized (EventQueue.class) {
            debugInfo = toString();

            AasLog.logger.d("clear queue >>>");
            keyList.clear();
            orderQueue.clear();
            eventMap.clear();

            // Clearing current makes the next execute call start a new chain.
            synchronized (executor) {
                executor.current = null;
                executor.pending.clear();
            }

            GameEventStore.saveEvents(getEvents());
        }

        return debugInfo;
    }

    /**
     * 加载本地存储的队列数据并提交
     */
    public void loadEvents(TaskCallback aCallback) {
        AasLog.logger.d("EventQueue init");

        // With a null context the chained getString call throws a NullPointerException, which is
        // caught and leaves json empty.
        String json = "";
        try {
            Context context = GameEventStore.context;
            json = (null == context ? null : context.getSharedPreferences("com.netease.ntunisdk.anti_addiction_store", Context.MODE_PRIVATE))
                    .getString("game_events_key", "");
        } catch (NullPointerException e) {
            // context 未初始化时按空数据处理
        }

        ArrayList<GameEvent> eventList;
        // Missing data gives an empty list. A JSONException or NullPointerException while parsing
        // is logged, clears the stored JSON and starts from an empty list.
        if (TextUtils.isEmpty(json)) {
            eventList = new ArrayList<>();
        } else {
            try {
                JSONArray array = new JSONArray(json);
                eventList = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    if (!TextUtils.isEmpty(array.getString(i))) {
                        eventList.add(GameEvent.fromJson(array.getString(i)));
                    }
                }
            } catch (JSONException | NullPointerException e) {
                AasLog.logger.logStackTrace(e);
                GameEventStore.saveEventsJson("");
                eventList = new ArrayList<>();
            }
        }

        ArrayList<GameEvent> desiredEvents = new ArrayList<>();

        GameEvent lastEvent = null;
        int index = 0;

        // Only the earliest session is restored: the loop stops at the first INIT or at an ENTER
        // that isn't the first event, and nothing from there on is queued.
        for (GameEvent event : eventList) {
            AasLog.logger.d("Event: " + event.type.name());

            if (event.type == ZenvaRioStep.INIT) {
                break;
            }
            if (event.type == ZenvaRioStep.ENTER && 0 != index) {
                break;
            }
            if (event.type == ZenvaRioStep.QUIT) {
                event.setQuitReason(GameEvent.QUIT_LAST);
            }

            // When an event is not relevant to the one before it, the earlier session is closed
            // first. An ENTER gets a new QUIT with zero online time, and a TIMING is turned into a
            // QUIT and moved to the end. For example, ENTER x, TIMING x, TIMING y, where y is not
            // relevant to x, gives ENTER x, QUIT x, TIMING y.
            if (null != lastEvent && !lastEvent.isRelevant(event)) {
                // 与上一个事件不相关时，先结束上一个事件
                GameEvent line;

                switch (lastEvent.type) {
                case ENTER:
                    line = new GameEvent(ZenvaRioStep.QUIT, lastEvent);
                    line.setOnlineTime(0);
                    desiredEvents.add(line);
                    break;

                case TIMING:
                    // 将上一个 `TIMING` 事件改为 `QUIT` 事件
                    desiredEvents.remove(lastEvent);
                    lastEvent.type = ZenvaRioStep.QUIT;
                    lastEvent.setQuitReason(GameEvent.QUIT_LAST);
                    desiredEvents.add(lastEvent);
                    break;

                default:
                    break;
                }
            }

            desiredEvents.add(event);
            lastEvent = event;
            index++;
        }

        // The last restored event is closed the same way, so the queue never ends on an open ENTER
        // or TIMING. Other types are left as they are.
        if (null != lastEvent) {
            GameEvent line;

            if (lastEvent.type == ZenvaRioStep.ENTER) {
                line = new GameEvent(ZenvaRioStep.QUIT, lastEvent);
                line.setOnlineTime(0);
                desiredEvents.add(line);
            } else if (lastEvent.type == ZenvaRioStep.TIMING) {
                desiredEvents.remove(lastEvent);
                lastEvent.type = ZenvaRioStep.QUIT;
                lastEvent.setQuitReason(GameEvent.QUIT_LAST);
                desiredEvents.add(lastEvent);
            }
        }

        // A key already present in both keyList and orderQueue is moved to the end with the new
        // event.
        synchronized (EventQueue.class) {
            if (!desiredEvents.isEmpty()) {
                for (GameEvent event : desiredEvents) {
                    final String key = event.getKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    if (keyList.contains(key) && orderQueue.contains(key)) {
                        keyList.remove(key);
                        orderQueue.remove(key);
                        eventMap.remove(key);
                    }

                    keyList.add(key);
                    orderQueue.offer(key);
                    eventMap.put(key, event);
                }

                GameEventStore.saveEvents(getEvents());
            }
        }

        // 加入队列完成，准备执行
        while (true) {
            String key;
            GameEvent savedEvent;
            // Taken under offer's lock, which other threads hold while they add events.
            synchronized (EventQueue.class) {
                key = orderQueue.poll();
                savedEvent = eventMap.get(key);
            }
            if (TextUtils.isEmpty(key)) {
                break;
            }

            // A key whose event has already been removed is skipped.
            if (savedEvent == null) {
                continue;
            }

            dispatch(savedEvent, true, aCallback);
        }
    }

    /**
     * Re-offering an event whose key is still waiting moves that key to the end and replaces its
     * event.
     */
    public void offer(GameEvent event) {
        synchronized (EventQueue.class) {
            if (event == null) {
                return;
            }

            final String key = event.getKey();
            if (TextUtils.isEmpty(key)) {
                return;
            }

            if (keyList.contains(key) && orderQueue.contains(key)) {
                keyList.remove(key);
                orderQueue.remove(key);
                eventMap.remove(key);
            }

            AasLog.logger.detail("offer queue >>>", event);
            keyList.add(key);
            orderQueue.offer(key);
            eventMap.put(key, event);
            GameEventStore.saveEvents(getEvents());
            AasLog.logger.detail("offer queue >>> left data:" + toString());
        }
    }

    public void upload(final GameEvent event, TaskCallback callback) {
        AasLog.logger.detail("upload queue >>>" + event);

        if (event == null) {
            return;
        }

        // Timing, quit and enter events are stored first so they survive a restart, and then the
        // whole waiting queue is drained, including events queued earlier or by the timer thread.
        // Other types are sent at once through CallbackWrapper and are never stored.
        if (event.type == ZenvaRioStep.TIMING || event.type == ZenvaRioStep.QUIT || event.type == ZenvaRioStep.ENTER) {
            offer(event);
            while (true) {
                String key;
                GameEvent savedEvent;
                // Taken under offer's lock, which the timer thread holds while it adds events.
                synchronized (EventQueue.class) {
                    key = orderQueue.poll();
                    savedEvent = eventMap.get(key);
                }
                if (TextUtils.isEmpty(key)) {
                    break;
                }

                if (savedEvent == null) {
                    continue;
                }

                dispatch(savedEvent, false, callback);
            }
        } else {
            executor.execute(event, new CallbackWrapper(callback));
        }
    }

    /**
     * The wrapper removes the event from the store when its task ends, whether it succeeds or
     * fails. A success reaches aCallback only with a real result for a live event. A failure is
     * always passed on, and aCallback's answer decides whether AntiExecutor stops its chain; the
     * answer is false when there is no aCallback.
     */
    public void dispatch(final GameEvent event, final boolean fromLocalStore, final TaskCallback aCallback) {
        final TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess(final GameEvent event, ApiResult result) {
                removeEvent(EventQueue.this, event);
                if (result == null) {
                    // 跳过无效事件
                    return;
                } else if (fromLocalStore) {
                    // 跳过本地缓存队列
                    return;
                }

                if (aCallback != null) {
                    aCallback.onSuccess(event, result);
                }
            }

            @Override
            public boolean onFailure(final GameEvent event, final int resultCode, String resultMsg, int riskLevel) {
                removeEvent(EventQueue.this, event);
                if (aCallback != null) {
                    return aCallback.onFailure(event, resultCode, resultMsg, riskLevel);
                }

                return false;
            }
        };

        // A TIMING event with zero or negative online time is never sent; it is removed as if it
        // had succeeded with no result.
        if (event.type == ZenvaRioStep.TIMING && event.onlineTime <= 0) {
            callback.onSuccess(event, null);
            return;
        }

        executor.execute(event, callback);
    }

    /**
     * Not synchronized itself; the callers in this class hold the EventQueue.class lock when they
     * save.
     */
    public ArrayList<GameEvent> getEvents() {
        ArrayList<GameEvent> events = new ArrayList<>();

        for (String key : keyList) {
            GameEvent event = eventMap.get(key);
            if (event == null) {
                continue;
            }

            events.add(event);
        }

        return events;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("ALL:");
        buffer.append(keyList.toString());
        buffer.append(",cache");
        buffer.append(orderQueue.toString());
        buffer.append(",size=");
        buffer.append(eventMap.size());
        return buffer.toString();
    }
}
