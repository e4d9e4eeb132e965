/*
 * Checks that BaseConnectionFactory.connection retries a refused connect. A free loopback port is
 * found by opening and closing a probe socket. The connect then starts on a second thread, and the
 * server opens on that port 300 ms later, so only a later attempt can succeed.
 */
package de.zalvenex.eid.core.tls;

import static org.junit.Assert.assertTrue;

import de.zalvenex.eid.core.Connection;
import de.zalvenex.eid.core.ProxyUsage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.SocketFactory;

import org.junit.Test;

/** The eID connections' retries. */
public class BaseConnectionFactoryTest {

    @Test
    public void aServerThatComesUpLateIsReachedOnARetry() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        // Port 0 lets the system pick a free port, which is released again before the connect
        // starts.
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            port = probe.getLocalPort();
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // the first attempt is refused; the server is up before the second, a second later
        Future<Connection> connecting = executor.submit(() -> BaseConnectionFactory.connection(null, SocketFactory.getDefault(),
            1000, 3, 1000, ProxyUsage.DISABLE, new InetSocketAddress(loopback, port)));
        Thread.sleep(300);
        // get() waits until the retry succeeds; the try closes the connection and the server, and
        // finally stops the executor.
        try (ServerSocket server = new ServerSocket(port, 1, loopback); Connection connection = connecting.get()) {
            assertTrue(connection.isConnected());
        } finally {
            executor.shutdown();
        }
    }
}
