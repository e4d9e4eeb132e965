/*
 * Opens a tunnel through an HTTP proxy. It takes a socket already connected to the proxy and sends
 * a CONNECT request naming the connection's host and port. A Basic Proxy-Authorization header is
 * added when the settings carry credentials, and the call fails unless the proxy answers 200.
 * Instances exist only for non-null settings, because withSettings and getDefault return null
 * otherwise.
 */
package de.zalvenex.eid.core.proxy;

import de.zalvenex.eid.core.Connection;
import de.zalvenex.eid.core.http.HttpClient;
import de.zalvenex.eid.core.http.HttpRequest;
import de.zalvenex.eid.core.http.HttpRequestBuilder;
import de.zalvenex.eid.core.support.Optional;
import cz.msebera.android.httpclient.HttpException;
import org.spongycastle.util.encoders.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HttpProxyClient {

    private static final String PROXY_AUTHORIZATION_VALUE = "Basic %s";

    private final ProxySettings proxySettings;

    private HttpProxyClient(final ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    public void connect(final Connection connection) throws HttpProxyClientException {
        if (!connection.isConnected()) {
            throw new IllegalStateException("connection is expected to be connected");
        }
        final ProxySettings.BasicAuth basicAuth = proxySettings.getBasicAuth();
        connect(connection, basicAuth);
    }

    private static void connect(final Connection connection, final ProxySettings.BasicAuth basicAuth)
            throws HttpProxyClientException {
        try {

            final HttpRequestBuilder builder = new HttpRequestBuilder().connectMethod()
                    .path(String.format("%s:%d", connection.getHost(), connection.getPort()));
            if (basicAuth != null) {
                builder.putHeader("Proxy-Authorization", createBasicAuthHeaderValue(basicAuth));
            }
            final HttpRequest request = builder.body(Optional.empty()).build();
            // Any status other than 200 is a failure, including other 2xx codes.
            if (new HttpClient(connection).send(request).getStatusLine().getStatusCode() != 200) {
                throw new HttpProxyClientException("failed connect request");
            }
        } catch (IOException | HttpException e) {
            throw new HttpProxyClientException("failed retrieve streams", e);
        }
    }

    private static String createBasicAuthHeaderValue(final ProxySettings.BasicAuth basicAuth) {
        // The credentials are joined as user:password, encoded as UTF-8 and then Base64, so user a
        // and password b give Basic YTpi.
        return String.format(PROXY_AUTHORIZATION_VALUE, Base64.toBase64String(String
                .format("%s:%s", basicAuth.getUser(), basicAuth.getPassword()).getBytes(StandardCharsets.UTF_8)));
    }

    static HttpProxyClient withSettings(final ProxySettings proxySettings) {
        // Null settings yield null rather than a client, so callers must check the result before
        // use.
        return Optional.ofNullable(proxySettings).map(HttpProxyClient::new).orElse(null);
    }

    public static HttpProxyClient getDefault() {
        return withSettings(ProxySettings.fromSystemProperties().orElse(null));
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }
}
