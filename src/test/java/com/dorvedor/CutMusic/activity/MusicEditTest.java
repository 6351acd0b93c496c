/*
 * Tests the cut screen, which is handed AudioModel items under "audios". With one track it cuts
 * the window between the sliders, and with two it joins them. When the window falls outside 10 to
 * 60 seconds it shows a tip and starts nothing. A successful run shows a progress dialog and then
 * opens the clip screen with the new file's name.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.model.AudioModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class MusicEditTest extends AppTest {

    private ActivityController<MusicEditActivity> screen;

    private MusicEditActivity edit(AudioModel... audios) {
        Intent intent = new Intent(app, MusicEditActivity.class)
                .putParcelableArrayListExtra("audios", new ArrayList<>(Arrays.asList(audios)));
        // The controller is kept so the test can later take this same screen through pause, stop
        // and destroy.
        screen = Robolectric.buildActivity(MusicEditActivity.class, intent).setup();
        return screen.get();
    }

    /** Puts a finger on the slider at x on the screen and lifts it. */
    private static void drag(View slider, int x) {
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up at the same x with no move between them, at y 10 inside the
        // slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Runs the cut and waits for the clip screen it opens; the name of the clip it gets. */
    private String cut(MusicEditActivity edit) throws Exception {
        click(edit, app.getString(R.string.merge));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(edit).getNextStartedActivity()) != null);
        // The progress dialog must be closed by the time the clip screen is started.
        assertFalse(progress.isShowing());
        assertEquals(Music2EditActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0].getStringExtra("audio");
    }

    @Test
    public void cutsOneTrackBetweenTheSlidersAndJoinsTwo() throws Exception {
        String first = tone("first.mp3", 40, 440);
        MusicEditActivity edit = edit(new AudioModel(first, "0:40"));
        assertEquals("0:40", edit.firstTotalTimeTV.getText().toString());
        // On a 40-second track, dragging to 86 and 218 gives 0:13 and 0:30, as the labels confirm.
        drag(edit.firstSlideView.leftSlider, 86);
        drag(edit.firstSlideView.rightSlider, 218);
        assertEquals("0:13", edit.firstLeftTimeTV.getText().toString());
        assertEquals("0:30", edit.firstRightTimeTV.getText().toString());

        // Tapping the first row's cut view plays from the left slider, so the position is 13000
        // ms.
        edit.firstCutView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = ReflectionHelpers.getField(edit, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(13000, player.getCurrentPosition());

        String clip = cut(edit);
        assertTrue(clip.matches("cut_one_\\d+\\.mp3"));
        // The one-track cut is named cut_one_ plus digits and must be 16 s long, within 200 ms.
        assertEquals(16000, lengthMs(ringPath(clip)), 200);
        screen.pause().stop().destroy();
        // Destroying the screen leaves its player in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        String second = tone("second.mp3", 30, 660);
        String merged = cut(edit(new AudioModel(first, "0:40"), new AudioModel(second, "0:30")));
        // With the sliders untouched, the 40 s and 30 s tracks must join into a clip named merge_
        // plus digits that is 40 s long.
        assertTrue(merged.matches("merge_\\d+\\.mp3"));
        assertEquals(40000, lengthMs(ringPath(merged)), 200);
        MusicEditActivity firstRowMoved = edit(new AudioModel(first, "0:40"), new AudioModel(second, "0:30"));
        // Moving the first row's right slider to 218 changes the joined length to 50 s.
        drag(firstRowMoved.firstSlideView.rightSlider, 218);
        assertEquals(50000, lengthMs(ringPath(cut(firstRowMoved))), 200);
    }

    @Test
    public void windowOutside10To60SecondsRunsNothing() {
        // A five-minute track with its right slider at 218 gives a window over 60 s. A 20-second
        // track with its slider at 140 ends at 0:9, which is under 10 s.
        MusicEditActivity tooLong = edit(new AudioModel("/music/long.mp3", "5:00"));
        drag(tooLong.firstSlideView.rightSlider, 218);
        click(tooLong, app.getString(R.string.merge));
        assertEquals(app.getString(R.string.cut_limit_tips), ShadowToast.getTextOfLatestToast());
        MusicEditActivity tooShort = edit(new AudioModel("/music/short.mp3", "0:20"));
        drag(tooShort.firstSlideView.rightSlider, 140);
        assertEquals("0:9", tooShort.firstRightTimeTV.getText().toString());
        // The toast is reset so the second check sees a toast from this tap, not one left over
        // from the first track.
        ShadowToast.reset();
        click(tooShort, app.getString(R.string.merge));
        assertEquals(app.getString(R.string.cut_limit_tips), ShadowToast.getTextOfLatestToast());
        // There is no progress dialog and no started screen, so no cut was run.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(tooShort).getNextStartedActivity());
    }
}
