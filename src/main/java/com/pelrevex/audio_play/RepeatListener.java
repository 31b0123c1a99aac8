/*
 * Callback through which RepeatingImageButton reports a held press and its release.
 */
package com.pelrevex.audio_play;

import android.view.View;

/**
 * Told by RepeatingImageButton while it is held: duration is the time held in ms, repeatCount
 * counts the calls from 0 and is -1 once the button is released.
 */
public interface RepeatListener {
    void onRepeat(View view, long duration, int repeatCount);
}
