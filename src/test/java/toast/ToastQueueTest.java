/*
 * Tests the countdown toast, which CountDownRunnable queues and ToastQueueHandler shows.
 * Game.start gives a game activity and a zr instance, and records the calls the game receives;
 * Game.quit after each test ends it. shown() advances the main looper by a set time and reads the
 * left-time texts in the activity's windows, so show and hide times can be checked to the
 * millisecond. ToastInitializer.queue exposes its pending list and busy flag.
 */
package toast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import aas.net.EnterResult;

import com.netease.ntunisdk.aas.Game;
import com.netease.ntunisdk.aas.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import zenvario.CountDownRunnable;

/** The countdown toast: CountDownRunnable queues it, ToastQueueHandler shows it through SafeToast. */
@RunWith(RobolectricTestRunner.class)
public class ToastQueueTest {

    @After
    public void quit() {
        Game.quit();
    }

    /** Texts of the toasts now in the game activity's window. */
    static List<String> shown(Game g, long advanceMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(advanceMillis));
        List<String> out = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf(g.activity.getWindowManager())).getViews()) {
            // Only windows holding the left-time text count, which skips the activity's own
            // window.
            TextView t = v.findViewById(R.id.noah_game__aas_left_time);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Task "5" of a timing answer shows the prompt 300 ms later for 5 s; its link opens real-name. */
    @Test
    public void timingPromptToast() throws Exception {
        Game g = Game.start();
        EnterResult result = new EnterResult();
        // Two seconds left, per the comment below, and the next timing 60 later.
        result.onlineTimeLeft = 2;
        result.nextTimingDelay = 60;
        result.msgTip = "还剩 %@ 分钟，<ntsdk_realname>实名</ntsdk_realname>";
        g.zr.scheduleNextTiming(null, result);
        // With 2 s left the prompt task has no delay: wait for the scheduler thread to run it.
        g.zr.scheduler.executor.schedule(() -> { }, 0, TimeUnit.MILLISECONDS).get();
        // Drops tasks "4" and "2", which would run on the real clock; the posted prompt stays.
        g.zr.stopTiming();
        // Nothing at 299 ms, then the toast at 300 ms: with 2 s left %@ becomes 1, and the tag
        // pair leaves only its inner text, made into a link.
        assertEquals(asList(), shown(g, 299));
        assertEquals(asList("还剩 1 分钟，实名"), shown(g, 1));
        // stopTiming leaves timing paused.
        assertTrue(g.zr.timingPaused);
        // Index 1 because index 0 is the activity's own window.
        View v = ((ShadowWindowManagerImpl) shadowOf(g.activity.getWindowManager())).getViews().get(1);
        TextView t = v.findViewById(R.id.noah_game__aas_left_time);
        ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        Game.idle();
        // The link led to exactly one realName call, recorded with two false flags and its prompt.
        assertEquals(asList("realName false false 完成实名认证后可继续游戏，是否现在认证？"), g.calls);
        // After 5 s more the toast is gone.
        assertEquals(asList(), shown(g, 5000));
    }

    /** At most five wait: the sixth drops the oldest; the rest show in order, one per 5.3 s. */
    @Test
    public void queueKeepsNewestFiveInOrder() throws Exception {
        Game g = Game.start();
        // Six toasts are queued while the first waits; the queue keeps five and drops "提示1".
        for (int i = 1; i <= 6; i++) {
            new CountDownRunnable(g.zr, 60, "提示" + i).run();
        }
        Game.idle();
        assertEquals(5, ToastInitializer.queue.pending.size());
        // The first toast shows at 300 ms and each later one 5300 ms after the one before, so five
        // reads cover all five.
        List<String> seen = new ArrayList<>(shown(g, 300));
        for (int i = 0; i < 4; i++) seen.addAll(shown(g, 5300));
        assertEquals(asList("提示2", "提示3", "提示4", "提示5", "提示6"), seen);
        assertEquals(asList(), shown(g, 5300));
        // Once the queue is empty it is no longer busy, and the next toast would be shown straight
        // away.
        assertEquals(false, ToastInitializer.queue.busy);
    }

    /** A cancelled toast stays gone when the game then moves to another activity. */
    @Test
    public void cancelledToastIsNotShownAgain() throws Exception {
        Game g = Game.start();
        new CountDownRunnable(g.zr, 60, "提示").run();
        assertEquals(asList("提示"), shown(g, 300));
        // Message 3 removes the showing toast at once, as the next read at 0 ms shows.
        ToastInitializer.queue.sendEmptyMessage(3);
        assertEquals(asList(), shown(g, 0));
        // Starting another activity does not bring the cancelled toast back, even after 5 s.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(asList(), shown(g, 5000));
    }
}
