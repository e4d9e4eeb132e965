/*
 * Retrieves a TC token over e-service connections and wraps it in an unvalidated context. Starting
 * at the start context's URL, getResponse sends GET requests and follows 301, 302, 303 and 307
 * redirects to https locations until some other status arrives. It opens one connection and
 * records one peer certificate per hop. The final response must declare text/xml with UTF-8 and
 * carry a body framed by the TCTokenType tags before the parser runs. I/O and HTTP failures
 * surface as TCTokenException.
 */
package de.zalvenex.eid.core.authentication;

import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.api.process.Config;
import de.zalvenex.eid.core.authentication.tctoken.TCTokenParser;
import de.zalvenex.eid.core.http.HttpClient;
import de.zalvenex.eid.core.http.HttpRequest;
import de.zalvenex.eid.core.http.HttpRequestBuilder;
import de.zalvenex.eid.core.support.Optional;
import de.zalvenex.eid.core.tls.EserviceConnection;
import de.zalvenex.eid.core.tls.EserviceConnectionBuilder;
import de.zalvenex.eid.core.utils.StringUtils;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpException;
import cz.msebera.android.httpclient.HttpMessage;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.util.EntityUtils;
import org.spongycastle.tls.crypto.TlsCertificate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FetchTCTokenStep {

    private static final String TCTOKEN_TYPE_OPEN_TAG = "<TCTokenType>";
    private static final String TCTOKEN_TYPE_CLOSE_TAG = "</TCTokenType>";
    private static final Logger LOGGER = LoggerFactory.getLogger(FetchTCTokenStep.class);
    /**
     * validateContentType compares the mime type of this value ignoring case and its charset by
     * equality.
     */
    private static final ContentType EXPECTED_CONTENT_TYPE = ContentType.TEXT_XML.withCharset(StandardCharsets.UTF_8);

    /**
     * Created once in the constructor and reused for every process call on this instance.
     */
    private final TCTokenParser tcTokenParser;

    /**
     * Parser setup failures are rethrown as TCTokenException, so a step never exists without a
     * parser.
     */
    public FetchTCTokenStep() throws TCTokenException {
        try {
            tcTokenParser = new TCTokenParser();
        } catch (XPathExpressionException | ParserConfigurationException e) {
            throw new TCTokenException("Failed to initialize TCToken parser", e);
        }
    }

    /**
     * The order matters: getResponse fills the certificate list and sets the connection on the
     * builder, and then the body is checked and parsed. Certificates are added to the context only
     * after parsing succeeds. A MalformedURLException from redirect handling is an IOException, so
     * it is wrapped here too.
     */
    public UnvalidatedTCTokenContext process(final StartContext startContext)
            throws ConnectionBuilderException, TCTokenException {
        LOGGER.info("Fetching tc token");
        final var contextBuilder = ImmutableUnvalidatedTCTokenContext.builder();
        try {
            // Gets one certificate per connection opened, including each redirect hop, in visiting
            // order.
            var peerCertificates = new ArrayList<TlsCertificate>();
            final HttpResponse response = getResponse(startContext, peerCertificates, contextBuilder);
            LOGGER.info("Got tctoken response");

            final String body = validateResponseAndGetBody(response);

            // the token carries session secrets, so only its size is logged
            LOGGER.trace("Received TCToken with length {}", body.length());
            LOGGER.info("Validated response, parsing tc token");
            contextBuilder.unvalidatedTCToken(tcTokenParser.parse(body));
            contextBuilder.addAllCertificates(peerCertificates);
        } catch (IOException | HttpException e) {
            throw new TCTokenException("Failed to retrieve TC Token", e);
        }

        return contextBuilder.build();
    }

    private String validateResponseAndGetBody(final HttpResponse response) throws IOException {
        validateContentType(response);

        final String body = extractTCTokenString(response);

        validateBody(body);

        return body;
    }

    /**
     * A body for which toNullIfEmpty gives null is rejected as empty. The tag check then needs the
     * opening tag at the very start and the closing tag at the very end, so a body that begins
     * with an XML declaration fails.
     */
    private void validateBody(final String body) throws IOException {
        final String notEmpty = StringUtils.toNullIfEmpty(body);
        if (notEmpty == null) {
            throw new IOException("Empty body");
        }

        if (!notEmpty.startsWith(TCTOKEN_TYPE_OPEN_TAG) || !notEmpty.endsWith(TCTOKEN_TYPE_CLOSE_TAG)) {
            throw new IOException("Body contains illegal data");
        }
    }

    /**
     * A missing header throws. The mime type comparison ignores case, so "Text/XML; charset=UTF-8"
     * passes, while "text/xml" with no charset parameter yields a null charset and fails the
     * equality check.
     */
    private void validateContentType(final HttpMessage response) throws IOException {
        if (response.getFirstHeader("Content-Type") == null) {
            throw new IOException("Invalid content-type");
        }
        final String contentTypeStr = response.getFirstHeader("Content-Type").getValue();
        final ContentType contentType = ContentType.parse(contentTypeStr);
        if (!EXPECTED_CONTENT_TYPE.getMimeType()
                                  .toLowerCase(Locale.ENGLISH)
                                  .equals(contentType.getMimeType().toLowerCase(Locale.ENGLISH))
                || !Objects.equals(EXPECTED_CONTENT_TYPE.getCharset(), contentType.getCharset())) {
            throw new IOException("Invalid content-type");
        }
    }

    /**
     * Loops until nextLocation returns empty, so a plain 200 on the first URL means one iteration.
     * Each hop opens a new connection. Only the last connection is handed to the builder, and the
     * last response is returned.
     */
    HttpResponse getResponse(final StartContext startContext,
                             final Collection<TlsCertificate> certificates,
                             final ImmutableUnvalidatedTCTokenContext.Builder contextBuilder)
            throws ConnectionBuilderException, IOException, HttpException {
        // get the url - perform a "get"
        Optional<URL> location = Optional.of(startContext.getTCTokenURL());

        EserviceConnection connection = null;
        HttpResponse response = null;
        // Holds the external forms of visited URLs. Set.add returns false on a repeat, so a chain
        // A to B to A throws when A comes up again, before connecting a third time.
        final Set<String> visitedLocations = new HashSet<>();
        while (location.isPresent()) {

            var url = location.get();
            if (!visitedLocations.add(url.toExternalForm())) {
                throw new IOException("Redirect loop while fetching TC Token");
            }
            LOGGER.debug("Trying to fetch tctoken from url {}", url);
            connection = createConnection(url, startContext.getConfig());
            certificates.add(connection.getPeerCertificate());
            LOGGER.trace("Received eservice peer certificate with sn: {}",
                         connection.getPeerCertificate().getSerialNumber());
            final String target = url.getPath().isEmpty() ? "/" + url.getFile() : url.getFile();
            final HttpRequest request = new HttpRequestBuilder().getMethod().path(target).body(Optional.empty()).build();

            response = new HttpClient(connection).send(request);
            location = nextLocation(response);
        }

        contextBuilder.eserviceConnection(connection);

        return response;
    }

    /**
     * Timeout, retry count and retry interval come from the config, and the address comes from
     * getTargetAddress.
     */
    EserviceConnection createConnection(final URL url, final Config config) throws ConnectionBuilderException {
        final var connectionBuilder = new EserviceConnectionBuilder();
        return connectionBuilder.connectionTimeoutMs(config.getConnectionTimeoutMS())
                                .connectionRetries(config.getConnectionRetries())
                                .connectionRetryInterval(config.getConnectionRetryIntervalMs())
                                .targetAddress(getTargetAddress(url))
                                .build();

    }

    InetSocketAddress getTargetAddress(final URL url) {
        return new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
    }

    /**
     * Rejects a null response or a response without an entity, then reads the entity with UTF-8
     * passed to EntityUtils as the charset.
     */
    String extractTCTokenString(final HttpResponse response) throws IOException {

        if (response == null) {
            throw new IOException("response is null");
        }

        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("Body is missing");
        }

        return EntityUtils.toString(entity, StandardCharsets.UTF_8);

    }

    /**
     * Only 301, 302, 303 and 307 count as redirects. Any other status, including 308 or an error
     * code, ends the chain, and that response goes on to the content-type and body checks.
     */
    Optional<URL> nextLocation(final HttpResponse response) throws MalformedURLException {

        final int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
            case 301:
            case 302:
            case 303:
            case 307:
                LOGGER.debug("TC Token location is a redirect");
                // the next location is given by the Location header
                if (response.getFirstHeader("Location") == null) {
                    throw new MalformedURLException("TC Token redirect lacks a location");
                }
                // The header must hold an absolute URL: new URL rejects a relative value such as
                // /next with MalformedURLException, and a scheme other than https is rejected
                // below.
                final URL redirectLocation = new URL(response.getFirstHeader("Location").getValue());
                if (!"https".equalsIgnoreCase(redirectLocation.getProtocol())) {
                    throw new MalformedURLException("TC Token redirect location must use https");
                }
                return Optional.of(redirectLocation);
            default:
                return Optional.empty();
        }
    }

}
