package com.dorvedor.CutMusic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track: a phone file (path and "m:s" duration) or a built-in track (name and duration). It goes
 * between screens in an intent, hence Parcelable.
 */
public class AudioModel implements Parcelable {
    private String audioPath;
    private String audioName;
    private String audioDuration;

    public AudioModel(String audioPath, String audioDuration) {
        this.audioPath = audioPath;
        this.audioDuration = audioDuration;
    }

    /**
     * A built-in track, known by name; the int only sets this constructor apart from the path one.
     */
    public AudioModel(String audioName, String audioDuration, int type) {
        this.audioName = audioName;
        this.audioDuration = audioDuration;
    }

    protected AudioModel(Parcel in) {
        audioPath = in.readString();
        audioName = in.readString();
        audioDuration = in.readString();
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAudioDuration() {
        return audioDuration;
    }

    /** The same track: equal paths and names, so a track chosen on one list bind is found on the next. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioModel)) {
            return false;
        }
        AudioModel other = (AudioModel) o;
        return TextUtils.equals(audioPath, other.audioPath) && TextUtils.equals(audioName, other.audioName);
    }

    @Override
    public int hashCode() {
        return (audioPath + "|" + audioName).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioPath);
        dest.writeString(audioName);
        dest.writeString(audioDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioModel> CREATOR = new Creator<AudioModel>() {
        @Override
        public AudioModel createFromParcel(Parcel in) {
            return new AudioModel(in);
        }

        @Override
        public AudioModel[] newArray(int size) {
            return new AudioModel[size];
        }
    };
}
