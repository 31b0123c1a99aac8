/*
 * A two-level bitmap cache: an in-memory LruCache checked synchronously, and a DiskLruCache of
 * JPEG entries guarded by one lock. One instance per path is kept in a retained fragment, so it
 * outlives activity recreation. The constructor opens the disk cache at once. readDiskBitmap waits
 * on the lock while initializing is true; clearCache sets that flag before deleting, and
 * initDiskCache resets it when it finishes. After close, initDiskCache can open the disk cache
 * again.
 */
package com.pelrevex.audio_play.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.pelrevex.audio_play.util.AppLogger;
import com.pelrevex.audio_play.util.RetainedFragment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache {
    /**
     * Disk entries are written as JPEG at quality 70, so cached artwork is recompressed and
     * carries no transparency.
     */
    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private final Object lock = new Object();
    private File cacheDir;
    private String cachePath;
    /**
     * This starts true, so disk readers block until initDiskCache has run once.
     */
    private boolean initializing = true;
    private LruCache memoryCache;
    private DiskLruCache diskCache;

    private ImageCache(Context context, String path) {
        // Without a sizeOf override, LruCache counts each entry as one, so this holds up to 5120
        // bitmaps.
        memoryCache = new LruCache(5*1024);
        AppLogger.debug("BitmapCache", "Memory cache created (size = " + 5*1024 + ")");

        cachePath = getDiskCachePath(context, path);
        cacheDir = new File(cachePath);
        initDiskCache();
    }

    public static ImageCache getInstance(FragmentActivity activity, String path) {
        RetainedFragment retainedFragment =
                RetainedFragment.findOrCreate(activity, path);
        ImageCache instance = (ImageCache) retainedFragment.getData();

        if (instance == null) {
            // Only the application context reaches the constructor, which uses it just to resolve
            // the cache path.
            instance = new ImageCache(activity.getApplicationContext(), path);
            retainedFragment.setData(instance);
        }

        return instance;
    }

    public static String getDiskCachePath(Context context, String cacheName) {
        // Prefers the external cache directory and falls back to internal storage when it is
        // unavailable; for example, cacheName B6APlayBitmapLoader gives <cache
        // dir>/B6APlayBitmapLoader.
        File extDir = context.getExternalCacheDir();

        if (extDir == null)
            extDir = context.getCacheDir();

        return extDir.getPath() + File.separator + cacheName;
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;

        // This is a memory lookup only; disk entries are read through readDiskBitmap, which may
        // block.
        if (memoryCache != null)
            bitmap = (Bitmap) memoryCache.get(key);

        return bitmap;
    }

    public void initDiskCache() {
        synchronized (lock) {
            // It opens only when no open disk cache exists, so repeated calls leave an open cache
            // in place.
            if (diskCache == null || diskCache.isClosed()) {
                if (cacheDir != null) {
                    if (!cacheDir.exists())
                        cacheDir.mkdirs();

                    // The disk cache is skipped unless more than 10485760 bytes are free, which
                    // leaves diskCache null and disk reads and writes doing nothing.
                    if (cacheDir.getUsableSpace() > 10*1024*1024)
                        try {
                            // The arguments are app version 1, one value per entry, and a 10 MiB
                            // size limit.
                            diskCache = DiskLruCache.open(
                                    cacheDir, 1, 1, 10*1024*1024);
                            AppLogger.debug("BitmapCache",
                                    "Disk cache initialized");
                        } catch (IOException e) {
                            // Clearing cacheDir stops later calls from retrying the open.
                            cacheDir = null;
                            AppLogger.error("BitmapCache",
                                    "IOException in initDiskCache: " + e);
                        }
                }
            }

            // wake up readers waiting for the disk cache
            initializing = false;
            lock.notifyAll();
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null)
            return;

        // The memory cache is filled before the lock is taken, so it never waits on disk work.
        if (memoryCache != null)
            memoryCache.put(key, bitmap);

        synchronized (lock) {
            if (diskCache != null) {
                OutputStream out = null;

                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    // An existing disk entry is left as it is; only its snapshot stream is closed
                    // to release it.
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = diskCache.edit(key);
                        // edit returns null while another edit of the same key is in progress, and
                        // the write is then skipped.
                        if (editor != null) {
                            out = editor.newOutputStream(0);
                            bitmap.compress(compressFormat, 70, out);
                            editor.commit();
                            out.close();
                        }
                    } else {
                        snapshot.getInputStream(0).close();
                    }
                } catch (IOException e) {
                    AppLogger.error("BitmapCache", "addBitmapToCache - " + e);
                } catch (Exception e) {
                    AppLogger.error("BitmapCache", "addBitmapToCache - " + e);
                } finally {
                    try {
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public Bitmap readDiskBitmap(String key) {
        Bitmap bitmap = null;

        synchronized (lock) {
            // Blocks while the disk cache is being set up again; interrupts are swallowed and the
            // wait continues.
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {

                }
            }

            if (diskCache != null) {
                InputStream inputStream = null;
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        AppLogger.debug("BitmapCache", "Disk cache hit");
                        inputStream = snapshot.getInputStream(0);
                        if (inputStream != null) {
                            FileDescriptor fd =
                                    ((FileInputStream) inputStream).getFD();
                            // A width of 0 makes decodeScaled return the bitmap at its stored
                            // size.
                            bitmap = ArtworkDecoder.decodeScaled(
                                    fd, 0, 0);
                        }
                    }
                } catch (IOException e) {
                    AppLogger.error("BitmapCache", "getBitmapFromDiskCache - " + e);
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {}
                }
            }

            return bitmap;
        }
    }

    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
            AppLogger.debug("BitmapCache", "Memory cache cleared");
        }

        synchronized (lock) {
            if (diskCache != null && !diskCache.isClosed()) {
                // This is set so that readers block until initDiskCache below has reopened the
                // cache and reset the flag.
                initializing = true;

                try {
                    diskCache.delete();
                    AppLogger.debug("BitmapCache", "Disk cache cleared");
                } catch (IOException e) {
                    AppLogger.error("BitmapCache", "clearCache - " + e);
                }
                // Nulling the reference makes initDiskCache recreate the directory and open a
                // fresh, empty cache.
                diskCache = null;
                initDiskCache();
            }
        }
    }

    public void flush() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                    AppLogger.debug("BitmapCache", "Disk cache flushed");
                } catch (IOException e) {
                    AppLogger.error("BitmapCache", "flush - " + e);
                }
            }
        }
    }

    public void close() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        // From here on, puts and reads skip the disk until initDiskCache opens it
                        // again.
                        diskCache = null;
                        AppLogger.debug("BitmapCache", "Disk cache closed");
                    }
                } catch (IOException e) {
                    AppLogger.error("BitmapCache", "close - " + e);
                }
            }
        }
    }
}
