/*
 * Holds a public, untyped HashMap used as a cache.
 */
package com.pelrevex.audio_play.util;

import java.util.HashMap;

class ThumbnailCache {
    private int width = 56;
    private int height = 56;

    public HashMap cache = new HashMap();
    public ThumbnailCache() {
    }
}
