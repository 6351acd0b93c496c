package com.dorvedor.CutMusic.config;

import android.os.Environment;

import java.io.File;

/**
 * 文件夹与 ffmpeg 指令。The folders lie under external storage; the commands are ffmpeg's arguments
 * without the leading "ffmpeg", which FFmpeg.execute adds. Times come as "m:s" text or whole seconds.
 */
public class Config {
    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CutMusic";
    public static final String ALARM_DIR = APP_DIR + "/alarm";
    public static final String RINGTONE_DIR = APP_DIR + "/ringtone";
    public static final String RINGTONE_TEMP = APP_DIR + "/temp";

    /**
     * Path of name in dir, making dir first, since MediaRecorder and ffmpeg only write into a folder that
     * exists.
     */
    public static String getRingPath(String dir, String name) {
        new File(dir).mkdirs();
        return dir + File.separator + name;
    }

    /**
     * Cuts time[1] from time[0] of in; type is the callers' kind of cut, and every kind is one re-encoded
     * cut.
     */
    public static String[] CMD_CUT_AUDIO(String in, String out, String[] time, int type) {
        return new String[]{"-y", "-i", in, "-ss", time[0], "-t", time[1], "-vn", out};
    }

    /** Joins a and b, in that order, into out. */
    public static String[] CMD_MERGE_AUDIO(String a, String b, String out) {
        return new String[]{"-y", "-i", a, "-i", b, "-filter_complex",
                "[0:a][1:a]concat=n=2:v=0:a=1[out]", "-map", "[out]", out};
    }

    public static String[] CMD_AUDIO_FADE_IN(String in, String out, String[] time) {
        return CMD_AUDIO_FADE_IN(in, out, time, 0);
    }

    /** Fades in from time[0] for time[1] seconds; type as in CMD_CUT_AUDIO. */
    public static String[] CMD_AUDIO_FADE_IN(String in, String out, String[] time, int type) {
        return fade(in, out, "afade=t=in:st=" + time[0] + ":d=" + time[1]);
    }

    public static String[] CMD_AUDIO_FADE_OUT(String in, String out, String[] time) {
        return CMD_AUDIO_FADE_OUT(in, out, time, 0);
    }

    /** Fades out from time[0] for time[1] seconds; type as in CMD_CUT_AUDIO. */
    public static String[] CMD_AUDIO_FADE_OUT(String in, String out, String[] time, int type) {
        return fade(in, out, "afade=t=out:st=" + time[0] + ":d=" + time[1]);
    }

    /** Both fades, each given as {start, length} in seconds. */
    public static String[] CMD_AUDIO_FADE_IN_OUT(String in, String out, int[] fadeIn, int[] fadeOut) {
        return fade(in, out, "afade=t=in:st=" + fadeIn[0] + ":d=" + fadeIn[1]
                + ",afade=t=out:st=" + fadeOut[0] + ":d=" + fadeOut[1]);
    }

    private static String[] fade(String in, String out, String filter) {
        return new String[]{"-y", "-i", in, "-af", filter, "-vn", out};
    }
}
