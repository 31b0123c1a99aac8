/*
 * Binds track rows for the playlist list. On top of SimpleCursorAdapter's plain column mapping it
 * adds duration text, a now-playing marker and album art. newView attaches a PlaylistViewHolder to
 * each new row as its tag, and bindView reads that tag back on every bind.
 */
package com.pelrevex.audio_play.playlists;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.MusicUtils;

class PlaylistCursorAdapter extends SimpleCursorAdapter {
    final PlaylistFragment fragment;

    public PlaylistCursorAdapter(PlaylistFragment fragment, Context context, int layout, Cursor cursor, String[] names, int[] ids) {
        super(context, layout, cursor, names, ids, 0);
        this.fragment = fragment;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        if (cursor == null) {
            return;
        }
        long trackId;
        // In queue mode the track id comes from fragment.queueIds, indexed by row position. Rows
        // beyond that array keep only the column mapping.
        if (fragment.showingQueue) {
            int pos = cursor.getPosition();
            if (pos >= fragment.queueIds.length) {
                return;
            }
            trackId = fragment.queueIds[pos];
        } else {
            trackId = cursor.getLong(fragment.audioIdColumn);
        }
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) view.getTag();
        // The duration column is in milliseconds and is shown in whole seconds: 215000 becomes
        // 215, while anything under 1000 gives 0 and blank text.
        int duration = cursor.getInt(fragment.durationColumn) / 1000;
        if (duration == 0) {
            viewHolder.durationView.setText("");
        } else {
            viewHolder.durationView.setText(MusicUtils.formatDuration(context, duration));
        }
        if (MusicUtils.service != null) {
            // If the service call fails the id stays -1, so the marker is hidden on every row with
            // a real id.
            long currentTrackId = -1;
            try {
                currentTrackId = MusicUtils.service.getAudioId();
            } catch (RemoteException remoteException) {
            }
            if (trackId == currentTrackId) {
                viewHolder.playIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIndicator.setVisibility(View.INVISIBLE);
            }
        }
        // Art is requested only when the fragment has an art loader, keyed by track and album id.
        if (fragment.artLoader != null) {
            long albumId = cursor.getLong(fragment.albumIdColumn);
            fragment.artLoader.display(trackId, albumId, viewHolder.iconView);
        }
    }

    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(this);
        viewHolder.durationView = view.findViewById(R.id.duration);
        viewHolder.playIndicator = view.findViewById(R.id.play_indicator);
        viewHolder.iconView = view.findViewById(R.id.icon);
        view.setTag(viewHolder);
        return view;
    }
}
