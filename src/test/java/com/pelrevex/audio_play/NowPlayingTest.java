/*
 * Robolectric tests of the now-playing screen running against a stub device. setUp adds two
 * tracks, gives only Alpha red art and queues Alpha then Beta at index 0 before the activity is
 * built, so the screen starts on Alpha. Helpers click views, advance the main looper's clock, and
 * read back text, the pause button's image and the service state. device.idle follows most actions
 * so that service and screen updates are delivered before the asserts run.
 */
package com.pelrevex.audio_play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrevex.audio_play.stubs.Device;
import com.pelrevex.audio_play.util.MediaPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    private Device device;
    private MediaPlaybackService service;
    private MediaPlaybackActivity activity;
    private long alpha, beta;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        alpha = device.library.addTrack("Alpha", "Ann", "One", 185000);
        beta = device.library.addTrack("Beta", "Bob", "Two", 200000);
        Images.setAlbumArt(device.library, alpha, Color.RED);
        service = device.service.get();
        service.open(new long[] {alpha, beta}, 0);
        activity = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        device.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        device.idle();
    }

    private void wait(int millis) {
        // Advances the main looper's fake clock, running the delayed messages that fall due, such
        // as progress refreshes and seek throttling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int buttonImage() {
        return shadowOf(((ImageView) activity.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId();
    }

    private void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void showsTheTrackItsArtworkAndProgress() {
        assertEquals("Alpha", text(R.id.trackname));
        assertEquals("Ann", text(R.id.artistname));
        assertEquals("One", text(R.id.albumname));
        // Alpha's 185000 ms shown as minutes and zero-padded seconds.
        assertEquals("3:05", text(R.id.totaltime));
        // Artwork loads on the activity's own thread, so that looper runs first and device.idle
        // then delivers the result to the view.
        shadowOf(activity.artworkThread.getLooper()).idle();
        device.idle();
        assertEquals(Color.RED, Images.color((ImageView) activity.findViewById(R.id.album)));
        service.play();
        wait(61500);
        assertEquals("1:01", text(R.id.currenttime));
        // The bar runs from 0 to 1000, and about 61 s of 185 s gives 61000 × 1000 / 185000 =
        // 329.7, truncated to 329.
        assertEquals(329, ((SeekBar) activity.findViewById(R.id.progress)).getProgress());
        activity.findViewById(R.id.next).performClick();
        device.idle();
        assertEquals("Beta", text(R.id.trackname));
        shadowOf(activity.artworkThread.getLooper()).idle();
        device.idle();
        // Beta has no art, so the placeholder colour appears.
        assertEquals(Color.rgb(0x60, 0x64, 0x8b), Images.color((ImageView) activity.findViewById(R.id.album)));
    }

    @Test
    public void transportButtonsDriveTheService() {
        // The first tap starts playback; the icon shows pause while playing and play while paused.
        click(R.id.pause);
        assertTrue(service.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, buttonImage());
        click(R.id.pause);
        assertFalse(service.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, buttonImage());
        click(R.id.next);
        assertEquals("Beta", text(R.id.trackname));
        click(R.id.prev);
        assertEquals("Alpha", text(R.id.trackname));
        click(R.id.stop);
        assertFalse(service.isPlaying());
        // After stop the service reports position -1.
        assertEquals(-1, service.position());
    }

    @Test
    public void rewGoesBackEarlyAndRestartsLater() {
        click(R.id.next);
        wait(1500);
        // At 1.5 s into Beta, rew goes back to the previous track, Alpha.
        click(R.id.rew);
        assertEquals("Alpha", text(R.id.trackname));
        wait(5000);
        // At 5 s into Alpha, rew instead restarts it from 0 and keeps it playing.
        click(R.id.rew);
        assertEquals("Alpha", text(R.id.trackname));
        assertEquals(0, service.position());
        assertTrue(service.isPlaying());
    }

    @Test
    public void holdingRewScansBackwards() {
        service.play();
        wait(20000);
        View rew = activity.findViewById(R.id.rew);
        touch(rew, MotionEvent.ACTION_DOWN);
        // Holding rew for 1.5 s after 20 s of play scans backwards, leaving the position between 0
        // and 15 s without leaving Alpha.
        wait(1500);
        touch(rew, MotionEvent.ACTION_UP);
        device.idle();
        long position = service.position();
        assertTrue("position " + position, position > 0 && position < 15000);
        assertEquals("Alpha", text(R.id.trackname));
    }

    @Test
    public void draggingTheSeekBarSeeksAtMostEvery250ms() {
        SeekBar bar = activity.findViewById(R.id.progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        wait(1000);
        listener.onStartTrackingTouch(bar);
        // 500 of 1000 on Alpha's 185000 ms is 92500 ms.
        listener.onProgressChanged(bar, 500, true);
        device.idle();
        assertEquals(92500, service.position());
        wait(100);
        // Only 100 ms after the last seek, inside the 250 ms window, so the position does not
        // move.
        listener.onProgressChanged(bar, 100, true);
        device.idle();
        assertEquals(92500, service.position());
        wait(200);
        // 300 ms after the last seek the change goes through: 100 of 1000 gives 18500 ms.
        listener.onProgressChanged(bar, 100, true);
        listener.onStopTrackingTouch(bar);
        device.idle();
        assertEquals(18500, service.position());
    }

    @Test
    public void repeatCurrentTrackTogglesFromTheMenu() throws Exception {
        // Menu item 1 switches the repeat mode between 0 and 1.
        shadowOf(activity).clickMenuItem(1);
        assertEquals(1, activity.service.getRepeatMode());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(0, activity.service.getRepeatMode());
    }
}
