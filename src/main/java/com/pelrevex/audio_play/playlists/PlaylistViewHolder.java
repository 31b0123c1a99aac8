/*
 * Caches a track row's duration text, now-playing marker and icon views, found once in newView.
 */
package com.pelrevex.audio_play.playlists;

import android.widget.ImageView;
import android.widget.TextView;

class PlaylistViewHolder {
    final PlaylistCursorAdapter adapter;
    TextView durationView;
    ImageView playIndicator;
    ImageView iconView;

    PlaylistViewHolder(PlaylistCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
