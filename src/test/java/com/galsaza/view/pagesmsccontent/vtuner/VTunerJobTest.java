/*
 * Runs the app's vTuner pages against a local Speaker and a loopback HTTP server that returns
 * vTuner-style XML directories. `start` redirects VTunerUrls.host and RouterImpl.port, and `stop`
 * restores them. A request whose query names gofile=Genre gets two stations; any other gets the
 * top directory. The top directory's two entries link through VTunerUrls' own unpaged URLs, so
 * tapping By Genre stays on this server. The test taps down to a station and checks the speaker
 * plays its address.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.vtuner.VTunerUrls;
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

/**
 * vTuner from the main menu: its top directory lists the ways to browse, a directory lists its
 * stations, and a station whose address takes the vTuner token plays on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VTunerJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final String host = VTunerUrls.host;
    private Speaker speaker;
    private HttpServer directory;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Cellar", "127.0.0.1");
        speaker.serveHttpApi(80);
        // No account is set up on the speaker; this flow has no sign-in.
        RouterImpl.port = speaker.ssdpPort();
        directory = LoopbackServer.serve("/", 200, exchange -> {
            String items;
            if (exchange.getRequestURI().getQuery().contains("gofile=Genre")) {
                items = "<Item><ItemType>Station</ItemType><StationId>1001</StationId><StationName>Jazz Oslo</StationName>"
                        + "<StationUrl>http://stream.test/jazz.m3u</StationUrl></Item>"
                        + "<Item><ItemType>Station</ItemType><StationId>1002</StationId><StationName>Rock Oslo</StationName>"
                        + "<StationUrl>http://stream.test/rock.m3u?ex45v=</StationUrl></Item>";
            } else {
                // Built inside the handler, so the URLs are read at request time, after host below
                // points at this server.
                items = "<Item><ItemType>Dir</ItemType><Title>By Genre</Title><UrlDir>" + VTunerUrls.getSecondaryUnpagedUrl()
                        + "</UrlDir></Item><Item><ItemType>Dir</ItemType><Title>By Location</Title><UrlDir>"
                        + VTunerUrls.getPrimaryUnpagedUrl() + "</UrlDir></Item>";
            }
            // ItemCount 2 matches both lists, the two stations and the two directories.
            return "<?xml version=\"1.0\"?><ListOfItems><ItemCount>2</ItemCount>" + items + "</ListOfItems>";
        });
        VTunerUrls.host = "http://127.0.0.1:" + directory.getAddress().getPort();
    }

    @After
    public void stop() {
        VTunerUrls.host = host;
        directory.stop(0);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aStationOfADirectoryPlaysOnTheSpeaker() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "VTuner") != null));
        user.click(UserDriver.find(user.row("vlist", "VTuner"), "VTuner"));
        assertTrue(user.waitFor(10, () -> user.find("By Genre") != null));
        user.click("By Genre");
        assertTrue(user.waitFor(10, () -> user.find("Rock Oslo") != null));
        // Rock Oslo is picked because its address ends in a query parameter with an empty value,
        // which the check below expects unchanged.
        user.click("Rock Oslo");

        assertTrue(user.waitFor(10, () -> "PLAYING".equals(speaker.transportState())));
        // The token stand-in passes on the empty token it is given.
        assertEquals("http://stream.test/rock.m3u?ex45v=", speaker.trackUrl());
    }
}
