/*
 * Loads one song's artwork off the UI thread and sets it on an image view that is held weakly.
 * doInBackground first tries the owner's disk cache under the song's key. On a miss it fetches
 * through the owner and stores any result in the caches. onPostExecute then sets the bitmap on the
 * UI thread, unless the task was cancelled or the view was collected.
 */
package com.pelrevex.audio_play.artwork;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ArtworkLoadTask extends AsyncTask {
    final CachedArtworkLoader owner;
    private long songId;
    private long albumId;
    private final WeakReference viewRef;

    public ArtworkLoadTask(CachedArtworkLoader owner, long songId, long albumId, ImageView imageView) {
        this.owner = owner;
        this.songId = songId;
        this.albumId = albumId;
        // The weak reference lets the view be collected while the task is still running.
        this.viewRef = new WeakReference(imageView);
    }

    protected Bitmap loadBitmap(Void... params) {
        ImageCache imageCache = owner.imageCache;
        ImageView imageView = (ImageView) viewRef.get();
        Bitmap bitmap = null;

        // With no cache, no view left or a cancelled task, nothing is loaded and null is returned.
        if (imageCache != null && imageView != null && !isCancelled()) {
            String key = owner.keyFor(songId);

            // Already cached on disk ?
            bitmap = imageCache.readDiskBitmap(key);

            if (bitmap == null) {
                // Try loading it
                if (!isCancelled())
                    bitmap = owner.fetchArtwork(songId, albumId);

                if (bitmap != null) {
                    // Save to the caches
                    imageCache.putBitmap(key, bitmap);
                }
            }
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        if (isCancelled())
            bitmap = null;

        // Recheck imageView, it may have been collected meanwhile.
        ImageView imageView = (ImageView) viewRef.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBitmap((Void[])objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        showBitmap((Bitmap)object);
    }
}
