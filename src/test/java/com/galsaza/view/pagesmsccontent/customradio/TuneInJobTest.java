package com.galsaza.view.pagesmsccontent.customradio;

import static org.junit.Assert.assertTrue;

import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * TuneIn from the main menu: its row opens the directory, a category lists its stations, and a
 * tapped station plays on the speaker. The directory's host is fixed in the code, so the JVM's HTTP
 * proxy points at a loopback server standing in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneInJobTest {
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private HttpServer directory;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        directory = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        directory.createContext("/", exchange -> {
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
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        directory.start();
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
    public void aStationOfTheDirectoryPlaysOnTheSpeaker() throws Exception {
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
    }
}
