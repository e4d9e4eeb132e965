/*
 * Immutable value object that HttpRequestBuilder fills and HttpClient reads; the package-private
 * constructor keeps creation inside this package.
 */
package de.zalvenex.eid.core.http;

import de.zalvenex.eid.core.support.Optional;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP/1.1 request: method, path, extra headers and an optional text body.
 */
public final class HttpRequest {

    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final Optional<String> body;

    HttpRequest(String method, String path, Map<String, String> headers, Optional<String> body) {
        this.method = method;
        this.path = path;
        // The header map is copied into a LinkedHashMap, which keeps insertion order, and wrapped
        // read-only, so later changes to the builder's map do not reach this request.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Optional<String> getBody() {
        return body;
    }
}
