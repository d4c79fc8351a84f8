/*
 * Shows the countdown float for an unverified role and checks its text, its link, its removal and
 * its position. showFloat turns on anti-addiction and the countdown in config, sets an unverified
 * role and passes an EnterResult with the given seconds. windows lists the views the window
 * manager holds, so a test can tell whether the float is attached.
 */
package com.netease.ntunisdk.aas.wigdet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import aas.net.EnterResult;

import com.netease.ntunisdk.aas.Game;
import com.netease.ntunisdk.aas.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The countdown float that ZenvaRio.showLeftTimingFloat shows for an unverified role. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @After
    public void quit() {
        Game.quit();
    }

    static Game showFloat(long left) throws Exception {
        Game g = Game.start();
        g.zr.config.aasEnabled = true;
        g.zr.config.countDownShown = true;
        g.role("uid", false, 0);
        EnterResult result = new EnterResult();
        result.onlineTimeLeft = left;
        g.zr.showLeftTimingFloat(result);
        Game.idle();
        return g;
    }

    static List<View> windows(Game g) {
        return ((ShadowWindowManagerImpl) shadowOf(g.activity.getWindowManager())).getViews();
    }

    @Test
    public void floatShowsMinutesAndOpensRealName() throws Exception {
        Game g = showFloat(125);
        FloatWindow f = g.zr.countDownFloat;
        assertTrue(windows(g).contains(f.floatView));
        // 125 s shows as 3 minutes because the float rounds up; the rules dialog in
        // ZenvaRioDialogTest shows the same 125 s as 2.
        assertEquals("剩余游戏时间：3 分钟", f.leftTimeView.getText().toString());
        f.floatView.findViewById(R.id.noah_game__aas_realname).performClick();
        Game.idle();
        // The float's real-name button reaches the game's realName callback with the default
        // prompt.
        assertEquals(asList("realName false false 完成实名认证后可继续游戏，是否现在认证？"), g.calls);
        // The next timing answer only refreshes the text.
        EnterResult next = new EnterResult();
        next.onlineTimeLeft = 30;
        // A second result with 30 s updates the same float in place, and 30 s rounds up to 1
        // minute.
        g.zr.showLeftTimingFloat(next);
        Game.idle();
        assertEquals("剩余游戏时间：1 分钟", f.leftTimeView.getText().toString());
        g.zr.stopTiming();
        Game.idle();
        // stopTiming removes the view from the window manager and drops the float's reference to
        // it.
        assertFalse(windows(g).contains(f.floatView));
        assertNull(f.floatView);
    }

    /** The game's anchor moves the live window; a drag re-anchors it top-left and stays on screen. */
    @Test
    public void positionAndDrag() throws Exception {
        Game g = showFloat(600);
        FloatWindow f = g.zr.countDownFloat;
        View v = f.floatView;
        // Anchor arguments 1 and 3 give LEFT|BOTTOM with x 10, and the y offset of 20 is stored as
        // -20.
        g.zr.updateAasCountdownPosition(1, 3, 10, 20);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        assertEquals(asList(Gravity.LEFT | Gravity.BOTTOM, 10, -20), asList(lp.gravity, lp.x, lp.y));
        int[] at = new int[2];
        // The view's screen position before the drag is the base that the drag offsets are added
        // to.
        v.getLocationOnScreen(at);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 115, 0));
        lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // Moving from (100,100) to (130,115) shifts the view by 30 and 15, and the anchor switches
        // to LEFT|TOP so that x and y count from the top-left corner.
        assertEquals(asList(Gravity.LEFT | Gravity.TOP, at[0] + 30, at[1] + 15), asList(lp.gravity, lp.x, lp.y));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -900, -900, 0));
        lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // A move far off screen is clamped, so x and y do not go below 0.
        assertEquals(asList(0, 0), asList(lp.x, lp.y));
    }
}
