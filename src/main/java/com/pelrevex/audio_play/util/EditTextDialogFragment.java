/*
 * Shows a titled text-edit dialog whose content and saving are delegated to a callback taken from
 * its target fragment. show passes the title string resource through the arguments bundle and sets
 * the target. onCreateDialog asks the callback to fill the inflated view, and the OK button hands
 * the dialog back to the same callback to save.
 */
package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelrevex.audio_play.R;

public class EditTextDialogFragment extends DialogFragment {

    public static void show(int dialogTitle, Fragment targetFragment) {
        Bundle args = new Bundle();
        args.putInt("rStrDialogTitle", dialogTitle);
        EditTextDialogFragment frag = new EditTextDialogFragment();
        frag.setArguments(args);
        frag.setTargetFragment(targetFragment, 1);
        // This uses the target's activity, so the target must be attached when show is called.
        frag.show(targetFragment.getActivity().getSupportFragmentManager(), "dialogFragmentTag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title comes from the bundle written by show, so a recreated dialog keeps it.
        int dialogTitle = getArguments().getInt("rStrDialogTitle");
        final View view = getActivity().getLayoutInflater().inflate(R.layout.edit_text_dialog, null);
        // Whatever getTargetFragment() returns must implement EditCallbackProvider, or this cast throws
        // ClassCastException.
        final EditDialogCallback callback = ((EditCallbackProvider) getTargetFragment()).getEditCallback();
        callback.populateView(view);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setView(view).setTitle(dialogTitle).
                setPositiveButton(android.R.string.ok, new EditTextOkListener(this, callback)).
                setNegativeButton(android.R.string.cancel, new EditTextCancelListener(this));
        return builder.create();
    }
}
