/*
 * Plays the queue in playList from playPos through its Player. Clients call ServiceStub, which
 * forwards to these methods. open replaces the queue; openCurrent loads the track at playPos into
 * the player and the metadata cursor, broadcasts metachanged and prepares the next track. play and
 * pause flip supposedToBePlaying and broadcast playstatechanged. saveState stores the queue,
 * position, seek position and repeat mode, and onCreate restores them. After unbinding while
 * stopped, after a pause or after a start command, gotoIdleState schedules a stop 60 s later, and
 * binding cancels it.
 */
package com.pelrevex.audio_play.util;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.pelrevex.audio_play.IMusicService;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Plays the queue (playList) from playPos through its Player. Clients bind to it and use it
 * through IMusicService; when nothing keeps it busy it saves its state and stops itself.
 */
public class MediaPlaybackService extends Service {
    private static final int IDLE_DELAY = 60000;

    final MediaPlayerHandler playerHandler = new MediaPlayerHandler(this);
    final StopSelfHandler delayedStopHandler = new StopSelfHandler(this);
    PowerManager.WakeLock wakeLock;
    Player player;
    Cursor cursor;
    long[] playList = new long[0];
    /**
     * -1 until a queue has been opened or restored.
     */
    int playPos = -1;
    /**
     * Index of the prepared next track, or -1 when there is none.
     */
    int nextPlayPos = -1;
    /**
     * 1 repeats the current track; 0 does not.
     */
    int repeatMode;
    /**
     * The requested state, which isPlaying reports, rather than the player's own state.
     */
    boolean supposedToBePlaying;
    boolean pausedByFocusLoss;
    boolean serviceInUse;
    /**
     * Start id from the most recent onStartCommand.
     */
    int serviceStartId = -1;
    private AudioManager audioManager;
    private AudioFocusListener focusListener;
    private final IBinder binder = new ServiceStub(this);

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        focusListener = new AudioFocusListener(this);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "audio_play:playback");
        // Not reference counted, so one release frees it however many times it was acquired.
        wakeLock.setReferenceCounted(false);
        player = new Player(this);

        // restore the queue, position and repeat mode that saveState stored
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String queue = prefs.getString("queue", "");
        if (queue.length() > 0) {
            // For example, "12,7,40" becomes [12, 7, 40].
            String[] ids = queue.split(",");
            playList = new long[ids.length];
            for (int i = 0; i < ids.length; i++)
                playList[i] = Long.parseLong(ids[i]);
            // Clamps the saved index into the queue: curpos 5 with 3 tracks gives 2.
            playPos = Math.max(0, Math.min(prefs.getInt("curpos", 0), playList.length - 1));
            repeatMode = prefs.getInt("repeatmode", 0);
            openCurrent();
            // Runs after openCurrent, because seek returns -1 until the player is initialized.
            seek(prefs.getLong("seekpos", 0));
        }
    }

    @Override
    public void onDestroy() {
        player.stop();
        audioManager.abandonAudioFocus(focusListener);
        // Clears pending messages so none run after the service is gone.
        playerHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.removeCallbacksAndMessages(null);
        if (cursor != null)
            cursor.close();
        wakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new client cancels the pending idle stop.
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        // Saves everything, queue included, when the last client leaves.
        saveState(true);
        // While playing the service stays up; otherwise the idle countdown starts.
        if (!supposedToBePlaying)
            gotoIdleState();
        // true makes later binds arrive through onRebind.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        // Each start command schedules the idle stop; START_STICKY asks the system to recreate the
        // service if it is killed.
        gotoIdleState();
        return START_STICKY;
    }

    private void gotoIdleState() {
        // Removing first leaves exactly one pending stop, due 60 s after the latest call.
        delayedStopHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.sendEmptyMessageDelayed(0, IDLE_DELAY);
    }

    void saveState(boolean full) {
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        if (full) {
            StringBuilder queue = new StringBuilder();
            // The separator is skipped before the first id, so [12, 7, 40] gives "12,7,40".
            for (long id : playList)
                queue.append(queue.length() == 0 ? "" : ",").append(id);
            editor.putString("queue", queue.toString());
        }
        editor.putInt("curpos", playPos);
        // position() is -1 with no track loaded, which is stored as 0.
        editor.putLong("seekpos", Math.max(0, position()));
        editor.putInt("repeatmode", repeatMode);
        EditorCompat.apply(editor);
    }

    Cursor getCursorForId(long id) {
        Cursor c = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[] {"_id", "title", "artist", "album", "album_id"}, null, null, null);
        // A missing row yields null rather than an empty cursor, so getColumn returns null for it.
        if (c != null && !c.moveToFirst()) {
            c.close();
            c = null;
        }
        return c;
    }

    void notifyChange(String what) {
        AppLogger.record(what);
        // setPackage limits delivery to this app's receivers.
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
    }

    // prepares the track after the current one, none at the end or when repeating this one
    void onMetaChanged() {
        // With 3 tracks, playPos 0 gives 1 and playPos 2 gives -1; repeat mode 1 always gives -1.
        nextPlayPos = repeatMode == 1 || playPos + 1 >= playList.length ? -1 : playPos + 1;
        player.setNextDataSource(nextPlayPos < 0 ? -1 : playList[nextPlayPos]);
        // Only the position and mode can have changed, so the queue is not rewritten.
        saveState(false);
    }

    void openCurrent() {
        // The old cursor is closed even when the queue is empty, leaving cursor null and the
        // metadata empty.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (playList.length == 0)
            return;
        // playPos must index the queue; open passes its position through without checking it.
        cursor = getCursorForId(playList[playPos]);
        player.setDataSource(playList[playPos]);
        notifyChange("com.pelrevex.audio_play.metachanged");
        onMetaChanged();
    }

    public void open(long[] list, int position) {
        // Copied so later changes to the caller's array leave the queue alone.
        playList = list.clone();
        playPos = position;
        openCurrent();
        saveState(true);
    }

    public void play() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // A player that is not ready gets one reload; if it is still not ready, play does nothing.
        if (!player.initialized)
            openCurrent();
        if (!player.initialized)
            return;
        player.start();
        playerHandler.removeMessages(5);
        playerHandler.sendEmptyMessage(6);
        // The broadcast goes out only on a real change from stopped to playing.
        if (!supposedToBePlaying) {
            supposedToBePlaying = true;
            notifyChange("com.pelrevex.audio_play.playstatechanged");
        }
    }

    public void pause() {
        playerHandler.removeMessages(6);
        if (supposedToBePlaying) {
            player.pause();
            supposedToBePlaying = false;
            notifyChange("com.pelrevex.audio_play.playstatechanged");
        }
        // Even an already paused service restarts its idle countdown.
        gotoIdleState();
    }

    public void stop() {
        pause();
        player.stop();
    }

    public void prev() {
        if (playList.length == 0)
            return;
        // Going back from the first track wraps to the last: with 4 tracks, 0 becomes 3.
        playPos = playPos > 0 ? playPos - 1 : playList.length - 1;
        openCurrent();
        play();
    }

    // force: the user asked for the next track, so the end of the queue wraps to its start
    void gotoNext(boolean force) {
        if (playList.length == 0)
            return;
        // Reaching the end stops playback unless forced; a forced next with 3 tracks at 2 wraps to
        // 0.
        if (playPos + 1 >= playList.length && !force) {
            stop();
            return;
        }
        playPos = (playPos + 1) % playList.length;
        openCurrent();
        play();
    }

    public long seek(long position) {
        if (!player.initialized)
            return -1;
        // Clamps into the track: -500 becomes 0, and a value past the end becomes the duration.
        position = Math.max(0, Math.min(position, player.duration()));
        player.seek(position);
        return position;
    }

    public long position() {
        return player.initialized ? player.position() : -1;
    }

    public long duration() {
        return player.initialized ? player.duration() : -1;
    }

    public boolean isPlaying() {
        return supposedToBePlaying;
    }

    long getAudioId() {
        // -1 when the queue is empty or before a queue is opened.
        return playPos >= 0 && playPos < playList.length ? playList[playPos] : -1;
    }

    private String getColumn(String column) {
        // getCursorForId leaves the cursor on its only row; getColumnIndexOrThrow throws if the
        // column was not queried.
        return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // dumpsys output for this service shows the recent AppLogger entries.
        AppLogger.dumpRecent(writer);
    }

    /**
     * Binder stub that forwards each IMusicService call to the service.
     */
    static class ServiceStub extends IMusicService.Stub {
        final MediaPlaybackService service;

        ServiceStub(MediaPlaybackService service) {
            this.service = service;
        }

        public long position() {
            return service.position();
        }

        public long duration() {
            return service.duration();
        }

        public long seek(long position) {
            return service.seek(position);
        }

        public void play() {
            service.play();
        }

        public void pause() {
            service.pause();
        }

        public void stop() {
            service.stop();
        }

        public void prev() {
            service.prev();
        }

        public void next() {
            // A user's next is forced, so it wraps at the end of the queue.
            service.gotoNext(true);
        }

        public boolean isPlaying() {
            return service.isPlaying();
        }

        public long getAudioId() {
            return service.getAudioId();
        }

        public long getAlbumId() {
            String id = service.getColumn("album_id");
            // The album id is read as text and parsed; -1 when no track cursor is open.
            return id == null ? -1 : Long.parseLong(id);
        }

        public String getTrackName() {
            return service.getColumn("title");
        }

        public String getArtistName() {
            return service.getColumn("artist");
        }

        public String getAlbumName() {
            return service.getColumn("album");
        }

        public long[] getQueue() {
            // Returns a copy, so callers cannot change the queue.
            return service.playList.clone();
        }

        public void open(long[] list, int position) {
            service.open(list, position);
        }

        public int getRepeatMode() {
            return service.repeatMode;
        }

        public void setRepeatMode(int mode) {
            service.repeatMode = mode;
            // Re-running onMetaChanged re-prepares the next track for the new mode at once and
            // saves it.
            service.onMetaChanged();
        }
    }
}
