/*
 * Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks: its own fake
 * refuses the _data column that this app writes and reads. One SQLite table serves the audio rows of every
 * volume (content://media/<volume>/audio/media[/<id>]); _data is unique, as on a phone. Phone.install()
 * registers it.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    private static final Uri MEDIA = Uri.parse("content://media");
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI("media", "*/audio/media", AUDIO);
        matcher.addURI("media", "*/audio/media/#", AUDIO_ID);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
                + " is_ringtone INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) == AUDIO_ID) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        } else if (matcher.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), MEDIA);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return matcher.match(uri) == AUDIO_ID ? "audio/mpeg" : "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A second row for a file that has one is refused, and null returned, as on a phone.
        long id = db.insert("audio", null, values);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(MEDIA, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != AUDIO_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.delete("audio", "_id=?", new String[]{uri.getLastPathSegment()});
        getContext().getContentResolver().notifyChange(MEDIA, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no MediaStore row");
    }
}
