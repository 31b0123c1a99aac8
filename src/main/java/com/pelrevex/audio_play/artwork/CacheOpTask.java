/*
 * Runs one cache operation on the owner off the UI thread, chosen by the Integer given as the
 * first execute argument: 0 clears, 1 initializes, 2 flushes and 3 closes the cache. Any other
 * code does nothing, and the result is always null.
 */
package com.pelrevex.audio_play.artwork;

import android.os.AsyncTask;

public class CacheOpTask extends AsyncTask {
    final CachedArtworkLoader owner;

    protected CacheOpTask(CachedArtworkLoader owner) {
        this.owner = owner;
    }

    protected Void runCacheOp(Object... params) {
        switch ((Integer) params[0]) {
            case 0:
                owner.clearCache();
                break;

            case 1:
                owner.initCache();
                break;

            case 2:
                owner.flushCache();
                break;

            case 3:
                owner.closeCache();
                break;
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runCacheOp(objects);
    }
}
