/*
 * Implemented by target fragments to supply the edit dialog's callback.
 */
package com.pelrevex.audio_play.util;

public interface EditCallbackProvider {
    EditDialogCallback getEditCallback();
}
