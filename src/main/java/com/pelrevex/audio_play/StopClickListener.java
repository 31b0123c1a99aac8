/*
 * Stops playback through the activity's service on click. With no service it does nothing, and a
 * RemoteException from the call is ignored.
 */
package com.pelrevex.audio_play;

import android.os.RemoteException;
import android.view.View;

class StopClickListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    StopClickListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.service != null) {
            try {
                activity.service.stop();
            } catch (RemoteException ex) {
            }
        }
    }
}
