/*
 * Handles playback events for the service, one message code at a time, on the looper of the thread
 * that built the handler. The events are track completion, wake lock release, reopening or
 * skipping a track, audio focus changes, volume fades and advancing to the next queued track.
 * Every message is first recorded in AppLogger's ring buffer. The volume field is the handler's
 * own record of player volume, shared by the fade and focus cases, and every setVolume call here
 * passes it.
 */
package com.pelrevex.audio_play.util;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MediaPlayerHandler extends Handler {
    final MediaPlaybackService service;
    float volume;

    MediaPlayerHandler(MediaPlaybackService svc) {
        super();
        volume = 1.0f;
        service = svc;
    }

    public void handleMessage(Message msg) {
        AppLogger.record("mMediaplayerHandler.handleMessage " + msg.what);
        switch (msg.what) {
            case 1:
                // Repeat mode 1 restarts the same track from the start instead of advancing.
                if (service.repeatMode == 1) {
                    service.seek(0);
                    service.play();
                    return;
                }
                service.gotoNext(false);
                return;
            case 2:
                service.wakeLock.release();
                return;
            case 3:
                if (service.supposedToBePlaying) {
                    service.gotoNext(true);
                    return;
                } else {
                    service.openCurrent();
                    return;
                }
            case 4:
                // audio focus change, arg1 carries the focus change code
                switch (msg.arg1) {
                    // Cancelling the fade-up first keeps the two fade loops from fighting.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        service.playerHandler.removeMessages(6);
                        service.playerHandler.sendEmptyMessage(5);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                        if (service.isPlaying()) {
                            // Only a pause that interrupts playback is marked for resuming when
                            // focus returns.
                            service.pausedByFocusLoss = true;
                        }
                        service.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS");
                        // A permanent loss clears the resume mark, but only if playback was under
                        // way.
                        if (service.isPlaying()) {
                            service.pausedByFocusLoss = false;
                        }
                        service.pause();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_GAIN");
                        // A plain regain, or playback already running, just fades back up,
                        // replacing any fade-down in progress.
                        if (service.isPlaying() || !service.pausedByFocusLoss) {
                            service.playerHandler.removeMessages(5);
                            service.playerHandler.sendEmptyMessage(6);
                            break;
                        }
                        service.pausedByFocusLoss = false;
                        // Playback resumes from silence, and volume holds 0 so a later fade-up
                        // climbs from there.
                        volume = 0.0f;
                        service.player.setVolume(volume);
                        service.play();
                        break;
                    default:
                        Log.e("MediaPlaybackService", "Unknown audio focus change code");
                        break;
                }
                return;
            case 5:
                // fade the volume down step by step
                volume -= 0.05f;
                // Steps of 0.05 every 10 ms stop at a floor of 0.2. From full volume that is about
                // 16 steps, roughly 160 ms.
                if (volume > 0.2f) {
                    service.playerHandler.sendEmptyMessageDelayed(5, 10);
                } else {
                    volume = 0.2f;
                }
                service.player.setVolume(volume);
                return;
            case 6:
                // fade the volume up step by step
                volume += 0.01f;
                // Steps of 0.01 every 10 ms climb to 1.0. From the 0.2 floor that is about 80
                // steps, roughly 0.8 s.
                if (volume < 1.0f) {
                    service.playerHandler.sendEmptyMessageDelayed(6, 10);
                } else {
                    volume = 1.0f;
                }
                service.player.setVolume(volume);
                return;
            case 7:
                // move on to the next track in the play list
                service.playPos = service.nextPlayPos;
                if (service.cursor != null) {
                    service.cursor.close();
                    service.cursor = null;
                }
                // An out-of-range position leaves cursor null, yet listeners are still told the
                // metadata changed.
                if (service.playPos >= 0 && service.playPos < service.playList.length) {
                    service.cursor = service.getCursorForId(service.playList[service.playPos]);
                }
                service.notifyChange("com.pelrevex.audio_play.metachanged");
                service.onMetaChanged();
                return;
            default:
                return;
        }
    }
}
