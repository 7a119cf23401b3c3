/*
 * An OkHttp interceptor that resends a request whose response is not 2xx, up to maxRetries more
 * times, and returns the last response.
 */
package com.galsaza.utils.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // counted per request
        int retryCount = 0;
        // With maxRetries 1, a 500 is closed and the request is sent once more, and that second
        // response is returned whatever its status. An IOException from proceed is not retried.
        // Closing first releases the connection for the next attempt.
        while (!response.isSuccessful() && retryCount < maxRetries) {
            retryCount++;
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }
}
