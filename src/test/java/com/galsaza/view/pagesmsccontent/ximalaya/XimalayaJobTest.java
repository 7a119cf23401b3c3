/*
 * Walks a user through the app's Ximalaya pages while a loopback HTTP server answers the Ximalaya
 * API calls and a local Speaker object takes the playback. @Before starts both and points the
 * static XmlyApi.host and RouterImpl.port at them. @After stops them and puts back the values
 * saved in the fields, so later tests see the defaults. The test taps from the main menu into a
 * category that has no tags, then goes through category, tag, album and track, and checks what the
 * speaker plays.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * Ximalaya from the main menu: its categories, a category with no tags says so, a tag lists its
 * albums, and an album's track plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final String host = XmlyApi.host;
    private Speaker speaker;
    private HttpServer api;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Study", "127.0.0.1");
        speaker.serveHttpApi(80);
        // RouterImpl.port is static, so every router the app makes until @After uses the speaker's
        // SSDP port.
        RouterImpl.port = speaker.ssdpPort();
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Any path not matched below gets an empty array, which is how category 2, News, ends
            // up with no tags.
            String body = "[]";
            if (uri.startsWith("/categories/list")) {
                body = "[{\"id\":1,\"category_name\":\"Music\"},{\"id\":2,\"category_name\":\"News\"}]";
            } else if (uri.contains("tags/list?category_id=1&")) {
                body = "[{\"tag_name\":\"Jazz\"},{\"tag_name\":\"Rock\"}]";
            } else if (uri.contains("albums/list?category_id=1&tag_name=Jazz&")) {
                body = "{\"albums\":[{\"id\":11,\"album_title\":\"Blue Hour\"},{\"id\":12,\"album_title\":\"Night Train\"}]}";
            } else if (uri.contains("albums/browse?album_id=12&")) {
                body = "{\"tracks\":[{\"id\":101,\"track_title\":\"Track One\",\"play_url_32\":\"http://stream.test/one.mp3\"},"
                        + "{\"id\":102,\"track_title\":\"Track Two\",\"play_url_32\":\"http://stream.test/two.mp3\"}]}";
            }
            return body;
        });
        XmlyApi.host = "http://127.0.0.1:" + api.getAddress().getPort();
    }

    @After
    public void stop() {
        XmlyApi.host = host;
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void anAlbumTrackOfATagPlaysOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "XIMALAYA") != null));
        user.click(UserDriver.find(user.row("vlist", "XIMALAYA"), "XIMALAYA"));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "News")));
        assertTrue(user.waitFor(10, () -> user.find("No Results") != null));
        user.back();
        assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Music"));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Jazz")));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Night Train")));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Track Two")));

        // Track Two is the second entry in album 12's tracks, so the speaker is expected at index
        // 2, playing that track's play_url_32.
        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        assertEquals("http://stream.test/two.mp3", speaker.trackUrl());
        assertEquals(2, speaker.trackIndex());
    }
}
