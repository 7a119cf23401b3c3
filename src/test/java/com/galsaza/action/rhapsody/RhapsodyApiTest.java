/*
 * Runs RhapsodyApi.fetchFavoriteTracks against a loopback server that answers every request with
 * one status and body and counts the requests. serve() points RhapsodyUrls.BASE at the server and
 * registers, through AccountManager, a user with an access token for device uuid-2, so the fetch
 * has an account for that uuid. The test expects a 401 to be sent twice, to end in an error, and
 * to leave nothing that loadFavoriteTracks can return.
 */
package com.galsaza.action.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A refused Napster favorites request is tried again, then fails and keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyApiTest {
    private HttpServer server;
    private int requests;

    private void serve(final int code, final String body) throws Exception {
        server = LoopbackServer.serve("/", code, exchange -> {
            // Counted on the server's thread; the test reads the count only after await has seen
            // the callback.
            requests++;
            return body;
        });
        RhapsodyUrls.BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2.2";
        DeviceItem device = new DeviceItem();
        device.uuid = "uuid-2";
        RhapsodyGetUserInfoItem user = new RhapsodyGetUserInfoItem();
        user.access_token = "tok";
        // Keyed by the device's uuid, the same one the fetch passes.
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
        LoopbackServer.await(result);
        return result[0];
    }

    @Test
    public void refusedRequestIsTriedAgainThenFailsAndKeepsNothing() throws Exception {
        serve(401, "{\"code\":\"UnauthorizedError\"}");
        assertTrue(fetchFavorites("uuid-2") instanceof Exception);
        // Two requests: the first one and one more try after the refusal.
        assertEquals(2, requests);
        // The same page asked for after the failure finds nothing kept.
        assertNull(RhapsodyApi.loadFavoriteTracks("uuid-2", 200, 0));
    }
}
