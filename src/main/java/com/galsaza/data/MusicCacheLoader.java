/*
 * Builds a name-to-pinyin map for one block of the phone's music by querying MediaStore and
 * converting each title, artist and album name it reads. Callers ask for successive blocks by
 * position. Sorting the query by _ID keeps each song at the same position from call to call while
 * the library is unchanged.
 */
package com.galsaza.data;

import android.database.Cursor;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.utils.pinyin.PinyinConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the sort keys of the phone's music in blocks: for the songs from one position to another
 * in the phone's music library, each title, artist and album is mapped to its pinyin, which the
 * music lists sort by.
 */
public class MusicCacheLoader {
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM};

    /**
     * Songs from position start (inclusive) to end (exclusive); an empty map when the library
     * cannot be read.
     */
    public static Map<String, String> load(int start, int end) {
        Map<String, String> map = new HashMap<String, String>();
        // Without an application instance, or with an empty range, the empty map is returned
        // without querying.
        if (WAApplication.instance == null || end <= start) {
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = WAApplication.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    COLUMNS, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media._ID);
            // A start past the last song makes moveToPosition fail, giving an empty map.
            if (cursor == null || !cursor.moveToPosition(start)) {
                return map;
            }
            int row = start;
            // Reads at most end - start rows: start 100 and end 150 cover rows 100 to 149. The
            // loop stops early at the end of the library.
            do {
                for (int i = 0; i < COLUMNS.length; i++) {
                    String name = cursor.getString(i);
                    // Titles, artists and albums share one map, so a name seen in any column is
                    // converted only once.
                    if (name != null && !map.containsKey(name)) {
                        map.put(name, PinyinConverter.toPinyin(name));
                    }
                }
                row++;
            } while (row < end && cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }
}
