/*
 * The start: fills the stand-in media library from a tracks file (title, artist, album and
 * duration in ms per line, tab-separated; -Dtracks=path, else stubs/tracks.tsv), opens the
 * launcher under Robolectric and prints the rows its screen shows. Not part of the test run:
 * mvn -q test -Dtest=Start [-Dtracks=path]
 */
package com.pelrevex.audio_play.stubs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.playlists.PlaylistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Device device = new Device();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("tracks", "stubs/tracks.tsv")))) {
            String[] fields = line.split("\t");
            if (fields.length == 4)
                device.library.addTrack(fields[0], fields[1], fields[2], Integer.parseInt(fields[3]));
        }
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        device.idle();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.title) + " | " + text(row, R.id.artist) + " | "
                    + text(row, R.id.duration) + " | " + (row.findViewById(R.id.play_indicator)
                    .getVisibility() == View.VISIBLE ? "playing" : "-"));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
