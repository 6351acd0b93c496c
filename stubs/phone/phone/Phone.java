/*
 * The host's part of a phone under Robolectric, for the launcher and the tests: installs the stand-ins
 * (the MediaStore provider, media durations for Robolectric's MediaPlayer from ffprobe), keeps one external
 * storage and the app's own copy of its ApplicationInfo as a phone does, and reports an x86 device, for
 * which FFmpegAndroid copies the app's asset x86/ffmpeg (stubs/assets: a script that runs the host's ffmpeg).
 */
package phone;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class Phone {
    private static Path storage;

    public static void install() {
        // One phone keeps one external storage, whatever number of times the app is started on it.
        if (storage == null) {
            storage = Environment.getExternalStorageDirectory().toPath();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // FFmpeg keeps the first Context it is given; each start of the app gets a new one.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
        // On a phone the app holds its own copy of its ApplicationInfo, apart from the package manager's;
        // FFmpegAndroid writes into that copy's flags (Util.isDebug uses &=).
        Application app = RuntimeEnvironment.getApplication();
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mApplicationInfo", new ApplicationInfo(app.getApplicationInfo()));
    }

    /**
     * What the phone's media engine reads from a file or a raw resource: its length. Null (the source
     * can't be played) for anything else.
     */
    static MediaInfo mediaInfo(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        try {
            File file = new File(name);
            Application app = RuntimeEnvironment.getApplication();
            String raw = "android.resource://" + app.getPackageName() + "/";
            if (name.startsWith(raw)) {
                file = File.createTempFile("raw", ".mp3");
                file.deleteOnExit();
                try (InputStream in = app.getResources().openRawResource(Integer.parseInt(name.substring(raw.length())))) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return file.isFile() ? new MediaInfo(durationMs(file), 0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static int durationMs(File file) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(ffprobe.getInputStream()))) {
            String line = out.readLine();
            ffprobe.waitFor();
            return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
        }
    }
}
