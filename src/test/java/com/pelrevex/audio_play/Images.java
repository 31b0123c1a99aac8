/*
 * Test helpers that write an 8×8 single-colour PNG into the app's cache directory, attach one to a
 * track as album art, and read back the colour an ImageView displays.
 */
package com.pelrevex.audio_play;

import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelrevex.audio_play.stubs.MediaLibrary;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of one colour for the tests, album art made of them, and the colour an ImageView
 * shows.
 */
public class Images {
    public static File file(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Each call creates a new temp file, so repeated calls never overwrite earlier images.
        File file = File.createTempFile("art", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static void setAlbumArt(MediaLibrary library, long track, int color) throws IOException {
        ContentValues art = new ContentValues();
        // Stores the image's path in the track's album_art column of the stub library.
        art.put("album_art", file(color).getPath());
        library.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track), art, null, null);
    }

    public static int color(ImageView view) {
        // Assumes the view holds a BitmapDrawable; one pixel is enough because every image is a
        // single colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
