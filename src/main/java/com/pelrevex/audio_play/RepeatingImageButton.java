/*
 * Turns a long press into repeated listener calls. performLongClick records the start time, resets
 * the count and posts repeater; ACTION_UP or ACTION_CANCEL removes repeater and, if a long press
 * was under way, makes one last call with count -1. startTime is 0 whenever no long press is
 * active.
 */
package com.pelrevex.audio_play;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that, once long-pressed, calls its RepeatListener every repeatInterval ms until
 * it is released, and once more on release.
 */
public class RepeatingImageButton extends ImageButton {
    /**
     * Delay in ms between calls; 500 until setRepeatListener replaces it.
     */
    long repeatInterval = 500;
    private final RepeatingPressRunnable repeater = new RepeatingPressRunnable(this);
    private RepeatListener listener;
    private long startTime;
    private int repeatCount;

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }

    public void setRepeatListener(RepeatListener listener, long interval) {
        this.listener = listener;
        repeatInterval = interval;
    }

    @Override
    public boolean performLongClick() {
        startTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeater);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeater);
            // startTime is non-zero only after a long press, so plain taps send no release call.
            if (startTime != 0) {
                doRepeat(true);
                startTime = 0;
            }
        }
        // The event still reaches the superclass, which keeps click and long-click detection
        // working.
        return super.onTouchEvent(event);
    }

    void doRepeat(boolean last) {
        if (listener != null)
            listener.onRepeat(this, SystemClock.elapsedRealtime() - startTime,
                    last ? -1 : repeatCount++);
    }
}
