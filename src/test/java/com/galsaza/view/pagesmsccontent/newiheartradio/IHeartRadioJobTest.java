package com.galsaza.view.pagesmsccontent.newiheartradio;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;
import com.galsaza.view.pagesmsccontent.newiheartradio.fragments.PodcastDetailFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * iHeartRadio from the main menu: the log-in form refuses a short password and signs the speaker
 * in; its Settings show the account it is signed in as; live radio shows its genres by name, a
 * genre picked by name lists its stations, and a station plays on the speaker. Its search says
 * when a query finds nothing, lists a query's stations also when the user looked at another tab
 * while they were on their way, opens a podcast it finds under the podcast's name, and plays a
 * station it finds. A podcast page built again without its podcast, as the system restores it,
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final String apiHost = IHeartUrls.apiHost;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Holds the reply to the first station search for "blue" until counted down. */
    private final CountDownLatch blueStations = new CountDownLatch(1);
    private Speaker speaker;
    private HttpServer api;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Loft", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("iHeartRadio", "ann@example.com", "secret1");
        RouterImpl.port = speaker.ssdpPort();
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body = "{}";
            if (uri.endsWith("/liveStationGenres")) {
                body = "{\"hits\":[{\"id\":1,\"genreName\":\"Country\"},{\"id\":2,\"genreName\":\"Jazz\"}]}";
            } else if (uri.contains("genreId=2")) {
                body = "{\"hits\":[{\"id\":71,\"name\":\"Jazz FM\",\"description\":\"Smooth\"},"
                        + "{\"id\":72,\"name\":\"Blue Note\",\"description\":\"Cool\"}]}";
            } else if (uri.contains("searchAll?keywords=blue&") && uri.endsWith("queryArtist=true")) {
                body = "{\"artists\":[{\"artistId\":5,\"artistName\":\"Blue Band\"}]}";
            } else if (uri.contains("searchAll?keywords=blue&") && uri.endsWith("queryTalkShow=true")) {
                body = "{\"talkShows\":[{\"id\":91,\"title\":\"Blue Talk\"}]}";
            } else if (uri.contains("searchAll?keywords=blue&")) {
                try {
                    blueStations.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                body = "{\"stations\":[{\"id\":81,\"name\":\"Blue Sky\"},{\"id\":82,\"name\":\"Blue Moon\"}]}";
            }
            return body;
        });
        IHeartUrls.apiHost = "http://127.0.0.1:" + api.getAddress().getPort();
    }

    @After
    public void stop() {
        blueStations.countDown();
        IHeartUrls.apiHost = apiHost;
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aStationOfAGenrePickedByNamePlaysOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        // Selecting the speaker first puts its play queue in the content area, over any page opened before.
        assertTrue(user.waitFor(10, () -> UserDriver.find(user.byId("vfrag"), "CURRENT") != null));
        assertTrue(user.waitFor(10, () -> user.row("vlist", "IHeartRadio") != null));
        user.click(UserDriver.find(user.row("vlist", "IHeartRadio"), "IHeartRadio"));
        assertTrue(user.waitFor(10, () -> user.find("Have an account Log in") != null));
        user.click("Have an account Log in");
        assertTrue(user.waitFor(5, () -> user.byId("iheart_accont_edit") != null));
        // The form's Log In lies within the window's height.
        assertTrue(user.waitFor(2, () -> withinWindowHeight(user.byId("btn_iheart_login"))));
        ((EditText) user.byId("iheart_accont_edit")).setText("ann@example.com");
        ((EditText) user.byId("iheart_password_edit")).setText("abc");
        user.click(user.byId("btn_iheart_login"));
        assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Invalid Password") != null));
        user.clickIn(user.dialog(), "Retry");
        ((EditText) user.byId("iheart_password_edit")).setText("secret1");
        user.click(user.byId("btn_iheart_login"));
        assertTrue(user.waitFor(10, () -> user.byId("viv_slidemenu") != null));

        // Settings shows its entries, among them the account's row, in a colour other than the page's white.
        View mainPage = user.byId("viv_slidemenu");
        user.click(mainPage);
        assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Settings"));
        // The user reads it once the page before has slid away; Back during that slide re-adds
        // the page's kept view while it is still attached.
        assertTrue(user.waitFor(5, () -> user.find("Logged In As") != null && !mainPage.isAttachedToWindow()));
        assertTrue(((TextView) user.find("Logged In As")).getCurrentTextColor() != Color.WHITE);
        user.back();
        assertTrue(user.waitFor(5, () -> user.byId("viv_slidemenu") != null));

        user.click(user.byId("viv_slidemenu"));
        assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Live Radio"));
        assertTrue(user.waitFor(10, () -> user.find("Country") != null));
        // The genre's name stands out from its picker's colour.
        assertTrue(user.readsOnParent("Country"));
        // The genre picker shows the genre within the window's height.
        assertTrue(user.waitFor(2, () -> withinWindowHeight(user.byId("pull_down"))));
        user.click(user.byId("pull_down"));
        assertTrue(UserDriver.tapRow(user.popup(), "Jazz"));
        assertTrue(user.waitFor(10, () -> requests.stream().anyMatch(r -> r.endsWith("genreId=2"))));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Cool")));

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
    }

    @Test
    public void aStationFoundBySearchPlaysOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        // Selecting the speaker first puts its play queue in the content area, over any page opened before.
        assertTrue(user.waitFor(10, () -> UserDriver.find(user.byId("vfrag"), "CURRENT") != null));
        assertTrue(user.waitFor(10, () -> user.row("vlist", "IHeartRadio") != null));
        user.click(UserDriver.find(user.row("vlist", "IHeartRadio"), "IHeartRadio"));
        assertTrue(user.waitFor(10, () -> user.find("Have an account Log in") != null));
        user.click("Have an account Log in");
        assertTrue(user.waitFor(5, () -> user.byId("iheart_accont_edit") != null));
        ((EditText) user.byId("iheart_accont_edit")).setText("ann@example.com");
        ((EditText) user.byId("iheart_password_edit")).setText("secret1");
        user.click(user.byId("btn_iheart_login"));
        assertTrue(user.waitFor(10, () -> user.byId("viv_slidemenu") != null));
        user.click(((View) user.byId("viv_slidemenu").getParent()).findViewById(R.id.vmore));

        // A query with no result shows the page's empty state; another lists its two stations.
        search(user, "Create Artist Radio or Search for Station", "qwxz");
        assertTrue(user.waitFor(10, () -> user.find("No results for qwxz\nCheck your spelling or try another search") != null));
        search(user, "qwxz", "blue");
        // The user looks at the artists while the stations are on their way, and at a podcast found.
        assertTrue(user.waitFor(10, () -> requests.stream().anyMatch(r -> r.endsWith("queryStation=true"))));
        user.click(user.find("Artists"));
        blueStations.countDown();
        assertTrue(user.waitFor(10, () -> listed(user, "Blue Band")));
        user.click(user.find("Podcasts"));
        View searchPage = user.find("IHEARTRADIO SEARCH");
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Blue Talk")));
        assertTrue(user.waitFor(10, () -> UserDriver.find(user.byId("vfrag"), "BLUE TALK") != null && !searchPage.isAttachedToWindow()));
        user.click(UserDriver.find(user.byId("vfrag"), "Back"));
        assertTrue(user.waitFor(5, () -> user.find("Stations") != null));
        user.click(user.find("Stations"));
        assertTrue(user.waitFor(10, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), "Blue Moon")));

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
    }

    @Test
    public void aPodcastPageBuiltWithoutItsPodcastOpens() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> UserDriver.find(user.byId("vfrag"), "CURRENT") != null));
        // The system restores a page by its empty constructor, with no podcast set.
        ((FragmentActivity) user.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.vfrag, new PodcastDetailFragment()).commitNow();
        assertTrue(user.waitFor(5, () -> UserDriver.find(user.byId("vfrag"), "More") != null));
    }

    /** Whether a list on the top screen has a row, built by its adapter, showing the text. */
    private static boolean listed(UserDriver user, String text) {
        return listed(user.top().getWindow().getDecorView(), text);
    }

    private static boolean listed(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof AbsListView) {
            Adapter adapter = ((AbsListView) root).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (AbsListView) root);
                if (row != null && UserDriver.find(row, text) != null) {
                    return true;
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (listed(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view has a height and ends above the window's bottom (the main screen's pages lie side by side). */
    private static boolean withinWindowHeight(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    /** Opens the search box from the search bar showing the text and searches for the query. */
    private static void search(UserDriver user, String bar, String query) throws Exception {
        assertTrue(user.waitFor(5, () -> UserDriver.tapRow(user.top().getWindow().getDecorView(), bar)));
        EditText input = (EditText) ((ViewGroup) user.popup().findViewById(R.id.vsearch_view)).getChildAt(0);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
