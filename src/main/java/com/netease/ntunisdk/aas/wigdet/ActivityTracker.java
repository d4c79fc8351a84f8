/*
 * Tracks an app's activities in a SparseArray keyed by hashCode and remembers which one is
 * current, behind a lazily created singleton. registerActivity seeds the map with one activity and
 * hooks the application's lifecycle callbacks. After that, created activities are added, created,
 * started or resumed ones become current, and finishing or destroyed ones are removed. Once the
 * map empties, the callbacks are unregistered and the singleton is dropped, so the next
 * getInstance returns a fresh tracker that needs registerActivity again.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Key of the current activity; 0 means none, which is also the key getActivityId returns for
     * null.
     */
    public int activeId;
    /**
     * Null until registerActivity runs; once set, later registerActivity calls do nothing.
     */
    public SparseArray<Activity> activities;
    public static ActivityTracker instance;

    public final void removeActivity(Activity activity) {
        synchronized (ActivityTracker.this) {
            final int id = getActivityId(activity);
            // Clearing activeId first stops getCurrentActivity from returning the activity being
            // removed.
            if (activeId == id) {
                activeId = 0;
            }

            if(activities != null) {
                activities.remove(id);
                if (activities.size() < 1) {
                    // Last tracked activity is gone: stop listening and drop the singleton
                    Application app = null;
                    if (activity != null) {
                        app = activity.getApplication();
                    }
                    // Java monitors are reentrant, so taking the same lock again here does not
                    // block.
                    synchronized (ActivityTracker.this) {
                        if (activities != null) {
                            activities.clear();
                        }
                        if (app != null) {
                            app.unregisterActivityLifecycleCallbacks(ActivityTracker.this);
                        }
                        instance = null;
                    }
                }
            }
        }

    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public final int getActivityId(Activity activity) {
        return activity != null ? activity.hashCode() : 0;
    }

    public final Activity getCurrentActivity() {
        return activities != null ? activities.get(activeId) : null;
    }

    public final synchronized void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activities == null) {
            activeId = getActivityId(activity);
            activities = new SparseArray<>();
            activities.put(activeId, activity);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public final void onActivityStarted(Activity activity) {
        // Only activeId moves here; an activity that was never put in the map makes
        // getCurrentActivity return null.
        activeId = getActivityId(activity);
    }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activeId = getActivityId(activity);
        if (activities != null) {
            activities.put(activeId, activity);
        }
    }

    public final void onActivityResumed(Activity activity) {
        activeId = getActivityId(activity);
    }

    public final void onActivityPaused(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            removeActivity(activity);
        }
    }

    public final void onActivityStopped(Activity activity) {
        if (activity != null && activity.isFinishing()) {
            removeActivity(activity);
        }
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public final void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

}
