/*
 * Builds a toast item that shows a countdown message with no x offset and a y offset the caller
 * gives. getView inflates a new layout on each call and fills "%@" in template with the minutes
 * left. It parses the tags in the result through NtSdkTagParser and binds a click listener to
 * them. Of the three tag kinds, only a real-name click acts: it reaches the ZenvaRio through
 * params.callback and calls onRealName. The other two clicks are ignored.
 */
package com.netease.ntunisdk.aas.wigdet;

import zenvario.CountDownRunnable;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.ZenvaRio;
import com.netease.ntunisdk.aas.R;

import toast.ToastItem;

public final class CountdownToastView implements ToastItem {
    public final ToastParams params;

    public final int yOffset;
    public final int xOffset;
    public final String template;

    public CountdownToastView(ToastParams params, int yOffset, String template) {
        this.params = params;
        this.xOffset = 0;
        this.yOffset = yOffset;
        this.template = template;
    }

    @Override
    public final int getYOffset() {
        return yOffset;
    }

    @Override
    public final int getXOffset() {
        return xOffset;
    }

    @Override
    public final View getView() {
        // Inflating with a null parent and attachToRoot false returns the bare layout root, so the
        // toast code can place it itself.
        View view = LayoutInflater.from(params.context).inflate(R.layout.noah_game__aas_countdown_toast, null, false);
        TextView minuteView = view.findViewById(R.id.noah_game__aas_left_time);
        // "%@" is replaced by leftSeconds rounded up to whole minutes. For example, 125 gives
        // 3.
        String minute = template.replace("%@", String.valueOf((params.leftSeconds + 59L) / 60L));
        CharSequence minuteSpanned = NtSdkTagParser.parseNtSdkTags(minute);
        NtSdkTagParser.RichTextView minuteTextView = new NtSdkTagParser.RichTextView(minuteView, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public final void onRealnameClicked() {
                ToastParams.ToastCallback callback = params.callback;
                if (null != callback) {
                    // This line assumes any non-null callback is a
                    // CountDownToastRunnable.CountDownCallback; any other ToastCallback type makes
                    // the cast throw ClassCastException when the link is clicked.
                    ZenvaRio addiction = ((CountDownRunnable.CountDownToastRunnable.CountDownCallback) callback).toastRunnable.outer.addiction;
                    addiction.onRealName(false, addiction.config.unRealNameTitle, true);
                }
            }

            @Override
            public final void onFFRulesClicked(String url) {

            }

            @Override
            public final void onUrsRealnameClicked(String content) {
            }

        });
        // The parsed text, a colour replacement built from the context, and the wrapped view go in
        // together, so the tagged spans show up styled and clickable in minuteView.
        NtSdkTagParser.setNtSdkStrings2TextView(minuteSpanned, NtSdkColorReplaceFactory.replace2H21(params.context), minuteTextView);
        return view;
    }
}
