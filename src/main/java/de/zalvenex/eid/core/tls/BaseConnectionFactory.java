/*
 * Creates plain TCP connections, either directly to a target or through an HTTP proxy tunnel.
 * connection() makes a socket with keep-alive and a read timeout, and connectSocket() connects it
 * with retries. In proxy mode, HttpProxyClient then sends CONNECT over the socket to the proxy.
 * The returned connection records the target host and port even when the socket leads to the
 * proxy. On failure, the socket held by connection() is closed and the error is wrapped in
 * ConnectionBuilderException.
 */
package de.zalvenex.eid.core.tls;

import de.zalvenex.eid.core.Connection;
import de.zalvenex.eid.core.ConnectionBuilderException;
import de.zalvenex.eid.core.ProxyUsage;
import de.zalvenex.eid.core.proxy.HttpProxyClient;
import de.zalvenex.eid.core.proxy.HttpProxyClientException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class BaseConnectionFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseConnectionFactory.class);

    private BaseConnectionFactory() {
    }

    static Connection connection(final HttpProxyClient proxyClient, final SocketFactory socketFactory,
                                 final int socketTimeoutMs, final int connectionRetries, final long connectionRetryInterval,
                                 final ProxyUsage proxyUsage, final InetSocketAddress targetAddress)
        throws ConnectionBuilderException {
        Socket socket = null;
        try {
            socket = createSocket(socketFactory, socketTimeoutMs);
            final BaseConnection connection;
            // A proxy is used only when usage is ENABLE and a client exists;
            // HttpProxyClient.getDefault returns null when no proxy properties are set.
            if (proxyUsage != ProxyUsage.ENABLE || proxyClient == null) {
                connection = connectSocket(targetAddress, socket, socketFactory, socketTimeoutMs, targetAddress,
                    connectionRetries, connectionRetryInterval);
            } else {
                connection = connectSocket(targetAddress, socket, socketFactory, socketTimeoutMs,
                    proxyClient.getProxySettings().getInetSocketAddress(), connectionRetries, connectionRetryInterval);
                // connectSocket may have replaced the socket during retries, so the catch blocks
                // must close the one that is actually connected.
                socket = connection.getSocket();
                proxyClient.connect(connection);
            }
            return connection;
        } catch (final IOException e) {
            // The socket is released before the exception leaves; a failure while closing is only
            // logged.
            closeQuietly(socket);
            throw new ConnectionBuilderException("Failed to create connection", e);
        } catch (final HttpProxyClientException e) {
            closeQuietly(socket);
            throw new ConnectionBuilderException("Failed to use http proxy", e);
        }
    }

    private static void closeQuietly(final Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (final IOException e) {
            LOGGER.trace("Failed to close socket", e);
        }
    }

    private static BaseConnection connectSocket(final InetSocketAddress targetAddress, Socket socket,
                                                final SocketFactory socketFactory, final int socketTimeoutMs,
                                                final InetSocketAddress connectAddress, final int connectionRetries, final long connectionRetryInterval)
        throws IOException {
        boolean connecting = true;
        // Total attempts are max(connectionRetries, 1). With 3, the loop runs two attempts and a
        // third follows; with 0 or 1, there is a single attempt.
        final int maxRetries = Math.max(connectionRetries - 1, 0);
        for (int retries = 0; retries < maxRetries && connecting; retries++) {
            try {
                socket.connect(connectAddress);
                connecting = false;
            } catch (final IOException e) {
                LOGGER.warn("Failed to connect, retrying after {} ms", connectionRetryInterval, e);
                // An interrupt only ends the wait early, and the next attempt still runs.
                retryWait(connectionRetryInterval);
                // A failed connect closes the socket, so the next attempt needs a new one.
                socket = createSocket(socketFactory, socketTimeoutMs);
            }
        }
        // last attempt lets its exception propagate
        if (connecting) {
            socket.connect(connectAddress);
        }
        return ImmutableBaseConnection.builder()
            .host(targetAddress.getHostName())
            .port(targetAddress.getPort())
            .socket(socket)
            .build();
    }

    private static void retryWait(final long connectionRetryInterval) {
        try {
            Thread.sleep(connectionRetryInterval);
        } catch (final InterruptedException e) {
            LOGGER.trace("Sleep interrupted", e);
        }
    }

    private static Socket createSocket(final SocketFactory socketFactory, final int socketTimeoutMs) throws IOException {
        final Socket socket = socketFactory.createSocket();
        socket.setKeepAlive(true);
        // SO_TIMEOUT limits blocking reads only; connect(address) is called without any timeout.
        socket.setSoTimeout(socketTimeoutMs);
        return socket;
    }

    /**
     * Immutables generates ImmutableBaseConnection, whose builder connectSocket uses.
     */
    @Value.Immutable
    abstract static class BaseConnection extends Connection {
    }
}
