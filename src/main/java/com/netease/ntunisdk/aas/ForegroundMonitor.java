/*
 * Tracks the app's activities through lifecycle callbacks once register has installed the shared
 * instance. aliveCount counts created activities, and game quit is reported to ZenvaRio when the
 * last one is destroyed; pause and resume are forwarded to ZenvaRio directly. startedCount decides
 * foreground state: the first start notifies listeners at once, but a move to the background is
 * confirmed only half a second after a stop, so switching between activities reports no
 * background.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    public int aliveCount = 0;
    public final List<ForegroundListener> listeners = Collections.synchronizedList(new ArrayList<ForegroundListener>());
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to true by register and to false when the last created activity is destroyed.
     */
    public static boolean gameStarted;
    public boolean inForeground;
    public int startedCount;

    public static void register(Application application) {
        gameStarted = true;
        application.registerActivityLifecycleCallbacks(ForegroundMonitor.ForegroundMonitorHolder.INSTANCE);
    }

    public final static class ForegroundMonitorHolder {
        public static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The count reaches zero only after every created activity is destroyed; for example, two
        // created and two destroyed.
        if (--aliveCount == 0) {
            AasLog.logger.d("game quit!");
            ZenvaRio.getInstance().onGameQuit();
            gameStarted = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AasLog.logger.d("onActivityPaused:" + activity);
        ZenvaRio.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AasLog.logger.d("onActivityResumed:" + activity);
        ZenvaRio.getInstance().onActivityResume(activity);
    }

    public void notifyForeground(Activity activity, boolean inForeground) {
        // This runs on the main thread, both from the start callback and from the delayed stop
        // check.
        for (ForegroundListener listener : listeners) {
            if (inForeground) {
                listener.onForeground(activity);
            }else {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        --startedCount;
        // The delay lets the next activity's onActivityStarted raise the count again. For example,
        // if A stops and B starts within 500 ms, the count is back to 1 and no background is
        // reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground && startedCount == 0) {
                    inForeground = false;
                    notifyForeground(activity, false);
                }
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ++aliveCount;
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        ++startedCount;
        // Only a move out of the background notifies listeners.
        if (inForeground || startedCount <= 0) {
            return;
        }

        inForeground = true;
        notifyForeground(activity, true);
    }
}
