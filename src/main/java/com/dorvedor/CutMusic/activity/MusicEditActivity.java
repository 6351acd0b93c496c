/*
 * Lets the user pick a cut range on one or two audio tracks received in the "audios" intent extra,
 * preview each track from its left edge, and run FFmpeg to cut them (and merge two cuts) before
 * opening Music2EditActivity. onCreate must run initViews before initData, because initData reads
 * the list and the views that initViews fills. Slider releases write the cut times and edge
 * labels; save() reads them back to build the commands. The preview buttons share one MediaPlayer.
 * The output names in one, two and merge connect save() to next(), which excuteCMD's success
 * handler calls once the last command has finished.
 */
package com.dorvedor.CutMusic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;
import com.dorvedor.CutMusic.model.AudioModel;
import com.dorvedor.CutMusic.tools.TimeUtils;
import com.dorvedor.CutMusic.view.CZSlideView;
import com.dorvedor.CutMusic.view.WaveView;

import java.io.IOException;
import java.util.List;

/**
 * Row "first" always refers to list item 0. Row "second" refers to list item 1 and is wired up
 * only when the list holds more than one track.
 */
public class MusicEditActivity extends CZBaseActivity {
    public View firstCutView;
    public View secondCutView;
    public TextView firstLeftTimeTV;
    public TextView secondLeftTimeTV;
    public TextView firstRightTimeTV;
    public TextView secondRightTimeTV;
    public TextView firstTotalTimeTV;
    public TextView secondTotalTimeTV;
    public WaveView firstWaveView;
    public WaveView secondWaveView;

    public CZSlideView firstSlideView;
    public CZSlideView secondSlideView;

    /**
     * Stays true until any slider in either row is released. While it is true, save() ignores the
     * stored times and uses the default 0–20 s range.
     */
    private boolean isNoAdjust = true;

    /**
     * Cut edges in milliseconds of the source track. Each right edge starts at 20000, matching the
     * 0:20 default in save().
     */
    private long firstLeftTime;
    private long firstRightTime = 20000;

    private long secondLeftTime;
    private long secondRightTime = 20000;


    private FrameLayout firstLayout;
    private FrameLayout secondLayout;

