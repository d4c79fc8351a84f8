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
}
