package com.galsaza.action.tune;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tunein.TuneInItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/**
 * A TuneIn station without a stream fails to resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneServiceTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = "{\"body\":[]}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(Object[] result) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(result[0] != null);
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
        await(result);
        return result[0];
    }

    @Test
    public void stationWithoutStreamFails() throws Exception {
        TuneInItem station = new TuneInItem();
        station.url = base + "/Tune.ashx?id=s9";
        assertTrue(resolve(station) instanceof Exception);
    }
}
