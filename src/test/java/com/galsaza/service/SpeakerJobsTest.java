/*
 * Drives a Speaker on loopback through the app. Setup points the cling router's static SSDP port
 * at the speaker and runs a search. It then waits until CallbackRegistry holds a DeviceService
 * under the speaker's UDN and makes that service's DeviceItem the app's selected device. Tests
 * call DeviceService methods and PlaybackService statics, then poll both the speaker's own state
 * and the app's DeviceInfoExt through await, which also runs the Robolectric main looper so that
 * posted callbacks land. Teardown undoes the shared static state: the multicast lock, the registry
 * entry, the speaker, and RouterImpl.port.
 */
package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.ResponseCallback;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.transport.RouterImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The speaker jobs against the speaker stand-in on loopback: the discovery WAApplication starts
 * finds and lists it, then the app's DeviceService and PlaybackService control it over UPnP.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerJobsTest {
    /**
     * RouterImpl.port is static and so shared by every test in the JVM; its value when the
     * instance is built is kept here for close to restore.
     */
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private DeviceService service;
    private DeviceItem item;

    @Before
    public void discover() throws Exception {
        speaker = new Speaker("Kitchen");
        // Set before search, so the discovery the app runs is aimed at this speaker's SSDP port.
        RouterImpl.port = speaker.ssdpPort();
        WAApplication.instance.serviceManager.search();
        // Discovery is asynchronous; an entry under the speaker's UDN shows the app has found the
        // device and built its service.
        await(() -> CallbackRegistry.getInstance().get(speaker.udn) != null);
        service = CallbackRegistry.getInstance().get(speaker.udn);
        item = service.getDeviceItem();
        // PlaybackService's statics and the sleep-timer helper act on the selected device, so it
        // must be set before any test runs.
        WAApplication.instance.selectedDevice = item;
    }

    @After
    public void close() {
        WAApplication.instance.releaseMulticastLock();
        // Removing the entry leaves the registry as it was before this test's discovery.
        CallbackRegistry.getInstance().unregister(speaker.udn);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void playbackControlReachesTheSpeakerAndTheAppFollows() throws Exception {
        playThreeTracks();
        DeviceInfoExt ext = item.devInfoExt;

        service.pause();
        // The speaker changes first, and the app's DeviceInfoExt only follows after refresh, so
        // the two waits check the command and the read-back separately.
        await(() -> "PAUSED_PLAYBACK".equals(speaker.transportState()));
        service.refresh();
        await(() -> "PAUSED_PLAYBACK".equals(ext.getDlnaPlayStatus()));

        service.play();
        // From track 1, play and then next leave the speaker playing track 2; the speaker counts
        // tracks from 1, while playThreeTracks starts at list index 0.
        service.next();
        await(() -> speaker.trackIndex() == 2 && "PLAYING".equals(speaker.transportState()));
        service.seek(95);
        // The check is at least 95 rather than equal, because playback keeps moving the position
        // on after the seek.
        await(() -> speaker.position() >= 95);
        service.setVolume(55);
        await(() -> speaker.volume() == 55);
        service.refresh();
        // The URI to match is the one track(2, ...) builds, so refresh must have read the new
        // track as well as the new volume.
        await(() -> ext.getDlnaCurrentVolume() == 55 && "http://music.test/2.mp3".equals(ext.getDlnaTrackURI()));
        assertEquals("PLAYING", ext.getDlnaPlayStatus());
        assertTrue(String.valueOf(ext.getDlnaTickTime()), ext.getDlnaTickTime() >= 95);
    }

    @Test
    public void theQueueIsBrowsedAndEdited() throws Exception {
        playThreeTracks();
        assertEquals(titles("One", "Two", "Three"), titles(currentQueue()));

        Reply moved = new Reply();
        // Queue positions count from 1 here: moving item 1 to 3 turns One, Two, Three into Two,
        // Three, One, and deleting from 1 to 1 then leaves Three, One.
        PlaybackService.moveQueueItem(1, 3, moved);
        // A null failure means onSuccess arrived; Reply.await fails the test first if no reply
        // comes within ten seconds.
        assertNull(moved.await().failure);
        Reply deleted = new Reply();
        PlaybackService.deleteQueueItems(1, 1, deleted);
        assertNull(deleted.await().failure);
        Reply added = new Reply();
        PlaybackService.insertToQueue(source(), track(4, "Four"), 1, added);
        assertNull(added.await().failure);

        SourceCurrentQueueItem queue = currentQueue();
        assertEquals("Morning", queue.Name);
        // The playing track moved to the end; the new one goes after it.
        assertEquals(titles("Three", "One", "Four"), titles(queue));
        assertEquals("http://music.test/4.mp3", queue.tracksList.get(2).playUri);
        // LastPlayIndex follows the playing track One to its new place, second in the queue.
        assertEquals("2", queue.LastPlayIndex);
    }

    @Test
    public void theSleepTimerIsSetReadAndCancelled() throws Exception {
        // The sleep timer goes through the speaker's HTTP API on port 80 rather than UPnP, so that
        // API must be served first.
        speaker.serveHttpApi(80);
        assertEquals("OK", sleepTimer(1800));
        long left = Long.parseLong(sleepTimer(null));
        // Read straight after being set to 1800 seconds, the timer may have counted down a few
        // seconds, but no more than ten.
        assertTrue(String.valueOf(left), left > 1790 && left <= 1800);
        // The dialog's "off" row is index 0, sent as -1.
        assertEquals("OK", sleepTimer(0));
        assertEquals("0", sleepTimer(null));
    }

    // ---- helpers

    /** Sets the sleep timer through the app, or reads it when seconds is null; the speaker's reply. */
    private static String sleepTimer(Integer seconds) throws Exception {
        // A one-element array lets the anonymous callback hand its result out, since a local it
        // captures must be effectively final.
        final String[] got = new String[1];
        DeviceCommands.StringCallback callback = new DeviceCommands.StringCallback() {
            @Override
            public void onResult(String raw) {
                got[0] = raw;
            }

            @Override
            public void onError(Throwable error) {
                // An error is also stored as text, so the wait ends and the error shows in the
                // failed comparison rather than as a timeout.
                got[0] = "error: " + error;
            }
        };
        if (seconds == null) {
            DeviceCommands.fetchString(WAApplication.instance.selectedDevice, callback);
        } else {
            DeviceCommands.fetchStringByIndex(WAApplication.instance.selectedDevice, seconds, callback);
        }
        await(() -> got[0] != null);
        // Surrounding whitespace is dropped so a reply compares equal to plain values such as OK
        // or 0.
        return got[0].trim();
    }

    private static SourceItemBase source() {
        SourceItemBase source = new SourceItemBase();
        // This name is what the queue test later reads back as the queue's Name.
        source.Name = "Morning";
        source.Source = "MyMusic";
        return source;
    }

    private static AlbumInfo track(int n, String title) {
        AlbumInfo album = new AlbumInfo();
        album.title = title;
        album.playUri = "http://music.test/" + n + ".mp3";
        album.duration = 240;
        return album;
    }

    /** Plays a three-track queue through the app, as a song list tap does. */
    private void playThreeTracks() throws Exception {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        albums.add(track(1, "One"));
        albums.add(track(2, "Two"));
        albums.add(track(3, "Three"));
        // Starts playing at list index 0, which is One, as a tap on the first song would.
        PlaybackService.playQueue(source(), albums, 0);
        await(() -> speaker.trackIndex() == 1 && "PLAYING".equals(speaker.transportState()));
    }

    private SourceCurrentQueueItem currentQueue() throws Exception {
        final SourceCurrentQueueItem[] got = new SourceCurrentQueueItem[1];
        final CountDownLatch done = new CountDownLatch(1);
        PlaybackService.browseCurrentQueue(new com.galsaza.service.queue.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {
                got[0] = queue;
                done.countDown();
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure only opens the latch; got stays null, so the assertNotNull below fails
                // the test.
                done.countDown();
            }
        });
        // Fails if neither callback arrives within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(got[0]);
        return got[0];
    }

    private static List<String> titles(String... titles) {
        return java.util.Arrays.asList(titles);
    }

    private static List<String> titles(SourceCurrentQueueItem queue) {
        List<String> titles = new ArrayList<String>();
        for (AlbumInfo a : queue.tracksList) {
            titles.add(a.title);
        }
        return titles;
    }

    /** Waits up to ten seconds for the condition, running the main looper's posted work meanwhile. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Work posted to the main thread runs only when the Robolectric main looper is idled;
            // without this, a condition that waits on app state could never become true.
            ShadowLooper.idleMainLooper();
            // Each round sleeps briefly, so the speaker's and the app's network threads get time
            // between checks.
            Thread.sleep(20);
        }
    }

    /** One action's reply. */
    private static class Reply implements ResponseCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays null unless onFailure ran.
         */
        Throwable failure;

        @Override
        public void onSuccess(Map map) {
            done.countDown();
        }

        @Override
        public void onFailure(Throwable cause) {
            failure = cause;
            done.countDown();
        }

        /**
         * Returns this, so a call can test the failure in the same expression.
         */
        Reply await() throws InterruptedException {
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
