/*
 * Runs on a background looper and turns artwork requests into bitmaps for the activity's UI
 * handler. A request with code 3 first schedules a clearing message (code 4, no bitmap) 300 ms
 * later. It then loads the artwork through the activity's loader. If a bitmap comes back, it
 * replaces the pending clear with an immediate code 4 message carrying that bitmap.
 */
package com.pelrevex.audio_play;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Used to load and display the artwork in a background thread
public class ArtworkHandler extends Handler {
    final MediaPlaybackActivity activity;

    private long lastAlbumId = -1;

    public ArtworkHandler(MediaPlaybackActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message sent here must carry an AlbumSongPair, because obj is cast before what is
        // checked.
        long albumId = ((AlbumSongPair) msg.obj).albumId;
        long songId = ((AlbumSongPair) msg.obj).songId;

        if (msg.what == 3) {
            Bitmap bitmap = null;

            // clear the artwork after 300 ms unless the loaded one arrives first
            Message msg2 = activity.uiHandler
                    .obtainMessage(4, null);
            activity.uiHandler.removeMessages(4);
            activity.uiHandler.sendMessageDelayed(msg2, 300);

            // Size -1 decodes without scaling, and true allows the placeholder as the last
            // fallback.
            bitmap = activity.artworkLoader
                    .getArtwork(songId, albumId,
                            -1, true);

            if (bitmap != null) {
                msg2 = activity.uiHandler.obtainMessage(4,
                        bitmap);
                activity.uiHandler.removeMessages(4);
                activity.uiHandler.sendMessage(msg2);
            }

            lastAlbumId = albumId;
        }
    }
}
