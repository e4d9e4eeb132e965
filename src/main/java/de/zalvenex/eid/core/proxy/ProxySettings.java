/*
 * Reads the http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPass system properties
 * into a socket address plus optional Basic credentials. HttpProxyClient uses these for the proxy
 * connection and its CONNECT header.
 */
package de.zalvenex.eid.core.proxy;

import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.utils.StringUtils;

import java.net.InetSocketAddress;

public final class ProxySettings {

    private final InetSocketAddress inetSocketAddress;
    private final BasicAuth basicAuth;

    private ProxySettings(final String proxyHost, final int proxyPort, final BasicAuth basicAuth) {
        this.basicAuth = basicAuth;
        // InetSocketAddress resolves the host name here, and it rejects ports outside 0 to 65535
        // with IllegalArgumentException.
        inetSocketAddress = new InetSocketAddress(proxyHost, proxyPort);
    }

    static Optional<ProxySettings> fromSystemProperties() {
        final int proxyPort;
        try {
            // A missing property also makes Integer.valueOf throw NumberFormatException, so an
            // absent port and a non-numeric port both give an empty result.
            proxyPort = Integer.valueOf(System.getProperty("http.proxyPort"));
        } catch (final NumberFormatException e) {
            return Optional.empty();
        }
        final String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost == null) {
            return Optional.empty();
        }
        return Optional.of(new ProxySettings(proxyHost, proxyPort, createBasicAuth()));
    }

    private static BasicAuth createBasicAuth() {
        final String proxyUser = System.getProperty("http.proxyUser");
        final String proxyPass = System.getProperty("http.proxyPass");
        // Credentials are kept only when both user and password are non-empty. Otherwise null
        // means no Proxy-Authorization header is sent.
        if (!StringUtils.isNullOrEmpty(proxyUser) && !StringUtils.isNullOrEmpty(proxyPass)) {
            return new BasicAuth(proxyUser, proxyPass);
        } else {
            return null;
        }
    }

    BasicAuth getBasicAuth() {
        return basicAuth;
    }

    public InetSocketAddress getInetSocketAddress() {
        return inetSocketAddress;
    }

    static final class BasicAuth {

        private final String user;
        private final String password;

        BasicAuth(final String user, final String password) {
            this.user = user;
            this.password = password;
        }

        String getPassword() {
            return password;
        }

        String getUser() {
            return user;
        }
    }
}
