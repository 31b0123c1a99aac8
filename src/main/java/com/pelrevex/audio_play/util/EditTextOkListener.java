/*
 * Passes the dialog to the edit callback on OK, so the callback can read the typed text.
 */
package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.content.DialogInterface;

class EditTextOkListener implements DialogInterface.OnClickListener {
    final EditTextDialogFragment fragment;
    final EditDialogCallback callback;

    EditTextOkListener(EditTextDialogFragment fragment, EditDialogCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // When EditTextDialogFragment attaches this listener, the interface is its AlertDialog, a
        // Dialog subclass, so the cast holds.
        callback.saveValue((Dialog) dialogInterface);
    }
}
