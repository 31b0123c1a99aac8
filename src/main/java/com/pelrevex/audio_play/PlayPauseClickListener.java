/*
 * Forwards a click on its view to the activity's togglePlayPause method.
 */
package com.pelrevex.audio_play;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    PlayPauseClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.togglePlayPause();
    }
}
