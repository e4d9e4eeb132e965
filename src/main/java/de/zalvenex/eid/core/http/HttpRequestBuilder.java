/*
 * Collects method, path, headers and body through chained setters and passes them to the
 * package-private HttpRequest constructor; a setter called twice keeps its last value.
 */
package de.zalvenex.eid.core.http;

import de.zalvenex.eid.core.support.Optional;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Builds an HttpRequest; method, path and body must be set.
 */
public final class HttpRequestBuilder {

    private String method;
    private String path;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Stays null until body() is called, so build() fails unless a body was given, even
     * Optional.empty().
     */
    private Optional<String> body;

    public HttpRequestBuilder getMethod() {
        method = "GET";
        return this;
    }

    public HttpRequestBuilder postMethod() {
        method = "POST";
        return this;
    }

    public HttpRequestBuilder connectMethod() {
        method = "CONNECT";
        return this;
    }

    /**
     * An empty path becomes "/".
     */
    public HttpRequestBuilder path(String path) {
        this.path = path == null || path.isEmpty() ? "/" : path;
        return this;
    }

    public HttpRequestBuilder putHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequestBuilder body(Optional<String> body) {
        this.body = Objects.requireNonNull(body, "body");
        return this;
    }

    /**
     * Each missing field raises a NullPointerException that names it; headers may stay empty.
     */
    public HttpRequest build() {
        return new HttpRequest(Objects.requireNonNull(method, "method"), Objects.requireNonNull(path, "path"), headers,
            Objects.requireNonNull(body, "body"));
    }
}
