/*
 * Drives MediaPlaybackService through the IMusicService binder that MusicUtils.bindToService
 * obtains, with Device supplying the media library, the service and the track durations for
 * ShadowMediaPlayer. Playback therefore advances only as the main looper's clock moves. setUp
 * queues three tracks of 10, 20 and 30 seconds; wait moves virtual time forward, while device.idle
 * only runs queued work and passes on service starts. The tests then check track hand-over,
 * repeat, error recovery, audio-focus volume, idle shutdown with saved state, and the dump output.
 */
package com.pelrevex.audio_play.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pelrevex.audio_play.IMusicService;
import com.pelrevex.audio_play.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;
    private MediaPlaybackService service;
    private IMusicService client;
    private long one, two, three;

    @Before
    public void setUp() {
        device = new Device();
        one = device.library.addTrack("One", "A", "X", 10000);
        two = device.library.addTrack("Two", "B", "X", 20000);
        three = device.library.addTrack("Three", "C", "Y", 30000);
        // This is the same instance whose binder Device registers, so fields such as playPos,
        // player and playerHandler can be read directly while the client drives it.
        service = device.service.get();
        MusicUtils.bindToService(app, null);
        // Robolectric posts the service connection to the main looper, so it must run before
        // MusicUtils.service is read.
        device.idle();
        client = MusicUtils.service;
    }

    private void wait(int millis) {
        // idleFor advances the main looper's clock and runs everything due within that span, so
        // wait(10000) lasts exactly as long as the first track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void play(int position) throws Exception {
        // position indexes this three-id queue, so play(2) starts the 30-second last track.
        client.open(new long[] {one, two, three}, position);
        client.play();
        device.idle();
    }

    private long metaChanges() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Counts every metachanged broadcast sent to this package since the test began, so callers
        // compare counts taken before and after an event.
        return sent.stream().filter(i -> i.getAction().endsWith("metachanged")
                && app.getPackageName().equals(i.getPackage())).count();
    }

    private AudioManager.OnAudioFocusChangeListener focus() {
        // This is the listener from the latest focus request, which the service made when playback
        // began.
        return shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
    }

    @Test
    public void playsTheQueueHandingOverToThePreparedNextTrack() throws Exception {
        play(0);
        assertTrue(client.isPlaying());
        assertEquals("One", client.getTrackName());
        long announced = metaChanges();
        // After exactly the first track's 10000 ms the second track must be current and playing,
        // with exactly one more metachanged broadcast.
        wait(10000);
        assertEquals(1, service.playPos);
        assertEquals(two, client.getAudioId());
        assertEquals("Two", client.getTrackName());
        assertEquals(announced + 1, metaChanges());
        assertTrue(client.isPlaying());
    }

    @Test
    public void endOfQueueStopsAndRepeatRestartsTheTrack() throws Exception {
        play(2);
        // The 30-second last track ends with repeat off, so playback stops instead of wrapping.
        wait(30000);
        assertFalse(client.isPlaying());
        client.setRepeatMode(1);
        play(0);
        // With repeat mode 1, the end of track one starts track one again from position 0 instead
        // of moving on.
        wait(10000);
        assertEquals(one, client.getAudioId());
        assertTrue(client.isPlaying());
        assertEquals(0, client.position());
    }

    @Test
    public void deadPlayerSkipsOnWhilePlayingElseReopens() throws Exception {
        play(0);
        // A server-died error while playing moves to the next track within 2000 ms and keeps
        // playing.
        service.player.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        wait(2000);
        assertEquals(two, client.getAudioId());
        assertTrue(client.isPlaying());
        client.pause();
        service.player.onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        // While paused, the same error leaves position at -1 until the player is rebuilt. Within
        // 2000 ms the same track is reopened at 0 and stays paused.
        assertEquals(-1, client.position());
        wait(2000);
        assertEquals(two, client.getAudioId());
        assertEquals(0, client.position());
        assertFalse(client.isPlaying());
    }

    @Test
    public void audioFocusDucksPausesAndResumes() throws Exception {
        play(0);
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        wait(1000);
        // Ducking lowers the volume to 0.2 within a second, and regaining focus brings it back to
        // 1.0 within two seconds.
        assertEquals(0.2f, service.playerHandler.volume, 0.001f);
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        wait(2000);
        assertEquals(1.0f, service.playerHandler.volume, 0.001f);

        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        device.idle();
        assertFalse(client.isPlaying());
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.idle();
        assertTrue(client.isPlaying());
        // After a transient loss, regaining focus resumes playback from near silence and fades up
        // to full volume within 2000 ms.
        assertTrue(service.playerHandler.volume < 0.1f);
        wait(2000);
        assertEquals(1.0f, service.playerHandler.volume, 0.001f);

        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        device.idle();
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        device.idle();
        // After a permanent loss, regaining focus does not resume playback.
        assertFalse(client.isPlaying());
    }

    @Test
    public void idleServiceSavesItsStateAndStopsAndANewOneRestoresIt() throws Exception {
        play(1);
        client.setRepeatMode(1);
        client.pause();
        wait(60000);
        // Paused but still bound, the service does not stop itself within a minute; it stops only
        // after a further minute once the client unbinds.
        assertFalse(shadowOf(service).isStoppedBySelf());
        device.service.unbind();
        wait(60000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A fresh instance gets its queue, position and repeat mode back on create alone, from the
        // state the stopped one saved.
        MediaPlaybackService restarted = Robolectric.buildService(MediaPlaybackService.class).create().get();
        assertArrayEquals(new long[] {one, two, three}, restarted.playList);
        assertEquals(1, restarted.playPos);
        assertEquals(1, restarted.repeatMode);
    }

    @Test
    public void dumpPrintsTheRecentPlayerEvents() throws Exception {
        play(0);
        wait(10000);
        StringWriter out = new StringWriter();
        service.dump(null, new PrintWriter(out, true), null);
        // Once one track has ended, the dump must include a "handleMessage 7" line among the
        // recent player events.
        assertTrue(out.toString().contains("handleMessage 7"));
    }
}
