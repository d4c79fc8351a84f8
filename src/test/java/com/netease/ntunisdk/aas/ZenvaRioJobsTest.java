package com.netease.ntunisdk.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a job (J1-J14), through ZenvaRio as the game calls it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenvaRioJobsTest extends AasTestBase {

    @Test
    public void j1StartFetchesConfigAndIsReady() throws Exception {
        server.settings.put("rules_header", "Rules of the day");
        ZenvaRio zenvaRio = startModule();
        assertTrue(zenvaRio.config.isAASReady());
        assertEquals("Rules of the day", zenvaRio.config.rulesHeader);
        assertTrue(zenvaRio.config.showCountDown());
        assertEquals("g1", server.requests("/client_config").get(0).getString("gameid"));
    }

    @Test
    public void j2RoleEnterGetsLeftTime() throws Exception {
        server.account("uid1").usedSeconds = 600;
        ZenvaRio zenvaRio = enter("uid1");
        assertTrue(calls.toString(), has("leftTime true 3000"));
        JSONObject enter = server.requests("/client_enter").get(0);
        assertEquals("role1", enter.getString("roleid"));
        assertTrue(zenvaRio.aasDetailShown);
    }

    @Test
    public void j3TimingUploadsOnlineSecondsAndShowsCountdownToast() throws Exception {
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
    public void j4TimeRunningOutQuitsAndTellsTheGame() throws Exception {
        server.account("uid1").limitSeconds = 1;
        ZenvaRio zenvaRio = enter("uid1");
        await(() -> has("timeout"));
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(2, quit.getInt("quit_reason"));
        zenvaRio.showNoTimeLeftDialog();
        await(() -> server.requests("/client_query_aas").size() > 0 && shownMessage() != null);
        assertTrue(has("leftTime true 0"));
    }

    @Test
    public void j5RoleQuitSendsOnlineSecondsAndStopsTimers() throws Exception {
        ZenvaRio zenvaRio = enter("uid1");
        advance(30);
        zenvaRio.roleQuit(6);
        await(() -> server.requests("/client_quit").size() > 0);
        JSONObject quit = server.requests("/client_quit").get(0);
        assertEquals(6, quit.getInt("quit_reason"));
        assertEquals(30, quit.getLong("online_time"));
        assertEquals(null, zenvaRio.scheduler.tasks.tasks);
        assertEquals(null, zenvaRio.aasController.currentRole);
    }

    @Test
    public void j6RealnameCheckAtLogin() throws Exception {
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
    public void j7RealnameStatusOfTheSession() throws Exception {
        server.account("uid1").refuseCode = 405;
        server.account("uid1").riskLevel = 0;
        server.account("uid1").refuseMsg = "limited";
        ZenvaRio zenvaRio = startModule();
        zenvaRio.checkRealnameWithSn("login-sn", 1, "uid1", "role1", 7, "ad", "user1");
        // the login-limit guide is made, and hidden at once on the default login channel
        await(() -> zenvaRio.realnameGuideDialog != null);
        server.account("uid1").ageRange = 4;
        zenvaRio.checkRealnameStatus("uid1", "role1", "user1");
        await(() -> has("check"));
        assertEquals("check true false {realname_status=2}", calls.get(calls.size() - 1));
        assertEquals("uid1", server.requests("/client_query_aas").get(0).getString("sdkuid"));
        zenvaRio.checkRealnameStatus("", "role1", "user1");
        assertEquals("check false false null", calls.get(calls.size() - 1));
    }

    @Test
    public void j8LeftTimeFromTheRunningTimer() throws Exception {
        ZenvaRio zenvaRio = startModule();
        assertEquals(null, zenvaRio.queryAASLeftTime());
        enter("uid1");
        advance(100);
        JSONObject left = new JSONObject(zenvaRio.queryAASLeftTime());
        assertEquals(3500, left.getLong("leftTime"));
        assertEquals(false, left.getBoolean("isRealname"));
    }
}
