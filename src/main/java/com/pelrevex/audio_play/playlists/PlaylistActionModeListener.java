/*
 * Drives the multi-select action mode of the track list. It builds the contextual menu when
 * selection starts, then maps each chosen menu item id to an action on the checked rows' ids. The
 * menu depends on fragment.playlist: with no playlist it offers track edits and delete, and with
 * one it offers removal from that playlist. Both menus get an add-to-playlist submenu. Most
 * actions end the action mode once they are done.
 */
package com.pelrevex.audio_play.playlists;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.MusicUtils;

class PlaylistActionModeListener implements AbsListView.MultiChoiceModeListener {
    final PlaylistFragment fragment;
    final ListView listView;

    PlaylistActionModeListener(PlaylistFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
    }

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The submenu has id 1 in group 0, and MusicUtils.makePlaylistMenu fills its entries.
        SubMenu subMenu = menu.addSubMenu(0, 1, 0, R.string.add_to_playlist);
        MusicUtils.makePlaylistMenu(fragment.getActivity(), subMenu);
        // Track editing actions are only offered outside of a playlist
        if (fragment.playlist == null) {
            menu.add(1, 14, 0, R.string.action_set_as_music);
            menu.add(1, 15, 0, R.string.action_unset_as_music);
            menu.add(1, 16, 0, R.string.action_rename_track);
            menu.add(1, 17, 0, R.string.action_set_artist);
            menu.add(1, 18, 0, R.string.action_set_image);
            menu.add(1, 10, 0, R.string.delete_item);
            return true;
        }
        menu.add(0, 20, 0, R.string.remove_from_playlist);
        return true;
    }

    /**
     * Returning false tells the framework the menu was left unchanged, so it is built only once,
     * in onCreateActionMode.
     */
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = true;
        // With no rows checked there are no ids to act on, so the click is reported as unhandled.
        if (listView.getCheckedItemCount() == 0) {
            return false;
        }
        long[] ids = listView.getCheckedItemIds();
        Context context = fragment.getActivity();
        switch (menuItem.getItemId()) {
            case 3:
                // The target playlist id travels in the item's intent extra "playlist", and 0 is
                // used when the extra is absent.
                MusicUtils.addToPlaylist(context, ids, menuItem.getIntent().getLongExtra("playlist", 0));
                actionMode.finish();
                break;
            case 4:
                // The action mode is finished before the create-playlist screen starts, and that
                // screen's result returns to the fragment under request code 4.
                actionMode.finish();
                Intent intent = new Intent();
                intent.setClass(context, CreatePlaylistActivity.class);
                fragment.startActivityForResult(intent, 4);
                break;
            case 10:
                fragment.deleteTracks(context, ids);
                actionMode.finish();
                break;
            case 14:
                MusicUtils.setAsMusic(context, ids, true);
                actionMode.finish();
                break;
            case 15:
                MusicUtils.setAsMusic(context, ids, false);
                actionMode.finish();
                break;
            case 16:
                fragment.renameTracks(fragment, ids);
                actionMode.finish();
                break;
            case 17:
                fragment.setTracksArtist(fragment, ids);
                actionMode.finish();
                break;
            case 18:
                fragment.editTracks(fragment, ids);
                actionMode.finish();
                break;
            case 19:
                actionMode.finish();
                break;
            case 20:
                // Unlike the other actions, this one leaves the action mode open.
                PlaylistFragment.removeFromPlaylist(context, ids, fragment.playlistId);
                break;
            default:
                // Unknown ids return false so the framework treats the click as not handled.
                handled = false;
                break;
        }
        return handled;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
    }
}
