/*
 * Acts as the host game for the UI tests. start resets the process-wide singletons, runs the
 * application hook and builds a resumed activity. It then initialises ZenvaRio with this object as
 * both its AASCallback and its RealNameDialog, so every call back into the game is recorded as one
 * string in calls. Tests drive dialogs through the static helpers, which read the latest dialog,
 * click by view id and idle the main looper. Tests call quit afterwards to end the activity and
 * the module.
 */
package com.netease.ntunisdk.aas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.aas.wigdet.ActivityTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import aasserver.AasStubServer;
import toast.ToastInitializer;

/**
 * The host game of the UI tests: starts ZenvaRio on a live activity the way a game does, records
 * what the module calls back; the stand-in server answers the module's requests.
 */
public class Game implements AASCallback, RealNameDialog {
    /**
     * Created once and kept across tests, so its recorded requests accumulate; tests filter them
     * by uid.
     */
    public static AasStubServer server;
    /**
     * Callbacks may arrive on the network thread while the test counts, so a copy-on-write list
     * avoids locking.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The latest started game, kept so the static quit can reach its activity.
     */
    public static Game current;
    public ActivityController<Activity> controller;
    public Activity activity;
    public ZenvaRio zr;

    public static Game start() throws Exception {
        if (server == null) {
            server = new AasStubServer();
        }
        // Process-wide singletons: a new test is a new process for them.
        ActivityTracker.instance = null;
        ToastInitializer.queue = null;
        ClientLogAgent.inst.events.clear();
        Game g = current = new Game();
        // The application hook runs before the activity is built, the same order a real app
        // follows.
        ZenvaRio.onApplicationCreate(RuntimeEnvironment.getApplication());
        g.controller = Robolectric.buildActivity(Activity.class).setup();
        g.activity = g.controller.get();
        g.zr = ZenvaRio.getInstance();
        g.zr.init(g.activity, "gid", "key", AASConfig.defaultLoginChannel, "udid",
                server.url(), "", "user", g);
        g.zr.setRealNameDialog(g);
        // All three dialog switches start on; tests set the config fields directly to turn one
        // off.
        g.zr.setRealNameDialogStatus(true, true, true);
        g.zr.forbidAAS = false;
        // Runs the main-thread tasks posted during init before the test continues.
        idle();
        return g;
    }

    /** Ends the game as a player does: the activity goes, which ends the module (else onGameQuit). */
    public static void quit() {
        // Follows the Android lifecycle order of pause, stop and destroy, which ActivityController
        // expects.
        current.controller.pause().stop().destroy();
        if (ZenvaRio.instance != null) {
            ZenvaRio.instance.onGameQuit();
        }
    }

    /** A role of the given uid as the session controller holds it after ENTER. */
    public GameRole role(String uid, boolean verified, int status) {
        GameRole r = GameRole.createAASGameRole("sn", 1, uid, "role", 1, "ad", "user");
        r.realNameVerified = verified;
        r.realNameStatus = status;
        // Sets the role straight on the controller, so no ENTER request is sent.
        zr.aasController.currentRole = r;
        return r;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog d, int id) {
        View v = d.findViewById(id);
        // Any state other than VISIBLE, whether GONE or INVISIBLE, yields null. The id must name a
        // TextView or a subclass such as Button.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dismiss or a follow-up dialog.
        idle();
    }

    /** What the analytics stand-in received, as "type page event". */
    public static List<String> tracked() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> e : ClientLogAgent.inst.events) {
            // Each event prints as "type page event", for example "view_clicked
            // aas_login_limit_realname close".
            out.add(e.get("type") + " " + e.get("page") + " " + e.get("event"));
        }
        return out;
    }

    /** Waits for a call made on the module's network thread to have come the given times. */
    public void await(String call, int times) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, about 5 s, and stops once the count is reached. It
        // does not idle the main looper, so it only suits calls made on other threads.
        for (int i = 0; i < 100 && Collections.frequency(calls, call) < times; i++) Thread.sleep(50);
        // Asserts exact equality, so a call that came more often than expected also fails, with
        // the full list as the message.
        assertEquals(calls.toString(), times, Collections.frequency(calls, call));
    }

    public void onAASLeftTime(boolean isAAS, long time) { calls.add("leftTime " + isAAS + " " + time); }
    public void onTimeOut() { calls.add("timeOut"); }
    public void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info) { calls.add("check " + isLogin + " " + isJump + " " + info); }
    public void onError(int errorCode, String message) { calls.add("error " + errorCode); }
    public void onRefreshRealname() { calls.add("refreshRealname"); }
    public void onLogout() { calls.add("logout"); }
    public void onRefillRealname(boolean countDownShow, boolean configLoad) { calls.add("refill " + countDownShow + " " + configLoad); }
    /**
     * Records the arguments and always returns true.
     */
    public boolean showRealName(boolean proactive, boolean refill, String msg) { calls.add("realName " + proactive + " " + refill + " " + msg); return true; }
}
