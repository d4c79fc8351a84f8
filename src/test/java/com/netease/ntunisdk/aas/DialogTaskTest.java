/*
 * Opens each no-time-left and login-limit dialog by calling ZenvaRio's show methods directly on a
 * started Game. Each test then checks the texts and visible buttons, the callbacks recorded in
 * g.calls, the analytics events and the queries the test server received. Roles are placed
 * straight into the session controller rather than entered through ENTER. Dialog switches are set
 * on the module's config before each show.
 */
package com.netease.ntunisdk.aas;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The real-name guide, login-limit and check-result screens, opened as their jobs open them. */
@RunWith(RobolectricTestRunner.class)
public class DialogTaskTest {
    /**
     * Ids in the shared alert layout. Game.text returns null for a hidden view, so a null in an
     * expected list means that part is not shown.
     */
    static final int TITLE = R.id.noah_game__aas_alert_title, MSG = R.id.noah_game__aas_alert_message,
            OK = R.id.noah_game__aas_confirm, CANCEL = R.id.noah_game__aas_cancel;

    @After
    public void quit() {
        // Runs after every test so the module singleton and its activity do not leak into the next
        // test.
        Game.quit();
    }

    /** Time is up for an unverified role: verify opens the game's real-name dialog, close re-queries. */
    @Test
    public void realNameGuide() throws Exception {
        Game g = Game.start();
        // Status 0 on an unverified role leads to the real-name guide; the next test uses status 4
        // for the refill guide.
        g.role("guide-uid", false, 0);
        g.zr.config.showRealnameDialog = true;
        g.zr.aasMessage = "请实名";
        g.zr.showNoTimeLeftDialogInner();
        // idle runs the main-thread posts that build and show the dialog.
        Game.idle();
        Dialog d = Game.dialog();
        assertSame(d, g.zr.realnameGuideDialog);
        assertEquals(asList("温馨提示", "请实名", "实名认证", "关闭"),
                asList(Game.text(d, TITLE), Game.text(d, MSG), Game.text(d, OK), Game.text(d, CANCEL)));
        // Verify calls the game's showRealName with proactive and refill both false and the module
        // message, after the left-time report of 0.
        Game.click(d, OK);
        assertEquals(asList("leftTime true 0", "realName false false 请实名"), g.calls);
        // Verify leaves the guide open; only close dismisses it.
        assertTrue(d.isShowing());
        Game.click(d, CANCEL);
        assertFalse(d.isShowing());
        assertNull(g.zr.realnameGuideDialog);
        // The stand-in server answers aas_guide 0: LeftTimeCallback logs out.
        g.await("logout", 1);
        // The re-query must name the role whose dialog was closed.
        assertTrue(Game.server.requests("/client_query_aas").stream().anyMatch(q -> q.optString("sdkuid").equals("guide-uid")));
    }

    /** A locked role gets the refill guide; without the guide switch only a notice. Both re-query. */
    @Test
    public void refillGuideAndNotice() throws Exception {
        Game g = Game.start();
        g.role("notice-uid", false, 4);
        g.zr.config.showRefillRealnameDialog = true;
        g.zr.aasMessage = "补填";
        g.zr.showNoTimeLeftDialogInner();
        Game.idle();
        // With the refill switch on, OK calls onRefillRealname with both flags false instead of
        // showRealName.
        Game.click(Game.dialog(), OK);
        assertEquals(asList("leftTime true 0", "refill false false"), g.calls);
        // Closing this first dialog starts the first of the two re-queries counted below.
        Game.click(Game.dialog(), CANCEL);
        g.zr.config.showRefillRealnameDialog = false;
        g.zr.aasMessage = "请稍后";
        g.zr.showNoTimeLeftDialogInner();
        Game.idle();
        Dialog d = Game.dialog();
        // The notice shows only the confirm button; cancel is hidden, so its text is null.
        assertEquals(asList("请稍后", "我知道了", null), asList(Game.text(d, MSG), Game.text(d, OK), Game.text(d, CANCEL)));
        Game.click(d, OK);
        // Each closed dialog gives one logout and one query, so the count is 2 for both.
        g.await("logout", 2);
        assertEquals(2, Game.server.requests("/client_query_aas").stream().filter(q -> q.optString("sdkuid").equals("notice-uid")).count());
    }

