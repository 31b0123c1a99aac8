/*
 * Stores a chosen image URI per track in the TrackImages table. A lookup reads the first row for a
 * track id, or returns null when none exists. Setting a URI replaces the old row.
 */
package com.pelrevex.audio_play.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class TrackImageStore {
    private AudioPlayDbHelper dbHelper;

    public TrackImageStore(Context context) {
        dbHelper = new AudioPlayDbHelper(context);
    }

    public Uri getImageUri(long trackId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] trackImagesColumns = {"image_uri"};
        // The id string has no wildcards, so LIKE matches it exactly.
        String selection = "audio_id LIKE ?";
        String[] selectionArgs = {String.valueOf(trackId)};
        Cursor cursor = db.query("TrackImages", trackImagesColumns, selection, selectionArgs, null, null, null);
        Uri imageUri;
        if (cursor != null && cursor.moveToFirst()) {
            String uriString = cursor.getString(cursor.getColumnIndexOrThrow("image_uri"));
            imageUri = Uri.parse(uriString);
        } else {
            imageUri = null;
        }
        if (cursor != null)
            cursor.close();
        return imageUri;
    }

    public void setImageUri(long[] trackIds, Uri imageUri) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "audio_id LIKE ?";
        // Only trackIds[0] is stored. Deleting its rows first keeps one image per track, and an
        // empty array fails here.
        String[] selectionArgs = {String.valueOf(trackIds[0])};
        db.delete("TrackImages", selection, selectionArgs);
        ContentValues values = new ContentValues();
        values.put("audio_id", trackIds[0]);
        values.put("image_uri", imageUri.toString());
        db.insert("TrackImages", null, values);
        db.close();
    }
}
