/*
 * Forwards each audio focus change to the service's player handler as message 4, with the change
 * code in arg1, so the change is handled there.
 */
package com.pelrevex.audio_play.util;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MediaPlaybackService service;

    AudioFocusListener(MediaPlaybackService service) {
        this.service = service;
    }

    public void onAudioFocusChange(int focusChange) {
        service.playerHandler.obtainMessage(4, focusChange, 0).sendToTarget();
    }
}
