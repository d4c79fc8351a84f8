/*
 * Turns tagged strings into styled text in two passes. parseNtSdkTags needs no view: it strips the
 * markup and leaves a Tag span, holding name, value and text, over each tag's shown text. Once the
 * replace colour and the listener are known, setNtSdkStrings2TextView swaps each Tag for a
 * ForegroundColorSpan or a LinkSpan and sets the result on the TextView. Clicks go from LinkSpan
 * to an OnSpanClickListener, whose defaults reach the module through the static CallbackWrapper.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.CallbackWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tags that server and resource texts use to carry links and highlights:
 * <pre>
 * &lt;ntsdk_realname&gt;text&lt;/ntsdk_realname&gt;          link, calls onRealnameClicked()
 * &lt;ntsdk_urs_realname&gt;text&lt;/ntsdk_urs_realname&gt;  link, calls onUrsRealnameClicked(value)
 * &lt;ntsdk_rules=URL&gt;text&lt;/ntsdk_rules&gt;            link, calls onFFRulesClicked(value)
 * &lt;ntsdk_color&gt;text&lt;/ntsdk_color&gt;                text in the view's replace colour
 * </pre>
 * Any tag may carry "=value"; the value handed to the listener is that value, or else the shown
 * text. Tags are removed from the shown text and do not nest; unknown ntsdk_ tags only lose their
 * markup, and text without tags passes through unchanged. Links and colour tags are drawn in the
 * replace colour.
 */
public final class NtSdkTagParser {

    public static final String REALNAME = "realname";
    public static final String URS_REALNAME = "urs_realname";
    public static final String RULES = "rules";
    public static final String COLOR = "color";

    /**
     * Group 1 is the name, group 2 the optional value and group 3 the text. The \1 backreference
     * makes the closing tag repeat the opening name, the lazy .*? stops at the first such closing
     * tag, and DOTALL lets text span lines. Example: "<ntsdk_rules=u>Rules</ntsdk_rules>" gives
     * name "rules", value "u" and text "Rules".
     */
    public static final Pattern TAG = Pattern.compile(
            "<ntsdk_([a-z_]+)(?:=([^>]*))?>(.*?)</ntsdk_\\1>", Pattern.DOTALL);

    /**
     * Marks one tag's text in what parseNtSdkTags returns. setNtSdkStrings2TextView turns it into
     * a link or a colour once the listener and colour are known.
     */
    public static final class Tag {
        public final String name;
        /** The "=value" part, or null when the tag has none. */
        public final String value;
        public final String text;

        public Tag(String name, String value, String text) {
            this.name = name;
            this.value = value;
            this.text = text;
        }

        /**
         * What a link hands its listener: the tag's value, or else its shown text.
         */
        public String valueOrText() {
            return value != null ? value : text;
        }
    }

    /**
     * A link made from a tag. A click calls the listener method named by the tag.
     */
    public static final class LinkSpan extends ClickableSpan {
        public final Tag tag;
        public final OnSpanClickListener listener;
        /**
         * A null colour keeps the link colour applied by ClickableSpan's default drawing.
         */
        public final Integer color;

        public LinkSpan(Tag tag, OnSpanClickListener listener, Integer color) {
            this.tag = tag;
            this.listener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            // Only realname, urs_realname and rules tags become LinkSpans, so the last branch
            // serves rules tags.
            if (REALNAME.equals(tag.name)) {
                listener.onRealnameClicked();
            } else if (URS_REALNAME.equals(tag.name)) {
                listener.onUrsRealnameClicked(tag.valueOrText());
            } else {
                listener.onFFRulesClicked(tag.valueOrText());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The default applies the paint's link colour and an underline; the colour is then
            // replaced while the underline stays.
            super.updateDrawState(ds);
            if (color != null) {
                ds.setColor(color);
            }
        }
    }

    /**
     * What a tag click calls. Each method has a default that reaches the module through the
     * registered CallbackWrapper; before registerAASCallback the defaults do nothing.
     */
    public abstract static class OnSpanClickListener {
        /**
         * Static and shared by every listener, so the most recent registration applies to all
         * views.
         */
        public static CallbackWrapper callbackWrapper;

        /**
         * ZenvaRio.init registers its wrapper of the game's callback here.
         */
        public static void registerAASCallback(CallbackWrapper wrapper) {
            // Replaces any wrapper registered earlier.
            callbackWrapper = wrapper;
        }

