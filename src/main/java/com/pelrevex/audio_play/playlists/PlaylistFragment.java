package com.pelrevex.audio_play.playlists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.artwork.CachedArtworkLoader;
import com.pelrevex.audio_play.util.ArtistFieldEditor;
import com.pelrevex.audio_play.util.ContextWrapperHolder;
import com.pelrevex.audio_play.util.EditCallbackProvider;
import com.pelrevex.audio_play.util.EditDialogCallback;
import com.pelrevex.audio_play.util.MusicUtils;
import com.pelrevex.audio_play.util.PrefsHelper;
import com.pelrevex.audio_play.util.TitleFieldEditor;
import com.pelrevex.audio_play.util.TrackImageStore;

/**
 * Lists tracks: all of them (playlist null), the play queue ("nowplaying"), those added in the
 * last numweeks weeks ("recentlyadded"), or a playlist's members (playlist holds its id).
 */
public class PlaylistFragment extends ListFragment implements EditCallbackProvider, ServiceConnection {
    String playlist;
    /**
     * Parsed from playlist in member mode and passed to removeFromPlaylist.
     */
    long playlistId;
    boolean showingQueue;
    /**
     * The queue as last read from the service; it stays empty when there is no service.
     */
    long[] queueIds = new long[0];
    /**
     * Column holding the audio id: 0 (_id) for track queries, 5 (audio_id) for playlist member
     * rows, whose own _id is the member row.
     */
    int audioIdColumn;
    /**
     * Same index in both columns and trackColumns, so it holds for every mode.
     */
    int durationColumn = 3;
    int albumIdColumn = 4;
    CachedArtworkLoader artLoader;
    private EditDialogCallback editCallback;
    /**
     * Kept from editTracks until the picked image comes back in onActivityResult.
     */
    private long[] imageTrackIds;
    private ContextWrapperHolder token;
    private PlaylistCursorAdapter adapter;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment, so onChange, and
     * with it refresh, runs there.
     */
    private final ContentObserver libraryObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments means all tracks.
        playlist = getArguments() == null ? null : getArguments().getString("playlist");
        showingQueue = "nowplaying".equals(playlist);
        artLoader = new CachedArtworkLoader(getActivity());
        token = MusicUtils.bindToService(getActivity(), this);
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://media"), true, libraryObserver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new PlaylistActionModeListener(this, listView));
        // The adapter starts with no cursor; refresh supplies one, and it returns early until the
        // adapter exists.
        adapter = new PlaylistCursorAdapter(this, getActivity(), R.layout.track_list_item, null,
                new String[] {"title", "artist"}, new int[] {R.id.title, R.id.artist});
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        artLoader.flushAsync();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        artLoader.closeAsync();
        MusicUtils.unbindFromService(token);
        getActivity().getContentResolver().unregisterContentObserver(libraryObserver);
        super.onDestroy();
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The queue view reads MusicUtils.service, so the list is reloaded when a connection
        // arrives.
        refresh();
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    void refresh() {
        if (adapter == null)
            return;
        ContentResolver resolver = getActivity().getContentResolver();
        Uri tracks = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {"_id", "title", "artist", "duration", "album_id", "audio_id"};
        String[] trackColumns = {"_id", "title", "artist", "duration", "album_id"};
        // Reset on every refresh; only member mode changes it.
        audioIdColumn = 0;
        Cursor cursor;
        if (showingQueue) {
            try {
                queueIds = MusicUtils.service == null ? new long[0] : MusicUtils.service.getQueue();
            } catch (RemoteException e) {
                queueIds = new long[0];
            }
            // one query per queued track keeps the rows in queue order
            Cursor[] rows = new Cursor[queueIds.length + 1];
            // An empty first cursor with the columns lets the merge describe its columns even when
            // the queue is empty; a queue of 3 gives 4 cursors.
            rows[0] = new MatrixCursor(trackColumns);
            for (int i = 0; i < queueIds.length; i++)
                rows[i + 1] = resolver.query(ContentUris.withAppendedId(tracks, queueIds[i]),
                        trackColumns, null, null, null);
            cursor = new MergeCursor(rows);
        } else if ("recentlyadded".equals(playlist)) {
            long weeks = PrefsHelper.getPrefInt(getActivity(), "numweeks", 2);
            // date_added is in seconds, hence ms / 1000; 2 weeks reaches back 1209600 s.
            long since = System.currentTimeMillis() / 1000 - weeks * 7 * 24 * 3600;
            cursor = resolver.query(tracks, trackColumns, "date_added > ?",
                    new String[] {String.valueOf(since)}, "date_added DESC");
        } else if (playlist != null) {
            // Any value other than the named modes must be a numeric playlist id.
            playlistId = Long.parseLong(playlist);
            audioIdColumn = 5;
            // Members come back in their play_order.
            cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external",
                    playlistId), columns, null, null, "play_order");
        } else {
            cursor = resolver.query(tracks, trackColumns, null, null, "title");
        }
        // changeCursor closes the previous cursor.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // Builds the ids in display order; moveToPosition returns false past the last row, which
        // ends the loop, and position indexes the same order, so playback starts at the clicked
        // row.
        long[] list = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToPosition(i); i++)
            list[i] = cursor.getLong(audioIdColumn);
        MusicUtils.playAll(getActivity(), list, position);
    }

    void deleteTracks(Context context, long[] ids) {
        // Nothing is deleted until the positive button runs DeletePlaylistConfirmListener.
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_confirm)
                .setPositiveButton(R.string.delete_item,
                        new DeletePlaylistConfirmListener(this, context, ids))
                .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this))
                .show();
    }

    void renameTracks(Fragment fragment, long[] ids) {
        // Replaces any earlier editor; getEditCallback hands out whichever was set last.
        editCallback = new TitleFieldEditor(fragment, ids);
    }

    void setTracksArtist(Fragment fragment, long[] ids) {
        editCallback = new ArtistFieldEditor(fragment, ids);
    }

    // picks an image; onActivityResult stores it for the tracks
    void editTracks(Fragment fragment, long[] ids) {
        imageTrackIds = ids;
        // Request code 18 is matched in onActivityResult; the result comes back to the fragment
        // that started the request.
        fragment.startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 18);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data stores nothing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null)
            new TrackImageStore(getActivity()).setImageUri(imageTrackIds, data.getData());
    }

    static void removeFromPlaylist(Context context, long[] ids, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // One delete per id; the ids are member row _ids, not audio ids.
        for (long id : ids)
            context.getContentResolver().delete(uri, "_id = ?", new String[] {String.valueOf(id)});
    }

    public EditDialogCallback getEditCallback() {
        return editCallback;
    }
}
