/*
 * A NumberPicker limited to 1 to 12 weeks; getCurrentSelectedPos gives a zero-based position, so
 * value 3 gives 2.
 */
package com.pelrevex.audio_play.playlists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picks 1 to 12 weeks; positions count from zero.
 */
public class WeekPicker extends NumberPicker {
    public WeekPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinValue(1);
        setMaxValue(12);
    }

    public int getCurrentSelectedPos() {
        return getValue() - 1;
    }
}
