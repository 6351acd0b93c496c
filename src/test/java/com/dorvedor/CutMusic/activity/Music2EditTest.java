/*
 * Tests the clip screen on a 12-second 440 Hz tone placed in the ringtone folder. It covers play
 * toggling, fade previews that ffmpeg renders into the temp folder, saving under a typed or blank
 * name with one MediaStore row, sharing through the file provider, and a save made while a preview
 * is still rendering. Fades are judged by comparing ffmpeg's measured mean volume over parts of
 * the saved file.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;
import com.dorvedor.CutMusic.tools.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Music2EditTest extends AppTest {
    private String clip;
    private Music2EditActivity edit;

    @Before
    public void openClip() throws Exception {
        grantAll();
        // The screen is handed only the name "clip.mp3", so the tone must be written into the
        // ringtone folder.
        clip = tone(ringPath("clip.mp3"), 12, 440);
        edit = Robolectric.buildActivity(Music2EditActivity.class,
                new Intent(app, Music2EditActivity.class).putExtra("audio", "clip.mp3")).setup().get();
    }

    /** Waits for the ffmpeg run that the last tap started: its spinner shows until it ends. */
    private void ffmpegDone() throws Exception {
        // The spinner is read through reflection. It turns GONE once the ffmpeg callback has run
        // on the main looper, which waitFor keeps idling.
        View spinner = ReflectionHelpers.getField(edit, "mProgressBar");
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    private void pick(int fade) throws Exception {
        edit.findViewById(fade).performClick();
        ffmpegDone();
    }

    /** Saves under name and waits for ffmpeg; the saved file. */
    private String save(String name) throws Exception {
        edit.findViewById(R.id.rb_save_btn).performClick();
        // The save button opens a popup, and its name field and button are looked up in the latest
        // popup window.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.audio_file_name)).setText(name);
        popup.findViewById(R.id.save_audio_btn).performClick();
        ffmpegDone();
        // The expected path is the ringtone folder plus the typed name and ".mp3".
        return ringPath(name + ".mp3");
    }

    /** ffmpeg's mean volume, in dB, of length seconds from start. */
    private static double loudness(String path, double start, double length) throws Exception {
        // Placing -ss before -i seeks the input, so only length seconds from start are measured.
        // stderr is merged into the read stream because ffmpeg prints its stats there.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-ss", "" + start, "-t", "" + length, "-i", path,
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // One matcher is reset for each line, and the first mean_volume line gives the result.
        Matcher mean = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher("");
        try (BufferedReader out = new BufferedReader(new InputStreamReader(ffmpeg.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                if (mean.reset(line).find()) {
                    return Double.parseDouble(mean.group(1));
                }
            }
        }
        throw new AssertionError("no volume for " + path);
    }

    private int rows(String path) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // Counts MediaStore rows whose DATA is this path, so a count of 1 means the save added
            // exactly one row.
            return rows.getCount();
        }
    }

    @Test
    public void playsFadesSavesAndSharesTheClip() throws Exception {
        assertEquals("clip.mp3", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0:12", ((TextView) edit.findViewById(R.id.tv_duration)).getText().toString());
        edit.findViewById(R.id.iv_play).performClick();
        // The first tap plays the clip, and the second tap stops it and sets the player field to
        // null.
        assertEquals(DataSource.toDataSource(clip), playing(edit));
        edit.findViewById(R.id.iv_play).performClick();
        assertNull(ReflectionHelpers.getField(edit, "mMediaPlayer"));

        View fades = edit.findViewById(R.id.fade_layout);
        edit.findViewById(R.id.rb_fade_btn).performClick();
        assertEquals(View.VISIBLE, fades.getVisibility());
        edit.findViewById(R.id.rb_fade_btn).performClick();
        assertEquals(View.GONE, fades.getVisibility());

        pick(R.id.rb_fade_out5_btn);
        DataSource preview = playing(edit);
        // The fade-out preview file is written inside RINGTONE_TEMP.
        assertTrue(new File(ReflectionHelpers.<String>getField(edit, "tempFadeout5")).getParent().equals(Config.RINGTONE_TEMP));
        pick(R.id.rb_fade_out3_btn);
        pick(R.id.rb_fade_out5_btn);
        // Picking fade-out 5 again after fade-out 3 must play the same source as the first pick.
        assertEquals(preview, playing(edit));

        String saved = save("mine");
        // The span from 11.2 to 11.9 s falls in the last five seconds of the 12-second clip, so
        // under fade-out it must be more than 10 dB quieter than the second starting at 5 s.
        assertTrue(loudness(saved, 11.2, 0.7) < loudness(saved, 5, 1) - 10);
        assertEquals(1, rows(saved));

        edit.onOptionsItemSelected(new RoboMenuItem(R.id.share_menu_item));
        // Share opens a chooser that wraps a send intent. Its stream URI must come from the app's
        // file provider and yield as many bytes as the clip.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorvedor.cutmusic.fileprovider", stream.getAuthority());
        try (InputStream shared = app.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(clip).length(), shared.available());
        }
    }

    @Test
    public void theFadesChosenPickTheCommand() throws Exception {
        // Two spaces count as a blank name, so the screen picks "out_" plus digits, which is read
        // back from display_name.
        save("  ");
        String blank = ReflectionHelpers.getField(edit, "display_name");
        assertTrue(blank.matches("out_\\d+"));
        String plain = ringPath(blank + ".mp3");
        // With no fade chosen, the save leaves no clip file behind and writes a file the same size
        // as tempOut.
        assertFalse(new File(clip).exists());
        assertEquals(new File(ReflectionHelpers.<String>getField(edit, "tempOut")).length(), new File(plain).length());
        assertEquals(1, rows(plain));
        edit.findViewById(R.id.iv_play).performClick();
        assertEquals(DataSource.toDataSource(plain), playing(edit));
        edit.findViewById(R.id.iv_play).performClick();
        // Saving again under the same name keeps the file in place.
        save(blank);
        assertTrue(new File(plain).exists());
        // A copy into a folder that does not exist must return false.
        assertFalse(FileUtils.fileCopy(plain, Config.RINGTONE_TEMP + "/missing/" + blank + ".mp3"));

        // Opens the screen again on a new 12-second tone, since the save above left no clip file.
        openClip();
        pick(R.id.rb_fade_in5_btn);
        String in = save("in");
        // Under fade-in alone, the first half second is quiet, and the middle and the end stay
        // within 1 dB of each other.
        assertTrue(loudness(in, 0, 0.5) < loudness(in, 6, 1) - 10);
        assertEquals(loudness(in, 6, 1), loudness(in, 11.2, 0.7), 1);
        // Adding fade-out 3 on top of fade-in 5 must quiet both ends of one saved file.
        pick(R.id.rb_fade_out3_btn);
        String both = save("both");
        assertTrue(loudness(both, 0, 0.5) < loudness(both, 6, 1) - 10);
        assertTrue(loudness(both, 11.2, 0.7) < loudness(both, 6, 1) - 10);
    }

    @Test
    public void aSaveWhileAPreviewRendersWaitsForIt() throws Exception {
        // An eight-minute tone keeps the fade-in preview running long enough for the save to be
        // tapped while ffmpeg is still busy.
        tone(ringPath("long.mp3"), 480, 440);
        edit = Robolectric.buildActivity(Music2EditActivity.class,
                new Intent(app, Music2EditActivity.class).putExtra("audio", "long.mp3")).setup().get();
        edit.findViewById(R.id.rb_fade_in3_btn).performClick();
        waitFor(() -> edit.fFmpeg.isFFmpegCommandRunning());
        String saved = save("early");
        // The spinner can go before the queued save has written anything. The test therefore waits
        // until ffmpeg is idle and the file is non-empty, then checks the file holds the full 480
        // s within 200 ms.
        waitFor(() -> !edit.fFmpeg.isFFmpegCommandRunning() && new File(saved).length() > 0);
        assertEquals(480000, lengthMs(saved), 200);
    }
}
