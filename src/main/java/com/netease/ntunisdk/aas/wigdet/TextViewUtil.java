/*
 * Rewraps a TextView's text so that no paragraph ends on a rendered line of only one or two
 * characters. avoidOrphanLine splits the text at newlines twice: as plain strings for measuring
 * and as span-keeping builders for editing. It measures each paragraph with a StaticLayout at the
 * view's inner width. Where the last line is too short, it inserts a newline earlier in that
 * paragraph, which moves characters down to join it. It needs the view to be laid out already, and
 * it always sets the text back, changed or not.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TextViewUtil {

    /**
     * These are the ranges U+3000 to U+303F (CJK symbols and punctuation) and U+FF00 to U+FFEF
     * (halfwidth and fullwidth forms). The second range also holds fullwidth letters and digits.
     */
    public static boolean isCjkPunctuation(char c) {
        return (c >= 0x3000 && c <= 0x303f) || (c >= 0xff00 && c <= 0xffef);
    }

    /**
     * Holds one laid-out line: start and end are offsets into the measured paragraph. In
     * avoidOrphanLine, lineNo is set to the layout's total line count, which is the last line's
     * number counting from 1.
     */
    public static final class LineInfo {
        public final int start;
        public final int end;
        public final String content;
        public final int lineNo;

        public LineInfo(int start, int end, String content, int lineNo) {
            this.start = start;
            this.end = end;
            this.content = content;
            this.lineNo = lineNo;
        }

        public final int getLength() {
            return end - start;
        }

        @Override
        public final String toString() {
            return "LineTextInfo{" +
                "start=" + start +
                ", end=" + end +
                ", content='" + content + '\'' +
                ", lineNo=" + lineNo +
                '}';
        }
    }

    /**
     * removes orphan line
     */
    public static void avoidOrphanLine(TextView textView) {
        CharSequence s = textView.getText();
        if (TextUtils.isEmpty(s)) return;
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        String text = ssb.toString();

        String[] split = text.split("\n");
        int start = 0;
        int counter = 0;
        List<SpannableStringBuilder> spans = new ArrayList<>();

        for (int i = 0; i < ssb.length(); ++i) {
            char c = ssb.charAt(i);
            if (c == '\n') {
                // Copying a range of the builder keeps the styling spans that fall inside that
                // range.
                spans.add(new SpannableStringBuilder(ssb, start, i));
                start = i + 1;
            }
        }
        spans.add(new SpannableStringBuilder(ssb, start, ssb.length()));

        // split drops trailing empty strings, so for "ab\n" it gives one piece while the loop
        // gives two spans. When the counts differ like this, the paragraphs can't be paired by
        // index, and the text is set back unchanged.
        if (split.length != spans.size()) {
            textView.setText(ssb);
            return;
        }

        boolean shouldChange = false;
        for (String lineStr : split) {
            TextPaint paint = textView.getPaint();
            // Before layout, getWidth() is 0: with no room to measure, the text stays as it is.
            int textWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (textWidth <= 0) break;
            StaticLayout layout = new StaticLayout(lineStr, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            int lastLineStart = layout.getLineStart(layout.getLineCount() - 1);
            int lastLineEnd = layout.getLineEnd(layout.getLineCount() - 1);
            String lastLineText = lineStr.substring(lastLineStart, lastLineEnd);

            LineInfo lastLineInfo = new LineInfo(lastLineStart,lastLineEnd,lastLineText,layout.getLineCount());

            AasLog.logger.d("TextViewUtil: ", "split: " + split[counter]
                + ", lastLineText: " + lastLineInfo
            );

            int length = lastLineEnd - lastLineStart;
            // An empty paragraph gives length 0. Last lines longer than two characters are fine,
            // so only lengths 1 and 2 go on.
            if (length == 0 || length > 2) {
                counter++;
                continue;
            }
            // A paragraph that fits on one line has no earlier line to take characters from.
            if (layout.getLineCount() > 1) {
                int charLen = lastLineText.length();
                char c = lastLineText.charAt(charLen - 1);
                // A single leftover character is always rewrapped. Two are rewrapped only when the
                // second is CJK punctuation.
                if (lastLineInfo.getLength() == 2 && !isCjkPunctuation(c)) {
                    counter++;
                    continue;
                }

                // Starting at lastLineStart - 1 moves at least one character from the previous line
                // down to join the short last line.
                int index = lastLineStart - 1;
                String line = split[counter];
                // 向前跳过标点，最多回退到最后一行开头前3个字符
                while (index > 0 && isCjkPunctuation(line.charAt(index))) {
                    index--;
                    if (lastLineInfo.start - index > 3) {
                        index = lastLineInfo.start - 1;
                        break;
                    }
                }
                String insertRes = String.format("insert: between %s and %s", split[counter].charAt(index - 1), split[counter].charAt(index));
                AasLog.logger.d("TextViewUtil: ", insertRes);

                // The span and split[counter] hold the same characters, so the offset measured on
                // the string is also valid for the builder.
                spans.get(counter).insert(index, "\n");
                shouldChange = true;
            }
            counter++;
        }

        // Joining with one newline between spans rebuilds the original separators, plus the
        // newlines just inserted.
        if (shouldChange) {
            SpannableStringBuilder newSSB = new SpannableStringBuilder();
            for (int i = 0; i < spans.size(); i++) {
                newSSB.append(spans.get(i));
                if (i < spans.size() - 1) newSSB.append("\n");
            }
            ssb = newSSB;
        }
        // The text is always set to a SpannableStringBuilder copy, even when no line was changed.
        textView.setText(ssb);
    }
}
