package com.galsaza.action.tune;

import static org.junit.Assert.assertEquals;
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
 * TuneIn's OPML directory is browsed as JSON into a tree of entries, and a station resolves to
 * its first stream; a station without one fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TuneServiceTest {
    private HttpServer server;
    private String base;
    private String query;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            String body;
            if (path.equals("/Browse.ashx")) {
                body = "{\"head\":{\"title\":\"Music\"},\"body\":[{\"text\":\"Stations\",\"key\":\"stations\",\"children\":["
                        + "{\"type\":\"audio\",\"text\":\"Jazz 24\",\"URL\":\"" + base + "/Tune.ashx?id=s1\","
                        + "\"guide_id\":\"s1\",\"subtext\":\"Smooth\",\"image\":\"http://127.0.0.1/s1.png\"}]},"
                        + "{\"type\":\"link\",\"text\":\"Rock\",\"URL\":\"" + base + "/Browse.ashx?id=g2\"}]}";
            } else if (query.contains("id=s1")) {
                body = "{\"body\":[{\"element\":\"audio\",\"url\":\"http://127.0.0.1/jazz.aac\"},"
                        + "{\"element\":\"audio\",\"url\":\"http://127.0.0.1/jazz.mp3\"}]}";
            } else {
                body = "{\"body\":[]}";
            }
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
    public void browsePageReadsIntoTreeAndStationResolvesToFirstStream() throws Exception {
        final Object[] result = new Object[1];
        TuneService.fetchItems(base + "/Browse.ashx", new TuneService.TuneCallback() {
            @Override
            public void onResult(String url, TuneInItem item) {
                result[0] = item;
            }

            @Override
            public void onFailure(Throwable error) {
                result[0] = error;
            }
        });
        await(result);

        assertEquals("render=json", query);
        TuneInItem page = (TuneInItem) result[0];
        assertEquals("Music", page.title);
        assertEquals(2, page.children.size());
        assertEquals("Rock", page.children.get(1).title);
        TuneInItem station = page.children.get(0).children.get(0);
        assertEquals("Jazz 24", station.title);
        assertEquals("s1", station.guideId);

        AlbumInfo info = (AlbumInfo) resolve(station);
        assertEquals("id=s1&render=json", query);
        assertEquals("http://127.0.0.1/jazz.aac", info.playUri);
        assertEquals("Jazz 24", info.title);
        assertEquals("Smooth", info.artist);
        assertEquals("TuneIn", info.sourceType);
    }

    @Test
    public void stationWithoutStreamFails() throws Exception {
        TuneInItem station = new TuneInItem();
        station.url = base + "/Tune.ashx?id=s9";
        assertTrue(resolve(station) instanceof Exception);
    }
}
