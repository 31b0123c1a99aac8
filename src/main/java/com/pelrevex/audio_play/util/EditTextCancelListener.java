/*
 * Cancel button listener for the edit dialog. It does nothing, so the callback's saveValue is not
 * called.
 */
package com.pelrevex.audio_play.util;

import android.content.DialogInterface;

class EditTextCancelListener implements DialogInterface.OnClickListener {
    final EditTextDialogFragment fragment;

    EditTextCancelListener(EditTextDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // do nothing
    }
}
