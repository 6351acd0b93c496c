/*
 * Stand-in for the phone's microphone: Robolectric's MediaRecorder shadow hearing a steady sound while it
 * records, so that getMaxAmplitude() gives the level the app samples, and writing what it heard (a tone,
 * encoded by the host's ffmpeg) to the output file when it stops. Stopped before its first 20 ms frame on the
 * phone's clock, it has captured nothing and stop() throws, as a phone's MediaRecorder does.
 * robolectric.properties installs it.
 */
package phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** The peak a voice near the phone gives, about 40 dB over the app's base of 40. */
    public static final int LEVEL = 4000;
    private long started;
    private long startedUptime;

    @Implementation
    protected int getMaxAmplitude() {
        return getState() == STATE_RECORDING ? LEVEL : 0;
    }

    @Implementation
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
        startedUptime = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        if (SystemClock.uptimeMillis() - startedUptime < 20) {
            throw new RuntimeException("stop failed: no audio was captured");
        }
        super.stop();
        double seconds = (System.currentTimeMillis() - started) / 1000.0;
        try {
            new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "sine=frequency=300:duration=" + seconds, "-ac", "1", getOutputPath()).inheritIO().start().waitFor();
        } catch (Exception e) {
            throw new IllegalStateException("the microphone could not write " + getOutputPath(), e);
        }
    }
}
