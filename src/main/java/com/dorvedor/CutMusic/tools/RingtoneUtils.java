package com.dorvedor.CutMusic.tools;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class RingtoneUtils {
    /**
     * Makes the file at path the phone's default ringtone: the ringtone setting is pointed at the file's
     * MediaStore row. A file with no row is left alone.
     */
    public static void setMyRingtone(Context context, String path) {
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                    ContentUris.withAppendedId(uri, cursor.getLong(0)));
        }
        cursor.close();
    }
}
