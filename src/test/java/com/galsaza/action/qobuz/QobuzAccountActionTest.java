package com.galsaza.action.qobuz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An artist page's reply is read into the artist and its albums, nested keys flattened.
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzAccountActionTest {

    @Test
    public void artistReplyReadsIntoArtistAndAlbums() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/artist/get", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = ("{\"id\":5,\"name\":\"Ann\",\"albums_count\":2,\"image\":{\"extralarge\":\"http://i/x.jpg\"},"
                    + "\"biography\":{\"content\":\"<p>Bio</p>\"},\"albums\":{\"items\":["
                    + "{\"id\":\"a1\",\"title\":\"Songs\",\"image\":{\"large\":\"http://i/a1.jpg\"},"
                    + "\"artist\":{\"name\":\"Ann\"},\"label\":null}]}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        QobuzAccountAction.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        QobuzAccountAction.getArtist("5", "albums", 0, 50, new QobuzAccountAction.QobuzActionCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> list) {
                result[0] = list;
                done.countDown();
            }

            @Override
            public void onFailure(Throwable error, int status) {
                result[0] = error;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        server.stop(0);

        assertTrue(query[0].contains("artist_id=5&extra=albums"));
        assertTrue(query[0].contains("app_id="));
        ArtistAlbumItem artist = (ArtistAlbumItem) ((List<?>) result[0]).get(0);
        assertEquals("Ann", artist.artist);
        assertEquals("2", artist.albums_count);
        assertEquals("http://i/x.jpg", artist.image_extralarge);
        assertEquals("<p>Bio</p>", artist.biography_content);
        ArtistAlbumTracks album = (ArtistAlbumTracks) artist.mArtistAlbumTrackses.get(0);
        assertEquals("Songs", album.title);
        assertEquals("http://i/a1.jpg", album.image_large);
        assertEquals("Ann", album.artist_name);
    }
}
