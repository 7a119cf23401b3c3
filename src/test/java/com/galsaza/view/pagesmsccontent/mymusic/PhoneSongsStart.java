package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Before;
import org.lanvalia.mediaserver.MusicLibraryTest;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.transport.RouterImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;

/**
 * The start of the phone-song tests: a phone on Wi-Fi at 127.0.0.1 with three songs by two
 * artists in its media store, a stand-in speaker, and the program started and listing it. The
 * program expects a fresh process for each start, so each test class starts it once.
 */
public abstract class PhoneSongsStart {
    private final int ssdpPort = RouterImpl.port;
    protected Speaker speaker;
    protected UserDriver user;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(MusicLibraryTest.MediaProvider.class, "media");
        song("Alpha", "Ann", 185000);
        song("Bravo", "Ann", 200000);
        song("Charlie", "Bob", 240000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(WAApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The songs were on the phone before the program started: its start-up scan reads them.
        WAApplication.instance.sendBroadcast(new Intent(WAApplication.researchLoadAudioImagesAction));
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.find("Kitchen") != null));
    }

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    private static void song(String title, String artist, long millis) throws Exception {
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
        WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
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
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }
}
