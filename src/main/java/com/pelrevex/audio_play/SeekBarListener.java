/*
 * Turns seek bar movement into service seeks and shares throttle and override state with the
 * activity. User changes seek at most once per 250 ms. During a touch drag, posOverride stays set
 * until tracking stops. Other user changes refresh the progress and clear posOverride at once.
 */
package com.pelrevex.audio_play;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MediaPlaybackActivity activity;

    SeekBarListener(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress,
            boolean fromuser) {
        if (fromuser && activity.service != null) {
            long now = SystemClock.elapsedRealtime();
            if (now - activity.lastSeekEventTime > 250) {
                activity.lastSeekEventTime = now;
                // Progress is read in thousandths of the duration: a duration of 200000 at
                // progress 250 gives 50000.
                activity.posOverride = activity.duration * progress / 1000;
                try {
                    activity.service.seek(activity.posOverride);
                } catch (RemoteException ex) {
                }

                // not dragging by touch: refresh now and drop the override
                if (!activity.fromTouch) {
                    activity.refreshProgress();
                    activity.posOverride = -1;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Zeroing the last event time lets the first change of a drag pass the 250 ms throttle.
        activity.lastSeekEventTime = 0;
        activity.fromTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        activity.posOverride = -1;
        activity.fromTouch = false;
    }
}
