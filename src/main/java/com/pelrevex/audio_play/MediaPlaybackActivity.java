/*
 * Shows the service's current track and lets the user control it. onStart binds to the music
 * service and registers PlaybackReceiver for the metachanged and playstatechanged broadcasts, and
 * onStop undoes both, so service is non-null only while connected and every method checks it
 * first. Once connected, the track labels, play icon and progress bar are filled in, and a refresh
 * loop keeps the progress current: message 1 on uiHandler calls refreshProgress, which returns the
 * delay until the next message. Artwork loads off the main thread: updateTrackInfo sends message 3
 * to artworkHandler on the artwork LooperThread, and message 4 on uiHandler carries the resulting
 * bitmap.
 */
package com.pelrevex.audio_play;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrevex.audio_play.artwork.ArtworkLoader;
import com.pelrevex.audio_play.util.ContextWrapperHolder;
import com.pelrevex.audio_play.util.MusicUtils;

/**
 * The now-playing screen: shows the service's current track and its progress, and drives it.
 */
public class MediaPlaybackActivity extends Activity implements ServiceConnection, Handler.Callback {
    IMusicService service;
    final Handler uiHandler = new Handler(Looper.getMainLooper(), this);
    ArtworkLoader artworkLoader;
    long lastSeekEventTime;
    /**
     * Position to display in ms; -1 means ask the service, while scanBackward sets a value of 0 or
     * more during a scan so the bar follows the scan.
     */
    long posOverride = -1;
    /**
     * Track length in ms cached by updateTrackInfo and used as the divisor in refreshProgress; 0
     * or -1 leaves the bar at zero.
     */
    long duration;
    boolean fromTouch;
    LooperThread artworkThread;
    private ArtworkHandler artworkHandler;
    private final PlaybackReceiver receiver = new PlaybackReceiver(this);
    private ContextWrapperHolder token;
    /**
     * Set in onStop so that a refresh already running does not schedule another tick.
     */
    private boolean paused;
    /**
     * Service position when the rew long-press began; each scan step counts back from it.
     */
    private long startSeekPos;
    private TextView trackName;
    private TextView artistName;
    private TextView albumName;
    private TextView currentTime;
    private TextView totalTime;
    private SeekBar progress;
    private ImageButton pauseButton;
    private ImageView artwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        trackName = findViewById(R.id.trackname);
        artistName = findViewById(R.id.artistname);
        albumName = findViewById(R.id.albumname);
        currentTime = findViewById(R.id.currenttime);
        totalTime = findViewById(R.id.totaltime);
        artwork = findViewById(R.id.album);
        artworkLoader = new ArtworkLoader(this);
        artworkThread = new LooperThread("artwork");
        // Artwork requests run on the artwork thread's looper, so loading never blocks the UI
        // thread.
        artworkHandler = new ArtworkHandler(this, artworkThread.getLooper());

