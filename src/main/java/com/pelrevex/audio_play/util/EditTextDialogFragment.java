package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrevex.audio_play.R;

public class EditTextDialogFragment extends DialogFragment {

    /**
     * The title resource travels in the arguments Bundle, so it survives fragment recreation.
     * Request code 1 is set with the target fragment.
     */
    public static void show(int dialogTitle, Fragment targetFragment) {
        Bundle args = new Bundle();
        args.putInt("rStrDialogTitle", dialogTitle);
        EditTextDialogFragment frag = new EditTextDialogFragment();
        frag.g(args);
        frag.setTargetFragment(targetFragment, 1);
        frag.a(targetFragment.j().f(), "dialogFragmentTag");
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Read back under the same key that show() wrote.
        int dialogTitle = g().getInt("rStrDialogTitle");
        final View view = j().getLayoutInflater().inflate(R.layout.edit_text_dialog, null);
        // Whatever h() returns must implement EditCallbackProvider, or this cast throws
        // ClassCastException.
        final EditDialogCallback callback = ((EditCallbackProvider) h()).getEditCallback();
        // The callback fills the label and text before the dialog is built.
        callback.populateView(view);
        android.support.v7.a.t builder = new android.support.v7.a.t(j());
        builder.b(view).a(dialogTitle).
                a(android.R.string.ok, new EditTextOkListener(this, callback)).
                b(android.R.string.cancel, new EditTextCancelListener(this));
        return builder.b();
    }
}
