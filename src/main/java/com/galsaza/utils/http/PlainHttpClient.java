/*
 * Lazily created singleton that keeps HttpClient's default client, with its retry interceptor and
 * no client certificate; chosen for security values that are not https.
 */
package com.galsaza.utils.http;

public class PlainHttpClient extends HttpClient {
    // ======================================================
    // Instance
    // ======================================================

    private static PlainHttpClient instance;

    private PlainHttpClient() {

    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static PlainHttpClient getInstance()
    {
        if (instance == null) {
            instance = new PlainHttpClient();
        }
        return instance;
    }

}
