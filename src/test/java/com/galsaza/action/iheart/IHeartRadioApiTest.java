/*
 * Runs IHeartRadioApi.searchStations against a loopback server that gives every path the same
 * status and body, after pointing IHeartUrls.apiHost at it. search() builds a user with profile
 * and session ids and waits on the main looper for the keyed callback. It returns what the
 * callback got together with the key it was given, and the test expects a 500 reply to come back
 * as an error keyed by the query.
 */
package com.galsaza.action.iheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A refused iHeartRadio search reports its query.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioApiTest {
    private HttpServer server;

    private void serve(final int code, final String body) throws Exception {
        // serve must run before search, because it sets the static host the test expects the API
        // to call.
        server = LoopbackServer.serve("/", code, exchange -> body);
        IHeartUrls.apiHost = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Object[] search(String query) throws Exception {
        NIHeartRadioGetUserInfoItem user = new NIHeartRadioGetUserInfoItem();
        user.profileId = "p1";
        user.sessionId = "s1";
        // Slot 0 is the list or the error, and slot 1 is the key the callback reports.
        final Object[] result = new Object[2];
        IHeartRadioApi.searchStations(user, query, 50, 50, true,
                new IHeartRadioApi.KeyedListCallback<SearchStationItem, String>() {
                    @Override
                    public void onResult(String key, List<SearchStationItem> list, boolean append) {
                        // The key is stored before slot 0, which await watches, so it is in place
                        // once await returns; onError keeps the same order.
                        result[1] = key;
                        // A result delivered with append false is marked with a string, so it
                        // cannot pass as a list.
                        result[0] = append ? list : "not appended";
                    }

                    @Override
                    public void onError(String key, Throwable error) {
                        result[1] = key;
                        result[0] = error;
                    }
                });
        LoopbackServer.await(result);
        return result;
    }

    @Test
    public void refusedSearchReportsItsQuery() throws Exception {
        serve(500, "{}");
        Object[] result = search("jazz");
        assertTrue(result[0] instanceof Exception);
        assertEquals("jazz", result[1]);
    }
}
