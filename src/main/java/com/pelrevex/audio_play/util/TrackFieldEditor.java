/*
 * Base for editors that change one media store column of the selected tracks through
 * EditTextDialogFragment. Subclasses set columnName and the string resources, then open the
 * dialog. populateView loads the track at index into the field and remembers its URI and value for
 * saveValue.
 */
package com.pelrevex.audio_play.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrevex.audio_play.R;

public abstract class TrackFieldEditor implements EditDialogCallback {
    protected final long[] trackIds;
    protected int trackCount;
    protected int index;
    protected ContentResolver resolver;
    protected String columnName;
    protected Uri trackUri;
    protected int titleRes;
    protected int labelRes;
    protected String currentValue;
    protected Fragment fragment;

    public TrackFieldEditor(Fragment fragment, long[] trackIds) {
        this.fragment = fragment;
        // getActivity must return non-null here, so the fragment has to be attached when an editor
        // is built.
        this.resolver = fragment.getActivity().getContentResolver();
        this.trackIds = trackIds;
        trackCount = trackIds.length;
        index = 0;
    }

    @Override
    public void populateView(View view) {
        TextView labelView = view.findViewById(R.id.dialog_text_view);
        EditText editView = view.findViewById(R.id.dialog_edit_text);
        labelView.setText(labelRes);
        trackUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                trackIds[index]);
        currentValue = MusicUtils.queryString(resolver, trackUri, columnName);
        editView.setText(currentValue);
    }
}
