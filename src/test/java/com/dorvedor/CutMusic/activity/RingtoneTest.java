/*
 * Covers the saved-ringtone library. It lists only clips under the ring directory and plays and
 * stops a row. It sets a row as the phone's ringtone once the write-settings app-op allows it,
 * releases its player when destroyed, and deletes a clip's file and MediaStore row together.
 * Setting a ringtone is a round trip: the row menu starts the write-settings screen for a result,
 * the test sets the app-op mode and then replies, and only then does the activity act.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class RingtoneTest extends AppTest {
    private String first;
    private String second;
    private ActivityController<RingtoneActivity> screen;
    private RingtoneActivity library;
    private ListView list;

    /**
     * Two 12-second tones sit under ringPath and a third outside it; the library shows two rows,
     * so the outside one is left out. Rows load after setup returns, so the adapter count is
     * polled before populateItems lays them out.
     */
    @Before
    public void savedClips() throws Exception {
        grantAll();
        first = ringPath("first.mp3");
        second = ringPath("second.mp3");
        for (String clip : new String[]{first, second}) {
            scanned(tone(clip, 12, 440), "title", 12000);
        }
        scanned(tone("elsewhere.mp3", 12, 440), "elsewhere", 12000);
        screen = Robolectric.buildActivity(RingtoneActivity.class).setup();
        library = screen.get();
        list = library.findViewById(R.id.ringtone_list_view);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
    }

    /** Opens the row's menu and asks to set it as ringtone; the write-settings screen it opens. */
    private IntentForResult setAsRingtone(int row) {
        // Each row's action view opens a menu, and choose(...) picks the entry by its label.
        list.getChildAt(row).findViewById(R.id.tv_action).performClick();
        choose(app.getString(R.string.set_ringtone));
        IntentForResult writeSettings = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.intent.getAction());
        return writeSettings;
    }

    private void writeSettings(int mode) {
        // Sets the OP_WRITE_SETTINGS mode for this app's uid and package. The tests change it
        // between starting the settings screen and replying, so the activity's decision on return
        // depends on it.
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void listsPlaysAndSetsTheRingtone() throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("second.mp3", ((TextView) row.findViewById(R.id.tv_display_name)).getText().toString());
        // The 12000 ms scanned for each clip shows as "0:12".
        assertEquals("0:12", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        row.findViewById(R.id.tv_play).performClick();
        assertEquals(DataSource.toDataSource(second), playing(library));
        row.findViewById(R.id.tv_play).performClick();
        assertNull(ReflectionHelpers.getField(library, "mMediaPlayer"));

        IntentForResult writeSettings = setAsRingtone(1);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The reply carries result code 0 and no data, so the outcome depends only on the mode set
        // just before. With it allowed, the default ringtone URI resolves to the MediaStore row
        // whose _data is second's path.
        shadowOf(library).receiveResult(writeSettings.intent, 0, null);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor file = app.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(second, file.getString(0));
        }
        // Playing again and then destroying the screen leaves the player in END, the state
        // release() puts it in.
        row.findViewById(R.id.tv_play).performClick();
        MediaPlayer player = ReflectionHelpers.getField(library, "mMediaPlayer");
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withoutTheGrantNothingChangesAndDeleteRemovesRowAndFile() throws Exception {
        IntentForResult writeSettings = setAsRingtone(0);
        writeSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(library).receiveResult(writeSettings.intent, 0, null);
        // With the app-op errored, the default ringtone stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        list.getChildAt(0).findViewById(R.id.tv_action).performClick();
        choose(app.getString(R.string.delete));
        // Deleting removes the file at once, but the list shrinks later, so its count is polled.
        // The MediaStore row for that path is gone as well.
        assertFalse(new File(first).exists());
        waitFor(() -> list.getAdapter().getCount() == 1);
        try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{first}, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
