package com.galsaza.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A loopback HTTP server for tests, standing in for an online service or a speaker's HTTP API:
 * each request under its path gets the status code and the body its reply gives.
 */
public class LoopbackServer {

    /** The body of the answer to a request. */
    public interface Reply {
        String body(HttpExchange exchange) throws IOException;
    }

    /** Starts a server on a free port of 127.0.0.1 that answers the requests under path. */
    public static HttpServer serve(String path, int code, Reply reply) throws IOException {
        // Port 0 lets the system choose a free port, read back through getAddress(); a backlog of
        // 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path that begins with path; requests anywhere else get a 404
        // from the server.
        server.createContext(path, exchange -> {
            byte[] bytes = reply.body(exchange).getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the string's length, so non-ASCII bodies are
            // sent whole.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper, where the app hands replies to its callbacks, until result[0] holds one; ten seconds at most. */
    public static void await(Object[] result) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Only slot 0 is watched, so callbacks that fill other slots must do so before it.
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here rather than handing back an empty result.
        assertTrue(result[0] != null);
    }
}
