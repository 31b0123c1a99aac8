package com.pelrevex.audio_play.playlists;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.MusicUtils;

class DeletePlaylistConfirmListener implements DialogInterface.OnClickListener {
    final PlaylistFragment fragment;
    final Context context;
    final long[] trackIds;

    DeletePlaylistConfirmListener(PlaylistFragment fragment, Context context, long[] trackIds) {
        this.fragment = fragment;
        this.context = context;
        this.trackIds = trackIds;
    }

    /**
     * Runs for whichever button it is attached to, since which is not checked. It deletes the
     * tracks captured at construction, then shows a short toast.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        MusicUtils.deleteTracks(this.context, this.trackIds);
        Toast.makeText(context, R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
    }
}
