/*
 * Any message triggers a check. The service stops only when it is not playing, not waiting to
 * resume after focus loss, serviceInUse is false and no completion message is pending.
 */
package com.pelrevex.audio_play.util;

import android.os.Handler;
import android.os.Message;

// Stops the service once nothing keeps it busy any more.
class StopSelfHandler extends Handler {
    final MediaPlaybackService service;

    StopSelfHandler(MediaPlaybackService mediaPlaybackService) {
        service = mediaPlaybackService;
    }

    public void handleMessage(Message message) {
        if (!service.isPlaying() && !service.pausedByFocusLoss && !service.serviceInUse
                && !service.playerHandler.hasMessages(1)) {
            // State is saved before stopSelf, which ignores the start id if a newer start arrived.
            service.saveState(true);
            service.stopSelf(service.serviceStartId);
        }
    }
}
