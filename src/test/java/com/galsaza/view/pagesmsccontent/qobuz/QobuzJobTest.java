/*
 * Runs the app's Qobuz pages against a local Speaker and a loopback HTTP server that answers as
 * the Qobuz API. `start` redirects RouterImpl.port and QobuzAccountAction.baseUrl, and `stop`
 * restores both. The server logs every URI and keeps favourites per type in `favorites`, so create
 * and delete calls change what later favourite answers list. The one test signs in after two
 * refused tries and plays an album's second track. It then toggles favourites from the album's and
 * the artist's option menus and checks that both sets end empty.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.action.qobuz.QobuzAccountAction;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.transport.RouterImpl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Qobuz from the main menu: the sign-in form refuses an empty password, stays up after a wrong
 * one, signs the speaker in with the right one, and the catalogue is then asked with the account's token; an album's track plays on the speaker, and its now-playing page hides to the mini bar. An
 * album's and its artist's options offer adding to the account's favourites, then removal.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final String baseUrl = QobuzAccountAction.baseUrl;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Keyed by type, such as "albums" or "artists". Concurrent map and sets are used because the
     * server thread changes them while the test reads them at the end.
     */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    private Speaker speaker;
    private HttpServer api;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Porch", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("Qobuz", "ann@example.com", "secret");
        RouterImpl.port = speaker.ssdpPort();
        // An album object left open, so the album/get answer can append its tracks and the
        // new-releases list can close it with "}".
        String blue = "{\"id\":\"a1\",\"title\":\"Blue\",\"artist\":{\"id\":7,\"name\":\"Ann\"},\"genre\":{\"id\":3},\"tracks_count\":2";
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body;
            if (uri.contains("album/get?")) {
                body = blue + ",\"tracks\":{\"items\":["
                        + "{\"id\":11,\"title\":\"Song A\",\"displayable\":true,\"performer\":{\"name\":\"Ann\"}},"
                        + "{\"id\":12,\"title\":\"Song B\",\"displayable\":true,\"performer\":{\"name\":\"Ann\"}}]}}";
            } else if (uri.contains("type=new-releases&offset")) {
                body = "{\"albums\":{\"items\":[" + blue + "},{\"id\":\"a2\",\"title\":\"Red\",\"artist\":{\"name\":\"Bob\"}}]}}";
            } else if (uri.contains("favorite/")) {
                // Only the first query parameter is read. For example, "album_ids=a1&..." gives
                // type "albums" and id "a1", and "type=albums&..." gives type "albums".
                String[] param = exchange.getRequestURI().getQuery().split("&")[0].split("=");
                String type = param[0].equals("type") ? param[1] : param[0].replace("_ids", "s");
                Set<String> ids = favorites.computeIfAbsent(type, k -> new ConcurrentSkipListSet<>());
                if (uri.contains("favorite/create"))
                    ids.add(param[1]);
                if (uri.contains("favorite/delete"))
                    ids.remove(param[1]);
                // Each answer echoes the set's current ids; after adding a1 it reads
                // {"albums":{"items":[{"id":"a1"}]}}.
                body = "{\"" + type + "\":{\"items\":["
                        + ids.stream().map(id -> "{\"id\":\"" + id + "\"}").collect(Collectors.joining(",")) + "]}}";
            } else {
                body = "{}";
            }
            return body;
        });
        // Ends in "/" so request paths such as album/get are appended directly to it.
        QobuzAccountAction.baseUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        QobuzAccountAction.baseUrl = baseUrl;
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void signedInAlbumTrackPlaysAndFavoritesToggle() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Qobuz") != null));
        user.click(UserDriver.find(user.row("vlist", "Qobuz"), "Qobuz"));
        assertTrue(user.waitFor(10, () -> user.byId("veditpwd") != null));

        ((EditText) user.byId("veditname")).setText("ann@example.com");
        user.click("Login");
        assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "The password can't be empty") != null));
        user.clickIn(user.dialog(), "Confirm");
        ((EditText) user.byId("veditpwd")).setText("secret2");
        user.click("Login");
        // The wrong password "secret2" is reported by a toast, after which the form must still be
        // there.
        assertTrue(user.waitFor(10, () -> ShadowToast.getLatestToast() != null
                && UserDriver.find(ShadowToast.getLatestToast().getView(), "Login failed") != null));
        assertTrue(user.byId("veditpwd") != null);
        ((EditText) user.byId("veditpwd")).setText("secret");
        user.click("Login");
        assertTrue(user.waitFor(10, () -> user.find("New Releases") != null));

        user.click("New Releases");
        assertTrue(user.waitFor(10, () -> user.find("Blue") != null));
        user.click("Blue");
        assertTrue(user.waitFor(10, () -> user.find("Song B") != null));
        user.click("Song B");

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        // Song B is the second of the album's two tracks, so the speaker reports index 2, counted
        // from 1.
        assertEquals(2, speaker.trackIndex());
        // The play controls must have slid fully into place, at translation 0, before Hide is
        // tapped.
        assertTrue(user.waitFor(5, () -> user.byId("vplayctrl").getTranslationY() == 0));
        user.click("Hide");
        // Once hidden, the seek time is no longer shown and the footer mini bar is.
        assertTrue(user.waitFor(5, () -> !user.byId("vseek_time").isShown() && user.byId("vfooter").isShown()));
        String album = requests.stream().filter(r -> r.contains("album/get?")).findFirst().get();
        // The album request must carry a non-empty user_auth_token value.
        assertTrue(album, album.matches(".*user_auth_token=[^&]+.*"));

        // Pairs of page heading and option. Each pair opens the More options beside that heading
        // and picks the option, and See Artist moves from the album's page to the artist's.
        String[] steps = {"BLUE", "Add to Favorites", "BLUE", "Delete from Favorites", "BLUE", "See Artist",
                "ANN", "Add to Favorites", "ANN", "Delete from Favorites"};
        for (int i = 0; i < steps.length; i += 2) {
            String page = steps[i], option = steps[i + 1];
            assertTrue(page, user.waitFor(10, () -> user.find(page) != null));
            user.clickIn((View) user.find(page).getParent(), "More");
            assertTrue(option, user.waitFor(5, () -> user.popup() != null && UserDriver.find(user.popup(), option) != null));
            // The request count is taken before the tap, so the wait confirms that the option sent
            // a request.
            int sent = requests.size();
            user.clickIn(user.popup(), option);
            assertTrue(user.waitFor(5, () -> requests.size() > sent));
        }
        // TreeMap sorts the keys so the text is stable. Both keys present and empty shows that
        // each type was added and then deleted.
        assertEquals("{albums=[], artists=[]}", new TreeMap<>(favorites).toString());
    }
}
