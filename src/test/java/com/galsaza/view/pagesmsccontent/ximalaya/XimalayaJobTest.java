package com.galsaza.view.pagesmsccontent.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ximalaya from the main menu: its categories, a category with no tags says so, a tag lists its
 * albums, an album's track plays on the speaker, and pulling at the end of its tracks loads the next
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class XimalayaJobTest {
    /**
     * The static values start overwrites, kept here so stop can restore them.
     */
    private final int ssdpPort = RouterImpl.port;
    private final String host = XmlyApi.host;
    private Speaker speaker;
    private HttpServer api;
    /**
     * The server's handler may run on another thread than the test, hence an atomic counter of
     * page-2 requests and a volatile switch.
     */
    private final AtomicInteger pageTwoAsked = new AtomicInteger();
    private volatile boolean pageTwoFails = true;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Study", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body = "[]";
            if (uri.startsWith("/categories/list")) {
                body = "[{\"id\":1,\"category_name\":\"Music\"},{\"id\":2,\"category_name\":\"News\"}]";
            } else if (uri.contains("tags/list?category_id=1&")) {
                body = "[{\"tag_name\":\"Jazz\"},{\"tag_name\":\"Rock\"}]";
            } else if (uri.contains("albums/list?category_id=1&tag_name=Jazz&")) {
                body = "{\"albums\":[{\"id\":11,\"album_title\":\"Blue Hour\"},{\"id\":12,\"album_title\":\"Night Train\"}]}";
            } else if (uri.contains("albums/browse?album_id=12&") && uri.contains("&page=1&")) {
                body = "{\"tracks\":[{\"id\":101,\"track_title\":\"Track One\",\"play_url_32\":\"http://stream.test/one.mp3\"},"
                        + "{\"id\":102,\"track_title\":\"Track Two\",\"play_url_32\":\"http://stream.test/two.mp3\"}]}";
            } else if (uri.contains("albums/browse?album_id=12&") && uri.contains("&page=2&")) {
                pageTwoAsked.incrementAndGet();
                if (pageTwoFails) {
                    // Page 2 fails this way until the test sets pageTwoFails to false.
                    throw new IOException("connection dropped");
                }
                body = "{\"tracks\":[{\"id\":103,\"track_title\":\"Track Three\",\"play_url_32\":\"http://stream.test/three.mp3\"}]}";
            } else if (uri.contains("albums/browse?album_id=12&")) {
                body = "{\"tracks\":[]}";
            }
            return body;
        });
        // The server's port is ephemeral, so the host is built from its bound address.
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
        // Back on the category list, Music is already shown, so it is tapped without waiting.
        user.back();
        assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Music"));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Jazz")));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Night Train")));

        // A next page that fails to load comes with the next pull.
        assertTrue(user.waitFor(10, () -> user.find("Track One") != null));
        pullUp(user.find("Track One"));
        // The pull fails, and the list slides back into place.
        assertTrue(user.waitFor(10, () -> pageTwoAsked.get() > 0 && user.find("Loading...") == null
                && ((View) user.find("Track One").getParent()).getTranslationY() == 0));
        // Page 2 starts succeeding only after the failed pull has settled, so this second pull
        // shows a failed page is requested again.
        pageTwoFails = false;
        pullUp(user.find("Track One"));
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Track Three") != null));

        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Track Two")));

        // Track Two is the album's second track, so the speaker reports its URL and index 2,
        // counted from 1.
        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        assertEquals("http://stream.test/two.mp3", speaker.trackUrl());
        assertEquals(2, speaker.trackIndex());
    }

    /**
     * Drags up twice from the bottom of the pull-to-refresh frame around the list that shows the
     * text: the first drag scrolls the list to its end if it isn't there yet, a drag at the end
     * pulls.
     */
    private static void pullUp(View shown) {
        // The text must sit inside a PullToRefreshLayout; otherwise the climb reaches a parent
        // that is not a View and the cast throws.
        View view = shown;
        while (!(view instanceof PullToRefreshLayout)) {
            view = (View) view.getParent();
        }
        for (int drag = 0; drag < 2; drag++) {
            // All events of one gesture share the down time t.
            long t = SystemClock.uptimeMillis();
            // Starts 5 px above the bottom; ten moves of 60 px at 10 ms steps and the release at
            // 120 ms drag 600 px up, e.g. from y 795 to 195 in an 800 px frame.
            float y = view.getHeight() - 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y - 60 * i, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y - 600, 0));
        }
    }
}
