/*
 * Exercises the recording screen. The record button toggles a MediaRecorder whose output lands in
 * Config.RINGTONE_DIR, and the elapsed time shows while it runs. After stopping, a popup either
 * opens the clip in Music2EditActivity or saves it to MediaStore as a ringtone. A background
 * track, built in from raw resources or picked through MusicSelectActivity in single mode, plays
 * from its own controls and again when a recording starts. Recordings of about a second come from
 * aSecondPasses(), which lets real time and looper time run together.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class RecorderTest extends AppTest {
    private ActivityController<RecorderActivity> screen;
    private RecorderActivity recorder;

    /**
     * The controller is kept beside the activity so a test can drive the lifecycle later, as the
     * last test does with pause, stop, restart and resume.
     */
    @Before
    public void openRecorder() {
        grantAll();
        screen = Robolectric.buildActivity(RecorderActivity.class).setup();
        recorder = screen.get();
    }

    /** Lets a second of real time pass while the app samples the microphone; it times with the wall clock. */
    private static void aSecondPasses() throws InterruptedException {
        // Each pass sleeps 50 ms of real time and advances the main looper 100 ms, so posted
        // sampling tasks run while the wall clock moves. About twenty passes fit in the second,
        // taking the looper's clock roughly two seconds ahead, well past the 20 ms of uptime
        // Microphone needs before a stop.
        long end = System.currentTimeMillis() + 1000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void recordingShowsItsTimeThenEditsOrSavesAsRingtone() throws Exception {
        // The first click starts recording to a new alarm_<digits>.mp3 in Config.RINGTONE_DIR,
        // whose directory must exist. While it runs, the tips line reads the completed string.
        recorder.record_btn.performClick();
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "mMediaRecorder");
        File file = new File(shadowOf(microphone).getOutputPath());
        assertEquals(Config.RINGTONE_DIR, file.getParent());
        assertTrue(file.getName().matches("alarm_\\d+\\.mp3") && file.getParentFile().isDirectory());
        assertEquals(app.getString(R.string.completed), recorder.tv_record_tips.getText().toString());
        aSecondPasses();
        // After about a second the elapsed time reads "0:1": minutes, then seconds with no leading
        // zero.
        assertEquals("0:1", recorder.tv_current_time.getText().toString());
        recorder.record_btn.performClick();
        assertEquals(app.getString(R.string.click_to_record), recorder.tv_record_tips.getText().toString());

        // The edit button passes only the file name under "audio", not the full path. Microphone's
        // stop() wrote a tone as long as the wall-clock time recorded, so the edit screen built
        // from that intent shows the clip's length as "0:1".
        popup().getContentView().findViewById(R.id.edit_audio_btn).performClick();
        Intent edit = shadowOf(recorder).getNextStartedActivity();
        assertEquals(Music2EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getName(), edit.getStringExtra("audio"));
        View clip = Robolectric.buildActivity(Music2EditActivity.class, edit).setup().get().getWindow().getDecorView();
        assertEquals("0:1", ((TextView) clip.findViewById(R.id.tv_duration)).getText().toString());

        recorder.record_btn.performClick();
        aSecondPasses();
        recorder.record_btn.performClick();
        // audioFile is read after the second stop and before saving, since the save button files
        // that path.
        String saved = ReflectionHelpers.getField(recorder, "audioFile");
        popup().getContentView().findViewById(R.id.save_audio_btn).performClick();
        // getContentUriForPath picks the volume URI from the path, and the row is found by its
        // _data. Dividing DURATION by 1000 in integer math gives 1 for anything from 1000 to 1999
        // ms, e.g. 1040 gives 1, and IS_RINGTONE must be 1.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.getContentUriForPath(saved),
                new String[]{MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.IS_RINGTONE},
                MediaStore.MediaColumns.DATA + "=?", new String[]{saved}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getLong(0) / 1000);
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void builtInTrackPlaysFromItsRowAndWhileRecording() {
        // Built-in tracks play through android.resource URIs that name the raw resource id, so the
        // expected source for audio_3 is built the same way.
        DataSource audio3 = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.audio_3);
        recorder.add_bg_audio.performClick();
        choose(app.getString(R.string.internal_audios));
        ListView tracks = popup().getContentView().findViewById(R.id.audio_listview);
        // The internal list holds eight tracks; row 2 is audio_3, whose play button plays it
        // straight away.
        assertEquals(8, tracks.getAdapter().getCount());
        shadowOf(tracks).populateItems();
        tracks.getChildAt(2).findViewById(R.id.audio_play).performClick();
        assertEquals(audio3, playing(recorder));

        // Tapping the row, rather than its play button, makes it the background track. After
        // stopPlay, starting a recording plays it again.
        shadowOf(tracks).performItemClick(2);
        assertEquals("audio_3", recorder.bg_audio_title.getText().toString());
        recorder.stopPlay();
        recorder.record_btn.performClick();
        assertEquals(audio3, playing(recorder));
    }

    @Test
    public void phoneTrackPlaysFromItsButtonsAndWhileRecording() throws Exception {
        String track = tone("phone.mp3", 3, 440);
        recorder.add_bg_audio.performClick();
        choose(app.getString(R.string.external_audios));
        // The external choice opens MusicSelectActivity for a result with "single" set to 1. The
        // reply is fed back with 1001 as the result code and the path and duration extras the
        // picker returns.
        IntentForResult pick = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MusicSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("single", -1));
        shadowOf(recorder).receiveResult(pick.intent, 1001, new Intent().putExtra("path", track).putExtra("duration", "0:3"));
        // For a phone track, the title shows the full path and the duration shows the string
        // passed back.
        assertEquals(track, recorder.bg_audio_title.getText().toString());
        assertEquals("0:3", recorder.bg_audio_duration.getText().toString());
        View play = recorder.findViewById(R.id.bg_audio_play), stop = recorder.findViewById(R.id.bg_audio_stop);
        play.performClick();
        assertEquals(DataSource.toDataSource(track), playing(recorder));
        // The stop button releases the player, and a later play creates a new one from the same
        // path.
        stop.performClick();
        assertNull(ReflectionHelpers.getField(recorder, "mMediaPlayer"));
        play.performClick();
        assertEquals(DataSource.toDataSource(track), playing(recorder));
        stop.performClick();
        recorder.record_btn.performClick();
        assertEquals(DataSource.toDataSource(track), playing(recorder));
    }

    @Test
    public void aRecordingStoppedAtOnceIsDroppedAndOneLeftIsFinished() throws Exception {
        // Two clicks with no looper idling between them leave SystemClock.uptimeMillis unchanged,
        // so Microphone's stop() sees 0 ms, under its 20, and throws. The app then deletes the
        // empty file, shows no popup and returns to its idle tip.
        recorder.record_btn.performClick();
        File nothing = new File(ReflectionHelpers.<String>getField(recorder, "audioFile"));
        recorder.record_btn.performClick();
        assertFalse(nothing.exists());
        assertNull(popup());
        assertEquals(app.getString(R.string.click_to_record), recorder.tv_record_tips.getText().toString());

        recorder.record_btn.performClick();
        File left = new File(ReflectionHelpers.<String>getField(recorder, "audioFile"));
        aSecondPasses();
        // Pausing and stopping the screen mid-recording finishes the file, which lasts 1000 ms
        // within 300, and shows the popup.
        screen.pause().stop();
        assertEquals(1000, lengthMs(left.getPath()), 300);
        assertTrue(popup().isShowing());
        // Once the screen is restarted and resumed, a new recording starts normally.
        screen.restart().resume();
        recorder.record_btn.performClick();
        assertEquals(app.getString(R.string.completed), recorder.tv_record_tips.getText().toString());
    }
}
