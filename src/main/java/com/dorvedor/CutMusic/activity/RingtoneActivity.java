/*
 * Lists the MediaStore audio files whose path contains Config.RINGTONE_DIR, such as recordings
 * saved by the recorder screen, and lets each row play, be set as the ringtone, or be deleted. A
 * CursorLoader feeds the cursor to a SimpleCursorAdapter, whose ViewBinder fills each row and, on
 * a click, stores that row's file path in ringtonePath for the player and the context-menu actions
 * to read. On API 23 and later, setting a ringtone first opens the system write-settings screen
 * and applies the change in onActivityResult once permission is granted. A single MediaPlayer and
 * the isPlaying flag are shared by all rows.
 */
package com.dorvedor.CutMusic.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvedor.CutMusic.R;
import com.dorvedor.CutMusic.config.Config;
import com.dorvedor.CutMusic.tools.RingtoneUtils;
import com.dorvedor.CutMusic.tools.TimeUtils;

import java.io.File;
import java.io.IOException;

public class RingtoneActivity extends CZBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private final static int REQUEST_CODE_WRITE_SETTINGS = 1;
    /**
     * Serves as the query projection and as the adapter's from-columns, mapped in order to
     * tv_action, tv_play, tv_display_name and tv_duration; the binder reads entries 1 to 3 by
     * name.
     */
    private final static String[] RINGTONE_COLUMN = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
    };

    private Cursor mCursor;
    private SimpleCursorAdapter mAdapter;
    private ListView mListView;
    private MediaPlayer mMediaPlayer;

    int index;
    String ringtonePath;
    private boolean isPlaying;
    private LinearLayout bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ringtone);

        setTitle(getString(R.string.ringtone_library));
        initViews();
    }

    void initViews() {
        mListView = findViewById(R.id.ringtone_list_view);
        registerForContextMenu(mListView);
        // Starts with no cursor until onLoadFinished swaps one in.
        mAdapter = new SimpleCursorAdapter(
                this,
                R.layout.ringtone_list_view_item,
                null,
                RINGTONE_COLUMN,
                new int[]{R.id.tv_action, R.id.tv_play, R.id.tv_display_name, R.id.tv_duration},
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // Returns true for every view, so the adapter does no default binding and each view is
        // filled only here, reading columns by name rather than by the mapped columnIndex.
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, final int columnIndex) {
                switch (view.getId()) {

                    case R.id.tv_play: {
                        ImageView playButton = (ImageView) view;
                        // Rows are rebound when recycled, so each bind sets a new listener holding
                        // that row's current path.
                        final String path = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE_COLUMN[1]));
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ringtonePath = path;
                                controlPlay(v, path);
                            }
                        });
                        break;
                    }
                    case R.id.tv_display_name: {
                        TextView nameView = (TextView) view;
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE_COLUMN[2]));
                        nameView.setText(displayName);
                        break;
                    }
                    case R.id.tv_duration: {
                        TextView durationView = (TextView) view;
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(RINGTONE_COLUMN[3]));
                        String time = TimeUtils.minisec2time(duration);
                        durationView.setText(time);
                        break;
                    }
                    case R.id.tv_action: {
                        ImageView menuButton = (ImageView) view;
                        final String path = cursor.getString(cursor.getColumnIndexOrThrow(RINGTONE_COLUMN[1]));
                        menuButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ringtonePath = path;
                                index = columnIndex;
                                openContextMenu(v);
                            }
                        });
                        break;
                    }
                }
                return true;
            }
        });
        mListView.setAdapter(mAdapter);
        // Loader id 0 with this activity as callbacks; the cursor arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);


    }


    /**
     * Releasing and nulling lets play() and onDestroy tell that no player exists.
     */
    void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Any existing player is released and a new one prepared synchronously, so only one track
     * plays at a time.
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
     * isPlaying is one flag for all rows: if one row is playing, a tap on another row's button
     * stops playback instead of switching tracks.
     */
    void controlPlay(View view, String path) {
        ImageView imageView = (ImageView) view;
        if (isPlaying) {
            stop();
            isPlaying = false;
            imageView.setImageResource(R.drawable.icon_bofang);
        } else {
            play(path);
            isPlaying = true;
            imageView.setImageResource(R.drawable.icon_zanting);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Records the long-pressed row's adapter position.
        index = info.position;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ringtone_menu, menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.set_ringtone: {
                // From API 23 writing system settings needs the user's grant, so the ringtone is
                // set only after returning from that screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestWriteSettings();
                } else {
                    setRingtone();
                }
                break;
            }
            case R.id.delete: {
                onDelete();
                break;
            }

            default: {
                ret = super.onContextItemSelected(item);
                break;
            }
        }
        return ret;
    }

    /**
     * Looks up the MediaStore row whose DATA equals the stored path, deletes that row by its id,
     * then deletes the file; the change to the content URI makes the CursorLoader reload the list.
     */
    void onDelete() {
        if (ringtonePath != null) {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtonePath);
            String where = MediaStore.MediaColumns.DATA + "=?";
            String[] selectionArgs = new String[]{ringtonePath};
            Cursor cursor = getContentResolver().query(uri, null, where, selectionArgs, null);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                Uri deleteUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
                getContentResolver().delete(deleteUri, null, null);

                File file = new File(ringtonePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            cursor.close();
        }
    }


    @TargetApi(23)
    private void requestWriteSettings() {
        // Opens the system screen where the user can let this package change system settings.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
    }

    private void setRingtone() {
        if (ringtonePath != null) {
            RingtoneUtils.setMyRingtone(this, ringtonePath);
        }
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grant is checked with canWrite rather than resultCode, and the ringtone is set only
        // if permission was given.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS && Settings.System.canWrite(this)) {
            setRingtone();
        }
    }


    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached for later calls.
        if (null == bannerViewContainer) {
            bannerViewContainer = findViewById(R.id.ringtone_banner_view_container);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterForContextMenu(mListView);
        // A ringtone still playing when the screen closes ends with it.
        stop();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // LIKE with % on both sides matches any path that contains the ringtone directory
        // anywhere; no sort order is given, so the provider's default order applies.
        String RINGTONE_CONDITION = RINGTONE_COLUMN[1] + " LIKE ?";
        return new CursorLoader(this,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, RINGTONE_COLUMN, RINGTONE_CONDITION,
                new String[]{"%" + Config.RINGTONE_DIR + "%"}, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns its cursors and closes them
        // itself.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter when the loader's cursor is about to become invalid.
        mAdapter.swapCursor(null);
    }
}
