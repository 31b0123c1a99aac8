/*
 * Keeps one ContextWrapper in a package-visible field named base.
 */
package com.pelrevex.audio_play.util;

import android.content.ContextWrapper;

public class ContextWrapperHolder {
    ContextWrapper base;
    ContextWrapperHolder(ContextWrapper contextWrapper) {
        base = contextWrapper;
    }
}
