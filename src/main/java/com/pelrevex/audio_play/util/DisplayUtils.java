/*
 * Converts density-independent pixels to screen pixels by scaling with the display density.
 */
package com.pelrevex.audio_play.util;

import android.content.Context;

public class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
