/*
 * Runs TuneService.resolveAlbum for a TuneIn station whose URL points at a loopback server that
 * answers every path with an empty body list. The callback's AlbumInfo or error lands in one slot
 * that await watches, and the test expects the empty list to end in an error.
 */
package com.galsaza.action.tune;

import static org.junit.Assert.assertTrue;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tunein.TuneInItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A TuneIn station without a stream fails to resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneServiceTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // An empty body array, so the reply carries no stream for the station.
        server = LoopbackServer.serve("/", 200, exchange -> "{\"body\":[]}");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Object resolve(TuneInItem station) throws Exception {
        final Object[] result = new Object[1];
        TuneService.resolveAlbum(station, new TuneService.TuneResultCallback() {
            @Override
            public void onResult(String url, AlbumInfo info) {
                result[0] = info;
            }

            @Override
            public void onFailure(Throwable error) {
                result[0] = error;
            }
        });
        LoopbackServer.await(result);
        return result[0];
    }

    @Test
    public void stationWithoutStreamFails() throws Exception {
        TuneInItem station = new TuneInItem();
        // The station's own URL leads to the loopback server, so resolving it needs no other host.
        station.url = base + "/Tune.ashx?id=s9";
        assertTrue(resolve(station) instanceof Exception);
    }
}
