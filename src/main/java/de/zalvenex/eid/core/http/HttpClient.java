/*
 * Writes one HTTP/1.1 request onto the socket of an already open Connection and reads the answer
 * back. send builds the message from an HttpRequest, sets a Host header from the connection and
 * then the request's own headers, writes the header and any body, and flushes. It then reads the
 * status line and headers and, when hasBody allows, the body.
 */
package de.zalvenex.eid.core.http;

import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.DefaultBHttpClientConnection;
import cz.msebera.android.httpclient.message.BasicHttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.message.BasicHttpRequest;
import de.zalvenex.eid.core.Connection;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request over an open connection and reads the whole response. The connection stays
 * open, so further requests can follow on it.
 */
public class HttpClient {

    /**
     * Session buffer size for the connection wrapper: 8 * 1024 = 8192 bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final Connection connection;

    public HttpClient(Connection connection) {
        this.connection = connection;
    }

    public HttpResponse send(HttpRequest request) throws IOException, HttpException {
        // A fresh wrapper binds to the socket on each call and is not closed here, so the socket
        // stays open for the next request.
        final DefaultBHttpClientConnection client = new DefaultBHttpClientConnection(BUFFER_SIZE);
        client.bind(connection.getSocket());

        final cz.msebera.android.httpclient.HttpRequest message;
        if (request.getBody().isPresent()) {
            final BasicHttpEntityEnclosingRequest withBody =
                new BasicHttpEntityEnclosingRequest(request.getMethod(), request.getPath(), HttpVersion.HTTP_1_1);
            final StringEntity entity = new StringEntity(request.getBody().get(), contentType(request));
            withBody.setEntity(entity);
            // Content-Length comes from the encoded entity, so the server can tell where the body
            // ends.
            withBody.setHeader("Content-Length", Long.toString(entity.getContentLength()));
            message = withBody;
        } else {
            message = new BasicHttpRequest(request.getMethod(), request.getPath(), HttpVersion.HTTP_1_1);
        }
        // Host is set before the request's headers, and setHeader replaces a header of the same
        // name, so a Host header in the request wins.
        message.setHeader("Host", connection.getHost() + ":" + connection.getPort());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            message.setHeader(header.getKey(), header.getValue());
        }

        client.sendRequestHeader(message);
        // Only a request built with a body has an entity to send after the header.
        if (message instanceof BasicHttpEntityEnclosingRequest) {
            client.sendRequestEntity((BasicHttpEntityEnclosingRequest) message);
        }
        client.flush();

        final HttpResponse response = client.receiveResponseHeader();
        if (hasBody(request, response)) {
            client.receiveResponseEntity(response);
            if (response.getEntity() != null) {
                // read it all now, so the next request on this connection starts clean
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
        }
        return response;
    }

    /**
     * A request without a Content-Type header gets its body encoded as text/plain; a given value
     * such as "application/xml; charset=UTF-8" is parsed into type and charset.
     */
    private static ContentType contentType(HttpRequest request) {
        final String value = request.getHeaders().get("Content-Type");
        return value == null ? ContentType.TEXT_PLAIN : ContentType.parse(value);
    }

    /**
     * 1xx, 204, 205 and 304 answers carry no body, nor does a 2xx answer to CONNECT. For example,
     * 200 to GET returns true and 200 to CONNECT returns false.
     */
    private static boolean hasBody(HttpRequest request, HttpResponse response) {
        final int status = response.getStatusLine().getStatusCode();
        if ("CONNECT".equals(request.getMethod()) && status >= HttpStatus.SC_OK && status < HttpStatus.SC_MULTIPLE_CHOICES) {
            return false;
        }
        return status >= HttpStatus.SC_OK && status != HttpStatus.SC_NO_CONTENT && status != HttpStatus.SC_NOT_MODIFIED
            && status != HttpStatus.SC_RESET_CONTENT;
    }
}
