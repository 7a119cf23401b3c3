/*
 * Signs a speaker in to Deezer through the app's form and browses the account's menu to play a
 * track on the speaker. start() gives the speaker an account and brings up a loopback API server
 * that logs every request. The speaker's list_url then names that server's menu, and the app reads
 * the account's listings from there. The test drives the form and the
 * menu-to-charts-to-album-to-track path, then checks the speaker's play state and the recorded
 * requests. stop() frees the server and speaker and restores the discovery port.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsaza.action.deezer.DeezerEntryLoader;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deezer from the main menu: the log-in form sends nothing without a password and signs the
 * speaker in; the account's menu, read from the listing the speaker names, leads through the
 * charts to an album whose track plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerJobTest {
    private final int ssdpPort = RouterImpl.port;
    /**
     * The server's thread appends while the test reads, so a copy-on-write list keeps each read
     * consistent.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Speaker speaker;
    private HttpServer api;
    /**
     * Set only after the server starts, because the port is known only then; the handler reads it
     * at request time, when it is already set.
     */
    private String base;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Gallery", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("Deezer", "ann@example.com", "secret");
        RouterImpl.port = speaker.ssdpPort();
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body;
            // The menu lists charts and genres, and charts lists two albums. Every other path,
            // album1, album2 and genres alike, gets the Red album with two tracks whose playUrl is
            // empty.
            if (uri.equals("/menu")) {
                body = "{\"children\":{\"items\":[" + entry("charts", "Charts", "/charts") + "," + entry("genres", "Genres", "/genres") + "]}}";
            } else if (uri.equals("/charts")) {
                body = "{\"name\":\"charts\",\"url\":\"" + base + uri + "\",\"children\":{\"items\":[" + entry("Blue", "", "/album1") + "," + entry("Red", "", "/album2") + "]}}";
            } else {
                body = "{\"name\":\"Red\",\"children\":{\"items\":[{\"id\":\"track:11\",\"name\":\"Song A\",\"playUrl\":\"\"},"
                        + "{\"id\":\"track:12\",\"name\":\"Song B\",\"playUrl\":\"\"}]}}";
            }
            return body;
        });
        base = "http://127.0.0.1:" + api.getAddress().getPort();
        speaker.accountField("list_url", base + "/menu");
    }

    /**
     * Builds one listing item whose url is absolute on this server, so the app's follow-up
     * requests come back here.
     */
    private String entry(String name, String title, String path) {
        return "{\"name\":\"" + name + "\",\"title\":\"" + title + "\",\"url\":\"" + base + path + "\"}";
    }

    @After
    public void stop() {
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aTrackOfAChartAlbumPlaysOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Deezer") != null));
        user.click(UserDriver.find(user.row("vlist", "Deezer"), "Deezer"));
        assertTrue(user.waitFor(10, () -> user.find("Log in") != null));
        edit(user.top().getWindow().getDecorView(), "User name").setText("ann@example.com");
        user.click("Log in");
        // Without a password nothing is sent: no sign-in is waited for.
        assertTrue(user.dialog() == null);
        edit(user.top().getWindow().getDecorView(), "Password").setText("secret");
        user.click("Log in");
        // The dialog appears as soon as the sign-in goes out, so it is checked without a wait.
        assertTrue(user.dialog() != null);

        // Charts opens once its listing, fetched with the menu, has come.
        assertTrue(user.waitFor(10, () -> user.find("Charts") != null && DeezerEntryLoader.getCached(base + "/charts") != null));
        user.click("Charts");
        assertTrue(user.waitFor(10, () -> user.find("Red") != null));
        user.click("Red");
        assertTrue(user.waitFor(10, () -> user.find("Song B") != null));
        user.click("Song B");

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        // Song B is the second of the album's two tracks, and the speaker reports it as index 2.
        assertEquals(2, speaker.trackIndex());
        // The request log is the failure message; "/album2" shows that the Red entry's own URL was
        // fetched.
        assertTrue(requests.toString(), requests.contains("/album2"));
    }

    /** The text field under root that shows the hint. */
    private static EditText edit(View root, String hint) {
        // Depth-first search that returns the first match in child order.
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
