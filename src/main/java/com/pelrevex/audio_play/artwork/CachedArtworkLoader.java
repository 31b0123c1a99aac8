/*
 * Puts a memory and disk ImageCache, shared per activity through a retained fragment, in front of
 * ArtworkLoader. display sets a memory-cached bitmap at once or starts an ArtworkLoadTask. That
 * task reads the disk cache and otherwise calls fetchArtwork and stores the result. Cache
 * maintenance runs on background threads through CacheOpTask codes.
 */
package com.pelrevex.audio_play.artwork;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

public class CachedArtworkLoader extends ArtworkLoader {
    ImageCache imageCache;

    public CachedArtworkLoader(FragmentActivity activity) {
        super(activity);
        imageCache = ImageCache.getInstance(activity, "B6APlayBitmapLoader");
    }

    protected Bitmap fetchArtwork(long songId, long albumId) {
        // This loads at thumbnail size with the placeholder allowed, so a song without artwork
        // gets the placeholder cached under its key.
        return getArtwork(songId, albumId, thumbSize, true);
    }

    public String keyFor(long songId) {
        // For example, song id 42 maps to the key "42".
        return String.valueOf(songId);
    }

    protected void initCache() {
        if (imageCache != null)
            imageCache.initDiskCache();
    }

    public void display(long songId, long albumId, ImageView imageView) {
        String key = keyFor(songId);
        Bitmap bitmap = null;

        if (imageCache != null)
            bitmap = imageCache.getBitmap(key);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            new ArtworkLoadTask(this, songId, albumId, imageView).execute(new Void[0]);
        }
    }

    protected void clearCache() {
        if (imageCache != null)
            imageCache.clearCache();
    }

    protected void flushCache() {
        if (imageCache != null)
            imageCache.flush();
    }

    protected void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            // Dropping the reference makes later cache operations through this loader do nothing.
            imageCache = null;
        }
    }

    public void flushAsync() {
        new CacheOpTask(this)
                .execute(2);
    }

    public void closeAsync() {
        new CacheOpTask(this)
                .execute(3);
    }
}
