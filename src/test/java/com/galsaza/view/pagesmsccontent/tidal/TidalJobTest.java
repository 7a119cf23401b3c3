package com.galsaza.view.pagesmsccontent.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.galsaza.action.tidal.TidalAction;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.app.LoopbackServer;
import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.speaker.Speaker;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * Tidal from the main menu: the sign-in form stays up after a wrong password and signs the
 * speaker in with the right one; a track of an album under What's New plays on the speaker; the
 * account row under More signs the speaker out and brings the sign-in form back. A genre's last
 * track picked for a new alarm heads the alarm's track list.
 */
@RunWith(RobolectricTestRunner.class)
public class TidalJobTest {
    /**
     * Read when the test instance is built, before start overwrites it, so stop can restore it.
     */
    private final int ssdpPort = RouterImpl.port;
    private final String baseUrl = TidalContentApi.baseUrl;
    private Speaker speaker;
    private HttpServer api;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Porch", "127.0.0.1");
        speaker.serveHttpApi(80);
        speaker.serviceAccount("Tidal", "ann@example.com", "secret");
        RouterImpl.port = speaker.ssdpPort();
        // Shared tail of each track item: its last brace closes the album and the one after closes
        // the track, so each "{\"id\":..." item is complete only once this is appended.
        String ann = "\"artists\":[{\"id\":3,\"name\":\"Ann\"}],\"album\":{\"id\":9,\"title\":\"Blue\"}}";
        api = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body = "{}";
            // Paths are matched by prefix up to the query string; any path not matched here gets
            // an empty object.
            if (uri.startsWith("/featured?")) {
                body = "{\"items\":[{\"name\":\"New\",\"path\":\"new\",\"hasAlbums\":true}]}";
            } else if (uri.startsWith("/featured/new/albums?")) {
                body = "{\"items\":[{\"id\":9,\"title\":\"Blue\",\"artist\":{\"name\":\"Ann\"}},{\"id\":8,\"title\":\"Red\",\"artist\":{\"name\":\"Bob\"}}]}";
            } else if (uri.startsWith("/genres?")) {
                body = "{\"items\":[{\"name\":\"Jazz\",\"path\":\"jazz\",\"hasTracks\":true}]}";
            } else if (uri.startsWith("/albums/9/tracks?") || uri.startsWith("/genres/jazz/tracks?")) {
                body = "{\"items\":[{\"id\":71,\"title\":\"Song A\"," + ann + ",{\"id\":72,\"title\":\"Song B\"," + ann + "]}";
            }
            return body;
        });
        TidalContentApi.baseUrl = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        TidalContentApi.baseUrl = baseUrl;
        api.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    /** Launches the program and opens Tidal's sign-in form with the user name typed. */
    private UserDriver openSignInWithTheName() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "TIDAL") != null));
        user.click(UserDriver.find(user.row("vlist", "TIDAL"), "TIDAL"));
        // Waiting on the password field makes sure the form is built before the name is typed into
        // it.
        assertTrue(user.waitFor(10, () -> user.byId("veditpwd") != null));
        ((EditText) user.byId("veditname")).setText("ann@example.com");
        return user;
    }

    @Test
    public void signedInAlbumTrackPlaysAndSigningOutShowsTheForm() throws Exception {
        UserDriver user = openSignInWithTheName();
        ((EditText) user.byId("veditpwd")).setText("secret2");
        user.click("Login");
        // The speaker's answer closes the sign-in's loading dialog; the form stays.
        assertTrue(user.waitFor(10, () -> user.dialog() == null));
        assertTrue(user.find("What's New") == null && user.byId("veditpwd") != null);
        ((EditText) user.byId("veditpwd")).setText("secret");
        user.click("Login");

        // Each step waits for its text and then taps it; the step is the assertion message, so a
        // failure names the text that never appeared.
        for (String step : new String[] {"What's New", "New", "Blue", "Song B"}) {
            assertTrue(step, user.waitFor(10, () -> user.find(step) != null));
            user.click(step);
        }
        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        // Song B is second of the two tracks, so the speaker's index here is 2.
        assertEquals(2, speaker.trackIndex());

        user.clickIn((View) user.find("TIDAL").getParent(), "More");
        assertTrue(user.waitFor(10, () -> user.find("ann@example.com") != null));
        // The "..." button sits in the account row, two levels above the address text.
        user.clickIn((View) user.find("ann@example.com").getParent().getParent(), "...");
        assertTrue(user.waitFor(10, () -> user.byId("veditpwd") != null));
        // One-element array so the callback can hand its message back to the waiting lambda; it
        // stays null if onFailure runs, and the wait then fails.
        String[] msg = new String[1];
        // Asks the speaker itself for the account state, so the check shows the sign-out reached
        // the speaker and not only the form.
        TidalAction.getInstance().getUserInfo(WAApplication.instance.selectedDevice.uuid, "Tidal", new TidalAction.TidalUserInfoCallback() {
            public void onSuccess(TiDalGetUserInfoItem info) {
                msg[0] = info.msg;
            }

            public void onFailure(Throwable error) {
            }
        });
        assertTrue(user.waitFor(10, () -> "not login".equals(msg[0])));
    }

    @Test
    public void anAlarmFromAGenresLastTrackStartsAtThatTrack() throws Exception {
        UserDriver user = openSignInWithTheName();
        ((EditText) user.byId("veditpwd")).setText("secret");
        user.click("Login");
        assertTrue(user.waitFor(10, () -> user.find("What's New") != null && user.row("vdslv", "Porch") != null));
        View row = user.row("vdslv", "Porch");
        // The settings button's id is looked up by name through the row's resources at run time.
        user.click(row.findViewById(row.getResources().getIdentifier("vmenu_setting_device", "id", row.getContext().getPackageName())));
        assertTrue(user.waitFor(2, () -> user.popup() != null && UserDriver.find(user.popup(), "Alarm Clock") != null));
        user.clickIn(user.popup(), "Alarm Clock");
        assertTrue(user.waitFor(5, () -> user.find("New Clock") != null));
        user.click("New Clock");
        assertTrue(user.waitFor(5, () -> user.byId("relative_music") != null));
        user.click(user.byId("relative_music"));
        // The route through the alarm's music picker down to the genre's last track.
        for (String step : new String[] {"TIDAL", "Genres", "Jazz", "Tracks", "Song B"}) {
            assertTrue(step, user.waitFor(10, () -> user.find(step) != null));
            user.click(step);
        }

        // The alarm page holds the genre's tracks from the picked one on.
        assertTrue(user.waitFor(10, () -> user.top() instanceof AlarmSettingMainActivity
                && ((AlarmSettingMainActivity) user.top()).getAlbum() != null));
        SourceAlbumPair pair = (SourceAlbumPair) ((AlarmSettingMainActivity) user.top()).getAlbum().getPayload();
        // The list starts at the picked Song B rather than at Song A, the genre's first track.
        assertEquals("Song B", pair.albumInfos.get(0).title);
    }
}
