/*
 * Stand-in for Android's media library, the "media" content provider, over an in-memory SQLite
 * database: tracks (with the path of their album's image in album_art), playlists and their
 * members. Like the real one it notifies observers of each change.
 */
package com.pelrevex.audio_play.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaLibrary extends ContentProvider {
    private static final int TRACKS = 1, TRACK = 2, TRACK_ART = 3, ALBUM_ART = 4, PLAYLISTS = 5,
            MEMBERS = 6;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "external/audio/media", TRACKS);
        matcher.addURI("media", "external/audio/media/#", TRACK);
        matcher.addURI("media", "external/audio/media/#/albumart", TRACK_ART);
        matcher.addURI("media", "external/audio/albumart/#", ALBUM_ART);
        matcher.addURI("media", "external/audio/playlists", PLAYLISTS);
        matcher.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1,"
                + " date_added INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW member_tracks AS SELECT members._id AS _id, playlist_id, audio_id,"
                + " play_order, title, artist, album, album_id, duration"
                + " FROM members JOIN audio ON audio._id = audio_id");
        return true;
    }

    /**
     * Adds a track as the device's media scanner would, now; tracks of one album share its id.
     */
    public long addTrack(String title, String artist, String album, int duration) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", duration);
        values.put("album_id", DatabaseUtils.longForQuery(db, "SELECT COALESCE((SELECT album_id"
                + " FROM audio WHERE album = ?), (SELECT COUNT(DISTINCT album) + 1 FROM audio))",
                new String[] {album}));
        values.put("date_added", System.currentTimeMillis() / 1000);
        return ContentUris.parseId(insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    private String table(int code) {
        // An unmatched URI (-1) falls through to the audio table here, whereas the real media
        // provider rejects it with an exception.
        return code == PLAYLISTS ? "playlists" : code == MEMBERS ? "members" : "audio";
    }

    // the id in the URI narrows the selection: a track's own id, or the playlist of the members
    private String where(int code, String selection) {
        return code == TRACK ? DatabaseUtils.concatenateWhere(selection, "_id = ?")
                : code == MEMBERS ? DatabaseUtils.concatenateWhere(selection, "playlist_id = ?")
                : selection;
    }

    private String[] args(int code, Uri uri, String[] selectionArgs) {
        return code == TRACK || code == MEMBERS ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[] {uri.getPathSegments().get(3)}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int code = matcher.match(uri);
        return db.query(code == MEMBERS ? "member_tracks" : table(code), projection,
                where(code, selection), args(code, uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = matcher.match(uri);
        values = new ContentValues(values);
        if (code == MEMBERS)
            values.put("playlist_id", uri.getPathSegments().get(3));
        long id = db.insert(table(code), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        int count = db.update(table(code), values, where(code, selection),
                args(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        int count = db.delete(table(code), where(code, selection), args(code, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = db.query("audio", new String[] {"album_art"},
                (matcher.match(uri) == ALBUM_ART ? "album_id" : "_id") + " = ? AND album_art NOT NULL",
                new String[] {uri.getPathSegments().get(3)}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                throw new FileNotFoundException("no album art for " + uri);
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the real media provider returns a MIME type for its track and
        // playlist URIs.
        return null;
    }
}
