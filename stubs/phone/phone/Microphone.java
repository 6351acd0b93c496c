/*
 * Stand-in for the phone's microphone: Robolectric's MediaRecorder shadow (it writes no file) hearing a
 * steady sound while it records, so that getMaxAmplitude() gives the level the app samples.
 * robolectric.properties installs it.
 */
package phone;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {
    /** The peak a voice near the phone gives, about 40 dB over the app's base of 40. */
    public static final int LEVEL = 4000;

    @Implementation
    protected int getMaxAmplitude() {
        return getState() == STATE_RECORDING ? LEVEL : 0;
    }
}
