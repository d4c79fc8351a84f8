/*
 * Opens the rules detail dialog from config values and checks its header, message, countdown,
 * links and closing. The first test fills rulesText and rulesHeader with tags and passes true for
 * the real-name flag. The second leaves them unset and passes false, so the default message shows
 * and the header reads null.
 */
package com.netease.ntunisdk.aas.wigdet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.netease.ntunisdk.aas.Game;
import com.netease.ntunisdk.aas.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rules dialog that ZenvaRio.showAasDetail opens, with its minute countdown. */
@RunWith(RobolectricTestRunner.class)
public class ZenvaRioDialogTest {
    static final int HEADER = R.id.noah_game__verify_fail_rule_header, MSG = R.id.noah_game__aas_alert_message,
            LEFT = R.id.noah_game__aas_left_time, OK = R.id.noah_game__aas_confirm;

    @After
    public void quit() {
        Game.quit();
    }

    /**
     * Clicks only the first link span of the given view, then runs the main looper so the callback
     * is recorded.
     */
    static void clickLink(Dialog d, int id) {
        TextView t = d.findViewById(id);
        Spanned s = (Spanned) t.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(t);
        Game.idle();
    }

    @Test
    public void rulesDialogLinksCountdownAndConfirm() throws Exception {
        Game g = Game.start();
        g.zr.config.showRules = true;
        g.zr.config.rulesText = "规则<ntsdk_urs_realname>补填</ntsdk_urs_realname>";
        g.zr.config.rulesHeader = "请先<ntsdk_realname>实名</ntsdk_realname>";
        g.zr.showAasDetail(125, true);
        Game.idle();
        Dialog d = Game.dialog();
        // Here 125 s shows as 2 minutes, rounded down, unlike the countdown float.
        assertEquals(asList("请先实名", "规则补填", "剩余游戏时间：2 分钟", "我知道了"),
                asList(Game.text(d, HEADER), Game.text(d, MSG), Game.text(d, LEFT), Game.text(d, OK)));
        // The header's link goes to the dialog's listeners, the message's to the module's callback.
        clickLink(d, HEADER);
        clickLink(d, MSG);
        assertEquals(asList("realName false false 完成实名认证后可继续游戏，是否现在认证？", "refill false false"), g.calls);
        // The countdown task subtracts the time since its last tick: 70 s later under a minute is left.
        CountdownTask tick = new CountdownTask(g.zr.aasDetailDialog, (TextView) d.findViewById(LEFT));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(70));
        tick.run();
        Game.idle();
        // 125 less 70 leaves 55 s, which is under a minute and shows as the under-1-minute text.
        assertEquals("剩余游戏时间不足 1 分钟", Game.text(d, LEFT));
        Game.click(d, OK);
        assertFalse(d.isShowing());
        // Confirm closes the dialog and clears aasDetailDialog.
        assertNull(g.zr.aasDetailDialog);
        // Opening and confirming log page_switch and view_clicked under aas_login_rule.
        assertEquals(asList("page_switch aas_login_rule null", "view_clicked aas_login_rule confirm"), Game.tracked());
    }

    /** Without the real-name check the header stays hidden; a role exit closes the dialog. */
    @Test
    public void roleExitClosesRulesDialog() throws Exception {
        Game g = Game.start();
        g.zr.config.showRules = true;
        g.zr.showAasDetail(30, false);
        Game.idle();
        Dialog d = Game.dialog();
        // 30 s is under a minute from the start, and with no rulesText set the default rules
        // message shows.
        assertEquals(asList(null, "未成年玩家的游戏时段和时长受到限制，超出限制后将无法继续游戏。", "剩余游戏时间不足 1 分钟"),
                asList(Game.text(d, HEADER), Game.text(d, MSG), Game.text(d, LEFT)));
        assertTrue(d.isShowing());
        // exitRole closes an open rules dialog and clears the reference to it.
        g.zr.exitRole(2, false);
        Game.idle();
        assertFalse(d.isShowing());
        assertNull(g.zr.aasDetailDialog);
    }
}
