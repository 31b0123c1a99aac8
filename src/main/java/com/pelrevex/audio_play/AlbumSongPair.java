/*
 * Pairs an album id with a song id so that both travel together as one message payload, as
 * ArtworkHandler reads them.
 */
package com.pelrevex.audio_play;

class AlbumSongPair {
    public long albumId;
    public long songId;

    AlbumSongPair(long albumId, long songId) {
        this.albumId = albumId;
        this.songId = songId;
    }
}
