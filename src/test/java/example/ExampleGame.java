/*
 * Runs a short game session against a local AasStubServer and prints what happens instead of
 * asserting. play sets the server's INIT settings and an account with 1800 seconds used, then
 * builds GameActivity, whose onCreate inits ZenvaRio with that server URL and prints every
 * callback. It then drives roleEnter, a 10-minute clock advance and roleQuit. waitFor keeps the
 * main looper running while the module's requests finish on other threads.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AASCallback;
import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.ZenvaRio;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import aasserver.AasStubServer;

/**
 * A short example game hosting the module, run under Robolectric against the stand-in server:
 * mvn -q test -Dtest=ExampleGame
 * It prints what the module calls back and the dialogs it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Static because Robolectric builds GameActivity itself; it must be set before buildActivity
     * so that onCreate passes the right URL to init.
     */
    static String serverUrl;

    /** The game's activity: starts the module and hears its callbacks. */
    public static class GameActivity extends Activity implements AASCallback {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ZenvaRio zenvaRio = ZenvaRio.getInstance();
            zenvaRio.init(this, "example-game", "example-key", AASConfig.defaultLoginChannel, "device-1",
                    serverUrl, "", "player", this);
            // The dialog handler only prints the message and returns true.
            zenvaRio.setRealNameDialog((proactive, refill, msg) -> {
                System.out.println("game: real-name dialog asked for: " + msg);
                return true;
            });
        }

        public void onAASLeftTime(boolean isAAS, long time) {
            System.out.println("callback: onAASLeftTime(" + isAAS + ", " + time + ")");
        }

        public void onTimeOut() {
            System.out.println("callback: onTimeOut()");
        }

        public void onCheckResult(boolean isLogin, boolean isJump, HashMap<String, String> info) {
            System.out.println("callback: onCheckResult(" + isLogin + ", " + isJump + ", " + info + ")");
        }

        public void onError(int errorCode, String message) {
            System.out.println("callback: onError(" + errorCode + ", " + message + ")");
        }

        public void onRefreshRealname() {
            System.out.println("callback: onRefreshRealname()");
        }

        public void onLogout() {
            System.out.println("callback: onLogout()");
        }

        public void onRefillRealname(boolean isCountDownShow, boolean isConfigLoad) {
            System.out.println("callback: onRefillRealname(" + isCountDownShow + ", " + isConfigLoad + ")");
        }
    }

    @Test
    public void play() throws Exception {
        AasStubServer server = new AasStubServer();
        // settings is returned as the INIT reply; 1800 of the account's default 3600-second limit
        // gives online_time_left 1800 in the server's answers.
        server.settings.put("show_rules", true).put("show_countdown", true);
        server.account("player-uid").usedSeconds = 1800;
        serverUrl = server.url();
        System.out.println("stand-in server at " + serverUrl);

        ZenvaRio.onApplicationCreate(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(GameActivity.class).setup();
        ZenvaRio zenvaRio = ZenvaRio.getInstance();
        // Waits until the config has been fetched and the module reports itself ready, before any
        // role call.
        waitFor(() -> zenvaRio.getConfig().isAASReady() && zenvaRio.getConfig().isHasFetchConfig());

        System.out.println("game: roleEnter");
        zenvaRio.roleEnter("login-sn-1", 1, "player-uid", "role-1", 1, "ad", "player");
        // The left time becomes non-null once the ENTER answer has been handled.
        waitFor(() -> zenvaRio.queryAASLeftTime() != null);
        printDialogs();

        // Moves Robolectric's SystemClock on by 10 minutes; System.currentTimeMillis is not
        // affected.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        System.out.println("game: queryAASLeftTime after 10 minutes -> " + zenvaRio.queryAASLeftTime());

        System.out.println("game: roleQuit");
        zenvaRio.roleQuit(6);
        // Waits until the server has recorded exactly one /client_quit request before reading its
        // body.
        waitFor(() -> server.requests("/client_quit").size() == 1);
        System.out.println("server received QUIT: " + server.requests("/client_quit").get(0));
        zenvaRio.onGameQuit();
        server.stop();
    }

    static void printDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Either view may be missing from a dialog, and a missing one is printed as empty.
            TextView message = dialog.findViewById(R.id.noah_game__aas_alert_message);
            TextView time = dialog.findViewById(R.id.noah_game__aas_left_time);
            System.out.println("dialog shown: " + (message == null ? "" : message.getText())
                    + (time == null ? "" : " / " + time.getText()));
        }
    }

    /**
     * Polls for up to 10 s of wall time, idling the main looper between checks so posted callbacks
     * run and sleeping 10 ms so worker threads make progress. It returns quietly on timeout; the
     * last idle runs whatever the final step posted.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
