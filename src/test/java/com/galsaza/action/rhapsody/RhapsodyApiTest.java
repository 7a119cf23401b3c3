package com.galsaza.action.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * The Napster favorites are fetched with the speaker's account token and kept for the next
 * load; a refused request fails and keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyApiTest {
    private HttpServer server;
    private String request;
    private String authorization;
    private int requests;

    private void serve(final int code, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            request = exchange.getRequestURI().toString();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        RhapsodyUrls.BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2.2";
        DeviceItem device = new DeviceItem();
        device.uuid = "uuid-1";
        RhapsodyGetUserInfoItem user = new RhapsodyGetUserInfoItem();
        user.access_token = "tok";
        AccountManager.getInstance().updateUserInfo(user, device, "Rhapsody");
        // a second speaker with the same account
        device.uuid = "uuid-2";
        AccountManager.getInstance().updateUserInfo(user, device, "Rhapsody");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Object fetchFavorites(String uuid) throws Exception {
        final Object[] result = new Object[1];
        RhapsodyApi.fetchFavoriteTracks(uuid, 200, 0, new RhapsodyCallbacks.ListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> list) {
                result[0] = list;
            }

            @Override
            public void onFailure(Throwable error) {
                result[0] = error;
            }
        }, false);
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(result[0] != null);
        return result[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favoritesReadWithAccountTokenAndKept() throws Exception {
        serve(200, "{\"favorites\":{\"data\":{\"tracks\":[{\"id\":\"Tra.1\",\"name\":\"Blue\","
                + "\"artistId\":\"Art.2\",\"artistName\":\"Ann\",\"albumId\":\"Alb.3\",\"albumName\":\"Songs\"}]}}}");
        List<RhapsodyTrack> tracks = (List<RhapsodyTrack>) fetchFavorites("uuid-1");

        assertEquals("/v2.2/me/favorites?limit=200&offset=0", request);
        assertEquals("Bearer tok", authorization);
        RhapsodyTrack track = tracks.get(0);
        assertEquals("Tra.1", track.trackId);
        assertEquals("Blue", track.title);
        assertEquals("Ann", track.artist.name);
        assertEquals("Songs", track.album.title);
        assertEquals("Ann", track.album.artistName);
        assertSame(tracks, RhapsodyApi.loadFavoriteTracks("uuid-1", 200, 0));
    }

    @Test
    public void refusedRequestIsTriedAgainThenFailsAndKeepsNothing() throws Exception {
        serve(401, "{\"code\":\"UnauthorizedError\"}");
        assertTrue(fetchFavorites("uuid-2") instanceof Exception);
        assertEquals(2, requests);
        assertNull(RhapsodyApi.loadFavoriteTracks("uuid-2", 200, 0));
    }
}
