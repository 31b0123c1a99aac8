/*
 * Wraps two Android MediaPlayer instances: current plays, and next is prepared ahead so that a
 * completion can switch to it without a gap. Tracks are opened by MediaStore id and prepared
 * synchronously, and a failure shows up as a null player rather than as an exception. The
 * transport methods act on current and expect a track to be open.
 */
package com.pelrevex.audio_play.util;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.provider.MediaStore;

/**
 * Plays the current track and keeps the next one prepared. A finished track hands over to the
 * prepared next one (playerHandler what 7); without one the service hears what 1 while the wake
 * lock is held, and what 2 releases it. A dead media server is reported as what 3.
 */
class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    final MediaPlaybackService service;
    private MediaPlayer current;
    private MediaPlayer next;
    /**
     * True only while current holds a successfully prepared track; stop and a failed setDataSource
     * reset it.
     */
    boolean initialized;

    Player(MediaPlaybackService service) {
        this.service = service;
    }

    void setDataSource(long trackId) {
        // stop releases both players first, so any earlier next track is dropped as well.
        stop();
        current = open(trackId);
        initialized = current != null;
    }

    void setNextDataSource(long trackId) {
        if (next != null)
            next.release();
        // A negative id only clears next, which is how stop empties it.
        next = trackId < 0 ? null : open(trackId);
    }

    private MediaPlayer open(long trackId) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(service, ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId));
            // prepare blocks until the track is ready; any failure is logged, the player is
            // released and null is returned, with no listeners attached.
            player.prepare();
        } catch (Exception e) {
            AppLogger.record("cannot open track " + trackId + ": " + e);
            player.release();
            return null;
        }
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        return player;
    }

    public void onCompletion(MediaPlayer player) {
        if (next != null) {
            current.release();
            current = next;
            next = null;
            current.start();
            service.playerHandler.sendEmptyMessage(7);
        } else {
            service.wakeLock.acquire(30000);
            service.playerHandler.sendEmptyMessage(1);
            service.playerHandler.sendEmptyMessage(2);
        }
    }

    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning false for other errors lets MediaPlayer go on to call onCompletion.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED)
            return false;
        // Both players are unusable after the server dies, so they are released before what 3 is
        // sent two seconds later.
        stop();
        service.playerHandler.sendEmptyMessageDelayed(3, 2000);
        return true;
    }

    void start() {
        // Throws when no track is open, because current is then null; the same holds for pause,
        // duration, position and seek.
        current.start();
    }

    void pause() {
        current.pause();
    }

    void stop() {
        if (current != null)
            current.release();
        current = null;
        initialized = false;
        setNextDataSource(-1);
    }

    long duration() {
        return current.getDuration();
    }

    long position() {
        return current.getCurrentPosition();
    }

    void seek(long position) {
        // Milliseconds, narrowed to int for MediaPlayer.seekTo.
        current.seekTo((int) position);
    }

    void setVolume(float volume) {
        if (current != null)
            current.setVolume(volume, volume);
    }
}
