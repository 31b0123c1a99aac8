/*
 * Adds a row with the trimmed name to the MediaStore playlists table when create is pressed. It
 * returns the new row's URI to the caller as the result data and closes.
 */
package com.pelrevex.audio_play.playlists;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.pelrevex.audio_play.R;

/**
 * Creates a playlist under the name typed and returns its URI; an empty name saves nothing.
 */
public class CreatePlaylistActivity extends Activity implements View.OnClickListener {
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_playlist);
        nameView = findViewById(R.id.playlist_name);
        findViewById(R.id.create).setOnClickListener(this);
    }

    public void onClick(View view) {
        String name = nameView.getText().toString().trim();
        // A blank or whitespace-only name leaves the screen open and sets no result.
        if (name.length() == 0)
            return;
        ContentValues values = new ContentValues(1);
        // "name" is the playlist name column of the MediaStore playlists table.
        values.put("name", name);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }
}
