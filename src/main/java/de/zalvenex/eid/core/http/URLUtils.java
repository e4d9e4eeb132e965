/*
 * Static helpers for java.net.URL: parse text without throwing, check for https, add a query
 * parameter and compare origins.
 */
package de.zalvenex.eid.core.http;

import de.zalvenex.eid.core.support.Optional;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public final class URLUtils {

    private static final String HTTPS = "https";

    private URLUtils() {
    }

    /**
     * Empty for null or malformed text.
     */
    public static Optional<URL> toURL(String url) {
        if (url == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(new URL(url));
        } catch (MalformedURLException e) {
            return Optional.empty();
        }
    }

    public static boolean isHttpsURL(URL url) {
        // The comparison ignores case, so "HTTPS" counts too.
        return HTTPS.equalsIgnoreCase(url.getProtocol());
    }

    /**
     * Adds key=value (value URL-encoded) to the query, keeping an existing query and the fragment.
     */
    public static Optional<URL> appendQueryParameter(URL url, String key, String value) {
        try {
            // URLEncoder uses form encoding, so a space in value becomes "+"; key is not encoded.
            // Example: key "a" and value "x y" give "a=x+y".
            final String parameter = key + "=" + URLEncoder.encode(value, "UTF-8");
            final String query = url.getQuery() == null || url.getQuery().isEmpty() ? parameter : url.getQuery() + "&" + parameter;
            final String fragment = url.getRef() == null ? "" : "#" + url.getRef();
            // A port of -1 from getPort is passed through, so a URL without an explicit port stays
            // without one.
            return Optional.of(new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath() + "?" + query + fragment));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            return Optional.empty();
        }
    }

    /**
     * Same scheme, host and port (a missing port counts as the scheme's default).
     */
    public static boolean validateSameOrigin(URL first, URL second) {
        return first.getProtocol().equalsIgnoreCase(second.getProtocol())
            && first.getHost().toLowerCase(Locale.ENGLISH).equals(second.getHost().toLowerCase(Locale.ENGLISH))
            && getPort(first) == getPort(second);
    }

    public static int getPort(URL url) {
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }
}
