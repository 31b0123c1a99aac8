/*
 * Forwards a click on its view to the activity's playNext method.
 */
package com.pelrevex.audio_play;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    NextClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playNext();
    }
}
