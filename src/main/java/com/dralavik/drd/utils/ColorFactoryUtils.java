/*
 * Hands out colours from a fixed palette in round-robin order and derives translucent variants by
 * replacing only the alpha channel.
 */
package com.dralavik.drd.utils;

import android.graphics.Color;

public final class ColorFactoryUtils {

    public static int[] COLOR_LOOKUP = {
            Color.rgb(0xD4, 0x26, 0x5A),
            Color.rgb(0x3F, 0x51, 0xB5),
            Color.rgb(0xB0, 0x4E, 0x9D),
            Color.rgb(0xF0, 0x5A, 0x24),
            Color.rgb(0x3D, 0xAB, 0xE2),
            Color.rgb(0x4C, 0xAF, 0x50),
            Color.rgb(0x2f, 0x96, 0xf2)
    };

    /**
     * Shared cursor into COLOR_LOOKUP; it advances once per randomColor call, and the modulo wraps
     * it back to the first entry.
     */
    private static int colorIx = 0;

    /**
     * Synchronized so that concurrent callers never read the same index before it is incremented.
     */
    public static synchronized int randomColor() {
        final int val = COLOR_LOOKUP[colorIx % COLOR_LOOKUP.length];
        colorIx++;
        return val;
    }

    public static int getDimmedColor(int color, float alpha) {
        // alpha is a fraction from 0 to 1; 0.5 gives (int) 127.5 = 127.
        return Color.argb((int) (255 * alpha),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }
    public static boolean isDimmedColor(int color) {
        return Color.alpha(color)<255;
    }
}
