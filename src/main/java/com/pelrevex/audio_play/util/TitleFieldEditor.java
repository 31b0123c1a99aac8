/*
 * Renames selected tracks one dialog at a time, using the index shared with TrackFieldEditor to
 * step through trackIds.
 */
package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pelrevex.audio_play.R;

public class TitleFieldEditor extends TrackFieldEditor {

    public TitleFieldEditor(Fragment fragment, long[] trackIds) {
        super(fragment, trackIds);
        columnName = "title";
        titleRes = R.string.action_rename_track;
        labelRes = R.string.track_name_label;
        EditTextDialogFragment.show(titleRes, fragment);
    }

    @Override
    public void saveValue(Dialog dialog) {
        EditText edit = dialog.findViewById(R.id.dialog_edit_text);
        String newValue = edit.getText().toString();
        // currentValue and trackUri were set by populateView for this index, so only a changed
        // title is written.
        if (!newValue.contentEquals(currentValue)) {
            ContentValues values = new ContentValues(1);
            values.put(columnName, newValue);
            resolver.update(trackUri, values, null, null);
        }
        // Show the dialog again for the next selected track
        index++;
        // Three selected tracks give three dialogs. Cancelling one ends the sequence, since index
        // then stays where it is.
        if (index < trackCount) {
            EditTextDialogFragment.show(titleRes, fragment);
        }
    }
}
