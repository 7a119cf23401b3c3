/*
 * OkHttp interceptor that signs each outgoing request with AWS Signature Version 4 before passing
 * it down the chain. signRequest mirrors the request into an AWS DefaultRequest (endpoint, query
 * parameters, method and body) and lets AWS4Signer add its headers. It then copies those headers
 * onto a rebuilt request. The URL is normalized to a trailing slash first, and the builder gets
 * that URL too, so the request that is sent matches the one that was signed. Credentials are
 * fetched from the provider on every request.
 */
package com.galsaza.model.alexa;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AwsSigningInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentialsProvider;
    private final AWS4Signer signer;
    private final String serviceName;

    public AwsSigningInterceptor(AWSCredentialsProvider credentialsProvider, String serviceName, String regionName) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        // The signer is set up once with service and region, and every request reuses it.
        this.signer = new AWS4Signer();
        this.signer.setServiceName(this.serviceName);
        this.signer.setRegionName(regionName);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = signRequest(chain.request());
        return chain.proceed(request);
    }

    private Request signRequest(Request request) throws IOException {
        Request.Builder requestBuilder = request.newBuilder();
        DefaultRequest signableRequest = new DefaultRequest(this.serviceName);
        // This step must run before the query parameters are copied and before signing, because
        // both use the normalized URL it returns.
        HttpUrl httpUrl = applyEndpoint(requestBuilder, signableRequest, request.url());
        copyQueryParameters(signableRequest, httpUrl);
        setHttpMethod(signableRequest, request.method());
        setBodyContent(signableRequest, request.body());
        // The signature covers only what was copied into signableRequest above. The request's own
        // headers are not copied in, apart from Content-Length.
        this.signer.sign(signableRequest, this.credentialsProvider.getCredentials());
        copyHeaders(requestBuilder, signableRequest.getHeaders());
        return requestBuilder.build();
    }

    private HttpUrl applyEndpoint(Request.Builder requestBuilder, DefaultRequest<?> signableRequest, HttpUrl url) {
        HttpUrl httpUrl = normalizeUrl(requestBuilder, url);
        signableRequest.setEndpoint(httpUrl.uri());
        return httpUrl;
    }

    private void copyQueryParameters(DefaultRequest<?> signableRequest, HttpUrl url) {
        for (String parameterName : url.queryParameterNames()) {
            // queryParameter returns the first value for a name, so a repeated parameter adds only
            // its first value to the signature.
            String parameterValue = url.queryParameter(parameterName);
            signableRequest.addParameter(parameterName, parameterValue);
        }
    }

    private void setHttpMethod(DefaultRequest<?> signableRequest, String method) {
        // valueOf throws IllegalArgumentException for any method name HttpMethodName does not
        // define.
        HttpMethodName httpMethod = HttpMethodName.valueOf(method);
        signableRequest.setHttpMethod(httpMethod);
    }

    private void setBodyContent(DefaultRequest<?> signableRequest, RequestBody requestBody) throws IOException {
        if (requestBody == null) {
            // if body is empty
            return;
        }
        Buffer bufferInput = new Buffer();
        // The body is written here to build the signed content, and written again when OkHttp
        // sends it, so it must support being written more than once.
        requestBody.writeTo(bufferInput);
        // Set the body as the signable content
        signableRequest.setContent(new ByteArrayInputStream(bufferInput.readByteArray()));
        // The header value comes from contentLength(), not from the number of buffered bytes.
        signableRequest.addHeader("Content-Length", String.valueOf(requestBody.contentLength()));
        bufferInput.close();
    }

    private void copyHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any existing value under the same name instead of adding a second
            // one.
            requestBuilder.header(header.getKey(), header.getValue());
        }
    }

    // Ensures the URL path ends with a trailing slash.
    private HttpUrl normalizeUrl(Request.Builder requestBuilder, HttpUrl url) {
        HttpUrl httpUrl = url;
        String urlEndingPath = httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
        if (!urlEndingPath.isEmpty()) {
            httpUrl = httpUrl.newBuilder().addPathSegment("").build();
            requestBuilder.url(httpUrl);
        }
        return httpUrl;
    }
}
