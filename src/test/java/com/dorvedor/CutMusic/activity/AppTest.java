package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvedor.CutMusic.config.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import phone.Phone;

/** The phone's parts and what a user does, shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startPhone() {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper, the phone's clock passing with real time, until done holds, as background work (loaders, ffmpeg) posts back to it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** What the screen's player plays; it must be playing. */
    protected static DataSource playing(Activity screen) {
        MediaPlayer player = ReflectionHelpers.getField(screen, "mMediaPlayer");
        assertTrue(player.isPlaying());
        return shadowOf(player).getDataSource();
    }

    /** Taps the view that shows text. */
    protected static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !text.equals(((TextView) view).getText().toString()));
        assertEquals(text, 1, found.size());
        assertTrue(found.get(0).performClick());
    }

    /** Picks the item with that title from the context menu on screen. */
    protected static void choose(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The screen that from started last, opened as the phone would. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A sine tone of the given length, written as mp3 by ffmpeg at name: a full path, or one in the cache. */
    protected static String tone(String name, int seconds, int hz) throws Exception {
        File file = name.startsWith("/") ? new File(name) : new File(app().getCacheDir(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=" + hz + ":duration=" + seconds, file.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file.getPath();
    }

    /** The MediaStore row that the phone's media scanner keeps for a file. */
    protected static void scanned(String path, String title, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Audio.Media.ARTIST, "artist");
        values.put(MediaStore.Audio.Media.ALBUM, "album");
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    protected static long lengthMs(String path) throws Exception {
        return Phone.durationMs(new File(path));
    }

    protected static String ringPath(String name) {
        return Config.getRingPath(Config.RINGTONE_DIR, name);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
