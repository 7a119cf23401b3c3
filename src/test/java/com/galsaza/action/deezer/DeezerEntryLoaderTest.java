/*
 * Runs the Deezer entry loader against a loopback server that serves two chart pages, and the
 * first page points at the second through its next URL. Each fetch goes through page(), which
 * hands back both what the callback delivered and what fetchEntryPage returned at once, and runs
 * the main looper until the callback fires. The paging test depends on its calls coming in order:
 * a fresh fetch, two load-more fetches, then another fresh fetch of the same URL.
 */
package com.galsaza.action.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.deezer.DeezerContent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paged Deezer listing is read page by page, following each page's next URL, and kept for the
 * next visit; a failed page is reported as such.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerEntryLoaderTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Paths outside /chart have no context: the server answers them 404.
        server = LoopbackServer.serve("/chart", 200, exchange -> exchange.getRequestURI().getPath().equals("/chart/page1")
                ? "{\"title\":\"Charts\",\"entries\":{\"total\":2,\"next\":\"" + base + "/chart/page2\","
                + "\"items\":[{\"id\":\"1\",\"title\":\"First\",\"type\":\"track\"}]}}"
                : "{\"title\":\"Charts\",\"entries\":{\"total\":2,"
                + "\"items\":[{\"id\":\"2\",\"title\":\"Second\",\"type\":\"track\"}]}}");
        // Assigned only after the server has started, since the port is known only then. The reply
        // lambda reads base when a request arrives, so page 1's next link points at this server's
        // page 2.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Fetches a page of url and runs the main looper until it is delivered. */
    private static Object[] page(String url, boolean more) throws Exception {
        // Slot 0 holds the value or error the callback delivers, and slot 1 holds what
        // fetchEntryPage itself returns; await watches slot 0 only.
        final Object[] result = new Object[2];
        result[1] = DeezerEntryLoader.fetchEntryPage(url, more, new DeezerEntryLoader.ResultCallback<DeezerContent>() {
            @Override
            public void onSuccess(DeezerContent value, boolean isLoadMore) {
                result[0] = value;
            }

            @Override
            public void onFailure(Throwable e, boolean isLoadMore) {
                result[0] = e;
            }
        });
        LoopbackServer.await(result);
        return result;
    }

    @Test
    public void pagesFollowNextUntilTheLast() throws Exception {
        String url = base + "/chart/page1";
        Object[] first = page(url, false);
        // A first visit returns nothing at once and delivers page 1 through the callback.
        assertNull(first[1]);
        DeezerContent listing = (DeezerContent) first[0];
        assertEquals("First", listing.entries.items.get(0).title);

        // A load-more with the same URL is expected to follow page 1's next link to page 2.
        DeezerContent second = (DeezerContent) page(url, true)[0];
        assertEquals("Second", second.entries.items.get(0).title);

        // Page 2 has no next link, so one more load-more is expected to give a listing without
        // entries.
        DeezerContent end = (DeezerContent) page(url, true)[0];
        assertNull(end.entries);
        // A fresh visit is expected to return the listing kept from the first fetch, the same
        // object, straight from fetchEntryPage.
        assertSame(listing, page(url, false)[1]);
    }

    @Test
    public void missingListingFails() throws Exception {
        // /gone lies outside the /chart context, so the server answers 404 and the callback gets
        // an exception.
        assertTrue(page(base + "/gone", false)[0] instanceof Exception);
    }
}
