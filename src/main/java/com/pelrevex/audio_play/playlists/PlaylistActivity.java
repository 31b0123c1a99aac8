/*
 * Hosts a PlaylistFragment built from the intent's "playlist" extra. The options menu either
 * starts this activity again with another "playlist" value, or opens the create, now-playing or
 * week screens. The playlists submenu is rebuilt each time the menu is shown.
 */
package com.pelrevex.audio_play.playlists;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrevex.audio_play.MediaPlaybackActivity;
import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.util.MusicUtils;

/**
 * The launcher: a PlaylistFragment showing the intent's "playlist" extra (all tracks when there is
 * none), and an options menu that opens the other views.
 */
public class PlaylistActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, and adding another
        // would stack a second list.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // A missing extra stays null, which the fragment treats as all tracks.
            args.putString("playlist", getIntent().getStringExtra("playlist"));
            PlaylistFragment fragment = new PlaylistFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 5, 0, R.string.now_playing);
        menu.add(0, 6, 0, R.string.queue);
        menu.add(0, 7, 0, R.string.recently_added);
        menu.add(0, 8, 0, R.string.weeks);
        // Submenu 1 starts empty and is filled in onPrepareOptionsMenu.
        menu.addSubMenu(0, 1, 0, R.string.playlists);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every showing, so playlists created since the last one appear.
        MusicUtils.makePlaylistMenu(this, menu.findItem(1).getSubMenu());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // By default the target is this activity, so cases that only set "playlist" open a new
        // list; the others change the class.
        Intent intent = new Intent(this, PlaylistActivity.class);
        switch (item.getItemId()) {
            case 3:
                // Item 3 carries an intent with a long "playlist" id, which is passed on as a
                // string because the fragment reads it with Long.parseLong.
                intent.putExtra("playlist",
                        String.valueOf(item.getIntent().getLongExtra("playlist", 0)));
                break;
            case 4:
                intent.setClass(this, CreatePlaylistActivity.class);
                break;
            case 5:
                intent.setClass(this, MediaPlaybackActivity.class);
                break;
            case 6:
                intent.putExtra("playlist", "nowplaying");
                break;
            case 7:
                intent.putExtra("playlist", "recentlyadded");
                break;
            case 8:
                intent.setClass(this, WeekSelector.class);
                break;
            // Unknown ids start nothing.
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
