package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.transport.RouterImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the phone-song tests: a phone on Wi-Fi at 127.0.0.1 with three songs by two
 * artists in its media store, a stand-in speaker, and the program started and listing it. The
 * program expects a fresh process for each start, so each test class starts it once.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class PhoneSongsStart {
    /** MediaStore's audio table for the tests: its rows in a list, ids counted from 1. */
    public static class MediaProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Audio.Media._ID, rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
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

    private final int ssdpPort = RouterImpl.port;
    protected Speaker speaker;
    protected UserDriver user;

    @Before
    public void start() throws Exception {
        // The songs are on the phone before the program starts (in this media store, not Robolectric's):
        // its start-up scan reads them.
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        MediaProvider media = new MediaProvider();
        ShadowContentResolver.registerProviderInternal("media", media);
        song(media, "Alpha", "Ann", 185000);
        song(media, "Bravo", "Ann", 200000);
        song(media, "Charlie", "Bob", 240000);
        RuntimeEnvironment.getApplication(); // the program's process starts with them in place
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(WAApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(30, () -> user.find("Kitchen") != null));
    }

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    private static void song(ContentProvider media, String title, String artist, long millis) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File file = new File(dir, title + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("bytes of " + title).getBytes("UTF-8"));
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, "Album of " + artist);
        values.put(MediaStore.Audio.Media.DURATION, millis);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** My Music → Phone → the song: the speaker plays the phone's three songs from that one. */
    protected void play(String title, int track) throws Exception {
        user.click("My Music");
        assertTrue(user.waitFor(5, () -> user.find("3 Songs") != null));
        user.click("Phone");
        assertTrue(user.waitFor(5, () -> user.find(title) != null));
        user.click(title);
        assertTrue(user.waitFor(10, () -> speaker.trackIndex() == track && speaker.queueUrls().size() == 3));
    }

    /** Taps the bar at that fraction of its width, as a finger would. */
    protected static void tap(View bar, float fraction) {
        UserDriver.touch(bar, bar.getWidth() * fraction, bar.getHeight() / 2f);
    }
}
