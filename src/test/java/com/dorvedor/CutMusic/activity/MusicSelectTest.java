/*
 * Drives the music picker under Robolectric against five scanned library rows. It checks which
 * rows are listed, how a row's button plays and stops a track, and what the screen hands on. In
 * the default mode, checked rows go through the Next menu item to MusicEditActivity as a parcelled
 * list of AudioModel, and one or two tracks are accepted. With the "single" extra set to 1, the
 * checkboxes and the menu items disappear, and tapping a row finishes the screen with that track's
 * path and duration.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.model.AudioModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class MusicSelectTest extends AppTest {
    private String song;

    /**
     * Only the first row's path comes from tone(...); the other four are paths given to
     * scanned(...) alone. Of the five rows the tests expect three listed, which matches the mp3s
     * longer than 20000 ms: Short sits at exactly 20000 and Wave is a wav.
     */
    @Before
    public void phoneMusic() throws Exception {
        grantAll();
        song = tone("song.mp3", 25, 440);
        scanned(song, "Song", 25000);
        scanned("/music/second.mp3", "Second", 21000);
        scanned("/music/third.mp3", "Third", 300000);
        scanned("/music/short.mp3", "Short", 20000);
        scanned("/music/long.wav", "Wave", 300000);
    }

    /**
     * Rows load after setup returns, so the adapter count is polled first. populateItems then lays
     * out the row views that getChildAt reads; without it getChildAt finds no rows.
     */
    private ListView listed(MusicSelectActivity select) throws Exception {
        ListView list = select.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLongMp3sPlaysThemAndSendsTheCheckedOnesToCutting() throws Exception {
        MusicSelectActivity select = Robolectric.setupActivity(MusicSelectActivity.class);
        ListView list = listed(select);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Song", text(row, R.id.music_title));
        assertEquals("artist", text(row, R.id.music_artist));
        assertEquals(song, text(row, R.id.music_path));
        // The 25000 ms scanned for Song traces to 0 minutes and 25 seconds, shown as "0:25".
        assertEquals("0:25", text(row, R.id.music_duration));

        ImageView play = row.findViewById(R.id.music_action);
        play.performClick();
        assertEquals(DataSource.toDataSource(song), playing(select));
        assertEquals(R.drawable.icon_zanting, shadowOf(play.getDrawable()).getCreatedFromResId());
        // A second click on the same button stops playback and releases the player, so the field
        // is null and the icon goes back to icon_bofang.
        play.performClick();
        assertNull(ReflectionHelpers.getField(select, "mMediaPlayer"));
        assertEquals(R.drawable.icon_bofang, shadowOf(play.getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.check_box).performClick();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        Intent cut = shadowOf(select).getNextStartedActivity();
        assertEquals(MusicEditActivity.class.getName(), cut.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back makes the AudioModel extras pass
        // through their Parcelable code, as when the intent crosses to another activity, instead
        // of returning the objects that were put in.
        Parcel parcel = Parcel.obtain();
        cut.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ArrayList<AudioModel> audios = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("audios");
        assertEquals(1, audios.size());
        assertEquals(song, audios.get(0).getAudioPath());
        assertEquals("0:25", audios.get(0).getAudioDuration());
    }

    @Test
    public void nextTakesOneOrTwoTracks() throws Exception {
        MusicSelectActivity select = Robolectric.setupActivity(MusicSelectActivity.class);
        ListView list = listed(select);
        // With nothing checked, Next only shows a toast and starts no activity.
        select.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals("请选取音乐", ShadowToast.getTextOfLatestToast());
        // Checking all three rows goes past the two-track limit, so the next Next is refused with
        // the at-most-two toast.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.check_box).performClick();
        }
        select.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals("最多选取2首音乐", ShadowToast.getTextOfLatestToast());
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(list).populateItems();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.check_box)).isChecked());
        list.getChildAt(2).findViewById(R.id.check_box).performClick();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals(2, shadowOf(select).getNextStartedActivity().getParcelableArrayListExtra("audios").size());
    }

    @Test
    public void singlePickReturnsTheTappedTrack() throws Exception {
        MusicSelectActivity select = Robolectric.buildActivity(MusicSelectActivity.class,
                new Intent(app, MusicSelectActivity.class).putExtra("single", 1)).setup().get();
        ListView list = listed(select);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check_box).getVisibility());
        // A PopupMenu only supplies an empty Menu to run through the options-menu callbacks; zero
        // items afterwards means single mode offers no Next.
        Menu menu = new PopupMenu(select, list).getMenu();
        select.onCreateOptionsMenu(menu);
        select.onPrepareOptionsMenu(menu);
        assertEquals(0, menu.size());

        // A tap on row 0 (Song) finishes the screen, and the result intent carries its path and
        // "0:25".
        shadowOf(list).performItemClick(0);
        assertTrue(select.isFinishing());
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(song, picked.getStringExtra("path"));
        assertEquals("0:25", picked.getStringExtra("duration"));
    }
}
