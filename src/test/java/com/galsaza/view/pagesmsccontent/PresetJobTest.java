/*
 * Saves two directory stations to preset keys 1 and 2 through the app, then plays each key from
 * the speaker's Preset Content page and checks what the speaker plays. start() brings up one
 * HTTP-served speaker and a loopback HTTP server that answers every path. It then sets the JVM's
 * http.proxyHost and http.proxyPort properties so the app's directory requests go to that server.
 * stop() clears those properties, stops the server and speaker, and restores the discovery port,
 * so later tests start without any of them.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;

import android.view.View;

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

/**
 * Presets from the program's start: two TuneIn stations saved to keys 1 and 2 from their preset
 * buttons, then each key played from the speaker's Preset Content: the speaker plays that
 * station's stream. TuneIn's host is fixed in the code, so the JVM's HTTP proxy points at a
 * loopback server standing in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetJobTest {
    /**
     * Saved so stop() can put the global discovery port back.
     */
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private HttpServer directory;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Den", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        // Picks the body by substring of the request URI. A Tune request resolves to a stream: id
        // s7 gives the blues stream and any other id gives folk. A music category request lists
        // two audio stations, and every other path gets the root list with its one Music link.
        directory = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body;
            if (uri.contains("Tune.ashx?id=")) {
                String stream = uri.contains("id=s7") ? "blues.aac" : "folk.mp3";
                body = "{\"body\":[{\"element\":\"audio\",\"url\":\"http://stream.test/" + stream + "\"}]}";
            } else if (uri.contains("c=music")) {
                body = "{\"head\":{\"title\":\"Music\"},\"body\":["
                        + "{\"type\":\"audio\",\"text\":\"Blues FM\",\"URL\":\"http://opml.radiotime.com/Tune.ashx?id=s7\"},"
                        + "{\"type\":\"audio\",\"text\":\"Folk Hour\",\"URL\":\"http://opml.radiotime.com/Tune.ashx?id=s8\"}]}";
            } else {
                body = "{\"head\":{\"title\":\"Browse\"},\"body\":["
                        + "{\"type\":\"link\",\"text\":\"Music\",\"URL\":\"http://opml.radiotime.com/Browse.ashx?c=music\"}]}";
            }
            return body;
        });
        // Set only once the server is listening, because its port is known only then.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(directory.getAddress().getPort()));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        directory.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void twoSavedStationsPlayFromPresetContent() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "TuneIn") != null));
        user.click(UserDriver.find(user.row("vlist", "TuneIn"), "TuneIn"));
        assertTrue(user.waitFor(10, () -> user.find("Music") != null));
        user.click("Music");
        assertTrue(user.waitFor(10, () -> user.find("Folk Hour") != null));

        // Pairs of station name and preset key. The order matters, because the streams array below
        // is indexed by key in the same order.
        String[][] stations = {{"Blues FM", "1"}, {"Folk Hour", "2"}};
        for (String[] station : stations) {
            // The station's more button lies in the same row as its name, so it is looked up from
            // the name's parent.
            user.click(((View) user.find(station[0]).getParent()).findViewById(R.id.vmore));
            assertTrue(user.waitFor(5, () -> user.popup() != null && UserDriver.find(user.popup(), station[0]) != null));
            // The key rows are picked by their number text.
            assertTrue(UserDriver.tapRow(user.popup(), station[1]));
            // The key's row then names the station, without the stamp its saved name carries.
            assertTrue(user.waitFor(5, () -> UserDriver.find(user.popup().findViewById(R.id.vlist), station[0]) != null));
        }
        // Closes the preset popup once both keys are saved, before moving on to the device list.
        user.clickIn(user.popup(), "Cancel");

        user.passFirstStart();
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Den") != null));
        user.click(user.row("vdslv", "Den").findViewById(R.id.vmenu_setting_device));
        assertTrue(user.waitFor(2, () -> user.popup() != null));
        assertTrue(UserDriver.tapRow(user.popup(), "Preset Content"));
        assertTrue(user.waitFor(5, () -> user.find("PRESET CONTENT") != null && UserDriver.find(user.byId("vlist"), "Folk Hour") != null));
        // Its title stands out from the header's colour.
        assertTrue(user.readsOnParent("PRESET CONTENT"));

        // Indexed by key minus one: key 1 holds Blues FM (id s7, blues stream) and key 2 holds
        // Folk Hour (folk stream).
        String[] streams = {"http://stream.test/blues.aac", "http://stream.test/folk.mp3"};
        for (int key = 0; key < 2; key++) {
            String stream = streams[key];
            // The key rows are labelled "1" and "2" and are searched in the top window's whole
            // view tree.
            assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), String.valueOf(key + 1)));
            assertTrue(user.waitFor(5, () -> "PLAYING".equals(speaker.transportState()) && stream.equals(speaker.trackUrl())));
        }
    }
}
