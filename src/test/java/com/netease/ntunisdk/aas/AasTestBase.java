/*
 * Shared setup for module tests run under Robolectric. Before each test it starts a fresh test
 * server, resets the foreground monitor's counters, runs the application hook and builds a resumed
 * activity. After each test it quits the module, waits for the network thread to go idle and
 * clears static state. startModule and enter drive the module through init and ENTER. Every wait
 * goes through await, which pumps the main looper because results arrive from other threads and
 * are posted back to it.
 */
package com.netease.ntunisdk.aas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import aasserver.AasStubServer;

/**
 * The game's side for the job tests: a stand-in server, the game's activity and an AASCallback
 * that records what comes back.
 */
public abstract class AasTestBase {
    public AasStubServer server;
    public ActivityController<Activity> controller;
    public Activity activity;
    /**
     * Written from callback threads and read by the test thread, so record, has and the timeout
     * message all lock on the list itself.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Turns each callback into one string, such as "leftTime true 3600" or "error 4". onError
     * keeps only the code, and onRefillRealname keeps no arguments at all.
     */
    public final AASCallback callback = new AASCallback() {
        public void onAASLeftTime(boolean isAAS, long time) { record("leftTime " + isAAS + " " + time); }
        public void onTimeOut() { record("timeout"); }
        public void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info) {
            record("check " + isLogin + " " + isJump + " " + info);
        }
        public void onError(int errorCode, String message) { record("error " + errorCode); }
        public void onRefreshRealname() { record("refresh"); }
        public void onLogout() { record("logout"); }
        public void onRefillRealname(boolean isCountDownShow, boolean isConfigLoad) { record("refill"); }
    };

    void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new AasStubServer();
        // Every test starts with all dialog switches on and a default real-name message; tests
        // turn switches off as they need.
        server.settings.put("show_rules", true).put("show_countdown", true)
                .put("show_realname_dialog", true).put("show_refill_realname_dialog", true)
                .put("realname_default_msg", "Please verify your real name");
        // the game's Application.onCreate comes before its activities
        ForegroundMonitor monitor = ForegroundMonitor.ForegroundMonitorHolder.INSTANCE;
        // The monitor is a process-wide holder instance, so counts left by the previous test's
        // activity would otherwise carry over into this one.
        monitor.aliveCount = 0;
        monitor.startedCount = 0;
        monitor.inForeground = false;
        ZenvaRio.onApplicationCreate((Application) RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the monitor sees it
        // reach the foreground.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopAll() {
        // instance stays null when a test never started the module.
        if (ZenvaRio.instance != null) {
            ZenvaRio.instance.onGameQuit();
        }
        // The module's one network thread serves every test: it finishes with this test's server,
        // or a request left in it would retry against the next test's.
        AntiExecutor antiExecutor = AntiExecutor.getInstance();
        await(() -> {
            synchronized (antiExecutor) {
                // Read under the executor's own lock, which is the object the network thread
                // updates.
                return antiExecutor.current == null;
            }
        });
        // Clearing these lets the next test's getInstance and init build a fresh module.
        AASStateHolder.initialized = false;
        ZenvaRio.instance = null;
        // Stopped only after the executor is idle, so no request from this test is still heading
        // for the server.
        server.stop();
    }

    /** The game starting the module. */
    public ZenvaRio startModule() {
        ZenvaRio zenvaRio = ZenvaRio.getInstance();
        zenvaRio.init(activity, "g1", "key1", AASConfig.defaultLoginChannel, "udid1", server.url(), "", "user1", callback);
        // Tests that enter roles rely on both flags; a test whose config fetch never completes
        // fails here after 10 s.
        await(() -> zenvaRio.config.isAASReady() && zenvaRio.config.isHasFetchConfig());
        return zenvaRio;
    }

    /** A role entering with its ENTER answered. */
    public ZenvaRio enter(String sdkUid) {
        ZenvaRio zenvaRio = startModule();
        zenvaRio.roleEnter("login-sn", 1, sdkUid, "role1", 7, "ad", "user1");
        // The "leftTime" prefix with either flag matches calls such as "leftTime true 3600",
        // whatever the time value.
        await(() -> has("leftTime true") || has("leftTime false"));
        return zenvaRio;
    }

    /**
     * Matches by prefix, so "timeout" matches directly and "leftTime true" matches any remaining
     * time.
     */
    public boolean has(String prefix) {
        synchronized (calls) {
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Runs the main looper until the condition holds; network answers come on other threads. */
    public void await(Callable<Boolean> condition) {
        // The deadline is 10000 ms after the call, measured on the same clock the loop checks.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() >= end) {
                    synchronized (calls) {
                        // The message lists every recorded callback and everything the server
                        // received, which shows how far the flow got.
                        throw new AssertionError("timed out: " + calls + " " + server.received);
                    }
                }
                // Idling runs tasks that other threads posted to the main looper; the short sleep
                // gives those threads time to run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A final idle runs tasks posted together with the change that met the condition,
            // before the test goes on.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // The timeout AssertionError is an Error, not an Exception, so it passes through
            // unwrapped. Only failures from the condition or from sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** The text of the dialog shown last, or null when none shows. */
    public static String shownMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Null covers two cases: no dialog was ever shown, or the latest one has been dismissed.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.widget.TextView text = dialog.findViewById(R.id.noah_game__aas_alert_message);
        return text.getText().toString();
    }

    public static void advance(long seconds) {
        // Moves the Robolectric system clock ahead by whole seconds; tests use it to age module
        // timers and elapsed play time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }
}