    /**
     * Comes from the "audios" Parcelable list extra. The code reads index 0 unconditionally and
     * index 1 only after a size check.
     */
    private List<AudioModel> list;
    /**
     * Null when no preview exists. Created lazily by either row's click handler and released on a
     * second tap while playing, or in onDestroy.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Shown by the FFmpeg onStart callback and dismissed on failure or after the final command.
     * Touches outside it do not cancel it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_edit);
        initViews();
        initData();
    }

    private void initData() {

        // The track's duration text is converted to milliseconds here. That value is the scale for
        // mapping slider pixels to time in both listeners below.
        final String durationText1 = list.get(0).getAudioDuration();
        final long duration1 = TimeUtils.time2miniSec(durationText1);
        firstWaveView.set(1000L);
        firstTotalTimeTV.setText(durationText1);
        firstSlideView.setSliderOnTouchUpListener(new CZSlideView.SliderOnTouchUpListener() {
            @Override
            public void LeftOnTouchUpListener(int width, int px) {
                // px * duration1 is computed in long arithmetic because duration1 is long, so
                // large products do not wrap. For example, width 600, px 150 and a 240000 ms track
                // give 150*240000/600 = 60000 ms.
                firstLeftTime = (px * duration1) / (width);
                Log.i("Left:width >> px", "--" + width + "--" + px + "duration");
                firstLeftTimeTV.setText(calculateTime2String(px, duration1, width));
                // Any slider release turns off save()'s reset to 0–20 s; an edge that never moved,
                // in either row, keeps its 0:00 or 0:20 default, as its label shows.
                isNoAdjust = false;


            }

            @Override
            public void RightOnTouchUpListener(int width, int px) {
                isNoAdjust = false;
                firstRightTime = (px * duration1) / (width);
                Log.i("Left:width >> px", "--" + width + "--" + px + "duration");
                firstRightTimeTV.setText(calculateTime2String(px, duration1, width));

            }
        });

        // Tapping the cut view toggles a preview of track 0, starting from the time shown in the
        // left label, so it follows the last slider release.
        firstCutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Adapter--onClick", v.getClass().toString());

                final String path = list.get(0).getAudioPath();
                // With no player yet, one is built, prepared synchronously, sought to the left
                // edge, and started from the seek-complete callback.
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    try {
                        mMediaPlayer.setDataSource(path);
                        mMediaPlayer.prepare();
                        mMediaPlayer.seekTo((int) TimeUtils.time2miniSec(firstLeftTimeTV.getText().toString()));
                        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mp) {
                                mMediaPlayer.start();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A tap while audio plays stops and releases the player, which makes the
                    // button a stop toggle. Because the player is shared, this also stops a
                    // preview started by the other row without starting this one.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    } else {
                        // If a player exists but is not playing (for example, it has finished), it
                        // is rebuilt on the same object and started again from the current left
                        // edge.
                        try {
                            mMediaPlayer.stop();
                            // a stopped player must be reset before it accepts a new data source
                            mMediaPlayer.reset();
                            mMediaPlayer.setDataSource(path);
                            mMediaPlayer.prepare();
                            mMediaPlayer.seekTo((int) TimeUtils.time2miniSec(firstLeftTimeTV.getText().toString()));
                            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mMediaPlayer.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        // Everything for the second row is wired only when two tracks were passed. Its views are
        // found under the same condition in initViews.
        if (list.size() > 1) {
            final String durationText2 = list.get(1).getAudioDuration();
            final long duration2 = TimeUtils.time2miniSec(durationText2);
            secondWaveView.set(1000L);
            secondTotalTimeTV.setText(durationText2);
            // These listeners mirror the first row's, but scale the pixels by track 1's duration
            // and write the second-row fields and labels.
            secondSlideView.setSliderOnTouchUpListener(new CZSlideView.SliderOnTouchUpListener() {
                @Override
                public void LeftOnTouchUpListener(int width, int px) {

                    isNoAdjust = false;
                    secondLeftTime = (px * duration2) / (width);
                    Log.i("Left:width >> px", "--" + width + "--" + px + "duration");
                    secondLeftTimeTV.setText(calculateTime2String(px, duration2, width));

                }

                @Override
                public void RightOnTouchUpListener(int width, int px) {

                    isNoAdjust = false;
                    secondRightTime = (px * duration2) / (width);
                    Log.i("Left:width >> px", "--" + width + "--" + px + "duration");
                    secondRightTimeTV.setText(calculateTime2String(px, duration2, width));

                }
            });

            // This handler mirrors the first row's preview toggle for list item 1. It reads
            // secondLeftTimeTV for the start position.
            secondCutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Adapter--onClick", v.getClass().toString());

                    final String path = list.get(1).getAudioPath();
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                        try {
                            mMediaPlayer.setDataSource(path);
                            mMediaPlayer.prepare();
                            mMediaPlayer.seekTo((int) TimeUtils.time2miniSec(secondLeftTimeTV.getText().toString()));
                            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                @Override
                                public void onSeekComplete(MediaPlayer mp) {
                                    mMediaPlayer.start();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        } else {
                            try {
                                mMediaPlayer.stop();
                                // a stopped player must be reset before it accepts a new data source
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(path);
                                mMediaPlayer.prepare();
                                mMediaPlayer.seekTo((int) TimeUtils.time2miniSec(secondLeftTimeTV.getText().toString()));
                                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mp) {
                                        mMediaPlayer.start();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Output file names set by save() just before each command is queued. next() passes one of
     * them on.
     */
    private String one = null;
    private String two = null;
    private String merge = null;

    /**
     * Hands the final audio to Music2EditActivity. With two tracks that is the merged file,
     * otherwise the single cut. Only the bare file name goes in the "audio" extra, not the
     * directory path.
     */
    void next() {
        Intent intent = new Intent(MusicEditActivity.this, Music2EditActivity.class);
        if (list.size() > 1) {
            intent.putExtra("audio", merge);
        } else {
            intent.putExtra("audio", one);
        }
        startActivity(intent);
    }


