/*
 * Dialog button listener that ignores the click, so its button just closes the dialog with nothing
 * else done.
 */
package com.pelrevex.audio_play.playlists;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final PlaylistFragment fragment;

    NoOpDialogClickListener(PlaylistFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
