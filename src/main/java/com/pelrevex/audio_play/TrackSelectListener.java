package com.pelrevex.audio_play;

import android.view.View;

class TrackSelectListener implements RepeatListener {
    final MediaPlaybackActivity activity;

    TrackSelectListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRepeat(View view, long duration, int repeatCount) {
        // Passes repeatCount before duration, the reverse of onRepeat's own parameter order.
        activity.scanBackward(repeatCount, duration);
    }
}
