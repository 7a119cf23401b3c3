package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.MediaServer;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * A media server on the home network from the program's start: My Music → Home Music Share lists
 * the stand-in server, its folders open, and a folder lists its tracks by title and artist after
 * its sub-folder; each track's more button opens the options for that track, and a track tapped
 * there plays on the speaker from the server's URL. A folder that mixes plain recordings with
 * unnumbered music tracks, unsorted, lists them all.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerBrowseTest {
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private MediaServer server;

    @After
    public void close() {
        server.close();
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aFolderListsItsTracks() throws Exception {
        server = new MediaServer("Home NAS");
        String jazz = server.folder("0", "Jazz");
        server.folder("0", "Rock");
        server.folder(jazz, "Live");
        server.track(jazz, "Blue Train", "Coltrane", "Blue Train", "blue".getBytes("UTF-8"));
        String soWhat = server.track(jazz, "So What", "Davis", "Kind of Blue", "so what".getBytes("UTF-8"));
        String memos = server.folder("0", "Memos");
        // Unsorted, as the server keeps them; every fourth is a music track without a number.
        for (int i = 0; i < 33; i++) {
            String title = String.format("Memo %02d", i * 7 % 33 + 1);
            if (i % 4 == 0) {
                server.track(memos, title, "Me", "Memos", title.getBytes("UTF-8"));
            } else {
                server.audioItem(memos, title, title.getBytes("UTF-8"));
            }
        }
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        shadowOf(WAApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(30, () -> user.find("Kitchen") != null));

        user.click("My Music");
        assertTrue(user.waitFor(5, () -> user.row("vlist", "Home Music Share") != null));
        user.click(UserDriver.find(user.row("vlist", "Home Music Share"), "Home Music Share"));
        assertTrue(user.waitFor(5, () -> user.find("Home NAS") != null));
        user.click("Home NAS");
        assertTrue(user.waitFor(5, () -> user.find("Jazz") != null && user.find("Rock") != null));
        user.click("Jazz");

        assertTrue(user.waitFor(5, () -> user.row("content_view", "So What") != null));
        assertTrue(UserDriver.find(user.row("content_view", "So What"), "Davis-Kind of Blue") != null);
        // Below the sub-folder, each track's more button opens the options for that track.
        for (String title : new String[] {"Blue Train", "So What"}) {
            user.click(user.row("content_view", title).findViewById(R.id.vmore));
            assertTrue(user.waitFor(5, () -> user.popup() != null && UserDriver.find(user.popup(), title) != null));
            user.clickIn(user.popup(), "Cancel");
        }
        user.click(UserDriver.find(user.row("content_view", "So What"), "So What"));
        assertTrue(user.waitFor(10, () -> server.url(soWhat).equals(speaker.trackUrl())));

        // A folder that mixes plain recordings with music tracks lists them all.
        user.back();
        assertTrue(user.waitFor(5, () -> user.row("content_view", "Memos") != null));
        user.click(UserDriver.find(user.row("content_view", "Memos"), "Memos"));
        assertTrue(user.waitFor(5, () -> user.row("content_view", "Memo 01") != null));
        assertTrue(user.row("content_view", "Memo 33") != null);
    }
}