        /**
         * Default: opens the module's own real-name flow, as the countdown toast does.
         */
        public void onRealnameClicked() {
            // Read once into a local so the null check and the call use the same wrapper.
            CallbackWrapper wrapper = callbackWrapper;
            if (wrapper != null) {
                wrapper.addiction.onRealName(false, wrapper.addiction.config.unRealNameTitle, true);
            }
        }

        /**
         * Default: asks the game to fill in the real name itself.
         */
        public void onUrsRealnameClicked(String content) {
            CallbackWrapper wrapper = callbackWrapper;
            if (wrapper != null) {
                // This default does not use content.
                wrapper.listener.onRefillRealname(false, false);
            }
        }

        /**
         * Default: nothing.
         */
        public void onFFRulesClicked(String url) {
        }
    }

    /**
     * A text view with the listener its links call. A null listener leaves clicks to the
     * defaults of OnSpanClickListener.
     */
    public static final class RichTextView {
        public final TextView textView;
        public final OnSpanClickListener listener;

        public RichTextView(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            // The anonymous subclass overrides nothing, so every click falls to the defaults.
            this.listener = listener != null ? listener : new OnSpanClickListener() {
            };
        }
    }

    /**
     * Returns text itself when it holds no tag, else the text without tags and with a Tag span
     * over each tag's text.
     */
    public static CharSequence parseNtSdkTags(String text) {
        Matcher m = TAG.matcher(text);
        // With no tag at all, the original String comes back carrying no spans.
        if (!m.find()) {
            return text;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // last is the index in text just past the previous match, so text between tags is copied
        // verbatim.
        int last = 0;
        do {
            ssb.append(text, last, m.start());
            int start = ssb.length();
            // A tag nested inside another stays in group 3 as literal markup, because find()
            // resumes after the outer tag's end.
            ssb.append(m.group(3));
            // Example: "Go <ntsdk_realname>verify</ntsdk_realname>!" becomes "Go verify!" with a
            // realname Tag over indexes 3 to 9 and a null value.
            ssb.setSpan(new Tag(m.group(1), m.group(2), m.group(3)), start, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        } while (m.find());
        // Appends whatever follows the last tag.
        ssb.append(text, last, text.length());
        return ssb;
    }

    /**
     * Sets parsed text on a view with no listener of its own.
     */
    public static void setNtSdkStrings2TextView(CharSequence text, String replaceColor, TextView textView) {
        setNtSdkStrings2TextView(text, replaceColor, new RichTextView(textView, null));
    }

    /**
     * Sets parsed text on the view, turning link tags into LinkSpans calling view.listener and
     * colour tags into colour. Link clicking is turned on only when a link exists.
     */
    public static void setNtSdkStrings2TextView(CharSequence text, String replaceColor, RichTextView view) {
        Integer color = parseColor(replaceColor);
        // The copy keeps the Tag spans of a parseNtSdkTags result; a plain String has none and is
        // set unchanged.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        boolean hasLink = false;
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (Tag tag : ssb.getSpans(0, ssb.length(), Tag.class)) {
            int start = ssb.getSpanStart(tag);
            int end = ssb.getSpanEnd(tag);
            // Every Tag is removed; a tag with an unknown name gets no replacement span and shows
            // as plain text.
            ssb.removeSpan(tag);
            Object span = null;
            if (COLOR.equals(tag.name)) {
                // Without a readable colour, a colour tag's text keeps the view's own colour.
                if (color != null) {
                    span = new ForegroundColorSpan(color);
                }
            } else if (REALNAME.equals(tag.name) || URS_REALNAME.equals(tag.name) || RULES.equals(tag.name)) {
                // view.listener is never null, because RichTextView substitutes a default
                // listener.
                span = new LinkSpan(tag, view.listener, color);
                hasLink = true;
            }
            if (span != null) {
                ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.textView.setText(ssb);
        // Views without links keep their current movement method.
        if (hasLink) {
            // LinkMovementMethod also scrolls, so a ScrollingMovementMethod set before still works.
            view.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Null for an empty or unreadable colour, so the view's own colour stays.
     */
    public static Integer parseColor(String color) {
        // Both null and "" return null before any parsing.
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // Example: "#2F7CF6" parses, while "#12" throws and yields null.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
