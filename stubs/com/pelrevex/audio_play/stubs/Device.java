/*
 * Stand-in for what the Android device does around the app under Robolectric: it holds the media
 * library, creates the playback service and hands its binder to every bindService, passes each
 * startService on to onStartCommand, and tells ShadowMediaPlayer each track's duration.
 */
package com.pelrevex.audio_play.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelrevex.audio_play.util.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class Device {
    public final MediaLibrary library;
    public final ServiceController<MediaPlaybackService> service;
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;

    public Device() {
        library = Robolectric.setupContentProvider(MediaLibrary.class, "media");
        service = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.get().onBind(new Intent()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (Cursor tracks = library.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {"_id", "duration"}, null, null, null)) {
                while (tracks.moveToNext()) {
                    if (source.equals(DataSource.toDataSource(app, ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tracks.getLong(0)))))
                        return new ShadowMediaPlayer.MediaInfo(tracks.getInt(1), 0);
                }
            }
            return null;
        });
    }

    /**
     * Runs what the main looper holds, and hands the services started meanwhile their starts.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // On a device the system delivers each startService to onStartCommand by itself; here
        // Robolectric only records them, so a start reaches the service only when idle runs, with
        // flags 0 and start ids counting from 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
