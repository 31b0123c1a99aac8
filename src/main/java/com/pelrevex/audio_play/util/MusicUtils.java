/*
 * Static helpers shared by the app's screens: binding to the playback service, starting playback
 * of a track list, one-column MediaStore reads, duration text, and playlist and track edits made
 * through the ContentResolver. bindToService and unbindFromService pair up through the connections
 * map, keyed by the wrapper handed out inside the returned holder. The static service field is
 * cleared once the last binding is gone. playAll needs service to be set and returns quietly
 * otherwise.
 */
package com.pelrevex.audio_play.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.SubMenu;

import com.pelrevex.audio_play.IMusicService;
import com.pelrevex.audio_play.MediaPlaybackActivity;
import com.pelrevex.audio_play.R;

import java.util.HashMap;

public class MusicUtils {
    /**
     * This class never assigns it except to null, and only in unbindFromService once no binding
     * remains.
     */
    public static IMusicService service;
    /**
     * Holds one entry per successful bind, keyed by the ContextWrapper made for that bind, so
     * binding the same Context twice gives two independent entries.
     */
    private static final HashMap<Context, ServiceConnectionDelegate> connections = new HashMap<>();

    /**
     * Starts the playback service and binds to it; the returned holder unbinds again.
     */
    public static ContextWrapperHolder bindToService(Context context, ServiceConnection callback) {
        ContextWrapper wrapper = new ContextWrapper(context);
        // Starting the service first matters because bindService below passes flag 0, without
        // BIND_AUTO_CREATE, so the bind relies on the service already running; a started service
        // also stays alive after every binding is undone.
        wrapper.startService(new Intent(wrapper, MediaPlaybackService.class));
        ServiceConnectionDelegate delegate = new ServiceConnectionDelegate(callback);
        // On failure nothing is recorded and null is returned, which unbindFromService accepts and
        // ignores.
        if (!wrapper.bindService(new Intent(wrapper, MediaPlaybackService.class), delegate, 0))
            return null;
        connections.put(wrapper, delegate);
        return new ContextWrapperHolder(wrapper);
    }

    public static void unbindFromService(ContextWrapperHolder holder) {
        // A null holder, or one already unbound, finds no delegate and returns early, so a second
        // unbind does nothing.
        ServiceConnectionDelegate delegate = holder == null ? null : connections.remove(holder.base);
        if (delegate == null)
            return;
        holder.base.unbindService(delegate);
        // service is dropped only when no other caller still holds a binding.
        if (connections.isEmpty())
            service = null;
    }

    static void onServiceBound() {
        AppLogger.record("service bound");
    }

    /**
     * Plays the list from position and opens the now-playing screen.
     */
    public static void playAll(Context context, long[] list, int position) {
        // An empty list or an unbound service returns without opening anything.
        if (list.length == 0 || service == null)
            return;
        try {
            service.open(list, position);
            service.play();
        } catch (RemoteException e) {
            // If the remote call fails, the now-playing screen is not opened.
            return;
        }
        context.startActivity(new Intent(context, MediaPlaybackActivity.class));
    }

    public static String queryString(ContentResolver resolver, Uri uri, String column) {
        String value = "";
        Cursor cursor = resolver.query(uri, new String[] {column}, null, null, null);
        if (cursor != null) {
            // The result stays "" when there is no cursor, no row or a NULL value, so callers
            // can't tell a missing row from an empty column; the tests rely on this to see a
            // deleted track.
            if (cursor.moveToFirst() && !cursor.isNull(0))
                value = cursor.getString(0);
            cursor.close();
        }
        return value;
    }

    public static String formatDuration(Context context, int seconds) {
        // Splits whole seconds into minutes and remaining seconds for duration_format; for 185 s
        // that gives 3 and 5, which the tests see as "3:05".
        return context.getString(R.string.duration_format, seconds / 60, seconds % 60);
    }

    /**
     * Item 4 creates a playlist; each item 3 adds to the playlist in its intent's "playlist" extra.
     */
    public static void makePlaylistMenu(Context context, SubMenu subMenu) {
        // Clearing first lets the menu be rebuilt on every call without duplicating items.
        subMenu.clear();
        subMenu.add(0, 4, 0, R.string.new_playlist);
        // Playlists follow the fixed new-playlist entry in name order, so their positions shift as
        // playlists are added.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "name"}, null, null, "name");
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            // Every playlist shares item id 3, and only the intent's "playlist" extra tells them
            // apart.
            subMenu.add(0, 3, 0, cursor.getString(1))
                    .setIntent(new Intent().putExtra("playlist", cursor.getLong(0)));
        }
        cursor.close();
    }

    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Sorting by play_order ascending puts the highest value on the last row.
        Cursor cursor = resolver.query(uri, new String[] {"play_order"}, null, null, "play_order");
        // Stays 0 for an empty playlist, so the new members start at play order 1.
        int last = 0;
        if (cursor != null) {
            if (cursor.moveToLast())
                last = cursor.getInt(0);
            cursor.close();
        }
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues(2);
            values[i].put("audio_id", ids[i]);
            // Appends after the current end: with one member at order 1, adding two tracks gives
            // orders 2 and 3.
            values[i].put("play_order", last + i + 1);
        }
        resolver.bulkInsert(uri, values);
    }

    public static void setAsMusic(Context context, long[] ids, boolean isMusic) {
        // One ContentValues object is reused for every track's update.
        ContentValues values = new ContentValues(1);
        values.put("is_music", isMusic ? 1 : 0);
        for (long id : ids) {
            context.getContentResolver().update(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), values, null, null);
        }
    }

    public static void deleteTracks(Context context, long[] ids) {
        // Each track is deleted through its own URI, one call per id; an empty array deletes
        // nothing.
        for (long id : ids) {
            context.getContentResolver().delete(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
    }
}
