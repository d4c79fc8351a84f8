/*
 * Checks two view helpers: avoidOrphanLine, run with WrappingLineBreaker so that StaticLayout
 * wraps, and Alerter.setFullScreen, which sets and clears a window's cutout mode and system UI
 * flags.
 */
package com.netease.ntunisdk.aas.wigdet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text and window helpers other app code calls. */
@RunWith(RobolectricTestRunner.class)
public class TextViewUtilTest {

    /**
     * A last line of one character, or of two ending in CJK punctuation, takes one more character.
     * A padded view not laid out yet has no width to measure: its text stays as it is.
     */
    @Test
    @Config(shadows = WrappingLineBreaker.class)
    public void avoidOrphanLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView unmeasured = new TextView(activity);
        // 4 px of padding on each side and no layout leave no content width, so the text is not
        // reflowed.
        unmeasured.setPadding(4, 0, 4, 0);
        unmeasured.setText("一二三\n四");
        TextViewUtil.avoidOrphanLine(unmeasured);
        assertEquals("一二三\n四", unmeasured.getText().toString());
        TextView t = new TextView(activity);
        t.setLayoutParams(new ViewGroup.LayoutParams(10, 100));
        // Laid out 10 px wide with no padding, each line holds 10 one-pixel characters.
        t.layout(0, 0, 10, 100);
        t.setText("一二三四五六七八九十一\n一二三四五六七八九，好\n一二三四五六七八九十好的\n一二三四五六七八九十好。");
        TextViewUtil.avoidOrphanLine(t);
        // Each paragraph wraps at 10: 11 characters split 10 and 1, so 十 joins the lone 一; the
        // lone 好 line ends up as 九，好; a last line 好的 is kept; a last line 好。 ends in punctuation,
        // so 十 joins it.
        assertEquals("一二三四五六七八九\n十一\n一二三四五六七八\n九，好\n一二三四五六七八九十好的\n一二三四五六七八九\n十好。",
                t.getText().toString());
    }

    @Test
    public void setFullScreen() {
        Window w = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        Alerter.setFullScreen(w, true);
        // On, the window gets the short-edges cutout mode and visibility 5894; off, it returns to
        // the default mode and 0.
        assertEquals(asList(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, 5894),
                asList(w.getAttributes().layoutInDisplayCutoutMode, w.getDecorView().getSystemUiVisibility()));
        Alerter.setFullScreen(w, false);
        assertEquals(asList(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, 0),
                asList(w.getAttributes().layoutInDisplayCutoutMode, w.getDecorView().getSystemUiVisibility()));
    }
}
