/*
 * Copies each outgoing OkHttp request into an AWS SDK DefaultRequest and lets AWS4Signer add the
 * signing headers to that copy. It then copies every header back onto the OkHttp request before
 * passing it on. The credentials provider is asked on each request, so new credentials apply to
 * the next call.
 */
package com.zentalia.statisticslibrary.utils;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request with AWS Signature Version 4 for the given service and region, over its
 * method, path, query, headers and body, and sends it with the signing headers added.
 */
public class AwsInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentialsProvider;
    private final String serviceName;
    private final String regionName;

    public AwsInterceptor(AWSCredentialsProvider credentialsProvider, String serviceName, String regionName) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        this.regionName = regionName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        DefaultRequest<Void> awsRequest = new DefaultRequest<>(serviceName);
        awsRequest.setEndpoint(URI.create(url.scheme() + "://" + url.host()
                + (url.port() == HttpUrl.defaultPort(url.scheme()) ? "" : ":" + url.port())));
        awsRequest.setResourcePath(url.encodedPath());
        awsRequest.setHttpMethod(HttpMethodName.valueOf(request.method()));
        for (String name : url.queryParameterNames()) {
            awsRequest.addParameter(name, url.queryParameter(name));
        }
        // Requests without a body, such as GET, sign an empty body.
        byte[] body = new byte[0];
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // Copies the body bytes so they can be hashed; the request still sends its own body
            // object.
            request.body().writeTo(buffer);
            body = buffer.readByteArray();
        }
        awsRequest.setContent(new ByteArrayInputStream(body));
        for (String name : request.headers().names()) {
            awsRequest.addHeader(name, request.header(name));
        }

        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName(serviceName);
        signer.setRegionName(regionName);
        signer.sign(awsRequest, credentialsProvider.getCredentials());

        Request.Builder signed = request.newBuilder();
        for (Map.Entry<String, String> header : awsRequest.getHeaders().entrySet()) {
            // header() replaces a header of the same name, so headers already present keep one
            // value and the signing headers are added.
            signed.header(header.getKey(), header.getValue());
        }
        return chain.proceed(signed.build());
    }
}
