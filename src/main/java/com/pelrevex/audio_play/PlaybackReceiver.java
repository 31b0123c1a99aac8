/*
 * Relays playback broadcasts to the activity. A metadata change refreshes the track info and the
 * play state and calls queueNextRefresh(1). A play-state change refreshes only the play state. Any
 * other action is ignored.
 */
package com.pelrevex.audio_play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends BroadcastReceiver {
    final MediaPlaybackActivity activity;

    PlaybackReceiver(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.pelrevex.audio_play.metachanged")) {
            activity.updateTrackInfo();
            activity.updatePlayState();
            activity.queueNextRefresh(1);
        } else if (action.equals("com.pelrevex.audio_play.playstatechanged")) {
            activity.updatePlayState();
        }
    }
}
