/*
 * Forwards a click on its view to the activity's playPrevious method.
 */
package com.pelrevex.audio_play;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    PrevClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playPrevious();
    }
}
