/*
 * Drives the module the way a game would. Each test starts it, or enters a role, through the base
 * class's helpers, sets per-account answers on the server, then waits for the requests the module
 * sends and for the strings it records in calls. An expected call reads as the callback name and
 * its arguments joined by spaces, as in "leftTime true 3000". Fields changed after a role has
 * entered reach the module through its next timing request, as serverErrorsReachTheGame relies on.
 */
package com.netease.ntunisdk.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.hw.HWChannelApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zenvario.ZenvaRioStep;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aasserver.AasStubServer;

/**
 * What the game asks of the module, through ZenvaRio as the game calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenvaRioTest extends AasTestBase {

    @Test
    public void startFetchesConfigAndIsReady() throws Exception {
        // The header set here must come back unchanged in config.rulesHeader by the time
        // isAASReady reports true.
        server.settings.put("rules_header", "Rules of the day");
        // a timing event left by the previous run
        GameEvent stored = new GameEvent(ZenvaRioStep.TIMING, "udid1", "uid0", "ch", "old-sn", "ad", "user0");
        stored.roleEnterSN = "sn0";
        // The 42 online seconds stored here are what the startup quit must report as online_time,
        // with quit_reason 1.
        stored.onlineTime = 42;
        // The event is saved before startModule, so it is already there when the module starts and
        // sends its one client_quit for it.
        zenvario.GameEventStore.saveEvents(new ArrayList<>(java.util.Collections.singletonList(stored)));
        ZenvaRio zenvaRio = startModule();
        await(() -> server.requests("/client_quit").size() == 1);
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(1, quit.getInt("quit_reason"));
        assertEquals(42, quit.getLong("online_time"));
        assertTrue(zenvaRio.config.isAASReady());
        assertEquals("Rules of the day", zenvaRio.config.rulesHeader);
        assertTrue(zenvaRio.config.showCountDown());
        // The config request carries gameid g1, the id the module starts with;
        // settingsChangeTheNextRequest shows updateAASConfig replacing it.
        assertEquals("g1", server.requests("/client_config").get(0).getString("gameid"));
    }

    @Test
    public void roleEnterGetsLeftTime() throws Exception {
        // With 600 seconds used, the expected left time is 3000, which is 3600 less 600; a fresh
        // account, like uid4 in serverErrorsReachTheGame, gets the full 3600.
        server.account("uid1").usedSeconds = 600;
        ZenvaRio zenvaRio = enter("uid1");
        assertTrue(calls.toString(), has("leftTime true 3000"));
        JSONObject enter = server.requests("/client_enter").get(0);
        assertEquals("role1", enter.getString("roleid"));
        // Entering a role with time left also opens the rules detail, which the aasDetailShown
        // flag records.
        assertTrue(zenvaRio.aasDetailShown);
    }

    @Test
    public void timingUploadsOnlineSecondsAndShowsCountdownToast() throws Exception {
        // The timing request comes 3 s after entry, so it reports online_time 3 and the left time
        // drops from the 600 limit to 597.
        server.nextTimingDelay = 3;
        server.account("uid1").limitSeconds = 600;
        server.account("uid1").msgTip = "%@ minutes left";
        enter("uid1");
        await(() -> server.requests("/client_timing").size() > 0 && has("leftTime true 597"));
        JSONObject timing = server.requests("/client_timing").get(0);
        assertEquals(3, timing.getLong("online_time"));
        assertEquals("sn1", timing.getString("role_enter_sn"));
        // the prompt task "5" runs 2 s after the answer, then the toast queue shows it
        await(() -> toast.ToastInitializer.queue != null && !toast.ToastInitializer.queue.pending.isEmpty());
    }

    @Test
    public void timeRunningOutQuitsAndTellsTheGame() throws Exception {
        // A one-second limit makes the first timing answer use up the time: the game hears timeout
        // and the module quits with reason 2 on its own.
        server.account("uid1").limitSeconds = 1;
        ZenvaRio zenvaRio = enter("uid1");
        await(() -> has("timeout") && server.requests("/client_quit").size() == 1);
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(2, quit.getInt("quit_reason"));
        // showNoTimeLeftDialog queries the server again before showing its message, and the game
        // hears leftTime true 0.
        zenvaRio.showNoTimeLeftDialog();
        await(() -> server.requests("/client_query_aas").size() > 0 && shownMessage() != null);
        assertTrue(has("leftTime true 0"));
    }

    @Test
    public void roleQuitSendsOnlineSecondsAndStopsTimers() throws Exception {
        ZenvaRio zenvaRio = enter("uid1");
        // Moving the clock 30 s gives the online_time the quit must carry.
        advance(30);
        zenvaRio.roleQuit(6);
        await(() -> server.requests("/client_quit").size() > 0);
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(6, quit.getInt("quit_reason"));
        assertEquals(30, quit.getLong("online_time"));
        // After roleQuit the scheduled tasks and the current role are both null, so nothing keeps
        // timing a role that has left.
        assertEquals(null, zenvaRio.scheduler.tasks.tasks);
        assertEquals(null, zenvaRio.aasController.currentRole);
    }

    @Test
    public void realnameCheckAtLogin() throws Exception {
        // riskLevel 2 on the account comes back to the game as realname_status=2 in the check
        // callback.
        server.account("uid1").riskLevel = 2;
        ZenvaRio zenvaRio = startModule();
        zenvaRio.checkRealnameWithSn("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        await(() -> has("check"));
        assertEquals("check true false {realname_status=2}", calls.get(calls.size() - 1));
        // a refused login shows the quit dialog with the server's message
        server.account("uid2").refuseCode = 405;
        server.account("uid2").refuseSubcode = 3;
        server.account("uid2").riskLevel = 1;
        server.account("uid2").refuseMsg = "not now";
        zenvaRio.checkRealnameWithSn("login-sn", 1, "uid2", "role1", 7, "ad", "user1");
        await(() -> "not now".equals(shownMessage()));
    }

    @Test
    public void realnameStatusOfTheSession() throws Exception {
        // Refusal 405 with riskLevel 0 builds the real-name guide dialog, and
        // showCurrentRealnameGuideDialog brings it back on screen.
        server.account("uid1").refuseCode = 405;
        server.account("uid1").riskLevel = 0;
        server.account("uid1").refuseMsg = "limited";
        ZenvaRio zenvaRio = startModule();
        zenvaRio.checkRealnameWithSn("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        // the login-limit guide is made, and hidden at once on the default login channel
        await(() -> zenvaRio.realnameGuideDialog != null);
        zenvaRio.showCurrentRealnameGuideDialog();
        assertTrue(zenvaRio.realnameGuideDialog.isShowing());
        server.account("uid1").ageRange = 4;
        // checkRealnameStatus sends client_query_aas with the uid as sdkuid and ad, the platform
        // given at login, as platform.
        zenvaRio.checkRealnameStatus("uid1", "role1", "user1");
        await(() -> has("check"));
        assertEquals("check true false {realname_status=2}", calls.get(calls.size() - 1));
        assertEquals("uid1", server.requests("/client_query_aas").get(0).getString("sdkuid"));
        assertEquals("ad", server.requests("/client_query_aas").get(0).getString("platform"));
        // An empty uid is answered at once with check false false null, so this assert needs no
        // await.
        zenvaRio.checkRealnameStatus("", "role1", "user1");
        assertEquals("check false false null", calls.get(calls.size() - 1));
    }

    @Test
    public void leftTimeFromTheRunningTimer() throws Exception {
        ZenvaRio zenvaRio = startModule();
        // Before any role has entered there is no running timer, so the query returns null rather
        // than JSON.
        assertEquals(null, zenvaRio.queryAASLeftTime());
        enter("uid1");
        advance(100);
        JSONObject left = new JSONObject(zenvaRio.queryAASLeftTime());
        // 100 s after entry the left time is 3600 less 100, that is 3500.
        assertEquals(3500, left.getLong("leftTime"));
        assertEquals(false, left.getBoolean("isRealname"));
    }

    @Test
    public void realnameDialogBlocksTheRoleEnterUntilTheResult() throws Exception {
        ZenvaRio zenvaRio = startModule();
        List<String> shown = new ArrayList<>();
        // With the dialog status set, onRealName hands its text to the listener given next, which
        // records the refill flag and the message.
        zenvaRio.setRealNameDialogStatus(true, true, true);
        zenvaRio.setRealNameDialog((proactive, refill, msg) -> shown.add(refill + " " + msg));
        zenvaRio.onRealName(true, "verify now", true);
        await(() -> !shown.isEmpty());
        assertEquals("true verify now", shown.get(0));
        zenvaRio.roleEnter("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        // The roleEnter is not sent while the real-name result is pending; it waits as the one
        // entry in blockingQueue.
        assertEquals(1, zenvaRio.blockingQueue.blockQueue.size());
        // The result releases the held entry, which then queries and enters for uid1.
        zenvaRio.updateRealnameStatus("uid1", "ad", "user1", true, false, false, true, 2);
        await(() -> server.requests("/client_enter").size() == 1 && has("leftTime true"));
        assertEquals("uid1", server.requests("/client_query_aas").get(0).getString("sdkuid"));
        // the held ENTER ran once: a later result for the uid quits with reason 8 and queries again
        calls.clear();
        // A second result for the same uid with status 4 ends the running role with quit reason 8,
        // then queries and enters again, making two client_enter requests.
        zenvaRio.updateRealnameStatus("uid1", "ad", "user1", true, false, false, true, 4);
        await(() -> server.requests("/client_enter").size() == 2 && has("leftTime true"));
        assertEquals(8, server.requests("/client_quit").get(0).getInt("quit_reason"));
        // a result the running (verified) role already has only syncs the status: no quit
        GameRole role = zenvaRio.aasController.currentRole;
        role.realNameVerified = true;
        // These arguments repeat what the running role already holds, so only a third
        // client_query_aas follows and the quit count stays 1.
        zenvaRio.updateRealnameStatus("uid1", "ad", "user1", true, false, !role.isNeedAAS, role.isRealname(), role.realNameStatus);
        await(() -> server.requests("/client_query_aas").size() == 3);
        assertEquals(1, server.requests("/client_quit").size());
        // a guide that ended without real name logs the game out
        zenvaRio.updateRealnameStatus("uid1", "ad", "user1", true, true, false, false, 0);
        assertTrue(has("logout"));
    }

    @Test
    public void bindQuitsTheGuestThenQueriesTheNewUid() throws Exception {
        ZenvaRio zenvaRio = enter("guest1");
        // a bind to the uid already playing changes nothing
        zenvaRio.syncGameRoleStatusOnBind("guest1", true, 2, "ad", "user1");
        assertTrue(DotTimer.DotTimerHolder.INSTANCE.running);
        advance(20);
        // After 20 s a bind to a new uid quits the guest with reason 4, its 20 online seconds and
        // its own sdkuid, then queries and enters for uid9.
        zenvaRio.syncGameRoleStatusOnBind("uid9", true, 2, "ad", "user1");
        await(() -> server.requests("/client_enter").size() == 2);
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(4, quit.getInt("quit_reason"));
        assertEquals(20, quit.getLong("online_time"));
        assertEquals("guest1", quit.getString("sdkuid"));
        assertEquals("uid9", server.requests("/client_query_aas").get(0).getString("sdkuid"));
        assertEquals("uid9", server.requests("/client_enter").get(1).getString("sdkuid"));
    }

    @Test
    public void backgroundPausesTimingAndPausedActivityCachesDialogs() throws Exception {
        ZenvaRio zenvaRio = enter("uid1");
        controller.pause().stop();
        // Pausing and stopping the activity, then letting 600 ms pass on the main looper, leaves
        // the scheduler paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(zenvaRio.scheduler.isPaused());
        zenvaRio.aasMessage = "rest a while";
        // While the activity is paused the dialog is held in methodCache as pending action 1003,
        // and it shows once the activity resumes.
        zenvaRio.showKnowDialog();
        assertEquals(1003, zenvaRio.methodCache.pendingAction);
        controller.start().resume();
        assertTrue(!zenvaRio.scheduler.isPaused());
        await(() -> "rest a while".equals(shownMessage()));
        controller.pause().stop().destroy();
        // Destroying the activity clears the static instance.
        assertEquals(null, ZenvaRio.instance);
    }

    @Test
    public void serverErrorsReachTheGame() throws Exception {
        // A 400 refusal on enter reaches the game as error 1 and shows refuseMsg in a dialog.
        server.account("uid1").refuseCode = 400;
        server.account("uid1").refuseMsg = "reset";
        ZenvaRio zenvaRio = enter("uid1");
        await(() -> has("error 1") && "reset".equals(shownMessage()));
        // 200 with subcode 4 stops anti-addiction for the role
        server.account("uid2").refuseCode = 200;
        server.account("uid2").refuseSubcode = 4;
        advance(1);
        zenvaRio.roleEnter("login-sn", 1, "uid2", "role1", 7, "ad", "user1");
        // 2147483647 is Integer.MAX_VALUE: a role for which anti-addiction stops is told it has
        // unlimited time, with false as the first value.
        await(() -> has("leftTime false 2147483647"));
        // 405/9 asks for real name: the no-time-left path
        server.account("uid3").refuseCode = 405;
        server.account("uid3").refuseSubcode = 9;
        advance(1);
        zenvaRio.roleEnter("login-sn", 1, "uid3", "role1", 7, "ad", "user1");
        await(() -> has("leftTime true 0") && server.requests("/client_query_aas").size() == 1);
        // 411/1 on TIMING logs out through the "I know" dialog
        calls.clear();
        // The 1 s timing delay is set before the entry and the refusal only after it, so the enter
        // succeeds with 3600 and the timing answer carries 411/1.
        server.nextTimingDelay = 1;
        advance(1);
        zenvaRio.roleEnter("login-sn", 1, "uid4", "role1", 7, "ad", "user1");
        await(() -> has("leftTime true 3600"));
        server.account("uid4").refuseCode = 411;
        server.account("uid4").refuseSubcode = 1;
        server.account("uid4").refuseMsg = "logged in elsewhere";
        await(() -> "logged in elsewhere".equals(shownMessage()));
        // Pressing the dialog's confirm button is what logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.noah_game__aas_confirm).performClick();
        assertTrue(has("logout"));
    }

    @Test
    public void settingsChangeTheNextRequest() throws Exception {
        ZenvaRio zenvaRio = startModule();
        // Status 0 switches the module off: roleEnter answers at once with unlimited time, so no
        // await is needed.
        zenvaRio.setAASStatus(0);
        zenvaRio.roleEnter("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        assertTrue(has("leftTime false 2147483647"));
        zenvaRio.setAASStatus(1);
        AasStubServer other = new AasStubServer();
        try {
            // The new host and config take effect on the next request: the entry goes to the other
            // server with gameid g2 and login channel channel2, and the first server sees no
            // client_enter.
            zenvaRio.updateMainHost(other.url());
            zenvaRio.updateAASConfig("g2", "key2", "channel2");
            zenvaRio.roleEnter("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
            await(() -> other.requests("/client_enter").size() == 1);
            assertEquals("g2", other.requests("/client_enter").get(0).getString("gameid"));
            assertEquals("channel2", other.requests("/client_enter").get(0).getString("login_channel"));
            assertEquals(0, server.requests("/client_enter").size());
        } finally {
            // Stopping the second server in finally keeps a failed assertion from leaving it
            // running.
            other.stop();
        }
        zenvaRio.updateAasCountdownPosition(1, 2, 30, 40);
        // The fourth argument of updateAasCountdownPosition becomes floatYOffset.
        assertEquals(40, zenvaRio.config.floatYOffset);
        assertTrue(zenvaRio.showAASDialog("Notice", "body text", null, "OK", null, null, null));
        await(() -> "body text".equals(shownMessage()));
    }

    @Test
    public void huaweiChannelSendsTheChannelDuration() throws Exception {
        ZenvaRio zenvaRio = startModule();
        zenvaRio.setLoginChannelApi(new HWChannelApi() {
            @Override
            public void getPlayerDuration(String playerId, int game, String gameTs, String playerTs, int action,
                    GetPlayerDurationCallback callback) {
                // The channel answers at once with 10 and 0; the channel's enter request then
                // carries duration 600, and the game is told 3000 left, 3600 less those 600 s.
                callback.onSuccess(10, 0);
            }
        });
        zenvaRio.roleEnter("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        await(() -> has("leftTime true 3000"));
        assertEquals(600, server.requests("/client_enter_huawei").get(0).getLong("duration"));
        // in the background the role quits after 60 s instead of pausing
        zenvaRio.onBackground(activity);
        // The last scheduled task is the one named 1, and the scheduler stays unpaused.
        assertEquals("1", zenvaRio.scheduler.tasks.tasks.get(zenvaRio.scheduler.tasks.tasks.size() - 1).name);
        assertTrue(!zenvaRio.scheduler.isPaused());
        zenvaRio.roleQuit(6);
        await(() -> server.requests("/client_quit").size() == 1);
    }
}
