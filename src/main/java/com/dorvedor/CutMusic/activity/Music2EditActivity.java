/*
 * Previews and saves fade-in and fade-out edits of one audio file, whose name arrives in the
 * "audio" intent extra and whose path Config.getRingPath builds under RINGTONE_DIR. initData
 * copies the file to a temp path and prepares a MediaPlayer to read its length in whole seconds.
 * Picking a fade option records saveFlagIn or saveFlagOut and renders a preview through fFmpeg
 * once, caching its path so later picks replay it. Saving chooses an ffmpeg command from both
 * flags, or renames the source when neither fade is set, and then inserts a MediaStore row. All
 * playback shares the single mMediaPlayer, which is released before each new clip and in onStop.
 */
package com.dorvedor.CutMusic.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;
import com.dorvedor.CutMusic.tools.DisplayUtils;
import com.dorvedor.CutMusic.tools.FileUtils;
import com.dorvedor.CutMusic.tools.TimeUtils;
import com.dorvedor.CutMusic.view.WaveView;

import java.io.File;
import java.io.IOException;

/**
 * Relies on the base activity for the fFmpeg field used by excuteCMD and for calling
 * getBannerViewContainer.
 */
public class Music2EditActivity extends CZBaseActivity {

    private RadioButton rb_fade_btn;
    private Button rb_save_btn;
    private LinearLayout ll_fade_layout;
    private LinearLayout bannerViewContainer;
    /**
     * Flipped on every click of rb_fade_btn and decides whether the fade options panel is shown or
     * hidden.
     */
    private boolean isChecked;
    private Button rb_share_btn;
    private RadioButton rb_speed_up_btn;
    private RadioGroup rg_fade_in;
    private RadioGroup rg_fade_out;
    private ProgressBar mProgressBar;
    private RadioGroup rg_speed_up;
    private MediaPlayer mMediaPlayer;
    private Button iv_play_btn;
    /**
     * Only the play button handler changes this; previews started from the fade groups leave it
     * and the button icon as they are.
     */
    private boolean isPlay;
    /**
     * Length of the source in whole seconds, truncated by integer division, and the base for every
     * fade-out start time.
     */
    private int editAudioDuration;
    private String editAudioName;
    private TextView tv_duration;
    private WaveView waveView;
    private TextView tv_title;
    private PopupWindow savePopupWindow;
    private LinearLayout sb_layout;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearOthersChecked(v);
        }
    };
    /**
     * Destination of the copy that copyAudio makes when initData runs.
     */
    private String tempOut = null;
    /**
     * Cached preview outputs, one per fade option: null means not rendered yet; once assigned, a
     * later pick of the same option replays the path instead of running ffmpeg again.
     */
    private String tempFadein3 = null;
    private String tempFadein5 = null;
    private String tempFadeout3 = null;
    private String tempFadeout5 = null;
    private String tempSpeed5 = null;
    private String tempSpeed2 = null;
    /**
     * 0 means no fade, 1 means a 3 second fade, 2 means a 5 second fade; checkListener sets both
     * flags and save reads them.
     */
    private int saveFlagIn = 0;
    private int saveFlagOut = 0;

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Both groups share this listener, so the group argument picks the fade direction and
            // the checked button's id picks the length.
            RadioButton rb = findViewById(checkedId);
            if (group == rg_fade_in) {
                if (rb.getId() == R.id.rb_fade_in3_btn) {
                    saveFlagIn = 1;
                    if (tempFadein3 != null) {
                        // Fade-in previews start at second 0 so the fade is heard; fade-out
                        // previews below call startPlay without a seek.
                        startPlay(tempFadein3, 0);
                    } else {
                        // The timestamp makes each run's preview file name unique, so it never
                        // collides with files left from earlier sessions.
                        tempFadein3 = Config.getRingPath(Config.RINGTONE_TEMP, "temp_fade_in_3_" + System.currentTimeMillis() + ".mp3");
                        // The pair {"0", "3"} means the fade starts at second 0 and lasts 3
                        // seconds; when ffmpeg succeeds, excuteCMD plays tempFadein3.
                        excuteCMD(Config.CMD_AUDIO_FADE_IN(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), tempFadein3, new String[]{"0", "3"}, 1), tempFadein3, 0);
                    }
                } else if (rb.getId() == R.id.rb_fade_in5_btn) {
                    saveFlagIn = 2;
                    if (tempFadein5 != null) {
                        startPlay(tempFadein5, 0);
                    } else {
                        tempFadein5 = Config.getRingPath(Config.RINGTONE_TEMP, "temp_fade_in_5_" + System.currentTimeMillis() + ".mp3");
                        excuteCMD(Config.CMD_AUDIO_FADE_IN(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), tempFadein5, new String[]{"0", "5"}, 1), tempFadein5, 0);
                    }
                }
            } else if (group == rg_fade_out) {
                if (rb.getId() == R.id.rb_fade_out3_btn) {
                    saveFlagOut = 1;
                    if (tempFadeout3 != null) {
                        startPlay(tempFadeout3);
                    } else {
                        tempFadeout3 = Config.getRingPath(Config.RINGTONE_TEMP, "temp_fade_out_3_" + System.currentTimeMillis() + ".mp3");
                        // The fade is placed to end at the clip's end: for a 20 second clip the
                        // start is 17 and the length 3.
                        excuteCMD(Config.CMD_AUDIO_FADE_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), tempFadeout3, new String[]{String.valueOf(editAudioDuration - 3), "3"}, 1), tempFadeout3, 1);
                    }
                } else if (rb.getId() == R.id.rb_fade_out5_btn) {
                    saveFlagOut = 2;
                    if (tempFadeout5 != null) {
                        startPlay(tempFadeout5);
                    } else {
                        tempFadeout5 = Config.getRingPath(Config.RINGTONE_TEMP, "temp_fade_out_5_" + System.currentTimeMillis() + ".mp3");
                        excuteCMD(Config.CMD_AUDIO_FADE_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), tempFadeout5, new String[]{String.valueOf(editAudioDuration - 5), "5"}, 1), tempFadeout5, 1);
                    }
                }
            }
        }
    };
    /**
     * Target path of the last save, set to null after a plain rename so updateContentProvider
     * inserts nothing more.
     */
    private String out = null;
    /**
     * Name typed in the save popup, or the generated fallback, used as both the display name and
     * the title of the MediaStore row.
     */
    private String display_name = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music2_edit);
        setTitle(getString(R.string.audio_cut));
        // initViews runs first, so editAudioName is still null there; initData then reads the
        // extra and sets the title again.
        initViews();
        initData();
    }

    /**
     * Runs cmd asynchronously and shows the progress bar while it works; on success the output at
     * path is played, and save passes null so nothing plays. The flag argument is not read here.
     */
    public void excuteCMD(final String[] cmd, final String path, final int flag) {

        try {
            fFmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("msg-s", message);
                    mProgressBar.setVisibility(View.GONE);
                    if (path != null) {
                        startPlay(path);
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("msg-p", message);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String message) {
                    Log.e("msg-f", message);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When a command is already running, the instance is fetched again and the same command
            // is retried with flag 0 a moment later, until the running one has ended.
            fFmpeg = FFmpeg.getInstance(this);
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    excuteCMD(cmd, path, 0);
                }
            }, 100);
        }
    }

    void clearOthersChecked(View b) {
        // The flag flips before the view is checked, so any click through clickListener changes
        // it, but only rb_fade_btn acts on it.
        isChecked = !isChecked;
        if (b == rb_fade_btn) {
            if (isChecked) {
                // A standalone RadioButton checks itself on every click, so the checked state is
                // set here to match the toggle.
                rb_fade_btn.setChecked(true);
                ll_fade_layout.setVisibility(View.VISIBLE);
            } else {
                rb_fade_btn.setChecked(false);
                ll_fade_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * seek is in seconds and becomes milliseconds for seekTo, e.g. 2 becomes 2000; -1 hands off to
     * the one-argument startPlay.
     */
    void startPlay(String path, int seek) {

        if (seek == -1) {
            startPlay(path);
        } else {
            if (mMediaPlayer != null) {
                // The previous player is stopped and released before a new one is built, so at
                // most one clip plays and no native player is left over.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.seekTo(seek * 1000);
                    mMediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.seekTo(seek * 1000);
                    mMediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same replace-and-play sequence as the two-argument version, always starting from the
     * beginning of the file.
     */
    void startPlay(String path) {

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        // The spinner is added over the activity's root content, centered, and stays hidden until
        // an ffmpeg command starts.
        FrameLayout content = findViewById(android.R.id.content);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(this);
        mProgressBar.setLayoutParams(flp);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar_color));
        mProgressBar.setVisibility(View.GONE);
        content.addView(mProgressBar);

        rb_fade_btn = findViewById(R.id.rb_fade_btn);
        rb_fade_btn.setOnClickListener(clickListener);

        rb_save_btn = findViewById(R.id.rb_save_btn);
        rb_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "|");
                openSavePopupWindow();
            }
        });

        iv_play_btn = findViewById(R.id.iv_play);
        iv_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing releases the player, so playing again always reloads the original file
                // and restarts it from the beginning.
                if (isPlay) {
                    iv_play_btn.setBackgroundResource(R.drawable.icon_bf);
                    isPlay = false;
                    stop();
                } else {
                    startPlay(Config.getRingPath(Config.RINGTONE_DIR, editAudioName));
                    iv_play_btn.setBackgroundResource(R.drawable.icon_zt);
                    isPlay = true;
                }
            }
        });
        // Both fade groups feed checkListener, which keeps the in and out choices separate through
        // saveFlagIn and saveFlagOut.
        rg_fade_in = findViewById(R.id.rg_fade_in);
        rg_fade_out = findViewById(R.id.rg_fade_out);

        rg_fade_in.setOnCheckedChangeListener(checkListener);
        rg_fade_out.setOnCheckedChangeListener(checkListener);

        ll_fade_layout = findViewById(R.id.fade_layout);

        waveView = findViewById(R.id.waveView);
        waveView.set(1000L);
        tv_duration = findViewById(R.id.tv_duration);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(editAudioName);
    }


    void toastForSave(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    void openSavePopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_save2_dialog, null);
        final EditText edit_audio = view.findViewById(R.id.audio_file_name);
        Button save_audio_btn = view.findViewById(R.id.save_audio_btn);
        save_audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePopupWindow.dismiss();
                display_name = edit_audio.getText().toString();
                // getText().toString() does not return null, so this replaces any blank name, e.g.
                // "  " becomes "out_" plus the current millis.
                if (display_name != null && "".equals(display_name.trim())) {
                    display_name = "out_" + System.currentTimeMillis();
                }
                save(display_name);
                updateContentProvider();
            }
        });
        // The popup is 300 by 200 dp, converted to pixels for the current screen density.
        savePopupWindow = new PopupWindow(view, DisplayUtils.dip2px(this, 300), DisplayUtils.dip2px(this, 200));
        // Making the popup focusable lets its EditText take keyboard input; outside touches
        // dismiss it.
        savePopupWindow.setFocusable(true);
        savePopupWindow.setOutsideTouchable(true);
        savePopupWindow.setTouchable(true);
        savePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    void save(String display_name) {
        // Every branch writes to this path; a ffmpeg branch only starts the command, and the file
        // appears when it finishes.
        out = Config.getRingPath(Config.RINGTONE_DIR, display_name + ".mp3");
        if (saveFlagIn == 0) {  //不渐强
            if (saveFlagOut == 0) {  // 不渐弱
                // With no fade chosen, no ffmpeg run is needed: the source file is renamed to the
                // chosen name.
                File audioFile = new File(Config.getRingPath(Config.RINGTONE_DIR, editAudioName));
                if (audioFile.exists()) {
                    File namedFile = new File(Config.getRingPath(Config.RINGTONE_DIR, display_name + ".mp3"));
                    // Another file with the chosen name is deleted, so the source takes its place;
                    // under its own name the source is renamed onto itself and kept.
                    if (namedFile.exists() && !namedFile.equals(audioFile)) {
                        namedFile.delete();
                    }
                    if (audioFile.renameTo(namedFile)) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, namedFile.getName());
                        values.put(MediaStore.MediaColumns.DATA, namedFile.getAbsolutePath());
                        // MediaStore expects milliseconds, so whole seconds are scaled back,
                        // e.g. 12 becomes 12000 and the truncated fraction is lost.
                        values.put(MediaStore.Audio.Media.DURATION, editAudioDuration * 1000);
                        values.put(MediaStore.MediaColumns.TITLE, namedFile.getName());
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(namedFile.getAbsolutePath());
                        getContentResolver().insert(uri, values);
                        Toast.makeText(Music2EditActivity.this, getString(R.string.save_completed), Toast.LENGTH_LONG).show();
                        // Later plays, previews and saves read the source under its new name.
                        editAudioName = namedFile.getName();
                    }
                }
                toastForSave(getString(new File(out).exists() ? R.string.save_completed : R.string.save_failed));
                // Clearing out stops updateContentProvider from adding a second row for the
                // renamed file.
                out = null;
            } else if (saveFlagOut == 1) { //渐弱3s
                // The null path keeps excuteCMD from playing the result; unlike the previews,
                // these calls leave out the trailing argument.
                excuteCMD(Config.CMD_AUDIO_FADE_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new String[]{String.valueOf(editAudioDuration - 3), "3"}), null, 1);
            } else { //渐弱5s
                excuteCMD(Config.CMD_AUDIO_FADE_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new String[]{String.valueOf(editAudioDuration - 5), "5"}), null, 1);
            }
        } else if (saveFlagIn == 1) {    //渐强3s
            if (saveFlagOut == 0) {   // 不渐弱
                excuteCMD(Config.CMD_AUDIO_FADE_IN(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new String[]{"0", "3"}), null, 1);
            } else if (saveFlagOut == 1) {  //渐弱3s
                // CMD_AUDIO_FADE_IN_OUT takes {start, length} pairs: for a 30 second clip this
                // gives fade in {0, 3} and fade out {27, 3}.
                excuteCMD(Config.CMD_AUDIO_FADE_IN_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new int[]{0, 3}, new int[]{editAudioDuration - 3, 3}), null, 1);
            } else { //渐弱5s
                excuteCMD(Config.CMD_AUDIO_FADE_IN_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new int[]{0, 3}, new int[]{editAudioDuration - 5, 5}), null, 1);
            }
        } else {//渐强5s
            if (saveFlagOut == 0) {   // 不渐弱
                excuteCMD(Config.CMD_AUDIO_FADE_IN(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new String[]{"0", "5"}), null, 1);
            } else if (saveFlagOut == 1) {  //渐弱3s
                excuteCMD(Config.CMD_AUDIO_FADE_IN_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new int[]{0, 5}, new int[]{editAudioDuration - 3, 3}), null, 1);
            } else { //渐弱5s
                excuteCMD(Config.CMD_AUDIO_FADE_IN_OUT(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), out, new int[]{0, 5}, new int[]{editAudioDuration - 5, 5}), null, 1);
            }
        }
        updateContentProvider();
    }

    void updateContentProvider() {
        // Only a pending ffmpeg output is registered; the rename branch inserts its own row and
        // sets out to null.
        if (out != null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, out);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, display_name);
            values.put(MediaStore.MediaColumns.TITLE, display_name);
            values.put(MediaStore.Audio.Media.DURATION, editAudioDuration * 1000);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // The content URI is chosen from the file path, so the row goes to the media
            // collection that matches where out lives.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(out);
            getContentResolver().insert(uri, values);
        }
    }

    /**
     * Releasing without stop() is allowed, and setting the field to null makes the next startPlay
     * build a new player.
     */
    void stop(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing in onStop frees the native player and ends playback whenever the activity
        // leaves the screen.
        stop();
    }

    void copyAudio() {
        // Copies the source into tempOut, which initData has already set.
        FileUtils.fileCopy(Config.getRingPath(Config.RINGTONE_DIR, editAudioName), tempOut);
    }

    private void initData() {
        editAudioName = getIntent().getStringExtra("audio");
        // Computed before copyAudio, which reads it as its destination.
        tempOut = Config.getRingPath(Config.RINGTONE_TEMP, "temp_" + System.currentTimeMillis() + ".mp3");
        copyAudio();
        tv_title.setText(editAudioName);
        if (editAudioName != null) {
            // The player is prepared but not started; it exists only to read the duration, and the
            // first startPlay releases it.
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(Config.getRingPath(Config.RINGTONE_DIR, editAudioName));
                mMediaPlayer.prepare();
                // getDuration is in milliseconds: 65400 becomes 65 seconds here, while the label
                // below formats the full millisecond value.
                editAudioDuration = mMediaPlayer.getDuration() / 1000;
                tv_duration.setText(TimeUtils.minisec2time(mMediaPlayer.getDuration()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached, so later calls from the base class return the same container.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.edit_2_banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the share item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.share_menu_item) {
            share();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void share() {
        File audioFile;
        // The source file is shared when its name is known; out is used only when editAudioName is
        // null.
        if (editAudioName != null) {
            audioFile = new File(Config.getRingPath(Config.RINGTONE_DIR, editAudioName));
        } else {
            audioFile = new File(out);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Versions newer than N get a content URI from FileProvider, whose authority string must
        // match the app's declared provider; older ones get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                    "com.dorvedor.cutmusic.fileprovider", audioFile));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
        }
        // The wildcard audio type lets any audio-capable app appear in the chooser, which is shown
        // with an empty title.
        shareIntent.setType("audio/*");
        startActivity(Intent.createChooser(shareIntent, ""));
    }
}
