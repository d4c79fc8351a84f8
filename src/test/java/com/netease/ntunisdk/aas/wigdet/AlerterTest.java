/*
 * Opens the module's alert dialogs through the Game helper and checks their texts, buttons and the
 * calls they record. Each test starts a fresh Game and the @After step quits it, so dialogs and
 * calls do not carry over between tests. In one-button dialogs the cancel button reads null in the
 * expected lists.
 */
package com.netease.ntunisdk.aas.wigdet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.Game;
import com.netease.ntunisdk.aas.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alerter (one and two buttons) and Alerter2 (timeout alert) as ZenvaRio opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlerterTest {
    /**
     * View ids of the shared alert layout, read through Game.text and clicked through Game.click.
     */
    static final int TITLE = R.id.noah_game__aas_alert_title, MSG = R.id.noah_game__aas_alert_message,
            OK = R.id.noah_game__aas_confirm, CANCEL = R.id.noah_game__aas_cancel;

    @After
    public void quit() {
        Game.quit();
    }

    /** Server errors show "I know" or "quit": one button, which logs out and closes. */
    @Test
    public void knowAndQuitDialogsLogOut() throws Exception {
        Game g = Game.start();
        g.zr.aasMessage = "服务器提示";
        g.zr.showKnowDialog();
        Game.idle();
        Dialog d = Game.dialog();
        assertTrue(d instanceof PluginAlertDialog);
        assertEquals(asList("温馨提示", "服务器提示", "我知道了", null),
                asList(Game.text(d, TITLE), Game.text(d, MSG), Game.text(d, OK), Game.text(d, CANCEL)));
        // With only one button, the divider between the buttons is gone.
        assertEquals(View.GONE, d.findViewById(R.id.noah_game__aas_btn_divider).getVisibility());
        Game.click(d, OK);
        assertFalse(d.isShowing());
        g.zr.showQuitDialog();
        Game.idle();
        assertEquals("退出游戏", Game.text(Game.dialog(), OK));
        Game.click(Game.dialog(), OK);
        // The know dialog and the quit dialog both log out on their button, so two logouts are
        // recorded.
        assertEquals(asList("logout", "logout"), g.calls);
    }

    /** showAASDialog: both buttons reach their listeners, a tag link reaches the span listener. */
    @Test
    public void gameDialogButtonsAndLink() throws Exception {
        Game g = Game.start();
        NtSdkTagParser.OnSpanClickListener spans = new NtSdkTagParser.OnSpanClickListener() {
            @Override public void onRealnameClicked() { g.calls.add("span realname"); }
        };
        g.zr.showAASDialog("标题", "请<ntsdk_realname>实名</ntsdk_realname>", spans,
                "好", (di, which) -> g.calls.add("right " + which), "不", (di, which) -> g.calls.add("left " + which));
        Game.idle();
        Dialog d = Game.dialog();
        TextView msg = d.findViewById(MSG);
        assertEquals(asList("标题", "请实名", "好", "不"),
                asList(Game.text(d, TITLE), msg.getText().toString(), Game.text(d, OK), Game.text(d, CANCEL)));
        ((Spanned) msg.getText()).getSpans(0, 3, ClickableSpan.class)[0].onClick(msg);
        Game.click(d, CANCEL);
        assertFalse(d.isShowing());
        Game.click(d, OK);
        // The buttons pass DialogInterface's constants, -2 for the negative left button and -1 for
        // the positive right one; the OK click after the dialog closed still reaches its listener.
        assertEquals(asList("span realname", "left -2", "right -1"), g.calls);
    }

    /** Time is up for a verified role: the timeout alert logs out at once and again on its button. */
    @Test
    public void timeoutAlert() throws Exception {
        Game g = Game.start();
        g.role("uid", true, 1);
        g.zr.aasMessage = "今日时间已用完";
        g.zr.showNoTimeLeftDialogInner();
        Game.idle();
        Dialog d = Game.dialog();
        assertEquals(asList(null, "今日时间已用完", "我知道了", null),
                asList(Game.text(d, TITLE), Game.text(d, MSG), Game.text(d, OK), Game.text(d, CANCEL)));
        // The alert reports leftTime true 0 and logs out as soon as it opens, before any click.
        assertEquals(asList("leftTime true 0", "logout"), g.calls);
        Game.click(d, OK);
        assertFalse(d.isShowing());
        assertEquals(asList("leftTime true 0", "logout", "logout"), g.calls);
        // Opening and confirming the alert each add one tracked event under aas_timeout.
        assertEquals(asList("page_switch aas_timeout null", "view_clicked aas_timeout confirm"), Game.tracked());
    }
}
