/*
 * Lists MP3 tracks from the shared external audio store and lets the user either pick one track to
 * return to the caller or tick one or two and pass them on to MusicEditActivity. A CursorLoader
 * started in initViews runs the query in the background, and onLoadFinished hands the cursor to a
 * SimpleCursorAdapter whose ViewBinder fills every row view itself. The intent extra "single" sets
 * the mode: with 1 the check boxes and options menu are hidden; otherwise ticked tracks collect in
 * selectedModels. A row tap returns that single track in either mode. Each row's action button
 * toggles preview playback through one shared MediaPlayer, which onStop releases.
 */
package com.dorvedor.CutMusic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.model.AudioModel;
import com.dorvedor.CutMusic.tools.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;

public class MusicSelectActivity extends CZBaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * ID of the only loader; onCreateLoader returns null for any other id.
     */
    private static final int EXTERNAL_CURSOR_ID = 0;
    /**
     * Passed to setResult as the result code, so the caller receives 1001 as resultCode.
     */
    private static final int MUSIC_SELECT_REQUEST_CODE = 1001;

    /**
     * Projection for the loader query; onCreateLoader builds its selection from positions 4
     * (duration) and 3 (file path), so reordering this array changes the filter.
     */
    private static final String [] EXT_COLUMNS = new String[] {
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media._ID
    };

    /**
     * Set from the tapped row's text views, so the duration is the display text from TimeUtils,
     * not milliseconds.
     */
    private String result_audio_path, result_audio_duration;
    /**
     * One flag for the whole list, not per row; controlPlay toggles it and onStop clears it.
     */
    private boolean isPlaying;
    private ListView mListView;
    private Cursor mExtCursor;
    private LinearLayout bannerViewContainer;
    private SimpleCursorAdapter mAdapter;
    private MediaPlayer mMediaPlayer;
    /**
     * Tracks ticked in multi-select mode; it outlives row recycling, so each bind restores its box
     * from here, and onOptionsItemSelected accepts only one or two entries.
     */
    private ArrayList<AudioModel> selectedModels;
    /**
     * Value of the "single" extra, -1 when absent; only 1 turns on single-pick mode.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_select);
        setTitle(getString(R.string.select_music));
        initViews();
    }

    private void initViews() {
        flag = getIntent().getIntExtra("single", -1);
        selectedModels = new ArrayList<AudioModel>();
        mListView = findViewById(R.id.list_view);
        try {
            // Seven columns map to seven views; _ID appears twice only to give the action button
            // and check box a slot. The ViewBinder below returns true for every view, so the
            // adapter's own binding never runs and each view is filled from columns looked up by
            // name.
            mAdapter = new SimpleCursorAdapter(this, R.layout.music_select_row, null,
                    new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media._ID},
                    new int[]{R.id.music_artist, R.id.music_album, R.id.music_title,
                            R.id.music_path, R.id.music_duration, R.id.music_action, R.id.check_box}, 0);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the values back from the row's views rather than the cursor, which
                    // works because the binder has already written the path and formatted duration
                    // into them.
                    TextView path = view.findViewById(R.id.music_path);
                    TextView duration = view.findViewById(R.id.music_duration);
                    result_audio_path = path.getText().toString();
                    result_audio_duration = duration.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("path", result_audio_path);
                    intent.putExtra("duration", result_audio_duration);
                    setResult(MUSIC_SELECT_REQUEST_CODE, intent);
                    MusicSelectActivity.this.finish();
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView path = view.findViewById(R.id.music_path);
                    result_audio_path = path.getText().toString();
                    Toast.makeText(MusicSelectActivity.this, result_audio_path, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the click handler that would
                    // finish the activity does not also fire.
                    return true;
                }
            });
            mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int column) {
                    if (view.getId() == R.id.music_artist) {
                        TextView text = (TextView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                        text.setText(cursor.getString(ind));
                    } else
                    if (view.getId() == R.id.music_album) {
                        TextView text = (TextView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                        text.setText(cursor.getString(ind));
                    } else
                    if (view.getId() == R.id.music_title) {
                        TextView text = (TextView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        text.setText(cursor.getString(ind));
                    } else
                    if (view.getId() == R.id.music_path) {
                        TextView text = (TextView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        text.setText(cursor.getString(ind));
                    } else
                    if (view.getId() == R.id.music_duration) {
                        TextView text = (TextView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                        // The store keeps duration in milliseconds; minisec2time turns it into
                        // display text.
                        long duration = cursor.getLong(ind);
                        text.setText(TimeUtils.minisec2time(duration));
                    } else
                    if (view.getId() == R.id.music_action) {
                        ImageView btn = (ImageView) view;
                        int ind = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        final String path = cursor.getString(ind);
                        // A new listener is set on every bind, so a recycled button always plays
                        // the path of the row it currently shows.
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                controlPlay(v, path);
                            }
                        });
                    } else
                    if (view.getId() == R.id.check_box) {
                        final CheckBox checkBox = (CheckBox) view;
                        if (flag == 1) {
                            checkBox.setVisibility(View.GONE);
                        } else {
                            // Rows are recycled, so the old listener is detached before the view is
                            // reused, and the box is then set from selectedModels. A reused row
                            // shows no stale tick, and a checked track stays checked after
                            // scrolling.
                            checkBox.setOnCheckedChangeListener(null);
                            int ind1 = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                            final String phoneAudioModelPath = cursor.getString(ind1);
                            int ind2 = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                            long duration = cursor.getLong(ind2);
                            final String phoneAudioModelDuration = TimeUtils.minisec2time(duration);
                            // A new AudioModel is built on every bind; AudioModel equals by path,
                            // so contains() and remove() find the one added on an earlier bind.
                            final AudioModel model = new AudioModel(phoneAudioModelPath, phoneAudioModelDuration);
                            checkBox.setChecked(selectedModels.contains(model));
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The box has already toggled when its click listener runs, so
                                    // isChecked gives the new state.
                                    if (checkBox.isChecked()) {
                                        selectedModels.add(model);
                                    } else {
                                        selectedModels.remove(model);
                                    }
                                }
                            });
                        }
                    }
                    // Returning true even when no branch matches keeps SimpleCursorAdapter from
                    // binding any view itself.
                    return true;
                }
            });
            // Starts or reconnects the background query, whose result arrives in onLoadFinished;
            // it comes after the adapter is built because onLoadFinished uses mAdapter.
            getSupportLoaderManager().initLoader(EXTERNAL_CURSOR_ID, null, this);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Single-pick mode empties the menu each time it is prepared, so the next action never
        // shows.
        if (flag == 1) {
            menu.clear();
            return super.onPrepareOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_ac, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            // Only one or two ticked tracks go on; zero or three or more show a toast and the
            // screen stays.
            if (selectedModels.size() > 2) {
                Toast.makeText(this, "最多选取2首音乐", Toast.LENGTH_SHORT).show();
            } else if (selectedModels.size() < 1) {
                Toast.makeText(this, "请选取音乐", Toast.LENGTH_SHORT).show();
            } else {
                next(selectedModels);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list travels as parcelables; this activity is not finished, so it is still there when
     * the user comes back.
     */
    void next(ArrayList<AudioModel> models) {
        Intent intent = new Intent(this, MusicEditActivity.class);
        intent.putParcelableArrayListExtra("audios", models);
        startActivity(intent);
    }

    /**
     * Releasing and nulling means the next play() takes the branch that builds a fresh player.
     */
    void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Both branches end with a new MediaPlayer for the path, releasing any existing one first.
     * prepare() is synchronous, so start() runs only once the file is ready; an IOException leaves
     * the new player unstarted.
     */
    void play(String path) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.release();
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Because isPlaying is shared, a tap on any row's button while something plays stops it
     * instead of starting that row's track, and only the tapped button's icon changes.
     */
    void controlPlay(View v, String path) {
        ImageView imgView = (ImageView) v;
        if (isPlaying) {
            stop();
            isPlaying = false;
            imgView.setImageResource(R.drawable.icon_bofang);
        } else {
            play(path);
            isPlaying = true;
            imgView.setImageResource(R.drawable.icon_zanting);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        android.support.v4.content.CursorLoader loader = null;
        if (id == EXTERNAL_CURSOR_ID) {
            // Keeps tracks longer than 20000 ms whose file path ends in .mp3; a 15000 ms clip or a
            // .m4a file is left out.
            String sel = EXT_COLUMNS[4] + ">? AND "
                    + EXT_COLUMNS[3] + " LIKE ?";
            loader = new CursorLoader(
                    this,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    EXT_COLUMNS, sel, new String[]{"20000", "%.mp3"}, null);
        }
        return loader;
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and then served from the field.
        if (bannerViewContainer == null) {
            bannerViewContainer = findViewById(R.id.select_banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is released whenever the activity leaves the foreground, and isPlaying with
        // it, so the next button tap after returning plays.
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * The callbacks use the raw type, so data arrives as Object and is cast. The cursor reaches
     * the adapter wrapped in a one-element MergeCursor; a null result leaves the adapter on its
     * previous cursor.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        mExtCursor = (Cursor) data;
        if (mExtCursor != null) {
            MergeCursor extended = new MergeCursor(new Cursor[] {
                    mExtCursor});
            mAdapter.swapCursor(extended);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader's data is reset, so the list stops reading
        // from it.
        mAdapter.swapCursor(null);
    }
}
