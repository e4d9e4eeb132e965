/*
 * Builds TLS connections in two steps. BaseConnectionFactory opens the plain connection, then a
 * builder function runs a TLS handshake over its streams and fills a connection builder from the
 * result. The two entry points differ only in the TLS client they create and in the builder type
 * they fill. If the handshake fails with an IOException, the plain connection is closed and the
 * failure is rethrown as a ConnectionBuilderException.
 */
package de.zalvenex.eid.core.tls;

import de.zalvenex.eid.core.Connection;
import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.ProxyUsage;
import de.zalvenex.eid.core.proxy.HttpProxyClient;
import de.zalvenex.eid.core.support.Supplier;
import org.spongycastle.tls.BasicTlsPSKIdentity;
import org.spongycastle.tls.TlsClientProtocol;
import org.spongycastle.tls.crypto.TlsCertificate;
import org.spongycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import javax.net.SocketFactory;

/**
 * Connection Factory that produces TLS backed {@link Connection} implementations.
 */
public final class TlsConnectionFactory {

    private TlsConnectionFactory() {
    }

    /**
     * A fresh SecureRandom-backed crypto and a PSK identity are made on each call. The client gets
     * the host from the plain connection, not directly from socketAddress.
     */
    static EidServerConnection eidServerConnection(int connectionTimeoutMillis, int connectionRetries,
            long connectionRetryInterval, final ProxyUsage proxyUsage,
            final InetSocketAddress socketAddress,
            final String eidPsk, final byte[] eidPskKey)
            throws ConnectionBuilderException {
        return createTlsConnection(HttpProxyClient.getDefault(), SocketFactory.getDefault(),
                connectionTimeoutMillis, connectionRetries, connectionRetryInterval, proxyUsage, socketAddress, connection -> upgrade(
                        connection, ImmutableEidServerConnection.builder(),
                        () -> new EidServerPskClient(new BcTlsCrypto(new SecureRandom()),
                                new BasicTlsPSKIdentity(eidPsk, eidPskKey), connection.getHost()))
                        .build()
        );
    }

    /**
     * Same flow as eidServerConnection, but with an EserviceClient that takes no PSK identity,
     * filling an ImmutableEserviceConnection builder.
     */
    static EserviceConnection eserviceConnection(
            int connectionTimeoutMillis, int connectionRetries, long connectionRetryInterval,
            final ProxyUsage proxyUsage, final InetSocketAddress socketAddress) throws ConnectionBuilderException {
        return createTlsConnection(HttpProxyClient.getDefault(), SocketFactory.getDefault(),
                connectionTimeoutMillis, connectionRetries, connectionRetryInterval, proxyUsage, socketAddress, connection -> upgrade(
                        connection, ImmutableEserviceConnection.builder(),
                        () -> new EserviceClient(new BcTlsCrypto(new SecureRandom()), connection.getHost()))
                        .build()
        );
    }

    /**
     * Generic over the result type, so both entry points share the connect and cleanup logic. The
     * base connection is opened outside the try, so a failure there propagates from
     * BaseConnectionFactory with no close attempt here.
     */
    private static <R extends TlsConnection> R createTlsConnection(
            final HttpProxyClient httpProxyClient, final SocketFactory socketFactory,
            final int connectionTimeoutMillis, final int connectionRetries,
            long connectionRetryInterval, final ProxyUsage proxyUsage, final InetSocketAddress socketAddress,
            ConnectionBuilderFunction<Connection, R> initTlsConnection)
            throws ConnectionBuilderException {
        final Connection connection = BaseConnectionFactory.connection(
                httpProxyClient, socketFactory, connectionTimeoutMillis, connectionRetries,
                connectionRetryInterval, proxyUsage, socketAddress);
        try {
            return initTlsConnection.apply(connection);
        } catch (IOException ex) {
            try {
                // Closing the plain connection releases it when the TLS setup never completed.
                connection.close();
            } catch (IOException ignored) {
                // the failed setup is what is reported
            }
            throw new ConnectionBuilderException("Failed during tls setup", ex);
        }
    }

    /**
     * The supplier is called only after the protocol object exists, so each upgrade gets a freshly
     * made client.
     */
    private static <T extends TlsConnection.Builder> T upgrade(Connection connection, T builder,
            Supplier<ZalvenexTlsClient> tlsClient) throws IOException {
        // Upgrade to TLS
        final TlsClientProtocol tlsClientProtocol = new TlsClientProtocol(connection.getInputStream(), connection.getOutputStream());
        final ZalvenexTlsClient zalvenexTlsClient = tlsClient.get();
        // Runs the handshake over the plain connection's streams; the peer certificate is read
        // only after this returns, once the handshake has run.
        tlsClientProtocol.connect(zalvenexTlsClient);

        return initTlsConnectionProperties(builder, connection, tlsClientProtocol, zalvenexTlsClient.getPeerCertificate());
    }

    private static <T extends TlsConnection.Builder> T initTlsConnectionProperties(
            T tlsConnection, Connection connection, TlsClientProtocol tlsClientProtocol, TlsCertificate peerCertificate) {
        // Host and port are copied from the plain connection rather than taken from the TLS layer.
        tlsConnection.host(connection.getHost());
        tlsConnection.port(connection.getPort());
        tlsConnection.tlsProtocol(tlsClientProtocol);
        tlsConnection.peerCertificate(peerCertificate);
        // The socket is a SocketWrapper over the TLS protocol, so code using it sees application
        // data and cannot close the session through it.
        tlsConnection.socket(new SocketWrapper(tlsClientProtocol));

        // Returns the same builder, still unbuilt; the caller's lambda calls build(), which fails
        // if any of the five attributes was skipped.
        return tlsConnection;
    }

    /**
     * A very simple function interface that will return a result or throw an IOException.
     *
     * @param <T> source-type
     * @param <R> result-type
     */
    @FunctionalInterface
    private interface ConnectionBuilderFunction<T, R> {

        /**
         * Unlike java.util.function.Function, this may throw IOException, which
         * createTlsConnection catches so it can close the connection.
         */
        R apply(T element) throws IOException;
    }
}