        findViewById(R.id.prev).setOnClickListener(new PrevClickListener(this));
        RepeatingImageButton rew = findViewById(R.id.rew);
        rew.setOnClickListener(new RestartOrPreviousClickListener(this));
        // While rew is held, TrackSelectListener is called every 260 ms; a short tap goes to
        // RestartOrPreviousClickListener instead.
        rew.setRepeatListener(new TrackSelectListener(this), 260);
        pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(new PlayPauseClickListener(this));
        findViewById(R.id.next).setOnClickListener(new NextClickListener(this));
        findViewById(R.id.stop).setOnClickListener(new StopClickListener(this));
        progress = findViewById(R.id.progress);
        // The bar counts in thousandths of the track, which matches the 1000 * pos / duration
        // scaling in refreshProgress.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBarListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before binding so the refresh loop started in onServiceConnected is allowed to
        // reschedule.
        paused = false;
        token = MusicUtils.bindToService(this, this);
        IntentFilter filter = new IntentFilter("com.pelrevex.audio_play.metachanged");
        filter.addAction("com.pelrevex.audio_play.playstatechanged");
        // From API 33 a dynamic receiver must declare whether it is exported; the service sends
        // these broadcasts with its own package set, so a non-exported receiver still gets them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        paused = true;
        // Drops the pending refresh tick; together with paused this ends the loop until the next
        // connection.
        uiHandler.removeMessages(1);
        unregisterReceiver(receiver);
        MusicUtils.unbindFromService(token);
        // Views can still fire before the next bind, so clearing this makes their calls return
        // early.
        service = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The thread is created in onCreate, so it is ended here rather than in onStop.
        artworkThread.quit();
        super.onDestroy();
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Set first, because the update methods below return early while service is null.
        service = IMusicService.Stub.asInterface(binder);
        updateTrackInfo();
        updatePlayState();
        // The delay that refreshProgress returns starts the refresh loop.
        queueNextRefresh(refreshProgress());
    }

    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public boolean handleMessage(Message msg) {
        // Message 1 is the refresh tick: it redraws the progress and queues the next tick.
        if (msg.what == 1) {
            queueNextRefresh(refreshProgress());
        } else if (msg.what == 4) {
            // A null bitmap means no artwork was found, so the unknown-album image is shown.
            if (msg.obj == null)
                artwork.setImageResource(R.drawable.albumart_mp_unknown_list);
            else
                artwork.setImageBitmap((Bitmap) msg.obj);
        }
        return true;
    }

    void updateTrackInfo() {
        if (service == null)
            return;
        try {
            trackName.setText(service.getTrackName());
            artistName.setText(service.getArtistName());
            albumName.setText(service.getAlbumName());
            // The service reports -1 when no track is loaded; for example, 245000 ms is shown as
            // formatDuration(245).
            duration = service.duration();
            totalTime.setText(MusicUtils.formatDuration(this, (int) (duration / 1000)));
            // Drops a still-pending request for an earlier track, so fast track changes load only
            // the latest artwork.
            artworkHandler.removeMessages(3);
            artworkHandler.obtainMessage(3,
                    new AlbumSongPair(service.getAlbumId(), service.getAudioId())).sendToTarget();
        } catch (RemoteException e) {
        }
    }

    void updatePlayState() {
        try {
            // With no service, the play icon is shown.
            pauseButton.setImageResource(service != null && service.isPlaying()
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } catch (RemoteException e) {
        }
    }

    void togglePlayPause() {
        if (service == null)
            return;
        try {
            if (service.isPlaying())
                service.pause();
            else
                service.play();
            // The returned delay is ignored; the tick already queued keeps the loop going.
            refreshProgress();
            updatePlayState();
        } catch (RemoteException e) {
        }
    }

    void playNext() {
        if (service == null)
            return;
        try {
            service.next();
        } catch (RemoteException e) {
        }
    }

    void playPrevious() {
        if (service == null)
            return;
        try {
            service.prev();
        } catch (RemoteException e) {
        }
    }

    /**
     * Shows the position and returns the delay in ms until it should be shown again.
     */
    long refreshProgress() {
        if (service == null)
            return 500;
        try {
            long pos = posOverride < 0 ? service.position() : posOverride;
            // Both checks guard the division: an unloaded track reports -1 for position and
            // duration.
            if (pos >= 0 && duration > 0) {
                currentTime.setText(MusicUtils.formatDuration(this, (int) (pos / 1000)));
                // The multiplication comes first in long arithmetic to keep precision; for
                // example, pos 61000 and duration 244000 give 250.
                progress.setProgress((int) (1000 * pos / duration));
            } else {
                currentTime.setText("");
                progress.setProgress(0);
            }
            // While playing, the next refresh lands where the seconds display changes: at pos
            // 61300 the delay is 1000 - 300 = 700 ms. While paused it polls every 500 ms.
            return service.isPlaying() ? 1000 - pos % 1000 : 500;
        } catch (RemoteException e) {
            return 500;
        }
    }

    void queueNextRefresh(long delay) {
        if (!paused) {
            // Removing first means only one tick is ever pending, so repeated calls cannot start
            // parallel loops.
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessageDelayed(1, delay);
        }
    }

    // While rew is held, seeks back ten times as fast as the time held; -1 marks the release.
    void scanBackward(int repeatCount, long heldFor) {
        if (service == null)
            return;
        try {
            // The first call, made at the long press itself, only records where the scan starts.
            if (repeatCount == 0) {
                startSeekPos = service.position();
                return;
            }
            // For example, start 90000 held for 2000 ms gives 90000 - 20000 = 70000; the result
            // stops at 0.
            long newPos = Math.max(0, startSeekPos - heldFor * 10);
            service.seek(newPos);
            // On release (-1), the override is cleared so the display reads the service again.
            posOverride = repeatCount < 0 ? -1 : newPos;
            refreshProgress();
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1 is a checkable repeat-current toggle.
        menu.add(0, 1, 0, R.string.repeat_current).setCheckable(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Repeat mode 1 shows the item as checked.
            menu.findItem(1).setChecked(service != null && service.getRepeatMode() == 1);
        } catch (RemoteException e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, or any item while unbound, go to the default handling.
        if (item.getItemId() != 1 || service == null)
            return super.onOptionsItemSelected(item);
        try {
            // Switches between 1 and 0, and any other mode becomes 1; the service re-prepares the
            // next track when the mode changes.
            service.setRepeatMode(service.getRepeatMode() == 1 ? 0 : 1);
        } catch (RemoteException e) {
        }
        return true;
    }
}
