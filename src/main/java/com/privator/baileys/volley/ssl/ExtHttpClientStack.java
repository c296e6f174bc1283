/*
 * Adapts a Volley Request to the Apache HttpClient passed in. The request method picks the Apache
 * request type, POST and PUT get the body and its content type, and headers are copied onto it.
 * The request's timeout is set on the request's own params. The client's raw HttpResponse goes
 * back to Volley, which reads the status and entity itself.
 */
package com.privator.baileys.volley.ssl;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.util.Map;

/**
 * 用给定的HttpClient(如SslHttpClient)执行Volley请求的HttpStack。
 */
public class ExtHttpClientStack implements HttpStack {

    private final HttpClient client;

    public ExtHttpClientStack(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // This may throw AuthFailureError while building the body, before any header or timeout is
        // set.
        HttpUriRequest httpRequest = createHttpRequest(request);
        // The request's own headers are set last, so they win over Volley's cache headers.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams params = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // The same value bounds both the connection and each socket read, so a slow reply fails
        // after one timeout per read, not in total.
        HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);
        return client.execute(httpRequest);
    }

    private static HttpUriRequest createHttpRequest(Request<?> request) throws AuthFailureError {
        // Only GET, DELETE, POST and PUT are handled; Volley's other methods, such as HEAD or
        // PATCH, throw here.
        switch (request.getMethod()) {
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST:
                return setBody(new HttpPost(request.getUrl()), request);
            case Request.Method.PUT:
                return setBody(new HttpPut(request.getUrl()), request);
            default:
                throw new IllegalStateException("Unsupported request method: " + request.getMethod());
        }
    }

    private static HttpUriRequest setBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request)
            throws AuthFailureError {
        // The header is added even when there is no body.
        httpRequest.addHeader("Content-Type", request.getBodyContentType());
        byte[] body = request.getBody();
        // A null body sends no entity, which is the case for a request with no params.
        if (body != null) {
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
        return httpRequest;
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // setHeader replaces an earlier value of the same name, which is why the order of the
            // two addHeaders calls decides which one wins.
            httpRequest.setHeader(header.getKey(), header.getValue());
        }
    }
}
