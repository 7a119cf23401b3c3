package org.lanvalia.mediaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio scan finds the music files put on the phone's storage, enters them in
 * MediaStore, drops entries of files that are gone, and the library lists them page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    /** MediaStore's audio table for the test: one SQLite table, rows addressed by id in the path. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, "
                    + "duration INTEGER, _data TEXT, is_music TEXT, date_added INTEGER, date_modified INTEGER, mime_type TEXT)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            return last != null && last.matches("\\d+") ? "_id=" + last : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("audio", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("audio", where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static File put(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    private static List<String> titles(MusicSplitPageItem query) {
        List<String> titles = new ArrayList<>();
        for (AlbumInfo song : MusicLibrary.queryMusic(query)) {
            titles.add(song.title + (query.classify == 2 ? "" : "/" + song.songCount));
        }
        return titles;
    }

    @Test
    public void scanFindsMusicFilesAndLibraryPagesThem() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        put(music, "b.mp3");
        put(music, "a.flac");
        put(music, "c.wma");
        put(music, "notes.txt");
        put(new File(music, ".trash"), "old.mp3");
        ContentValues gone = new ContentValues();
        gone.put(MediaStore.Audio.Media.DATA, new File(music, "gone.mp3").getAbsolutePath());
        gone.put(MediaStore.Audio.Media.TITLE, "gone.mp3");
        WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone);

        WAApplication.instance.sendBroadcast(new Intent(WAApplication.loadAudioImagesAction));
        long end = System.currentTimeMillis() + 10000;
        MusicSplitPageItem songs = new MusicSplitPageItem(false, 0, 0, 2);
        while (!titles(songs).toString().equals("[a.flac, b.mp3, c.mp3]") && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("[a.flac, b.mp3, c.mp3]", titles(songs).toString());
        assertEquals("[b.mp3]", titles(new MusicSplitPageItem(true, 1, 2, 2)).toString());
        assertTrue(titles(new MusicSplitPageItem(true, 100, 2, 2)).isEmpty());
        assertEquals("[/3]", titles(new MusicSplitPageItem(true, 100, 1, 1)).toString());
        assertTrue(new File(music, "c.mp3").exists());
        assertFalse(new File(music, "c.wma").exists());
        AlbumInfo song = MusicLibrary.queryMusic(songs).iterator().next();
        assertTrue(song.playUri.endsWith(":" + e.a_4 + "/audio-item-" + song.id));
    }
}
