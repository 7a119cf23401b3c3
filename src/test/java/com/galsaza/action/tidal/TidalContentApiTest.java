/*
 * Runs TidalContentApi.fetchTracks for the Pop genre's tracks against a loopback server whose body
 * each test chooses, after pointing the static baseUrl at it. The server keeps the last query
 * string, so the test can check the paging parameters it was sent. fetch() waits on a latch for
 * either callback. One test reads a page holding a track and a playlist and checks how each JSON
 * item became a row; the other checks that a 401 reaches onFailure.
 */
package com.galsaza.action.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A Tidal list page is read from the API into track and playlist rows; a refused request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TidalContentApiTest {
    private HttpServer server;
    private String query;

    private void serve(final int code, final String body) throws Exception {
        // Only genres/Pop/tracks is served, since other paths get a 404, so a success also
        // confirms that the arguments genres, Pop and tracks formed the request path.
        server = LoopbackServer.serve("/genres/Pop/tracks", code, exchange -> {
            query = exchange.getRequestURI().getQuery();
            return body;
        });
        TidalContentApi.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object[] fetch() throws Exception {
        // Slot 0 is the offset and slot 1 the rows from onSuccess, and slot 2 is the error from
        // onFailure.
        final Object[] result = new Object[3];
        // A latch is used instead of LoopbackServer.await, so the main looper is not run while it
        // waits, and the test passes only if the callback arrives without it.
        final CountDownLatch done = new CountDownLatch(1);
        TidalContentApi.fetchTracks("genres", "Pop", "tracks", "320x320", 50, 50, new TidalContentApi.TidalTracksCallback() {
            @Override
            public void onSuccess(String type, int offset, List<TiDalTracksBaseItem> items) {
                result[0] = offset;
                result[1] = items;
                done.countDown();
            }

            @Override
            public void onFailure(Throwable error) {
                result[2] = error;
                done.countDown();
            }
        });
        // Ten seconds of wall time; a timeout fails the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pageReadsIntoTrackAndPlaylistRows() throws Exception {
        // Offset 50 of 52 items: one track with an artist and an album, and one item with a uuid,
        // which is expected to become a playlist row.
        serve(200, "{\"offset\":50,\"totalNumberOfItems\":52,\"items\":["
                + "{\"id\":7,\"title\":\"Blue\",\"duration\":200,\"artists\":[{\"id\":3,\"name\":\"Ann\"}],"
                + "\"album\":{\"id\":9,\"title\":\"Songs\",\"cover\":\"ab-cd\"}},"
                + "{\"uuid\":\"u-1\",\"title\":\"Mix\",\"squareImage\":\"ef-gh\",\"numberOfTracks\":12}]}");
        Object[] result = fetch();

        // Both paging arguments are 50, and they are sent as offset and limit.
        assertTrue(query.contains("offset=50&limit=50"));
        assertEquals(50, result[0]);
        List<TiDalTracksBaseItem> rows = (List<TiDalTracksBaseItem>) result[1];
        assertEquals(2, rows.size());
        TiDalTracksBaseItem track = rows.get(0);
        assertEquals(7, track.song_id);
        assertEquals("Ann", track.artist);
        assertEquals(3, track.Singer_ID);
        assertEquals("Songs", track.album);
        // The cover id ab-cd becomes the path ab/cd under imageUrl, and the size argument 320x320
        // names the file.
        assertEquals(TidalContentApi.imageUrl + "ab/cd/320x320.jpg", track.imgUrl);
        assertEquals("Tidal", TiDalTracksBaseItem.covert2AlbumInfo(track).sourceType);
        // The second row is a TiDalPlaylistsTracksItem that sits in the same list as the track, so
        // it is also a TiDalTracksBaseItem.
        assertEquals("u-1", ((TiDalPlaylistsTracksItem) rows.get(1)).uuid);
        assertEquals("Mix", rows.get(1).title);
    }

    @Test
    public void refusedRequestFails() throws Exception {
        serve(401, "{\"userMessage\":\"no session\"}");
        assertNotNull(fetch()[2]);
    }
}
