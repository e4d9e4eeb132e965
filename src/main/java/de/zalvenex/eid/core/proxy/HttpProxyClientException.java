package de.zalvenex.eid.core.proxy;

/**
 * The HTTP proxy refused or broke the tunnel.
 */
public class HttpProxyClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpProxyClientException(String message) {
        super(message);
    }

    public HttpProxyClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
