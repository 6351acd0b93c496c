/*
 * Records the microphone into a file under the ringtone directory, optionally playing a background
 * track at the same time, and shows a live level waveform and elapsed time while it runs. The
 * background track is either a built-in raw resource picked from a popup list (selectedPosition)
 * or an external file returned by a picker activity (bgMusicPath). The record button toggles
 * isRecord: starting builds and starts the recorder, then begins an updateMicStatus loop that
 * reposts itself every SPACE ms until mMediaRecorder is null. Stopping releases the recorder and
 * player and, if a file remains, opens a popup that either opens the editor or inserts a ringtone
 * row into MediaStore.
 */
package com.dorvedor.CutMusic.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.adapter.ListViewAdapter;
import com.dorvedor.CutMusic.config.Config;
import com.dorvedor.CutMusic.model.AudioModel;
import com.dorvedor.CutMusic.tools.TimeUtils;
import com.dorvedor.CutMusic.view.DynamicWaveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecorderActivity extends CZBaseActivity {

    /**
     * Ties the result in onActivityResult to the music picker started by startSelectMusicActivity.
     */
    private final static int REQUEST_SELECT_ACTIVITY = 1001;
    public LinearLayout top_content;
    public Button add_bg_audio;
    public LinearLayout dynamicWaveView_layout;
    public DynamicWaveView dynamicWaveView;
    public Button record_btn;
    public TextView bg_audio_title,bg_audio_duration,tv_record_tips,tv_current_time;
    private ListViewAdapter listAdapter;
    private PopupWindow savePopupWindow;
    private PopupWindow popupWindow;
    private MediaRecorder mMediaRecorder;
    private MediaPlayer mMediaPlayer;
    private boolean isRecord;//判断是否录制

    /**
     * Set only from the picker result; record() plays this file during recording unless a built-in
     * track is also chosen.
     */
    private  String bgMusicPath = null;
    private  String bgMusicDuration = null;
    private List<AudioModel> listData;
    /**
     * Indexed by the popup list position, so the order must match setListData: position 0 plays
     * audio_1 and position 7 plays audio_8.
     */
    private int[] bg_audios_array = new int[]{
            R.raw.audio_1,R.raw.audio_2,R.raw.audio_3,R.raw.audio_4,
            R.raw.audio_5,R.raw.audio_6, R.raw.audio_7,R.raw.audio_8
    };

    private ListView popupListView;
    /**
     * Full path of the current recording; stopRecord sets it to null when nothing was captured,
     * and record() checks that before offering to save.
     */
    String audioFile = null;
    /**
     * "alarm_" plus the start time in milliseconds, with no extension; it becomes DISPLAY_NAME on
     * save and, with ".mp3", the name passed to the editor.
     */
    private String recorderFileName;
    private final Handler mHandler = new Handler();
    /**
     * Re-enters updateMicStatus, which posts this runnable again, so the two form the sampling
     * loop.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };
    private int BASE = 40; // amplitude divisor for the dB calculation
    /**
     * At 100 ms this gives the waveform about ten points per second.
     */
    private int SPACE = 100; //间隔取样时间

    /**
     * -1 means no built-in track is chosen; any other value indexes both bg_audios_array and
     * listData.
     */
    private int selectedPosition = -1;

    /**
     * Wall-clock milliseconds taken around a recording; endTime minus startTime is the DURATION
     * stored in MediaStore.
     */
    long startTime;
    long endTime;

    private LinearLayout bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorder);

        setTitle(getString(R.string.recording));
        initViews();
    }


    private void initViews() {
        bg_audio_title = findViewById(R.id.bg_audio_title);
        bg_audio_duration = findViewById(R.id.bg_audio_duration);
        top_content = findViewById(R.id.top_content);
        dynamicWaveView_layout = findViewById(R.id.dynamicWaveView_layout);
        dynamicWaveView = findViewById(R.id.dynamicWaveView);
        add_bg_audio = findViewById(R.id.add_bg_audio);
        record_btn = findViewById(R.id.record_btn);
        tv_record_tips = findViewById(R.id.tv_record_tips);
        tv_current_time = findViewById(R.id.tv_current_time);
        // Only the elapsed-time label reacts; onUpdate gets the milliseconds since startTime, and
        // its db argument is not shown.
        setAudioStatusUpdateListener(new OnAudioStatusUpdateListener() {
            @Override
            public void onStart(long time) {
            }

            @Override
            public void onUpdate(int db, long time) {
                tv_current_time.setText(TimeUtils.minisec2time(time));
            }
        });
    }

    /**
     * The view must be registered for a context menu before openContextMenu can show one; the two
     * choices are handled in onContextItemSelected.
     */
    public void addBgAudio(View view){
        registerForContextMenu(view);
        openContextMenu(view);
    }

    /**
     * The picker is asked for a single track via the "single" extra, and its path and duration
     * come back in onActivityResult.
     */
    void startSelectMusicActivity(){
        Intent intent = new Intent(this,MusicSelectActivity.class);
        intent.putExtra("single",1);
        startActivityForResult(intent, REQUEST_SELECT_ACTIVITY);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_SELECT_ACTIVITY:{
                if(data != null){
                    bgMusicPath = data.getStringExtra("path");
                    bgMusicDuration = data.getStringExtra("duration");
                    // The UI switches to the waveform only when both extras are present;
                    // selectedPosition is left unchanged, so an earlier built-in choice still wins
                    // in record().
                    if(bgMusicPath !=null && bgMusicDuration !=null){
                        bg_audio_title.setText(bgMusicPath);
                        bg_audio_duration.setText(bgMusicDuration);
                        add_bg_audio.setVisibility(View.GONE);
                        dynamicWaveView_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reuses an existing player, reset first, since only an idle player takes a new source: one
     * already playing this track or a built-in one.
     */
    public void play(String bgAudioPath) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(bgAudioPath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any current player is stopped and released and a new one is created from the raw resource,
     * so position must be 0 to 7; MediaPlayer.create returns a player that is already prepared, so
     * start follows directly.
     */
    public void play(int position) {
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = MediaPlayer.create(this,bg_audios_array[position]);
            mMediaPlayer.start();
        }else {
            mMediaPlayer = MediaPlayer.create(this,bg_audios_array[position]);
            mMediaPlayer.start();
        }
    }

    void showSaveAlertDialog(){
        openSavePopupWindow();
    }

    /**
     * Acts as a toggle on isRecord: the first press starts a recording and the next press stops it
     * and offers to save.
     */
    public void record(View view){
        if(isRecord){
         //停止录制
            stopRecord(view);
            // Taken after the recorder has stopped, so the saved duration covers the whole
            // capture.
            endTime = System.currentTimeMillis();
            stopPlay();
            isRecord = false;
            view.setBackgroundResource(R.drawable.icon_record);
            tv_record_tips.setText(getString(R.string.click_to_record));
            // stopRecord drops a file that holds no recording, and then there is nothing to save.
            if (audioFile != null) {
                showSaveAlertDialog();
            }
        }else {
            try {
                recorderFileName = "alarm_"+ System.currentTimeMillis();
                // The path lies under Config.RINGTONE_DIR, the directory RingtoneActivity's query
                // matches, so saved recordings appear in that list.
                audioFile = Config.getRingPath(Config.RINGTONE_DIR,recorderFileName+".mp3");
                if(mMediaRecorder == null){
                    mMediaRecorder = new MediaRecorder(); //创建
                }
                // MediaRecorder needs the audio source set before the output format and the
                // encoder after the format, which this order keeps.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mMediaRecorder.setOutputFile(audioFile);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mMediaRecorder.setMaxDuration(60000); // max 60 seconds

                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // Taken only after start succeeds, so elapsed time and saved duration count from
                // the real start.
                startTime = System.currentTimeMillis();
                audioStatusUpdateListener.onStart(startTime);
                isRecord = true;
                view.setBackgroundResource(R.drawable.icon_record_stop);
                add_bg_audio.setVisibility(View.GONE);
                dynamicWaveView_layout.setVisibility(View.VISIBLE);
                dynamicWaveView.clearScreen();
                tv_record_tips.setText(getString(R.string.completed));
                // A built-in choice takes precedence over an external file when both are set.
                if(selectedPosition != -1){
                    play(selectedPosition);
                }else if(bgMusicPath !=null){
                    play(bgMusicPath);
                }
                // Takes the first sample now; later samples come from the posted runnable every
                // SPACE ms.
                updateMicStatus();

            } catch (IOException e) {
                e.printStackTrace();
                // A recorder that failed to prepare takes no more setters, so the next press
                // starts with a new one.
                mMediaRecorder.release();
                mMediaRecorder = null;
                Toast.makeText(this, getString(R.string.record_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * getMaxAmplitude gives the peak since the previous call; dividing by BASE and taking 20·log10
     * turns it into dB, so a peak of 4000 gives ratio 100 and 40 dB. A peak of 40 or less gives a
     * ratio of at most 1, so db stays 0 and the time label is not updated for that sample.
     */
    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1)
            {
                db = 20 * Math.log10(ratio);
                if(null != audioStatusUpdateListener)
                {
                    // Passes 0 for db; the listener set in initViews uses only the time.
                    audioStatusUpdateListener.onUpdate(0,System.currentTimeMillis() - startTime);
                }
            }
            // The waveform gets the dB value truncated to an int, 0 for quiet samples.
            dynamicWaveView.putValue((int)db);
            // The loop ends on its own once stopRecord or onStop sets mMediaRecorder to null,
            // because the next call skips the repost.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    /**
     * Does nothing when no player exists, so it can be called after the player has already been
     * released.
     */
    public void stopPlay(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    /**
     * Releasing and nulling the recorder also ends the updateMicStatus loop at its next tick.
     */
    public void stopRecord(View view){
        if(mMediaRecorder !=null){
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio was captured yet, e.g. right after start; the file
                // then holds no recording and is deleted.
                new File(audioFile).delete();
                audioFile = null;
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = new MenuInflater(this);
        // Inflates the menu whose two items choose a built-in or an external background track.
        inflater.inflate(R.menu.context_menu_recorder, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        if(item.getItemId() == R.id.internal_audios){
            openInternalAudiosPopupWindow();
        }else if(item.getItemId() == R.id.external_audios){
           startSelectMusicActivity();
        }else {
            ret = super.onContextItemSelected(item);
        }
        return  ret;
    }

    /**
     * Built on each stop; Edit opens Music2EditActivity with the recording's file name under
     * "audio", and Save inserts it into MediaStore; both dismiss the popup.
     */
    void openSavePopupWindow(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View contentView = mLayoutInflater.inflate(R.layout.pop_save_dialog, null);
        Button edit_audio_btn = contentView.findViewById(R.id.edit_audio_btn);
        Button save_audio_btn = contentView.findViewById(R.id.save_audio_btn);
        edit_audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecorderActivity.this,Music2EditActivity.class);
                intent.putExtra("audio",recorderFileName+".mp3");
                startActivity(intent);
                savePopupWindow.dismiss();

            }
        });
        save_audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RecorderActivity.this,getString(R.string.save_completed),Toast.LENGTH_SHORT).show();
                updateContentProvider();
                savePopupWindow.dismiss();
            }
        });
        // 300 by 100 dp, converted to pixels for the current screen density.
        savePopupWindow = new PopupWindow(
                contentView,
                dip2px(300), dip2px(100));

        savePopupWindow.setFocusable(true);
        savePopupWindow.setOutsideTouchable(true);
        savePopupWindow.setTouchable(true);
        savePopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Called only from the Save button, which appears only while audioFile is non-null. The
     * duration comes from wall-clock times, so 12500 ms between start and stop is stored as 12500.
     * getContentUriForPath picks the MediaStore table from the file's location, and IS_RINGTONE
     * marks the row as a ringtone.
     */
    void updateContentProvider(){
        long duration = endTime - startTime;
        ContentValues values = new ContentValues();
        if (audioFile != null) {
            values.put(MediaStore.MediaColumns.DATA, audioFile);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, recorderFileName);
            values.put(MediaStore.Audio.Media.DURATION, duration);
        }
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile);
        this.getContentResolver().insert(uri, values);
    }
    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
     */
    int dip2px(int dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    /**
     * onStart fires once when recording starts, and onUpdate fires for each sample louder than
     * BASE.
     */
    public interface OnAudioStatusUpdateListener
    {
        void onUpdate(int db,long time);
        void onStart(long time);
    }
    public void setAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener)
    {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * Rebuilt each time the popup opens; the eight entries must stay in the same order as
     * bg_audios_array, and their durations are display text only.
     */
    private void setListData(){
        listData = new ArrayList<AudioModel>();
        listData.add(new AudioModel("audio_1","00:32",0));
        listData.add(new AudioModel("audio_2","00:40",0));
        listData.add(new AudioModel("audio_3","00:36",0));
        listData.add(new AudioModel("audio_4","00:21",0));
        listData.add(new AudioModel("audio_5","00:38",0));
        listData.add(new AudioModel("audio_6","00:24",0));
        listData.add(new AudioModel("audio_7","00:44",0));
        listData.add(new AudioModel("audio_8","00:27",0));
    }

    /**
     * Tapping a row's play control previews the track through play(int) without choosing it;
     * tapping the row itself chooses it as the background track.
     */
    void openInternalAudiosPopupWindow(){
        setListData();
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        View contentView = mLayoutInflater.inflate(R.layout.pop_listview, null);

        popupListView = contentView.findViewById(R.id.audio_listview);
        // Lets the back key close the popup instead of reaching the activity.
        popupListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && popupWindow !=null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        listAdapter = new ListViewAdapter(listData,this);
        listAdapter.setAudioOnClickListener(new ListViewAdapter.AudioOnClickListener() {
            @Override
            public void audioPlay(int position) {
                play(position);
            }
        });
        popupListView.setAdapter(listAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Kept after the popup closes, so record() plays this track on every later
                // recording.
                selectedPosition = position;
                popupWindow.dismiss();
                add_bg_audio.setVisibility(View.GONE);
                dynamicWaveView_layout.setVisibility(View.VISIBLE);
                bg_audio_title.setText(listData.get(position).getAudioName());
                bg_audio_duration.setText(listData.get(position).getAudioDuration());
            }
        });
        // 300 by 400 dp; focusable so the list receives key events such as the back handler above.
        popupWindow = new PopupWindow(
                contentView,
                dip2px(300), dip2px(400));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // stopRecord ends a recording in progress; one that captured nothing is dropped there.
        super.onBackPressed();
        stopRecord(null);
        stopPlay();

    }

    /**
     * Plays only an external track picked earlier; built-in choices are played only through
     * play(int).
     */
    public void play(View view){
        if(bgMusicPath !=null){
            play(bgMusicPath);
        }
    }

    public void stopPlay(View view){
        stopPlay();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached for later calls.
        if(null == bannerViewContainer){
            bannerViewContainer = findViewById(R.id.recorder_banner_view_container);
        }
        return bannerViewContainer;
    }

    /**
     * A recording in progress ends as the record button ends it, so its file is finished and the
     * save popup waits on return; the player and recorder are then released and nulled so later
     * calls create new ones.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isRecord && mMediaRecorder != null) {
            record(record_btn);
        }
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(null != mMediaRecorder){
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