    /** Code 0: the guide hides and the game's dialog opens 500 ms later; close reports status "0". */
    @Test
    public void loginLimitGuide() throws Exception {
        Game g = Game.start();
        g.zr.config.showRealnameDialog = true;
        g.zr.config.realNameDefaultMessage = "默认";
        // Code 0 with the guide switch on builds the guide with the given text but keeps it hidden
        // at first.
        g.zr.showNoTimeLeftDialogInner2(0, "限制登录");
        Game.idle();
        Dialog d = Game.dialog();
        assertEquals("限制登录", Game.text(d, MSG));
        assertFalse(d.isShowing());
        // Running 500 ms of delayed posts calls showRealName proactively with the configured
        // default message, not the code's text.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(asList("realName true false 默认"), g.calls);
        // Shows again the guide that was kept hidden.
        g.zr.showCurrentRealnameGuideDialog();
        assertTrue(d.isShowing());
        Game.click(d, CANCEL);
        assertFalse(d.isShowing());
        assertNull(g.zr.realnameGuideDialog);
        // Index 1 because the showRealName call came first. Closing reports status "0" with both
        // flags false.
        assertEquals("check false false {realname_status=0}", g.calls.get(1));
        // Only the second tracked event is checked here, which is the close click.
        assertEquals("view_clicked aas_login_limit_realname close", Game.tracked().get(1));
        // A guide still hidden when the game reports the result is closed, its window released.
        g.zr.showNoTimeLeftDialogInner2(0, "限制登录");
        Game.idle();
        // While the guide is hidden, its decor view stays attached to the activity's window
        // manager.
        View hidden = Game.dialog().getWindow().getDecorView();
        assertTrue(windowViews(g).contains(hidden));
        // Reporting the status removes that view, as the next windowViews check shows.
        g.zr.checkRealnameStatus("uid1", "role1", "user1");
        Game.idle();
        assertFalse(windowViews(g).contains(hidden));
    }

    static List<View> windowViews(Game g) {
        // Lists the views added through the activity's window manager, including hidden dialog
        // windows.
        return ((ShadowWindowManagerImpl) shadowOf(g.activity.getWindowManager())).getViews();
    }

    /** Code 4 gives the refill guide; with the switches off a notice reports status "0". */
    @Test
    public void loginLimitRefillAndNotice() throws Exception {
        Game g = Game.start();
        g.zr.config.showRefillRealnameDialog = true;
        // Code 4 with the refill switch on gives the refill guide; its OK reports refill with
        // countDownShow true.
        g.zr.showNoTimeLeftDialogInner2(4, "补填");
        Game.idle();
        Game.click(Game.dialog(), OK);
        assertEquals(asList("refill true false"), g.calls);
        // The second dialog, shown for code 0, reports realname_status 0 from its OK as the second
        // recorded call.
        g.zr.showNoTimeLeftDialogInner2(0, "限制登录");
        Game.idle();
        Game.click(Game.dialog(), OK);
        assertEquals("check false false {realname_status=0}", g.calls.get(1));
    }

    /** Other codes: the quit alert with the bundled text; its button reports the code's status. */
    @Test
    public void checkResultQuitAlert() throws Exception {
        Game g = Game.start();
        // An empty text makes the dialog fall back to its bundled message, and the title and
        // cancel button are hidden.
        g.zr.showNoTimeLeftDialogInner2(3, "");
        Game.idle();
        Dialog d = Game.dialog();
        assertEquals(asList(null, "当前无法继续游戏，请退出。", "我知道了", null),
                asList(Game.text(d, TITLE), Game.text(d, MSG), Game.text(d, OK), Game.text(d, CANCEL)));
        Game.click(d, OK);
        assertFalse(d.isShowing());
        // Code 3 reports realname_status -1.
        assertEquals(asList("check false false {realname_status=-1}"), g.calls);
    }
}
