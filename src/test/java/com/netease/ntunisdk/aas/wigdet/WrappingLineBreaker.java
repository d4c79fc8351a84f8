/*
 * Replaces three native LineBreaker calls under Robolectric. The compute call stores the text
 * length and the line width in static fields, and the count and offset calls derive fixed-width
 * lines from them. Compute must therefore run before the other two for each paragraph.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.graphics.text.LineBreaker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's legacy graphics measure each character 1 px wide but never wrap a paragraph; this
 * wraps every restWidth characters, so StaticLayout has the lines a real device would give.
 */
@Implements(value = LineBreaker.class, isInAndroidSdk = false)
public class WrappingLineBreaker {
    public static int length;
    public static int width;

    @Implementation
    protected static long nComputeLineBreaks(long ptr, char[] text, long measured, int length, float firstWidth,
            int firstWidthLineCount, float restWidth, float[] tabStops, float defaultTabStop, int indentsOffset) {
        WrappingLineBreaker.length = length;
        // The width is floored and kept at least 1, so the division below never divides by zero;
        // the 1 returned is a handle the other two calls never read.
        width = Math.max(1, (int) restWidth);
        return 1;
    }

    @Implementation
    protected static int nGetLineCount(long ptr) {
        // The line count is the length divided by the width, rounded up, and never below one: 11
        // characters at width 10 give 2 lines.
        return Math.max(1, (length + width - 1) / width);
    }

    @Implementation
    protected static int nGetLineBreakOffset(long ptr, int line) {
        return Math.min(length, (line + 1) * width);
    }
}
