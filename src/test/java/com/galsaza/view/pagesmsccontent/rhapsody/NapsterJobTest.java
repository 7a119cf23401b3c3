/*
 * Runs the app's Napster pages against a local Speaker and a loopback HTTP server that answers
 * under RhapsodyUrls.BASE. Every request is logged together with its Authorization header.
 * Favourites, library artists and library playlists get their own lists; any other path gets the
 * same two-track list. The test signs in and follows three tap paths to a track, checking each
 * time that the speaker plays that track's URL, then steps back before the next path. `start` sets
 * the static fields and `stop` restores them.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galsaza.action.rhapsody.RhapsodyUrls;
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
 * Napster from the main menu: the log-in form refuses an empty password and signs the speaker in;
 * a favourite track, an artist's top track and a playlist's track each play on the speaker, the
 * lists asked with the account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class NapsterJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final String base = RhapsodyUrls.BASE;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Speaker speaker;
    private HttpServer api;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Study", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("Rhapsody", "ann@example.com", "secret");
        RouterImpl.port = speaker.ssdpPort();
        // Two tracks with ids "Tra.1" and "Tra.4". Their numbers reappear in the track URLs
        // checked below.
        String tracks = "[{\"id\":\"Tra.1\",\"name\":\"Song A\",\"artistId\":\"Art.2\",\"artistName\":\"Ann\",\"albumId\":\"Alb.3\",\"albumName\":\"Blue\"},"
                + "{\"id\":\"Tra.4\",\"name\":\"Song B\",\"artistId\":\"Art.2\",\"artistName\":\"Ann\",\"albumId\":\"Alb.3\",\"albumName\":\"Blue\"}]";
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            // Logs the header value after a space. A request without the header logs "null", which
            // fails the final Bearer check.
            requests.add(uri + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // This default answer also serves artist top tracks and playlist tracks.
            String body = "{\"tracks\":" + tracks + "}";
            if (uri.contains("/me/favorites?")) {
                body = "{\"favorites\":{\"data\":{\"tracks\":" + tracks + "}}}";
            } else if (uri.contains("/me/library/artists?")) {
                body = "{\"artists\":[{\"id\":\"Art.2\",\"name\":\"Ann\"},{\"id\":\"Art.5\",\"name\":\"Bob\"}]}";
            } else if (uri.contains("/me/library/playlists?")) {
                body = "{\"playlists\":[{\"id\":\"pp.1\",\"name\":\"Morning\"},{\"id\":\"pp.2\",\"name\":\"Evening\"}]}";
            }
            return body;
        });
        // BASE carries the "/v2.2" prefix, so logged URIs begin with it, as the final checks
        // expect.
        RhapsodyUrls.BASE = "http://127.0.0.1:" + api.getAddress().getPort() + "/v2.2";
    }

    @After
    public void stop() {
        RhapsodyUrls.BASE = base;
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void favouriteArtistAndPlaylistTracksPlayOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Napster") != null));
        user.click(UserDriver.find(user.row("vlist", "Napster"), "Napster"));
        assertTrue(user.waitFor(10, () -> user.byId("et_passwd") != null));
        ((EditText) user.byId("et_username")).setText("ann@example.com");
        user.click(user.byId("vconfirm"));
        assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "The password can't be empty") != null));
        user.clickIn(user.dialog(), "Confirm");
        ((EditText) user.byId("et_passwd")).setText("secret");
        user.click(user.byId("vconfirm"));
        // "Favorite tracks" appears only after a successful sign-in, so its presence marks it.
        assertTrue(user.waitFor(10, () -> user.find("Favorite tracks") != null));

        String[][] paths = {{"Favorite tracks", "Song B"}, {"Artists", "Bob", "Song A"}, {"Playlists", "Evening", "Song B"}};
        for (String[] path : paths) {
            for (String step : path) {
                assertTrue(step, user.waitFor(10, () -> user.find(step) != null));
                user.click(step);
            }
            String track = path[path.length - 1].equals("Song A") ? "wiimu_search://1" : "wiimu_search://4";
            assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState()) && track.equals(speaker.trackUrl())));
            // Steps back once for each tap after the first, so the next path starts where this one
            // began. Artists, Bob, Song A takes two backs.
            for (int i = 1; i < path.length; i++) {
                user.back();
            }
        }
        // Confirms that the artist Bob (Art.5) and the playlist Evening (pp.2) were the ones
        // fetched.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/v2.2/artists/Art.5/tracks/top?")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/v2.2/me/library/playlists/pp.2/tracks?")));
        // Every list is asked with the token the speaker's account holds.
        assertTrue(requests.toString(), requests.stream().allMatch(r -> r.matches(".* Bearer [0-9a-f-]{36}")));
    }
}
