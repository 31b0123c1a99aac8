/*
 * Opens the app's SQLite database at version 1. On first creation it makes the TrackImages table,
 * which links an audio id to an image URI string.
 */
package com.pelrevex.audio_play.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AudioPlayDbHelper extends SQLiteOpenHelper {
    protected AudioPlayDbHelper(Context context) {
        super(context, "APlayDb", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TrackImages (_id INTEGER PRIMARY KEY,audio_id INTEGER,image_uri TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
