/*
 * Edits the artist of several tracks with one dialog. The constructor opens the dialog at once,
 * and on OK the typed name is written to every selected track in the media store.
 */
package com.pelrevex.audio_play.util;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pelrevex.audio_play.R;

public class ArtistFieldEditor extends TrackFieldEditor {

    public ArtistFieldEditor(Fragment fragment, long[] trackIds) {
        super(fragment, trackIds);
        columnName = "artist";
        titleRes = R.string.action_set_artist;
        labelRes = R.string.artist_name_label;
        // index stays 0 in this class, so the dialog is prefilled with the first track's artist
        // only.
        EditTextDialogFragment.show(titleRes, fragment);
    }

    @Override
    public void saveValue(Dialog dialog) {
        EditText edit = dialog.findViewById(R.id.dialog_edit_text);
        String newValue = edit.getText().toString();
        int ix;
        Uri uri;
        ContentValues values = new ContentValues(1);
        // The same one-column values object is reused for each update, and tracks that already
        // hold the typed name are skipped.
        for (ix = 0; ix < trackCount; ix++) {
            uri = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackIds[ix]);
            // Compared against this track's own value
            if (!newValue.contentEquals(MusicUtils.queryString(resolver, uri, columnName))) {
                values.put(columnName, newValue);
                resolver.update(uri, values, null, null);
            }
        }
    }
}
