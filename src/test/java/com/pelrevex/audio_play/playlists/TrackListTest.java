package com.pelrevex.audio_play.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevex.audio_play.Images;
import com.pelrevex.audio_play.MediaPlaybackActivity;
import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.artwork.ArtworkLoader;
import com.pelrevex.audio_play.stubs.Device;
import com.pelrevex.audio_play.util.MusicUtils;
import com.pelrevex.audio_play.util.TrackImageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class TrackListTest {
    private Device device;
    private ActivityController<PlaylistActivity> controller;
    private PlaylistActivity activity;
    private ListView list;
    private long alpha, beta, gamma;
    private int writes;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device = new Device();
        alpha = device.library.addTrack("Alpha", "Ann", "One", 185000);
        beta = device.library.addTrack("Beta", "Bob", "One", 999);
        gamma = device.library.addTrack("Gamma", "Cid", "Two", 61000);
        Images.setAlbumArt(device.library, alpha, Color.RED);
        controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        activity = controller.get();
        device.idle();
        list = activity.findViewById(android.R.id.list);
        activity.getContentResolver().registerContentObserver(Uri.parse("content://media"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        writes++;
                    }
                });
    }

    private static Uri trackUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    private String column(long id, String column) {
        return MusicUtils.queryString(activity.getContentResolver(), trackUri(id), column);
    }

    private View view(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    // checks the rows and picks an action from the multi-select menu
    private void act(int itemId, int... rows) {
        for (int row : rows)
            list.setItemChecked(row, true);
        // The multi-choice action mode is a private ListView field, read by reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(itemId, 0);
        device.idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(String text, int button) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText(text);
        dialog.getButton(button).performClick();
        device.idle();
    }

    @Test
    public void browseShowsEveryTrackWithDurationAndThumbnail() {
        assertEquals(3, list.getChildCount());
        assertEquals("Alpha", text(0, R.id.title));
        assertEquals("Ann", text(0, R.id.artist));
        assertEquals("3:05", text(0, R.id.duration));
        // Beta's 999 ms is under one second and gets no duration text.
        assertEquals("", text(1, R.id.duration));
        assertEquals("1:01", text(2, R.id.duration));
        // Beta shares album One with Alpha, so its thumbnail shows Alpha's red art; Gamma has no
        // art and gets the placeholder.
        assertEquals(Color.RED, Images.color((ImageView) view(1, R.id.icon)));
        assertEquals(Color.rgb(0x60, 0x64, 0x8b), Images.color((ImageView) view(2, R.id.icon)));
    }

    @Test
    public void tapPlaysTheListFromTheRowAndMarksOnlyThatRow() throws Exception {
        // Tapping row 2 plays the whole list from Gamma and opens the now-playing screen, as
        // MusicUtils.playAll does.
        list.performItemClick(list.getChildAt(2), 2, gamma);
        device.idle();
        assertEquals(gamma, MusicUtils.service.getAudioId());
        assertEquals(3, MusicUtils.service.getQueue().length);
        assertEquals(MediaPlaybackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After pause and resume, only the playing row keeps its indicator.
        controller.pause().resume();
        device.idle();
        assertEquals(View.INVISIBLE, view(0, R.id.play_indicator).getVisibility());
        assertEquals(View.VISIBLE, view(2, R.id.play_indicator).getVisibility());
    }

    @Test
    public void deleteAsksFirst() {
        // Action 10 asks before deleting, and the negative button keeps Alpha.
        act(10, 0);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        device.idle();
        assertEquals("Alpha", column(alpha, "title"));
        act(10, 0, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle();
        // queryString gives "" once the row is gone.
        assertEquals("", column(alpha, "title"));
        assertEquals(activity.getString(R.string.playlist_deleted_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("Gamma", text(0, R.id.title));
    }

    @Test
    public void setAndUnsetAsMusic() {
        // Action 15 clears is_music on rows 0 and 2 while Beta keeps "1"; action 14 sets it back.
        act(15, 0, 2);
        assertEquals("0", column(alpha, "is_music"));
        assertEquals("1", column(beta, "is_music"));
        assertEquals("0", column(gamma, "is_music"));
        act(14, 2);
        assertEquals("1", column(gamma, "is_music"));
    }

    @Test
    public void renameAsksOncePerTrackAndWritesOnlyChangedTitles() {
        // Action 16 opens one dialog per checked track in turn, each filled in with that track's
        // title.
        act(16, 0, 1, 2);
        assertEquals("Alpha", ((EditText) dialog().findViewById(R.id.dialog_edit_text)).getText().toString());
        answer("Alpha", AlertDialog.BUTTON_POSITIVE);
        // Confirming an unchanged title writes nothing, so the observer saw no change.
        assertEquals(0, writes);
        answer("Bravo", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bravo", column(beta, "title"));
        AlertDialog last = dialog();
        answer("Gone", AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the third dialog opens no further dialog and leaves Gamma's title alone.
        assertSame(last, dialog());
        assertEquals("Gamma", column(gamma, "title"));
    }

    @Test
    public void setArtistReachesEverySelectedTrack() {
        // Action 17 asks once, filled in with the first track's artist, and writes the answer to
        // every checked track, including those whose artist differed.
        act(17, 0, 1, 2);
        assertEquals("Ann", ((EditText) dialog().findViewById(R.id.dialog_edit_text)).getText().toString());
        AlertDialog only = dialog();
        answer("Ann", AlertDialog.BUTTON_POSITIVE);
        assertSame(only, dialog());
        assertEquals("Ann", column(alpha, "artist"));
        assertEquals("Ann", column(beta, "artist"));
        assertEquals("Ann", column(gamma, "artist"));
    }

    @Test
    public void trackImageIsPickedStoredAndPreferred() throws Exception {
        act(18, 0);
        // Action 18 starts a content picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.fromFile(Images.file(Color.BLUE));
        // The returned image URI is stored for Alpha and then outranks its red album art.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, new TrackImageStore(activity).getImageUri(alpha));
        assertEquals(Color.BLUE, new ArtworkLoader(activity).getArtwork(alpha, 1, 0, true).getPixel(0, 0));
    }
}
