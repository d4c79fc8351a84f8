/*
 * Checks that tag markup becomes plain text with clickable spans and that each link reaches the
 * right listener. clickAll fires every ClickableSpan in text order, then runs the main looper so
 * work that a click queues on it has run before the asserts.
 */
package com.netease.ntunisdk.aas.wigdet;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.netease.ntunisdk.aas.Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NtSdkTagParserTest {

    @After
    public void quit() {
        Game.quit();
    }

    static void clickAll(TextView t) {
        Spanned s = (Spanned) t.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) span.onClick(t);
        Game.idle();
    }

    /** Each link tag calls its listener method with the tag's value or text. */
    @Test
    public void tagsBecomeLinksAndColours() throws Exception {
        Game g = Game.start();
        List<String> clicks = new ArrayList<>();
        TextView t = new TextView(g.activity);
        // The RichTextView wrapper pairs the view with the listener that receives the clicks.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(
                "<ntsdk_realname>实名</ntsdk_realname>、<ntsdk_urs_realname>补填</ntsdk_urs_realname>、"
                        + "<ntsdk_rules=https://r>规则</ntsdk_rules>"),
                NtSdkColorReplaceFactory.replace2H22(g.activity),
                new NtSdkTagParser.RichTextView(t, new NtSdkTagParser.OnSpanClickListener() {
                    @Override public void onRealnameClicked() { clicks.add("realname"); }
                    @Override public void onUrsRealnameClicked(String c) { clicks.add("urs " + c); }
                    @Override public void onFFRulesClicked(String url) { clicks.add("rules " + url); }
                }));
        // The tags are removed and only their inner text is kept.
        assertEquals("实名、补填、规则", t.getText().toString());
        assertTrue(t.getMovementMethod() instanceof LinkMovementMethod);
        clickAll(t);
        // realname passes no value, urs_realname passes its inner text, and rules passes the value
        // after = in the opening tag.
        assertEquals(asList("realname", "urs 补填", "rules https://r"), clicks);
        // Text with no tags comes back as the same String instance, not a copy.
        assertSame("无标签", NtSdkTagParser.parseNtSdkTags("无标签"));
    }

    /** A plain TextView's links reach the module through the callback ZenvaRio.init registered. */
    @Test
    public void plainTextViewLinksReachModule() throws Exception {
        Game g = Game.start();
        TextView t = new TextView(g.activity);
        // With a plain TextView and a null second argument, clicks go to the callback the module
        // registered, which the game hears as realName and refill.
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(
                "<ntsdk_realname>实名</ntsdk_realname><ntsdk_urs_realname>补填</ntsdk_urs_realname>"), null, t);
        clickAll(t);
        assertEquals(asList("realName false false 完成实名认证后可继续游戏，是否现在认证？", "refill false false"), g.calls);
    }
}
