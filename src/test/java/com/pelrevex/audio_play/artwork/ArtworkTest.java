/*
 * Robolectric tests of the artwork code: the memory and disk cache behind CachedArtworkLoader,
 * with flush and close, and the order in which ArtworkLoader picks a stored track image, album
 * art, song art or a placeholder. setUp makes AsyncTasks run inline and adds three tracks: two on
 * album "One", of which only the first has red art, and one on album "Two" with none.
 */
package com.pelrevex.audio_play.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.pelrevex.audio_play.Images;
import com.pelrevex.audio_play.stubs.Device;
import com.pelrevex.audio_play.util.TrackImageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {
    private Device device;
    private FragmentActivity activity;
    private long withArt, sameAlbum, noArt;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so loads finish before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device = new Device();
        withArt = device.library.addTrack("A", "Ann", "One", 1000);
        sameAlbum = device.library.addTrack("B", "Ann", "One", 1000);
        noArt = device.library.addTrack("C", "Cid", "Two", 1000);
        Images.setAlbumArt(device.library, withArt, Color.RED);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private ImageView display(CachedArtworkLoader loader, long songId) {
        ImageView view = new ImageView(activity);
        loader.display(songId, 1, view);
        // Delivers the loader's posted result to the view before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void thumbnailIsCachedInMemoryThenOnDiskUntilClosed() throws Exception {
        CachedArtworkLoader loader = new CachedArtworkLoader(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The loader uses the shared instance registered under this name, the same one another
        // activity gets below.
        assertSame(loader.imageCache, ImageCache.getInstance(activity, "B6APlayBitmapLoader"));
        assertEquals(Color.RED, Images.color(display(loader, withArt)));
        Bitmap thumbnail = loader.imageCache.getBitmap("" + withArt);
        // Cached thumbnails are scaled to the loader's thumbSize.
        assertEquals(loader.thumbSize, thumbnail.getWidth());
        // Writes the cache to disk so that the instance reached through another activity can read
        // the thumbnail back from there.
        loader.flushAsync();

        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap fromDisk = ImageCache.getInstance(other, "B6APlayBitmapLoader").readDiskBitmap("" + withArt);
        assertEquals(thumbnail.getWidth(), fromDisk.getWidth());

        ImageCache cache = loader.imageCache;
        loader.closeAsync();
        // After close the loader shows nothing, even for a track whose album has art.
        assertNull(display(loader, sameAlbum).getDrawable());
        cache.clearCache();
        Thread reader = new Thread(() -> cache.readDiskBitmap("" + withArt));
        reader.setDaemon(true);
        reader.start();
        // A disk read after close and clear must return within five seconds; the daemon flag keeps
        // a stuck reader from holding the JVM open.
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void artworkComesFromTheStoredImageThenAlbumThenSongThenPlaceholder() throws Exception {
        ArtworkLoader loader = new ArtworkLoader(activity);
        // The arguments are the song id, the album id, a 0, and whether to fall back to a
        // placeholder; with album id 1, sameAlbum gets the art stored for withArt.
        assertEquals(Color.RED, loader.getArtwork(sameAlbum, 1, 0, false).getPixel(0, 0));
        assertEquals(Color.RED, loader.getArtwork(withArt, -1, 0, false).getPixel(0, 0));
        // Without an album id only the song's own art counts, and sameAlbum has none.
        assertNull(loader.getArtwork(sameAlbum, -1, 0, false));
        assertNull(loader.getArtwork(noArt, 2, 0, false));
        // With no art anywhere, the last argument chooses between null and the placeholder colour.
        assertEquals(Color.rgb(0x60, 0x64, 0x8b), loader.getArtwork(noArt, 2, 0, true).getPixel(0, 0));
        new TrackImageStore(activity).setImageUri(new long[] {withArt}, Uri.fromFile(Images.file(Color.BLUE)));
        // A stored track image wins over the album art.
        assertEquals(Color.BLUE, loader.getArtwork(withArt, 1, 0, false).getPixel(0, 0));
    }
}
