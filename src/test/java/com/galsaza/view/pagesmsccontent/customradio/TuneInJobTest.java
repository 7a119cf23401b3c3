package com.galsaza.view.pagesmsccontent.customradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
 * TuneIn from the main menu: its row opens the directory, a category lists its stations, and a
 * tapped station plays on the speaker; its custom radio page plays a URL the user enters, keeps the
 * ones the user names, and plays a kept one on the speaker. The directory's host is fixed in the
 * code, so the JVM's HTTP proxy points at a loopback server standing in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInJobTest {
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private HttpServer directory;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Attic", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        directory = LoopbackServer.serve("/", 200, exchange -> {
            String uri = exchange.getRequestURI().toString();
            String body;
            if (uri.contains("Tune.ashx?id=s2")) {
                body = "{\"body\":[{\"element\":\"audio\",\"url\":\"http://stream.test/rock.mp3\"}]}";
            } else if (uri.contains("c=music")) {
                body = "{\"head\":{\"title\":\"Music\"},\"body\":["
                        + "{\"type\":\"audio\",\"text\":\"Jazz 24\",\"URL\":\"http://opml.radiotime.com/Tune.ashx?id=s1\",\"subtext\":\"Smooth\"},"
                        + "{\"type\":\"audio\",\"text\":\"Rock One\",\"URL\":\"http://opml.radiotime.com/Tune.ashx?id=s2\",\"subtext\":\"Loud\"}]}";
            } else if (uri.contains("c=talk")) {
                body = "{\"head\":{\"title\":\"Talk\"},\"body\":[]}";
            } else {
                body = "{\"head\":{\"title\":\"Browse\"},\"body\":["
                        + "{\"type\":\"link\",\"text\":\"Music\",\"URL\":\"http://opml.radiotime.com/Browse.ashx?c=music\"},"
                        + "{\"type\":\"link\",\"text\":\"Talk\",\"URL\":\"http://opml.radiotime.com/Browse.ashx?c=talk\"}]}";
            }
            return body;
        });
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
    public void directoryStationAndCustomUrlsPlayOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "TuneIn") != null));
        user.click(UserDriver.find(user.row("vlist", "TuneIn"), "TuneIn"));
        assertTrue(user.waitFor(10, () -> user.find("Talk") != null));

        // An empty category says so; the user goes back and opens another.
        user.click("Talk");
        assertTrue(user.waitFor(10, () -> user.find("Nothing") != null));
        user.back();
        user.click("Music");
        assertTrue(user.waitFor(10, () -> user.find("Rock One") != null));
        user.click("Rock One");

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        assertEquals("http://stream.test/rock.mp3", speaker.trackUrl());

        // Custom radio: a URL that is not one leaves Play off; two named URLs are kept and played.
        user.back();
        user.click("Custom URL");
        assertTrue(user.waitFor(5, () -> user.byId("edit_uri") != null));
        EditText url = (EditText) user.byId("edit_uri");
        url.setText("radio.test/one.mp3");
        assertFalse(user.byId("btn_play").isEnabled());

        String[][] stations = {{"http://radio.test/one.mp3", "One FM"}, {"http://radio.test/two.mp3?x=1&y=2", "Two FM"}};
        for (String[] station : stations) {
            url.setText(station[0]);
            user.click(user.byId("btn_play"));
            assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Done") != null));
            ((EditText) user.dialog().findViewById(R.id.et_input)).setText(station[1]);
            user.clickIn(user.dialog(), "Done");
            assertTrue(user.waitFor(5, () -> station[0].equals(speaker.trackUrl())));
        }
        // A bookmark turned down, by Cancel or by a name already kept, still leaves the URL playing.
        String[][] declined = {{"http://radio.test/three.mp3", "Cancel"}, {"http://radio.test/four.mp3", "Done"}};
        for (String[] station : declined) {
            url.setText(station[0]);
            user.click(user.byId("btn_play"));
            assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), station[1]) != null));
            ((EditText) user.dialog().findViewById(R.id.et_input)).setText("One FM");
            user.clickIn(user.dialog(), station[1]);
            assertTrue(user.waitFor(5, () -> station[0].equals(speaker.trackUrl())));
        }
        user.click(UserDriver.find(user.row("list_history", "One FM"), "One FM"));
        assertTrue(user.waitFor(5, () -> stations[0][0].equals(speaker.trackUrl())));
        assertEquals("PLAYING", speaker.transportState());
    }
}
