/*
 * Stand-in for the phone's home-screen launcher: with the phone's parts in place (Phone.install()), it
 * starts the activity that the manifest names MAIN/LAUNCHER and prints what the home screen shows.
 * Run: mvn -q test -Dtest=Launcher (README).
 */
package phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Phone.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activity = Class.forName(home.activityInfo.name).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, main).setup().get().getWindow().getDecorView();
        System.out.println(app.getString(home.activityInfo.applicationInfo.labelRes) + ": " + home.activityInfo.name);
        print(screen);
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[ " + ((TextView) view).getText() + " ]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
