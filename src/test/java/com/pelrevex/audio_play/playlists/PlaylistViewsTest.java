/*
 * Robolectric tests of PlaylistActivity's views and its playlist actions: adding checked tracks to
 * a playlist, creating a playlist, showing and editing a playlist's members, the play queue, and
 * recently added tracks with their week setting. setUp adds three tracks and a playlist named Mix
 * whose only member is Beta at play order 1, then opens the launcher with no intent, which lists
 * every track. Views behind the launcher's options menu are built from the intent the launcher
 * started. Each view's rows are read back as titles, with a star on the row marked as playing.
 */
package com.pelrevex.audio_play.playlists;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrevex.audio_play.R;
import com.pelrevex.audio_play.stubs.Device;
import com.pelrevex.audio_play.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistViewsTest {
    private Device device;
    private PlaylistActivity launcher;
    private long alpha, beta, gamma, mix;

    @Before
    public void setUp() {
        // AsyncTasks run inline, so list queries finish during setup and idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device = new Device();
        alpha = device.library.addTrack("Alpha", "Ann", "One", 185000);
        beta = device.library.addTrack("Beta", "Bob", "One", 200000);
        gamma = device.library.addTrack("Gamma", "Cid", "Two", 61000);
        ContentValues name = new ContentValues();
        name.put("name", "Mix");
        // The insert returns a URI ending in the new playlist's id.
        mix = ContentUris.parseId(device.library.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name));
        addMember(beta, 1);
        launcher = open(null).get();
    }

    private void addMember(long track, int order) {
        ContentValues member = new ContentValues();
        member.put("audio_id", track);
        member.put("play_order", order);
        device.library.insert(members(), member);
    }

    private Uri members() {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", mix);
    }

    private ActivityController<PlaylistActivity> open(Intent intent) {
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class, intent).setup();
        device.idle();
        return controller;
    }

    // opens the view that the launcher's options menu item leads to
    private ActivityController<PlaylistActivity> openFromMenu(int itemId) {
        Menu menu = shadowOf(launcher).getOptionsMenu();
        // The menu is prepared first so that its items match the current state before the action
        // runs.
        launcher.onPrepareOptionsMenu(menu);
        menu.performIdentifierAction(itemId, 0);
        // Builds whatever activity the menu action started, taken from the launcher's queue of
        // started activities.
        return open(shadowOf(launcher).getNextStartedActivity());
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    private static String titles(Activity activity) {
        StringBuilder titles = new StringBuilder();
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            titles.append(((TextView) row.findViewById(R.id.title)).getText())
                    .append(row.findViewById(R.id.play_indicator).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return titles.toString().trim();
    }

    private ActionMode select(Activity activity, int... rows) {
        for (int row : rows)
            list(activity).setItemChecked(row, true);
        // The multi-choice action mode lives in a private ListView field and is read by
        // reflection.
        return ReflectionHelpers.getField(list(activity), "mChoiceActionMode");
    }

    private long[] memberTracks() {
        // Members are returned in play order, the order the assertions expect.
        Cursor cursor = launcher.getContentResolver().query(members(), new String[] {"audio_id"}, null, null, "play_order");
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++)
            ids[i] = cursor.getLong(0);
        cursor.close();
        return ids;
    }

    @Test
    public void addToPlaylistAppendsCheckedTracks() {
        ActionMode mode = select(launcher, 0, 2);
        // Action item 1 holds the playlist submenu: the new-playlist entry first, then the
        // playlists by name.
        SubMenu playlists = mode.getMenu().findItem(1).getSubMenu();
        assertEquals("New playlist", playlists.getItem(0).getTitle().toString());
        assertEquals("Mix", playlists.getItem(1).getTitle().toString());
        // Id 3 finds the Mix entry, the only playlist, so Alpha and Gamma follow Beta at orders 2
        // and 3.
        mode.getMenu().performIdentifierAction(3, 0);
        assertArrayEquals(new long[] {beta, alpha, gamma}, memberTracks());
    }

    @Test
    public void newPlaylistIsCreatedUnderTheTypedNameOnly() {
        select(launcher, 0).getMenu().performIdentifierAction(4, 0);
        // Item 4 started the create screen for a result.
        Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
        CreatePlaylistActivity activity = Robolectric.buildActivity(CreatePlaylistActivity.class, create).setup().get();
        EditText name = activity.findViewById(R.id.playlist_name);
        // A blank name is refused and the screen stays open.
        name.setText(" ");
        activity.findViewById(R.id.create).performClick();
        assertFalse(activity.isFinishing());
        name.setText("Road");
        activity.findViewById(R.id.create).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SubMenu playlists = select(launcher, 1).getMenu().findItem(1).getSubMenu();
        assertEquals(3, playlists.size());
        // In name order, Road comes after Mix.
        assertEquals("Road", playlists.getItem(2).getTitle().toString());
    }

    @Test
    public void playlistViewShowsPlayOrderAndRemovesCheckedTracks() {
        // Play order 0 puts Gamma before Beta, although it was added later.
        addMember(gamma, 0);
        // Options item 3 leads here to the Mix playlist view.
        PlaylistActivity playlist = openFromMenu(3).get();
        assertEquals("Gamma Beta", titles(playlist));
        ActionMode mode = select(playlist, 0);
        // Action 14, set as music, is not offered inside a playlist.
        assertNull(mode.getMenu().findItem(14));
        // Item 20 removes the checked row from the playlist, and the action mode stays open
        // afterwards.
        mode.getMenu().performIdentifierAction(20, 0);
        assertNotNull(ReflectionHelpers.getField(list(playlist), "mChoiceActionMode"));
        assertArrayEquals(new long[] {beta}, memberTracks());
        // The list shows the change once pending work has run.
        device.idle();
        assertEquals("Beta", titles(playlist));
    }

    @Test
    public void queueViewShowsQueueOrderWithTheCurrentTrackMarked() {
        // Queue of Gamma, Alpha and Beta with Alpha current at position 1; options item 6 shows it
        // in queue order with Alpha starred.
        device.service.get().open(new long[] {gamma, alpha, beta}, 1);
        assertEquals("Gamma Alpha* Beta", titles(openFromMenu(6).get()));
    }

    @Test
    public void recentlyAddedFollowsTheWeeksPicked() {
        ContentValues old = new ContentValues();
        // date_added is in seconds: Beta is 10 days old and Gamma 20.
        old.put("date_added", System.currentTimeMillis() / 1000 - 10 * 24 * 3600);
        device.library.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, beta), old, null, null);
        old.put("date_added", System.currentTimeMillis() / 1000 - 20 * 24 * 3600);
        device.library.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gamma), old, null, null);
        ActivityController<PlaylistActivity> recent = openFromMenu(7);
        // With the default of two weeks, 14 days, Gamma is left out.
        assertEquals("Alpha Beta", titles(recent.get()));

        // The next activity the launcher started is the week selector.
        WeekSelector selector = Robolectric.buildActivity(WeekSelector.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Position 1 goes with the default of two weeks.
        assertEquals(1, selector.weekPicker.getCurrentSelectedPos());
        selector.weekPicker.setValue(1);
        // Cancel leaves numweeks at its default of 2.
        selector.findViewById(R.id.cancel).performClick();
        assertEquals(2, PrefsHelper.getPrefInt(launcher, "numweeks", 2));
        selector = Robolectric.buildActivity(WeekSelector.class).setup().get();
        selector.weekPicker.setValue(3);
        selector.findViewById(R.id.ok).performClick();
        assertEquals(3, PrefsHelper.getPrefInt(launcher, "numweeks", 2));
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Pausing and resuming reloads the view, and three weeks, 21 days, now take in Gamma.
        recent.pause().resume();
        device.idle();
        assertEquals("Alpha Beta Gamma", titles(recent.get()));
    }
}
