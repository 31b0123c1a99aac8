/*
 * Handles a previous-button click against the activity's playback service, choosing between going
 * back a track and restarting the current one. It does nothing when the activity has no service,
 * and it drops any RemoteException.
 */
package com.pelrevex.audio_play;

import android.os.RemoteException;
import android.view.View;

class RestartOrPreviousClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    RestartOrPreviousClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.service != null) {
            try {
                // within the first two seconds go back a track, else restart this one
                if (activity.service.position() < 2000) {
                    activity.service.prev();
                } else {
                    activity.service.seek(0);
                    activity.service.play();
                }
            } catch (RemoteException ex) {
            }
        }
    }
}
