/*
 * Fills the edit dialog's view, then saves its value on OK.
 */
package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.view.View;

public interface EditDialogCallback {
    void saveValue(Dialog dialog);

    void populateView(View view);
}