    /**
     * Flag values used by save(): 1 is the first cut, 2 is the second cut, 3 is the merge. The
     * flag decides whether a successful command finishes the flow or only updates the dialog text.
     */
    @Override
    public void excuteCMD(final String[] cmd, final int flag) {

        try {
            fFmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {

                    // After the first cut with two tracks, the second cut and the merge still
                    // follow, so the dialog stays open. With one track, this success is the end of
                    // the flow and navigation happens here.
                    if (flag == 1) {
                        if (list.size() > 1) {
                            //合并执行
                            mProgressDialog.setMessage(getString(R.string.processing_completed));
                        } else {
                            mProgressDialog.dismiss();
                            next();
                        }
                    } else {
                        // Only flag 3, the merge, reaches the else branch. Its success closes the
                        // dialog and navigates.
                        if (flag == 2) {
                            mProgressDialog.setMessage(getString(R.string.processing_completed));

                        } else {
                            //跳转到试听界面
                            mProgressDialog.dismiss();
                            next();
                        }
                    }


                }

                @Override
                public void onProgress(String message) {
                    Log.e("msg-f", message);
                    if (flag == 1) {
                        if (list.size() > 1) {
                            //合并执行
                            mProgressDialog.setMessage(getString(R.string.processing));
                        } else {
                            mProgressDialog.setMessage(getString(R.string.processing));
                        }
                    } else {
                        if (flag == 2) {
                            mProgressDialog.setMessage(getString(R.string.processing));
                        } else {
                            mProgressDialog.setMessage(getString(R.string.merge_tips));
                        }
                    }

                }

                // A failure in any stage closes the dialog and shows a toast. next() is not
                // called, so the user stays on this screen.
                @Override
                public void onFailure(String message) {
                    Log.e("msg-f", message);
                    mProgressDialog.dismiss();
                    Toast.makeText(MusicEditActivity.this, getString(R.string.processing_failed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                    mProgressDialog.show();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running: the command is tried again a moment later,
            // until the running one has ended
            loadFFmpeg();
            firstCutView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    excuteCMD(cmd, flag);
                }
            }, 100);
        }
    }


    /**
     * Reads the intent list before any view lookup, because the second row's visibility depends on
     * its size.
     */
    private void initViews() {
        list = getIntent().getParcelableArrayListExtra("audios");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(getString(R.string.processing_tips));
        mProgressDialog.setCanceledOnTouchOutside(false);
        firstLayout = findViewById(R.id.first_row);
        firstWaveView = firstLayout.findViewById(R.id.waveView);
        firstCutView = firstLayout.findViewById(R.id.cut_view);
        firstLeftTimeTV = firstLayout.findViewById(R.id.tv_left_cut_time);
        firstRightTimeTV = firstLayout.findViewById(R.id.tv_right_cut_time);
        firstTotalTimeTV = firstLayout.findViewById(R.id.tv_total_time);
        firstSlideView = firstLayout.findViewById(R.id.slide_view);

        secondLayout = findViewById(R.id.second_row);
        // The second slide view is looked up even with one track, so that it can be hidden below.
        secondSlideView = secondLayout.findViewById(R.id.slide_view);

        // With a single track, the other second-row view fields stay null. That is why save()
        // null-checks the second labels before writing them.
        if (list.size() > 1) {
            secondWaveView = secondLayout.findViewById(R.id.waveView);
            secondCutView = secondLayout.findViewById(R.id.cut_view);
            secondLeftTimeTV = secondLayout.findViewById(R.id.tv_left_cut_time);
            secondRightTimeTV = secondLayout.findViewById(R.id.tv_right_cut_time);
            secondTotalTimeTV = secondLayout.findViewById(R.id.tv_total_time);
        } else {
            secondLayout.setVisibility(View.GONE);
            secondSlideView.setVisibility(View.GONE);
        }

    }

