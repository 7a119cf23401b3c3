/*
 * Stands in for the service's web API with a loopback HTTP server that records each request URI
 * and answers by path. start builds the speaker with its account, then the server, then base from
 * the server's port. Only after that does it store base plus "/menu" as the account's list_url.
 * The bodies are built when a request arrives, so their URLs already carry the port. Both tests go
 * through signIn and then walk the UI with UserDriver, checking the speaker's transport state,
 * track URL and queue index. stop closes the server and speaker and puts back RouterImpl.port.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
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
 * charts to an album whose track plays on the speaker; a search's track and one on its artist's
 * page play too.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerJobTest {
    /**
     * The SSDP port from before the test, put back in stop.
     */
    private final int ssdpPort = RouterImpl.port;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Speaker speaker;
    private HttpServer api;
    private String base;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Gallery", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("Deezer", "ann@example.com", "secret");
        // Discovery is pointed at the speaker's own SSDP port, so the program finds this speaker.
        RouterImpl.port = speaker.ssdpPort();
        // The handler reads base when a request comes in, not when it is built, so base being set
        // after serve is enough.
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body;
            // Exact paths are matched first, then the "/search?" prefix.
            if (uri.equals("/menu")) {
                body = "{\"children\":{\"items\":[" + entry("charts", "Charts", "/charts") + "," + entry("genres", "Genres", "/genres") + "," + entry("search", "", "/search") + "]}}";
            } else if (uri.startsWith("/search?")) {
                body = "{\"title\":\"daft\",\"data\":{\"items\":[{\"type\":\"search.track\",\"url\":\"" + base + "/found\"},"
                        + "{\"type\":\"search.artist\",\"url\":\"" + base + "/artists\"}]}}";
            } else if (uri.equals("/found")) {
                body = "{\"title\":\"Tracks\",\"url\":\"" + base + uri + "\",\"data\":{\"items\":[" + track("Song C") + "," + track("Song D") + "]}}";
            } else if (uri.equals("/artists")) {
                body = "{\"data\":{\"items\":[{\"id\":\"artist:5\",\"name\":\"Daft\",\"url\":\"" + base + "/artist5\"}]}}";
            } else if (uri.equals("/artist5")) {
                body = "{\"name\":\"Daft\",\"children\":{\"items\":[{\"name\":\"Top tracks\",\"type\":\"tracks\",\"url\":\"" + base + "/top\"}]}}";
            } else if (uri.equals("/top")) {
                body = "{\"name\":\"Top tracks\",\"url\":\"" + base + uri + "\",\"children\":{\"items\":[" + track("Song E") + "," + track("Song F") + "]}}";
            } else if (uri.equals("/charts")) {
                body = "{\"name\":\"charts\",\"url\":\"" + base + uri + "\",\"children\":{\"items\":[" + entry("Blue", "", "/album1") + "," + entry("Red", "", "/album2") + "]}}";
            } else {
                // Every other path gets this one album body: /album1, /album2, /genres and
                // anything else all answer "Red" with Song A and Song B.
                body = "{\"name\":\"Red\",\"children\":{\"items\":[{\"id\":\"track:11\",\"name\":\"Song A\",\"playUrl\":\"http://cdn.example/a.mp3\"},"
                        + "{\"id\":\"track:12\",\"name\":\"Song B\",\"playUrl\":\"http://cdn.example/b.mp3\"}]}}";
            }
            return body;
        });
        // base holds the server's free port and is used in every URL the bodies give out.
        base = "http://127.0.0.1:" + api.getAddress().getPort();
        speaker.accountField("list_url", base + "/menu");
    }

    /** A playable track row whose play URL ends in the song's letter. */
    private static String track(String name) {
        return "{\"id\":\"track:" + name + "\",\"name\":\"" + name + "\",\"playUrl\":\"http://cdn.example/" + name.charAt(5) + ".mp3\"}";
    }

    /**
     * Not static, because each URL is built on base.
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
        UserDriver user = signIn();

        // Charts opens once its listing, fetched with the menu, has come.
        assertTrue(user.waitFor(10, () -> user.find("Charts") != null && DeezerEntryLoader.getCached(base + "/charts") != null));
        user.click("Charts");
        assertTrue(user.waitFor(10, () -> user.find("Red") != null));
        user.click("Red");
        assertTrue(user.waitFor(10, () -> user.find("Song B") != null));
        user.click("Song B");

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        // Song B is the second of the album's two tracks, and the speaker's index is 2.
        assertEquals(2, speaker.trackIndex());
        // The queue holds the album's tracks themselves, so the speaker plays the tapped one.
        assertEquals("http://cdn.example/b.mp3", speaker.trackUrl());
        // The Red entry's own URL, /album2, was requested, even though the server answers it with
        // the shared album body.
        assertTrue(requests.toString(), requests.contains("/album2"));
    }

    @Test
    public void tracksFoundBySearchAndOnTheirArtistsPagePlayOnTheSpeaker() throws Exception {
        UserDriver user = signIn();
        // The search page also needs DeezerSearchFragment.deezerConfig to be set before its button
        // is used.
        assertTrue(user.waitFor(10, () -> user.find("Charts") != null && DeezerSearchFragment.deezerConfig != null));
        // The Deezer page's own Search button: the device list beside it has a vmore too.
        View page = user.find("Charts");
        // Walks up from the "Charts" view to the first ancestor holding a vmore.
        while (page.findViewById(R.id.vmore) == null) {
            page = (View) page.getParent();
        }
        user.click(page.findViewById(R.id.vmore));
        assertTrue(user.waitFor(5, () -> user.byId("search_head") != null && user.byId("search_head").isShown()));
        user.click(user.byId("search_head"));
        // The search text field is the first child of vsearch_view in the popup.
        EditText input = (EditText) ((ViewGroup) user.popup().findViewById(R.id.vsearch_view)).getChildAt(0);
        input.setText("daft");
        // The editor action stands in for the keyboard's search key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(user.waitFor(10, () -> user.row("vlist_tracks", "Song D") != null));
        user.click(UserDriver.find(user.row("vlist_tracks", "Song D"), "Song D"));
        // D.mp3 comes from track("Song D") in the /found body.
        assertTrue(user.waitFor(10, () -> "http://cdn.example/D.mp3".equals(speaker.trackUrl())));

        assertTrue(user.waitFor(10, () -> user.row("vlist_artists", "Daft") != null));
        user.click(UserDriver.find(user.row("vlist_artists", "Daft"), "Daft"));
        assertTrue(user.waitFor(10, () -> user.row("vlist_tracks", "Song F") != null));
        user.click(UserDriver.find(user.row("vlist_tracks", "Song F"), "Song F"));
        assertTrue(user.waitFor(10, () -> "http://cdn.example/F.mp3".equals(speaker.trackUrl())));
        // Song F is the second of the artist's top tracks, so the index is 2 again.
        assertEquals(2, speaker.trackIndex());
    }

    /** From the start to the Deezer page, signed in. */
    private UserDriver signIn() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Deezer") != null));
        user.click(UserDriver.find(user.row("vlist", "Deezer"), "Deezer"));
        assertTrue(user.waitFor(10, () -> user.find("Log in") != null));
        // Fields are found by their hint, from the top activity's decor view down.
        edit(user.top().getWindow().getDecorView(), "User name").setText("ann@example.com");
        user.click("Log in");
        // Without a password nothing is sent: no sign-in is waited for.
        assertTrue(user.dialog() == null);
        edit(user.top().getWindow().getDecorView(), "Password").setText("secret");
        user.click("Log in");
        // After the second Log in, with both fields filled, a dialog is open.
        assertTrue(user.dialog() != null);
        return user;
    }

    /** The text field under root that shows the hint. */
    private static EditText edit(View root, String hint) {
        // A depth-first search in child order that returns the first EditText whose hint matches,
        // or null if none does.
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
