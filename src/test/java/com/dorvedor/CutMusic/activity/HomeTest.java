/*
 * Tests the home screen. With all permissions granted, each button opens its own screen. With them
 * refused, the permission flow moves through a settings dialog, a round trip to settings under
 * request code 400, a repeated request, and then a rationale dialog.
 */
package com.dorvedor.CutMusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    @Test
    public void eachButtonOpensItsScreen() {
        // Permissions are granted first so that the buttons that need them open their screens
        // directly instead of asking.
        grantAll();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, "Record");
        // Each opened call takes the next started intent in turn, so the clicks and checks must
        // come in the same order.
        opened(main, RecorderActivity.class);
        click(main, "Select music");
        opened(main, MusicSelectActivity.class);
        click(main, "Ringtone library");
        opened(main, RingtoneActivity.class);
        click(main, "Settings");
        assertShows(opened(main, SettingsActivity.class), R.string.settings_content);
        click(main, "Tips");
        Activity tips = opened(main, TipsActivity.class);
        assertShows(tips, R.string.tips_content);
        // The home item on the tips screen finishes that screen.
        shadowOf(tips).clickMenuItem(android.R.id.home);
        assertTrue(tips.isFinishing());
    }

    private void assertShows(Activity screen, int text) {
        assertEquals(app.getString(text), ((TextView) shadowOf(screen).getContentView()).getText().toString());
    }

    @Test
    public void refusalAsksThroughSettingsAndThenWithRationale() {
        // There is no grantAll here, so tapping "Select music" starts a permission request instead
        // of opening the screen.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, "Select music");
        // AndPermission checks for a rationale first, then asks.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // This second started intent is the actual request, and setting it up lets the test read
        // the permissions it asked for.
        PermissionActivity ask = opened(main, PermissionActivity.class);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Gives two denials, one for each of the two permissions this request is answered for.
        ask.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Denied for good: the settings dialog, whose button opens the app's settings under code 400.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // Empties the queue of started-for-result intents, so the read after the click returns
        // only the one that the dialog's button starts.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the requests made so far
        }
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(400, toSettings.requestCode);
        // Back from settings still without them: the stored list is asked for again.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        // After the cancelled result, the next started screen is PermissionActivity again.
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), again.getComponent().getClassName());

        // A refused permission asked for again shows the rationale dialog first.
        for (String permission : asked) {
            // Flagging each asked permission for a rationale makes the next request show the
            // rationale dialog before asking.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        click(main, "Select music");
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog rationale = ShadowDialog.getLatestDialog();
        // The rationale must be a new dialog, not the settings dialog from earlier.
        assertNotSame(settings, rationale);
        assertTrue(rationale.isShowing());
    }
}