    /**
     * Validates the first range, then queues the cut commands, plus a merge when there are two
     * tracks. The first range must be between 10 and 60 whole seconds inclusive.
     */
    void save() {

        // With no slider moved, both rows are forced to 0–20000 ms. The labels are rewritten too,
        // because the commands below read their start times from the label text.
        if (isNoAdjust) {
            firstLeftTime = 0;
            firstRightTime = 20000;
            firstLeftTimeTV.setText("0:00");
            firstRightTimeTV.setText("0:20");
            secondLeftTime = 0;
            secondRightTime = 20000;
            if(secondLeftTimeTV != null && secondRightTimeTV != null){
                secondLeftTimeTV.setText("0:00");
                secondRightTimeTV.setText("0:20");
            }

        }
        // The length is truncated to whole seconds before the check. For example, 9999 ms becomes
        // 9 and is rejected, while 60999 ms becomes 60 and passes. The default 20000 ms gives 20.
        long time = firstRightTime - firstLeftTime;
        int timeS = (int) (time / 1000);
        Log.i("TimeS", "" + timeS);

        if (timeS > 60 || timeS < 10) {
            Toast.makeText(MusicEditActivity.this, getString(R.string.cut_limit_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // The current time in milliseconds is embedded in the name, so each save writes a new file
        // instead of overwriting the previous one.
        one = "cut_one_" + System.currentTimeMillis() + ".mp3";
        // The start comes from the left label's text and the length comes from the millisecond
        // difference formatted by minisec2time. The output is written under the ringtone
        // directory.
        excuteCMD(Config.CMD_CUT_AUDIO(list.get(0).getAudioPath(), Config.getRingPath(Config.RINGTONE_DIR, one), new String[]{firstLeftTimeTV.getText().toString(), TimeUtils.minisec2time(time)}, 0), 1);
        if (list.size() > 1) {
            // The second track's length is computed the same way, and the two whole-second lengths
            // are added into timeSum.
            long time1 = secondRightTime - secondLeftTime;
            int timeS1 = (int) (time1 / 1000);
            int timeSum = timeS + timeS1;

            if (timeSum > 60 && timeSum < 10) {
                Toast.makeText(MusicEditActivity.this, getString(R.string.cut_limit_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            two = "cut_two_" + System.currentTimeMillis() + ".mp3";
            merge = "merge_" + System.currentTimeMillis() + ".mp3";
            // The second cut and the merge are sent right after the first cut. FFmpeg runs its
            // commands one after another in that order, and any overlap with a running command
            // falls to the FFmpegCommandAlreadyRunningException branch of excuteCMD.
            excuteCMD(Config.CMD_CUT_AUDIO(list.get(1).getAudioPath(), Config.getRingPath(Config.RINGTONE_DIR, two), new String[]{secondLeftTimeTV.getText().toString(), TimeUtils.minisec2time(time1)}, 0), 2);
            excuteCMD(Config.CMD_MERGE_AUDIO(Config.getRingPath(Config.RINGTONE_DIR, one), Config.getRingPath(Config.RINGTONE_DIR, two), Config.getRingPath(Config.RINGTONE_DIR, merge)), 3);
        }

    }

    /**
     * Maps a slider pixel offset to a time string, using the same proportion as the stored times.
     * For example, px 300, width 600 and duration 180000 give 90000 ms before formatting.
     */
    String calculateTime2String(int pX, long duration, int width) {
        long time = (pX * duration) / (width);
        Log.i("test", "calculateTime2String:-width-" + width + "---pX-" + pX);
        return TimeUtils.minisec2time(time);
    }

    private LinearLayout bannerViewContainer;

    /**
     * The banner container is looked up once and cached in the field for later calls.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {

        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.edit_banner_view_container);
        }

        return bannerViewContainer;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A preview still playing when the screen closes ends with it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Takes a View as click handlers do, ignores it, and runs save().
     */
    public void merge(View view) {
        save();
    }
}
